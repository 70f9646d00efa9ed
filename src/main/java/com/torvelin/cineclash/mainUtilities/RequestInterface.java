/*
 * Declares one Retrofit call that posts a ServerRequest as the JSON body to the quiz/ path and
 * expects a ServerResponse.
 */
package com.torvelin.cineclash.mainUtilities;

import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RequestInterface {

    @POST("quiz/")
    Call<ServerResponse> operation(@Body ServerRequest request);

}
