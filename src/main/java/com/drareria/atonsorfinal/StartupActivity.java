/*
 * Decides where the app goes at launch. It reads the stored session from SecureStorage; with no
 * token, or a storage error, it opens login, and otherwise it builds an ApiService from the token
 * and unique login id and asks the server about the stored business id. The answer routes admins
 * to MainActivity, unverified accounts to the verification screen with the stored email, and other
 * successful non-admins through the access code check. Other statuses and HTTP errors go to login,
 * and a network loss goes to ConnectionIssue. Each route is a startActivity call made from a
 * Retrofit callback after onCreate has returned.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartupActivity extends AppCompatActivity {
    private String DrareRiaAPIUrl;
    /**
     * Assigned only in onCreate's token branch; trylogging and checkAccessCode both call through
     * it, so they must not run before that assignment.
     */
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_activity);

        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;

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

            // Null and an empty string both count as no session, so either opens login without any
            // network call.
            if (savedSessionToken == null || savedSessionToken.isEmpty()) {
                // If no session token, redirect to the login activity
                Intent startloginscreen = new Intent(this, loginActivity.class);
                startActivity(startloginscreen);
            } else {

                // Initialize Retrofit with updated headers
                RetrofitClient.resetRetrofit();
                apiService = RetrofitClient.getClient(DrareRiaAPIUrl, savedSessionToken, "uniqueloginid", savedUniqueLoginId, "", "").create(ApiService.class);

                // Perform login check (via APIs)
                trylogging(savedBusinessId, savedUserEmail);

            }
        } catch (GeneralSecurityException | IOException e) {
            // Handle any encryption/decryption errors
            Intent startloginscreen = new Intent(this, loginActivity.class);
            // Any GeneralSecurityException or IOException from creating SecureStorage or from any
            // of the reads lands here, so an unreadable store is handled like a missing session.
            startActivity(startloginscreen);
        }


    }


    /**
     * Only the business id goes to the server; the email is carried along for the verification
     * screen or the access code check. Retrofit runs the callback on the main thread, which lets
     * it start activities and show toasts directly.
     */
    private void trylogging(String UserBusinessId, String useremail) {
        // Set up the API service call

        Call<LoggedInUserDetail> call = apiService.getStartupLogin(UserBusinessId);

        // Make the API call asynchronously
        call.enqueue(new Callback<LoggedInUserDetail>() {
            @Override
            public void onResponse(Call<LoggedInUserDetail> call, Response<LoggedInUserDetail> response) {

                // Replaced by response.body() before any field is read; no other path reads it.
                LoggedInUserDetail userdetail = new LoggedInUserDetail();



                if (response.isSuccessful()) {
                    // isSuccessful covers all 2xx codes, but only exactly 200 reaches the status
                    // check; a 201 or 204 falls to the else below and opens login.
                    int code = response.code();
                    // Check the response status
                    if (code == 200) {

                        // Extract the response body
                        userdetail = response.body();
                        // If login is successful, redirect to the appropriate screen
                        if (userdetail.getStatus().equals("success")) {

                            // The comparison is exact and case-sensitive: "admin" opens
                            // MainActivity, while "Admin" or any other type goes through the
                            // access code gate.
                            if (userdetail.getUserType().equals("admin")) {

                                Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                checkAccessCode(UserBusinessId,useremail);
                            }
                            // The premium value is saved for admins and non-admins alike, after
                            // the next screen has been started, so a storage failure here does not
                            // change where the user goes.
                            try {
                                SecureStorage secureStorage = new SecureStorage(StartupActivity.this);
                                secureStorage.savePremium(userdetail.getPremium());

                            } catch (GeneralSecurityException | IOException e) {

                            }

                        } else if (userdetail.getStatus().equals("notverified")) { // Check verification status
                            // If account is not verified, notify the user
                            Toast.makeText(StartupActivity.this, "Please verify your account", Toast.LENGTH_SHORT).show();

                            // Redirect to the verification activity and pass the email address
                            Intent intent = new Intent(StartupActivity.this, Verification_activity.class);
                            // Verification_activity reads this key to show the address; the value
                            // is the stored email passed into trylogging, not one from the
                            // response.
                            intent.putExtra("emailaddress", useremail);
                            startActivity(intent);
                        } else {
                            // If login fails, redirect back to login screen
                            Intent intent = new Intent(StartupActivity.this, loginActivity.class);
                            // Any other status, e.g. "failed", also returns to login.
                            startActivity(intent);
                        }

                    } else {
                        // Handle other unknown errors
                        Intent startloginscreen = new Intent(StartupActivity.this, loginActivity.class);
                        startActivity(startloginscreen);
                    }

                } else {
                    // Handle HTTP errors
                    if (response.code() == 401) {

                        // A 401 and any other non-2xx code, e.g. 500, both open login, so the
                        // split does not change the outcome.
                        Intent startloginscreen = new Intent(StartupActivity.this, loginActivity.class);
                        startActivity(startloginscreen);
                    } else {
                        // Handle other errors (e.g., 400, 500)

                        Intent startloginscreen = new Intent(StartupActivity.this, loginActivity.class);
                        startActivity(startloginscreen);
                    }

                }
            }

            @Override
            public void onFailure(Call<LoggedInUserDetail> call, Throwable t) {
                // Handle network failure
                Intent noconnect = new Intent(StartupActivity.this, ConnectionIssue.class);
                // onFailure fires when no usable response exists, such as no connection or a body
                // that cannot be converted, and it opens ConnectionIssue instead of login.
                startActivity(noconnect);

            }
        });


    }


    /**
     * Access code gate for non-admin users. With no stored code, the user goes to
     * accesscodeverification to enter one. Otherwise the stored code is rechecked: any 2xx opens
     * MainActivity, and HTTP errors open login. A storage failure opens login too.
     */
    private void checkAccessCode(String businessid, String emailaddress) {

        try {
            SecureStorage secureStorage = new SecureStorage(StartupActivity.this);
            String code = secureStorage.getAccessCode();
            // A null or zero-length code skips the network entirely.
            if (code == null || code.length() < 1) {
                Intent intent = new Intent(StartupActivity.this, accesscodeverification.class);
                startActivity(intent);
            } else {
                String accesscode = secureStorage.getAccessCode();
                // Prepare the call to the API for verifying the access code
                Call<ProfilePageFragment.UpdateResponse> call = apiService.checkAccessCode(accesscode);

                // Execute the API call asynchronously
                call.enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
                    @Override
                    public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {

                        // Only the status is used; the UpdateResponse body is never read.
                        if (response.isSuccessful()) {

                            Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                            startActivity(intent);

                        } else {
                            // Handle HTTP errors
                            if (response.code() == 401) {

                                Intent startloginscreen = new Intent(StartupActivity.this, loginActivity.class);
                                startActivity(startloginscreen);
                            } else {
                                // Handle other errors (e.g., 400, 500)

                                Intent startloginscreen = new Intent(StartupActivity.this, loginActivity.class);
                                startActivity(startloginscreen);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                        // Handle network failure
                        Intent noconnect = new Intent(StartupActivity.this, ConnectionIssue.class);
                        // A network failure opens ConnectionIssue, the same as in trylogging,
                        // rather than login.
                        startActivity(noconnect);

                    }
                });


            }
        } catch (GeneralSecurityException | IOException e) {

            e.printStackTrace();
            startActivity(new Intent(StartupActivity.this, loginActivity.class));
        }


    }

    /**
     * Saves every login field from userdetail plus the password given by the caller, in the order
     * saveCredentials takes them, then opens MainActivity. If SecureStorage throws, the stack
     * trace is printed, no screen starts and the user stays here.
     */
    private void handlesuccess(LoggedInUserDetail userdetail, String password) {

        try {
            // Save all credentials securely using SecureStorage
            SecureStorage secureStorage = new SecureStorage(StartupActivity.this);

            secureStorage.saveCredentials(
                    userdetail.getStaffId(),
                    userdetail.getBusinessId(),
                    userdetail.getBusinessName(),
                    userdetail.getUserEmail(),
                    password,
                    userdetail.getPreferredLanguage(),
                    userdetail.getUserType(),
                    userdetail.getSessionToken(),
                    userdetail.getUniqueLoginId(),
                    userdetail.getVerified(),
                    userdetail.getPremium()
            );

            // Move to Main Activity after successful login
            Intent intent = new Intent(StartupActivity.this, MainActivity.class);

            // PAGE_NUMBER is set to 0 here; the admin path in trylogging opens MainActivity
            // without this extra.
            intent.putExtra("PAGE_NUMBER", 0);
            startActivity(intent);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

    }






}
