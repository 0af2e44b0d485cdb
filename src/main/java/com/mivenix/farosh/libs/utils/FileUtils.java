/*
 * Holds the folder for OTG import caches and deletes files or whole folder trees. The folder path
 * is computed once, when the class is first loaded. It comes from the application context's cache
 * directory, or from the JVM temp directory when that context is null.
 */
package com.mivenix.farosh.libs.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.mivenix.farosh.FaroshApplication;

import java.io.File;

public final class FileUtils {
    /**
     * The cache directory of OTG imports (callers create it).
     */
    public static File otgCachePath = otgCacheDir();

    private FileUtils() {
    }

    /**
     * Runs from the static initialiser, so the result reflects whether an application context
     * existed the first time this class was touched.
     */
    private static File otgCacheDir() {
        final Context context = FaroshApplication.getContext();
        final File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "otg");
    }

    /**
     * Deletes a directory with everything under it, or a single file.
     */
    public static void deleteDirectory(final @Nullable String path) {
        if (path == null) return;
        deleteRecursively(new File(path));
    }

    /**
     * Children go first because File.delete fails on a directory that still has entries. Failed
     * deletes are ignored.
     */
    private static void deleteRecursively(final File file) {
        if (file.isDirectory()) {
            final File[] children = file.listFiles();
            // listFiles returns null on an I/O error or when access is denied; the delete below
            // then fails if entries remain.
            if (children != null) {
                for (File child : children) deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * The play time of an audio file in milliseconds; 0 when it cannot be read.
     */
    public static long getAudioFileVoiceTime(final @Nullable String path) {
        return FaroshUtils.getAudioFileVoiceTime(path);
    }
}
