package com.torvelin.cineclash.mainModel;

/**
 * A friendship between the current user and a friend, sent with the friend operations.
 */
public class Relation {

    /**
     * Field names match the keys of a relation in the server's requests, e.g. 'currentUser' and
     * 'friend'.
     */
    private String currentUser;
    private String friend;

    public Relation() {
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }
}
