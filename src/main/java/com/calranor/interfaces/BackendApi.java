/*
 * Builds and caches the Retrofit proxies used to call the backend REST API. getInstance picks a
 * base URL, reads the auth token for the current number, and rebuilds the shared Retrofit adapter
 * and proxy whenever there is no cached proxy or the URL or token has changed. setupInstance gets
 * its OkHttpClient from getOkHttpClient, which adds a header-stamping interceptor, a logging
 * interceptor, 20-second timeouts and, when a token is given, an authenticator that retries once
 * with an Auth-Token header. getInstanceWithoutAuthenticator builds a second proxy with no
 * authenticator, whose methods take the token as an explicit header. All of this state is static,
 * and both paths share the same adapter and API_URL fields.
 */
package com.calranor.interfaces;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calranor.callerhandling.api.Day;
import com.calranor.callerhandling.api.KeyMenuDTO;
import com.calranor.callerhandling.api.KeyMenuSettings;
import com.calranor.callerhandling.api.KeyMenuSpeakId;
import com.calranor.callerhandling.api.KeyMenuWithSpeak;
import com.calranor.callerhandling.api.Lookup;
import com.calranor.callerhandling.api.Speak;
import com.calranor.callerhandling.api.Week;
import com.calranor.callerhandling.model.OutboundNumber;
import com.calranor.dashboard.api.AuthResponse;
import com.calranor.dashboard.api.AuthToken;
import com.calranor.dashboard.api.Authentication;
import com.calranor.dashboard.api.GroupNumberMember;
import com.calranor.dashboard.api.GroupNumberState;
import com.calranor.dashboard.api.OpeningHoursSettings;
import com.calranor.dashboard.api.PinAuthentication;
import com.calranor.dashboard.api.QueueSettings;
import com.calranor.dashboard.api.RevealCallerIdState;
import com.calranor.dashboard.api.TokensList;
import com.calranor.dashboard.api.User;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.dnd.api.CallGreetingStatus;
import com.calranor.dnd.api.DoNotDisturbEntry;
import com.calranor.dnd.api.SendSmsSetting;
import com.calranor.dnd.api.UpdateGroupNumberMember;
import com.calranor.models.DashboardTiles;
import com.calranor.models.LookupList;
import com.calranor.models.RecordingDeleteList;
import com.calranor.pushnotifications.MissedCallsPushSettings;
import com.calranor.pushnotifications.NewVoicemailAndMissedCallsPushSettings;
import com.calranor.pushnotifications.NewVoicemailPushSettings;
import com.calranor.pushnotifications.QueuePushSettings;
import com.calranor.pushnotifications.TransferPushSettings;
import com.calranor.storage.api.CallRecordingSettings;
import com.calranor.storage.api.Conversation;
import com.calranor.storage.api.Recording;
import com.calranor.storage.api.RecordingUpdate;
import com.calranor.switchboard.api.AttendedTransfer;
import com.calranor.switchboard.api.Group;
import com.calranor.switchboard.api.NumberTransfer;
import com.calranor.switchboard.api.TransferDTO;
import com.calranor.tablet.switchboard.models.QueueItemDTO;
import com.calranor.vvm.api.CallForward;
import com.calranor.vvm.api.MessagesResponse;
import com.calranor.vvm.api.RegistrationId;
import com.calranor.vvm.api.SmsNotificationStatus;
import com.calranor.vvm.api.ThreadsDeleteMultipleRequest;
import com.calranor.vvm.api.ThreadsResponse;
import com.calranor.vvm.api.Timeout;
import com.calranor.vvm.api.VoicemailChangeMultipleRequest;
import com.calranor.vvm.api.VoicemailDeleteMultipleRequest;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public class BackendApi {

    /**
     * The production base URL can be overridden with the calranor.api.url system property;
     * otherwise the default shown is used.
     */
    private static final String prodApi = System.getProperty("calranor.api.url", "https://api.prod.example/");
    /**
     * Chosen over the production URL only when useTestApi returns true.
     */
    private static final String testApi = "http://api.test.example:3004/";

    /**
     * Proxy built with the token in lastToken against the URL in API_URL; getInstance replaces it
     * when either of those differs from the current values.
     */
    private static BackendService sInstance;
    /**
     * Created on first use only; later token or URL changes and clearInstance leave it as it is.
     */
    private static BackendServiceWithAuthToken sInstanceNoAuth;
    /**
     * Holds whichever Retrofit adapter setupInstance built last; each caller calls create on it
     * right after setupInstance, before another setup can replace it.
     */
    private static Retrofit adapter;
    /**
     * While this is null or empty, getInstance rebuilds on every call, because TextUtils.isEmpty
     * short-circuits the check before lastToken.equals is reached.
     */
    private static String lastToken;
    /**
     * Starts empty, so the first getInstance call never matches a real URL and always builds.
     */
    private static String API_URL = "";

    /**
     * Reads the package name from the application context on every call; for example, a
     * switchboard build whose package is com.calranor.switchboard would report switchboard.
     */
    public static String getAppName() {
        String packageName = BaseApplication.getContext().getPackageName();
        // Switchboard builds send the package name with the "com.calranor." prefix removed; other
        // apps send the full package name.
        return AppUtils.isSwitchboardApp() ? packageName.replace("com.calranor.", "") : packageName;
    }

    /**
     * Added to every client this class builds, so each request, with or without an authenticator,
     * carries these device and app headers.
     */
    private static final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The SIM operator name and country are read again on each request, so the header
            // follows SIM changes while the app is running.
            TelephonyManager manager = (TelephonyManager) BaseApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Characters outside printable ASCII are stripped because OkHttp rejects header values
            // containing them; such an operator name would otherwise throw on every request.
            String sim = (manager.getSimOperatorName().trim() + " / " + manager.getSimCountryIso()).replaceAll("[^\\x20-\\x7E]", "");

            // Request.Builder.header replaces any header of the same name; with version "3.2.0"
            // holding no "beta", the User-Agent comes out as Android_162.
            Request newRequest = request.newBuilder()
                    .header("User-Agent", "Android" + "_" + String.valueOf(162) + ("3.2.0".contains("beta") ? "_beta" : "") + "")
                    .header("App-Name", getAppName())
                    .header("App-Version", "3.2.0")
                    .header("App-Platform", "android")
                    .header("App-Locale", Locale.getDefault().getLanguage())
                    .header("Device-Manufacturer", StringUtils.capitalizeWords(Build.MANUFACTURER))
                    .header("Device-Model", Build.MODEL)
                    .header("App-Platform-Version", Build.VERSION.RELEASE)
                    .header("SIM", sim)
                    .build();
            return chain.proceed(newRequest);
        }
    };

    private BackendApi() {
    }

    /**
     * All three timeouts are 20 seconds. The token is captured for the authenticator only and is
     * not added to the first attempt of a request.
     */
    private static OkHttpClient getOkHttpClient(Interceptor interceptor, @Nullable final String token) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);

        // Both are application interceptors and run in the order added, so the logging interceptor
        // sees the headers stamped above; at Level.NONE it logs nothing.
        builder.addInterceptor(interceptor);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);
        // A null or empty token gives a client with no authenticator, so a 401 goes straight back
        // to the caller.
        if (!TextUtils.isEmpty(token)) {
            builder.authenticator(new Authenticator() {
                @Nullable
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    // Retry once with the auth token; give up if that already failed
                    if (response.priorResponse() == null) {
                        // OkHttp calls the authenticator on an auth challenge. A null
                        // priorResponse means this is the first reply in the chain, so the request
                        // is sent once more with Auth-Token; if that retry is challenged too,
                        // priorResponse is set and null is returned, which hands the failing
                        // response to the caller.
                        return response.request().newBuilder().header("Auth-Token", token).build();
                    } else
                        return null;
                }
            });
        }
        // The builder is passed through the application's SSL setup before use; the client is built
        // from the builder that call returns.
        return BaseApplication.setupSSL3(builder).build();
    }

    /**
     * Rebuilds when there is no cached proxy, the last token is empty, the URL differs from the
     * last one used, or the current number's token differs from lastToken. For example, after
     * switching to a number whose token is "b" while lastToken is "a", a fresh client is built
     * with "b".
     */
    public static BackendService getInstance(String apiUrl) {
        // Read on every call, so switching the current number is picked up by the next
        // getInstance.
        String token = BaseApplication.getAuthTokenForCurrentNumber();

        if (sInstance == null || TextUtils.isEmpty(lastToken) || !API_URL.equals(apiUrl) || !lastToken.equals(token)) {
            lastToken = token;
            API_URL = apiUrl;
            // Must run before adapter.create, because setupInstance replaces the adapter that
            // create is called on.
            setupInstance(API_URL, token);
            sInstance = adapter.create(BackendService.class);
        }

        return sInstance;
    }

    /**
     * Same rebuild rules as the overload above, with the URL taken from useTestApi instead of from
     * the caller.
     */
    public static BackendService getInstance() {
        String token = BaseApplication.getAuthTokenForCurrentNumber();

        if (sInstance == null || TextUtils.isEmpty(lastToken) || !API_URL.equals(useTestApi() ? testApi : prodApi) || !lastToken.equals(token)) {
            lastToken = token;
            API_URL = useTestApi() ? testApi : prodApi;
            setupInstance(API_URL, token);
            sInstance = adapter.create(BackendService.class);
        }

        return sInstance;
    }

    /**
     * Builds once against the default URL with no token, so 401s are not retried and each call
     * must supply its own Auth-Token header. It also overwrites API_URL, which getInstance
     * compares against.
     */
    public static BackendServiceWithAuthToken getInstanceWithoutAuthenticator() {
        if (sInstanceNoAuth == null) {
            API_URL = useTestApi() ? testApi : prodApi;
            // A null token makes getOkHttpClient leave out the authenticator.
            setupInstance(API_URL, null);
            sInstanceNoAuth = adapter.create(BackendServiceWithAuthToken.class);
        }

        return sInstanceNoAuth;
    }

    /**
     * Writes the result to the static adapter field instead of returning it; responses are parsed
     * into the model classes with Gson.
     */
    private static void setupInstance(String apiUrl, @Nullable String token) {

        OkHttpClient okHttpClient = getOkHttpClient(interceptor, token);
        adapter = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Only the authenticated proxy is dropped, so the next getInstance call rebuilds it;
     * lastToken, API_URL and sInstanceNoAuth keep their values.
     */
    public static void clearInstance(){
        sInstance = null;
    }

    /**
     * Decides between testApi and prodApi for getInstance() and getInstanceWithoutAuthenticator;
     * false selects production.
     */
    private static boolean useTestApi() {
        return false;
    }

    /**
     * Paths begin with "/", so Retrofit resolves them from the host root of the base URL and drops
     * any path segment the base URL has.
     */
    public interface BackendService {
        @GET("/")
        Call<ResponseBody> ping();

        @POST("/auth")
        Call<AuthResponse> auth(@Body Authentication authentication);

        @PUT("/auth/{authenticationId}")
        Call<AuthToken> authPhonenumber(@Path("authenticationId") String authenticationId, @Body PinAuthentication pinAuthentication);

        @GET("/auth/tokens")
        Call<TokensList> listTokens();

        @DELETE("/auth/tokens/{token}")
        Call<ResponseBody> revokeToken(@Path("token") String token);

        @PUT("/opening-hours/speaks/{speakId}")
        Call<ResponseBody> renameSpeak(@Body Speak speak, @Path("speakId") String speakId);

        /**
         * The request body is sent as given; the parameter carries no path segment despite its
         * name.
         */
        @POST("/speaks/upload/")
        Call<Speak> uploadSpeak(@Body RequestBody speakId);

        @GET("/opening-hours/speaks")
        Call<Map<String, Speak>> getOpeningHoursSpeaks();

        @GET("/call-greeting")
        Call<CallGreetingStatus> getCallGreetingStatus();

        @POST("/call-greeting/upload")
        Call<ResponseBody> uploadCallGreeting(@Body RequestBody callGreeting);

        @GET("/call-greeting/download")
        @Streaming
        Call<ResponseBody> downloadCallGreeting();

        @PUT("/call-greeting")
        Call<ResponseBody> setCallGreetingStatus(@Body CallGreetingStatus callGreetingStatus);

        @GET("/reveal-caller-id")
        Call<RevealCallerIdState> getRevealCallerIdState();

        @GET("/opening-hours/days")
        Call<Week> getOpeningHoursWeek();

        /**
         * Sends two multipart parts: the file part as built by the caller, and a part named "data"
         * holding the given request body.
         */
        @POST("/opening-hours/speaks")
        @Multipart
        Call<ResponseBody> uploadClosedSpeak(@Part MultipartBody.Part file, @Part("data") RequestBody speakClosedDays);

        @DELETE("/opening-hours/speaks/{id}")
        Call<ResponseBody> deleteOpeningHoursSpeaks(@Path("id") String speakId);

        @DELETE("/user")
        Call<ResponseBody> deleteUser();

        @GET("/opening-hours/speaks/{id}/download")
        @Streaming
        Call<ResponseBody> downloadOpeningHoursSpeak(@Path("id") String id);

        @PUT("/opening-hours/days/{weekday}")
        Call<ResponseBody> updateDay(@Path("weekday") String weekday, @Body Day day);

        @DELETE("/opening-hours/days/{weekday}")
        Call<ResponseBody> closeDay(@Path("weekday") String weekday);

        /**
         * The reply is read as a plain string-to-string map, not as a model object.
         */
        @POST("/do-not-disturb/entries")
        Call<Map<String, String>> addDndEntry(@Body DoNotDisturbEntry entry);

        @GET("/do-not-disturb/entries")
        Call<List<DoNotDisturbEntry>> getDndEntries();

        @PUT("/do-not-disturb/entries/{id}")
        Call<ResponseBody> updateDndEntry(@Body DoNotDisturbEntry entry, @Path("id") String id);

        @DELETE("/do-not-disturb/entries/{id}")
        Call<ResponseBody> deleteDndEntry(@Path("id") String id);

        @DELETE("/voicemail/greeting")
        Call<ResponseBody> deleteVoicemailGreeting();

        @POST("/voicemail/greeting/upload")
        Call<ResponseBody> uploadVoicemailGreeting(@Body RequestBody body);

        @GET("/voicemail/greeting/download")
        @Streaming
        Call<ResponseBody> downloadVoicemailGreeting();

        @GET("/voicemail/greeting")
        Call<ResponseBody> getVoicemailGreetingStatus();

        @PUT("/call-forward")
        Call<ResponseBody> enableCallForward();

        @DELETE("/call-forward")
        Call<ResponseBody> disableCallForward();

        @GET("/call-forward")
        Call<CallForward> getCallForward();

        /**
         * GET and PUT /voicemail are each declared several times with different model types, so
         * each caller reads or writes only the fields its type maps with Gson.
         */
        @GET("/voicemail")
        Call<SmsNotificationStatus> getSmsNotificationSettings();

        @PUT("/voicemail")
        Call<ResponseBody> setSmsNotificationsStatus(@Body SendSmsSetting sendSmsSetting);

        @PUT("/voicemail")
        Call<ResponseBody> setNewVoicemailAndMissedCallsPushSettings(@Body NewVoicemailAndMissedCallsPushSettings pushNotificationsSettings);

        @PUT("/voicemail")
        Call<ResponseBody> setNewVoicemailPushSettings(@Body NewVoicemailPushSettings pushNotificationsSettings);

        @PUT("/voicemail")
        Call<ResponseBody> setMissedCallsPushSettings(@Body MissedCallsPushSettings pushNotificationsSettings);

        @GET("/voicemail")
        Call<NewVoicemailAndMissedCallsPushSettings> getNewVoicemailAndMissedCallsPushSettings();

        /**
         * The same call-queue resource is read into two different model types by these two
         * methods.
         */
        @GET("/call-queue")
        Call<QueueSettings> getQueueSettings();

        @GET("/call-queue")
        Call<QueuePushSettings> getQueuePushSettings();

        @PUT("/call-queue")
        Call<ResponseBody> setQueueSettings(@Body QueueSettings queueSettings);

        @PUT("/call-queue")
        Call<ResponseBody> setQueuePushSettings(@Body QueuePushSettings pushNotificationsSettings);

        @GET("/key-menu/")
        Call<KeyMenuSettings> getKeyMenuSettings();

        @GET("/key-menu/menu/")
        Call<KeyMenuWithSpeak> getKeyMenu();

        @GET("/group-number/members")
        Call<List<GroupNumberMember>> getGroupNumberMembers();

        @PUT("/group-number/members/{memberPhoneNumber}")
        Call<ResponseBody> updateGroupNumberMember(@Path("memberPhoneNumber") String number, @Body UpdateGroupNumberMember updateGroupNumberMember);

        @POST("/group-number/members")
        Call<ResponseBody> addMember(@Body GroupNumberMember updateGroupNumberMember);

        @DELETE("/group-number/members/{phoneNumber}")
        Call<ResponseBody> deleteGroupNumberMember(@Path("phoneNumber") String phoneNumber);

        @PUT("/group-number/members/order")
        Call<ResponseBody> changeOrder(@Body List<String> order);

        @GET("/voicemail/messages")
        Call<MessagesResponse> getMessages();

        @PUT("/voicemail/messages")
        Call<ResponseBody> changeVoicemailsStates(@Body VoicemailChangeMultipleRequest request);

        @DELETE("/voicemail/messages/{id}")
        Call<ResponseBody> deleteMessage(@Path("id") String id);

        @HTTP(method = "DELETE", path = "/voicemail/messages", hasBody = true)
        Call<ResponseBody> deleteVoicemails(@Body VoicemailDeleteMultipleRequest request);

        @GET("/voicemail/threads")
        Call<ThreadsResponse> getVoicemailThreads();

        @GET("/voicemail/threads/{otherPhoneNumber}")
        Call<MessagesResponse> getVoicemailsFromNumber(@Path("otherPhoneNumber") String otherPhoneNumber);

        @HTTP(method = "DELETE", path = "/voicemail/threads", hasBody = true)
        Call<ResponseBody> deleteVoicemailThreads(@Body ThreadsDeleteMultipleRequest request);

        @GET("/voicemail/messages/{id}/download")
        @Streaming
        Call<ResponseBody> downloadFile(@Path("id") String id);

        @GET("/call-recording/recordings/{recordingId}/download")
        @Streaming
        Call<ResponseBody> downloadRecording(@Path("recordingId") String recordingId);

        @GET("/phone-numbers/{phoneNumber}")
        Call<Lookup> lookupPhoneNumber(@Path("phoneNumber") String phoneNumber);

        @POST("/phone-numbers/lookup")
        Call<List<Lookup>> lookupPhoneNumberList(@Body LookupList phoneNumbers);

        @GET("/dashboard")
        Call<DashboardTiles> getDashboard();

        @PUT("/key-menu/")
        Call<ResponseBody> setKeyMenuSettings(@Body KeyMenuSettings keyMenuSettings);

        /**
         * Both PATCH methods hit the same menu path and differ only in the body type, so each
         * sends just the fields its type maps.
         */
        @PATCH("/key-menu/menu/")
        Call<ResponseBody> setKeyMenu(@Body KeyMenuDTO menu);

        @PATCH("/key-menu/menu/")
        Call<ResponseBody> setKeyMenuSpeakId(@Body KeyMenuSpeakId menu);

        @GET("/opening-hours/")
        Call<OpeningHoursSettings> getOpeningHoursSettings();

        @PUT("/opening-hours/")
        Call<ResponseBody> setOpeningHoursSettings(@Body OpeningHoursSettings settings);

        /**
         * The query string is fixed inside the path, so every call asks for members to be
         * included.
         */
        @GET("/group-numbers/?include_members=true")
        Call<List<Group>> getGroupsIncludeMembers();

        @PUT("/group-numbers/{id}")
        Call<ResponseBody> changeGroupPresence(@Body Group body, @Path("id") String id);

        @GET("/group-number/")
        Call<GroupNumberState> getGroupNumberState();

        @PUT("/group-number/")
        Call<ResponseBody> setGroupNumberState(@Body GroupNumberState groupNumberState);

        @GET("/speaks/{id}/download")
        @Streaming
        Call<ResponseBody> downloadSpeak(@Path("id") String id);

        @GET("/user")
        Call<User> getUserInfo();

        @PUT("/reveal-caller-id")
        Call<ResponseBody> setRevealCallerIdState(@Body RevealCallerIdState state);

        @PUT("/call-forward/timeout")
        Call<ResponseBody> setTimeout(@Body Timeout timeout);

        @GET("/call-forward/timeout")
        Call<Timeout> getTimeout();

        @GET("/outbound-number")
        Call<OutboundNumber> getOutboundNumberSettings();

        @PUT("/outbound-number/current")
        Call<ResponseBody> setCurrentOutboundNumber(@Body OutboundNumber settings);

        @GET("/call-queue/queue")
        Call<List<QueueItemDTO>> getQueue();

        @GET("/call-recording/conversations")
        Call<List<Conversation>> getConversations();

        /**
         * Retrofit leaves out a query parameter whose value is null, so passing null for offset or
         * limit leaves it off the URL.
         */
        @GET("/call-recording/conversations/{otherPhoneNumber}/recordings")
        Call<List<Recording>> getRecordingsForNumber(@Path("otherPhoneNumber") String otherPhoneNumber, @Query("offset") Integer offset, @Query("limit") Integer limit);

        @GET("/call-recording/recordings")
        Call<List<Recording>> getRecordings();

        @DELETE("/call-recording/recordings/{recordingId}")
        Call<ResponseBody> deleteRecording(@Path("recordingId") String id);

        @PUT("/call-recording/recordings/{recordingId}")
        Call<ResponseBody> updateRecording(@Path("recordingId") String id, @Body RecordingUpdate body);

        @PUT("/call-recording/recordings")
        Call<ResponseBody> updateRecordings(@Body List<RecordingUpdate> body);

        @PUT("/call-recording/")
        Call<ResponseBody> updateCallRecordingSettings(@Body CallRecordingSettings body);

        @GET("/call-recording/")
        Call<CallRecordingSettings> getCallRecordingSettings();

        @HTTP(method = "DELETE", path = "/call-recording/recordings", hasBody = true)
        Call<ResponseBody> deleteRecordingList(@Body RecordingDeleteList recordings);

        @POST("/call/transfer/blind-transfer")
        Call<ResponseBody> transferCall(@Body NumberTransfer numberTransfer);

        @GET("/call/transfer/can-transfer")
        Call<TransferDTO> canTransferCall();

        @POST("/call/transfer/attended-transfer")
        Call<AttendedTransfer> attendedTransfer(@Body NumberTransfer numberTransfer);

        /**
         * The transfer id returned by attendedTransfer goes into the path here, in
         * getTransferState and in deleteTransfer.
         */
        @POST("/call/transfer/attended-transfer/{attendedTransferId}/complete")
        Call<ResponseBody> completeTransfer(@Path("attendedTransferId") String transferId);

        @POST("/call/hang-up")
        Call<ResponseBody> hangUp();

        @GET("/call/transfer/attended-transfer/{attendedTransferId}")
        Call<AttendedTransfer> getTransferState(@Path("attendedTransferId") String transferId);

        @DELETE("/call/transfer/attended-transfer/{attendedTransferId}")
        Call<ResponseBody> deleteTransfer(@Path("attendedTransferId") String transferId);

        @GET("/call/transfer/settings")
        Call<TransferPushSettings> getTransferPushSettings();

        @PUT("/call/transfer/settings")
        Call<ResponseBody> setTransferPushSettings(@Body TransferPushSettings transferPushSettings);
    }

    /**
     * Used with the proxy from getInstanceWithoutAuthenticator; since that client never retries on
     * 401, each method takes the token as an explicit Auth-Token header.
     */
    public interface BackendServiceWithAuthToken {
        @PUT("/auth/registration-id")
        Call<ResponseBody> putRegistrationId(@Header("Auth-Token") String authToken, @Body RegistrationId registrationId);

        /**
         * Authenticates with authToken in the header and revokes the token named in the path,
         * which may be a different one.
         */
        @DELETE("/auth/tokens/{token}")
        Call<ResponseBody> revokeToken(@Header("Auth-Token") String authToken, @Path("token") String oldToken);

    }

}
