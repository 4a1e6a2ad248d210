/*
 * Collects an access code from a non-admin user and checks it with the server. Each verify press
 * reads the stored session token and unique login id, rebuilds the ApiService and sends the typed
 * code; any 2xx saves the code and opens either ChangeTempPasswordActivity or MainActivity
 * depending on the "temp_password" extra. A 401 leads to logoutActivity, a 409 reports a wrong
 * code, other errors show a toast, and a network failure opens ConnectionIssue. The loadinglayout
 * overlay covers the screen while a request runs.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class accesscodeverification extends AppCompatActivity {
    private ApiService apiService;
    private EditText accesscodetextbox;
    private FrameLayout verifybutton;
    private TextView logoutbutton;
    private String DrareRiaAPIUrl;
    /**
     * The "0" default is replaced in onCreate by the extra, which is null when the starter passes
     * none, as StartupActivity does; null and any value but "1" both lead to MainActivity.
     */
    private String tempPassword = "0";

    /**
     * Because it is enabled, this consumes every back press. goback does nothing, so the only ways
     * off are success, logout, 401, a network failure or a storage failure.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Handle the back press logic
            goback();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.access_code_verification);

        Intent intent = getIntent();
        tempPassword = intent.getStringExtra("temp_password");

        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        // Registering with this activity as lifecycle owner makes the callback active only while
        // the activity is started and drops it on destroy.
        onBackPressedDispatcher.addCallback(this, callback);

        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;

        logoutbutton = findViewById(R.id.logoutbutton);
        logoutbutton.setOnClickListener(v -> {
            animateButton(v);
            Intent screen = new Intent(accesscodeverification.this,logoutActivity.class);
            startActivity(screen);
        });

        verifybutton = findViewById(R.id.verifybutton);
        verifybutton.setOnClickListener(v -> {
            animateButton(v);
            checkAccessCode();
        });
        accesscodetextbox = findViewById(R.id.accesscodetextbox);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove the callback if necessary
        callback.remove();
    }

    /**
     * Same press effect as on the verification screen but deeper and quicker: down to 65% in 50
     * ms, then back up in another 50 ms.
     */
    private void animateButton(View view) {
        // Create the scale animation
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.65f,   // Scale X from 1 to 0.65
                1.0f, 0.65f,   // Scale Y from 1 to 0.65
                Animation.RELATIVE_TO_SELF, 0.5f,  // Pivot point X (center)
                Animation.RELATIVE_TO_SELF, 0.5f   // Pivot point Y (center)
        );
        scaleAnimation.setFillAfter(true);  // Keep the final state after animation ends
        scaleAnimation.setDuration(50);    // Set animation duration (in milliseconds)

        scaleAnimation.setRepeatCount(1);   // Repeat once
        scaleAnimation.setRepeatMode(Animation.REVERSE);  // Reverses the animation on each repeat

        // Start the animation
        view.startAnimation(scaleAnimation);
    }


    /**
     * Storage is read and the client rebuilt on every press rather than once in onCreate, so each
     * request carries the token stored at that moment.
     */
    private void checkAccessCode() {
        try {
            startloading();
            // Access securely stored credentials
            SecureStorage secureStorage = new SecureStorage(this);
            String savedSessionToken = secureStorage.getSessionToken();
            String savedUniqueLoginId = secureStorage.getUniqueLoginId();

            // Initialize Retrofit with updated headers
            RetrofitClient.resetRetrofit();
            apiService = RetrofitClient.getClient(DrareRiaAPIUrl, savedSessionToken, "uniqueloginid", savedUniqueLoginId, "", "").create(ApiService.class);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            startActivity(new Intent(this, loginActivity.class));
            finish();
            // Returning here means no request is sent after a storage failure.
            return;
        }


        // Sent as typed, with no trimming or empty check; the server's status alone decides.
        String accesscode = accesscodetextbox.getText().toString();

        // Prepare the call to the API for verifying the access code
        Call<ProfilePageFragment.UpdateResponse> call = apiService.checkAccessCode(accesscode);

        // Execute the API call asynchronously
        call.enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
            @Override
            public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {

                if (response.isSuccessful()) {

                    try {
                        // The overlay is already visible; the endloading call after the try hides
                        // it whether saving succeeded or not.
                        startloading();


                        SecureStorage secureStorage = new SecureStorage(accesscodeverification.this);

                        // Saved only after the server accepts it; StartupActivity re-sends this
                        // stored value on later launches instead of asking again.
                        secureStorage.saveAccessCode(accesscode);

                        if (tempPassword != null) {
                            // E.g. "1" opens ChangeTempPasswordActivity, while "0" or any other
                            // text opens MainActivity; the null check above is what lets equals be
                            // called here.
                            if (!tempPassword.equals("1")) {

                                Intent intent = new Intent(accesscodeverification.this, MainActivity.class);
                                startActivity(intent);
                            } else {

                                Intent intent = new Intent(accesscodeverification.this, ChangeTempPasswordActivity.class);
                                startActivity(intent);
                            }


                        } else {

                            Intent intent = new Intent(accesscodeverification.this, MainActivity.class);
                            startActivity(intent);
                        }

                    } catch (GeneralSecurityException | IOException e) {

                        e.printStackTrace();
                        // After a failed save no screen opens, so the user can press verify again.
                        Toast.makeText(accesscodeverification.this, "Could not save the session. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                    endloading();


                } else {
                    // Handle HTTP errors
                    int errorcode = response.code();
                    // Every branch falls through to the endloading call below, so the overlay is
                    // hidden for 401, 409 and any other code such as 500.
                    if (errorcode == 401) {

                        endloading();
                        Toast.makeText(accesscodeverification.this, "Please login", Toast.LENGTH_SHORT).show();
                        Intent logoutintent = new Intent(accesscodeverification.this, logoutActivity.class);
                        startActivity(logoutintent);
                    } else if (errorcode == 409) {

                        endloading();
                        Toast.makeText(accesscodeverification.this, "Access code is not right!", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(accesscodeverification.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                    endloading();
                }
            }

            @Override
            public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                // Handle network failure
                endloading();
                Intent noconnect = new Intent(accesscodeverification.this, ConnectionIssue.class);
                startActivity(noconnect);
                // goback has an empty body, so this call has no effect after ConnectionIssue
                // starts.
                goback();

            }
        });


    }

    // Back presses are intentionally ignored on this screen
    private void goback() {

    }

    /**
     * Both helpers look the overlay up by id on each call instead of caching it, so they rely on
     * the layout containing loadinglayout.
     */
    private void startloading() {

        FrameLayout loadinglayout = findViewById(R.id.loadinglayout);
        loadinglayout.setVisibility(View.VISIBLE);
    }

    private void endloading() {


        FrameLayout loadinglayout = findViewById(R.id.loadinglayout);
        loadinglayout.setVisibility(View.GONE);
    }




}
