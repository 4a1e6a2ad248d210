/*
 * Drives the sign-in screen. A language spinner relabels the form, and the login button sends the
 * entered email and password through ApiService. The reply's status string decides which screen
 * opens next, after the session fields are saved to SecureStorage. A second panel in the same
 * layout asks the server to email a temporary password. Each network call first shows the loading
 * overlay and disables the whole view tree through startLoading, and its response and failure
 * callbacks call endLoading to undo that. All views are looked up once in onCreate, so every
 * handler assumes onCreate has already run.
 */
package com.drareria.atonsorfinal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class loginActivity extends AppCompatActivity
{
    private TextView usernameemaillabeltext;
    private TextView passwordlabeltext;
    private TextView loginbuttonlabeltext;
    private FrameLayout framelayoutsignupbtn;
    private EditText useremail;
    private EditText password;
    /**
     * Built in onCreate without any session values, and shared by the login request and the
     * forgot-password request.
     */
    private ApiService apiService;
    private FrameLayout loginframebtn;
    private String DrareRiaAPIUrl;
    private FrameLayout resetpasswordlayout;
    private ConstraintLayout resetpasswordform;
    private ConstraintLayout confirmresetpasswordsentlayout;
    private ImageView resetpasswordbutton;
    private EditText emailtextbox;
    private FrameLayout resetpasswordokbutton;
    private FrameLayout okbutton;
    private TextView forgotpasswordtextbutton;

    /**
     * Registered in onCreate with this activity as lifecycle owner; being enabled, it consumes
     * every back press and hands it to goback, whose body is empty, so back does not leave this
     * screen.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };


    @SuppressLint({"MissingInflatedId", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;
        usernameemaillabeltext = findViewById(R.id.usernameemaillabeltext);
        passwordlabeltext = findViewById(R.id.passwordlabeltext);
        loginbuttonlabeltext = findViewById(R.id.loginbuttonlabeltext);

        Spinner spinner = findViewById(R.id.languagespinner);
        String[] languages = {"English", "Français"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The listener writes hints on useremail and password, which are only assigned further
        // down in onCreate, so it must not run before those lookups.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedLanguage = parent.getItemAtPosition(position).toString();
                // Any label other than exactly "English" selects "fr", so a third entry added to
                // the languages array would also get French text unless this mapping is extended.
                String selectedLanguageCode = selectedLanguage.equals("English") ? "en" : "fr";

                // Labels and hints are looked up in ReadJsonData by language code and key; each
                // key fills both the visible label and the matching field hint.
                usernameemaillabeltext.setText(ReadJsonData.getValueFromJson(selectedLanguageCode, "username/email"));
                useremail.setHint(ReadJsonData.getValueFromJson(selectedLanguageCode, "username/email"));
                passwordlabeltext.setText(ReadJsonData.getValueFromJson(selectedLanguageCode, "password"));
                password.setHint(ReadJsonData.getValueFromJson(selectedLanguageCode, "password"));
                loginbuttonlabeltext.setText(ReadJsonData.getValueFromJson(selectedLanguageCode, "login"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        framelayoutsignupbtn = findViewById(R.id.framelayoutsignupbtn);
        // Opens SignupActivity without finishing this activity, so going back from sign-up returns
        // to this form.
        framelayoutsignupbtn.setOnClickListener(v -> {
            animateButton(v);
            Intent intent = new Intent(loginActivity.this, SignupActivity.class);
            startActivity(intent);
        });

        useremail = findViewById(R.id.useremailText);
        password = findViewById(R.id.userpasswordtext);
        // Compared with the client logoutActivity builds, every session argument here is an empty
        // string, because no session exists yet before login.
        apiService = RetrofitClient.getClient(DrareRiaAPIUrl, "","uniqueloginid", "", "", "").create(ApiService.class);
        loginframebtn = findViewById(R.id.loginbtnframelayout);
        loginframebtn.setOnClickListener(v -> {
            animateButton(v);
            tryLogging();
        });
        TextView azamsheikhtext = findViewById(R.id.azamsheikhtext);
        // Opens the fixed web page in whatever app handles ACTION_VIEW for that URI.
        azamsheikhtext.setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.developer-site.example"));
            startActivity(i);
        });
        getOnBackPressedDispatcher().addCallback(this, callback);

        resetpasswordlayout = findViewById(R.id.resetpasswordlayout);
        resetpasswordform = findViewById(R.id.resetpasswordform);
        confirmresetpasswordsentlayout = findViewById(R.id.confirmresetpasswordsentlayout);
        resetpasswordbutton = findViewById(R.id.resetpasswordbutton);
        // Acts as the close control for the reset flow: all three reset panels are hidden
        // whichever of them was showing.
        resetpasswordbutton.setOnClickListener(view -> {
            animateButton(view);
            resetpasswordlayout.setVisibility(View.GONE);
            resetpasswordform.setVisibility(View.GONE);
            confirmresetpasswordsentlayout.setVisibility(View.GONE);
        });
        emailtextbox = findViewById(R.id.emailtextbox);
        resetpasswordokbutton = findViewById(R.id.resetpasswordokbutton);
        resetpasswordokbutton.setOnClickListener(view -> {
            animateButton(view);
            sendtemppassword();
        });
        forgotpasswordtextbutton = findViewById(R.id.forgotpasswordtextbutton);
        // Shows the overlay and the email form but not the confirmation panel; that panel appears
        // only after the server confirms that the email was sent.
        forgotpasswordtextbutton.setOnClickListener(view -> {
            animateButton(view);
            resetpasswordlayout.setVisibility(View.VISIBLE);
            resetpasswordform.setVisibility(View.VISIBLE);
        });
        okbutton = findViewById(R.id.okbutton);
        // The OK button on the confirmation panel closes the whole reset flow, the same way
        // resetpasswordbutton does.
        okbutton.setOnClickListener(view -> {
            animateButton(view);
            resetpasswordlayout.setVisibility(View.GONE);
            resetpasswordform.setVisibility(View.GONE);
            confirmresetpasswordsentlayout.setVisibility(View.GONE);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove the back-press callback
        callback.remove();
    }

    private void tryLogging()
    {
        String enteredEmail = useremail.getText().toString();
        String enteredPassword = password.getText().toString();
        // Hints are reset to gray defaults first, so a red warning from an earlier attempt goes
        // away once the field has been filled.
        useremail.setHintTextColor(Color.parseColor("#808080"));
        password.setHintTextColor(Color.parseColor("#808080"));
        useremail.setHint("Email/UserName");
        password.setHint("Password");

        if(enteredEmail == "" || enteredEmail.length() <= 0)
        {
            // Clearing the text guarantees the red hint is visible, since an EditText shows its
            // hint only while it is empty.
            useremail.setText("");
            useremail.setHintTextColor(Color.RED);
            useremail.setHint("User Email is required!");
            // startLoading has not run on this path; endLoading here just makes sure the overlay
            // is hidden and all views are enabled.
            endLoading();
        }
        if(enteredPassword == ""|| enteredPassword.length() <= 0)
        {
            password.setText("");
            password.setHintTextColor(Color.RED);
            password.setHint("Password is required!");
            endLoading();
        }

        // The request goes out only when both fields have text; spaces count as text, since
        // nothing is trimmed.
        if(enteredEmail.length() > 0 && enteredPassword.length() > 0)
        {
            LoginDataModel objectasJSON = new LoginDataModel();
            objectasJSON.setUserEmail(enteredEmail);
            objectasJSON.setPassword(enteredPassword);

            // Disables every view, the login button included, before the request is queued, so a
            // second tap cannot send a duplicate login while the first is pending.
            startLoading();

            apiService.getLogin(objectasJSON).enqueue(new Callback<LoggedInUserDetail>()
            {
                @Override
                public void onResponse(@NonNull Call<LoggedInUserDetail> call, @NonNull Response<LoggedInUserDetail> response)
                {
                    if (response.isSuccessful())
                    {
                        LoggedInUserDetail apiResponse = response.body();
                        // The status is compared exactly, so any other value, including a
                        // different letter case, falls through to HandleFailure.
                        if(apiResponse.getStatus().equals("success"))
                        {
                            HandleSuccess(apiResponse);
                        }
                        else if(apiResponse.getStatus().equals("unauth"))
                        {
                            HandleUnauth(apiResponse);
                        }
                        else if(apiResponse.getStatus().equals("temppassword"))
                        {
                            HandleTempPassword(apiResponse);
                        }
                        else if(apiResponse.getStatus().equals("notverified"))
                        {
                            HandleNotVerified(apiResponse);
                        }
                        else
                        {
                            HandleFailure();
                        }
                    }
                    else
                    {
                        // Only 401 gets the wrong-credentials message; every other non-2xx code
                        // shows the generic one.
                        if(response.code() == 401)
                        {
                            Toast.makeText(loginActivity.this, "Wrong Email or Password", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(loginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                        endLoading();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<LoggedInUserDetail> call, @NonNull Throwable t)
                {
                    // Reached when the request could not complete or its body could not be
                    // converted, as opposed to a non-2xx reply.
                    Toast.makeText(loginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    endLoading();
                }
            });
        }
    }

    private void goback() {
    }

    private void HandleFailure()
    {
        Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
        endLoading();
    }

    private void HandleUnauth(LoggedInUserDetail objectasJSON)
    {
        Toast.makeText(this, "User email of password wrong! ", Toast.LENGTH_SHORT).show();
        endLoading();
    }

    /**
     * Replaces whatever session was stored with this reply's values, then routes by user type:
     * "admin" opens MainActivity at page 0 and any other type opens accesscodeverification.
     * clearAll runs before saveCredentials, so no value from an earlier account is left behind.
     * The fifth credential is always saved as an empty string.
     */
    private void HandleSuccess(LoggedInUserDetail objectasJSON)
    {
        String emailAddress = objectasJSON.getUserEmail();
        String preferredLanguage = objectasJSON.getPreferredLanguage();
        String usertype = objectasJSON.getUserType();
        String userid = objectasJSON.getStaffId();
        String businessid = objectasJSON.getBusinessId();
        String businessname = objectasJSON.getBusinessName();
        String sessiontoken = objectasJSON.getSessionToken();
        String uniqueloginid = objectasJSON.getUniqueLoginId();
        String verified = objectasJSON.getVerified();
        String premium = objectasJSON.getPremium();

        try {
            SecureStorage secureStorage = new SecureStorage(this);
            secureStorage.clearAll();
            secureStorage.saveCredentials(userid,businessid,businessname,emailAddress,"", preferredLanguage, usertype,
                    sessiontoken,uniqueloginid,verified,premium);

            if(usertype.equals("admin"))
            {
                // Start the MainActivity
                Intent mainIntent = new Intent(loginActivity.this, MainActivity.class);
                mainIntent.putExtra("PAGE_NUMBER", 0);
                startActivity(mainIntent);
            }
            else
            {
                Intent access_code_verification_Intent = new Intent(loginActivity.this, accesscodeverification.class);
                startActivity(access_code_verification_Intent);
            }

        } catch (GeneralSecurityException | IOException e) {
            // A storage failure opens no screen; the loading overlay is still removed.
            e.printStackTrace();
            Toast.makeText(this, "Could not save the session. Please try again.", Toast.LENGTH_SHORT).show();
        }
        // Placed after the try/catch, so the overlay is removed both when the screen opens and
        // when saving fails.
        endLoading();
    }

    /**
     * Follows the same steps as HandleSuccess, except that a non-admin's intent carries
     * "temp_password" set to "1"; an admin who logged in with a temporary password opens
     * MainActivity exactly as on a normal login.
     */
    private void HandleTempPassword(LoggedInUserDetail objectasJSON)
    {
        String emailAddress = objectasJSON.getUserEmail();
        String preferredLanguage = objectasJSON.getPreferredLanguage();
        String usertype = objectasJSON.getUserType();
        String userid = objectasJSON.getStaffId();
        String businessid = objectasJSON.getBusinessId();
        String businessname = objectasJSON.getBusinessName();
        String sessiontoken = objectasJSON.getSessionToken();
        String uniqueloginid = objectasJSON.getUniqueLoginId();
        String verified = objectasJSON.getVerified();
        String premium = objectasJSON.getPremium();

        try
        {
            SecureStorage secureStorage = new SecureStorage(this);
            secureStorage.clearAll();
            secureStorage.saveCredentials(userid,businessid,businessname,emailAddress,"", preferredLanguage, usertype,
                    sessiontoken,uniqueloginid,verified,premium);

            if(usertype.equals("admin"))
            {
                // Start the MainActivity
                Intent mainIntent = new Intent(loginActivity.this, MainActivity.class);
                mainIntent.putExtra("PAGE_NUMBER", 0);
                startActivity(mainIntent);
            }
            else
            {
                Intent access_code_verification_Intent = new Intent(loginActivity.this, accesscodeverification.class);
                access_code_verification_Intent.putExtra("temp_password","1");
                startActivity(access_code_verification_Intent);
            }

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save the session. Please try again.", Toast.LENGTH_SHORT).show();
        }
        endLoading();
    }

    /**
     * Unlike the other two session handlers, it does not call clearAll before saving. A storage
     * error is only logged, and the verification screen opens either way, with the reply's email
     * passed as "emailaddress".
     */
    private void HandleNotVerified(LoggedInUserDetail objectasJSON)
    {
        String emailAddress = objectasJSON.getUserEmail();
        String preferredLanguage = objectasJSON.getPreferredLanguage();
        String usertype = objectasJSON.getUserType();
        String userid = objectasJSON.getStaffId();
        String businessid = objectasJSON.getBusinessId();
        String businessname = objectasJSON.getBusinessName();
        String sessiontoken = objectasJSON.getSessionToken();
        String uniqueloginid = objectasJSON.getUniqueLoginId();
        String verified = objectasJSON.getVerified();
        String premium = objectasJSON.getPremium();

        try {
            SecureStorage secureStorage = new SecureStorage(this);
            secureStorage.saveCredentials(userid,businessid,businessname,emailAddress,"", preferredLanguage, usertype,
                    sessiontoken,uniqueloginid,verified,premium);
        } catch (GeneralSecurityException | IOException e)
        {
            e.printStackTrace();
        }

        // The overlay is removed before the next activity starts, so the form is usable again when
        // the user comes back to it.
        endLoading();
        Toast.makeText(this, "Please verify your account", Toast.LENGTH_SHORT).show();
        Intent verify = new Intent(loginActivity.this, Verification_activity.class);
        verify.putExtra("emailaddress",emailAddress);
        startActivity(verify);
    }

    //progress bar functions
    private void startLoading()
    {
        // Shows the overlay, then disables root_layout and everything under it; endLoading
        // reverses both steps with the same two views.
        FrameLayout overlay = findViewById(R.id.loadingframlayout);
        overlay.setVisibility(View.VISIBLE);
        setViewAndChildrenEnabled(findViewById(R.id.root_layout), false);
    }

    private void endLoading()
    {
        FrameLayout overlay = findViewById(R.id.loadingframlayout);
        overlay.setVisibility(View.GONE);
        setViewAndChildrenEnabled(findViewById(R.id.root_layout), true);
    }

    /**
     * Works depth-first: the view itself first, then each child in index order, recursing into
     * nested groups, so a button several layouts deep is disabled as well.
     */
    private void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewAndChildrenEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Shrinks the view to 95% around its center for 100 ms, then plays one reversed repeat back to
     * 100%, about 200 ms in all. It does not block, so the click action that follows runs at once.
     */
    private void animateButton(View button) {
        // Create a ScaleAnimation to simulate a press effect
        ScaleAnimation pressAnimation = new ScaleAnimation(
                1.0f, 0.95f,  // Scale from 1.0 to 0.95 on X axis
                1.0f, 0.95f,  // Scale from 1.0 to 0.95 on Y axis
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,  // Pivot X in center
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f   // Pivot Y in center
        );
        pressAnimation.setFillAfter(true);  // Keep the animation state after it ends
        pressAnimation.setDuration(100);    // Set duration to 100ms for a quick effect
        pressAnimation.setRepeatCount(1);   // Repeat once to simulate press and release
        pressAnimation.setRepeatMode(Animation.REVERSE);  // Reverse the animation for release effect

        // Start the animation on the button view
        button.startAnimation(pressAnimation);
    }

    /**
     * Asks the server to email a temporary password to the typed address and, on the exact success
     * reply, swaps the form for the confirmation panel.
     */
    private void sendtemppassword()
    {
        // An empty box sends nothing.
        if(!emailtextbox.getText().toString().isEmpty())
        {
            startLoading();
            // The box text is read again here rather than reused, so the check above and this
            // request use the same current content.
            apiService.forgotpassword(emailtextbox.getText().toString()).enqueue(new Callback<ProfilePageFragment.UpdateResponse>()
            {
                @Override
                public void onResponse(@NonNull Call<ProfilePageFragment.UpdateResponse> call, @NonNull Response<ProfilePageFragment.UpdateResponse> response)
                {
                    if (response.isSuccessful())
                    {
                        // Only this exact success string shows the confirmation panel; any other
                        // success text leaves the form open and shows a toast.
                        if(response.body().getsuccess().equals("reset password email sent"))
                        {
                            resetpasswordform.setVisibility(View.GONE);
                            confirmresetpasswordsentlayout.setVisibility(View.VISIBLE);
                            endLoading();
                        }
                        else
                        {
                            Toast.makeText(loginActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                            endLoading();
                        }
                    }
                    else
                    {
                        // Only 404 error bodies are inspected; every other non-2xx code gets the
                        // generic toast.
                        if(response.code() == 404)
                        {
                            // A 404 with no error body shows no toast at all; only endLoading
                            // below runs.
                            if (response.errorBody() != null)
                            {
                                String errorBody = "";
                                try {
                                    errorBody = response.errorBody().string();
                                } catch (IOException e) {
                                    // Unreadable or non-JSON error bodies are taken as bodies
                                    // without an "error", which shows the generic message.
                                    e.printStackTrace();
                                }

                                // Parsing falls back to an empty JSONObject, so errorObject is
                                // never null past this point.
                                JSONObject errorObject = null;
                                try {
                                    errorObject = new JSONObject(errorBody);
                                } catch (JSONException e) {
                                    errorObject = new JSONObject();
                                }

                                if (errorObject.has("error"))
                                {
                                    try
                                    {
                                        // Example: the body {"error":"Email Not Found"} shows the
                                        // missing-address toast, while {"error":"Timeout"} shows
                                        // the retry message.
                                        if(errorObject.getString("error").equals("Email Not Found"))
                                        {
                                            Toast.makeText(loginActivity.this, "Email address do not exist", Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            Toast.makeText(loginActivity.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                                else
                                {
                                    Toast.makeText(loginActivity.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(loginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                        // Reached by every non-2xx branch, including a 404 without a body.
                        endLoading();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ProfilePageFragment.UpdateResponse> call, @NonNull Throwable t)
                {
                    Toast.makeText(loginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    endLoading();
                }
            });
        }
    }
}
