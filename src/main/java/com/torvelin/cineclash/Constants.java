package com.torvelin.cineclash;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * App wide settings: the addresses of the servers, and the movie database's genres.
 */
public class Constants {

    // Game server; friend operations go to FRIEND_SERVER_URL. Both take every operation at quiz/.
    public static String SERVER_URL = "https://203.0.113.10/";
    public static String FRIEND_SERVER_URL = "https://203.0.113.18/";

    // The movie database and its poster images.
    public static String TMDB_URL = "https://api.themoviedb.org/3/";
    public static String IMAGE_URL = "https://image.tmdb.org/t/p/";

    /**
     * A genre id as the movie database numbers it, with the name shown for it.
     */
    public static class Genre {
        private int id;
        private String name;

        public Genre(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    // Movie genres first, then the TV genres the movie database numbers apart.
    public static final ArrayList<Genre> GENRES = new ArrayList<>(Arrays.asList(
            new Genre(28, "Action"),
            new Genre(12, "Adventure"),
            new Genre(16, "Animation"),
            new Genre(35, "Comedy"),
            new Genre(80, "Crime"),
            new Genre(99, "Documentary"),
            new Genre(18, "Drama"),
            new Genre(10751, "Family"),
            new Genre(14, "Fantasy"),
            new Genre(36, "History"),
            new Genre(27, "Horror"),
            new Genre(10402, "Music"),
            new Genre(9648, "Mystery"),
            new Genre(10749, "Romance"),
            new Genre(878, "Science Fiction"),
            new Genre(10770, "TV Movie"),
            new Genre(53, "Thriller"),
            new Genre(10752, "War"),
            new Genre(37, "Western"),
            new Genre(10759, "Action & Adventure"),
            new Genre(10762, "Kids"),
            new Genre(10763, "News"),
            new Genre(10764, "Reality"),
            new Genre(10765, "Sci-Fi & Fantasy"),
            new Genre(10766, "Soap"),
            new Genre(10767, "Talk"),
            new Genre(10768, "War & Politics")
    ));
}
