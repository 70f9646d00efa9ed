package com.torvelin.cineclash.gameModel;

/**
 * A challenge between the current user and a friend.
 */
public class Challenge {

    private int id;
    private String currentUser;
    private String friend;

    /**
     * Filled only through the setters. There are no getters.
     */
    public Challenge() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }
}
