package com.drareria.atonsorfinal;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Fits its drawable inside the view, centred and with its aspect ratio kept, by writing its own
 * image matrix.
 */
public class ZoomableImageView extends androidx.appcompat.widget.AppCompatImageView {

    // Matrix used for transformations like scaling and translation
    private Matrix matrix;

    // Constructors
    public ZoomableImageView(Context context) {
        super(context);
        init(); // Initialize the ImageView
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(); // Initialize the ImageView
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(); // Initialize the ImageView
    }

    // Initialize the matrix and set scale type to MATRIX for manual scaling
    private void init() {
        matrix = new Matrix();
        // setImageMatrix only takes effect with the MATRIX scale type. Other types make ImageView
        // compute its own matrix.
        setScaleType(ScaleType.MATRIX); // Use matrix scaling
    }

    // This is called when the size of the view changes (e.g., layout changes, screen rotations)
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The fit depends on the view's width and height, so it is redone on every size change.
        super.onSizeChanged(w, h, oldw, oldh);

        // Fit the image to the view size
        fitImageToView();
    }

    // Called when the view is attached to the window (useful for initialization)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view may still be 0 x 0 on attach, which gives a scale of 0. onSizeChanged refits
        // once the view has been laid out.
        fitImageToView(); // Fit the image when attached
    }

    // Method to scale the image to fit within the view's bounds
    public void fitImageToView() {
        Drawable d = getDrawable();
        if (d == null) return; // No drawable, no need to continue

        // Get the current size of the view (the ImageView's width and height)
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Get the intrinsic width and height of the drawable (image)
        float drawableWidth = d.getIntrinsicWidth();
        // Example: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54. The image
        // becomes 1080x540 and is shifted by (0, 690).
        float drawableHeight = d.getIntrinsicHeight();

        // Calculate the scale to fit the image inside the view while keeping the aspect ratio
        float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);

        // Set the scale in the matrix
        matrix.setScale(scale, scale);

        // Center the image in the view
        matrix.postTranslate(
                (viewWidth - drawableWidth * scale) / 2,
                (viewHeight - drawableHeight * scale) / 2

        );

        // Apply the matrix transformation to the ImageView
        setImageMatrix(matrix);
    }
}
