/*
 * Runs a camera screen that fills four photo slots (front, back, left and right), each shown as a
 * thumbnail and stored in the shared BitmapArrayHolder at index 0 to 3. Once camera permission is
 * held, startCamera gets the CameraX provider, and bindPreview binds a preview drawn into the
 * TextureView plus an ImageCapture use case, then wires the capture button. Each capture is
 * decoded, rotated by lens direction and put into the focused slot, after which focus moves to the
 * next slot. Tapping a filled thumbnail hides the camera controls and shows that photo large until
 * its close button restores them. The done and close buttons both return to MainActivity.
 */
package com.drareria.atonsorfinal;

import android.Manifest;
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
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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

public class CameraActivity extends AppCompatActivity
{
    /**
     * Request code sent with the camera permission request; onRequestPermissionsResult only acts
     * on results carrying this code.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    private CameraSelector cameraSelector;
    private ImageCapture imageCapture;
    private ImageView clickButton,CameraClosebutton,imageclickeddonebtn,closemainimagebtn;
    private CameraDevice cameraDevice;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private TextureView cameraLiveview;
    private ProgressBar imagecaptureprogressBar;
    private ImageView imageViewfront,imageViewback,imageViewleft,imageViewright,mainImageview,switchCameraButton;
    private FrameLayout mainframelayout;
    /**
     * Process-wide holder the captured bitmaps are written into: slot 0 front, 1 back, 2 left, 3
     * right, matching the thumbnails.
     */
    private BitmapArrayHolder bitmapHolder;
    /**
     * Slot index of the focused thumbnail; it is advanced after each capture and reset to 0
     * through 3 by a thumbnail tap.
     */
    private int imageIndex = 0;
    /**
     * Picks the lens in setupCameraSelector and the sign of the rotation applied to captures;
     * switchCamera flips it and rebinds.
     */
    private boolean isFrontCamera = true;
    /**
     * Slot key the next capture is written into, one of front, back, left or right; it starts on
     * front to match the red border set in onCreate.
     */
    private String focusedCamera = "front";
    /**
     * Each flag goes from 0 to 1 once its slot holds a photo, and only then does tapping that
     * thumbnail open the large view.
     */
    private int frontimageFilled  = 0,backimageFilled = 0,leftimageFilled = 0,rightimageFilled = 0;
    private ImageView logoImage;
    /**
     * Registered enabled, so a back press goes to goback instead of the dispatcher's default
     * handling, which would finish the activity.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameralayout);
        // Without the permission, the camera is started later from onRequestPermissionsResult once
        // the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
        else
        {
            // The provider listener runs through the main executor, which posts it, so it runs
            // after onCreate returns and the views below have been found.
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

        bitmapHolder = BitmapArrayHolder.getInstance();
        CameraClosebutton = findViewById(R.id.cameracloseimagebutton);
        imageclickeddonebtn = findViewById(R.id.cameradoneimagebutton);
        CameraClosebutton.setOnClickListener(v -> closecamera());
        imageclickeddonebtn.setOnClickListener(v -> donecamera());



        // Also starts the camera once the TextureView is laid out; startCamera can run several
        // times (from here, the permission result, onResume and the surface listener), and each
        // run unbinds the previous use cases before binding new ones.
        cameraLiveview.post(this::startCamera);
        imageViewfront.setOnClickListener(v -> onImageViewClicked(imageViewfront));
        imageViewback.setOnClickListener(v -> onImageViewClicked(imageViewback));
        imageViewleft.setOnClickListener(v -> onImageViewClicked(imageViewleft));
        imageViewright.setOnClickListener(v -> onImageViewClicked(imageViewright));
        closemainimagebtn.setOnClickListener(v -> closeMainImage());

        // Recomputes the preview rotation whenever the TextureView's bounds change.
        cameraLiveview.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateTransform());

        // Red-stroked white background marking the front thumbnail as the initial capture target.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE); // Inner color
        border.setStroke(5, Color.RED); // Border width and color (red)
        border.setCornerRadius(4f); // Corner radius
        imageViewfront.setBackground(border);
        switchCameraButton = findViewById(R.id.cameraswitchimagebutton);
        switchCameraButton.setOnClickListener(v -> switchCamera());

        cameraLiveview.setSurfaceTextureListener(surfaceTextureListener);
        getOnBackPressedDispatcher().addCallback(this, callback);

        PremiumUIOperations premium = new PremiumUIOperations(this);
        logoImage = findViewById(R.id.logoImage);
        logoImage.setImageResource(premium.getLogo());

    }

    private void startCamera()
    {
        // Getting the provider is asynchronous; the listener runs on the main thread once the
        // future completes, where get() returns without blocking.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() ->
        {
            try
            {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                // The selector must be set first, since bindPreview reads the cameraSelector
                // field.
                setupCameraSelector(cameraProvider);
                bindPreview(cameraProvider); // Call bindPreview directly
            }
            catch (ExecutionException | InterruptedException e)
            {
                Log.e("CameraBinding", "Failed to bind camera use cases", e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void setupCameraSelector(ProcessCameraProvider cameraProvider)
    {
        // Define camera selectors for front and back cameras
        CameraSelector frontSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();

        CameraSelector backSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        // Both selectors are built on every call; only the one matching isFrontCamera is kept.
        cameraSelector = isFrontCamera ? frontSelector : backSelector;
    }

    private void bindPreview(ProcessCameraProvider cameraProvider)
    {
        // A new Preview and ImageCapture are built on each bind and the imageCapture field is
        // replaced.
        Preview preview = new Preview.Builder().build();
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();

        // Set the surface provider for the preview
        preview.setSurfaceProvider(request ->
        {
            SurfaceTexture surfaceTexture = cameraLiveview.getSurfaceTexture();
            if (surfaceTexture != null)
            {
                // The camera output buffer is sized to the view's current width and height.
                surfaceTexture.setDefaultBufferSize(cameraLiveview.getWidth(), cameraLiveview.getHeight());
                Surface surface = new Surface(surfaceTexture);

                // Provide surface to the request; the result says the camera is done with it, so
                // it is released then.
                request.provideSurface(surface, ContextCompat.getMainExecutor(CameraActivity.this), result ->
                {
                    surface.release();
                });
            }
            else
            {
                // The request gets no surface in this branch, so this binding draws no preview
                // frames.
                Log.e("CameraActivity", "SurfaceTexture is null.");
            }
        });

        // unbindAll comes first so repeated calls, such as after switchCamera selects the other
        // lens, replace the previous binding rather than adding to it; a binding failure is only
        // logged, and the button below is still wired.
        try
        {
            // Unbind all use cases before rebinding them
            cameraProvider.unbindAll();

            // Bind the use cases to the lifecycle of the activity
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
        }
        catch (Exception e)
        {
            Log.e("CameraBinding", "Failed to bind camera use cases", e);
        }

        // The click listener is replaced on every bind and reads the imageCapture field at click
        // time, so it uses the latest use case.
        clickButton = findViewById(R.id.captureimagebutton);
        clickButton.setOnClickListener(v ->
        {
            // The spinner stays visible until the success or error callback hides it.
            imagecaptureprogressBar.setVisibility(View.VISIBLE);
            imageCapture.takePicture(ContextCompat.getMainExecutor(this), new ImageCapture.OnImageCapturedCallback()
            {
                @Override
                public void onCaptureSuccess(@NonNull ImageProxy image)
                {
                    Bitmap bitmap = imageProxyToBitmap(image); // Convert ImageProxy to Bitmap
                    // The callback already runs on the main executor, so runOnUiThread runs this
                    // block at once, before imageIndex is advanced below; the switch therefore
                    // writes into the slot that was focused when the capture finished.
                    runOnUiThread(() ->
                    {
                        Bitmap rotatedBitmap;
                        // Front captures are turned -90 degrees and back captures 90 degrees, so a
                        // 4000x3000 frame becomes 3000x4000 either way.
                        if (isFrontCamera)
                        {
                            rotatedBitmap = rotateBitmap(bitmap, -90);
                        }
                        else
                        {
                            rotatedBitmap = rotateBitmap(bitmap, 90);
                        }

                        // Writes the same bitmap to the thumbnail and to the matching holder slot,
                        // then marks the slot filled.
                        switch (focusedCamera)
                        {
                            case "front":
                                imageViewfront.setImageBitmap(rotatedBitmap);
                                bitmapHolder.updateBitmap(0, rotatedBitmap);
                                frontimageFilled = 1;
                                break;
                            case "back":
                                imageViewback.setImageBitmap(rotatedBitmap);
                                bitmapHolder.updateBitmap(1, rotatedBitmap);
                                backimageFilled = 1;
                                break;
                            case "left":
                                imageViewleft.setImageBitmap(rotatedBitmap);
                                bitmapHolder.updateBitmap(2, rotatedBitmap);
                                leftimageFilled = 1;
                                break;
                            case "right":
                                imageViewright.setImageBitmap(rotatedBitmap);
                                bitmapHolder.updateBitmap(3, rotatedBitmap);
                                rightimageFilled = 1;
                                break;
                        }
                        // Closing the ImageProxy returns its buffer to the capture pipeline;
                        // imageProxyToBitmap has already copied the bytes out.
                        image.close(); // Close the image to release resources
                        imagecaptureprogressBar.setVisibility(View.GONE);
                    });
                    // Moves focus to the next slot: after a front capture, index 0 becomes 1, the
                    // border moves to the back thumbnail and focusedCamera becomes back. After a
                    // right capture the index reaches 4, which matches no case in
                    // changeImageViewBorder, so all borders clear and focusedCamera stays right.
                    imageIndex++;
                    changeImageViewBorder(imageIndex);
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception)
                {
                    Log.e("ImageCapture", "Image capture failed: " + exception.getMessage());
                    // On failure nothing is stored, and the focused slot and index stay as they
                    // were.
                    runOnUiThread(() -> imagecaptureprogressBar.setVisibility(View.GONE));
                }
            });
        });
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height)
        {
            // Starts the camera once the TextureView's surface exists, so the surface provider
            // finds a non-null SurfaceTexture.
            startCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height)
        {
            // Update the transformation matrix if necessary
            updateTransform();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface)
        {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface)
        {

        }
    };
    /**
     * Counter-rotates the preview about the view's center by the display rotation, replacing any
     * earlier transform.
     */
    private void updateTransform()
    {
        Matrix matrix = new Matrix();
        float centerX = cameraLiveview.getWidth() / 2f;
        float centerY = cameraLiveview.getHeight() / 2f;

        int rotation = cameraLiveview.getDisplay().getRotation();
        float rotationAngle = 0;
        switch (rotation)
        {
            case Surface.ROTATION_0:
                rotationAngle = 0;
                break;
            case Surface.ROTATION_90:
                rotationAngle = 90;
                break;
            case Surface.ROTATION_180:
                rotationAngle = 180;
                break;
            case Surface.ROTATION_270:
                rotationAngle = 270;
                break;
            // Any value outside the four rotation constants leaves the current transform
            // untouched.
            default:
                return;
        }
        // For example, ROTATION_90 on a 1080x1920 view gives a -90 degree turn about (540, 960).
        matrix.postRotate(-rotationAngle, centerX, centerY);
        cameraLiveview.setTransform(matrix);
    }
    private Bitmap imageProxyToBitmap(ImageProxy image)
    {
        // Reads the first plane, which for a captured still holds the encoded image bytes;
        // BitmapFactory returns null if they can't be decoded.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // remaining() is read before get(), so the array holds exactly the unread bytes from the
        // buffer's position onward.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void onImageViewClicked(ImageView clickedImageView)
    {
        // Clears every border and then frames the tapped thumbnail, so exactly one is marked.
        imageViewfront.setBackground(null);
        imageViewback.setBackground(null);
        imageViewleft.setBackground(null);
        imageViewright.setBackground(null);

        clickedImageView.setBackground(getDrawable(R.drawable.cameraimageviewborder));

        // Matching is on the resource entry name of the view's id; the four names differ, so at
        // most one branch sets the slot key and index.
        if(getResources().getResourceName(clickedImageView.getId()).contains("cameralayoutminiimageviewFront"))
        {
            focusedCamera = "front";
            imageIndex = 0;
        }
        if(getResources().getResourceName(clickedImageView.getId()).contains("cameralayoutminiimageviewBack"))
        {
            focusedCamera = "back";
            imageIndex = 1;
        }
        if(getResources().getResourceName(clickedImageView.getId()).contains("cameralayoutminiimageviewLeft"))
        {
            focusedCamera = "left";
            imageIndex = 2;
        }
        if(getResources().getResourceName(clickedImageView.getId()).contains("cameralayoutminiimageviewRight"))
        {
            focusedCamera = "right";
            imageIndex = 3;
        }

        // A filled slot opens the large view; an empty one just becomes the target of the next
        // capture.
        if(focusedCamera == "front" && frontimageFilled == 1)
        {
            openImageView(clickedImageView);
        }
        if(focusedCamera == "back" && backimageFilled == 1)
        {
            openImageView(clickedImageView);
        }
        if(focusedCamera == "left" && leftimageFilled == 1)
        {
            openImageView(clickedImageView);
        }
        if(focusedCamera == "right" && rightimageFilled == 1)
        {
            openImageView(clickedImageView);
        }

    }
    private void switchCamera()
    {
        // Flipping the flag and restarting rebinds with the other lens; captured photos and the
        // focused slot are kept.
        isFrontCamera = !isFrontCamera;
        startCamera();
    }

    /**
     * Frames the thumbnail for index 0 to 3 and sets focusedCamera to its key; any other index
     * only clears all borders.
     */
    private void changeImageViewBorder(int index)
    {
        imageViewfront.setBackground(null);
        imageViewback.setBackground(null);
        imageViewleft.setBackground(null);
        imageViewright.setBackground(null);

        switch (index)
        {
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
    protected void onResume()
    {
        super.onResume();
        // Rebinds on return to the foreground only while permission is held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            startCamera();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Closes and clears any held CameraDevice so a later pause does not close it again; the
        // CameraX binding itself follows the activity lifecycle.
        if (cameraDevice != null)
        {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (backgroundThread != null)
        {
            // quitSafely lets already-queued messages finish and join waits for the thread to end;
            // the field is cleared only if the join completes.
            backgroundThread.quitSafely();
            try
            {
                backgroundThread.join();
                backgroundThread = null;
            }
            catch (InterruptedException e)
            {
                Log.e("CameraActivity", "Failed to join background thread", e);
            }
        }
        // Detaches the back-press callback from the dispatcher.
        callback.remove();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION)
        {
            // An empty grantResults array, as on a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Permission granted, you can now open the camera
                startCamera();
            }
            else
            {
                // Permission denied, show a message to the user
                Toast.makeText(this, "Camera permission is required", Toast.LENGTH_SHORT).show();
            }
        }
        // Passes every result on to the superclass, including those handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With the rotation matrix, createBitmap returns a new bitmap sized to the rotated bounds;
        // true turns on filtering while transforming.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void donecamera()
    {
        // Create an Intent to start MainActivity
        Intent intent = new Intent(this, MainActivity.class);

        // Pass data to MainActivity
        intent.putExtra("PAGE_NUMBER", 1);
        intent.putExtra("STRING_KEY", "Your String Data Here");
        startActivity(intent);
    }
    private void closecamera()
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("PAGE_NUMBER", 1);
        intent.putExtra("message", "picclicked");
        startActivity(intent);
    }

    private void openImageView(ImageView clickedImageView)
    {
        // Hides the preview and every camera control, then shows the tapped thumbnail's drawable
        // full size with its rotation reset to 0.
        findViewById(R.id.captureimagebutton).setVisibility(View.GONE);
        findViewById(R.id.cameradoneimagebutton).setVisibility(View.GONE);
        findViewById(R.id.textureView).setVisibility(View.GONE);
        mainImageview.setImageDrawable(clickedImageView.getDrawable());
        mainframelayout.setVisibility(View.VISIBLE);
        mainImageview.setRotation(0);
        CameraClosebutton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        clickButton.setVisibility(View.GONE);
    }

    private void closeMainImage()
    {
        // Reverses openImageView, restoring the preview and the controls it hid.
        mainframelayout.setVisibility(View.GONE);
        CameraClosebutton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        findViewById(R.id.captureimagebutton).setVisibility(View.VISIBLE);
        findViewById(R.id.cameradoneimagebutton).setVisibility(View.VISIBLE);
        findViewById(R.id.textureView).setVisibility(View.VISIBLE);
    }
    private void goback()
    {
    }

    private void animateButton(View button)
    {
        // Shrinks the view to 65 percent around its center over 50 ms, then, repeating once in
        // reverse, grows it back, so a press takes 100 ms and ends at full size.
        Animation scaleDown = new ScaleAnimation(1.0f, 0.65f, 1.0f, 0.65f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setFillAfter(true);
        scaleDown.setDuration(50);
        scaleDown.setRepeatCount(1);
        scaleDown.setRepeatMode(Animation.REVERSE);

        button.startAnimation(scaleDown);
    }
}
