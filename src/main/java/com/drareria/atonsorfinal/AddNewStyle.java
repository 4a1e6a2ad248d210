/*
 * Runs the screen where staff record a new style for one client: up to four photos, an optional
 * note and a set of chosen products. Photos sit in a shared BitmapArrayHolderNewStyle in the order
 * front 0, back 1, left 2, right 3, so they are still there when the screen is rebuilt after the
 * camera screen returns. The submit button shows a loading overlay, disables every view and calls
 * addNewStyle. addNewStyle builds a query URL, makes two JPEG copies of each photo and hands
 * everything to PostAddNewStyle. Its callback then picks the next screen from the response's
 * status.
 */
package com.drareria.atonsorfinal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewStyle extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult so that only the camera permission
     * request is handled there.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 500;

    private TextInputEditText notesInputText;

    private ImageView cameraopenimagebutton,
            closeclientprofilebuttonimageview,
            imageViewback,
            imageViewfront,
            imageViewleft,
            imageViewright,
            mainviewimage,
            openNotesbuttonImageview,
            addproductbutton,

            logoImage,



    mainviewcloseimagebutton,

    notesclosebuttonimageview,
            notesdonebuttonimageview;

    private TextView fullnameText,
            emailaddressText,
            phonenumberText,
            clearalltext,
            businessnametext;
    private FrameLayout addnewstyleimagebutton,
            imageviewframelayout,
            transparent_framelayout;

    /**
     * Shared instance read again on each open, tap and submit, and emptied slot by slot in
     * clearTexts.
     */
    private BitmapArrayHolderNewStyle bitmapHolderNewStyle;

    /**
     * Client fields come from getStringExtra, which returns null when an extra is absent, so the
     * "" defaults do not survive a launch without them.
     */
    private String focusedclientid = "",
    noteText = "",
    DrareRiaAPIUrl,
    firstname = "",
    lastname = "",
    email = "",
    phone = "";

    /**
     * Session values are loaded from SecureStorage only in addNewStyle, right before the request;
     * if storage fails they keep their previous values.
     */
    String token = "",
            uniqueloginid = "",
            staffId = "",
    businessid = "";

    private NestedScrollView mainLayout;

    /**
     * Set to 1 while the full-size photo overlay is shown and 0 otherwise; goback reads it to
     * decide whether back closes the overlay or leaves.
     */
    private int imageviewopen = 0;

    /**
     * Created enabled, so every system back press goes through goback until onDestroy removes it.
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

        // Set the layout for this activity
        setContentView(R.layout.add_new_style);
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;

        // Initialize SecureStorage
        try {
            // If SecureStorage cannot be built, the label keeps its layout text and the screen
            // still opens.
            SecureStorage secureStorage = new SecureStorage(this);
            businessnametext = findViewById(R.id.businessnametext);
            businessnametext.setText(secureStorage.getKeyBusinessname());

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }


        addnewstyleimagebutton = findViewById(R.id.addnewclientimagebutton);
        // Loading starts before addNewStyle; every exit of that method calls endLoading: the
        // missing-photo check, both callback methods, and the final call after the status
        // branches.
        addnewstyleimagebutton.setOnClickListener(view -> {

            animateButton(view);
            startLoading();

            addNewStyle();

        });


        // Retrieve the data from the Intent
        Intent intent = getIntent();
        firstname = intent.getStringExtra("firstname");
        lastname = intent.getStringExtra("lastname");
        email = intent.getStringExtra("email");
        phone = intent.getStringExtra("phone");
        String clear = intent.getStringExtra("clear");
        focusedclientid = intent.getStringExtra("focusedclientid");

        fullnameText = findViewById(R.id.fullname);
        // Joins with one space, so "Ana" and "Li" give "Ana Li"; a missing extra prints as "null".
        fullnameText.setText(firstname + " " + lastname);

        emailaddressText = findViewById(R.id.emailaddress);
        emailaddressText.setText(email);

        phonenumberText = findViewById(R.id.phonenumber);
        phonenumberText.setText(phone);

        clearalltext = findViewById(R.id.clearalltext);
        imageViewleft = findViewById(R.id.image_view_left);
        imageViewright = findViewById(R.id.image_view_right);
        imageViewfront = findViewById(R.id.image_view_front);
        imageViewback = findViewById(R.id.image_view_back);
        transparent_framelayout = findViewById(R.id.transparent_framelayout);
        notesInputText = findViewById(R.id.notesInputText);

        notesclosebuttonimageview = findViewById(R.id.notesclosebuttonimageview);
        // Closing discards both the draft text and the confirmed note, and sets the icon back to
        // the empty-notes image.
        notesclosebuttonimageview.setOnClickListener(v -> {
            animateButton(v);
            findViewById(R.id.headterText).setVisibility(View.VISIBLE);
            transparent_framelayout.setVisibility(View.GONE);
            notesInputText.setText(""); // Clear the notes text

            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesInputText.getWindowToken(), 0);

            noteText = "";
            changenotesicon();
        });

        openNotesbuttonImageview = findViewById(R.id.openNotesbuttonImageview);
        openNotesbuttonImageview.setOnClickListener(v -> {
            animateButton(v);
            findViewById(R.id.headterText).setVisibility(View.GONE);
            transparent_framelayout.setVisibility(View.VISIBLE);

            // Show the keyboard and ensure the input is in focus
            notesInputText.requestFocus();
            // Showing the keyboard is posted to the view's queue so it runs after the focus
            // request has taken effect.
            notesInputText.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(notesInputText, InputMethodManager.SHOW_IMPLICIT);
            });
        });

        notesdonebuttonimageview = findViewById(R.id.notesdonebuttonimageview);
        notesdonebuttonimageview.setOnClickListener(v -> {
            animateButton(v);
            // setNotesText enforces the length limit; the header is shown again even when the note
            // is rejected and the overlay stays open.
            setNotesText(notesInputText.getText().toString());
            findViewById(R.id.headterText).setVisibility(View.VISIBLE);
        });

        cameraopenimagebutton = findViewById(R.id.cameraopenimagebutton);
        cameraopenimagebutton.setOnClickListener(view -> {
            if (checkPermissions()) {
                openCamera();
            } else {
                requestPermissions();
            }
        });

        // A tap shows the stored photo at full size, or starts a capture when that slot is still
        // empty.
        imageViewleft.setOnClickListener(view -> {
            openImageView("left");

            animateButton(view);
        });

        imageViewright.setOnClickListener(view -> {
            openImageView("right");

            animateButton(view);
        });

        imageViewfront.setOnClickListener(view -> {
            openImageView("front");
            animateButton(view);
        });

        imageViewback.setOnClickListener(view -> {
            openImageView("back");
            animateButton(view);
        });

        addproductbutton = findViewById(R.id.addproductbutton);
        // Opens the product selector, which reads these client extras and hands them back.
        addproductbutton.setOnClickListener(view -> {
            Intent productsIntent = new Intent(AddNewStyle.this, suggestproduct_activity.class);
            productsIntent.putExtra("focusedclientid", focusedclientid);
            productsIntent.putExtra("firstname", firstname);
            productsIntent.putExtra("lastname", lastname);
            productsIntent.putExtra("email", email);
            productsIntent.putExtra("phone", phone);
            startActivity(productsIntent);
            animateButton(view);
        });

        cameraopenimagebutton.setOnClickListener(view -> {
            openCamera();
            animateButton(view);
        });

        // Access the singleton instance of BitmapArrayHolderNewStyle
        bitmapHolderNewStyle = BitmapArrayHolderNewStyle.getInstance();

        // Get the bitmap array
        Bitmap[] bitmapArrayNewStyle = bitmapHolderNewStyle.getBitmapArrayNewStyle();

        // Check if any of the images is not null and set the views and button accordingly
        if (bitmapArrayNewStyle[0] != null) {
            // Any single filled slot is enough to switch the camera icon to its done image.
            imageViewfront.setVisibility(View.VISIBLE);
            imageViewfront.setImageBitmap(bitmapArrayNewStyle[0]);
            cameraopenimagebutton.setImageResource(R.drawable.cameradoneimage);
        }

        if (bitmapArrayNewStyle[1] != null) {
            imageViewback.setVisibility(View.VISIBLE);
            imageViewback.setImageBitmap(bitmapArrayNewStyle[1]);
            cameraopenimagebutton.setImageResource(R.drawable.cameradoneimage);
        }

        if (bitmapArrayNewStyle[2] != null) {
            imageViewleft.setVisibility(View.VISIBLE);
            imageViewleft.setImageBitmap(bitmapArrayNewStyle[2]);
            cameraopenimagebutton.setImageResource(R.drawable.cameradoneimage);
        }

        if (bitmapArrayNewStyle[3] != null) {
            imageViewright.setVisibility(View.VISIBLE);
            imageViewright.setImageBitmap(bitmapArrayNewStyle[3]);
            cameraopenimagebutton.setImageResource(R.drawable.cameradoneimage);
        }

        imageviewframelayout = findViewById(R.id.imageviewframelayout);
        mainviewimage = findViewById(R.id.mainviewimage);

        mainviewcloseimagebutton = findViewById(R.id.mainviewcloseimagebutton);
        mainviewcloseimagebutton.setOnClickListener(view -> {
            closeImageView();
            animateButton(view);
        });


        //buttons overlays
        closeclientprofilebuttonimageview = findViewById(R.id.closeclientprofilebuttonimageview);
        closeclientprofilebuttonimageview.setOnClickListener(view -> {
            goback();
            animateButton(view);

        });

        // Root of the form; startLoading and endLoading enable or disable it and every view inside
        // it.
        mainLayout = findViewById(R.id.addnewstyleclientlayout);


        // Clears the note, all four photos and the product selection in one step.
        clearalltext.setOnClickListener(view -> {
            clearTexts();
            animateButton(view);
        });

        // Handle back button press using OnBackPressedCallback
        getOnBackPressedDispatcher().addCallback(this, callback);


        // Clear everything if the clear extra asks for it
        if (clear != null && clear.equals("clear")) {
            // Must run after addproductbutton, the notes views and the thumbnails are bound,
            // because clearTexts touches all of them.
            clearTexts();
        }

        // Set up the click listener to hide the imageviewframelayout
        imageviewframelayout.setOnClickListener(v -> {
            // Tapping anywhere on the overlay closes it, the same as the close button.
            imageviewframelayout.setVisibility(View.GONE);

            imageviewopen = 0;
        });


        //set Logo
        PremiumUIOperations premiumUIOperations = new PremiumUIOperations(this);
        logoImage = findViewById(R.id.logoImage);
        // The logo resource id comes from PremiumUIOperations.
        logoImage.setImageResource(premiumUIOperations.getLogo());



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove the back-press callback
        callback.remove();
    }


    private void setNotesText(String text) {
        // A note of exactly 250 characters is accepted and 251 is rejected. On rejection the
        // overlay and keyboard stay up and noteText keeps its previous value.
        if (text.length() > 250) {
            Toast.makeText(this, "Notes cannot be more than 250 characters!", Toast.LENGTH_SHORT).show();
        } else {
            noteText = text;
            transparent_framelayout.setVisibility(View.GONE);
            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesInputText.getWindowToken(), 0);
            changenotesicon();
        }
    }

    private void changenotesicon() {
        // The icon follows the confirmed note in noteText, not the draft in the input box.
        if (noteText.length() > 0) {
            openNotesbuttonImageview.setImageResource(R.drawable.notesdoneimage);
        } else {
            openNotesbuttonImageview.setImageResource(R.drawable.addnotesbuttonimage);
        }
    }




    /**
     * Recurses through every descendant, so no control takes taps while loading. Passing true
     * enables every view regardless of its earlier state.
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

    private boolean checkPermissions() {
        // Both the camera and the external-storage write permission must be granted for this to
        // return true.
        int cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // grantResults can be empty when the permission dialog is dismissed; that case takes
            // the toast branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, open the camera
                openCamera();
            } else {
                // Permission not granted, handle accordingly
                Toast.makeText(this, "Camera and storage permissions are required to use the camera", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openCamera() {

        // Forwards the client id, names, email and phone to CameraActivityNewStyle.
        Intent intent = new Intent(AddNewStyle.this, CameraActivityNewStyle.class);
        //pass focused client id to camera activity
        intent.putExtra("focusedclientid", focusedclientid);
        intent.putExtra("firstname", firstname);
        intent.putExtra("lastname", lastname);
        intent.putExtra("email", email);
        intent.putExtra("phone", phone);
        startActivity(intent);
    }

    private void openImageView(String frontorbackorleftorright) {

        // The array is read on each call so the overlay shows the latest photo in the slot.
        Bitmap[] bitmapArrayNewStyle = bitmapHolderNewStyle.getBitmapArrayNewStyle();

        // Front maps to slot 0, back to 1, left to 2 and right to 3, matching the order used in
        // onCreate and addNewStyle.
        if (frontorbackorleftorright == "front") {
            if (bitmapArrayNewStyle[0] != null) {
                mainviewimage.setImageBitmap(bitmapArrayNewStyle[0]);

                imageviewframelayout.setVisibility(View.VISIBLE);
                imageviewopen = 1;
            }else{
                if (checkPermissions()) {
                    openCamera();
                } else {
                    requestPermissions();
                }
            }
        }
        if (frontorbackorleftorright == "back") {
            if (bitmapArrayNewStyle[1] != null) {
                mainviewimage.setImageBitmap(bitmapArrayNewStyle[1]);

                imageviewframelayout.setVisibility(View.VISIBLE);
                imageviewopen = 1;
            }else{
                if (checkPermissions()) {
                    openCamera();
                } else {
                    requestPermissions();
                }
            }
        }
        if (frontorbackorleftorright == "left") {
            if (bitmapArrayNewStyle[2] != null) {
                mainviewimage.setImageBitmap(bitmapArrayNewStyle[2]);

                imageviewframelayout.setVisibility(View.VISIBLE);
                imageviewopen = 1;
            }else{
                if (checkPermissions()) {
                    openCamera();
                } else {
                    requestPermissions();
                }
            }
        }
        if (frontorbackorleftorright == "right") {
            if (bitmapArrayNewStyle[3] != null) {
                mainviewimage.setImageBitmap(bitmapArrayNewStyle[3]);

                imageviewframelayout.setVisibility(View.VISIBLE);
                imageviewopen = 1;
            }else{
                if (checkPermissions()) {
                    openCamera();
                } else {
                    requestPermissions();
                }
            }
        }
    }

    /**
     * Same effect as tapping the overlay itself.
     */
    private void closeImageView() {
        imageviewframelayout.setVisibility(View.GONE);
        imageviewopen = 0;
    }

    private void goback() {
        // The first back press only closes the photo overlay; the next one opens ClientProfile
        // with the id and names, without email or phone.
        if (imageviewopen == 1) {
            imageviewframelayout.setVisibility(View.GONE);
            imageviewopen = 0;
        } else {
            Intent intent = new Intent(this, ClientProfile.class);
            // Pass data as extras
            intent.putExtra("focusedclientid", focusedclientid);
            intent.putExtra("firstname", firstname);
            intent.putExtra("lastname", lastname);
            startActivity(intent);
        }
    }


    /**
     * Holder for the note text handed to PostAddNewStyle with the images.
     */
    public static class NewStyleData {
        private String notes;

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }
    }

    private void addNewStyle() {
        // Collect selected products' product_ids
        List<String> selectedProductIds = new ArrayList<>();
        // Collects one id per selected product, in the order SelectedProductsManager returns them.
        for (productDTO product : SelectedProductsManager.getInstance().getSelectedProducts()) {
            selectedProductIds.add(product.getProductId());
        }

        // Read here rather than cached, so photos taken since onCreate are included.
        Bitmap[] bitmapArrayNewStyle = bitmapHolderNewStyle.getBitmapArrayNewStyle();

        // Check if image0 is null
        if (bitmapArrayNewStyle[0] == null) {
            // The front photo in slot 0 is required; the other three slots are optional.
            Toast.makeText(this, "Please add atleast one image", Toast.LENGTH_LONG).show();
            endLoading();
        } else {
            // Initialize SecureStorage
            try {
                // If storage fails, the request is still sent with whatever token and ids the
                // fields already held.
                SecureStorage secureStorage = new SecureStorage(this);
                token = secureStorage.getSessionToken();
                uniqueloginid = secureStorage.getUniqueLoginId();
                businessid = secureStorage.getBusinessId();
                staffId = secureStorage.getStaffId();
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }


            // Construct URL with query parameters
            String url = DrareRiaAPIUrl + "AddNewStyle.php?client_id=" + focusedclientid +
                    "&business_id=" + businessid +
                    "&staff_id=" + staffId +
                    "&products=" + Uri.encode(selectedProductIds.toString());

            // Compress each image
            Bitmap[] smallBitmapArray = new Bitmap[4]; // Assuming 4 images
            Bitmap[] originalBitmapArray = new Bitmap[4]; // Assuming 4 images

            // Each filled slot gets a full-quality copy and a quality-10 copy. Empty slots stay
            // null in both arrays, so positions 0 to 3 keep their meaning for PostAddNewStyle.
            for (int i = 0; i < bitmapArrayNewStyle.length; i++) {
                if (i < 4) {
                    if (i < 4) {
                        if (bitmapArrayNewStyle[i] != null) {
                            originalBitmapArray[i] = compressImage(bitmapArrayNewStyle[i], 100); // Adjust quality as needed
                            smallBitmapArray[i] = compressImage(bitmapArrayNewStyle[i], 10); // Adjust quality as needed
                        }
                    }
                }
            }

            // Prepare data for POST request
            NewStyleData newStyleData = new NewStyleData();
            // The note is the one confirmed with done (noteText), so text over 250 characters or
            // never confirmed is not sent.
            newStyleData.setNotes(noteText);

            // Call the POST request
            new PostAddNewStyle(url, token, uniqueloginid, this, originalBitmapArray, smallBitmapArray, newStyleData, new PostAddNewStyle.PostAddNewStyleCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Status "success", "notverified" and "notpremium" each lead to their own
                        // screen; any other status shows a generic toast.
                        JSONObject jsonResponse = new JSONObject(result);
                        if (jsonResponse.getString("status").equals("success")) {
                            // Clears the shared photos and product selection before leaving, so
                            // the next visit starts empty; the client id for ClientProfile is
                            // taken from the response.
                            clearTexts();
                            Toast.makeText(AddNewStyle.this, "New Style Added", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(AddNewStyle.this, ClientProfile.class);
                            intent.putExtra("focusedclientid", jsonResponse.getString("client_id"));
                            intent.putExtra("firstname", firstname);
                            intent.putExtra("lastname", lastname);
                            startActivity(intent);
                        } else if (jsonResponse.getString("status").equals("notverified")) {
                            endLoading();
                            Toast.makeText(AddNewStyle.this, "Please verify your account", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(AddNewStyle.this, Verification_activity.class);
                            startActivity(intent);
                        } else if (jsonResponse.getString("status").equals("notpremium")) {
                            endLoading();
                            // Go to the premium error activity
                            Intent intent = new Intent(AddNewStyle.this, PremiumError.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(AddNewStyle.this, "Something Went wrong", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(AddNewStyle.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    }
                    // Runs after every branch, including a response that is not valid JSON.
                    endLoading();
                }

                @Override
                public void onError(String errorMessage) {
                    // The error text from PostAddNewStyle is appended to the toast.
                    Toast.makeText(AddNewStyle.this, "Please Check Your Internet Connection " + errorMessage, Toast.LENGTH_LONG).show();
                    endLoading();
                }
            }).execute();
        }

    }

    /**
     * The overlay covers the form while the recursive disable blocks input underneath it.
     */
    private void startLoading() {
        View loadingLayout = findViewById(R.id.transparentloadinglayout);
        loadingLayout.setVisibility(View.VISIBLE);
        setViewAndChildrenEnabled(mainLayout, false);
    }

    private void endLoading() {
        View loadingLayout = findViewById(R.id.transparentloadinglayout);
        loadingLayout.setVisibility(View.GONE);
        setViewAndChildrenEnabled(mainLayout, true);
    }

    private void animateButton(View v) {
        // Scales to 65% around the centre over 50 ms, then reverses for another 50 ms. fillAfter
        // keeps the last frame, which after the reverse is full size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.65f, 1f, 0.65f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(50);
        scaleAnimation.setRepeatCount(1); // 1 to repeat twice (once for scaling down, once for scaling back)
        scaleAnimation.setRepeatMode(Animation.REVERSE); // Reverses the animation to go back to original state
        v.startAnimation(scaleAnimation);
    }

    /**
     * Thumbnails go back to their placeholder drawables but stay visible. The photo overlay is not
     * closed here.
     */
    private void clearTexts() {

        notesInputText.setText("");
        noteText = "";
        imageViewfront.setImageResource(R.drawable.frontface);
        imageViewback.setImageResource(R.drawable.back);
        imageViewleft.setImageResource(R.drawable.left);
        imageViewright.setImageResource(R.drawable.right);
        openNotesbuttonImageview.setImageResource(R.drawable.addnotesbuttonimage);
        cameraopenimagebutton.setImageResource(R.drawable.camera22);

        bitmapHolderNewStyle = BitmapArrayHolderNewStyle.getInstance();
        bitmapHolderNewStyle.updateBitmapNewStyle(0, null);
        bitmapHolderNewStyle.updateBitmapNewStyle(1, null);
        bitmapHolderNewStyle.updateBitmapNewStyle(2, null);
        bitmapHolderNewStyle.updateBitmapNewStyle(3, null);

        addproductbutton.setImageResource(R.drawable.productslogo);
        SelectedProductsManager.getInstance().clearSelectedProductsCount();


    }

    /**
     * Round-trips through JPEG at the given quality (0 to 100), so the returned Bitmap is a newly
     * decoded image carrying that quality's artifacts. decodeByteArray returns null if decoding
     * fails.
     */
    private Bitmap compressImage(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        byte[] byteArray = stream.toByteArray();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

}
