/*
 * Builds the screen for entering a new client: name, email, phone, an optional note of up to 250
 * characters and up to four photos held in the shared BitmapArrayHolder slots (0 front, 1 back, 2
 * left, 3 right). Before the camera opens, setDetails copies the typed values into the
 * ClientDetailsManager draft, and getDetails puts them back when the view is built, so they
 * survive the trip to CameraActivity. On submit, addNewClient checks the names, reads credentials
 * from SecureStorage, compresses each photo twice and hands everything to PostAddNewClient. The
 * callback then picks the next screen from the returned status. startLoading and endLoading
 * disable and re-enable the whole form around the request.
 */
package com.drareria.atonsorfinal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddClientFragment extends Fragment {

    /**
     * Bounds both the compression loop in addNewClient and the size of the two arrays sent to
     * PostAddNewClient, one entry per photo slot.
     */
    private static final int MAX_IMAGES = 4; // Define the maximum number of images
    private EditText editTextFirstName, editTextLastName, editTextEmail, editTextPhone;
    private String DrareRiaAPIUrl;
    private ProgressBar progressBar2;
    private ImageView imageViewleft, imageViewright, imageViewfront, imageViewback;
    private int imageCounter = 0;
    /**
     * Shared singleton whose four slots hold the captured photos: 0 front, 1 back, 2 left, 3
     * right. This fragment reads the slots to show thumbnails, to open the viewer and to upload,
     * and empties them in clearTexts.
     */
    private BitmapArrayHolder bitmapHolder;
    private ImageView cameraopenimagebutton,openNotesbuttonImageview;
    private TextView clearalltext, businessnametext;
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 100;
    private FrameLayout imageviewframelayout,addnewclientimagebutton;
    private ImageView mainviewimage, mainviewcloseimagebutton;
    private TextInputEditText notesInputText;
    private FrameLayout transparent_framelayout;
    private ImageView notesclosebuttonimageview;
    private ImageView notesdonebuttonimageview;
    private NestedScrollView mainLayout;
    /**
     * Committed note text. It is set only when Done passes the 250-character check, when Cancel
     * clears it, or when the draft is restored. Until then, text being typed stays in
     * notesInputText. addNewClient sends this value.
     */
    private String noteText = "";
    /**
     * 1 while the full-size photo viewer is shown, 0 otherwise; goBack reads it to decide whether
     * a back press closes the viewer.
     */
    private int imageviewopen = 0;
    private ImageView logoImage;

    /**
     * Receives the client returned by a successful add, in the onSuccess branch of addNewClient's
     * callback.
     */
    private RecentClientsHolder recentClientsHolder;

    /**
     * Plain holder for the form values handed to PostAddNewClient; each field stays null until its
     * setter runs.
     */
    public static class NewClientData {
        private String firstName;
        private String lastName;
        private String emailAddress;
        private String phoneNumber;
        private String notes;

        // Getters
        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getNotes() {
            return notes;
        }

        // Setters
        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }
    }

    public AddClientFragment() {}

    /**
     * Only inflates the layout and keeps the scroll container; every other view is found and wired
     * in onViewCreated. An optional "message" argument is only logged.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.addnewclient, container, false);

        // Retrieve the arguments from the Bundle
        Bundle args = getArguments();
        if (args != null) {
            String message = args.getString("message");
            Log.d("AddClientFragment", "String Data: " + message);
        }

        // Kept so startLoading and endLoading can disable or enable every view inside it.
        mainLayout = rootView.findViewById(R.id.addclientlayout);


        return rootView;



    }






    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Added with the view lifecycle owner, so the dispatcher drops it when this view is
        // destroyed. It is always enabled, so while the view exists every back press on this
        // screen reaches goBack.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                goBack();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);



        // Base URL to which addNewClient appends the AddNewClient endpoint.
        DrareRiaAPIUrl = Constants.DrareRiaAPIUrl;
        //businessname
        try {
            // If SecureStorage cannot be created or read, the business name keeps its layout text
            // and the error is only printed.
            SecureStorage secureStorage = new SecureStorage(getContext());
            businessnametext = view.findViewById(R.id.businessnametext);
            businessnametext.setText(secureStorage.getKeyBusinessname());
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();

        }






        imageViewleft = view.findViewById(R.id.image_view_left);
        imageViewright = view.findViewById(R.id.image_view_right);
        imageViewfront = view.findViewById(R.id.image_view_front);
        imageViewback = view.findViewById(R.id.image_view_back);

        cameraopenimagebutton = view.findViewById(R.id.cameraopenimagebutton);
        // With CAMERA granted the camera opens at once; without it the system prompt is shown, and
        // onRequestPermissionsResult opens the camera once it is granted.
        cameraopenimagebutton.setOnClickListener(viewImage -> {
            // Check and request permissions when the image view is clicked
            if (checkPermissions()) {
                // Permissions are granted, continue with your camera logic
                openCamera();
            } else {
                // Request permissions
                requestPermissions();
            }
        });

        // Each side tap shows that side's stored photo full size, or starts the camera when its
        // slot is empty; see openImageView for the side-to-slot mapping.
        imageViewleft.setOnClickListener(viewImage -> {
            openImageView("left");
            animateButton(viewImage);
        });

        imageViewright.setOnClickListener(viewImage -> {
            openImageView("right");
            animateButton(viewImage);
        });

        imageViewfront.setOnClickListener(viewImage -> {
            openImageView("front");
            animateButton(viewImage);
        });

        imageViewback.setOnClickListener(viewImage -> {
            openImageView("back");
            animateButton(viewImage);
        });


        addnewclientimagebutton = view.findViewById(R.id.addnewclientimagebutton23);
        addnewclientimagebutton.setOnClickListener(viewImage -> {
            startLoading();
            animateButton(viewImage);
            addNewClient();
        });


        // Read each time the view is built, so the thumbnails match whatever the slots hold at
        // that moment.
        bitmapHolder = BitmapArrayHolder.getInstance();
        Bitmap[] bitmapArray = bitmapHolder.getBitmapArray();

        // Access the bitmap using the getter
        if(bitmapArray[0] != null){
            imageViewfront.setVisibility(View.VISIBLE);
            imageViewfront.setImageBitmap(bitmapArray[0]);
            cameraopenimagebutton.setImageResource(R.drawable.cameradoneimage);
        }

        if(bitmapArray[1] != null){
            imageViewback.setVisibility(View.VISIBLE);
            imageViewback.setImageBitmap(bitmapArray[1]);
            cameraopenimagebutton.setImageResource(R.drawable.cameradoneimage);
        }

        if(bitmapArray[2] != null){
            imageViewleft.setVisibility(View.VISIBLE);
            imageViewleft.setImageBitmap(bitmapArray[2]);
            cameraopenimagebutton.setImageResource(R.drawable.cameradoneimage);
        }

        if(bitmapArray[3] != null){
            imageViewright.setVisibility(View.VISIBLE);
            imageViewright.setImageBitmap(bitmapArray[3]);
            cameraopenimagebutton.setImageResource(R.drawable.cameradoneimage);
        }

        // Replaces the listener set above on the same button, because a View keeps only one click
        // listener. From here on a camera tap calls openCamera directly, without the permission
        // check, and plays the press animation.
        cameraopenimagebutton = view.findViewById(R.id.cameraopenimagebutton);
        cameraopenimagebutton.setOnClickListener(viewImage -> {
            openCamera();
            animateButton(viewImage);
        });

        imageviewframelayout = view.findViewById(R.id.imageviewframelayout);
        mainviewimage = view.findViewById(R.id.mainviewimage);
        mainviewcloseimagebutton = view.findViewById(R.id.mainviewcloseimagebutton);
        // The close button and a tap anywhere on the overlay, wired further down, both hide the
        // viewer and reset imageviewopen to 0.
        mainviewcloseimagebutton.setOnClickListener(viewImage -> {
            closeImageView();
        });

        notesInputText = view.findViewById(R.id.notesInputText);
        transparent_framelayout = view.findViewById(R.id.transparent_framelayout);

        openNotesbuttonImageview = view.findViewById(R.id.openNotesbuttonImageview);
        // Opening the notes editor hides the submit, notes, camera and clear controls and the four
        // input fields, then shows the overlay that holds notesInputText. The keyboard request is
        // posted so that it runs after the focus change has reached the field.
        openNotesbuttonImageview.setOnClickListener(viewImage -> {
            view.findViewById(R.id.addnewclientimagebutton23).setVisibility(View.GONE);
            view.findViewById(R.id.openNotesbuttonImageview).setVisibility(View.GONE);
            view.findViewById(R.id.cameraopenimagebutton).setVisibility(View.GONE);
            view.findViewById(R.id.clearalltext).setVisibility(View.GONE);
            view.findViewById(R.id.editTextfirstname).setVisibility(View.GONE);
            view.findViewById(R.id.editTextlastname).setVisibility(View.GONE);
            view.findViewById(R.id.editTextTextEmailAddress).setVisibility(View.GONE);
            view.findViewById(R.id.editTextPhone).setVisibility(View.GONE);
            transparent_framelayout.setVisibility(View.VISIBLE);
            notesInputText.requestFocus();
            notesInputText.post(() -> {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(notesInputText, InputMethodManager.SHOW_IMPLICIT);
            });
        });

        notesclosebuttonimageview = view.findViewById(R.id.notesclosebuttonimageview);
        // Cancel restores the hidden controls and discards both the typed text and the saved
        // noteText. It also hides the keyboard and sets the notes icon back to its empty state
        // through changenotesicon.
        notesclosebuttonimageview.setOnClickListener(viewImage -> {
            animateButton(viewImage);
            view.findViewById(R.id.addnewclientimagebutton23).setVisibility(View.VISIBLE);
            view.findViewById(R.id.openNotesbuttonImageview).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cameraopenimagebutton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.clearalltext).setVisibility(View.VISIBLE);
            view.findViewById(R.id.editTextfirstname).setVisibility(View.VISIBLE);
            view.findViewById(R.id.editTextlastname).setVisibility(View.VISIBLE);
            view.findViewById(R.id.editTextTextEmailAddress).setVisibility(View.VISIBLE);
            view.findViewById(R.id.editTextPhone).setVisibility(View.VISIBLE);
            transparent_framelayout.setVisibility(View.GONE);
            notesInputText.setText("");
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(notesInputText.getWindowToken(), 0);
            noteText = "";
            view.findViewById(R.id.addnewclientimagebutton23).setVisibility(View.VISIBLE);
            changenotesicon();
        });

        notesdonebuttonimageview = view.findViewById(R.id.notesdonebuttonimageview);
        // Done saves the text through setNotesText before restoring the controls. Over 250
        // characters, setNotesText shows a toast and leaves the overlay open and noteText
        // unchanged, but the controls below are still set visible.
        notesdonebuttonimageview.setOnClickListener(viewImage ->{
            setNotesText(notesInputText.getText().toString());
            animateButton(viewImage);
            view.findViewById(R.id.addnewclientimagebutton23).setVisibility(View.VISIBLE);
            view.findViewById(R.id.openNotesbuttonImageview).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cameraopenimagebutton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.clearalltext).setVisibility(View.VISIBLE);
            view.findViewById(R.id.editTextfirstname).setVisibility(View.VISIBLE);
            view.findViewById(R.id.editTextlastname).setVisibility(View.VISIBLE);
            view.findViewById(R.id.editTextTextEmailAddress).setVisibility(View.VISIBLE);
            view.findViewById(R.id.editTextPhone).setVisibility(View.VISIBLE);
        });

        recentClientsHolder = RecentClientsHolder.getInstance(getContext());


        progressBar2 = view.findViewById(R.id.progressBar2);
        // getView() returns the same root view passed to this method, because the fragment stores
        // it before calling onViewCreated.
        editTextFirstName = getView().findViewById(R.id.editTextfirstname);
        editTextLastName = getView().findViewById(R.id.editTextlastname);
        editTextEmail = getView().findViewById(R.id.editTextTextEmailAddress);
        editTextPhone = getView().findViewById(R.id.editTextPhone);

        // Must run after the four input fields, notesInputText and openNotesbuttonImageview have
        // been found, since it writes into all of them.
        getDetails();



        clearalltext = getView().findViewById(R.id.clearalltext);
        clearalltext.setOnClickListener(view1 -> {
            clearTexts();
            animateButton(view1);
        });

        // Tapping anywhere on the open viewer closes it the same way as the close button.
        imageviewframelayout.setOnClickListener(viewImage -> {
            imageviewframelayout.setVisibility(View.GONE);
            imageviewopen = 0;
        });

        PremiumUIOperations premiumUIOperations = new PremiumUIOperations(getContext());

        logoImage = view.findViewById(R.id.logoImage);
        // The logo resource id comes from PremiumUIOperations.
        logoImage.setImageResource(premiumUIOperations.getLogo());
    }





    /**
     * The result depends on the CAMERA permission alone.
     */
    private boolean checkPermissions() {
        // Check if the camera permission is granted
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for CAMERA first and WRITE_EXTERNAL_STORAGE second under REQUEST_CAMERA_PERMISSION.
     * Because the fragment's own requestPermissions is used, the answer arrives in
     * onRequestPermissionsResult below.
     */
    private void requestPermissions() {
        // Request both camera and storage permissions
        requestPermissions(new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, REQUEST_CAMERA_PERMISSION);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // grantResults[0] is the CAMERA answer, because CAMERA is first in the request array.
            // An empty array, as when the request is interrupted, falls to the denial toast. The
            // storage answer at index 1 is not read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission granted, continue with your camera logic
                openCamera();
            } else {
                // Camera permission denied
                Toast.makeText(getContext(), "Camera and storage permissions are required to use the camera", Toast.LENGTH_SHORT).show();
            }
        }
    }

    static final int REQUEST_IMAGE_CAPTURE = 1;
    private Uri photoURI;

    /**
     * setDetails copies the typed fields and noteText into the shared draft before CameraActivity
     * starts, so getDetails can refill the form the next time this view is created.
     */
    private void openCamera() {
        setDetails();

        Intent intent = new Intent(getContext(), CameraActivity.class);
        startActivity(intent);

    }




    // Method to handle the click event of the image view
    private void onImageViewClicked(ImageView imageView) {
        // Start the CameraActivity when the image view is clicked
        Intent intent = new Intent(getContext(), CameraActivity.class);
        startActivity(intent);
    }


    private Bitmap getBitmapFromDrawable(@NonNull BitmapDrawable bitmapDrawable) {
        if (bitmapDrawable instanceof BitmapDrawable) {
            return bitmapDrawable.getBitmap();
        }
        return null;
    }



    /**
     * Runs on the submit tap after startLoading. Each early return for an invalid name calls
     * endLoading, so the form becomes usable again with the bad field marked.
     */
    private void addNewClient() {
        // Perform validation on input fields
        String firstName = editTextFirstName.getText().toString().trim();
        String lastName = editTextLastName.getText().toString().trim();
        String emailAddress = editTextEmail.getText().toString();
        String phone = editTextPhone .getText().toString();
        String notes = noteText;

        // Only ASCII letters pass, at least one. "Anna" is accepted, while "Anna Marie", "O'Neil"
        // or "Zoë" fail; the field is then cleared and shows a red "Required!" hint. The isEmpty
        // test and the regex both reject an empty string.
        if (firstName.isEmpty() || !firstName.matches("^[A-Za-z]{1,}$")) {
            editTextFirstName.setText("");
            editTextFirstName.setHintTextColor(Color.parseColor("#cc0000"));
            editTextFirstName.setHint("Required!");

            endLoading();
            return;
        }

        // Same rule as the first name. Email and phone are not validated or trimmed; notes are the
        // saved noteText, which setNotesText has kept within 250 characters.
        if (lastName.isEmpty() || !lastName.matches("^[A-Za-z]{1,}$")) {
            editTextLastName.setText("");
            editTextLastName.setHintTextColor(Color.parseColor("#cc0000"));
            editTextLastName.setHint("Required!");

            endLoading();
            return;
        }

        // Get the bitmap array
        Bitmap[] bitmapArray = bitmapHolder.getBitmapArray();

        NewClientData newClientData = new NewClientData();
        newClientData.setFirstName(firstName);
        newClientData.setLastName(lastName);
        newClientData.setEmailAddress(emailAddress);
        newClientData.setPhoneNumber(phone);
        newClientData.setNotes(notes);

        // The click handler already called startLoading, so this call is repeated. Every outcome
        // of the callback below, while this fragment is attached, calls endLoading, which enables
        // the layout again.
        startLoading();

        // Credentials default to empty strings. If SecureStorage throws, the request is still
        // built and sent with those empty values.
        SecureStorage secureStorage = null;
        String sessionToken = "";
        String uniqueLoginId = "";
        String businessId = "";
        String staffId = "";

        try {
            secureStorage = new SecureStorage(getContext());
            sessionToken = secureStorage.getSessionToken();
            uniqueLoginId = secureStorage.getUniqueLoginId();
            staffId = secureStorage.getStaffId();
            businessId = secureStorage.getBusinessId();


        } catch (GeneralSecurityException | IOException e) {
            // Handle the exception
            e.printStackTrace();
        }

        PostAddNewClient.PostAddNewClientCallback callback = new PostAddNewClient.PostAddNewClientCallback() {
            @Override
            public void onSuccess(String result) {
                // Each callback path first checks isAdded, so getContext, startActivity and the
                // views are not touched after the fragment has left its activity. In that case the
                // form stays in its loading state.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The status value picks the outcome: success, unauth, notverified,
                    // notpremium, or anything else for the generic error. A missing status or
                    // client field throws JSONException; the catch below then ends loading and
                    // shows the same generic toast.
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // Client added successfully
                        String clientPhone = jsonObject.getString("client_phone");
                        String clientEmail = jsonObject.getString("client_email");
                        String clientId = jsonObject.getString("client_id");
                        String clientFirstName = jsonObject.getString("client_firstname");
                        String clientLastName = jsonObject.getString("client_lastname");

                        Item newClient = new Item();
                        newClient.setPhone(clientPhone);
                        newClient.setEmail(clientEmail);
                        newClient.setClientId(clientId);
                        newClient.setFirstName(clientFirstName);
                        newClient.setLastName(clientLastName);

                        // The new client joins the recent list before the form is cleared and the
                        // profile opens.
                        recentClientsHolder.addRecentClient(newClient);


                        endLoading();
                        // clearTexts also empties the shared draft and the four photo slots, so
                        // the next visit to this screen starts blank.
                        clearTexts();
                        Toast.makeText(getContext(), "Client Added", Toast.LENGTH_LONG).show();
                        // The profile screen gets the id, names, email and phone as returned by
                        // the server, not as typed into the form.
                        Intent intent = new Intent(getContext(), ClientProfile.class);
                        intent.putExtra("focusedclientid", jsonObject.getString("client_id"));
                        intent.putExtra("firstname", jsonObject.getString("client_firstname"));
                        intent.putExtra("lastname", jsonObject.getString("client_lastname"));
                        intent.putExtra("email", jsonObject.getString("client_email"));
                        intent.putExtra("phone", jsonObject.getString("client_phone"));

                        startActivity(intent);
                    } else if (status.equals("unauth")) {

                        endLoading();
                        // An unauth status sends the user to StartupActivity without a message.
                        Intent intent = new Intent(getContext(), StartupActivity.class);
                        startActivity(intent);
                    } else if (status.equals("notverified")) {

                        endLoading();
                        Toast.makeText(getContext(), "Please verify your account", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getContext(), Verification_activity.class);
                        startActivity(intent);
                    } else if(status.equals("notpremium")){
                        endLoading();
                        Intent intent = new Intent(getContext(), PremiumError.class);
                        startActivity(intent);

                    }
                    else {

                        endLoading();
                        Toast.makeText(getContext(), "Something Went wrong, Please try again.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                    endLoading();
                    Toast.makeText(getContext(), "Something Went wrong, Please try again.", Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onError(String errorMessage) {
                if (!isAdded()) return;

                endLoading();
                // errorMessage is appended directly after the fixed text.
                Toast.makeText(getContext(), "Please Check Your Internet Connection " + errorMessage, Toast.LENGTH_LONG).show();
            }
        };




        // Both arrays keep slot positions. For example, with only front and left filled, entries 0
        // and 2 are set and 1 and 3 stay null. Each filled slot yields a quality-100 JPEG copy and
        // a quality-10 JPEG copy with the same pixel size. Both loop bounds stop at MAX_IMAGES
        // even if the holder's array were longer.
        Bitmap[] compressedBitmapArray = new Bitmap[MAX_IMAGES];

        Bitmap[] smallBitmapArray = new Bitmap[MAX_IMAGES];
        for (int i = 0; i < bitmapArray.length && i < MAX_IMAGES; i++) {
            if (bitmapArray[i] != null && i < MAX_IMAGES) {
                compressedBitmapArray[i] = compressImage(bitmapArray[i], 100); // Compress each image
                smallBitmapArray[i] = compressImage(bitmapArray[i], 10); // Compress each image
            }
        }

        // Business and staff ids travel in the query string, while the session token and login id
        // go to PostAddNewClient as separate arguments.
        String addNewClientEndpoint = DrareRiaAPIUrl + "AddNewClient.php?business_id=" + businessId + "&staff_id=" + staffId;


        // Every result PostAddNewClient reports goes to the callback above, which ends the loading
        // state.
        new PostAddNewClient(addNewClientEndpoint, sessionToken,uniqueLoginId, getContext(),compressedBitmapArray, smallBitmapArray, newClientData, callback).execute();
    }



    /**
     * The == tests compare references. They match only because every caller passes one of the
     * literals "front", "back", "left" or "right", and identical literals are the same interned
     * String. The mapping is front 0, back 1, left 2, right 3. A filled slot opens the full-size
     * viewer; an empty one goes the camera route, asking for permission first if CAMERA is not
     * granted.
     */
    private void openImageView(String imageside) {

        Bitmap[] bitmapArray = bitmapHolder.getBitmapArray();

        if(imageside=="front"){
            if(bitmapArray[0] != null){
                mainviewimage.setImageBitmap(bitmapArray[0]);
                imageviewframelayout.setVisibility(View.VISIBLE);
                imageviewopen = 1;

            }else {
                if (checkPermissions()) {
                    // Permissions are granted, continue with your camera logic
                    openCamera();
                } else {
                    // Request permissions
                    requestPermissions();
                }
            }
        }

        if(imageside=="back"){
            if(bitmapArray[1] != null){
                mainviewimage.setImageBitmap(bitmapArray[1]);
                imageviewframelayout.setVisibility(View.VISIBLE);
                imageviewopen = 1;
            }else {
                if (checkPermissions()) {
                    // Permissions are granted, continue with your camera logic
                    openCamera();
                } else {
                    // Request permissions
                    requestPermissions();
                }
            }
        }

        if(imageside=="left"){
            if(bitmapArray[2] != null){
                mainviewimage.setImageBitmap(bitmapArray[2]);
                imageviewframelayout.setVisibility(View.VISIBLE);
                imageviewopen = 1;

            }else {

                if (checkPermissions()) {
                    // Permissions are granted, continue with your camera logic
                    openCamera();
                } else {
                    // Request permissions
                    requestPermissions();
                }
            }

        }

        if(imageside=="right"){
            if(bitmapArray[3] != null){
                mainviewimage.setImageBitmap(bitmapArray[3]);
                imageviewframelayout.setVisibility(View.VISIBLE);
                imageviewopen = 1;
            }else {
                if (checkPermissions()) {
                    // Permissions are granted, continue with your camera logic
                    openCamera();
                } else {
                    // Request permissions
                    requestPermissions();
                }
            }
        }
    }

    /**
     * Same reset as tapping the overlay: hides the viewer and sets imageviewopen back to 0.
     */
    private void closeImageView(){
        imageviewframelayout.setVisibility(View.GONE);
        imageviewopen = 0;
    }

    /**
     * Example: 251 characters shows the toast and leaves the overlay open with the text intact, so
     * it can be shortened. 250 or fewer are stored in noteText, after which the overlay and
     * keyboard close and the notes icon updates.
     */
    private void setNotesText(String text){
        if (text.length() > 250) {
            Toast.makeText(getContext(), "Notes cannot be more than 250 characters!", Toast.LENGTH_SHORT).show();
        }else{
            noteText = text;
            transparent_framelayout.setVisibility(View.GONE);
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(notesInputText.getWindowToken(), 0);
            changenotesicon();
        }

    }

    /**
     * The icon follows the committed noteText, not whatever is currently typed in notesInputText.
     */
    private void changenotesicon(){
        if(noteText.length()>0){

            openNotesbuttonImageview.setImageResource(R.drawable.notesdoneimage);

        }else {

            openNotesbuttonImageview.setImageResource(R.drawable.addnotesbuttonimage);

        }
    }

    /**
     * Sets this view, then recurses into each child of a ViewGroup, so every nested field and
     * button inside the given root follows the same enabled state.
     */
    private void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                setViewAndChildrenEnabled(viewGroup.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Fills the form from the shared draft kept by ClientDetailsManager. noteText and the editor
     * text both take the saved notes.
     */
    private void getDetails(){
        NewClientDetails clientDetails = ClientDetailsManager.getInstance().getClientDetails();
        editTextFirstName.setText(clientDetails.getFirstName());
        editTextLastName.setText(clientDetails.getLastName());
        editTextEmail.setText(clientDetails.getEmail());
        editTextPhone.setText(clientDetails.getPhoneNumber());
        noteText = clientDetails.getNotes();
        notesInputText.setText(clientDetails.getNotes());

        // Only show the "notes done" icon when saved notes are not empty
        if(clientDetails.getNotes() != null && !clientDetails.getNotes().isEmpty()){
            openNotesbuttonImageview.setImageResource(R.drawable.notesdoneimage);
        }


    }

    /**
     * Stores the raw, untrimmed field text; addNewClient trims the names only at submit.
     */
    private void setDetails(){
        NewClientDetails clientDetails = ClientDetailsManager.getInstance().getClientDetails();
        clientDetails.setFirstName(editTextFirstName.getText().toString());
        clientDetails.setLastName(editTextLastName.getText().toString());
        clientDetails.setEmail(editTextEmail.getText().toString());
        clientDetails.setPhoneNumber(editTextPhone.getText().toString());
        clientDetails.setNotes(noteText);
    }

    /**
     * Resets the on-screen fields, the note, the stored name, email, phone and notes, the
     * placeholder images, the two button icons and all four bitmap slots.
     */
    private void clearTexts(){
        editTextFirstName.setText("");
        editTextLastName.setText("");
        editTextEmail.setText("");
        editTextPhone.setText("");
        notesInputText.setText("");
        noteText = "";
        NewClientDetails clientDetails = ClientDetailsManager.getInstance().getClientDetails();
        clientDetails.setFirstName("");
        clientDetails.setLastName("");
        clientDetails.setEmail("");
        clientDetails.setPhoneNumber("");
        clientDetails.setNotes("");
        imageViewfront.setImageResource(R.drawable.frontface);
        imageViewback.setImageResource(R.drawable.back);
        imageViewleft.setImageResource(R.drawable.left);
        imageViewright.setImageResource(R.drawable.right);
        openNotesbuttonImageview.setImageResource(R.drawable.addnotesbuttonimage);
        cameraopenimagebutton.setImageResource(R.drawable.camera22);
        // Null slots make openImageView start the camera instead of the viewer, and leave the next
        // upload with no photos.
        bitmapHolder.updateBitmap(0, null);
        bitmapHolder.updateBitmap(1, null);
        bitmapHolder.updateBitmap(2, null);
        bitmapHolder.updateBitmap(3, null);
    }

    /**
     * Disables every view inside mainLayout and shows the spinner; endLoading reverses both.
     */
    private void startLoading(){
        setViewAndChildrenEnabled(mainLayout, false);
        progressBar2.setVisibility(View.VISIBLE);
    }

    private void endLoading(){
        setViewAndChildrenEnabled(mainLayout, true);
        progressBar2.setVisibility(View.GONE);
    }

    /**
     * Shrinks the view to 65% around its centre over 50 ms, then plays once in reverse, about 100
     * ms in all. fillAfter keeps the last frame, which after the reverse pass is full size.
     */
    private void animateButton(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.65f, 1f, 0.65f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(50);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        view.startAnimation(scaleAnimation);
    }

    /**
     * quality is the JPEG quality from 0 to 100. Returns a new Bitmap decoded from the encoded
     * bytes and leaves the source bitmap unchanged.
     */
    private Bitmap compressImage(Bitmap bitmap, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparency is lost. Decoding keeps the original width
        // and height, so a low quality value reduces detail, not pixel count.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }



    /**
     * Acts only while the full-size viewer is open. Otherwise it does nothing, and because the
     * callback stays enabled, back presses on this screen do not go on to other handlers.
     */
    private void goBack() {
        if(imageviewopen == 1){
            imageviewframelayout.setVisibility(View.GONE);
            imageviewopen = 0;
        }

    }

    private void switchToClientListFragment() {
    }


}
