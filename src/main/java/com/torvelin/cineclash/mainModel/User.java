package com.torvelin.cineclash.mainModel;

/**
 * A player. status is 0 for a friend request sent to the current user, 1 for a friend.
 */
public class User {

    /**
     * The name is what the server knows a user by, as in the login request.
     */
    private String name;
    /**
     * Only 0 and 1 have a meaning here, so look at both when adding a state.
     */
    private int status;
    private double points;

    public User() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }
}
