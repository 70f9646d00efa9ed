package com.torvelin.cineclash.movieModel;

/**
 * A title similar to the one on the details screen: a movie database title like a SearchModel,
 * of which the details screen sets the id, title, mediaType, releaseDate and posterPath.
 */
public class SimilarModel extends SearchModel {
}
