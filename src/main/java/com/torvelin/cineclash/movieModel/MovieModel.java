/*
 * Carries a title's id and media type to the details screen as a Parcelable. writeToParcel writes
 * the id and then the media type, and the Parcel constructor reads them back in that same order.
 * Changing the order on only one side would read the wrong values.
 */
package com.torvelin.cineclash.movieModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The movie passed to the details screen (extra "movie"): its id and media type, "movie/" or "tv/".
 */
public class MovieModel implements Parcelable {

    private int id;
    private String mediaType;

    public MovieModel() {
    }

    protected MovieModel(Parcel in) {
        id = in.readInt();
        mediaType = in.readString();
    }

    public static final Creator<MovieModel> CREATOR = new Creator<MovieModel>() {
        @Override
        public MovieModel createFromParcel(Parcel in) {
            return new MovieModel(in);
        }

        @Override
        public MovieModel[] newArray(int size) {
            return new MovieModel[size];
        }
    };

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null media type is written as null and read back as null.
        dest.writeInt(id);
        dest.writeString(mediaType);
    }
}
