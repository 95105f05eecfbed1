package com.renvirix.RenvirixV2App.Helpers;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Temp files in the app's cache dir, and clearing them.
 */
public class CacheHelper {
    private CacheHelper() {
    }

    /**
     * Deletes everything under the cache dir but keeps the dir itself. Files that can't be deleted
     * are passed over without error.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * A new empty file in the cache dir, or null when none can be made.
     */
    public static File getEmptyTempFile(Context context) {
        try {
            // createTempFile puts a unique part between "tmp" and ".jpg", so each call gets a new
            // file and never reuses an existing one.
            return File.createTempFile("tmp", ".jpg", context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An empty file with this name in the cache dir, or null when none can be made.
     */
    public static File getEmptyTempFile(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        try {
            // An existing file is deleted first so the caller always gets an empty one. If it
            // can't be deleted, the result is null.
            if (file.exists() && !file.delete()) {
                return null;
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Subdirectories are emptied before their own delete, since File.delete fails on a non-empty
     * directory. listFiles gives null for a non-directory or unreadable dir, and then nothing
     * happens.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }
}
