/*
 * Resolves where the app's audio files live under the context's cache directory: two
 * subdirectories and fixed file names inside them. Every getter goes through getDir, so asking for
 * any file path also creates its directory if needed. The files themselves are never created here.
 * isCached and deleteFile are the checks callers run around those paths before reading or after
 * using a file.
 */
package com.calranor.dashboard.utils;

import android.content.Context;

import java.io.File;

/**
 * Locations of the app's audio files: downloaded and recorded audio lives in the "audio" cache
 * directory (trimmed by CacheCleanupIntentService); copies handed to other apps live in the
 * "shared" cache directory, which the app's FileProvider exposes.
 */
public class FileUtils {

    private static final String AUDIO_DIR = "audio";
    private static final String SHARED_DIR = "shared";
    private static final String GREETING_FILE = "greeting_recording.wav";
    private static final String SHARED_VOICEMAIL_FILE = "voicemail.wav";

    private FileUtils() {
    }

    public static File getCacheDir(Context context) {
        return getDir(context, AUDIO_DIR);
    }

    /**
     * The cached audio file with this name (a message id, or a fixed name such as
     * "lastRecording"); it may not exist yet.
     */
    public static File getCacheFile(Context context, String name) {
        return new File(getCacheDir(context), name);
    }

    public static boolean isCached(Context context, String name) {
        File file = getCacheFile(context, name);
        // A zero-length file counts as not cached, so an empty file left by an interrupted write
        // is treated the same as a missing one.
        return file.exists() && file.length() > 0;
    }

    /**
     * The file a new greeting, key-menu announcement or closed message is recorded into before
     * upload.
     */
    public static File getGreetingFile(Context context) {
        return getCacheFile(context, GREETING_FILE);
    }

    /**
     * The copy of an audio file that is handed to another app when sharing.
     */
    public static File getSharedVoicemailMessageFile(Context context) {
        return new File(getSharedDir(context), SHARED_VOICEMAIL_FILE);
    }

    static File getSharedDir(Context context) {
        return getDir(context, SHARED_DIR);
    }

    public static void deleteFile(File file) {
        // A null or missing file is a no-op. A failed delete is only logged, never thrown, so
        // callers get no signal that the file is still there.
        if (file != null && file.exists() && !file.delete()) {
            AppUtils.log("FileUtils", "Failed to delete file: " + file.getAbsolutePath());
        }
    }

    private static File getDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // A failed mkdirs is only logged and the File is still returned, so the failure shows up
        // later when something tries to write into the directory.
        if (!dir.exists() && !dir.mkdirs()) {
            AppUtils.log("FileUtils", "Failed to create directory: " + dir.getAbsolutePath());
        }
        return dir;
    }
}
