/*
 * Runs a three-page signup form: page one takes name, email and phone, page two takes business and
 * address details, and page three takes the admin password and the terms checkbox. The
 * signupformpage counter picks which validation nextclicked runs, and previousclicked steps back
 * by hiding every page and showing the one before. Page one advances only after a Retrofit email
 * check call succeeds. Page three posts a SignupDataModel, saves the returned credentials through
 * SecureStorage and opens the verification screen. A loading overlay covers each network call, and
 * a field that fails validation is cleared and shows its error in the layout hint.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SignupActivity extends AppCompatActivity {

    /**
     * Current page, from 1 to 3. nextclicked raises it only after that page passes validation
     * (page one only inside the server callback), and previousclicked lowers it. The shown code
     * never moves it outside 1 to 3.
     */
    private int signupformpage=1;
    private ConstraintLayout constraintLayout;
    private ConstraintLayout constraintLayout2;
    private ConstraintLayout constraintLayout3;
    private TextView nextbuttontext;
    private TextView previousbuttontext;

    /**
     * Copied from Constants in onCreate and used only as the Retrofit base URL.
     */
    private String DrareRiaAPIUrl;
    /**
     * Built in onCreate before any button can be pressed, then used by checkemailaddress for the
     * email check and by FinishSignup for the final post.
     */
    private ApiService apiService;

    private TextView pagenumbertext;
    private TextInputLayout Textyinputlayoutfirstname;
    private TextInputLayout textinputlayoutlastname;
    private TextInputLayout textinputlayoutphone;
    private TextInputLayout textinputlayoutemail;

    /**
     * Page-one results, overwritten on every Next press by checkemailaddress. All four must be
     * true before the email check request is sent.
     */
    private boolean firstnameverified=false;
    private boolean lastnameverified=false;
    private boolean emailverified=false;
    private boolean phoneverified=false;

    /**
     * Page-two results. businessnameverified keeps the raw length check even when the independent
     * box is ticked; nextclicked decides acceptance with a local variable.
     */
    private boolean businessnameverified=false;
    private boolean addresslineverified=false;
    private boolean cityverified=false;
    private boolean provinceverified=false;
    private boolean countryverified=false;

    /**
     * Full-screen overlay. startLoading shows it, and endloading or a direct setVisibility(GONE)
     * hides it on every response path.
     */
    private FrameLayout loadingframelayout;

    /**
     * Eye icons that show the matching password field as plain text for about one second.
     */
    private ImageView adminpasswordview;
    private ImageView reenterpasswordview;

    private TextView loginbuttontext;

    private TextInputEditText FirstName;
    private TextInputEditText LastName;
    private TextInputEditText EmailAddress;
    private TextInputEditText PhoneNumber;
    private TextInputEditText BusinessName;
    private CheckBox independentcheck;
    private TextInputEditText AddressLine;
    private TextInputEditText City;
    private TextInputEditText Province;
    private TextInputEditText Country;
    private TextInputEditText AdminPassword;
    private TextInputEditText AdminPasswordReenter;

    private CheckBox termsconditionCheckBox;
    private TextView readTandClinkbutton;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the back-press callback that onCreate registers on the dispatcher.
        callback.remove();
    }

    /**
     * Created enabled (the true argument), so every back press goes to goback instead of the
     * default handling that would close the activity.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            SignupActivity.this.goback();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below, or every lookup returns null.
        setContentView(R.layout.signup);

        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;

        Spinner spinner = findViewById(R.id.languagespinner);
        // Display labels only; FinishSignup sends a fixed language code and does not read this
        // spinner.
        String[] items = new String[]{"English", "Français","español","中国人"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        termsconditionCheckBox = findViewById(R.id.termsconditionCheckBox);

        loadingframelayout = findViewById(R.id.loadingframelayout);


        FirstName = findViewById(R.id.FirstNameText);
        LastName = findViewById(R.id.LastNameText);
        EmailAddress = findViewById(R.id.EmailText);
        PhoneNumber = findViewById(R.id.PhoneNumberText);
        BusinessName = findViewById(R.id.BusinessNameText);
        independentcheck = findViewById(R.id.IndependentCheck);
        AddressLine = findViewById(R.id.AddressLineText);
        City = findViewById(R.id.AddressCityText);
        Province = findViewById(R.id.AddressProvinceText);
        Country = findViewById(R.id.accesscodetextbox);
        AdminPassword = findViewById(R.id.PasswordAdminText);
        AdminPasswordReenter = findViewById(R.id.PasswordAdminReenterText);

        loginbuttontext = findViewById(R.id.loginbuttontext);
        // Opens the login screen on top of this one; the signup activity is not finished, so its
        // form state stays on the back stack.
        loginbuttontext.setOnClickListener(view -> {
            animateButton(view);
            Intent loginactivity = new Intent(SignupActivity.this,loginActivity.class);
            startActivity(loginactivity);
        });



        nextbuttontext = findViewById(R.id.nextbuttontext);
        nextbuttontext.setOnClickListener(view -> {
            animateButton(view);
            nextclicked();
        });

        previousbuttontext = findViewById(R.id.previousbuttontext);
        previousbuttontext.setOnClickListener(view -> {
            animateButton(view);
            previousclicked();
        });

        constraintLayout = findViewById(R.id.constraintLayout);
        constraintLayout2 = findViewById(R.id.constraintLayout2);
        constraintLayout3 = findViewById(R.id.constraintLayout3);
        pagenumbertext = findViewById(R.id.pagenumbertext);

        // Retrofit requires the base URL to end with "/", or build() throws
        // IllegalArgumentException. The Gson converter maps request and response bodies to the
        // model classes.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DrareRiaAPIUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);


        Textyinputlayoutfirstname = findViewById(R.id.Textyinputlayoutfirstname);
        textinputlayoutlastname = findViewById(R.id.textinputlayoutlastname);
        textinputlayoutemail = findViewById(R.id.textinputlayoutemail);
        textinputlayoutphone = findViewById(R.id.textinputlayoutphone);
        loadingframelayout = findViewById(R.id.loadingframelayout);




        adminpasswordview = findViewById(R.id.adminpasswordview);
        // Switching to plain TYPE_CLASS_TEXT reveals the characters. setInputType can move the
        // cursor, so the caret position is saved first and restored after. initiateAfterDelay
        // masks the field again one second later.
        adminpasswordview.setOnClickListener(view -> {
            animateButton(view);
            int selectionStart = AdminPassword.getSelectionStart();
            AdminPassword.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
            AdminPassword.setSelection(selectionStart);
            initiateAfterDelay();
        });

        reenterpasswordview = findViewById(R.id.reenterpasswordview);
        // Same reveal as above for the second password field. The delayed re-mask covers both
        // fields, whichever icon was tapped.
        reenterpasswordview.setOnClickListener(view -> {
            animateButton(view);

            int selectionStart = AdminPasswordReenter.getSelectionStart();
            AdminPasswordReenter.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
            AdminPasswordReenter.setSelection(selectionStart);
            initiateAfterDelay();
        });



        readTandClinkbutton = findViewById(R.id.readTandClinkbutton);
        // Opens the terms page in whatever app handles ACTION_VIEW for web URLs; no result comes
        // back to this activity.
        readTandClinkbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateButton(view);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.signup-service.example/TandC/betaTandC.html"));
                startActivity(browserIntent);
            }
        });

        // Use the getOnBackPressedDispatcher() method to add the callback
        getOnBackPressedDispatcher().addCallback(this, callback);
    }


    /**
     * Routes the Next/Finish button by page: page one validates and checks the email on the
     * server, page two validates the address and business fields, and page three validates the
     * passwords and submits.
     */
    private void nextclicked(){
        if(signupformpage==1){
            // The page change here is asynchronous. signupformpage stays 1 until the email check
            // callback succeeds, so a second tap before the reply sends another request.
            checkemailaddress();

        }else if(signupformpage==2) {

            // The label changes on every page-two attempt, before the fields are checked, so it
            // reads Finish even if the user stays on page two.
            nextbuttontext.setText("Finish");
            // Validate fields

            addresslineverified = verifyLongLongName(AddressLine.getText().toString());
            // Each field is checked and cleared on its own before the combined decision at the
            // end, so all invalid fields show their hints from a single tap.
            if (!addresslineverified) {
                AddressLine.setText("");
                TextInputLayout textinputlayoutaddressline = findViewById(R.id.textlayoutAddressLine);
                textinputlayoutaddressline.setHint("Please enter valid address");
            }

            cityverified = verifyLongLongName(City.getText().toString());
            if (!cityverified) {
                City.setText("");
                TextInputLayout textinputlayoutaddresscity = findViewById(R.id.textinputlayoutcity);
                textinputlayoutaddresscity.setHint("Please enter valid city");
            }

            provinceverified = verifyLongLongName(Province.getText().toString());
            if (!provinceverified) {
                Province.setText("");
                TextInputLayout textinputlayoutprovince = findViewById(R.id.textinputlayoutprovince);
                textinputlayoutprovince.setHint("Please enter valid province");
            }

            countryverified = verifyLongLongName(Country.getText().toString());
            if (!countryverified) {
                Country.setText("");
                TextInputLayout textinputlayoutCountry = findViewById(R.id.textinputcountry);
                textinputlayoutCountry.setHint("Please enter valid country name");
            }




            // Computed even for independent workers so the field holds the latest check, but only
            // used below when the box is unticked.
            businessnameverified = verifyLongLongName(BusinessName.getText().toString());

            boolean isbusinessnameverified = false;

            // Ticking the independent box skips the business-name rule. For example, an empty
            // business name with the box ticked still passes, and the empty string is later sent
            // as the business name.
            if (independentcheck.isChecked()) {
                isbusinessnameverified = true;
            } else {
                isbusinessnameverified = businessnameverified;  // Only set to true if verified
                if (!businessnameverified) {
                    BusinessName.setText("");
                    TextInputLayout textinputlayoutbusiness = findViewById(R.id.textinputlayoutbusinessname);
                    textinputlayoutbusiness.setHint("Please enter valid business name");
                }
            }

            // Page three opens only if all four address fields and the effective business decision
            // pass. Otherwise the counter stays at 2.
            if(addresslineverified && cityverified && provinceverified && countryverified && isbusinessnameverified){
                hideforms();
                previousbuttontext.setVisibility(View.VISIBLE);
                ConstraintLayout constraintLayout3 = findViewById(R.id.constraintLayout3);
                constraintLayout3.setVisibility(View.VISIBLE);

                signupformpage++;
            }



        }else if(signupformpage==3){

            //validate then finish
            ValidationResult result = validatePasswords(AdminPassword.getText().toString(),AdminPasswordReenter.getText().toString());
            // On failure both password fields are cleared and both hints show the same message,
            // for example "Passwords do not match." when only the second entry differs.
            if (!result.isValid()) {
                AdminPassword.setText("");
                TextInputLayout textinputadminPassword = findViewById(R.id.adminpasswordInputLayout);
                textinputadminPassword.setHint(result.getMessage());

                AdminPasswordReenter.setText("");
                TextInputLayout textinputadminpasswordreEnter = findViewById(R.id.adminpasswordrentertext);
                textinputadminpasswordreEnter.setHint(result.getMessage());
            }



            // A valid pair is not enough to submit; FinishSignup still requires the terms
            // checkbox.
            if(result.isValid()){
                FinishSignup();
            }


        }
    }




    /**
     * Steps back one page by hiding all three pages and showing the previous one. On page one it
     * only hides the Previous button and leaves the counter at 1.
     */
    private void previousclicked(){
        if(signupformpage==3){
            hideforms();
            previousbuttontext.setVisibility(View.VISIBLE);
            constraintLayout2.setVisibility(View.VISIBLE);
            signupformpage--;
        }else if(signupformpage==2){
            hideforms();
            previousbuttontext.setVisibility(View.VISIBLE);
            constraintLayout.setVisibility(View.VISIBLE);
            signupformpage--;
        }else if(signupformpage==1){

            previousbuttontext.setVisibility(View.GONE);
        }
    }

    /**
     * Immutable result of validatePasswords that pairs the pass/fail flag with the message shown
     * in the password hints.
     */
    public static class ValidationResult {
        private final boolean isValid;
        private final String message;

        public ValidationResult(boolean isValid, String message) {
            this.isValid = isValid;
            this.message = message;
        }

        // Getter for message
        public String getMessage() {
            return message;
        }

        // Getter for isValid
        public boolean isValid() {
            return isValid;
        }
    }

    /**
     * Accepts 2 to 19 characters with no digits and no whitespace. Input is not trimmed, so "Jo"
     * passes while "A", "Mary Ann" and "Jo " (trailing space) all fail.
     */
    private boolean verifyName(String name) {
        if (name == null) {
            return false;
        }

        int len = name.length();

        // Check length constraint
        if (len <= 1 || len >= 20) {
            return false;
        }

        char[] charArray = name.toCharArray();
        for (char c : charArray) {
            // Check for digits and spaces
            if (Character.isDigit(c) || Character.isWhitespace(c)) {
                return false;
            }
        }

        return true;
    }

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$"
    );
    private boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email).matches();
    }


    /**
     * An optional leading plus followed only by digits, so spaces, dashes and brackets are
     * rejected, for example "555-123-4567".
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile(
            "^\\+?[0-9]+$"
    );
    private boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        if (phoneNumber.length() < 10) {
            return false;
        }

        // The length includes the plus sign. "+1234567890" is 11 characters and passes, while a
        // 9-digit number fails before the pattern is tried.
        int len = phoneNumber.length();
        if (len < 10 || len > 15) {
            return false;
        }

        return PHONE_PATTERN.matcher(phoneNumber).matches();
    }

    /**
     * Same rules as verifyName but allows 2 to 99 characters: no digits and no whitespace.
     */
    private boolean verifyLongName(String name) {
        if (name == null) {
            return false;
        }

        int len = name.length();

        // Check length constraint
        if (len <= 1 || len >= 100) {
            return false;
        }

        char[] charArray = name.toCharArray();
        for (char c : charArray) {
            // Check for digits and spaces
            if (Character.isDigit(c) || Character.isWhitespace(c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks length only, from 2 to 99 characters, so digits and spaces are allowed. "12 Main St"
     * passes and a single character fails.
     */
    private boolean verifyLongLongName(String name) {
        if (name == null) {
            return false;
        }

        int len = name.length();

        // Check length constraint
        if (len <= 1 || len >= 100) {
            return false;
        }

        return true;
    }

    /**
     * The checks run in a fixed order and the first failure sets the message. "abc" and "abc"
     * report the length rule even though they match, and "abcdefgh" with "abcdefgi" report the
     * mismatch.
     */
    public static ValidationResult validatePasswords(String password1, String password2) {
        // Check if passwords are null
        if (password1 == null || password2 == null) {
            return new ValidationResult(false, "Passwords cannot be null.");
        }

        // Check if both passwords are at least 8 characters long
        if (password1.length() < 8 || password2.length() < 8) {
            return new ValidationResult(false, "Passwords should be at least 8 characters long.");
        }

        // Check if the passwords match
        if (!password1.equals(password2)) {
            return new ValidationResult(false, "Passwords do not match.");
        }

        return new ValidationResult(true, "Passwords are valid.");
    }


    /**
     * Looks the three pages up by id each time.
     */
    private void hideforms() {
        // Find the ConstraintLayout views
        ConstraintLayout constraintLayout1 = findViewById(R.id.constraintLayout);
        ConstraintLayout constraintLayout2 = findViewById(R.id.constraintLayout2);
        ConstraintLayout constraintLayout3 = findViewById(R.id.constraintLayout3);

        // Hide the views
        constraintLayout1.setVisibility(View.GONE);
        // Every caller makes exactly one page visible right after this call, so only one page is
        // on screen.
        constraintLayout2.setVisibility(View.GONE);
        constraintLayout3.setVisibility(View.GONE);
    }

    /**
     * Builds the request from every field on all three pages, not only page three, after showing
     * the overlay. The terms check comes last and ends the loading state itself when it fails.
     */
    private void FinishSignup() {

        startLoading();

        SignupDataModel signupDataModel = new SignupDataModel();
        signupDataModel.setFirstName(FirstName.getText().toString());
        signupDataModel.setLastName(LastName.getText().toString());
        signupDataModel.setEmail(EmailAddress.getText().toString());
        signupDataModel.setPhone(PhoneNumber.getText().toString());
        signupDataModel.setBusinessName(BusinessName.getText().toString());
        // Defaults to false and becomes true only when the independent box is ticked.
        signupDataModel.setIndependentWorker(false);
        if(independentcheck.isChecked()){
            signupDataModel.setIndependentWorker(true);
        }
        signupDataModel.setAddressLine(AddressLine.getText().toString());
        signupDataModel.setCity(City.getText().toString());
        signupDataModel.setProvince(Province.getText().toString());
        signupDataModel.setCountry(Country.getText().toString());
        signupDataModel.setAdminPassword(AdminPassword.getText().toString());
        // The language code is fixed and does not depend on the spinner in onCreate.
        signupDataModel.setPreferredlanguage("en");

        if (!termsconditionCheckBox.isChecked()) {
            Toast.makeText(this, "Please accept terms and condition", Toast.LENGTH_SHORT).show();
            endloading();
        } else {
            // On Android, Retrofit delivers enqueue callbacks on the main thread, so the views and
            // toasts below are touched on the UI thread.
            Call<LoggedInUserDetail> call = apiService.postSignup(signupDataModel);

            call.enqueue(new Callback<LoggedInUserDetail>() {
                @Override
                public void onResponse(Call<LoggedInUserDetail> call, Response<LoggedInUserDetail> response) {
                    if (response.isSuccessful()) {
                        LoggedInUserDetail result = response.body();
                        // A 2xx reply can still report failure in its status field. Only "success"
                        // saves credentials and moves on; any other value goes to HandleFailure.
                        if (result.getStatus().equals("success")) {
                            try{
                                SecureStorage secureStorage = new SecureStorage(SignupActivity.this);
                                // The fifth argument is passed as an empty string; every other
                                // value comes from the server response.
                                secureStorage.saveCredentials(result.getStaffId(), result.getBusinessId(), result.getBusinessName(), result.getUserEmail(), "", result.getPreferredLanguage(), result.getUserType(), result.getSessionToken(), result.getUniqueLoginId(), result.getVerified(), result.getPremium());
                            }catch (GeneralSecurityException | IOException e){
                                e.printStackTrace();
                                loadingframelayout.setVisibility(View.GONE);;
                            }

                            HandleSuccess(EmailAddress.getText().toString());
                            loadingframelayout.setVisibility(View.GONE);;
                        } else {
                            HandleFailure();
                            loadingframelayout.setVisibility(View.GONE);
                        }
                    }else {
                        // A 409 carries a JSON error body. Its "error" value "alreadyinuse" gives
                        // a specific toast, and any other value, a missing key, an unreadable body
                        // or invalid JSON gives a generic message.
                        if (response.code() == 409) {
                            try {
                                if (response.errorBody() != null) {
                                    // errorBody().string() reads the body once, so it is stored
                                    // before parsing.
                                    String errorJson = response.errorBody().string();
                                    JSONObject jsonObject = new JSONObject(errorJson);
                                    if (jsonObject.has("error")) {
                                        String errorMessage = jsonObject.getString("error");
                                        if (errorMessage.equals("alreadyinuse")) {
                                            Toast.makeText(SignupActivity.this, "Email already in use", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(SignupActivity.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(SignupActivity.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(SignupActivity.this, "Error: Empty response from server", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                Toast.makeText(SignupActivity.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Handle other HTTP errors
                            Toast.makeText(SignupActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                        // Runs for every non-2xx code, so the overlay is hidden whichever toast
                        // was shown.
                        loadingframelayout.setVisibility(View.GONE);;
                    }
                }

                // Called when no HTTP response arrives, for example on a network error or a body
                // that cannot be converted. It only shows a toast and hides the overlay.
                @Override
                public void onFailure(Call<LoggedInUserDetail> call, Throwable t) {
                    // Handle network error
                    Toast.makeText(SignupActivity.this, "Something went wrong. Try again", Toast.LENGTH_SHORT).show();
                    loadingframelayout.setVisibility(View.GONE);

                }
            });

        }



    }

    /**
     * Passes the email to the verification screen under the key "emailaddress". This activity
     * stays open underneath.
     */
    private void HandleSuccess(String emailaddress){

        Intent intent = new Intent(SignupActivity.this, Verification_activity.class);
        intent.putExtra("emailaddress", emailaddress);
        startActivity(intent);

    }

    /**
     * Reached when the server answers 2xx but its status is not "success".
     */
    private void HandleFailure(){
        // Handle error scenario
        Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
    }

    private void startLoading() {
        loadingframelayout.setVisibility(View.VISIBLE);;
    }

    private void  endloading(){
        loadingframelayout.setVisibility(View.GONE);
    }

    /**
     * Shrinks the view to 95% around its centre over 100 ms, then repeats once in reverse back to
     * full size, about 200 ms in all. setFillAfter keeps the final, full-size state.
     */
    private void animateButton(View button) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.95f, 1.0f, 0.95f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(100);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        button.startAnimation(scaleAnimation);
    }

    /**
     * Validates the four page-one fields, then asks the server whether the email can be used. Only
     * a 2xx reply moves the form to page two and increments signupformpage.
     */
    private void checkemailaddress(){
        firstnameverified = verifyName(FirstName.getText().toString());
        if (!firstnameverified) {
            FirstName.setText("");
            Textyinputlayoutfirstname.setHint("Please enter valid first name");
        }
        lastnameverified = verifyName(LastName.getText().toString());
        if (!lastnameverified) {
            LastName.setText("");
            textinputlayoutlastname.setHint("Please enter valid last name");
        }
        emailverified = isValidEmail(EmailAddress.getText().toString());
        if (!emailverified) {
            EmailAddress.setText("");
            textinputlayoutemail.setHint("Please enter valid email");
        }
        // Each failing field is cleared and its hint replaced, independent of the others, so
        // several errors can show at once.
        phoneverified = isValidPhoneNumber(PhoneNumber.getText().toString());
        if (!phoneverified) {
            PhoneNumber.setText("");
            textinputlayoutphone.setHint("Please enter valid phone number");
        }

        // The request goes out only when all four checks pass; otherwise nothing is sent and no
        // overlay is shown.
        if(firstnameverified && lastnameverified && emailverified && phoneverified){
            startLoading();

            // The reply body is never read. Success or failure is decided by the HTTP status
            // alone, with a 409 body inspected for its error key.
            Call<ProfilePageFragment.UpdateResponse> call = apiService.getcheckemailaddress(EmailAddress.getText().toString());

            call.enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
                @Override
                public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {
                    if (response.isSuccessful()) {
                        hideforms();
                        previousbuttontext.setVisibility(View.VISIBLE);
                        constraintLayout2.setVisibility(View.VISIBLE);

                        signupformpage++;
                        endloading();
                    } else {
                        // Same 409 handling as the signup call: "alreadyinuse" means the email is
                        // taken, and anything else shows a generic retry message.
                        if (response.code() == 409) {
                            try {
                                if (response.errorBody() != null) {
                                    String errorJson = response.errorBody().string();
                                    JSONObject jsonObject = new JSONObject(errorJson);
                                    if (jsonObject.has("error")) {
                                        String errorMessage = jsonObject.getString("error");
                                        if (errorMessage.equals("alreadyinuse")) {
                                            Toast.makeText(SignupActivity.this, "Email already in use", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(SignupActivity.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(SignupActivity.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(SignupActivity.this, "Error: Empty response from server", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                Toast.makeText(SignupActivity.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                            endloading();

                        } else {
                            // Handle other HTTP errors
                            Toast.makeText(SignupActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            endloading();

                        }

                        // Hiding an already hidden view has no effect, so these repeated hides
                        // after the branches above leave the overlay hidden.
                        loadingframelayout.setVisibility(View.GONE);
                        endloading();
                    }
                }


                @Override
                public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                    // Handle network error
                    Toast.makeText(SignupActivity.this, "Something went wrong. Try again", Toast.LENGTH_SHORT).show();
                    // A network failure leaves signupformpage at 1, so pressing Next again repeats
                    // validation and the check.
                    loadingframelayout.setVisibility(View.GONE);;
                    endloading();
                }
            });
        }

    }

    /**
     * Posts to the main looper so the views are touched on the UI thread. Each tap on an eye icon
     * schedules its own runnable, and each runnable masks both fields after 1000 ms.
     */
    public void initiateAfterDelay() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initiateAction();
            }
        }, 1000);
    }

    /**
     * TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD masks the text again. As in the
     * reveal handlers, each field's caret is saved before the type change and restored after it.
     */
    private void initiateAction() {
        int selectionStart = AdminPassword.getSelectionStart();
        AdminPassword.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AdminPassword.setSelection(selectionStart);
        int selectionStart1 = AdminPasswordReenter.getSelectionStart();
        AdminPasswordReenter.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AdminPasswordReenter.setSelection(selectionStart1);
    }


    /**
     * Runs on every back press in place of the default handling. With the body shown, a back press
     * leaves the activity and the current page unchanged.
     */
    private void goback(){

    }




}
