/*
 * Deletes the shared voicemail file 30 minutes after its last change, then trims the cache
 * directory. Files are sorted newest first; any file older than two weeks is deleted, and the
 * newer ones are kept until their combined size passes 7 MB.
 */
package com.calranor.vvm.services;

import android.app.IntentService;
import android.content.Intent;

import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CacheCleanupIntentService extends IntentService {

    /**
     * 7 × 1024 × 1024 bytes.
     */
    private static final long SEVEN_MEGS = 7340032;
    /**
     * 14 days in milliseconds.
     */
    private static final long TWO_WEEKS = 1209600000;
    private static final long THIRTY_MINUTES = 1800000;

    public CacheCleanupIntentService() {
        super("CacheCleanupIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long now = System.currentTimeMillis();
        File shareFile = FileUtils.getSharedVoicemailMessageFile(this);
        if(shareFile.exists()) {
            // The shared file is removed only once 30 minutes have passed since its last
            // modification.
            if (shareFile.lastModified() + THIRTY_MINUTES < now) {
                deleteFile(shareFile);
            }
        }

        File cache = FileUtils.getCacheDir(this);
        File[] files = cache.listFiles();
        if(files != null) {
            //convert array to list
            List<File> allFiles = new ArrayList<>();
            Collections.addAll(allFiles, files);
            //sort by recently modified so that we keep the newest 7mb
            try {
                Collections.sort(allFiles, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Negative when f1 is newer, so the newest file comes first and is the
                        // first counted toward the size limit.
                        return f1.lastModified() > f2.lastModified() ? -1 : 1;
                    }
                });
            } catch (IllegalArgumentException e) {
                //catch comparison contract violation
            }

            long total = 0;
            for (File file : allFiles) {
                // Expired files are deleted whatever their size and are not counted in total.
                if (file.lastModified() + TWO_WEEKS < now) {
                    deleteFile(file);
                } else {
                    total += file.length();
                    // The file that crosses the limit is deleted too, and because total only
                    // grows, so is every older file after it. With newest sizes of 4, 2 and 3 MB
                    // the totals are 4, 6 and 9, so the third file is deleted.
                    if (total > SEVEN_MEGS) {
                        deleteFile(file);
                    }
                }
            }
        }
    }

    private void deleteFile(File file){
        // A failed deletion is only logged; the file is tried again on the next run.
        if(!file.delete()){
            AppUtils.log(this, "Failed to delete file: "+file.getAbsolutePath());
        }
    }
}
