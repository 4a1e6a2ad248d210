/*
 * Builds one shared Retrofit instance whose OkHttp client runs an AuthInterceptor made from the
 * session token and header pair, then a basic logger, and converts bodies with Gson. The arguments
 * of the first getClient call fix the instance; later calls get it unchanged until resetRetrofit
 * clears it.
 */
package com.drareria.atonsorfinal;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit = null;

    /**
     * Checks twice, outside and inside the class lock, so concurrent first calls build only one
     * instance.
     */
    public static Retrofit getClient(String baseUrl, String sessionToken, String headerName, String headerValue, String businessId, String userEmail) {
        if (retrofit == null) {
            synchronized (RetrofitClient.class) {
                if (retrofit == null) {
                    retrofit = createRetrofit(baseUrl, sessionToken, headerName, headerValue);
                }
            }
        }
        return retrofit;
    }

    private static Retrofit createRetrofit(String baseUrl, String sessionToken, String headerName, String headerValue) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Headers and bodies carry credentials, so only request lines are logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor(sessionToken, headerName, headerValue))
                .addInterceptor(loggingInterceptor)
                .build();

        // Retrofit rejects a base URL whose path does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    // Drops the shared instance so the next getClient call builds a new one
    public static void resetRetrofit() {
        retrofit = null;
    }
}
