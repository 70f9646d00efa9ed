/*
 * Holds one movie database title for lists: its id, title, media type, release date and full
 * poster address, plus genre names, genre ids and directors. Each field starts at its default, 0
 * or null, and holds only what a caller sets. MovieDatabaseTask sets the first five, so the three
 * lists stay null there.
 */
package com.torvelin.cineclash.movieModel;

import java.util.ArrayList;

/**
 * A movie or TV show from the movie database. mediaType is "movie/" or "tv/", so it can be put
 * straight in front of the id in a movie database URL.
 */
public class SearchModel {

    private int id;
    private String title;
    private String mediaType;
    /**
     * Holds the release date or the first air date as the movie database gives it, or null when
     * the title has neither.
     */
    private String releaseDate;
    /**
     * Holds the full address including the image size, or null when the title has no poster; null
     * shows the placeholder.
     */
    private String posterPath;
    private ArrayList<String> genres;
    private ArrayList<Integer> genreIds;
    private ArrayList<String> directors;

    public SearchModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public ArrayList<Integer> getGenreIds() {
        return genreIds;
    }

    public void setGenreIds(ArrayList<Integer> genreIds) {
        this.genreIds = genreIds;
    }

    public ArrayList<String> getDirectors() {
        return directors;
    }

    public void setDirectors(ArrayList<String> directors) {
        this.directors = directors;
    }
}
