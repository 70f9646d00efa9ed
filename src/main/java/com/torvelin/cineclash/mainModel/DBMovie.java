package com.torvelin.cineclash.mainModel;

/**
 * A movie as the server lists it. Only used as the type of ServerRequest.movies.
 */
public class DBMovie {

    /**
     * The class declares no methods, so its fields can only be set or read by name.
     */
    private int id;
    private String title;
}
