/*
 * Shows the photos of one client style, lets the user page through them by swipe or arrow button,
 * and lets the user delete the style. onCreate reads the client and style details from the
 * launching intent and builds the API client from stored session values. It then asks the server
 * for the style's image URLs, and each URL is fetched through a Volley ImageLoader whose bitmaps
 * are appended to bitmapList as they arrive. focusedImage indexes that list and moves only through
 * onSwipeLeft and onSwipeRight, which share one 300 ms debounce. The back key, the back button and
 * a confirmed delete all return to ClientProfile through goback, which finishes this activity.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements SwipeListener so the gesture detector built in onCreate can call onSwipeLeft and
 * onSwipeRight on this activity directly.
 */
public class ImageViewActivity extends AppCompatActivity implements SwipeGestureListener.SwipeListener{

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private String DrareRiaAPIUrl;
    private String focusedstyleid = "", businessid = "", focusedclientid = "";
    /**
     * Bitmaps in the order their downloads complete, which need not be the order of imageUrls; the
     * swipe methods read it by index.
     */
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    private ImageView imageView, leftslidebutton, rightslidebutton;
    private List<String> imageUrls = new ArrayList<>();
    private TextView dateTextView;
    private Handler handler = new Handler();
    private Runnable swipeRunnable;
    /**
     * Time of the last accepted swipe, shared by both directions, so a right swipe 200 ms after a
     * left one is also ignored.
     */
    private long lastSwipeTime = 0;
    /**
     * Equal to the 300 ms fade in fadeInImage, so a new page cannot start while the previous fade
     * is still running.
     */
    private static final long SWIPE_DELAY_MS = 300;
    /**
     * Index into bitmapList of the bitmap on screen; it starts at 0, the slot fetchImages fills
     * first.
     */
    private int focusedImage = 0;
    private TextInputEditText notesInputText;
    private ApiService apiService;
    private FrameLayout loadinglayout, deleteform;
    private String firstname = "", lastname = "";
    private String email = "";
    private ImageView opennotesbutton, deletecloseXbutton, logoImage, backimagebutton, styledeletebutton;
    private String phone = "", notes = "", added_by;
    private TextView deletecancelbutton, confirmdelete;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view);

        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;

        Intent intent = getIntent();
        focusedstyleid = intent.getStringExtra("styleid");
        firstname = intent.getStringExtra("firstname");
        lastname = intent.getStringExtra("lastname");
        email = intent.getStringExtra("email");
        phone = intent.getStringExtra("phone");
        focusedclientid = intent.getStringExtra("clientid");
        notes = intent.getStringExtra("notes");
        added_by = intent.getStringExtra("added_by");

        //date time
        String datetime = intent.getStringExtra("datetime");
        dateTextView = findViewById(R.id.dateTextView);
        dateTextView.setText(datetime);

        //client name
        TextView clientNameTextView = findViewById(R.id.clientFullnameText);
        clientNameTextView.setText(firstname + " " + lastname);

        imageView = findViewById(R.id.imageView2);
        View frameLayout = findViewById(R.id.framelayout);


        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
        loadinglayout = findViewById(R.id.loadinglayout);
        deleteform = findViewById(R.id.deleteform);
        deletecancelbutton = findViewById(R.id.deletecancelbutton);
        // The listener returns the detector's result, so the frame consumes only the touches the
        // detector reports as handled.
        frameLayout.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        requestQueue = Volley.newRequestQueue(this);
        // ImageLoader looks in this cache before queuing a request. The LruCache does not override
        // sizeOf, so 20 counts entries, not bytes: at most 20 bitmaps are kept and the least
        // recently used is dropped first.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });


        notesInputText = findViewById(R.id.notesInputText);
        notesInputText.setText(notes);
        opennotesbutton = findViewById(R.id.opennotesbutton);
        // Opening notes shows the transparent overlay and hides the header and back button; the
        // done button below reverses all three.
        opennotesbutton.setOnClickListener(
                v -> {
                    animateButton(v);
                    findViewById(R.id.transparent_framelayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.clientstyleheadertext).setVisibility(View.GONE);
                    findViewById(R.id.backimagebutton).setVisibility(View.GONE);
                }
        );

        //notes done button
        findViewById(R.id.notesdonebuttonimageview).setOnClickListener(
                v -> {
                    animateButton(v);
                    findViewById(R.id.transparent_framelayout).setVisibility(View.GONE);
                    findViewById(R.id.clientstyleheadertext).setVisibility(View.VISIBLE);
                    findViewById(R.id.backimagebutton).setVisibility(View.VISIBLE);
                }
        );


        try {
            SecureStorage secureStorage = new SecureStorage(this);
            String SessionToken  = secureStorage.getSessionToken();
            String headerName = "uniqueloginid";
            String staff_id_or_client_id = secureStorage.getUniqueLoginId();
            businessid = secureStorage.getBusinessId();

            RetrofitClient.resetRetrofit();

            apiService = RetrofitClient.getClient(
                    DrareRiaAPIUrl, // Base URL,
                    SessionToken,
                    headerName,
                    staff_id_or_client_id,
                    "",
                    ""
            ).create(ApiService.class);

        } catch (GeneralSecurityException | IOException e) {
            // Handled the same way as having no stored session.
            e.printStackTrace();
            startActivity(new Intent(this, loginActivity.class));
            finish();
            // Returning here keeps the rest of onCreate from running with apiService still null,
            // which fetchImageUrls would dereference.
            return;
        }

        // The progress bar stays up until the first bitmap arrives in fetchImages, or no image can
        // be shown.
        loadingStarts();
        // Returns at once; the URLs and then the bitmaps arrive later through the Retrofit and
        // Volley callbacks.
        fetchImageUrls();
        leftslidebutton = findViewById(R.id.leftslideimagebutton);
        rightslidebutton = findViewById(R.id.rightslideimagebutton);

        // The left arrow shows the previous image through onSwipeRight and the right arrow the
        // next through onSwipeLeft, matching a swipe's finger direction; arrow taps pass through
        // the same debounce.
        leftslidebutton.setOnClickListener(
                v ->
                {
                    onSwipeRight();
                }
        );

        rightslidebutton.setOnClickListener(
                v ->
                {
                    onSwipeLeft();
                }
        );

        if(bitmapList.size() == 1)
        {
            leftslidebutton.setVisibility(View.GONE);
            rightslidebutton.setVisibility(View.GONE);
        }

        // callback is set by a field initializer, which runs before onCreate, so it already exists
        // here although it is declared further down.
        getOnBackPressedDispatcher().addCallback(this, callback);

        backimagebutton = findViewById(R.id.backimagebutton);
        backimagebutton.setOnClickListener(
                v -> {
                    animateButton(v);
                    goback();
                }
        );


        styledeletebutton = findViewById(R.id.styledeletebutton);
        styledeletebutton.setOnClickListener(
                v -> {
                    animateButton(v);
                    // loadinglayout is shown together with the confirmation form; the X, the
                    // cancel button and endloading each hide both again.
                    loadinglayout.setVisibility(View.VISIBLE);
                    deleteform.setVisibility(View.VISIBLE);
                }
        );

        deletecloseXbutton = findViewById(R.id.deletecloseXbutton);
        deletecloseXbutton.setOnClickListener(
                v -> {
                    animateButton(v);
                    loadinglayout.setVisibility(View.GONE);
                    deleteform.setVisibility(View.GONE);
                }
        );

        deletecancelbutton.setOnClickListener(
                v -> {
                    animateButton(v);
                    loadinglayout.setVisibility(View.GONE);
                    deleteform.setVisibility(View.GONE);
                }
        );

        confirmdelete = findViewById(R.id.confirmdelete);
        confirmdelete.setOnClickListener(
                v -> {
                    animateButton(v);
                    deleteStyle();
                }
        );

        //change logo
        PremiumUIOperations premiumUIOperations = new PremiumUIOperations(this);

        logoImage = findViewById(R.id.logoImage);
        logoImage.setImageResource(premiumUIOperations.getLogo());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callback.remove();
        // requestQueue is created before the session try block in onCreate, so it is set even when
        // onCreate left early for the login screen.
        requestQueue.stop();
    }

    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };

    @Override
    public void onSwipeLeft() {
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastSwipeTime < SWIPE_DELAY_MS) {
            return;
        }
        lastSwipeTime = currentTime;
        // Both arrows are re-shown after the debounce check. The bounds branch below then hides
        // the one that cannot move further.
        leftslidebutton.setVisibility(View.VISIBLE);
        rightslidebutton.setVisibility(View.VISIBLE);
        // Example: with three bitmaps and focusedImage 2, the test 2 < 2 fails, so the index stays
        // and the right arrow is hidden. The empty check keeps get from running before any bitmap
        // has loaded.
        if(!bitmapList.isEmpty() && focusedImage < (bitmapList.size() - 1))
        {
            focusedImage = focusedImage + 1;
            fadeInImage(bitmapList.get(focusedImage));
        }
        else
        {
            rightslidebutton.setVisibility(View.GONE);
        }

        // Puts the intent's notes text back into the field after each accepted left swipe or
        // right-arrow tap, replacing whatever was typed there.
        notesInputText.setText(notes);
    }

    @Override
    public void onSwipeRight() {
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastSwipeTime < SWIPE_DELAY_MS) {
            return;
        }
        lastSwipeTime = currentTime;
        leftslidebutton.setVisibility(View.VISIBLE);
        rightslidebutton.setVisibility(View.VISIBLE);
        // At index 0, or before any bitmap has loaded, the index stays unchanged and the left
        // arrow is hidden.
        if(!bitmapList.isEmpty() && focusedImage > 0)
        {
            focusedImage = focusedImage - 1;
            fadeInImage(bitmapList.get(focusedImage));
        }
        else
        {
            leftslidebutton.setVisibility(View.GONE);
        }
    }

    private void fetchImageUrls() {
        // Retrofit runs the call in the background and on Android delivers its callbacks on the
        // main thread, so the views below are touched directly.
        Call<List<String>> call = apiService.getImages(focusedstyleid, businessid);
        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (response.isSuccessful()) {
                    List<String> urls = response.body();
                    // Cleared first, so a response replaces earlier URLs rather than appending to
                    // them.
                    imageUrls.clear();
                    if (urls != null && !urls.isEmpty()) {
                        imageUrls.addAll(urls);
                        // With a single photo there is nothing to page to.
                        if (urls.size() == 1) {
                            leftslidebutton.setVisibility(View.GONE);
                            rightslidebutton.setVisibility(View.GONE);
                        }
                        fetchImages(imageUrls);
                    } else {
                        Toast.makeText(ImageViewActivity.this, "No image URLs found", Toast.LENGTH_SHORT).show();
                        loadingEnds();
                    }
                } else {
                    // On an unsuccessful status, as in onFailure, only a toast is shown;
                    // loadingEnds is not called, so the progress bar stays up.
                    Toast.makeText(ImageViewActivity.this, "Failed to fetch image URLs", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                Toast.makeText(ImageViewActivity.this, "Error fetching data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests every URL at once; responses come back in any order and are appended as they
     * arrive. Only the first bitmap to arrive goes on screen and ends the loading state, while
     * later ones wait in bitmapList for swipes.
     */
    private void fetchImages(List<String> imageUrls) {
        if (bitmapList == null) {
            bitmapList = new ArrayList<>();
        }
        for (String imageUrl : imageUrls) {
            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // ImageLoader first answers with an immediate response whose bitmap is null
                    // when the image is not cached, then calls again once it loads, so the null
                    // case is skipped.
                    if (response.getBitmap() != null) {
                        bitmapList.add(response.getBitmap());
                        // Size 1 means this is the first bitmap, shown at index 0 to match
                        // focusedImage's starting value.
                        if (bitmapList.size() == 1) {
                            runOnUiThread(() -> {
                                if (imageView != null) {
                                    imageView.setImageBitmap(bitmapList.get(0));
                                }
                                loadingEnds();
                            });
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("ImageFetch", "Error fetching image: " + error.getMessage());
                    // Each failed image also ends the loading state, whether or not another image
                    // has arrived.
                    loadingEnds();
                }
            });
        }
    }

    /**
     * The animation is started and the bitmap swapped in the same call, so the new bitmap fades in
     * from transparent over 300 ms.
     */
    private void fadeInImage(Bitmap bitmap) {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        imageView.startAnimation(fadeIn);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * loadingStarts and loadingEnds swap the progressBar and imageView for image loading; they are
     * separate from startLoading and endloading, which drive the delete overlay.
     */
    private void loadingStarts() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    private void loadingEnds() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    //go back to client profile
    private void goback()
    {
        // Starts a new ClientProfile and finishes this activity, so a deleted style's screen is
        // not left behind. notes, added_by and datetime are not passed back.
        Intent backintent = new Intent(this, ClientProfile.class);
        backintent.putExtra("firstname", firstname);
        backintent.putExtra("lastname", lastname);
        backintent.putExtra("email", email);
        backintent.putExtra("phone", phone);
        // The client id goes out under the key "focusedclientid", although it was read here from
        // "clientid".
        backintent.putExtra("focusedclientid", focusedclientid);
        startActivity(backintent);
        finish();
    }

    /**
     * Shrinks the view to 65% around its centre in 50 ms, then the single reverse repeat grows it
     * back, about 100 ms in all; fillAfter keeps the end state, which is full size after the
     * reverse.
     */
    private void animateButton(View view) {
        // Apply scale animation.
        ScaleAnimation scaleDown = new ScaleAnimation(1.0f, 0.65f, 1.0f, 0.65f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setFillAfter(true);
        scaleDown.setDuration(50);
        scaleDown.setRepeatCount(1);
        scaleDown.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scaleDown);
    }

    /**
     * Only HTTP 201 counts as a deletion; another success code such as 200 shows the retry toast
     * and keeps the user here. The response body is not read.
     */
    private void deleteStyle()
    {
        startLoading();
        Call<ProfilePageFragment.UpdateResponse> call = apiService.deleteStyle(focusedstyleid);

        call.enqueue(new Callback<ProfilePageFragment.UpdateResponse>() {
            @Override
            public void onResponse(Call<ProfilePageFragment.UpdateResponse> call, Response<ProfilePageFragment.UpdateResponse> response) {
                if (response.isSuccessful()) {
                    int statusCode = response.code();

                    if (statusCode == 201) {
                        Toast.makeText(ImageViewActivity.this, "Style deleted", Toast.LENGTH_SHORT).show();
                        // goback finishes this activity, and endloading below still runs
                        // afterwards to hide the overlay.
                        goback();
                    }
                    else
                    {
                        Toast.makeText(ImageViewActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    }
                    endloading();
                }
                else{

                    // A 401 opens logoutActivity without finishing this one; any other error
                    // status just hides the overlay with no message.
                    if (response.code() == 401) {
                        Toast.makeText(ImageViewActivity.this, "Please login", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ImageViewActivity.this, logoutActivity.class);
                        startActivity(intent);
                    }
                    endloading();
                }
            }
            @Override
            public void onFailure(Call<ProfilePageFragment.UpdateResponse> call, Throwable t) {
                // Handle network errors (failure to connect to the server)
                endloading();
                // The overlay is hidden before ConnectionIssue opens, since this activity stays in
                // the back stack.
                Intent intent = new Intent(ImageViewActivity.this, ConnectionIssue.class);
                startActivity(intent);
            }
        });
    }

    //start loading
    private void startLoading()
    {
        // Hides the confirmation form but keeps loadinglayout visible, now with progressBar9,
        // while the delete request runs.
        findViewById(R.id.progressBar9).setVisibility(View.VISIBLE);
        deleteform.setVisibility(View.GONE);
        loadinglayout.setVisibility(View.VISIBLE);
    }

    //finished loading
    private void endloading()
    {
        findViewById(R.id.progressBar9).setVisibility(View.GONE);
        deleteform.setVisibility(View.GONE);
        loadinglayout.setVisibility(View.GONE);
    }
}
