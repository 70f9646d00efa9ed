package com.torvelin.cineclash.gameModel;

/**
 * A player's score in a challenge. status is null once the player has finished, else a word
 * shown in place of the points.
 */
public class Result {

    private String username;
    private int points;
    /**
     * Check this before using points: a non-null status is shown in place of the points.
     */
    private String status;

    public String getUsername() {
        return username;
    }

    public int getPoints() {
        return points;
    }

    public String getStatus() {
        return status;
    }
}
