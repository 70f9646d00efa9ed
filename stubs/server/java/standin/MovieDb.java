/*
 * Stand-in for the movie database (api.themoviedb.org/3), which can't be had here; written for
 * this app's tests and start command. Answers search/multi, movie/<id> and tv/<id> from the
 * titles in standin/titles.json.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MovieDb {

    // One movie or TV show of the data file
    static class Title {
        int id;
        boolean tv;
        String title;
        String date;
        String overview;
        String posterPath;
        List<Integer> genreIds = new ArrayList<>();
        // directors for movies, networks for TV
        List<String> makers = new ArrayList<>();

        String mediaType() {
            return tv ? "tv/" : "movie/";
        }

        int year() {
            return Integer.parseInt(date.substring(0, 4));
        }
    }

    private final List<Title> titles = new ArrayList<>();
    private final Map<Integer, String> genreNames = new HashMap<>();

    MovieDb() {
        InputStream in = MovieDb.class.getResourceAsStream("titles.json");
        if (in == null) {
            throw new IllegalStateException("standin/titles.json is not on the class path");
        }
        JsonObject data;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : data.getAsJsonArray("genres")) {
            JsonObject genre = e.getAsJsonObject();
            genreNames.put(genre.get("id").getAsInt(), genre.get("name").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("movies")) {
            titles.add(read(e.getAsJsonObject(), false));
        }
        for (JsonElement e : data.getAsJsonArray("tv")) {
            titles.add(read(e.getAsJsonObject(), true));
        }
    }

    private static Title read(JsonObject o, boolean tv) {
        Title t = new Title();
        t.id = o.get("id").getAsInt();
        t.tv = tv;
        t.title = o.get(tv ? "name" : "title").getAsString();
        t.date = o.get(tv ? "first_air_date" : "release_date").getAsString();
        t.overview = o.get("overview").getAsString();
        t.posterPath = o.get("poster_path").getAsString();
        for (JsonElement g : o.getAsJsonArray("genre_ids")) t.genreIds.add(g.getAsInt());
        for (JsonElement m : o.getAsJsonArray(tv ? "networks" : "directors")) t.makers.add(m.getAsString());
        return t;
    }

    List<Title> titles() {
        return titles;
    }

    // mediaType as the app writes it ("movie/", "tv/") or as the movie database does ("movie", "tv")
    Title find(String mediaType, int id) {
        if (mediaType == null) return null;
        boolean tv = mediaType.startsWith("tv");
        if (!tv && !mediaType.startsWith("movie")) return null;
        for (Title t : titles) {
            if (t.tv == tv && t.id == id) return t;
        }
        return null;
    }

    /**
     * Answers GET /3/<path>?<rawQuery>; null when there is no such resource (a 404).
     */
    JsonObject answer(String path, String rawQuery) {
        // The api_key parameter is never read, so any request gets an answer here, unlike the
        // movie database, which answers 401 when the key is missing or wrong.
        Map<String, String> params = parseQuery(rawQuery);
        if (path.equals("search/multi")) {
            return search(params.get("query"));
        }
        String[] parts = path.split("/");
        if (parts.length != 2 || !(parts[0].equals("movie") || parts[0].equals("tv"))) {
            return null;
        }
        int id;
        try {
            id = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        Title t = find(parts[0], id);
        if (t == null) return null;
        String append = params.get("append_to_response");
        List<String> appended = append == null ? new ArrayList<String>() : Arrays.asList(append.split(","));
        return details(t, appended);
    }

    // Titles whose name holds the query, whole matches first, then those it starts
    private JsonObject search(String query) {
        JsonArray results = new JsonArray();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            List<Title> found = new ArrayList<>();
            // Matches here are only movies and TV shows whose title holds the query, compared
            // case-insensitively, while the movie database's multi search also returns people.
            for (int rank = 0; rank < 3; rank++) {
                for (Title t : titles) {
                    String name = t.title.toLowerCase(Locale.ROOT);
                    int r = name.equals(q) ? 0 : name.startsWith(q) ? 1 : 2;
                    if (r == rank && name.contains(q)) found.add(t);
                }
            }
            for (Title t : found) {
                JsonObject o = summary(t);
                o.addProperty("media_type", t.tv ? "tv" : "movie");
                JsonArray ids = new JsonArray();
                for (Integer g : t.genreIds) ids.add(g);
                o.add("genre_ids", ids);
                o.addProperty("overview", t.overview);
                results.add(o);
            }
        }
        JsonObject page = new JsonObject();
        // All matches go on one page, with page and total_pages fixed at 1, whereas the movie
        // database splits results into pages of 20.
        page.addProperty("page", 1);
        page.add("results", results);
        page.addProperty("total_pages", 1);
        page.addProperty("total_results", results.size());
        return page;
    }

    private JsonObject details(Title t, List<String> appended) {
        JsonObject o = summary(t);
        o.addProperty("overview", t.overview);
        JsonArray genres = new JsonArray();
        for (Integer g : t.genreIds) {
            JsonObject genre = new JsonObject();
            genre.addProperty("id", g);
            genre.addProperty("name", genreNames.get(g));
            genres.add(genre);
        }
        o.add("genres", genres);
        if (t.tv) {
            JsonArray networks = new JsonArray();
            for (String n : t.makers) {
                JsonObject network = new JsonObject();
                network.addProperty("name", n);
                networks.add(network);
            }
            o.add("networks", networks);
        } else if (appended.contains("casts")) {
            // Only the directors are given in the crew, while the movie database lists the whole
            // crew.
            JsonArray crew = new JsonArray();
            for (String d : t.makers) {
                JsonObject member = new JsonObject();
                member.addProperty("department", "Directing");
                member.addProperty("job", "Director");
                member.addProperty("name", d);
                crew.add(member);
            }
            JsonObject casts = new JsonObject();
            // The cast list is always empty here, unlike the movie database, which lists the
            // actors.
            casts.add("cast", new JsonArray());
            casts.add("crew", crew);
            o.add("casts", casts);
        }
        if (appended.contains("similar")) {
            // Only a results array is given here, without the page, total_pages and total_results
            // fields the movie database sends for similar titles.
            JsonObject similar = new JsonObject();
            similar.add("results", similar(t));
            o.add("similar", similar);
        }
        return o;
    }

    // Other titles of the same kind sharing a genre, those sharing most first
    private JsonArray similar(Title t) {
        List<Title> found = new ArrayList<>();
        for (int shared = t.genreIds.size(); shared > 0; shared--) {
            for (Title other : titles) {
                if (other != t && other.tv == t.tv && sharedGenres(t, other) == shared) found.add(other);
            }
        }
        JsonArray results = new JsonArray();
        for (Title other : found) results.add(summary(other));
        return results;
    }

    private static int sharedGenres(Title a, Title b) {
        int n = 0;
        for (Integer g : a.genreIds) {
            if (b.genreIds.contains(g)) n++;
        }
        return n;
    }

    // id, title or name, date and poster, named as the movie database names them
    private static JsonObject summary(Title t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty(t.tv ? "name" : "title", t.title);
        o.addProperty(t.tv ? "first_air_date" : "release_date", t.date);
        o.addProperty("poster_path", t.posterPath);
        return o;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            // a lone '%' or the like: take it as typed
            return s;
        }
    }
}
