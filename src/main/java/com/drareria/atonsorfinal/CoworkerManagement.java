/*
 * Shows a business's coworkers and lets the admin add, edit and delete them through the API
 * client. onCreate wires the views, builds the client from the session values in SecureStorage,
 * then fetches the coworker details to fill the admin labels, the access code and the list.
 * Tapping a list item copies that coworker's id, name and email into fields that the update and
 * delete flows read later. Add, update and delete each validate the form text, show the loading
 * overlay and send one request. On success they start a fresh copy of this screen and finish this
 * one, so the list is fetched again. All forms share one overlay container whose state
 * closeallform resets before any form opens.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoworkerManagement extends AppCompatActivity {
    /**
     * Copied from Constants in onCreate and passed as the base URL when the API client is built.
     */
    private String DrareRiaAPIUrl;
    private String businessid = "";
    private FrameLayout addnewcoworkerbutton;
    private FrameLayout addconfirmbutton;
    private FrameLayout updateconfirmbutton;
    /**
     * Shown by startloading and hidden by endloading around each network request.
     */
    private FrameLayout loadinframelayout;
    private ImageView addnewformclosebutton;
    private ImageView updateformclosebutton;
    private EditText firstnametext, lastnametext, emailtext, updatefirstnametext, updatelastnametext, updateemailtext;
    private ImageView backbutton;
    private ImageView deletecoworkerbutton;
    private ApiService apiService;
    /**
     * Id of the coworker last tapped in the list; update and delete requests send it as the user
     * id, and clearTexts resets it to empty.
     */
    private String focusedUserId = "";
    /**
     * "First Last" of the tapped coworker, shown on the delete confirmation.
     */
    private String focusedUserFullName = "";
    private ConstraintLayout deleteconfirmlayout;
    private ImageView confirmclosebutton;
    private TextView confirmdeletebutton, canceldeletionbutton;
    private  TextView deleteusername;
    private RecyclerView coworkerListView;
    private List<coworkersDetailsDTO.Coworker> coworkerList;
    /**
     * The tapped coworker's values when the update form opened; updateCoworker compares the edited
     * fields with them to skip unchanged saves and to mark an unchanged email.
     */
    public String updatingFirstname="", updatingLastname="", updatingEmail="";
    private TextView accesscodevaluetext, businessnametext;
    private CoworkerAdapter adapter;


    /**
     * The system back action goes through goback, the same as the on-screen back button; enabled
     * from creation and removed in onDestroy.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };

    /**
     * Wires every button to its form action, then builds the API client and starts the one details
     * request that fills the screen; the loading overlay stays up until that request ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coworker_management);
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;
        loadinframelayout = findViewById(R.id.loadinframelayout);
        coworkerListView = findViewById(R.id.coworkerListView);
        coworkerListView.setLayoutManager(new LinearLayoutManager(this));
        addnewcoworkerbutton = findViewById(R.id.addnewcoworkerbutton);
        // Fields and the focused coworker are cleared before the add form opens, so values from an
        // earlier edit don't show in it.
        addnewcoworkerbutton.setOnClickListener(v -> {
            animateButton(v);
            clearTexts();
            openaddnewcoworkerform();
        });
        addnewformclosebutton = findViewById(R.id.addnewformclosebutton);
        addnewformclosebutton.setOnClickListener(v -> {
            animateButton(v);
            clearTexts();
            closeallform();
        });
        updateformclosebutton = findViewById(R.id.updateformclosebutton);
        updateformclosebutton.setOnClickListener(v -> {
            animateButton(v);
            clearTexts();
            closeallform();
        });
        firstnametext = findViewById(R.id.firstnametext);
        lastnametext = findViewById(R.id.lastnametext);
        emailtext = findViewById(R.id.emailtext);
        updatefirstnametext = findViewById(R.id.updatefirstnametext);
        updatelastnametext = findViewById(R.id.updatelastnametext);
        updateemailtext = findViewById(R.id.updateemailtext);
        addconfirmbutton = findViewById(R.id.addconfirmbutton);
        addconfirmbutton.setOnClickListener(v -> {
            animateButton(v);
            addNewCoworker();
        });
        updateconfirmbutton = findViewById(R.id.updateconfirmbutton);
        updateconfirmbutton.setOnClickListener(v -> {
            animateButton(v);
            updateCoworker();
        });
        deletecoworkerbutton = findViewById(R.id.deletecoworkerbutton);
        deletecoworkerbutton.setOnClickListener(v -> {
            animateButton(v);
            opendeletionform();
        });
        deleteusername = findViewById(R.id.deleteusernameText);
        deleteconfirmlayout = findViewById(R.id.deleteconfirmlayout);
        confirmclosebutton = findViewById(R.id.confirmclosebutton);
        // Closing or cancelling the delete confirmation only hides the forms and keeps the update
        // fields' text.
        confirmclosebutton.setOnClickListener(v -> {
            animateButton(v);
            closeallform();
        });
        confirmdeletebutton = findViewById(R.id.confirmdeletebutton);
        canceldeletionbutton = findViewById(R.id.canceldeletionbutton);
        canceldeletionbutton.setOnClickListener(v -> {
            animateButton(v);
            closeallform();
        });
        confirmdeletebutton.setOnClickListener(v -> {
            animateButton(v);
            deleteCoworker();
        });
        backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(v -> {
            animateButton(v);
            goback();
        });
        accesscodevaluetext = findViewById(R.id.accesscodevaluetext);
        // Registered with this activity as lifecycle owner.
        getOnBackPressedDispatcher().addCallback(this, callback);
        // If secure storage throws, the user is sent to login and this screen is finished; the
        // return stops onCreate before apiService, still null, would be used.
        try {
            startloading();
            SecureStorage secureStorage = new SecureStorage(this);
            String sessionToken = secureStorage.getSessionToken();
            String uniqueloginid = secureStorage.getUniqueLoginId();
            this.businessid = secureStorage.getBusinessId();
            businessnametext = findViewById(R.id.businessnametextlabel);
            businessnametext.setText(secureStorage.getKeyBusinessname());
            // resetRetrofit runs before getClient on each creation of this screen, so the client
            // is built from the token and login id stored now.
            RetrofitClient.resetRetrofit();
            apiService = RetrofitClient.getClient(DrareRiaAPIUrl, sessionToken, "uniqueloginid", uniqueloginid, "", "").create(ApiService.class);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            startActivity(new Intent(this, loginActivity.class));
            finish();
            return;
        }
        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // directly.
        apiService.getCoworkerDetails().enqueue(new Callback<coworkersDetailsDTO>() {
            @Override
            public void onResponse(Call<coworkersDetailsDTO> call, Response<coworkersDetailsDTO> response) {
                if (response.isSuccessful()) {
                    coworkerListView.setLayoutManager(new LinearLayoutManager(CoworkerManagement.this));
                    coworkersDetailsDTO responseData = response.body();
                    ((TextView) findViewById(R.id.adminnametext)).setText(responseData.getAdminfirstname() + " " + responseData.getAdminlastname());
                    ((TextView) findViewById(R.id.adminemailtext)).setText(responseData.getAdminemail());
                    accesscodevaluetext.setText(responseData.getAccessCode());
                    // The adapter gets the response's list; nothing edits it locally, later
                    // changes reload the screen instead.
                    coworkerList = responseData.getCoworkers();
                    adapter = new CoworkerAdapter(CoworkerManagement.this, coworkerList);
                    coworkerListView.setAdapter(adapter);
                    // The tap handler fills the update form, then records the id, full name and
                    // original values that updateCoworker and deleteCoworker depend on.
                    adapter.setOnItemClickListener(coworker -> {
                        focusedUserId = coworker.getUserid();
                        openupdatecoworkerform(coworker.getFirstname(), coworker.getLastname(), coworker.getEmail());
                        focusedUserFullName = coworker.getFirstname()+" "+ coworker.getLastname();
                        updatingFirstname = coworker.getFirstname();
                        updatingLastname = coworker.getLastname();
                        updatingEmail = coworker.getEmail();
                    });
                    endloading();
                } else {
                    // A 401 means the session was refused: the logout screen is started, though
                    // this one is not finished.
                    if (response.code() == 401) {
                        Toast.makeText(CoworkerManagement.this, "Please login", Toast.LENGTH_SHORT).show();
                        Intent myIntent = new Intent(CoworkerManagement.this, logoutActivity.class);
                        CoworkerManagement.this.startActivity(myIntent);
                        endloading();
                    }
                    else{
                        Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                    endloading();
                }
            }

            // Runs when no HTTP response arrives or the body can't be converted.
            public void onFailure(Call<coworkersDetailsDTO> call, Throwable t) {
                Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                endloading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the back callback from the dispatcher as this activity is destroyed.
        callback.remove();
    }

    private void startloading() {
        loadinframelayout.setVisibility(View.VISIBLE);
    }

    private void endloading() {
        loadinframelayout.setVisibility(View.GONE);
    }

    /**
     * Opens MainActivity with PAGE_NUMBER 4 without finishing this screen.
     */
    private void goback() {
        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.putExtra("PAGE_NUMBER", 4);
        startActivity(myIntent);
    }

    /**
     * closeallform runs first so only the add form is visible; the list and add button stay hidden
     * while it is open.
     */
    private void openaddnewcoworkerform() {
        closeallform();
        FrameLayout newcoworkerframelayout = findViewById(R.id.newcoworkerframelayout);
        newcoworkerframelayout.setVisibility(View.VISIBLE);
        ConstraintLayout addcoworkerform = findViewById(R.id.addcoworkerform);
        addcoworkerform.setVisibility(View.VISIBLE);
        addnewcoworkerbutton.setVisibility(View.GONE);
        coworkerListView.setVisibility(View.GONE);
    }
    /**
     * Same container as the add form, but shows the update form prefilled with the tapped
     * coworker's values.
     */
    private void openupdatecoworkerform(String    userfirstname, String    userlastname, String    useremail) {
        closeallform();
        FrameLayout newcoworkerframelayout = findViewById(R.id.newcoworkerframelayout);
        newcoworkerframelayout.setVisibility(View.VISIBLE);
        ConstraintLayout updateconstraintform = findViewById(R.id.updateconstraintform);
        updateconstraintform.setVisibility(View.VISIBLE);
        addnewcoworkerbutton.setVisibility(View.GONE);
        coworkerListView.setVisibility(View.GONE);
        updatefirstnametext.setText(userfirstname);
        updatelastnametext.setText(userlastname);
        updateemailtext.setText(useremail);
    }
    /**
     * The name shown comes from focusedUserFullName, which is empty if clearTexts ran since the
     * last tap.
     */
    private void opendeletionform() {
        closeallform();
        deleteusername.setText(focusedUserFullName);
        FrameLayout newcoworkerframelayout = findViewById(R.id.newcoworkerframelayout);
        newcoworkerframelayout.setVisibility(View.VISIBLE);
        ConstraintLayout updateconstraintform = findViewById(R.id.updateconstraintform);
        updateconstraintform.setVisibility(View.GONE);
        addnewcoworkerbutton.setVisibility(View.GONE);
        coworkerListView.setVisibility(View.GONE);
        deleteconfirmlayout.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the container and all three forms and brings back the list and add button; every open
     * method calls it first so two forms never show together.
     */
    private void closeallform() {
        FrameLayout newcoworkerframelayout = findViewById(R.id.newcoworkerframelayout);
        newcoworkerframelayout.setVisibility(View.GONE);
        ConstraintLayout addcoworkerform = findViewById(R.id.addcoworkerform);
        addcoworkerform.setVisibility(View.GONE);
        ConstraintLayout updateconstraintform = findViewById(R.id.updateconstraintform);
        updateconstraintform.setVisibility(View.GONE);
        deleteconfirmlayout.setVisibility(View.GONE);
        addnewcoworkerbutton.setVisibility(View.VISIBLE);
        coworkerListView.setVisibility(View.VISIBLE);
    }
    /**
     * Also forgets the focused coworker's id and name, but leaves updatingFirstname,
     * updatingLastname and updatingEmail as they were.
     */
    private void clearTexts(){
        firstnametext.setText("");
        lastnametext.setText("");
        emailtext.setText("");
        updatefirstnametext.setText("");
        updatelastnametext.setText("");
        updateemailtext.setText("");
        deleteusername.setText("");
        focusedUserId = "";
        focusedUserFullName = "";
    }
    /**
     * All three checks run before the combined test, with no short-circuit, so every invalid field
     * is marked in one pass.
     */
    private void addNewCoworker() {
        boolean firstnameValid = validateField(firstnametext);
        boolean lastnameValid = validateField(lastnametext);
        boolean emailValid = validateField(emailtext, true);
        if(firstnameValid && lastnameValid && emailValid){
            startloading();
            CoworkerPost requestData = new CoworkerPost();
            requestData.setFirstname(firstnametext.getText().toString());
            requestData.setLastname(lastnametext.getText().toString());
            requestData.setEmail(emailtext.getText().toString());
            apiService.addNewCoworker(requestData).enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
                @Override
                public void onResponse(Call < ProfilePageFragment.UpdateResponse > call, Response < ProfilePageFragment.UpdateResponse > response) {
                    if (response.isSuccessful()) {
                        Toast.makeText(CoworkerManagement.this, "New coworker added", Toast.LENGTH_SHORT).show();
                        coworkerListView.setLayoutManager(new LinearLayoutManager(CoworkerManagement.this));
                        // After success the list is refreshed by a fresh instance of this screen in
                        // place of this one, which fetches the list again in its onCreate; the local
                        // list is never edited in place.
                        Intent myIntent = new Intent(CoworkerManagement.this, CoworkerManagement.class);
                        startActivity(myIntent);
                        finish();
                        closeallform();
                        endloading();
                    } else {
                        // A 409 carries a JSON body; only {"error":"alreadyinuse"} gets the
                        // specific email message, any other shape the generic one.
                        int statuscode = response.code();
                        if (statuscode == 401) {
                            Toast.makeText(CoworkerManagement.this, "Please login", Toast.LENGTH_SHORT).show();
                            Intent myIntent = new Intent(CoworkerManagement.this, logoutActivity.class);
                            startActivity(myIntent);
                            endloading();
                        }
                        else if(statuscode == 409){
                            try {
                                if (response.errorBody() != null) {
                                    // string() consumes the error body, so it is read just once
                                    // here.
                                    String errorString = response.errorBody().string();
                                    JSONObject errorObject = new JSONObject(errorString);
                                    if (errorObject.has("error")) {
                                        String errorType = errorObject.getString("error");
                                        if (errorType.equals("alreadyinuse")) {
                                            Toast.makeText(CoworkerManagement.this, "Email already in use", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else{
                                        Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(CoworkerManagement.this, "Error: Empty response from server", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                            endloading();
                        }
                        else {
                            Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                        endloading();
                    }
                }

                public void onFailure (Call < ProfilePageFragment.UpdateResponse > call, Throwable t){
                    Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                    endloading();
                }

            });
        }
    }
    /**
     * Validates the update form, then either closes it when nothing changed or sends the edits for
     * focusedUserId.
     */
    private void updateCoworker() {
        boolean firstnameValid = validateField(updatefirstnametext);
        boolean lastnameValid = validateField(updatelastnametext);
        boolean emailValid = validateField(updateemailtext, true);
        if(firstnameValid && lastnameValid && emailValid){
            startloading();
            if (updatingFirstname.equals(updatefirstnametext.getText().toString()) && updatingLastname.equals(updatelastnametext.getText().toString()) && updatingEmail.equals(updateemailtext.getText().toString())) {
                closeallform();
                endloading();
            }
            else {
                // Example: changing only "Lee" to "Li" sends the id, "Ann", "Li" and "NaN" as the
                // email.
                CoworkerPost requestData = new CoworkerPost();
                requestData.setuserid(focusedUserId);
                requestData.setFirstname(updatefirstnametext.getText().toString());
                requestData.setLastname(updatelastnametext.getText().toString());
                requestData.setEmail(updateemailtext.getText().toString());
                // An unchanged email is sent as the "NaN" marker
                if(updatingEmail.equals(updateemailtext.getText().toString())){ requestData.setEmail("NaN"); }
                apiService.updateNewCoworker(requestData).enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
                    @Override
                    public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {
                        if (response.isSuccessful()) {
                            coworkerListView.setLayoutManager(new LinearLayoutManager(CoworkerManagement.this));
                            Intent myIntent = new Intent(CoworkerManagement.this, CoworkerManagement.class);
                            startActivity(myIntent);
                            finish();
                            Toast.makeText(CoworkerManagement.this, "Coworker details updated", Toast.LENGTH_SHORT).show();
                            closeallform();
                            endloading();
                        } else {
                            // Status handling matches addNewCoworker: 401 leads to logout, 409 is
                            // parsed for "alreadyinuse", anything else shows the generic message.
                            int statuscode = response.code();
                            if (statuscode == 401) {
                                Toast.makeText(CoworkerManagement.this, "Please login", Toast.LENGTH_SHORT).show();
                                Intent myIntent = new Intent(CoworkerManagement.this, logoutActivity.class);
                                startActivity(myIntent);
                                endloading();
                            }
                            else if(statuscode == 409){
                                try {
                                    if (response.errorBody() != null) {
                                        String errorString = response.errorBody().string();
                                        JSONObject errorObject = new JSONObject(errorString);
                                        if (errorObject.has("error")) {
                                            String errorType = errorObject.getString("error");
                                            if (errorType.equals("alreadyinuse")) {
                                                Toast.makeText(CoworkerManagement.this, "Email already in use", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else{
                                            Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(CoworkerManagement.this, "Error: Empty response from server", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                                endloading();
                            }
                            else {
                                Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                            endloading();
                        }
                    }

                    public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                        Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        endloading();
                    }

                });
            }
        }
    }
    /**
     * Deletion checks the update form's fields, which keep the tapped coworker's values because
     * closing the confirmation leaves their text; the request carries only the id with blank names
     * and email.
     */
    private void deleteCoworker() {
        boolean firstnameValid = validateField(updatefirstnametext);
        boolean lastnameValid = validateField(updatelastnametext);
        boolean emailValid = validateField(updateemailtext, true);
        if(firstnameValid && lastnameValid && emailValid){
            startloading();
            CoworkerPost requestData = new CoworkerPost();
            requestData.setuserid(focusedUserId);
            requestData.setFirstname("");
            requestData.setLastname("");
            requestData.setEmail("");
            apiService.deleteNewCoworker(requestData).enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
                @Override
                public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {
                    if (response.isSuccessful()) {
                        coworkerListView.setLayoutManager(new LinearLayoutManager(CoworkerManagement.this));
                        Intent myIntent = new Intent(CoworkerManagement.this, CoworkerManagement.class);
                        startActivity(myIntent);
                        finish();
                        Toast.makeText(CoworkerManagement.this, "Coworker deleted", Toast.LENGTH_SHORT).show();
                        closeallform();
                        endloading();
                    } else {
                        // Only 401 gets its own handling; every other error status shows the
                        // generic message.
                        if (response.code() == 401) {
                            Toast.makeText(CoworkerManagement.this, "Please login", Toast.LENGTH_SHORT).show();
                            Intent myIntent = new Intent(CoworkerManagement.this, logoutActivity.class);
                            startActivity(myIntent);
                            endloading();
                        }
                        else{
                            Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                        endloading();
                    }
                }

                public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                    Toast.makeText(CoworkerManagement.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                    endloading();
                }

            });
        }
    }
    /**
     * Non-email variant: only checks that the trimmed text is not empty.
     */
    private boolean validateField(EditText editText){
        return validateField(editText, false);
    }
    /**
     * Resets the text colour to black on each call so an earlier red mark clears. Example: "   "
     * trims to empty and fails with a red hint; "bob@" passes the empty check but fails
     * EMAIL_ADDRESS and gets an error plus red text.
     */
    private boolean validateField(EditText editText, boolean validateEmail) {
        String text = editText.getText().toString().trim();
        editText.setTextColor(Color.BLACK);
        if (TextUtils.isEmpty(text)) {
            editText.setHint("Invalid value!");
            editText.setHintTextColor(Color.RED);
            return false;
        } else if (validateEmail && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            editText.setError("Invalid email address!");
            editText.setTextColor(Color.RED);
            return false;
        }
        return true;
    }
    /**
     * Scales the view to 65% about its centre in 50 ms, then reverses once back to full size;
     * fillAfter keeps the final full-size state.
     */
    private void animateButton(View button) {
        ScaleAnimation shrink = new ScaleAnimation(1f, 0.65f, 1f, 0.65f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrink.setFillAfter(true);
        shrink.setDuration(50);
        shrink.setRepeatCount(1);
        shrink.setRepeatMode(Animation.REVERSE);

        button.startAnimation(shrink);
    }

}
