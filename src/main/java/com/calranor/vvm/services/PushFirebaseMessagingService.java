/*
 * Dispatches Firebase Cloud Messaging data messages by their notificationType value, and ignores
 * any message that arrives while no phone number is stored or whose data map is empty. Voicemail,
 * missed-call, queue-hangup and call-status messages become model objects, each with a random
 * UUID, and are handed to the push notification manager. Call-state and queue-membership messages
 * are rebroadcast inside the app through LocalBroadcastManager, and a SIP migration message sets a
 * per-number preference flag. For a new voicemail the service first asks the voicemail manager to
 * download voicemails and only then has the notification shown, keeping the unread count in a
 * field the callbacks read.
 */
package com.calranor.vvm.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.notification.VoicemailNotification;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.managers.PushNotificationManager;
import com.calranor.managers.VoicemailManager;
import com.calranor.models.MissedCallPushNotification;
import com.calranor.models.PhoneNumber;
import com.calranor.models.PushNotification;
import com.calranor.models.QueueHangupPushNotification;
import com.calranor.models.RingingContext;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.api.VoicemailThread;
import com.calranor.vvm.utils.enums.HandsetStatus;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Handle Firebase Cloud Messaging received messages.
 */
public class PushFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The download callbacks read this field when they fire, not a copy taken when the message was
     * parsed.
     */
    private int unreadVoicemailCount;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> extras = remoteMessage.getData();
        final PushNotificationManager pushManager = PushNotificationManager.getInstance(this);

        if (BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers().size() > 0 && !extras.isEmpty()) {
            String notificationType = extras.get("notificationType");
            AppUtils.log(this, "GcmReceivedIntentService extras: " + extras.toString());
            AppUtils.log(this, "GcmReceivedIntentService notificationType: " + notificationType);

            // A missing or empty notificationType, or one with no matching case below, leaves the
            // message unhandled.
            if (!TextUtils.isEmpty(notificationType)) {
                switch (notificationType) {
                    case "NewVoicemail":
                        final PhoneNumber toNumber = new PhoneNumber(extras.get("toPhoneNumber"));
                        final PhoneNumber fromNumber = new PhoneNumber(extras.get("fromPhoneNumber"));
                        final VoicemailManager voicemailManager = VoicemailManager.getInstance(this);
                        try {
                            // Integer.valueOf throws NumberFormatException for a missing value as
                            // well as for non-numeric text, so both fall back to the number of new
                            // voicemails stored locally for the called number.
                            unreadVoicemailCount = Integer.valueOf(extras.get("newVoicemailCount"));
                        } catch (NumberFormatException ex) {
                            unreadVoicemailCount = BaseApplication.getVoicemailsDatabase().getNewVoicemailsCount(toNumber);
                        }

                        // Messages addressed to a number not stored on this device are dropped
                        // after the count is parsed.
                        if(BaseApplication.getPhoneNumbersDatabase().phoneNumberExists(toNumber)) {
                            final VoicemailNotification voicemailNotification = new VoicemailNotification(UUID.randomUUID().toString(), fromNumber, toNumber);

                            // The notification is shown only from these callbacks: with true after
                            // a download returned messages, and with false when there was nothing
                            // new or the download failed.
                            voicemailManager.downloadVoicemails(this, new VoicemailManager.VoicemailsDownloadedListener() {
                                @Override
                                public void onVoicemailsDownloaded(List<Message> messages) {
                                    // Update thread
                                    pushManager.handleNewVoicemailNotification(voicemailNotification, true, extras.get("id"), unreadVoicemailCount, extras.get("duration"));
                                    // After the notification, voicemail threads are fetched again,
                                    // and every result of that fetch is ignored here.
                                    voicemailManager.getVoicemailThreads(new VoicemailManager.OnGetVoicemailThreadsListener() {
                                        @Override
                                        public void onAlreadyDownloadingVoicemailThreads(List<VoicemailThread> voicemailThreads) {

                                        }

                                        @Override
                                        public void onSuccessfulResponse(List<VoicemailThread> voicemailThreads) {

                                        }

                                        @Override
                                        public void onUnsuccessfulResponse() {

                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                                }

                                @Override
                                public void onNoNewVoicemails() {
                                    // Show notification of new voicemail
                                    pushManager.handleNewVoicemailNotification(voicemailNotification, false, extras.get("id"), unreadVoicemailCount, extras.get("duration"));
                                }

                                @Override
                                public void onVoicemailDownloadFailed() {
                                    // Show notification of new voicemail
                                    pushManager.handleNewVoicemailNotification(voicemailNotification, false, extras.get("id"), unreadVoicemailCount, extras.get("duration"));
                                }
                            });
                        }
                        break;
                    case "voicemailHangup":
                        final PhoneNumber origin = new PhoneNumber(extras.get("origin"));
                        final PhoneNumber destination = new PhoneNumber(extras.get("destination"));
                        final PhoneNumber phoneNumberInReference = new PhoneNumber(extras.get("phoneNumber"));

                        // Builds a missed-call model from the three numbers in the message and
                        // leaves what to display to the push manager.
                        final MissedCallPushNotification missedCallPush = new MissedCallPushNotification(UUID.randomUUID().toString(), origin, destination, phoneNumberInReference);
                        pushManager.handleMissedCallPush(missedCallPush);
                        break;
                    case "queueHangup":
                        // Only the part before the first dot is parsed, so a fractional value such
                        // as "4250.7" becomes 4250 while "1520" stays 1520.
                        long msInQueue = Long.parseLong(extras.get("msInQueue").split("\\.")[0]);
                        long hangupTimestamp = Long.parseLong(extras.get("hangupTimestamp").split("\\.")[0]);

                        final PhoneNumber queueOrigin = new PhoneNumber(extras.get("origin"));
                        final PhoneNumber queueDestination = new PhoneNumber(extras.get("destination"));
                        final PhoneNumber queuePhoneNumberInReference = new PhoneNumber(extras.get("phoneNumber"));

                        final QueueHangupPushNotification queueHangupPush = new QueueHangupPushNotification(UUID.randomUUID().toString(), queueOrigin, queueDestination, queuePhoneNumberInReference, msInQueue, hangupTimestamp);
                        pushManager.handleQueueHangupPush(queueHangupPush);
                        break;

                    // All three call-state types share one path. Every data entry is copied as a
                    // string extra, including notificationType, so receivers of the FCM_CALL_STATE
                    // action tell them apart by that extra.
                    case "callIncoming":
                    case "callAnswered":
                    case "callEnded":

                        Intent fcmIntent = new Intent("intent.action.FCM_CALL_STATE");

                        Bundle extrasBundle = new Bundle();

                        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                            extrasBundle.putString(entry.getKey(), entry.getValue());
                        }

                        fcmIntent.putExtras(extrasBundle);

                        // Local broadcasts reach only receivers registered inside this app's
                        // process.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fcmIntent);
                        break;

                    case "joinedQueue":
                    case "leftQueue":

                        Intent queueIntent = new Intent("intent.action.FCM_UPDATE_QUEUE");

                        // The broadcast carries only the action extra, 1 for joinedQueue and -1
                        // for leftQueue; no other message data is passed on.
                        if (notificationType.equals("joinedQueue")) {
                            queueIntent.putExtra("action", 1);
                        } else {
                            queueIntent.putExtra("action", -1);
                        }

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(queueIntent);
                        break;

                    case "phoneNumberStatus":
                        // Both stay null when no context is sent, so the notification is then
                        // built without a ringing context or push type.
                        RingingContext context = null;
                        PushNotification.PushType pushType = null;

                        try {
                            if (extras.containsKey("context")) {
                                String jsonString = extras.get("context");
                                // If parsing fails partway, context may already exist with only
                                // some fields set while pushType stays null, because pushType is
                                // copied only after the optional fields are read.
                                JSONObject jsonObject = new JSONObject(jsonString);
                                context = new RingingContext();
                                if (jsonObject.has("type")) {
                                    // The type string is upper-cased before it is matched against
                                    // enum constant names, so lower-case values from the server
                                    // match; an unknown name throws and is caught below.
                                    context.setType(PushNotification.PushType.valueOf(jsonObject.getString("type").toUpperCase()));
                                }
                                if (jsonObject.has("phoneNumber")) {
                                    context.setPhoneNumber(new PhoneNumber(jsonObject.getString("phoneNumber")));
                                }
                                if (jsonObject.has("groupName")) {
                                    context.setGroupName(jsonObject.getString("groupName"));
                                }
                                pushType = context.getType();
                            }
                        } catch (Exception ex) {
                            // Something went wrong
                        }

                        try {
                            String statusString = extras.get("status");
                            HandsetStatus status = null;
                            // Status is parsed whenever one was sent, also for a call without a
                            // ringing context; an unknown status name throws and is logged, and the
                            // notification is then skipped.
                            if (statusString != null) {
                                status = HandsetStatus.valueOf(statusString.toUpperCase());
                            }
                            final PushNotification pushNotification = new PushNotification(
                                    UUID.randomUUID().toString(),
                                    context,
                                    pushType,
                                    status,
                                    Boolean.valueOf(extras.get("isOrigin")),
                                    new PhoneNumber(extras.get("origin")),
                                    new PhoneNumber(extras.get("destination")),
                                    new PhoneNumber(extras.get("phoneNumber"))
                            );

                            // Exceptions from building or handling the notification are reported
                            // to Crashlytics, and the message is then dropped.
                            pushManager.handleUpdatedCallStatus(pushNotification);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        break;

                    case "sipMigrationCompleted":
                        // Flag the migration popup to be shown
                        String phoneNumber = extras.get("phoneNumber");
                        if (phoneNumber != null) {
                            // The flag lives in a preferences file named after the number with its
                            // country code, so each stored number keeps its own popup flag; a
                            // message without phoneNumber changes nothing.
                            SharedPreferences mPrefs = getSharedPreferences(new PhoneNumber(phoneNumber).getNumberWithCountryCode(), MODE_PRIVATE);
                            mPrefs.edit().putBoolean("showSipMigrationPopup", true).apply();
                        }
                        break;
                }
            }
        }
    }
}
