/*
 * Retrofit interface with one GET call whose body is read as ClientResponse.
 */
package com.drareria.atonsorfinal;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ClientGetApiServiceInterface {
    @GET("your/endpoint/here")
    Call<ClientResponse> getData();
}
