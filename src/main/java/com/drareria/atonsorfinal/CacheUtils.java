/*
 * Empties the app's cache directory by deleting each entry depth first, children before their
 * folder; the directory itself is kept.
 */
package com.drareria.atonsorfinal;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folder.
 */
public class CacheUtils {

    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles is null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
