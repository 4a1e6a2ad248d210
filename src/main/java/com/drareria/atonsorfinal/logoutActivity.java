/*
 * Ends the session as soon as the screen opens. onCreate reads the stored token, login id and
 * access code and builds an API client from them. logout then blanks the local credentials, clears
 * recent clients and tells the server, and it moves to StartupActivity whatever the server
 * replies. The client is built before storage is blanked, so the request still carries the old
 * session values. If the stored values cannot be read, the user goes straight to loginActivity and
 * no server call is made.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class logoutActivity extends AppCompatActivity {

    private ApiService apiService;
    private String DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;
    private RecentClientsHolder recentClientsHolder;

    /**
     * Enabled with an empty body, so back presses are swallowed for as long as this screen is
     * shown.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logout_page);
        getOnBackPressedDispatcher().addCallback(this, callback);

        try {
            SecureStorage secureStorage = new SecureStorage(this);
            String sessiontoken = secureStorage.getSessionToken();
            String uniqueloginid = secureStorage.getUniqueLoginId();
            String accesscode = secureStorage.getAccessCode();

            // resetRetrofit runs before getClient, and the client requested after that reset is
            // given this session's token, login id and access code.
            RetrofitClient.resetRetrofit();
            apiService = RetrofitClient.getClient(DrareRiaAPIUrl,sessiontoken,"uniqueloginid",uniqueloginid,"accesscode",accesscode).create(ApiService.class);
        } catch (GeneralSecurityException | IOException e)
        {
            // A storage read failure is handled the same way as having no stored session; the
            // recent clients are still cleared.
            e.printStackTrace();
            RecentClientsHolder.getInstance(this).clearRecentClients();
            startActivity(new Intent(this, loginActivity.class));
            finish();
            // The return keeps logout from running, because apiService was never assigned on this
            // path.
            return;
        }

        logout();
    }

    /**
     * Overwrites all eleven stored fields with empty strings instead of calling clearAll. A
     * storage error is logged, and the rest of the logout still runs.
     */
    public void logout()
    {
        //clear secure storage
        try
        {
            SecureStorage secureStorage = new SecureStorage(this);
            secureStorage.saveCredentials("","","","","","","","","","","");
        }
        catch (GeneralSecurityException | IOException e)
        {
            e.printStackTrace();
        }

        //clear recent client holder
        recentClientsHolder = RecentClientsHolder.getInstance(this);
        recentClientsHolder.clearRecentClients();

        // Every one of the four outcomes opens StartupActivity; the success-string check only
        // chooses between two identical branches.
        apiService.logout().enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
            @Override
            public void onResponse(@NonNull Call<ProfilePageFragment.UpdateResponse> call, @NonNull Response<ProfilePageFragment.UpdateResponse> response) {
                if (response.isSuccessful()) {
                    if(response.body().getsuccess().equals("Record deleted successfully"))
                    {
                        Intent intent = new Intent(logoutActivity.this, StartupActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(logoutActivity.this, StartupActivity.class);
                        startActivity(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent(logoutActivity.this, StartupActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProfilePageFragment.UpdateResponse> call, @NonNull Throwable t)
            {
                Intent intent = new Intent(logoutActivity.this, StartupActivity.class);
                startActivity(intent);
            }
        });
    }
}
