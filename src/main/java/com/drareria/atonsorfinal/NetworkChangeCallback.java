/*
 * Reacts to connectivity changes reported by ConnectivityManager. When a network becomes available
 * it rebuilds the Retrofit client and API service, then makes two probe calls in a row to the same
 * check endpoint. Only when both answer HTTP 200 does it start StartupActivity in a new task;
 * otherwise a toast says which step failed. Losing a network only shows a toast. apiService is
 * replaced on each onAvailable, and both probe methods need it to be set first.
 */
package com.drareria.atonsorfinal;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    private Context context;
    private String DrareRiaAPIUrl;
    private ApiService apiService;
    /**
     * The context is kept for showing toasts and starting StartupActivity.
     */
    public NetworkChangeCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        DrareRiaAPIUrl=Constants.DrareRiaAPIUrl;
        RetrofitClient.resetRetrofit();
        Retrofit retrofit = RetrofitClient.getClient(DrareRiaAPIUrl,"asaas","cehckeheader","checkvalue","","");
        apiService = retrofit.create(ApiService.class);
        // Internet is connected
        checkinternet(new InternetCheckCallback() {
            @Override
            public void onResult(boolean isWorking) {
                if (isWorking) {
                    // Perform the web request
                    makeWebRequest(new WebRequestCallback() {
                        @Override
                        public void onResponse(boolean success) {
                            if (success) {
                                // Web request successful
                                // Start the StartupActivity in a new task
                                Intent intent = new Intent(context, StartupActivity.class);
                                // Starting an activity from a context that is not an Activity
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                // Web request failed
                                Toast.makeText(context, "Web request failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Internet is not working
                    Toast.makeText(context, "Internet is not working", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        // Internet is disconnected
        Toast.makeText(context, "Internet is disconnected", Toast.LENGTH_SHORT).show();
    }

    private void checkinternet(final InternetCheckCallback callback) {
        Call<String> call = apiService.getCheckInternet();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // isSuccessful accepts any 2xx code, and the extra check narrows this to exactly
                // 200. A 204, for example, is reported as not working.
                if (response.isSuccessful() && response.code() == 200) {
                    // Internet is working
                    callback.onResult(true);
                } else {
                    // Internet is not working
                    callback.onResult(false);
                }
            }

            // Covers errors where no HTTP response was received or the body could not be
            // converted; both count as no internet.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Handle failure
                callback.onResult(false);
            }
        });
    }

    /**
     * Calls the same getCheckInternet endpoint as checkinternet and applies the same exact-200
     * rule, passing the result to WebRequestCallback instead.
     */
    private void makeWebRequest(WebRequestCallback callback) {
        Call<String> call = apiService.getCheckInternet();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful() && response.code()==200){
                    callback.onResponse(true);
                }else{
                    callback.onResponse(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onResponse(false);
            }
        });
    }

}
