/*
 * Lets a signed-in but unverified user confirm the account with an emailed code. onCreate shows
 * the address from the "emailaddress" extra, wires the verify, send-again and logout buttons, and
 * builds an ApiService from the stored session token and unique login id, finishing to login if
 * storage fails. Verify posts the typed code and send-again requests a new one; each shows the
 * loadinglayout overlay until its callback handles the answer with a toast or hides it.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.security.GeneralSecurityException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Verification_activity extends AppCompatActivity {
    private TextView sendagainbutton;
    private TextInputEditText verificationcodetext;
    private FrameLayout verifybutton;
    /**
     * Null until the try block in onCreate completes; both request methods call through it.
     */
    private ApiService apiService;
    private String DrareRiaAPIUrl;
    private TextView emailshowtext;
    private FrameLayout loadinglayout;
    private TextView logoutbutton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_verification_layout);
        
        // StartupActivity puts the stored email under this key; if a caller passes none, this is
        // null and the text view shows nothing.
        String emailaddress = getIntent().getStringExtra("emailaddress");
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;

        verificationcodetext = findViewById(R.id.accesscodetextbox);
        verifybutton = findViewById(R.id.verifybutton);
        sendagainbutton = findViewById(R.id.sendagainbuttontext);

        verifybutton.setOnClickListener(v -> {
            animateButton(v);
            // Only a null Editable is stopped here; an empty box gives an empty string, which is
            // still sent to the server.
            if (verificationcodetext.getText() == null) {
                Toast.makeText(this, "Please enter verification code", Toast.LENGTH_SHORT).show();
            } else {
                tryverifying(verificationcodetext.getText().toString());
            }
        });
        
        sendagainbutton.setOnClickListener(v -> {
            animateButton(v);
            sendVerificationCode();
        });
        logoutbutton = findViewById(R.id.logoutbutton);
        logoutbutton.setOnClickListener(v -> {
            animateButton(v);
            Intent screen = new Intent(Verification_activity.this,logoutActivity.class);
            startActivity(screen);
        });
        emailshowtext = findViewById(R.id.emailshowtext);
        emailshowtext.setText(emailaddress);

        loadinglayout = findViewById(R.id.loadinglayout);
        
        try {
            // Access securely stored credentials
            SecureStorage secureStorage = new SecureStorage(this);
            String savedBusinessId = secureStorage.getBusinessId();
            String savedStaffId = secureStorage.getStaffId();
            String savedUserEmail = secureStorage.getUserEmail();
            String savedPlainPassword = secureStorage.getPassword();
            String savedPreferredLanguage = secureStorage.getPreferredLanguage();
            String savedUserType = secureStorage.getUserType();
            String savedSessionToken = secureStorage.getSessionToken();
            String savedUniqueLoginId = secureStorage.getUniqueLoginId();

            // Initialize Retrofit with updated headers
            RetrofitClient.resetRetrofit();
            // Only the token and unique login id from the reads above go into the client.
            apiService = RetrofitClient.getClient(DrareRiaAPIUrl, savedSessionToken, "uniqueloginid", savedUniqueLoginId, "", "").create(ApiService.class);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            startActivity(new Intent(this, loginActivity.class));
            // Calling finish after starting login means no button on this screen can reach the
            // unset apiService.
            finish();
        }
    }
    
    /**
     * Outcomes: a 200 whose message is exactly "Account Verified" succeeds; a 404 whose error body
     * reads "Wrong Verification Code" shows that hint; other 200 messages and non-404 errors get a
     * generic toast; anything else only hides the overlay.
     */
    private void tryverifying(String accesscode) {
        loadinglayout.setVisibility(View.VISIBLE);

        // Prepare the call to the API for verifying the email code
        Call<responsemessage> call = apiService.postVerifyAccount(accesscode);

        // Execute the API call asynchronously
        call.enqueue(new Callback<responsemessage>() {
            @Override
            public void onResponse(Call<responsemessage> call, Response<responsemessage> response) {
                // Handle response
                if (response.isSuccessful()) {
                    // Get the response body if successful
                    responsemessage responseBody = response.body();


                    // A 2xx other than 200, e.g. 201, hides the overlay with no toast.
                    if (response.code() == 200) {

                        // Calling equals on the literal means a null message goes to the else
                        // branch; the match is case-sensitive, so "account verified" fails.
                        if ("Account Verified".equals(responseBody.getMessage())) {

                            loadinglayout.setVisibility(View.GONE);

                            Toast.makeText(Verification_activity.this, "Verified. Please login to continue.", Toast.LENGTH_SHORT).show();
                            // On successful verification, log out so the user logs in again
                            Intent intent = new Intent(Verification_activity.this, logoutActivity.class);
                            startActivity(intent);
                        } else {

                            // If there's an error in the response (server-side error)
                            loadinglayout.setVisibility(View.GONE);
                            Toast.makeText(Verification_activity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();

                        }
                    } else {

                        loadinglayout.setVisibility(View.GONE);
                    }
                } else {

                    if (response.code() == 404) {

                        try {

                            Gson gson = new Gson();

                            // Parse the raw error body (String) into your errorResponse object
                            responsemessage errorResponse = gson.fromJson(response.errorBody().string(), responsemessage.class);

                            // Another error text, a missing error key or a null parse result just
                            // hides the overlay without a toast.
                            if (errorResponse != null && "Wrong Verification Code".equals(errorResponse.getError())) {

                                loadinglayout.setVisibility(View.GONE);
                                Toast.makeText(Verification_activity.this, "Wrong verification code", Toast.LENGTH_SHORT).show();
                            } else {

                                loadinglayout.setVisibility(View.GONE);
                            }


                        } catch (JsonSyntaxException | IOException e) {
                            e.printStackTrace();

                            // Unreadable or malformed error bodies end here and are treated like
                            // an unknown 404.
                            loadinglayout.setVisibility(View.GONE);
                        }
                    } else {
                        // If the response code indicates a failure
                        Toast.makeText(Verification_activity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();

                        loadinglayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<responsemessage> call, Throwable t) {
                // Handle failure
                Toast.makeText(Verification_activity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();

                // Network errors and bodies that cannot be converted both land here.
                loadinglayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server for a new code, sending no arguments; the body is not read. Only exactly 200
     * counts as sent, so another 2xx gets the same error toast as an HTTP error or a network
     * failure.
     */
    private void sendVerificationCode() {
        loadinglayout.setVisibility(View.VISIBLE);

        // Prepare the call to the API for sending a new verification code
        Call<ProfilePageFragment.UpdateResponse> call = apiService.sendVerificationCode();

        // Execute the API call asynchronously
        call.enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
            @Override
            public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {
                // Handle response
                if (response.isSuccessful()) {


                    if (response.code() == 200) {

                        Toast.makeText(Verification_activity.this, "Verification code has been sent", Toast.LENGTH_SHORT).show();
                        loadinglayout.setVisibility(View.GONE);
                    } else {

                        Toast.makeText(Verification_activity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        loadinglayout.setVisibility(View.GONE);
                    }
                } else {

                    Toast.makeText(Verification_activity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    loadinglayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                // Handle failure
                Toast.makeText(Verification_activity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                loadinglayout.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Shrinks the view to 95% around its centre over 100 ms, then the single reverse repeat grows
     * it back over another 100 ms, so fill-after holds the full-size end frame. The animation runs
     * alongside the click work rather than delaying it.
     */
    private void animateButton(View view) {
        // Create the scale animation
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.95f,   // Scale X from 1 to 0.95
                1.0f, 0.95f,   // Scale Y from 1 to 0.95
                Animation.RELATIVE_TO_SELF, 0.5f,  // Pivot point X (center)
                Animation.RELATIVE_TO_SELF, 0.5f   // Pivot point Y (center)
        );
        scaleAnimation.setFillAfter(true);  // Keep the final state after animation ends
        scaleAnimation.setDuration(100);    // Set animation duration (in milliseconds)

        scaleAnimation.setRepeatCount(1);   // Repeat once
        scaleAnimation.setRepeatMode(Animation.REVERSE);  // Reverses the animation on each repeat

        // Start the animation
        view.startAnimation(scaleAnimation);
    }

    /**
     * Gson target for both paths in tryverifying: a success body is checked only through message
     * and a 404 error body only through error; a key absent from the JSON leaves its field null.
     */
    public class responsemessage {
        @SerializedName("error")
        private String error;

        @SerializedName("message")
        private String message;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }


    }

}
