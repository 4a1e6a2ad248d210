package com.drareria.atonsorfinal;

import android.graphics.Bitmap;

/**
 * Process-wide singleton holding four photo slots. The array is shared and returned by reference,
 * so callers that change it change it for everyone.
 */
public class BitmapArrayHolder {
    private static BitmapArrayHolder instance;
    private Bitmap[] bitmapArray; // Array of Bitmaps

    private BitmapArrayHolder() {
        bitmapArray = new Bitmap[4]; // Array of size 4
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized BitmapArrayHolder getInstance() {
        if (instance == null)
            instance = new BitmapArrayHolder();

        return instance;
    }

    // Methods to update and retrieve Bitmaps in the array
    public void updateBitmap(int index, Bitmap bitmap) {
        // Update the Bitmap at the specified index if it is in range
        if (index >= 0 && index < bitmapArray.length) {
            bitmapArray[index] = bitmap;
        }
    }

    public Bitmap[] getBitmapArray() {
        // Return the array of Bitmaps
        return bitmapArray;
    }

    /**
     * Replaces the array without copying it or checking its length, so afterwards the size need
     * not be 4.
     */
    public void setBitmapArray(Bitmap[] bitmap) {

        bitmapArray = bitmap;
    }
}
