/*
 * Shows the business name and address and lets either be edited in one of two overlay forms.
 * onCreate wires the buttons, builds a Retrofit ApiService from the session token and login id
 * kept in SecureStorage, then fetches the details asynchronously into five labels. Each edit form
 * is seeded from those labels, and a successful update restarts this screen so it reloads from the
 * server. Every request shows the loading overlay first; a 401 opens logoutActivity and a
 * transport failure opens ConnectionIssue. Back, from the system or the arrow icon, opens
 * MainActivity on page 4.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.IOException;
import java.security.GeneralSecurityException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BusinessDetails extends AppCompatActivity {
    private String BusinessName="";
    /**
     * Filled from the fetched details; these labels are also where the edit forms take their
     * initial text from.
     */
    private TextView businessnamelabel;
    private TextView businessaddressalbel;
    private TextView businesscitylabel;
    private TextView businessprovincelabel;
    private TextView businesscountrylabel;

    /**
     * Address form inputs, seeded from the labels when that form opens and read by
     * updateBusinessAddress.
     */
    private EditText addresstextbox;
    private EditText citytextbox;
    private EditText provincetextbox;
    private EditText countrytextbox;


    /**
     * Full-screen overlay toggled by startloading and endloading around network calls.
     */
    private FrameLayout loadinglayout;
    private ImageView backbutton;
    private ImageView closeupdatenameform;
    private FrameLayout updatebusinessnamebutton;
    private FrameLayout cancelupdatebusinessnamebutton;

    private FrameLayout cancelupdateaddressbutton;
    private ImageView closeupdateaddressbutton;
    private ImageView openupdatebusinessnamebutton;

    private FrameLayout updateaddressbutton;

    /**
     * Built in onCreate; if SecureStorage throws it stays null, but onCreate returns before the
     * initial fetch would use it.
     */
    private ApiService apiService;

    private ImageView businessupdateformbutton;
    /**
     * Base URL copied from Constants in onCreate and handed to RetrofitClient.
     */
    private String DrareRiaAPIUrl;

    /**
     * Enabled from construction, so once registered every system back press goes to goback instead
     * of the default finish.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_detail_layout);

        businessnamelabel = findViewById(R.id.businessnamelabel);
        DrareRiaAPIUrl=Constants.DrareRiaAPIUrl;

        loadinglayout = findViewById(R.id.loadinglayout);
        businessnamelabel = findViewById(R.id.businessnamelabel);
        businessaddressalbel = findViewById(R.id.businessaddressalbel);
        businesscitylabel = findViewById(R.id.businesscitylabel);
        businessprovincelabel = findViewById(R.id.businessprovincelabel);
        businesscountrylabel = findViewById(R.id.businesscountrylabel);



        closeupdatenameform = findViewById(R.id.closeupdatenameform);
        closeupdatenameform.setOnClickListener(v -> {
            animateButton(v);
            closeallform();
        });
        backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(v -> {
            animateButton(v);
            goback();
        });

        addresstextbox = findViewById(R.id.addresstextbox);
        citytextbox = findViewById(R.id.citytextbox);
        provincetextbox = findViewById(R.id.provincetextbox);
        countrytextbox = findViewById(R.id.countrytextbox);

        cancelupdatebusinessnamebutton = findViewById(R.id.cancelupdatebusinessnamebutton);
        cancelupdatebusinessnamebutton.setOnClickListener(v -> {
            animateButton(v);
            closeallform();
        });

        updateaddressbutton = findViewById(R.id.updateaddressbutton);
        openupdatebusinessnamebutton = findViewById(R.id.openupdatebusinessnamebutton);
        // closeallform runs first so only one panel shows, then the shared formlayout container
        // and the name panel appear, with the text box prefilled from the current label.
        openupdatebusinessnamebutton.setOnClickListener(v -> {
            animateButton(v);
            closeallform();
            FrameLayout frameLayout = findViewById(R.id.formlayout);
            frameLayout.setVisibility(View.VISIBLE);

            ConstraintLayout constraintLayout = findViewById(R.id.updatebusinessnamelayout);
            constraintLayout.setVisibility(View.VISIBLE);

            EditText editText = findViewById(R.id.businessnametextbox);
            editText.setText(businessnamelabel.getText().toString());
        });

        updatebusinessnamebutton = findViewById(R.id.updatebusinessnamebutton);
        updatebusinessnamebutton.setOnClickListener(v -> {
            animateButton(v);
            updatebusinessname();
        });

        closeupdateaddressbutton = findViewById(R.id.closeupdateaddressbutton);
        closeupdateaddressbutton.setOnClickListener(v -> {
            animateButton(v);
            closeallform();
        });

        cancelupdateaddressbutton = findViewById(R.id.cancelupdateaddressbutton);
        cancelupdateaddressbutton.setOnClickListener(v -> {
            animateButton(v);
            closeallform();
        });

        businessupdateformbutton = findViewById(R.id.businessupdateformbutton);
        // Same pattern for the address form; seeding all four boxes from the labels means a field
        // the user leaves untouched still passes the non-empty check in updateBusinessAddress.
        businessupdateformbutton.setOnClickListener(v -> {
            animateButton(v);
            closeallform();
            FrameLayout frameLayout = findViewById(R.id.formlayout);
            frameLayout.setVisibility(View.VISIBLE);

            ConstraintLayout constraintLayout = findViewById(R.id.updatebusinessaddressform);
            constraintLayout.setVisibility(View.VISIBLE);

            addresstextbox.setText(businessaddressalbel.getText().toString());
            citytextbox.setText(businesscitylabel.getText().toString());
            provincetextbox.setText(businessprovincelabel.getText().toString());
            countrytextbox.setText(businesscountrylabel.getText().toString());

        });

        updateaddressbutton.setOnClickListener(v -> {
            animateButton(v);
            updateBusinessAddress();
        });

        // Passing this activity as lifecycle owner keeps the callback active only while the
        // activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, callback);


        try {
            // Building SecureStorage or reading from it can throw; the user is then sent to
            // loginActivity and this activity finishes before any request is made.
            SecureStorage secureStorage = new SecureStorage(BusinessDetails.this);

            String authToken = secureStorage.getSessionToken();
            // Along with the session token, the login id goes to getClient under the uniqueloginid
            // header name; the two trailing empty strings are passed as they are.
            String headerName = "uniqueloginid";
            String headerValue = secureStorage.getUniqueLoginId();

            RetrofitClient.resetRetrofit();
            Retrofit retrofit = RetrofitClient.getClient(DrareRiaAPIUrl, authToken,headerName,headerValue,"","");

            // Create an instance of your API interface
            apiService = retrofit.create(ApiService.class);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            startActivity(new Intent(this, loginActivity.class));
            finish();
            return;
        }
        // Shown before the request is queued; every branch of onResponse below hides it again.
        startloading();

        // getbusinessdetails takes no argument, so which business comes back depends on the
        // credentials given to getClient above.
        Call<BusinessDetailsDTO> call = apiService.getbusinessdetails();
        // enqueue runs the request off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so the labels can be set directly.
        call.enqueue(new Callback<BusinessDetailsDTO>() {
            @Override
            public void onResponse(Call<BusinessDetailsDTO> call, Response<BusinessDetailsDTO> response) {
                // isSuccessful covers any 2xx status; other statuses take the else branch, while a
                // missing response goes to onFailure.
                if (response.isSuccessful()) {
                    // An empty successful body becomes a blank DTO so the getter calls below never
                    // run on null.
                    BusinessDetailsDTO businessDetailsDTO = response.body() != null ? response.body() : new BusinessDetailsDTO();
                    // A missing field in the response body, or an empty body, gives a null getter
                    // result, which setText shows as an empty label.
                    businessnamelabel.setText(businessDetailsDTO.getBusinessname());
                    businessaddressalbel.setText(businessDetailsDTO.getBusinessaddress());
                    businesscitylabel.setText(businessDetailsDTO.getBusinesscity());
                    businessprovincelabel.setText(businessDetailsDTO.getBusinessprovince());
                    businesscountrylabel.setText(businessDetailsDTO.getBusinessCountry());
                    endloading();
                } else {
                    // 401 means the server no longer accepts this session, so the user is routed
                    // to logoutActivity; any other status only shows a toast.
                    if(response.code()==401){
                        endloading();
                        Toast.makeText(BusinessDetails.this, "Please login", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(BusinessDetails.this, logoutActivity.class);
                        startActivity(intent);
                    }
                    else{
                        Toast.makeText(BusinessDetails.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                    // Handle error
                    endloading();
                }
            }

            @Override
            public void onFailure(Call<BusinessDetailsDTO> call, Throwable t) {
                // Reached when no HTTP response arrived at all, such as no network or a timeout,
                // as opposed to an error status.
                Intent intent = new Intent(BusinessDetails.this, ConnectionIssue.class);
                startActivity(intent);
                Toast.makeText(BusinessDetails.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the back callback from the dispatcher when the activity is destroyed.
        callback.remove();
    }
    private void startloading(){
        loadinglayout.setVisibility(View.VISIBLE);
    }
    private void endloading(){
        loadinglayout.setVisibility(View.GONE);
    }
    /**
     * Opens MainActivity with PAGE_NUMBER 4 as an extra; this activity itself is not finished
     * here.
     */
    private void goback() {
        Intent main = new Intent(BusinessDetails.this, MainActivity.class);
        main.putExtra("PAGE_NUMBER", 4);
        startActivity(main);
    }
    private void animateButton(View view) {
        // Shrinks the view to 65% around its centre over 50 ms; one REVERSE repeat grows it back,
        // about 100 ms in all, so fillAfter holds the full-size end state.
        ScaleAnimation shrink = new ScaleAnimation(1f, 0.65f, 1f, 0.65f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        shrink.setFillAfter(true); // Keeps the view at the final state after animation
        shrink.setDuration(50);
        shrink.setRepeatCount(1);
        shrink.setRepeatMode(ScaleAnimation.REVERSE);
        view.startAnimation(shrink);
    }

    private void updatebusinessname(){
        // Resets the hint colour to black first so a red warning from an earlier empty submit
        // doesn't stay once the box is refilled.
        EditText businessnametextbox = findViewById(R.id.businessnametextbox);
        businessnametextbox.setHintTextColor(Color.BLACK);
        // Only an empty box is rejected; text such as a single space has length 1, passes, and is
        // sent exactly as typed.
        if (businessnametextbox.getText().toString()== null || businessnametextbox.getText().toString().length()< 1) {
            businessnametextbox.setHint("Please Enter Valid Name");
            businessnametextbox.setHintTextColor(Color.RED);
        }
        else{
            startloading();
            Call<ProfilePageFragment.UpdateResponse> call = apiService.updateBusinessName(businessnametextbox.getText().toString());
            call.enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
                @Override
                public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {
                    if (response.isSuccessful()) {
                        // A fresh BusinessDetails replaces this one, so the labels reload and
                        // instances don't pile up on the back stack.
                        Intent intent = new Intent(BusinessDetails.this, BusinessDetails.class);
                        startActivity(intent);
                        finish();
                        // finish only schedules teardown, so the toast and endloading still run
                        // after it.
                        Toast.makeText(BusinessDetails.this, "Business Name Updated", Toast.LENGTH_SHORT).show();
                        endloading();
                    } else {
                        if(response.code()==401){
                            endloading();
                            Toast.makeText(BusinessDetails.this, "Please login", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(BusinessDetails.this, logoutActivity.class);
                            startActivity(intent);
                        }
                        else{
                            Toast.makeText(BusinessDetails.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                        // Handle error
                        endloading();
                    }
                }

                @Override
                public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                    Intent intent = new Intent(BusinessDetails.this, ConnectionIssue.class);
                    startActivity(intent);
                    Toast.makeText(BusinessDetails.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Hides the shared container and both form panels; both open handlers and every close or
     * cancel button call it, so switching forms never leaves two panels showing.
     */
    private void closeallform(){
        FrameLayout frameLayout = findViewById(R.id.formlayout);
        frameLayout.setVisibility(View.GONE);

        ConstraintLayout constraintLayout = findViewById(R.id.updatebusinessnamelayout);
        constraintLayout.setVisibility(View.GONE);

        ConstraintLayout businessaddressformlayout = findViewById(R.id.updatebusinessaddressform);
        businessaddressformlayout.setVisibility(View.GONE);
    }
    private void updateBusinessAddress(){
        // Counts fields that pass the non-empty check, and the request goes out only at 4. Every
        // field is checked rather than stopping at the first failure, so each empty box gets its
        // own red hint at once. For example, address and city filled with province and country
        // empty gives a score of 2, two red hints and no request.
        int validationscore=0;
        if (addresstextbox.getText().toString()== null || addresstextbox.getText().toString().length()< 1) {
            addresstextbox.setHint("Please Enter Valid Address");
            addresstextbox.setHintTextColor(Color.RED);

        }
        else{
            validationscore++;
        }
        if (citytextbox.getText().toString()== null || citytextbox.getText().toString().length()< 1) {
            citytextbox.setHint("Please Enter Valid City");
            citytextbox.setHintTextColor(Color.RED);
        }
        else{
            validationscore++;
        }
        if (provincetextbox.getText().toString()== null || provincetextbox.getText().toString().length()< 1) {
            provincetextbox.setHint("Please Enter Valid Province");
            provincetextbox.setHintTextColor(Color.RED);
        }
        else{
            validationscore++;
        }
        if (countrytextbox.getText().toString()== null || countrytextbox.getText().toString().length()< 1) {
            countrytextbox.setHint("Please Enter Valid Country");
            countrytextbox.setHintTextColor(Color.RED);
        }
        else{
            validationscore++;
        }

        if(validationscore==4) {
            startloading();
            // The four values are passed in the order address, city, province, country, each
            // exactly as typed.
            Call<ProfilePageFragment.UpdateResponse> call = apiService.updateBusinessAddress(addresstextbox.getText().toString(),citytextbox.getText().toString(),provincetextbox.getText().toString(),countrytextbox.getText().toString());
            call.enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
                @Override
                public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {
                    if (response.isSuccessful()) {
                        // Same refresh as after a name update: a new BusinessDetails reloads every
                        // label from the server while this one finishes.
                        Intent intent = new Intent(BusinessDetails.this, BusinessDetails.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(BusinessDetails.this, "Business Address Updated", Toast.LENGTH_SHORT).show();
                        endloading();
                    } else {
                        if(response.code()==401){
                            endloading();
                            Toast.makeText(BusinessDetails.this, "Please login", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(BusinessDetails.this, logoutActivity.class);
                            startActivity(intent);
                        }
                        else{
                            Toast.makeText(BusinessDetails.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                        // Handle error
                        endloading();
                    }
                }

                @Override
                public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                    Intent intent = new Intent(BusinessDetails.this, ConnectionIssue.class);
                    startActivity(intent);
                    Toast.makeText(BusinessDetails.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }



}
