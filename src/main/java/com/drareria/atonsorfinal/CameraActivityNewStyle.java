/*
 * Drives a four-slot photo capture screen. CameraX shows a live preview in a TextureView and takes
 * still pictures. Each picture is rotated upright and stored in one of the front, back, left and
 * right slots, both as a thumbnail and in the shared BitmapArrayHolderNewStyle at index 0 to 3.
 * The focused slot, held in focusedCamera and imageIndex, advances after each capture, and tapping
 * a thumbnail picks it and opens a filled slot full size. startCamera is reached from several
 * lifecycle points and rebinds from scratch each time with the lens named by isFrontCamera, and
 * the client details from the launching intent are passed on unchanged to AddNewStyle.
 */
package com.drareria.atonsorfinal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

public class CameraActivityNewStyle extends AppCompatActivity {
    private TextureView cameraLiveview;
    private CameraDevice cameraDevice;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult to recognize the answer.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    private ImageCapture imageCapture;
    private CameraSelector cameraSelector;
    private ImageView imageViewfront, imageViewback, imageViewleft, imageViewright, logoImage;
    private ImageView switchCameraButton;
    /**
     * Index of the slot the next capture fills: 0 front, 1 back, 2 left, 3 right. It is
     * incremented after each capture and reset when a thumbnail is tapped.
     */
    private int imageIndex = 0;
    /**
     * Chooses the lens bound by setupCameraSelector; it starts on the front lens and flips in
     * switchCamera.
     */
    private boolean isFrontCamera = true;
    /**
     * Name of the thumbnail slot that receives the next capture, not the lens in use;
     * changeImageViewBorder and onImageViewClicked keep it in step with imageIndex.
     */
    private String focusedCamera = "front";

    /**
     * Shared holder that keeps the captured bitmaps by slot index.
     */
    private BitmapArrayHolderNewStyle bitmapHolderNewStyle;
    private FrameLayout mainframelayout;
    private ImageView mainImageview, closemainimagebtn, CameraClosebutton;
    /**
     * Each flag is set to 1 once its slot holds a capture; tapping a thumbnail opens the full view
     * only when its flag is 1.
     */
    private int frontimageFilled = 0, backimageFilled = 0, leftimageFilled = 0, rightimageFilled = 0;
    private String focusedClientId = "";
    private String firstname = "";
    private String lastname = "";
    private String email = "";
    private String phone = "";
    private ImageView imageclickeddonebtn;
    private ProgressBar imagecaptureprogressBar;



