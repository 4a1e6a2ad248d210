/*
 * Keeps one process-wide array of bitmaps, four slots to start, shared by every caller of
 * getInstance. updateBitmapNewStyle writes one slot, and the getter and setter hand over or
 * replace the array object itself.
 */
package com.drareria.atonsorfinal;

import android.graphics.Bitmap;

public class BitmapArrayHolderNewStyle {
    private Bitmap[] bitmapArraynewstyle;
    private static BitmapArrayHolderNewStyle instance;

    private BitmapArrayHolderNewStyle() {
        bitmapArraynewstyle = new Bitmap[4];
    }
    /**
     * Synchronized so two threads racing on the first call can't each create an instance.
     */
    public static synchronized BitmapArrayHolderNewStyle getInstance() {
        if (instance == null) {
            instance = new BitmapArrayHolderNewStyle();
        }
        return instance;
    }

    public void updateBitmapNewStyle(int index, Bitmap bitmap) {
        // With the default array, an index such as -1 or 4 is dropped without error; after
        // setBitmapArrayNewStyle the bound follows the new array's length.
        if (index >= 0 && index < bitmapArraynewstyle.length) {
            bitmapArraynewstyle[index] = bitmap;
        }
    }
    public Bitmap[] getBitmapArrayNewStyle() {
        return this.bitmapArraynewstyle;
    }

    public void setBitmapArrayNewStyle(Bitmap[] bitmaparray) {
        this.bitmapArraynewstyle = bitmaparray;
    }
}
