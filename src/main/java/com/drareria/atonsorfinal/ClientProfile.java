/*
 * Shows one client's profile screen and lets the user delete that client. The name, email and
 * phone passed in the launching intent are shown at once. A Retrofit request built from the stored
 * session credentials then fetches the client's styles and refreshed details. Each returned style
 * becomes an inflated item with a date and a grid of Glide-loaded thumbnails, and tapping a
 * thumbnail opens the image viewer with that style's details. A response whose first name is null
 * marks a client that no longer exists: the profile is hidden and the client is dropped from the
 * recent-clients holder. Back, close and a successful deletion each start the main activity on
 * page 0.
 */
package com.drareria.atonsorfinal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the focused client's identity in fields because the fetch callback, the add-style intent,
 * the thumbnail click intents and the delete request all read them after onCreate has returned.
 */
public class ClientProfile extends AppCompatActivity {
    /**
     * The empty defaults only last until onCreate, where getStringExtra replaces them and yields
     * null for any extra the launching intent lacks.
     */
    private String focusedclientid = "";
    /**
     * Read from SecureStorage and sent with the client id in the getData request.
     */
    private String businessid = "";
    private String firstname = "";
    private String lastname = "";
    private String email = "";
    private String phone = "";
    private ImageView addnewstylebutton;
    private TextView businessnametext;
    private ApiService apiService;
    private String DrareRiaAPIUrl;
    private RecentClientsHolder recentClientsHolder;
    private LinearLayout imageContainer;
    private ScrollView scrollView;
    /**
     * Bound to R.id.informationLayout and shown in place of the scroll view when the response has
     * no style data; it is a different view from informationlayout below.
     */
    private FrameLayout informationLayout;
    /**
     * Bound to R.id.informationlayout and shown or hidden together with deleteclientlayoutform to
     * form the delete popup.
     */
    private FrameLayout informationlayout;
    private FrameLayout deleteclientlayoutform;
    private ImageView logoImage;
    private ImageView clientdeletebutton;
    private ImageView closeclientprofilebuttonimageview;
    private ImageView clienteditbutton;
    private ImageView deleteclosebutton;
    private FrameLayout deletedenybutton;
    private FrameLayout delteconfirmbutton;
    private TextView deleteclientprofileTextView;
    /**
     * Once registered with the dispatcher, an enabled callback takes over the back gesture, so
     * back goes through goback instead of the default finish.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };;
    @SuppressLint({"MissingInflatedId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientprofile);
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;
        Intent intent = getIntent();
        // The extras are read before the request so the header views show these values while the
        // fetch runs; the server's values overwrite them on success.
        firstname = intent.getStringExtra("firstname");
        lastname = intent.getStringExtra("lastname");
        email = intent.getStringExtra("email");
        phone = intent.getStringExtra("phone");
        focusedclientid = intent.getStringExtra("focusedclientid");
        deleteclientprofileTextView = findViewById(R.id.deleteclientprofileTextView);
        deleteclientprofileTextView.setText(firstname + " " + lastname);

        TextView clientprofilefullname = findViewById(R.id.clientprofilefullname);
        clientprofilefullname.setText(firstname + " " + lastname);

        TextView clientprofileemail = findViewById(R.id.clientprofileemail);
        clientprofileemail.setText(email);

        TextView clientprofilephone = findViewById(R.id.clientprofilephone);
        clientprofilephone.setText(phone);

        imageContainer = findViewById(R.id.image_container);

        try {
            // The loading overlay goes up before storage is read and stays until one of the
            // response paths calls endloading.
            startloading();
            SecureStorage secureStorage = new SecureStorage(this);
            String sessionToken = secureStorage.getSessionToken();
            String uniqueLogin = secureStorage.getUniqueLoginId();
            businessid = secureStorage.getBusinessId();
            String accessCode = secureStorage.getAccessCode();
            businessnametext = findViewById(R.id.businessnametext);
            businessnametext.setText(secureStorage.getKeyBusinessname());

            // The shared client is reset and then rebuilt from the session token plus the
            // uniqueloginid and accesscode name/value pairs just read from storage.
            RetrofitClient.resetRetrofit();
            apiService = RetrofitClient.getClient(DrareRiaAPIUrl,sessionToken,"uniqueloginid",uniqueLogin,"accesscode",accessCode).create(ApiService.class);

        } catch (GeneralSecurityException | IOException e) {
            // Handled the same way as having no stored session: the user signs in again.
            e.printStackTrace();
            // Returning here matters: apiService is still unset, so without it the getData call
            // below would fail instead of the user being sent to sign in.
            startActivity(new Intent(this, loginActivity.class));
            finish();
            return;
        }

        // Retrofit delivers enqueue callbacks on the main thread after onCreate returns, so
        // scrollView and informationLayout, which are bound further down, are already set when
        // onResponse uses them.
        Call<ClientResponse> call = apiService.getData(focusedclientid, businessid);
        call.enqueue(new Callback<ClientResponse>() {
            @Override
            public void onResponse(Call<ClientResponse> call, Response<ClientResponse> response) {
                if (response.isSuccessful()) {
                    final ClientResponse clientResponse = response.body();
                    // The style list is shown by default and swapped for the information layout
                    // just below when the data list is null.
                    scrollView.setVisibility(View.VISIBLE);
                    informationLayout.setVisibility(View.GONE);

                    // Populate the UI with data
                    if(clientResponse.getData()==null){
                        // A null data list means there are no styles; the overlay is cleared here
                        // because populateImages, which clears it otherwise, is not called on this
                        // path.
                        scrollView.setVisibility(View.GONE);
                        informationLayout.setVisibility(View.VISIBLE);
                        endloading();
                    }else {
                        // populateImages calls endloading after each item it adds, so the overlay
                        // raised here comes down once the first item is in place.
                        startloading();
                        populateImages(clientResponse.getData(), new PopulateImagesCallback() {
                            @Override
                            public void onImagesPopulated() {
                                // Runs after every item is added; the null first-name check
                                // repeats here so the overlay is cleared for a client that no
                                // longer exists.
                                if(clientResponse.getFirstname()==null){
                                    usernonexist();
                                    endloading();
                                }
                            }
                        });
                    }
                    // Checked outside the data branch as well, so a client that no longer exists
                    // is hidden whether or not data came back.
                    if(clientResponse.getFirstname()==null){
                        usernonexist();
                    }
                    // With null names the concatenation sets the text "null null", but
                    // usernonexist has already hidden this view in that case.
                    clientprofilefullname.setText(clientResponse.getFirstname() + " " + clientResponse.getLastname());
                    clientprofileemail.setText(clientResponse.getEmail());
                    clientprofilephone.setText(clientResponse.getPhone());
                } else {
                    // On a 401 the user gets a login prompt and the logout activity is opened;
                    // this activity is not finished.
                    if (response.code() == 401) {
                        endloading();
                        Toast.makeText(ClientProfile.this, "Please login", Toast.LENGTH_SHORT).show();
                        Intent intent1 = new Intent(ClientProfile.this, logoutActivity.class);
                        startActivity(intent1);
                    }else if (response.code() == 500) {
                        Toast.makeText(ClientProfile.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ClientProfile.this, "Something went wrong! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                    // Every non-2xx code, not just 401 and 500, ends with the overlay cleared.
                    endloading();
                }
            }

            // Retrofit calls onFailure when no HTTP response was obtained, such as a network
            // error, rather than for error status codes, which go to onResponse.
            @Override
            public void onFailure(Call<ClientResponse> call, Throwable t) {
                // Handle failure: the connection-issue screen opens on top of the main activity.
                goback();
                Intent intent1 = new Intent(ClientProfile.this, ConnectionIssue.class);
                startActivity(intent1);
            }
        });


        addnewstylebutton = findViewById(R.id.imageViewaddnewstylebutton);
        // Built once here from the extras as read, so the add-style screen receives the intent's
        // values, not those refreshed by the server; the clear extra carries the literal value
        // "clear".
        Intent goaddnewstyleIntent = new Intent(ClientProfile.this, AddNewStyle.class);
        goaddnewstyleIntent.putExtra("firstname",firstname);
        goaddnewstyleIntent.putExtra("lastname",lastname);
        goaddnewstyleIntent.putExtra("email",email);
        goaddnewstyleIntent.putExtra("phone",phone);
        goaddnewstyleIntent.putExtra("clear","clear");
        goaddnewstyleIntent.putExtra("focusedclientid",focusedclientid);
        addnewstylebutton.setOnClickListener(v -> {
            startActivity(goaddnewstyleIntent);
        });

        //Close click
        closeclientprofilebuttonimageview = findViewById(R.id.closeclientprofilebuttonimageview);
        closeclientprofilebuttonimageview.setOnClickListener(v -> {
            animateButton(v);
            goback();
        });

        // usernonexist hides this button again when the server reports the client missing.
        addnewstylebutton.setVisibility(View.VISIBLE);
        // Get the RecentClientsHolder instance
        recentClientsHolder = RecentClientsHolder.getInstance(this);
        // Register the custom back press callback
        getOnBackPressedDispatcher().addCallback(this, callback);

        // These two views together form the delete popup; the delete button shows both, and the
        // close and deny buttons hide both.
        informationlayout = findViewById(R.id.informationlayout);
        deleteclientlayoutform = findViewById(R.id.deleteclientlayoutform);

        //Open delete client popup
        clientdeletebutton = findViewById(R.id.clientdeletebutton);
        clientdeletebutton.setOnClickListener(v -> {
            animateButton(v);
            informationlayout.setVisibility(View.VISIBLE);
            deleteclientlayoutform.setVisibility(View.VISIBLE);
        });

        //Clicked on client edit button
        clienteditbutton = findViewById(R.id.clienteditbutton);
        // The edit button only plays the press animation.
        clienteditbutton.setOnClickListener(v -> {
            animateButton(v);
        });

        // Read by the fetch callback and by usernonexist.
        scrollView = findViewById(R.id.scrollView);
        informationLayout = findViewById(R.id.informationLayout);

        //Clicked Close delete client view
        deleteclosebutton = findViewById(R.id.deleteclosebutton);
        deleteclosebutton.setOnClickListener(v -> {
            animateButton(v);
            informationlayout.setVisibility(View.GONE);
            deleteclientlayoutform.setVisibility(View.GONE);
        });

        //Clicked deny in delete client view
        deletedenybutton = findViewById(R.id.deletedenybutton);
        deletedenybutton.setOnClickListener(v -> {
            animateButton(v);
            informationlayout.setVisibility(View.GONE);
            deleteclientlayoutform.setVisibility(View.GONE);
        });

        //Clicked confirm in delete client view
        delteconfirmbutton = findViewById(R.id.delteconfirmbutton);
        // The popup stays visible while the request runs; only a 201 reply leaves this screen,
        // through goback.
        delteconfirmbutton.setOnClickListener(v -> {
            animateButton(v);
            deleteClient();
        });

        // getLogo supplies a drawable resource id for the header logo.
        PremiumUIOperations premiumUIOperations = new PremiumUIOperations(ClientProfile.this);
        logoImage = findViewById(R.id.logoImage);
        logoImage.setImageResource(premiumUIOperations.getLogo());
    }
    @Override
    protected void onDestroy() {
        // Removing the callback detaches it from the dispatcher, which otherwise keeps holding it.
        super.onDestroy();
        // Clean up the callback to avoid memory leaks
        callback.remove();
    }
    // Interface to handle completion of populating images
    public interface PopulateImagesCallback {
        /**
         * populateImages invokes this once, after every style item has been added to
         * imageContainer.
         */
        void onImagesPopulated();
    }

    /**
     * Sizes each thumbnail to a third of the screen width at a 4:3 width-to-height ratio; on a
     * 1080-pixel-wide screen that gives 360 by 270 pixels. For each style it inflates data_item,
     * sets the date, places the images in row1 and row2, appends a 32-pixel spacer and then the
     * item to imageContainer, and finally calls the callback once.
     */
    private void populateImages(List<ClientResponse.ClientDataModel> dataModels, final PopulateImagesCallback callback) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int imageViewWidth = screenWidth / 3;
        // Integer division truncates: a 1000-pixel screen gives a width of 333 and a height of 999
        // / 4 = 249.
        int imageViewHeight = (imageViewWidth * 3) / 4;

        LayoutInflater inflater = LayoutInflater.from(this);
        for (final ClientResponse.ClientDataModel dataModel : dataModels) {
            // attachToRoot is false, so the item is not attached to imageContainer here; it is
            // added explicitly after its spacer.
            View itemView = inflater.inflate(R.layout.data_item, imageContainer, false);
            TextView dateTextView = itemView.findViewById(R.id.dateTextView);
            dateTextView.setText(dataModel.getDate());

            LinearLayout row1 = itemView.findViewById(R.id.row1);
            LinearLayout row2 = itemView.findViewById(R.id.row2);

            for (int i = 0; i < dataModel.getImages().size(); i++) {
                final String imageUrl = dataModel.getImages().get(i);
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
                // Layout-param margins are in raw pixels, so the gap does not scale with screen
                // density.
                layoutParams.setMargins(8, 8, 8, 8);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Glide.with(this) ties the load to this activity's lifecycle, so pending loads
                // are dropped when it is destroyed.
                Glide.with(this).load(imageUrl).into(imageView);

                // Set OnClickListener for each ImageView
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dataModel is the final loop variable captured per item, so each
                        // thumbnail opens its own style's id, date, notes and added_by along with
                        // the client fields.
                        Intent intent = new Intent(ClientProfile.this, ImageViewActivity.class);
                        intent.putExtra("clientid",focusedclientid);
                        intent.putExtra("styleid",dataModel.getStyleId());
                        intent.putExtra("datetime",dataModel.getDate().toString());
                        intent.putExtra("firstname",firstname);
                        intent.putExtra("lastname",lastname);
                        intent.putExtra("email",email);
                        intent.putExtra("phone",phone);
                        intent.putExtra("notes",dataModel.getNotes());
                        intent.putExtra("added_by",dataModel.getAddedBy());
                        startActivity(intent);
                        animateButton(v);
                    }
                });

                // Indices 0 and 1 go to row1 and every later one to row2; with five images row1
                // holds two and row2 holds three, since row2 has no cap.
                if (i < 2) { // First row
                    row1.addView(imageView);
                } else { // Second row
                    row2.addView(imageView);
                }
            }
            // The overlay is cleared after each item rather than once at the end, so it comes down
            // after the first style is built.
            endloading();
            // Add spacing between items
            addSpacing();

            imageContainer.addView(itemView);
        }
        // Notify callback when all images are populated
        callback.onImagesPopulated();
    }


    /**
     * Adds a full-width, 32-pixel-high empty view to imageContainer as a gap before the next item.
     */
    private void addSpacing() {
        View spacingView = new View(this);
        spacingView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                32 // Height of spacing in pixels
        ));
        imageContainer.addView(spacingView);
    }

    //Go back to the main activity
    private void goback(){
        // This activity is not finished here; MainActivity is started with a PAGE_NUMBER extra of
        // 0.
        Intent intent = new Intent(ClientProfile.this, MainActivity.class);
        intent.putExtra("PAGE_NUMBER", 0);
        startActivity(intent);
    }

    /**
     * Hides the profile content, the header texts, the style list and the add-style button, and
     * shows issuemessageframe instead. It also removes focusedclientid from RecentClientsHolder.
     */
    private void usernonexist(){
        scrollView.setVisibility(View.GONE);
        informationLayout.setVisibility(View.GONE);
        recentClientsHolder.removeRecentClient(focusedclientid);
        FrameLayout issuemessageframeFrameLayout = findViewById(R.id.issuemessageframe);
        issuemessageframeFrameLayout.setVisibility(View.VISIBLE);
        TextView clientprofilefullname = findViewById(R.id.clientprofilefullname);
        clientprofilefullname.setVisibility(View.GONE);
        TextView clientprofileemail = findViewById(R.id.clientprofileemail);
        clientprofileemail.setVisibility(View.GONE);
        TextView clientprofilephone = findViewById(R.id.clientprofilephone);
        clientprofilephone.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        addnewstylebutton.setVisibility(View.GONE);
    }

    /**
     * Disables the root layout and shows the loading frame; endloading reverses both steps.
     */
    private void startloading(){
        ConstraintLayout clientprofilelayout = findViewById(R.id.clientprofilelayout);
        clientprofilelayout.setEnabled(false);
        FrameLayout loadingframelayout = findViewById(R.id.loadingframelayout);
        loadingframelayout.setVisibility(View.VISIBLE);
    }

    private void endloading(){
        ConstraintLayout clientprofilelayout = findViewById(R.id.clientprofilelayout);
        clientprofilelayout.setEnabled(true);
        FrameLayout loadingframelayout = findViewById(R.id.loadingframelayout);
        loadingframelayout.setVisibility(View.GONE);
    }

    /**
     * Scales the view to 65% about its centre over 50 ms, then plays the animation in reverse
     * once, giving a 100 ms press. Fill-after keeps the final frame, which is full size after the
     * reverse.
     */
    private void animateButton(View view){
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.65f,
                1.0f, 0.65f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(50);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Only a 201 reply counts as a deletion and returns to the main activity; any other 2xx code,
     * including 204, shows the retry toast and leaves the popup open.
     */
    private void deleteClient(){
        Call<ProfilePageFragment.UpdateResponse> call = apiService.deleteClient(focusedclientid);
        call.enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
            @Override
            public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {
                if(response.isSuccessful()){
                    if (response.code() == 201) {
                        Toast.makeText(ClientProfile.this, "Client Profile deleted", Toast.LENGTH_SHORT).show();
                        goback();
                    } else if (response.code() == 204) {
                        Toast.makeText(ClientProfile.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    } else if (response.code() == 500) {
                        Toast.makeText(ClientProfile.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ClientProfile.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    }
                    endloading();
                } else {
                    // A 401 opens the logout activity; other error codes only clear the overlay,
                    // with no message.
                    if (response.code() == 401) {
                        Toast.makeText(ClientProfile.this, "Please login", Toast.LENGTH_SHORT).show();
                        Intent intent1 = new Intent(ClientProfile.this, logoutActivity.class);
                        startActivity(intent1);
                    }
                    endloading();
                }
            }

            @Override
            public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                // No HTTP response was obtained, so the connection-issue screen is opened above
                // this one.
                Intent intent1 = new Intent(ClientProfile.this, ConnectionIssue.class);
                startActivity(intent1);
            }
        });
    }

}
