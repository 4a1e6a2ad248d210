/*
 * Shows the connection-problem page and lets the user retry. Tapping try-again sends a check
 * request through a freshly reset Retrofit client, and a 200 reply starts StartupActivity. While
 * the activity is resumed it also keeps a NetworkChangeCallback registered for networks with
 * internet capability, unregistering it in onPause so each registration is matched by a removal.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectionIssue extends AppCompatActivity {

    private String DrareRiaAPIUrl;
    private ApiService apiService;
    private ConnectivityManager connectivityManager;
    private NetworkChangeCallback networkChangeCallback;;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceStateBundle) {
        super.onCreate(savedInstanceStateBundle);
        setContentView(R.layout.connection_issue_page);
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A single callback instance is created here and reused for every register and unregister
        // pair.
        networkChangeCallback = new NetworkChangeCallback(this);

        FrameLayout tryagainframelayoutbtn = findViewById(R.id.tryagainframelayoutbtn);

        tryagainframelayoutbtn.setOnClickListener(v -> {
            Toast.makeText(ConnectionIssue.this, "Retrying...", Toast.LENGTH_SHORT).show();
            checkInternetConnection();
        });
        RetrofitClient.resetRetrofit();
        // Built from fixed literal values rather than SecureStorage, so this screen needs no
        // stored session to send the check.
        apiService = RetrofitClient.getClient(DrareRiaAPIUrl,"asaas","cehckeheader","checkvalue","","").create(ApiService.class);

    }
    @Override
    protected void onResume() {
        super.onResume();
        if (connectivityManager != null) {
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            // Registering the same callback twice makes ConnectivityManager throw, so this must
            // stay paired with the unregister in onPause.
            connectivityManager.registerNetworkCallback(networkRequest, networkChangeCallback);
        } else {
            Toast.makeText(this, "ConnectivityManager is not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkChangeCallback);
        }
    }

    private void checkInternetConnection() {
        Call<String> call = apiService.getCheckInternet();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // isSuccessful alone would accept any 2xx code; requiring exactly 200 sends codes
                // such as 204 to the error toast.
                if (response.isSuccessful() && response.code() == 200) {
                    // StartupActivity is started without finishing this screen.
                    Intent intent = new Intent(ConnectionIssue.this, StartupActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ConnectionIssue.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Reached when no HTTP response arrives at all, which is why it reports no
                // connection rather than a server error.
                Toast.makeText(ConnectionIssue.this, "Not Connected", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
