/*
 * Shows the signed-in user's profile and lets them change their name, email and password, with
 * extra rows shown only to admins. onViewCreated finds the views, wires every button, reads the
 * session from SecureStorage and builds apiService; onResume then loads the profile through
 * getuserdetails. One overlay, formscontainer, holds the three edit forms and the progress bar. A
 * button opens one form inside it, and startLoading and endLoading swap that form for the spinner
 * and then hide the overlay. Each update method checks its fields locally, sends one request, and
 * on HTTP 201 calls getuserdetails again to refresh the shown name and email. Every network
 * callback returns early once the fragment is no longer added, so views and context are touched
 * only while attached.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePageFragment extends Fragment {

    private String DrareRiaHelpurl;
    private TextView atonsorhelpbtn;
    private String DrareRiaPremiumWebsiteurl;
    private TextView atonsorpremiumbutton;
    /**
     * Cached name parts from the last successful profile fetch, used to prefill the name form;
     * they stay empty until getuserdetails gets a successful response.
     */
    private String USERFIRSTNAME = "";
    private String USERLASTNAME="";
    private FrameLayout logoutbtn;
    private TextView adminsettingheader;
    private TextView coworkerManagementText;
    private TextView businessinfotext;
    private ImageView namechangebutton;
    private ImageView emailchangebutton;
    private TextView passwordchangebutton;
    /**
     * Shared overlay for the three forms and the loading spinner; startLoading and endLoading set
     * its visibility together with each child.
     */
    private FrameLayout formscontainer;
    private FrameLayout changenameform;
    private FrameLayout changeemailframelayout;
    private FrameLayout changepasswordform;
    private TextView usernameText;
    private TextView emailText;
    private EditText firstnameupdatetextbox;
    private EditText lastnameupdatetextbox;
    private FrameLayout nameupdateupdatebutton;
    private FrameLayout emailupdatebutton;
    private EditText editTextTextEmailAddress2;
    /**
     * Built in onViewCreated from the stored session; it stays null when reading SecureStorage
     * throws, and onResume depends on that null to skip the fetch.
     */
    private ApiService apiService;
    private EditText editTextTextPasswordOld;
    private EditText editTextTextPasswordNew;
    private EditText editTextTextPasswordNewAgain;
    private FrameLayout updatepasswordbutton;
    private ImageView nameupdateclosebutton;
    private FrameLayout cancelnameupdatebutton;
    private ImageView emailclosexbutton;
    private ImageView passwordchangeclosexbutton;
    private FrameLayout passwordchangecancelbutton;
    private ProgressBar loadingprogress;
    private TextView businessnametextlabel;
    private ImageView logoImage;
    private String DrareRiaAPIUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.profile_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both URLs are opened in an external browser with ACTION_VIEW by the premium and help
        // buttons below.
        DrareRiaPremiumWebsiteurl = "https://app.example/premium/beta.html";
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;
        DrareRiaHelpurl = "https://app.example/help/";

        // logout button
        logoutbtn = view.findViewById(R.id.logoutbuttonframe);
        // Logout only opens logoutActivity; this fragment leaves the stored session alone.
        logoutbtn.setOnClickListener(v -> {
            logout();
        });

        // inflating
        adminsettingheader = view.findViewById(R.id.adminsettingheader);
        coworkerManagementText = view.findViewById(R.id.coworkerManagementText);
        businessinfotext = view.findViewById(R.id.businessinfotext);
        namechangebutton = view.findViewById(R.id.namechangebutton);
        emailchangebutton = view.findViewById(R.id.emailchangebutton);
        passwordchangebutton = view.findViewById(R.id.passwordchangebutton);
        formscontainer = view.findViewById(R.id.formscontainer);
        changenameform = view.findViewById(R.id.changenameform);
        changeemailframelayout = view.findViewById(R.id.changeemailframelayout);
        changepasswordform = view.findViewById(R.id.changepasswordform);
        usernameText = view.findViewById(R.id.usernameText);
        emailText = view.findViewById(R.id.emailText);
        firstnameupdatetextbox = view.findViewById(R.id.firstnameupdatetextbox);
        lastnameupdatetextbox = view.findViewById(R.id.lastnameupdatetextbox);
        // inflating

        //  showing name, email, change pwd forms
        namechangebutton.setOnClickListener(v -> {
            animateButton(v);

           //  show
            formscontainer.setVisibility(View.VISIBLE);
            // Opening a form shows the shared overlay first, because each form sits inside it and
            // stays invisible while the overlay is gone.
            changenameform.setVisibility(View.VISIBLE);

            // setting default values
            firstnameupdatetextbox.setText(USERFIRSTNAME);
            // Prefills from the cached fields, so before the first profile response arrives both
            // boxes start empty.
            lastnameupdatetextbox.setText(USERLASTNAME);
        });

        editTextTextEmailAddress2 = view.findViewById(R.id.editTextTextEmailAddress2);
        emailchangebutton.setOnClickListener(v -> {
            animateButton(v);

            //  show
            formscontainer.setVisibility(View.VISIBLE);
            changeemailframelayout.setVisibility(View.VISIBLE);

            // The email box copies whatever emailText shows now, which is the email from the last
            // successful fetch.
            editTextTextEmailAddress2.setText(emailText.getText().toString());
        });

        passwordchangebutton.setOnClickListener(v -> {
            animateButton(v);

            //  show
            formscontainer.setVisibility(View.VISIBLE);
            changepasswordform.setVisibility(View.VISIBLE);
        });
        //  showing name, email, change pwd forms

        //  changed password textbox
        editTextTextPasswordOld = view.findViewById(R.id.editTextTextPasswordOld);
        editTextTextPasswordNew = view.findViewById(R.id.editTextTextPasswordNew);
        editTextTextPasswordNewAgain = view.findViewById(R.id.editTextTextPasswordNewAgain);

        updatepasswordbutton = view.findViewById(R.id.updatepasswordbutton);
        // UpdatePassword does its own validation and sends a request only if all checks pass.
        updatepasswordbutton.setOnClickListener(v -> {
            animateButton(v);
            UpdatePassword ();
        });
        //  changed password textbox

        // buttons to cancel
        nameupdateclosebutton = view.findViewById(R.id.nameupdateclosebutton);
        cancelnameupdatebutton = view.findViewById(R.id.cancelnameupdatebutton);

        nameupdateclosebutton.setOnClickListener(v -> {
            animateButton(v);
                //  hide
                formscontainer.setVisibility(View.GONE);
                // Close and cancel hide only the overlay and this form; any typed text stays in
                // the boxes, but reopening the name form resets them from the cache.
                changenameform.setVisibility(View.GONE);
        });
        // buttons to cancel

        cancelnameupdatebutton.setOnClickListener(v -> {
            animateButton(v);
            //  hide
            formscontainer.setVisibility(View.GONE);
            changenameform.setVisibility(View.GONE);
        });

        // email cancel buttons
        emailclosexbutton = view.findViewById(R.id.emailclosexbutton);
        emailclosexbutton.setOnClickListener(v -> {
            animateButton(v);
            //  hide
            formscontainer.setVisibility(View.GONE);
            changeemailframelayout.setVisibility(View.GONE);
        });
        // email cancel buttons

        // password cancel buttons
        passwordchangeclosexbutton = view.findViewById(R.id.passwordchangeclosexbutton);
        passwordchangecancelbutton = view.findViewById(R.id.passwordchangecancelbutton);
        passwordchangeclosexbutton.setOnClickListener(v -> {
            animateButton(v);
            //  hide
            formscontainer.setVisibility(View.GONE);
            changepasswordform.setVisibility(View.GONE);
        });

        passwordchangecancelbutton.setOnClickListener(v -> {
            animateButton(v);
            //  hide
            formscontainer.setVisibility(View.GONE);
            changepasswordform.setVisibility(View.GONE);
        });

        // progress bar

        loadingprogress = view.findViewById(R.id.loadingprogress);

        // progress bar

        //  name, email password update buttons
        nameupdateupdatebutton = view.findViewById(R.id.nameupdateupdatebutton);
                nameupdateupdatebutton.setOnClickListener(v -> {
            animateButton(v);
                    //  calling method
                    UpdateName();
        });

        emailupdatebutton = view.findViewById(R.id.emailupdatebutton);
        emailupdatebutton.setOnClickListener(v -> {
            animateButton(v);
            //  calling method
            UpdateEmail();
        });
        //  name, email password update buttons

        // premium upgrade website
        atonsorpremiumbutton = view.findViewById(R.id.atonsorpremiumbutton);
        atonsorpremiumbutton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                animateButton(v);

                // Open the premium website in a link

                // Create an Intent to open the URL in a web browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DrareRiaPremiumWebsiteurl));

                // Start the activity to open the URL in a web browser
                startActivity(intent);
            }
        });
        // premium upgrade website

        // help button
        atonsorhelpbtn = view.findViewById(R.id.atonsorhelpbtn);
        atonsorhelpbtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                animateButton(v);

                // Open the help website in a link

                // Create an Intent to open the URL in a web browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DrareRiaHelpurl));

                // Start the activity to open the URL in a web browser
                startActivity(intent);
            }
        });
        // help button

        // reading stored session, checking if admin and setting up retrofit
        try {
            // Everything that needs the stored session is in this try block, so a failure in any
            // read skips both the admin toggling and the API client setup.
            SecureStorage secureStorage = new SecureStorage(getContext());

            String storedSessionValue = secureStorage.getSessionToken();
            String storedUniqueLoginIdValue = secureStorage.getUniqueLoginId();
            String storedusertype = secureStorage.getUserType();

            businessnametextlabel = view.findViewById(R.id.businessnametextlabel);
            businessnametextlabel.setText(secureStorage.getKeyBusinessname()); // setting businessname

            // Only the exact string "admin" shows the admin rows; any other stored type hides
            // them.
            if (storedusertype.equals("admin")) {
                //    show all admin-specific element
                showAdminSettings();
            } else {
                // hide all admin-specific elements
                hideAdminSettings();
            }

            // The client is reset and then built with the stored session token and the unique
            // login id, sent under the name "uniqueloginid", with the last two arguments empty.
            RetrofitClient.resetRetrofit();
            apiService = RetrofitClient.getClient(DrareRiaAPIUrl, storedSessionValue, "uniqueloginid", storedUniqueLoginIdValue, "", "").create(ApiService.class);
        }catch (GeneralSecurityException | IOException e) {
            // On a storage failure the user is sent to loginActivity and the host activity is
            // finished, leaving apiService null.
            e.printStackTrace();
            startActivity(new Intent(getContext(), loginActivity.class));
            requireActivity().finish();
        }
        // reading stored session, checking if admin and setting up retrofit

        // businessinfotext
        businessinfotext.setOnClickListener(v -> {
            animateButton(v);
            // Business details and coworker management open their own activities; their rows are
            // visible only to admins.
            Intent intent = new Intent(getContext(), BusinessDetails.class);
            startActivity(intent);
        });
        // businessinfotext

        // coworker management
        coworkerManagementText.setOnClickListener(v -> {
            animateButton(v);

            Intent intent = new Intent(getContext(), CoworkerManagement.class);
            startActivity(intent);
        });
        // coworker management

        // changing logo for premium users
        PremiumUIOperations premiumUIOperations = new PremiumUIOperations(getContext());

        logoImage = view.findViewById(R.id.logoImage);
        // getLogo supplies a drawable resource id, which replaces the logo shown in the layout.
        logoImage.setImageResource(premiumUIOperations.getLogo());
        // changing logo for premium users
    }

    @Override
    public void onResume() {
        super.onResume();

        // getuserdetails
        if (apiService == null) return; // the storage read failed and loginActivity is opening
        // Runs on every resume, so returning from business details or any other opened activity
        // fetches the profile again.
        getuserdetails();
        // getuserdetails
    }

    public void getuserdetails(){
        // Shows the spinner and closes any open form before the request is sent.
        startLoading();
        Call<UserProfileDetails> call = apiService.getUserDetails();

        call.enqueue(new Callback<UserProfileDetails>() {
            @Override
            public void onResponse(Call<UserProfileDetails> call, Response<UserProfileDetails> response) {
                // Callbacks can arrive after the fragment is detached, when getContext and
                // startActivity are no longer usable, so the result is dropped.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // request successful
                    UserProfileDetails userProfileDetails = response.body();
                    // Refreshes the cache that the name form uses as its default values.
                    USERFIRSTNAME = userProfileDetails.getUserFirstName();
                    USERLASTNAME = userProfileDetails.getUserLastName();
                    usernameText.setText(USERFIRSTNAME + " " + USERLASTNAME);
                    emailText.setText(userProfileDetails.getUserEmail());

                    // Stop loading
                    endLoading();

                } else {
                    // Check for specific response codes
                    if (response.code() == 401) {
                        // On 401 the user is sent to logoutActivity; other unsuccessful codes only
                        // stop the loader without a message.
                        Toast.makeText(getContext(), "Please login", Toast.LENGTH_SHORT).show();
                        Intent logoutintent = new Intent(getContext(), logoutActivity.class);
                        startActivity(logoutintent);
                    }

                    // Stop loading
                    endLoading();
                }
            }

            @Override
            public void onFailure(Call<UserProfileDetails> call, Throwable t) {
                if (!isAdded()) return;
                // A network or parsing failure opens the ConnectionIssue screen and then hides the
                // loader.
                Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                Intent connectionissue = new Intent(getContext(), ConnectionIssue.class);
                startActivity(connectionissue);
                // Stop loading
                endLoading();
            }
        });
    }

    /**
     * Kept apart from the click listener so the single call to logoutActivity lives in one method.
     */
    public void logout(){
        // don't delete sessions on logout

        //    leading to loginpage (logout activity)
        Intent logoutintent = new Intent(getContext(), logoutActivity.class);
        startActivity(logoutintent);
    }

    /**
     * Shows the admin header, coworker management, business info and the premium button, the same
     * four views that hideAdminSettings hides.
     */
    public void showAdminSettings(){
        adminsettingheader.setVisibility(View.VISIBLE);
        coworkerManagementText.setVisibility(View.VISIBLE);
        businessinfotext.setVisibility(View.VISIBLE);
        atonsorpremiumbutton.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden rows take no space in the layout.
     */
    public void hideAdminSettings(){
        adminsettingheader.setVisibility(View.GONE);
        coworkerManagementText.setVisibility(View.GONE);
        businessinfotext.setVisibility(View.GONE);
        atonsorpremiumbutton.setVisibility(View.GONE);
    }

    // create animation button down
    private void animateButton(View button) {
        // Shrinks the view to 65% on both axes, pivoting on its own center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.65f, 1.0f, 0.65f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // With one reverse repeat, the 50 ms shrink plays back to full size, so the whole press
        // lasts about 100 ms and fill-after holds the final scale of 1.0.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(50);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        button.startAnimation(scaleAnimation);
    }
    // create animation button down

    private void UpdateName(){
        // The request body takes the text before validation runs, but it is sent only when both
        // names pass, and in that case no box was cleared, so the body matches what was checked.
        UserFirstNameLastNamePOST userFirstNameLastNamePOST = new UserFirstNameLastNamePOST();
        userFirstNameLastNamePOST.setFirstName(firstnameupdatetextbox.getText().toString());
        userFirstNameLastNamePOST.setLastName(lastnameupdatetextbox.getText().toString());

        //   validation
        if (!validatename(firstnameupdatetextbox.getText().toString())) {
            // A failed name is cleared and its red hint shown. The later combined check reads the
            // now empty text, and "" fails the three-character minimum, so no request is sent.
            firstnameupdatetextbox.setText("");
            firstnameupdatetextbox.setHint("Please Enter Valid Name");
            firstnameupdatetextbox.setHintTextColor(Color.parseColor("#FF0000"));
        }
        if (!validatename(lastnameupdatetextbox.getText().toString())) {
            lastnameupdatetextbox.setText("");
            lastnameupdatetextbox.setHint("Please Enter Valid Name");
            lastnameupdatetextbox.setHintTextColor(Color.parseColor("#FF0000"));
        }

        // validation

        if (validatename(firstnameupdatetextbox.getText().toString()) && validatename(lastnameupdatetextbox.getText().toString())) {
            //   start loading
            startLoading();
            // startLoading just above closes the name form, so the form is gone whatever the
            // server answers.
            Call<UpdateResponse> call = apiService.updateUserName(userFirstNameLastNamePOST);

            //   calling api
            call.enqueue(new Callback<UpdateResponse>() {
                @Override
                public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                    if (!isAdded()) return;
                    // Only 201 counts as success. getuserdetails shows the loader again for the
                    // refresh, and the endLoading call that follows hides it at once while that
                    // fetch is still running.
                    if (response.code() == 201) {
                        //   successful name change

                        //  calling getuserdetails() to update user details
                        getuserdetails();

                        // ending loading
                        endLoading();
                    } else {
                        // A 401 opens logoutActivity; any other code shows a retry toast, and both
                        // paths hide the loader.
                        if (response.code() == 401) {
                            Toast.makeText(getContext(), "Please login", Toast.LENGTH_SHORT).show();
                            Intent logoutintent = new Intent(getContext(), logoutActivity.class);
                            startActivity(logoutintent);
                        }else{
                            Toast.makeText(getContext(), "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }

                        // ending loading
                        endLoading();
                    }
                }

                @Override
                public void onFailure(Call<UpdateResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    Intent connectionissue = new Intent(getContext(), ConnectionIssue.class);
                    startActivity(connectionissue);
                    // ending loading
                    endLoading();
                }
            });
        }
    }

    /**
     * Gson fills success by reflection, so the field name must match the "success" key in the
     * server's JSON, for example {"success":"..."}.
     */
    public class UpdateResponse{
        private String success;

        public String getsuccess() {
            return success;
        }
    }

    private void UpdateEmail(){
        //   validation
        UserEmailPOST userEmailPOST = new UserEmailPOST();
        // As with the name form, the body is filled first but sent only when the email passes, so
        // it always holds the checked text.
        userEmailPOST.setEmail(editTextTextEmailAddress2.getText().toString());

        // Invalid input is cleared and a red hint is shown, and the else branch with the request
        // does not run.
        if (!isValidEmail(editTextTextEmailAddress2.getText().toString())){
            editTextTextEmailAddress2.setText("");
            editTextTextEmailAddress2.setHint("Please enter valid email");
            editTextTextEmailAddress2.setHintTextColor(Color.parseColor("#FF0000"));
        }
        else
            //    validation

            //    api call for email update
        {
            // The email form is hidden by startLoading and stays closed after the response, since
            // endLoading hides the whole overlay.
            startLoading();

            Call<UpdateResponse> call = apiService.updateUserEmail(userEmailPOST);

            //   calling api
            call.enqueue(new Callback<UpdateResponse>() {
                @Override
                public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                    if (!isAdded()) return;
                    // On 201 the new email is shown only after getuserdetails returns, because
                    // emailText is set from the server response, not from the typed value.
                    if (response.code() == 201) {
                        //   successful email change

                        //   calling getuserdetails() to update user details
                        getuserdetails();

                        //  ending loading
                        endLoading();
                    } else {
                        if (response.code() == 401) {
                            Toast.makeText(getContext(), "Please login", Toast.LENGTH_SHORT).show();
                            Intent logoutintent = new Intent(getContext(), logoutActivity.class);
                            startActivity(logoutintent);
                        }else{
                            Toast.makeText(getContext(), "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }

                        //    ending loading
                        endLoading();
                    }
                }

                @Override
                public void onFailure(Call<UpdateResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    Intent connectionissue = new Intent(getContext(), ConnectionIssue.class);
                    startActivity(connectionissue);
                    //    ending loading
                    endLoading();
                }
            });
            //    api call for email update
        }

    }

    private void UpdatePassword(){
        // The body captures both passwords before validation; it is sent only when every check
        // passes, and in that case no box was cleared, so the sent values are the checked ones.
        UserPasswordPOST userPasswordPOST = new UserPasswordPOST();
        userPasswordPOST.setNewpassword(editTextTextPasswordNew.getText().toString());
        userPasswordPOST.setOldpassword(editTextTextPasswordOld.getText().toString());

        // validation

        // validation of password length
        if (!validatepasswordlength(editTextTextPasswordOld.getText().toString())){
            // Each box is checked on its own with validatepasswordlength, which needs 7 or more
            // characters, so a 6-character entry such as "abcdef" is cleared here.
            editTextTextPasswordOld.setText("");
            editTextTextPasswordOld.setHintTextColor(Color.parseColor("#FF0000"));
            editTextTextPasswordOld.setHint("Atleast 6 characters required");
        }

        if (!validatepasswordlength(editTextTextPasswordNew.getText().toString())){
            editTextTextPasswordNew.setText("");
            editTextTextPasswordNew.setHintTextColor(Color.parseColor("#FF0000"));
            editTextTextPasswordNew.setHint("Atleast 6 characters required");
        }

        if (!validatepasswordlength(editTextTextPasswordNewAgain.getText().toString())){
            editTextTextPasswordNewAgain.setText("");
            editTextTextPasswordNewAgain.setHintTextColor(Color.parseColor("#FF0000"));
            editTextTextPasswordNewAgain.setHint("Atleast 6 characters required");
        }
        // validation of password length

        // check if both new passwords match
        if (!editTextTextPasswordNew.getText().toString().equals(editTextTextPasswordNewAgain.getText().toString())){

            // A mismatch clears both new-password boxes but leaves the old one. The final check
            // below then sees "" in both, and "" fails the length rule, so nothing is sent.
            editTextTextPasswordNew.setText("");
            editTextTextPasswordNew.setHintTextColor(Color.parseColor("#FF0000"));
            editTextTextPasswordNew.setHint("Password donot match");


            editTextTextPasswordNewAgain.setText("");
            editTextTextPasswordNewAgain.setHintTextColor(Color.parseColor("#FF0000"));
            editTextTextPasswordNewAgain.setHint("Password donot match");
        }
        // check if both new passwords match

        // validation
        
        // after validation

        if (
                validatepasswordlength(editTextTextPasswordOld.getText().toString())
                        && validatepasswordlength(editTextTextPasswordNew.getText().toString())
                        && validatepasswordlength(editTextTextPasswordNewAgain.getText().toString()) &&
                editTextTextPasswordNew.getText().toString().equals(editTextTextPasswordNewAgain.getText().toString())
        ){
           //     start loading
            startLoading();

            // The old password is sent with the new one in the same body for the server to check,
            // which is why a 400 is parsed for a wrong-old-password message.
            Call<UpdateResponse> call = apiService.updateUserPassword(userPasswordPOST);

            //   calling api
            call.enqueue(new Callback<UpdateResponse>() {
                @Override
                public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                    if (!isAdded()) return;
                    if (response.code() == 201) {
                        //   successful password change

                        //  changing values to empty string
                        editTextTextPasswordOld.setText("");
                        editTextTextPasswordNew.setText("");
                        editTextTextPasswordNewAgain.setText("");

                        //  update user details
                        getuserdetails();

                        //   ending loading
                        endLoading();
                    } else {
                        // Unlike the 401 branch in the other two calls, this else block checks 401
                        // and 400 as separate ifs, so the final else runs for every code except
                        // 400, 401 included.
                        int responseCode = response.code();

                        // Check for specific response codes
                        if (responseCode == 401) {
                            Toast.makeText(getContext(), "Please login", Toast.LENGTH_SHORT).show();
                            Intent logoutintent = new Intent(getContext(), logoutActivity.class);
                            startActivity(logoutintent);
                        }
                           // On 400, the error body is read as JSON with a "success" field. Only
                           // this exact text shows the wrong-old-password toast, and any other 400
                           // text, an empty body or one without the field shows nothing.
                           if (responseCode == 400){
                               // errorBody().string() reads the whole body. A malformed JSON body
                               // throws JsonSyntaxException, and a read error throws IOException.
                               String rawResponse = "";
                               try {
                                   // Parse the raw response to extract relevant information
                                   Gson gson = new Gson();
                                   rawResponse = response.errorBody().string();
                                   UpdateResponse errorResponse =gson.fromJson(rawResponse, UpdateResponse.class);

                                   // The null check covers an empty body, for which Gson returns
                                   // null instead of throwing.
                                   if (errorResponse != null && "Old Password didnot match".equals(errorResponse.getsuccess())){
                                       Toast.makeText(getContext(), "Old password is incorrect", Toast.LENGTH_SHORT).show();
                                   }

                               } catch (JsonSyntaxException | IOException e) {
                                   // Either exception shows a generic toast instead of the
                                   // wrong-password message, and endLoading still runs after the
                                   // catch.
                                   e.printStackTrace();
                                   // Handle parsing exception
                                   Toast.makeText(getContext(), "An error occurred", Toast.LENGTH_SHORT).show();
                               }
                           }else {
                            Toast.makeText(getContext(), "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }

                        //   ending loading
                        endLoading();
                    }
                }

                @Override
                public void onFailure(Call<UpdateResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    // This failure path shows no toast, unlike the name and email calls, and goes
                    // straight to ConnectionIssue.
                    Intent connectionissue = new Intent(getContext(), ConnectionIssue.class);
                    startActivity(connectionissue);
                    //  ending loading
                    endLoading();
                }
            });
            //    api call to change password

        }



    }

    // validator
    public static boolean validatename(String username) {
        // Used for both first and last names; it is static and reads only its argument.
        if (username == null) {
            return false; // username is null, hence not valid
        }


        // Lengths 3 to 20 inclusive pass: "Al" (2) fails and "Ann" (3) passes. Spaces and
        // punctuation are not checked.
        if (username.length() < 3 || username.length() > 20) {
            return false; // length should be between 3 to 20 characters
        }

        // Check for digits
        if (username.matches(".*\\d.*")) {
            // One digit anywhere rejects the name, so "Ann2" fails, while "Ann-Marie" passes.
            return false; // username should not contain numbers
        }

        return true; // username is valid
    }

    private static final String EMAIL_PATTERN = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";

    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty returns true for both null and "", so matches is never called on null.
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        return email.matches(EMAIL_PATTERN);
    }

    public static boolean validatepasswordlength(String password) {
        if (password == null) {
            return false; // password is null, hence not valid
        }

        // The minimum is 7 characters, so "abcdef" fails and "abcdefg" passes; no other strength
        // rule is applied.
        return (password.length() >= 7);
    }
    // validator


    //    starting loading
    private void startLoading(){
        //    show
        formscontainer.setVisibility(View.VISIBLE);
        // Hiding every form while showing the container leaves only the spinner visible, whichever
        // form started the request.
        changenameform.setVisibility(View.GONE);
        changeemailframelayout.setVisibility(View.GONE);
        changepasswordform.setVisibility(View.GONE);
        loadingprogress.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the overlay, all forms and the spinner together, so after any response every form is
     * closed and must be opened again.
     */
    private void endLoading(){
        //    hiding
        formscontainer.setVisibility(View.GONE);
        changenameform.setVisibility(View.GONE);
        changeemailframelayout.setVisibility(View.GONE);
        changepasswordform.setVisibility(View.GONE);
        loadingprogress.setVisibility(View.GONE);
    }
    //    ending loading
}
