/*
 * Lets a user replace a temporary password. Both entries are checked locally, and a valid one is
 * sent through an ApiService whose Retrofit client onCreate builds from the session token, login
 * id and access code in SecureStorage. A loading layout covers the request, and only a successful
 * response whose body reports the exact update message leads on to MainActivity; any other outcome
 * shows a toast. If the stored session cannot be read, loginActivity replaces the screen, and the
 * back button is intercepted and ignored.
 */
package com.drareria.atonsorfinal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChangeTempPasswordActivity extends AppCompatActivity {
        // Declaration of variables
    private FrameLayout loadinglayout;
    private EditText passwordText, repasswordtext;
    private FrameLayout loginbutton;
    private ApiService apiService;
    /**
     * Base address of the API, copied from Constants in onCreate and given to RetrofitClient.
     */
    private String DrareRiaAPIUrl;

    @SuppressLint({"MissingInflatedId", "CutPasteId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the content view to the password change layout
        setContentView(R.layout.change_temp_password);
        // Finding the EditText views by their respective IDs
        passwordText = findViewById(R.id.passwordText);
        repasswordtext = findViewById(R.id.repasswordtext);
            // Setting up click listener for the login button
        loginbutton = findViewById(R.id.loginbutton);
        // The press animation and the request start in the same click, without waiting for the
        // animation to finish.
        loginbutton.setOnClickListener(v -> {
            animateButton(v);
            // Call Password Change
            changepassword();
        });
        // API service
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;
        // Initialize the loading layout
        loadinglayout = findViewById(R.id.loadinglayout);

        // Tied to this activity's lifecycle; because goback is empty, back presses are swallowed.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Initializing the apiService object for communication with the API.
        try {
            // Create an instance of SecureStorage to read the stored session details
            SecureStorage secureStorage = new SecureStorage(this);

            // Set your base URL
            String sessionToken = secureStorage.getSessionToken();
            String uniqueloginid = secureStorage.getUniqueLoginId();
            String postaccesscode = secureStorage.getAccessCode();
            // Create a new Retrofit instance with the client for the secure connection
            RetrofitClient.resetRetrofit();  // Reset Retrofit before creating a new client
            // The client gets the base URL, the session token and two name-and-value pairs for the
            // login id and access code.
            Retrofit retrofit = RetrofitClient.getClient(DrareRiaAPIUrl, sessionToken, "uniqueloginid", uniqueloginid, "accesscode", postaccesscode);

            // Create an instance of the ApiService interface
            apiService = retrofit.create(ApiService.class);
        } catch (GeneralSecurityException | IOException e) {
            // A storage or security failure sends the user to login and finishes this screen.
            e.printStackTrace();
            startActivity(new Intent(this, loginActivity.class));
            finish();
        }
    }

    // Called when the activity is destroyed
    @Override
    protected void onDestroy() {
        super.onDestroy(); // Call the superclass method to ensure proper clean-up
        callback.remove();   // Remove the custom callback from the back press dispatcher


    }

    /**
     * Validates both fields. On failure both are cleared and the reason is shown as their hint;
     * otherwise only the password is wrapped in a changeTempPasswordDTO and sent while the loading
     * layout shows.
     */
    private void changepassword() {
        ValidationResult validationResult = validatePasswords(passwordText.getText().toString(), repasswordtext.getText().toString());

        if (!validationResult.isValid()) {
            passwordText.setText("");
            passwordText.setHint(validationResult.getMessage());
            repasswordtext.setText("");
            repasswordtext.setHint(validationResult.getMessage());
        } else {
            changeTempPasswordDTO dto = new changeTempPasswordDTO();
            dto.setPassword(passwordText.getText().toString());
            startLoading();
            apiService.changeTempPassword(dto).enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
                @Override
                public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {
                    if (response.isSuccessful()) {
                        // Success depends on this exact text in the body's success field; any
                        // other text counts as an error.
                        if (response.body().getsuccess().equals("Record updated successfully")) {
                            // Updated successfully
                            // start a new activity
                            endLoading();
                            Intent changeintent = new Intent(ChangeTempPasswordActivity.this, MainActivity.class);
                            // This activity is not finished, so it stays below MainActivity.
                            changeintent.putExtra("PAGE_NUMBER", 0);
                            startActivity(changeintent);

                        } else {
                            // Error
                            Toast.makeText(ChangeTempPasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            endLoading();
                        }
                    } else {
                        Toast.makeText(ChangeTempPasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        endLoading();
                    }
                }
                // Network or conversion failures land here; the loading layout is hidden so the
                // user can try again.
                @Override
                public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                    Toast.makeText(ChangeTempPasswordActivity.this, "Something went wrong. Try again", Toast.LENGTH_SHORT).show();
                    endLoading();
                }
            });
        }
    }


    /**
     * Checks in order for null, then a length of at least 8 on both, then equality, and returns
     * the first failing reason. "abc" and "abc" fail on length, while "abcdefgh" and "abcdefgi"
     * pass length and fail on match.
     */
    public static ValidationResult validatePasswords(String password, String repassword) {
        if (password == null || repassword == null) {
            return new ValidationResult(false, "Passwords cannot be null.");
        }

        if (password.length() < 8 || repassword.length() < 8) {
            return new ValidationResult(false, "Passwords should be at least 8 characters long.");
        }

        if (!password.equals(repassword)) {
            return new ValidationResult(false, "Passwords do not match.");
        }

        return new ValidationResult(true, "Passwords are valid.");
    }

    /**
     * Immutable pair of a pass or fail flag and the message shown to the user.
     */
    public static class ValidationResult {
        private final boolean isValid;
        private final String message;

        public ValidationResult(boolean isValid, String message) {
            this.isValid = isValid;
            this.message = message;
        }

        public boolean isValid() {
            return isValid;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Shrinks the view to 95% about its center over 100 ms, then one reverse repeat grows it back,
     * so a press lasts 200 ms and ends at full size.
     */
    private void animateButton(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(100);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        view.startAnimation(scaleAnimation);
    }

    // Start the loading animation
    private void startLoading() {
        // Set visible loading layout
        loadinglayout.setVisibility(View.VISIBLE);
    }

    // End the loading animation
    private void endLoading() {
        // Set invisible loading layout
        loadinglayout.setVisibility(View.GONE);
    }

    /**
     * Empty handler, so back presses routed here are ignored.
     */
    private void goback() {}

    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };

}
