/*
 * Decides whether the server signals a required or an optional app update. It reads the
 * "Newer-App-Required" and "Newer-App-Available" response headers and compares them, part by part,
 * with the current version "3.2.0". The headers come either from a dedicated ping call or from any
 * other response passed to checkVersionFromWebResponse. A required version is checked first and
 * takes precedence. An optional version is announced once, because it is saved as "last_version"
 * in the package-named preferences and later headers containing that string are skipped. Every
 * entry point refreshes the static editor and lastVersion before the private check helpers read
 * them.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VersionManager {
    private static VersionManager versionManager = null;
    /**
     * editor and lastVersion are set by each entry point just before checkIfNewVersionAvailable
     * uses them.
     */
    private static SharedPreferences.Editor editor;
    private Context context;
    private static String lastVersion;

    private VersionManager(Context context) {
        this.context = context;
    }

    public static VersionManager getInstance(Context context) {

        if (versionManager == null) {
            versionManager = new VersionManager(context.getApplicationContext());
        }

        return versionManager;
    }

    /**
     * Only pings when the connection state is OK. For any other state, and for any exception, no
     * listener method is called.
     */
    public void checkForNewVersion(final NewVersionListener versionListener) {
        try {

            int connectionState = NetworkUtils.getConnectionState(context, false);
            if (connectionState == NetworkUtils.CONNECTION_STATE_OK) {
                AppUtils.log(this, "Pinging the API for Version");
                BackendApi.getInstance().ping().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences(BaseApplication.getContext().getPackageName(), Context.MODE_PRIVATE);

                        editor = preferences.edit();

                        lastVersion = preferences.getString("last_version", "no_version");

                        // A required newer version ends the check here, so the available header is
                        // not read.
                        Version newVersionRequired = checkIfNewVersionRequired(response.headers().get("Newer-App-Required"));
                        if (newVersionRequired != null && newVersionRequired.isRequired()) {
                            versionListener.onNewVersionRequired(newVersionRequired);
                            return;
                        }

                        Version newVersionAvailable = checkIfNewVersionAvailable(response.headers().get("Newer-App-Available"));
                        if (newVersionAvailable != null && !newVersionAvailable.isRequired()) {
                            versionListener.onNewVersionAvailable(newVersionAvailable);
                        } else {
                            versionListener.onNoVersionChange();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        AppUtils.log(this, "Ping error");
                        AppUtils.log(this, t.getMessage());
                        versionListener.onVersionError(t.getMessage());
                    }
                });
            }
        } catch (Exception ex) {

        }

    }

    /**
     * A required header, when present, decides the whole outcome; if it is not newer,
     * onNoVersionChange is called and the available header is ignored. Null headers produce
     * onVersionError with the class name in the message.
     */
    public void checkVersionFromWebResponse(Response response, final NewVersionListener versionListener) {
        Headers headers = response.headers();
        if (headers != null) {

            String requiredStr = headers.get("Newer-App-Required");

            if (requiredStr == null) {
                String newerAppAvailableStr = headers.get("Newer-App-Available");

                if (newerAppAvailableStr != null) {
                    checkVersionFromString(false, newerAppAvailableStr, versionListener);
                } else {
                    versionListener.onNoVersionChange();
                }
            } else {
                checkVersionFromString(true, requiredStr, versionListener);
            }
        } else {
            versionListener.onVersionError(this.getClass().toString() + ": No headers in response!");
        }

    }

    /**
     * The flag chooses which comparison to apply to versionString. A null result, meaning not
     * newer, becomes onNoVersionChange.
     */
    public void checkVersionFromString(boolean newVersionRequired, String versionString, final NewVersionListener versionListener) {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences(BaseApplication.getContext().getPackageName(), Context.MODE_PRIVATE);

        editor = preferences.edit();

        lastVersion = preferences.getString("last_version", "no_version");

        Version newVersion;

        if (newVersionRequired) {
            newVersion = checkIfNewVersionRequired(versionString);
        } else {
            newVersion = checkIfNewVersionAvailable(versionString);
        }

        if (newVersion != null) {
            if (newVersion.isRequired()) {
                versionListener.onNewVersionRequired(newVersion);
            } else {
                versionListener.onNewVersionAvailable(newVersion);
            }
        } else {
            versionListener.onNoVersionChange();
        }
    }


    /**
     * Versions containing the last announced string are skipped. Otherwise components are compared
     * left to right, and the first difference decides. Example: "3.3.1" against "3.2.0" is equal
     * at index 0, then 2 < 3 at index 1, so it is saved and returned with versionNumber 3. "3.1.9"
     * stops at index 1 (2 > 1), and "3.2.0" itself finds no difference; both return null.
     */
    private Version checkIfNewVersionAvailable(String newVersion) {

        if (newVersion != null && !newVersion.contains(lastVersion)) {

            String currentVersion = "3.2.0";

            String[] currentVersions = currentVersion.split("\\.");

            String[] newVersions = newVersion.split("\\.");

            for (int i = 0; i < currentVersions.length; i++) {

                int currentVersionInt = Integer.parseInt(currentVersions[i]);
                int newVersionInt = Integer.parseInt(newVersions[i]);

                // A higher component in the current version means the given version is older
                if (currentVersionInt > newVersionInt) {
                    break;
                }

                if (currentVersionInt < newVersionInt) {

                    // Saving the announced version here is what keeps it from being offered again;
                    // the required path never saves.
                    editor.putString("last_version", newVersion);
                    editor.apply();

                    Version newVersionInfo = new Version(newVersion, Integer.parseInt(newVersions[i]), getCurrentTimeStamp(), false);

                    return newVersionInfo;
                }
            }
        }
        return null;
    }


    /**
     * Holds the result of one check; versionNumber is only the first component that exceeded the
     * current version, not the whole version.
     */
    public class Version {
        private String versionName;
        private int versionNumber;
        private String updateTime;
        private boolean isRequired;

        public Version(String versionName, int versionNumber, String updateTime, boolean required) {
            this.versionName = versionName;
            this.versionNumber = versionNumber;
            this.updateTime = updateTime;
            isRequired = required;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public int getVersionNumber() {
            return versionNumber;
        }

        public void setVersionNumber(int versionNumber) {
            this.versionNumber = versionNumber;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public boolean isRequired() {
            return isRequired;
        }

        public void setRequired(boolean required) {
            isRequired = required;
        }
    }

    /**
     * Formats the device's current local time, for example "2000-01-31 14:05:09".
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTimeStamp = dateFormat.format(new Date());

        return currentTimeStamp;
    }

    /**
     * Uses the same component comparison as checkIfNewVersionAvailable but has no lastVersion
     * filter and saves nothing, so a newer required version is reported on every check. Example:
     * "4.0.0" differs at index 0 (3 < 4) and returns a required Version with versionNumber 4.
     */
    private Version checkIfNewVersionRequired(String newVersion) {
        if(newVersion != null) {

            String currentVersion = "3.2.0";

            String[] currentVersions = currentVersion.split("\\.");

            String[] newVersions = newVersion.split("\\.");

            for (int i = 0; i < currentVersions.length; i++) {

                int currentVersionInt = Integer.parseInt(currentVersions[i]);
                int newVersionInt = Integer.parseInt(newVersions[i]);

                // A higher component in the current version means the given version is older
                if (currentVersionInt > newVersionInt) {
                    break;
                }

                if (currentVersionInt < newVersionInt) {

                    Version newVersionInfo = new Version(newVersion, Integer.parseInt(newVersions[i]), getCurrentTimeStamp(), true);

                    return newVersionInfo;
                }
            }
        }
        return null;
    }

    /**
     * On the ping path, onVersionError is called only for a network failure. From
     * checkVersionFromWebResponse it is called only when the headers are null.
     */
    public interface NewVersionListener {
        void onNewVersionAvailable(Version versionInfo);

        void onNoVersionChange();

        void onVersionError(String message);

        void onNewVersionRequired(Version newVersionRequired);
    }
}
