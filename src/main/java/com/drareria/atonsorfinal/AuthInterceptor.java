package com.drareria.atonsorfinal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the session token as a Bearer Authorization header and one more named header (the
 * callers pass "uniqueloginid" and the login id) to every request of the shared client.
 */
public class AuthInterceptor implements Interceptor {
    private final String sessionToken;
    private final String headerName;
    private final String headerValue;

    public AuthInterceptor(String sessionToken, String headerName, String headerValue) {
        this.sessionToken = sessionToken;
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", "Bearer " + sessionToken)
                .header(headerName, headerValue == null ? "" : headerValue)
                .build();
        return chain.proceed(request);
    }
}
