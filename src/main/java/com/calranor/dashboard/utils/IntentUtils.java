/*
 * Builds system intents and launches them all through one startActivity helper, which adds
 * NEW_TASK for non-Activity contexts and turns a missing handler into false. Sharing first copies
 * each cached download, found by getDownloadedFile, into the shared cache directory via copyFile.
 * It then wraps the copy in a FileProvider content URI with a read grant and opens a chooser.
 * Copies use fixed names, so each share overwrites the previous one. Failures go to Crashlytics
 * and come back as false rather than as exceptions.
 */
package com.calranor.dashboard.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.calranor.storage.api.Recording;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.interfaces.AudioFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the system screens the app hands over to: dialer, contact editor, app settings and the
 * share sheet. The boolean methods return false when the screen could not be started.
 */
public class IntentUtils {

    private static final String AUDIO_MIME_TYPE = "audio/*";

    private IntentUtils() {
    }

    public static boolean startDialerIntent(Context context, String phoneNumber) {
        // Uri.fromParts encodes the number as the scheme-specific part, so characters such as '#'
        // are escaped instead of being cut off as a fragment.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        return startActivity(context, intent);
    }

    public static void startCreateContactIntent(Context context, String phoneNumber, String name) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // The boolean from startActivity is dropped, so the caller cannot tell when no contacts
        // app took the intent.
        startActivity(context, intent);
    }

    /**
     * Opens the system settings page of this app (permissions, notifications).
     */
    public static void startAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startActivity(context, intent);
    }

    /**
     * Shares the downloaded audio of a voicemail or recording; the file must be in the cache
     * already (GetAudioFileTask).
     */
    public static boolean startShareAudioFileIntent(Context context, AudioFile audioFile) {
        try {
            File sharedFile = FileUtils.getSharedVoicemailMessageFile(context);
            // copyFile returns false when the download is missing or empty or the copy fails; in
            // that case no chooser is opened.
            if (!copyFile(getDownloadedFile(context, audioFile), sharedFile)) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(AUDIO_MIME_TYPE);
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; the catch below turns that into false.
            intent.putExtra(Intent.EXTRA_STREAM, getContentUri(context, sharedFile));
            // The read grant lets the receiving app open the content URI even though the file sits
            // in this app's private cache.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return startActivity(context, Intent.createChooser(intent, null));
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Shares the downloaded audio of several voicemails at once.
     */
    public static boolean shareAudioFileListIntend(Context context, List<Message> messages) {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                // Names are numbered from 1, so three messages give voicemail_1.wav to
                // voicemail_3.wav, replacing any earlier files with those names. If one copy
                // fails, the whole share stops and the copies already made stay in place.
                File sharedFile = new File(FileUtils.getSharedDir(context), "voicemail_" + (i + 1) + ".wav");
                if (!copyFile(getDownloadedFile(context, messages.get(i)), sharedFile)) {
                    return false;
                }
                uris.add(getContentUri(context, sharedFile));
            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(AUDIO_MIME_TYPE);
            // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as a list of URIs, not a single one.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return startActivity(context, Intent.createChooser(intent, null));
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Recordings are all downloaded to "lastRecording"; voicemails to a file named by their id.
     */
    private static File getDownloadedFile(Context context, AudioFile audioFile) {
        if (audioFile instanceof Recording) {
            return FileUtils.getCacheFile(context, "lastRecording");
        }
        // A voicemail's id is its file name in the audio cache, matching how
        // FileUtils.getCacheFile names it.
        return FileUtils.getCacheFile(context, audioFile.getId());
    }

    private static Uri getContentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static boolean copyFile(File source, File target) {
        // Uses the same emptiness rule as FileUtils.isCached, so a download that never finished is
        // not shared.
        if (!source.exists() || source.length() == 0) {
            return false;
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            // FileOutputStream truncates an existing target, so a leftover copy from an earlier
            // share is replaced, not appended to.
            output = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            // The loop runs until read returns -1 at end of stream. Each chunk is written with its
            // real count, so a final partial buffer adds no stale bytes from the previous read.
            while ((count = input.read(buffer)) > -1) {
                output.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            Crashlytics.logException(e);
            // Removes the half-written target so a truncated copy is not left behind for a later
            // share.
            FileUtils.deleteFile(target);
            return false;
        } finally {
            // Both streams are closed even after a failure. Close errors are only logged, so they
            // cannot replace the method's result.
            close(input);
            close(output);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
    }

    private static boolean startActivity(Context context, Intent intent) {
        // Starting an activity from an application or service context requires
        // FLAG_ACTIVITY_NEW_TASK, and the platform may throw without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            return false;
        }
    }
}
