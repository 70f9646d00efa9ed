/*
 * Holds what a user likes for one title: the title, the points it is worth, and genre ids, genre
 * names and directors, with network names in directors for TV. getPreference resets these fields
 * under the object's lock and starts a thread that searches the movie database for the title. That
 * thread takes the first movie or TV result, maps its genre ids through Constants.GENRES, and
 * reads the movie's crew directors or the show's networks. It writes its lists only if the
 * object's movie still equals the title it searched, so a slow look-up for an earlier title cannot
 * overwrite a newer one. Any network or JSON failure leaves the lists empty.
 */
package com.torvelin.cineclash.mainUtilities;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.movieActivity.MovieDatabaseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**********************************************************************
 * What the user likes: a movie with its genres and directors (networks
 * for TV), and the points it is worth. Sent as "sendPreference".
 ***********************************************************************/

public class Preference {

    private String username;
    private String movie;
    private double points;
    private Integer[] genreIds;
    private String[] genres;
    private String[] directors;

    /**
     * The lists start empty, not null, so the object stays complete even when no look-up ever runs
     * or every look-up fails.
     */
    public Preference(String username) {
        this.username = username;
        this.genreIds = new Integer[0];
        this.genres = new String[0];
        this.directors = new String[0];
    }

    public void setMovie(String movie) {
        this.movie = movie;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public void setGenreIds(Integer[] genreIds) {
        this.genreIds = genreIds;
    }

    public void setGenres(String[] genres) {
        this.genres = genres;
    }

    public void setDirectors(String[] directors) {
        this.directors = directors;
    }

    /**
     * Sets the movie and fills its genres and directors from the movie database. The look-up runs
     * on its own thread; until it ends the genres and directors stay empty.
     */
    public void getPreference(final String movie) {

        // The reset takes the same lock that findMovie takes before it writes, so a late write
        // cannot land halfway through switching to the new title.
        synchronized (this) {
            setMovie(movie);
            setGenreIds(new Integer[0]);
            setGenres(new String[0]);
            setDirectors(new String[0]);
        }

        // A null or empty title skips the look-up and keeps the empty lists just set.
        if (movie == null || movie.isEmpty()) {
            return;
        }

        // Each call starts a new thread, and earlier threads are not stopped; the title check in
        // findMovie drops whatever they find.
        new Thread(new Runnable() {
            @Override
            public void run() {
                findMovie(movie);
            }
        }).start();
    }

    //Search the movie by its title, take the first movie or TV result and get its details
    private void findMovie(String title) {

        try {

            // The title is URL-encoded as UTF-8 so spaces and symbols stay inside the query value.
            // getJSON gives null for any answer other than 200, which ends the look-up with the
            // lists empty.
            JSONObject searchData = MovieDatabaseTask.getJSON(Constants.TMDB_URL + "search/multi?query=" +
                    URLEncoder.encode(title, "UTF-8") + "&api_key=YOUR_TMDB_API_KEY");

            if (searchData == null) {
                return;
            }

            JSONArray searchResultsArray = searchData.getJSONArray("results");

            // Results whose media_type is neither movie nor tv are passed over; the return at the
            // end of the body stops the loop at the first one that matches.
            for (int i = 0; i < searchResultsArray.length(); i++) {

                JSONObject object = searchResultsArray.getJSONObject(i);
                String mediaType = object.optString("media_type");

                if (!mediaType.equals("movie") && !mediaType.equals("tv")) {
                    continue;
                }

                //genre names from the genre ids
                JSONArray genresArray = object.optJSONArray("genre_ids");
                // genreIdList is kept parallel to genreList: each matched id is added together
                // with its name, in the order of genre_ids.
                ArrayList<String> genreList = new ArrayList<>();
                ArrayList<Integer> genreIdList = new ArrayList<>();

                if (genresArray != null) {
                    for (int k = 0; k < genresArray.length(); k++) {
                        // Each id is compared with every GENRES entry, so an id with no entry adds
                        // nothing. For example, ids [5, 7] where only 7 is listed give one name
                        // and the id 7.
                        int id = genresArray.getInt(k);
                        for (int j = 0; j < Constants.GENRES.size(); j++) {
                            if (id == Constants.GENRES.get(j).getId()) {
                                genreList.add(Constants.GENRES.get(j).getName());
                                genreIdList.add(Constants.GENRES.get(j).getId());
                            }
                        }
                    }
                }

                ArrayList<String> directorList = new ArrayList<>();

                if (mediaType.equals("movie")) {

                    //movie directors from the crew
                    JSONObject details = MovieDatabaseTask.getJSON(Constants.TMDB_URL + "movie/" + object.getInt("id") +
                            "?append_to_response=casts&api_key=YOUR_TMDB_API_KEY");

                    // A casts object without a crew array throws JSONException, and the catch then
                    // leaves the reset lists as they are. Every crew entry whose job is exactly
                    // Director is kept, so a film with two directors gets both.
                    if (details != null && details.has("casts")) {
                        JSONArray crewArray = details.getJSONObject("casts").getJSONArray("crew");
                        for (int k = 0; k < crewArray.length(); k++) {
                            JSONObject crew = crewArray.getJSONObject(k);
                            if (crew.optString("job").equals("Director")) {
                                directorList.add(crew.getString("name"));
                            }
                        }
                    }

                } else {

                    //TV networks, stored as directors
                    JSONObject details = MovieDatabaseTask.getJSON(Constants.TMDB_URL + "tv/" + object.getInt("id") +
                            "?append_to_response=credits&api_key=YOUR_TMDB_API_KEY");

                    // For a TV result the directors list ends up holding network names, one per
                    // entry of networks.
                    if (details != null && details.has("networks")) {
                        JSONArray networkArray = details.getJSONArray("networks");
                        for (int k = 0; k < networkArray.length(); k++) {
                            directorList.add(networkArray.getJSONObject(k).getString("name"));
                        }
                    }
                }

                // Kept only if no other movie has been asked for meanwhile.
                synchronized (this) {
                    // title is what this thread searched; movie is the field as it is now. For
                    // example, after getPreference(A) and then getPreference(B), A's thread sees
                    // movie equal to B and discards its lists.
                    if (title.equals(movie)) {
                        setGenreIds(genreIdList.toArray(new Integer[0]));
                        setGenres(genreList.toArray(new String[0]));
                        setDirectors(directorList.toArray(new String[0]));
                    }
                }

                // Returns after the first matching result, whether or not its details could be
                // read, so later results are never tried.
                return;
            }

        } catch (IOException | JSONException e) {
            // The preference is sent without genres and directors.
        }
    }
}