    @SuppressLint("UseSwitchCompatOrMaterialCode")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameralayout);
        Intent intent = getIntent();
        // Client details are kept so donecamera and closecamera can pass them back to AddNewStyle;
        // any missing extra is null.
        focusedClientId = intent.getStringExtra("focusedclientid");
        firstname = intent.getStringExtra("firstname");
        lastname = intent.getStringExtra("lastname");
        phone = intent.getStringExtra("phone");
        email = intent.getStringExtra("email");


        // Without camera permission, binding waits for the grant in onRequestPermissionsResult;
        // with it, the camera starts right away.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            startCamera();
        }

        cameraLiveview = findViewById(R.id.textureView);
        imageViewfront = findViewById(R.id.cameralayoutminiimageviewFront);
        imageViewback = findViewById(R.id.cameralayoutminiimageviewBack);
        imageViewleft = findViewById(R.id.cameralayoutminiimageviewLeft);
        imageViewright = findViewById(R.id.cameralayoutminiimageviewRight);
        mainImageview = findViewById(R.id.mainimageView);
        mainframelayout = findViewById(R.id.mainframelayout);
        closemainimagebtn = findViewById(R.id.mainimageclosebuttonimage);
        imagecaptureprogressBar = findViewById(R.id.imagecaptureprogressBar);
        bitmapHolderNewStyle = BitmapArrayHolderNewStyle.getInstance();
        CameraClosebutton = findViewById(R.id.cameracloseimagebutton);
        imageclickeddonebtn = findViewById(R.id.cameradoneimagebutton);

        // The close and done buttons both lead to AddNewStyle with the same client extras.
        CameraClosebutton.setOnClickListener(v -> {
            closecamera();
        });

        imageclickeddonebtn.setOnClickListener(v -> {
            donecamera();
        });

        // Posting waits until the view has been laid out.
        cameraLiveview.post(this::startCamera);

        // Every thumbnail shares one handler, which works out from the view's resource name which
        // slot was tapped.
        imageViewfront.setOnClickListener(v -> onImageViewClicked((ImageView) v));
        imageViewback.setOnClickListener(v -> onImageViewClicked((ImageView) v));
        imageViewleft.setOnClickListener(v -> onImageViewClicked((ImageView) v));
        imageViewright.setOnClickListener(v -> onImageViewClicked((ImageView) v));
        closemainimagebtn.setOnClickListener(v->{
            closeMainImage();
        });

        // Re-applies the preview rotation whenever the preview view's bounds change.
        cameraLiveview.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateTransform());

        // The red outline on the front thumbnail marks the first slot a capture fills, matching
        // the initial focusedCamera and imageIndex.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE); // Background color
        border.setStroke(5, Color.RED); // Border width: 5, Border color: RED
        border.setCornerRadius(4f); // Corner radius: 4f for rounded corners

        imageViewfront.setBackground(border);

        switchCameraButton = findViewById(R.id.cameraswitchimagebutton);
        switchCameraButton.setOnClickListener(view -> {
            switchCamera();
        });

        cameraLiveview.setSurfaceTextureListener(surfaceTextureListener);

        // Registered with this activity as lifecycle owner; while enabled it takes every back
        // press.
        getOnBackPressedDispatcher().addCallback(this, callback);

        PremiumUIOperations premiumuiops = new PremiumUIOperations(this);

        logoImage = findViewById(R.id.logoImage);

        logoImage.setImageResource(premiumuiops.getLogo());

    }

    @SuppressLint({"NewApi", "LocalSuppress"})
    private void startCamera() {
        // Gets the process camera provider asynchronously; the listener runs on the main thread
        // once it is ready, then selects the lens and binds the use cases.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            ProcessCameraProvider cameraProvider;
            try {
                cameraProvider = cameraProviderFuture.get();

                // Choose the camera by requiring a lens facing.
                setupCameraSelector(cameraProvider);

                // Bind use cases to camera
                bindPreview(cameraProvider);

            } catch (ExecutionException | InterruptedException e) {
                // A failure to obtain the provider is only logged, and nothing is bound.
                Log.e("CameraBinding", "Failed to bind camera use cases", e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Stores the selector for the lens named by isFrontCamera for bindPreview. Because a lens
     * facing is required, binding fails there, and is logged, if the device has no such lens.
     */
    private void setupCameraSelector(ProcessCameraProvider cameraProvider) {
        // Choose the camera by requiring a lens facing.
        CameraSelector frontCameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();

        CameraSelector backCameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        cameraSelector = isFrontCamera ? frontCameraSelector : backCameraSelector;

    }

    /**
     * Builds a preview and a low-latency still capture use case and binds both to this activity's
     * lifecycle with the chosen lens. It then installs the capture button's handler, which writes
     * each result into the focused slot.
     */
    @SuppressLint({"RestrictedApi", "NewApi"})
    private void bindPreview(ProcessCameraProvider cameraProvider) {
        // Create a preview and set the surface provider
        Preview preview = new Preview.Builder().build();
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();

        // Set the surface provider for Preview
        preview.setSurfaceProvider(surfaceRequest -> {
            // The preview is fed into the TextureView's own texture, sized to the resolution the
            // camera asks for, so the view shows the frames directly.
            SurfaceTexture surfaceTexture = cameraLiveview.getSurfaceTexture(); // Use TextureView's SurfaceTexture
            if (surfaceTexture != null) {
                surfaceTexture.setDefaultBufferSize(surfaceRequest.getResolution().getWidth(), surfaceRequest.getResolution().getHeight());

                Surface surface = new Surface(surfaceTexture); // Create a Surface for the SurfaceTexture

                // The surface is released only once the camera reports it has finished with it.
                surfaceRequest.provideSurface(surface, ContextCompat.getMainExecutor(this), result -> {
                    // The camera is done with the surface.
                    surface.release();
                });
            } else {
                // With no texture yet, the request is left unanswered; onSurfaceTextureAvailable
                // calls startCamera again once the texture exists.
                Log.e("CameraActivity", "SurfaceTexture is null.");
            }
        });

        // Bind the preview use case to the lifecycle
        try {
            // Unbind any bound use cases before rebinding
            cameraProvider.unbindAll();

            // Bind preview and image capture use cases
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
        } catch (Exception e) {
            // Binding fails, for example, when no camera matches the selector; the error is logged
            // and the capture handler below is still installed.
            Log.e("CameraBinding", "Failed to bind camera use cases", e);
        }

        // Capture an image button handler
        findViewById(R.id.captureimagebutton).setOnClickListener(view -> {
            // Show progress bar
            imagecaptureprogressBar.setVisibility(View.VISIBLE);

            // Capture an image
            imageCapture.takePicture(
                    ContextCompat.getMainExecutor(this),
                    new ImageCapture.OnImageCapturedCallback() {
                        // This runs on the main executor given to takePicture, so runOnUiThread
                        // below executes its block at once, before imageIndex advances. The slot
                        // is therefore chosen from the focus held when the picture was taken.
                        @Override
                        public void onCaptureSuccess(ImageProxy image) {
                            Bitmap bitmap = imageProxyToBitmap(image);

                            // Run on UI thread to update ImageView
                            runOnUiThread(() -> {
                                // Turned by the rotation the camera reports for this capture,
                                // which takes the lens and the device orientation into account.
                                Bitmap rotatedBitmap = rotateBitmap(bitmap, image.getImageInfo().getRotationDegrees());

                                // Each slot writes to its thumbnail, its holder index and its
                                // filled flag; for "left" the bitmap goes to imageViewleft and
                                // holder index 2, and leftimageFilled becomes 1.
                                switch (focusedCamera) {
                                    case "front":
                                        imageViewfront.setImageBitmap(rotatedBitmap);
                                        bitmapHolderNewStyle.updateBitmapNewStyle(0, rotatedBitmap);
                                        frontimageFilled = 1;
                                        break;
                                    case "back":
                                        imageViewback.setImageBitmap(rotatedBitmap);
                                        bitmapHolderNewStyle.updateBitmapNewStyle(1, rotatedBitmap);
                                        backimageFilled = 1;
                                        break;
                                    case "left":
                                        imageViewleft.setImageBitmap(rotatedBitmap);
                                        bitmapHolderNewStyle.updateBitmapNewStyle(2, rotatedBitmap);
                                        leftimageFilled = 1;
                                        break;
                                    case "right":
                                        imageViewright.setImageBitmap(rotatedBitmap);
                                        bitmapHolderNewStyle.updateBitmapNewStyle(3, rotatedBitmap);
                                        rightimageFilled = 1;
                                        break;
                                }
                                // The ImageProxy is closed only after its rotation has been read,
                                // since its data is no longer valid once closed.
                                image.close();

                                // Hide progress bar
                                imagecaptureprogressBar.setVisibility(View.GONE);
                            });

                            // Moves focus to the next slot: after a front capture, imageIndex goes
                            // from 0 to 1 and back is outlined. After a right capture it becomes
                            // 4, which changeImageViewBorder matches to no slot, so all outlines
                            // clear and focusedCamera stays "right".
                            imageIndex++;
                            changeImageViewBorder(imageIndex);
                        }

                        @Override
                        public void onError(@NonNull ImageCaptureException exception) {
                            // A failed capture only logs and hides the progress bar; focus and
                            // slots are unchanged.
                            Log.e("ImageCapture", "Image capture failed: " + exception.getMessage());

                            // Run on UI thread to update ProgressBar
                            runOnUiThread(() -> {
                                // Hide progress bar
                                imagecaptureprogressBar.setVisibility(View.GONE);
                            });
                        }
                    }
            );
        });
    }

    /**
     * Restarts the camera when the TextureView's texture becomes available and refreshes the
     * preview rotation when its size changes.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            startCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            updateTransform();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Returning true lets the TextureView release the destroyed texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };


    /**
     * Counter-rotates the preview content about the view's center by the display rotation. With
     * the display at ROTATION_90 and a 1080 by 1920 view, the content turns -90 degrees around
     * (540, 960); any other rotation value leaves the transform as it is.
     */
    private void updateTransform() {
        Matrix matrix = new Matrix();
        float centerX = cameraLiveview.getWidth() / 2f;
        float centerY = cameraLiveview.getHeight() / 2f;
        float rotationDegrees = 0f;

        // Determine the rotation based on the device's current orientation
        switch (cameraLiveview.getDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotationDegrees = 0f;
                break;
            case Surface.ROTATION_90:
                rotationDegrees = 90f;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180f;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270f;
                break;
            default:
                return;
        }

        matrix.postRotate(-rotationDegrees, centerX, centerY);
        cameraLiveview.setTransform(matrix);
    }

    /**
     * Copies the first plane's remaining bytes and decodes them with BitmapFactory, which expects
     * encoded data such as the JPEG that ImageCapture gives an in-memory callback; data that
     * cannot be decoded yields null.
     */
    private Bitmap imageProxyToBitmap(ImageProxy image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Clears every outline, outlines the tapped thumbnail and moves focusedCamera and imageIndex
     * to its slot. It opens the full-size view only when that slot already holds a capture.
     */
    private void onImageViewClicked(ImageView clickedImageView) {
        imageViewfront.setBackground(null);
        imageViewback.setBackground(null);
        imageViewleft.setBackground(null);
        imageViewright.setBackground(null);

        clickedImageView.setBackground(getDrawable(R.drawable.cameraimageviewborder));

        // The slot is found by the view's full resource name containing the thumbnail's id name,
        // since all four views share this handler.
        if (getResources().getResourceName(clickedImageView.getId()).contains("cameralayoutminiimageviewFront")) {
            focusedCamera = "front";
            imageIndex = 0;
        }
        if (getResources().getResourceName(clickedImageView.getId()).contains("cameralayoutminiimageviewBack")) {
            focusedCamera = "back";
            imageIndex = 1;
        }
        if (getResources().getResourceName(clickedImageView.getId()).contains("cameralayoutminiimageviewLeft")) {
            focusedCamera = "left";
            imageIndex = 2;
        }
        if (getResources().getResourceName(clickedImageView.getId()).contains("cameralayoutminiimageviewRight")) {
            focusedCamera = "right";
            imageIndex = 3;
        }

        // Open the image view with the clicked image
        if (focusedCamera == "front") {
            // An empty slot only becomes the focus, so the next capture fills it.
            if (frontimageFilled == 1) {
                openImageView(clickedImageView);
            }
        }
        if (focusedCamera == "back") {
            if (backimageFilled == 1) {
                openImageView(clickedImageView);
            }
        }
        if (focusedCamera == "left") {
            if (leftimageFilled == 1) {
                openImageView(clickedImageView);
            }
        }
        if (focusedCamera == "right") {
            if (rightimageFilled == 1) {
                openImageView(clickedImageView);
            }
        }
    }

    /**
     * Flips the lens and restarts; bindPreview unbinds all use cases before binding the other
     * lens, and the slot focus is kept.
     */
    private void switchCamera() {
        isFrontCamera = !isFrontCamera;
        startCamera();
    }

    /**
     * Outlines the thumbnail for the given index and sets focusedCamera to match; an index outside
     * 0 to 3 clears all outlines and leaves focusedCamera as it was.
     */
    private void changeImageViewBorder(int imageIndex) {
        imageViewfront.setBackground(null);
        imageViewback.setBackground(null);
        imageViewleft.setBackground(null);
        imageViewright.setBackground(null);
        switch (imageIndex) {
            case 0:
                imageViewfront.setBackground(getDrawable(R.drawable.cameraimageviewborder));
                focusedCamera = "front";
                break;
            case 1:
                imageViewback.setBackground(getDrawable(R.drawable.cameraimageviewborder));
                focusedCamera = "back";
                break;
            case 2:
                imageViewleft.setBackground(getDrawable(R.drawable.cameraimageviewborder));
                focusedCamera = "left";
                break;
            case 3:
                imageViewright.setBackground(getDrawable(R.drawable.cameraimageviewborder));
                focusedCamera = "right";
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds on each return to the foreground, but only once permission is granted, so no
        // request is repeated here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The device is closed and cleared only when set; the CameraX binding follows the
        // lifecycle given to bindToLifecycle.
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely lets queued messages finish before the thread stops, and join waits for it;
        // the field is cleared only after a successful join.
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
            } catch (InterruptedException e) {
                Log.e("CameraActivity", "Failed to join background thread", e);
            }
        }
        callback.remove(); // Remove the callback
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts the camera only when the first result is a grant; a denial, or an empty result as
        // when the request is cancelled, shows a toast.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                Toast.makeText(this, "Camera permission is required", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns a new, filtered bitmap turned by the given degrees; a 90 degree turn swaps the
     * sides, so a 4000 by 3000 capture becomes 3000 by 4000.
     */
    private Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Opens AddNewStyle with the client details received at launch; this activity is not finished
     * and stays below it.
     */
    private void donecamera(){
        Intent intent = new Intent(CameraActivityNewStyle.this, AddNewStyle.class);
        intent.putExtra("focusedclientid", focusedClientId);
        intent.putExtra("firstname", firstname);
        intent.putExtra("lastname", lastname);
        intent.putExtra("email", email);
        intent.putExtra("phone", phone);
        startActivity(intent);
    }

    /**
     * Works like donecamera: AddNewStyle is started with the same client extras, and this activity
     * is not finished.
     */
    private void closecamera(){
        Intent intent = new Intent(CameraActivityNewStyle.this, AddNewStyle.class);
        intent.putExtra("focusedclientid", focusedClientId);
        intent.putExtra("firstname", firstname);
        intent.putExtra("lastname", lastname);
        intent.putExtra("email", email);
        intent.putExtra("phone", phone);
        startActivity(intent);
    }

    /**
     * Empty, so a back press consumed by the callback does nothing.
     */
    private void goback(){
    }


    /**
     * Shows the tapped thumbnail's drawable full size with rotation reset to 0, and hides the
     * camera controls and preview until closeMainImage restores them.
     */
    private void openImageView(ImageView sourceImageView) {
        mainImageview.setImageDrawable(sourceImageView.getDrawable());
        mainframelayout.setVisibility(View.VISIBLE);
        mainImageview.setRotation(0);
        CameraClosebutton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        findViewById(R.id.captureimagebutton).setVisibility(View.GONE);
        findViewById(R.id.cameradoneimagebutton).setVisibility(View.GONE);
        findViewById(R.id.textureView).setVisibility(View.GONE);
    }

    /**
     * Hides the full-size view and restores every control and the preview that openImageView hid.
     */
    private void closeMainImage(){
        mainframelayout.setVisibility(View.GONE);
        CameraClosebutton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        findViewById(R.id.captureimagebutton).setVisibility(View.VISIBLE);
        findViewById(R.id.cameradoneimagebutton).setVisibility(View.VISIBLE);
        findViewById(R.id.textureView).setVisibility(View.VISIBLE);
    }

    /**
     * Enabled from the start, so it intercepts every back press and routes it to goback.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };
}
