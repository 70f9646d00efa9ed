/*
 * Holds one recommended title as the id and media type used to look it up, plus the user's status
 * for it, in a bean with a no-argument constructor and accessors.
 */
package com.torvelin.cineclash.mainUtilities;

/**
 * A movie recommended to the user. status: 1 liked, 0 hidden.
 */
public class Recommendation {

    private int id;
    private String mediaType;
    private int status;

    public Recommendation() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
