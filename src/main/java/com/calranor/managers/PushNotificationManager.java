/*
 * Turns push events about call status, new voicemails, queue hangups and missed calls into Android
 * status-bar notifications, and saves every one except the in-call notice to the notifications
 * database. A lazily created single instance keeps the application context and, on Oreo and later,
 * creates two channels: a vibrating default one and a no-vibrate one used for call-state notices.
 * handleUpdatedCallStatus picks by handset status whether to post a ringing notice, post an
 * in-call notice or clear them. Every notice goes through NotificationHelper with a fixed id per
 * kind and a phone number as tag, so a newer notice of the same kind for the same number replaces
 * the older one. Voicemail handling counts new voicemails per caller to choose the title, the text
 * and whether reply actions appear.
 */
package com.calranor.managers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.models.notification.GroupCallNotification;
import com.calranor.dashboard.models.notification.KeyMenuNotification;
import com.calranor.dashboard.models.notification.VoicemailNotification;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.ContactUtils;
import com.calranor.dashboard.utils.NotificationHelper;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.models.MissedCallPushNotification;
import com.calranor.models.PhoneNumber;
import com.calranor.models.PushNotification;
import com.calranor.models.QueueHangupPushNotification;
import com.calranor.models.RingingContext;
import com.calranor.notifications.NotificationBulkActivity;
import com.calranor.notifications.NotificationsViewPagerActivity;
import com.calranor.switchboard.activities.main.StartupActivity;
import com.calranor.uihelpers.LauncherBadgeHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.services.CallbackIntentService;
import com.calranor.vvm.services.MessageBackIntentService;
import com.calranor.vvm.utils.DateUtils;
import com.calranor.vvm.utils.enums.HandsetStatus;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushNotificationManager {

    /**
     * Channel for notices that vibrate: the voicemail, queue-hangup and missed-call notifications,
     * the last two built in buildNotification.
     */
    private static final String DEFAULT_CHANNEL_ID = "default";

    /**
     * Channel for the three call-state notices (group ringing, key-menu ringing, in call), which
     * are set up so they do not vibrate.
     */
    private static final String NO_VIBRATE_CHANNEL_ID = "no_vibrate";

    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static PushNotificationManager pushNotificationManager;

    /**
     * Read by every string lookup, builder and NotificationHelper call; setContext can swap it
     * later, but the channels are not created again when that happens.
     */
    private Context context;

    private SharedPreferences prefs;

    public void setContext(Context context) {
        this.context = context;
    }

    private PushNotificationManager(Context context) {
        setContext(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Notification channels exist only from API 26 on. NotificationCompat ignores the channel
        // id on older versions, so no setup is needed there.
        if (SystemUtils.versionEqualOrAboveOreo()) {
            createChannels();
        }
    }

    /**
     * Only the first call's context is used, reduced to its application context so an activity
     * passed in is not kept alive; the context argument of later calls is ignored.
     */
    public static PushNotificationManager getInstance(Context context) {
        if (pushNotificationManager == null) {
            pushNotificationManager = new PushNotificationManager(context.getApplicationContext());
        }

        return pushNotificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannels() {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the system service no channels are made and the constructor still finishes
        // normally.
        if (notificationManager == null) {
            return;
        }

        // create android channel
        NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, context.getString(R.string.notification_channel_default),
                android.app.NotificationManager.IMPORTANCE_DEFAULT);

        // Configure the notification channel.
        notificationChannel.enableLights(true);
        // Voicemail, queue-hangup and missed-call notices vibrate through this channel.
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Creating a channel whose id already exists keeps the user's own settings for it, so this
        // runs on every construction without resetting them.
        notificationManager.createNotificationChannel(notificationChannel);

        // create android channel
        notificationChannel = new NotificationChannel(NO_VIBRATE_CHANNEL_ID, context.getString(R.string.notification_channel_no_vibrate),
                android.app.NotificationManager.IMPORTANCE_DEFAULT);

        // Configure the notification channel.
        notificationChannel.enableLights(true);
        // Call-state notices are posted here so frequent status pushes never vibrate.
        notificationChannel.enableVibration(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * A null status does nothing, and so does any status other than BUSY, RINGING or FREE.
     */
    public void handleUpdatedCallStatus(PushNotification notification) {

        HandsetStatus callStatus = notification.getStatus();
        if (callStatus != null) {

            // For example, a RINGING push for a group call posts the group notice, a later BUSY
            // push replaces it with the in-call notice, and FREE then removes that.
            switch (callStatus) {
                case BUSY:
                    inCall(notification);
                    break;

                case RINGING:
                    gettingCall(notification);
                    break;

                case FREE:
                    notInCall();
                    break;

                default:
                    break;
            }
        }
    }

    private void notInCall() {
        // FREE clears all three call-state notifications: in call, group ringing and key-menu
        // ringing.
        NotificationHelper.getInstance(context).cancelNotificationsWithId(NotificationHelper.ACTIVE_CALL_NOTIFICATION_ID,
                NotificationHelper.CALL_GROUP_NOTIFICATION_ID, NotificationHelper.KEY_MENU_NOTIFICATION_ID);
    }

    /**
     * Posts a ringing notice only for GROUPNUMBER and IVRGROUPCALL contexts; any other context
     * type posts and stores nothing.
     */
    private void gettingCall(PushNotification notification) {
        if (notification.getContext() == null) {
            AppUtils.log(this, "No context on ringing event");
            return;
        }

        RingingContext ringingContext = notification.getContext();

        // The origin is the real caller, while the context number is the group or key-menu number
        // that was dialled.
        PhoneNumber realCallerNumber = notification.getOrigin();
        PhoneNumber contextPhoneOrGroupNumber = ringingContext.getPhoneNumber();
        android.app.Notification androidNotification;

        String notificationTitle;
        String notificationContent;

        // The device number becomes the notification tag, so each of the user's numbers keeps its
        // own ringing notice.
        PhoneNumber deviceNumber = notification.getPhoneNumber();

        switch (ringingContext.getType()) {
            case GROUPNUMBER:

                notificationTitle = context.getString(R.string.notify_call_group_header);
                // The text names the caller first and the group second, both resolved through
                // ContactUtils.
                notificationContent = String.format(context.getString(R.string.notify_call_group_comment),
                        ContactUtils.getContactNameFromNumber(context, realCallerNumber),
                        ContactUtils.getContactNameFromNumber(context, contextPhoneOrGroupNumber));

                // setOnlyAlertOnce stops repeated posts under the same id and tag from alerting
                // again while the notice is still showing.
                androidNotification = new NotificationCompat.Builder(context, NO_VIBRATE_CHANNEL_ID)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationContent)
                        .setColor(getNotificationColor())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_call_group_notification))
                        .setSmallIcon(R.drawable.notification_small_icon)
                        .setOnlyAlertOnce(true)
                        .setNumber(0)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(notificationTitle).setSummaryText(notificationContent))
                        .build();

                // Tag plus CALL_GROUP id means a second group ringing event for the same device
                // number replaces the first notice.
                NotificationHelper.getInstance(context).notify(NotificationHelper.CALL_GROUP_NOTIFICATION_ID, deviceNumber.getNumberWithCountryCode(),
                        androidNotification);

                // Saved with the current time as created-at, so the ringing event appears in the
                // notifications history.
                GroupCallNotification groupCallNotification = new GroupCallNotification(notification.getId(), realCallerNumber, deviceNumber,
                        contextPhoneOrGroupNumber);
                groupCallNotification.setCreatedAt(new Timestamp(System.currentTimeMillis()));

                BaseApplication.getNotificationsDatabase().addNotification(groupCallNotification);
                break;

            case IVRGROUPCALL:

                // The key-menu group name appears in the title and is also stored with the history
                // entry.
                String ivrKeyName = ringingContext.getGroupName();

                notificationTitle = String.format(context.getString(R.string.notify_call_key_menu_group_header), ivrKeyName);
                notificationContent = String.format(context.getString(R.string.notify_call_group_comment),
                        ContactUtils.getContactNameFromNumber(context, realCallerNumber),
                        ContactUtils.getContactNameFromNumber(context, contextPhoneOrGroupNumber));

                androidNotification = new NotificationCompat.Builder(context, NO_VIBRATE_CHANNEL_ID)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationContent)
                        .setColor(getNotificationColor())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_key_menu_notification))
                        .setSmallIcon(R.drawable.notification_small_icon)
                        .setOnlyAlertOnce(true)
                        .setNumber(0)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(notificationTitle).setSummaryText(notificationContent))
                        .build();

                // Uses its own id, so a key-menu ringing notice and a group ringing notice for one
                // device number can show together.
                NotificationHelper.getInstance(context).notify(NotificationHelper.KEY_MENU_NOTIFICATION_ID, deviceNumber.getNumberWithCountryCode(), androidNotification);

                KeyMenuNotification keyMenuNotification = new KeyMenuNotification(notification.getId(), realCallerNumber, deviceNumber,
                        contextPhoneOrGroupNumber, ivrKeyName);
                keyMenuNotification.setCreatedAt(new Timestamp(System.currentTimeMillis()));

                BaseApplication.getNotificationsDatabase().addNotification(keyMenuNotification);
                break;
        }
    }

    /**
     * Removes both ringing notices before posting the in-call notice, because a busy status means
     * the ringing phase is over.
     */
    private void inCall(PushNotification notification) {
        NotificationHelper.getInstance(context).cancelNotificationsWithId(NotificationHelper.CALL_GROUP_NOTIFICATION_ID,
                NotificationHelper.KEY_MENU_NOTIFICATION_ID);

        // If the device placed the call the other party is the destination, otherwise it is the
        // origin; that party's name goes in the title.
        PhoneNumber interlocutor = notification.isOrigin() ? notification.getDestination() : notification.getOrigin();
        // Default text for a call with no ringing context; the group and key-menu cases below
        // overwrite it.
        String content = String.format(context.getString(R.string.notify_switchboard_comment), context.getString(R.string.app_name_short));
        String notificationTitle = String.format(context.getString(R.string.notify_switchboard_header), ContactUtils.getContactNameFromNumber(context, interlocutor));

        PhoneNumber deviceNumber = notification.getPhoneNumber();
        RingingContext ringingContext = notification.getContext();
        // A missing context is only logged, and the notice is still posted with the default text.
        if (notification.getContext() != null) {
            PhoneNumber contextPhoneOrGroupNumber = ringingContext.getPhoneNumber();

            switch (ringingContext.getType()) {

                case GROUPNUMBER:
                    content = String.format(context.getString(R.string.notify_switchboard_call_group_comment),
                            ContactUtils.getContactNameFromNumber(context, contextPhoneOrGroupNumber));
                    break;

                case IVRGROUPCALL:
                    String ivrKeyName = ringingContext.getGroupName();
                    content = String.format(context.getString(R.string.notify_switchboard_key_menu_comment),
                            ContactUtils.getContactNameFromNumber(context, contextPhoneOrGroupNumber), ivrKeyName);
                    break;
            }

        } else {
            AppUtils.log(this, "No context on busy event");
        }

        Intent switchboardIntent = new Intent(context, StartupActivity.class);
        switchboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A timestamp action makes this intent differ from earlier ones, so getActivity makes a
        // new pending intent instead of handing back a matching existing one.
        switchboardIntent.setAction(Long.toString(System.currentTimeMillis()));

        // The current number is switched to the device number when the notice is posted, not when
        // it is tapped.
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        phoneNumberManager.setCurrentNumber(deviceNumber);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, switchboardIntent, 0);

        // Tapping opens StartupActivity in a cleared task.
        android.app.Notification androidNotification = new NotificationCompat.Builder(context, NO_VIBRATE_CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setContentText(content)
                .setColor(getNotificationColor())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_switchboard_notification))
                .setSmallIcon(R.drawable.notification_small_icon)
                .setOnlyAlertOnce(true)
                .setNumber(0)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(notificationTitle).setSummaryText(content))
                .setContentIntent(pendingIntent)

                .build();

        // Unlike the ringing notices, the in-call notice is not saved to the notifications
        // database.
        NotificationHelper.getInstance(context).notify(NotificationHelper.ACTIVE_CALL_NOTIFICATION_ID, deviceNumber.getNumberWithCountryCode(), androidNotification);
    }

    /**
     * Accent color shared by all notices built here.
     */
    private int getNotificationColor() {
        return ContextCompat.getColor(context, R.color.black);
    }

    /**
     * groupNotifications decides whether the notice sums up all new voicemails for the VoIP number
     * or describes only this one. messagesCount drives the launcher badge and the summary line,
     * messageDuration is shown in the single-voicemail text, and notificationId keeps the pending
     * intents of each notice apart.
     */
    public void handleNewVoicemailNotification(VoicemailNotification voicemailNotification, boolean groupNotifications,
                                               String notificationId, int messagesCount, String messageDuration) {
        PhoneNumber fromOriginalNumber = voicemailNotification.getFromNumber();
        PhoneNumber voipNumber = voicemailNotification.getDestination();
        // The previous voicemail notification for this number is cancelled first. There is one per
        // VoIP number, keyed by GCM_RECEIVED_DEFAULT_NOTIFICATION_ID with the number as tag.
        NotificationHelper.getInstance(context).cancel(voipNumber.getNumberWithCountryCode(),
                NotificationHelper.GCM_RECEIVED_DEFAULT_NOTIFICATION_ID);

        // Call back pending intent
        Intent callbackIntent = new Intent(context, CallbackIntentService.class);
        // The callback service receives the notice tag (the VoIP number) and the caller's number
        // as extras.
        callbackIntent.putExtra("notificationTag", voipNumber.getNumberWithCountryCode());
        callbackIntent.putExtra("fromPhoneNumber", fromOriginalNumber.getNumberWithCountryCode());

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The caller number is also written to default preferences; commit writes it before this
        // method goes on.
        sharedPrefs.edit().putString("fromPhoneNumber", fromOriginalNumber.getNumberWithCountryCode()).commit();
        callbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Intent equality looks at the component as well as the action, so the callback and
        // message-back intents stay distinct even though both use request code 0 and this same
        // action.
        callbackIntent.setAction("id_" + notificationId);
        PendingIntent pendingCallBackIntent = PendingIntent.getService(context, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent messageBackIntent = new Intent(context, MessageBackIntentService.class);
        messageBackIntent.putExtra("notificationTag", voipNumber.getNumberWithCountryCode());
        messageBackIntent.putExtra("fromPhoneNumber", fromOriginalNumber.getNumberWithCountryCode());
        messageBackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        messageBackIntent.setAction("id_" + notificationId);
        // FLAG_UPDATE_CURRENT puts the newest extras into any pending intent that already matches,
        // such as one for a repeated notificationId.
        PendingIntent pendingMessageBackIntent = PendingIntent.getService(context, 0, messageBackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A distinct action per notification keeps their pending intents apart.
        Intent openMainIntent = new Intent(context, VoicemailMainActivity.class);
        openMainIntent.setAction("id_" + notificationId);
        openMainIntent.putExtra("changeCurrentNumber", true);
        openMainIntent.putExtra("currentNumber", voipNumber.getNumberWithCountryCode());

        // With no flags, an existing matching pending intent comes back unchanged, keeping the
        // extras it was first given.
        PendingIntent openMainPendingIntent = PendingIntent.getActivity(context, 0, openMainIntent, 0);

        // New voicemails are loaded from the local database for this VoIP number only; all the
        // grouping below works on this list.
        List<Message> allNewVoicemailsForNumber = BaseApplication.getVoicemailsDatabase().getNewVoicemails(voipNumber);
        // The badge shows the messagesCount value passed in, not the size of the loaded list.
        LauncherBadgeHelper.setBadge(messagesCount);

        // LinkedHashMap keeps callers in first-seen order, and that order decides which names the
        // summary shows. For example, messages from A, B, A give {A=2, B=1}.
        LinkedHashMap<String, Integer> numbersWithVoicemailCount = new LinkedHashMap<>();
        for (Message message : allNewVoicemailsForNumber) {
            Integer voicemailCount = numbersWithVoicemailCount.get(message.getFromNumber().getNumberWithCountryCode());
            if (voicemailCount == null) {
                voicemailCount = 0;
            }

            numbersWithVoicemailCount.put(message.getFromNumber().getNumberWithCountryCode(), voicemailCount + 1);
        }

        // When grouping, the plural follows the number of new voicemails (an empty list gives
        // quantity 0); otherwise it is always singular.
        String contentTitle =
                context.getResources().getQuantityString(R.plurals.new_voicemails, groupNotifications ? allNewVoicemailsForNumber.size() : 1);

        String contentText = getSummaryText(allNewVoicemailsForNumber, numbersWithVoicemailCount, groupNotifications, voicemailNotification, messageDuration);

        // messagesCount is passed twice: once to pick the plural form and once as a format
        // argument, together with the formatted VoIP number.
        String summary = context.getResources().getQuantityString(R.plurals.new_messages_notification, messagesCount, messagesCount,
                voipNumber.getFormattedNumber());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                .setContentTitle(contentTitle)
                .setTicker(contentTitle)
                .setContentText(contentText)
                .setColor(getNotificationColor())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.notification_small_icon)
                .setOnlyAlertOnce(true)
                .setNumber(0)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText).setBigContentTitle(contentTitle)
                        .setSummaryText(summary))
                .setContentIntent(openMainPendingIntent);

        // Reply actions always call back or message this notice's caller. They are added when not
        // grouping, or when grouping and every new voicemail comes from one caller whose number is
        // not withheld. For example, grouping with two callers gives no actions.
        if ((!fromOriginalNumber.isWithheldNumber() && numbersWithVoicemailCount.entrySet().size() == 1) || !groupNotifications) {
            notificationBuilder.addAction(R.drawable.ic_message_white_24dp, context.getString(R.string.message_back), pendingMessageBackIntent);
            notificationBuilder.addAction(R.drawable.ic_call_white_24dp, context.getString(R.string.call_back), pendingCallBackIntent);
        }

        // Lights in the primary color, on for 1500 ms and off for 3000 ms.
        notificationBuilder.setLights(ContextCompat.getColor(context, R.color.color_primary), 1500, 3000);
        android.app.Notification androidNotification = notificationBuilder.build();

        // Posted under the id cancelled above with the VoIP number as tag, so it takes the place
        // of that number's previous voicemail notice.
        NotificationHelper.getInstance(context).notify(NotificationHelper.GCM_RECEIVED_DEFAULT_NOTIFICATION_ID, voipNumber.getNumberWithCountryCode(), androidNotification);

        // The broadcast is sent only when the number that received the voicemail is the one
        // currently selected in the app.
        PhoneNumber selectedNumber = PhoneNumberManager.getInstance(context).getCurrentNumber();
        if (voipNumber.equalsNumber(selectedNumber)) {
            // Let the activity know if the open number received a new voicemail.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateData"));
        }

        // Stored in history only after the notice has been posted.
        voicemailNotification.setCreatedAt(new Timestamp(System.currentTimeMillis()));
        BaseApplication.getNotificationsDatabase().addNotification(voicemailNotification);
    }

    /**
     * Shows the contact name when ContactManager knows the number, and the formatted number
     * otherwise.
     */
    private String getContentText(String fromOriginalNumber) {
        PhoneNumber number = new PhoneNumber(fromOriginalNumber);
        Contact contact = ContactManager.getInstance(context).getContactByNumber(number);
        if (contact != null) {
            return contact.getName();
        } else {
            return number.getFormattedNumber();
        }
    }

    /**
     * Picks the body text by how many distinct callers left new voicemails. One caller with one
     * voicemail gives that message's caller and duration; one caller with several gives the count;
     * two or three callers give the first two names; more callers give two names plus how many
     * others there are.
     */
    private String getSummaryText(List<Message> allNewVoicemailsForNumber, Map<String, Integer> numbersWithVoicemailCount,
                                  boolean shouldCreateGroup, VoicemailNotification voicemailNotification, String messageDuration) {
        // When not grouping, or when the list is empty, the text uses this notice's caller and the
        // duration passed in, with dots removed from the formatted time.
        if (!shouldCreateGroup || allNewVoicemailsForNumber.size() <= 0) {
            return String.format(context.getString(R.string.new_voicemail_notification_summary),
                    getContentText(voicemailNotification.getFromNumber().getNumberWithCountryCode()),
                    DateUtils.getTime(context, messageDuration, true).replace(".", ""));
        }

        int voicemailsCount = allNewVoicemailsForNumber.size();
        int numbersCount = numbersWithVoicemailCount.entrySet().size();

        List<Map.Entry<String, Integer>> numbers = new ArrayList<>();
        numbers.addAll(numbersWithVoicemailCount.entrySet());

        if (numbersCount == 1) {
            // With a single voicemail its own duration is used, so the text matches the
            // single-voicemail form.
            if (voicemailsCount == 1) {
                return String.format(context.getString(R.string.new_voicemail_notification_summary),
                        getContentText(allNewVoicemailsForNumber.get(0).getFromNumber().getNumberWithCountryCode()),
                        DateUtils.getTime(context, allNewVoicemailsForNumber.get(0).getDuration(), true).replace(".", ""));
            }

            // Example: {A=3} gives A's name, 3 and the short app name.
            return String.format(context.getString(R.string.new_voicemail_notification_summary_multiple_voicemails),
                    getContentText(numbers.get(0).getKey()), numbers.get(0).getValue(), context.getString(R.string.app_name_short));

        } else if (numbersCount == 2) {
            return String.format(context.getString(R.string.new_voicemail_notification_summary_two_people),
                    getContentText(numbers.get(0).getKey()), getContentText(numbers.get(1).getKey()), context.getString(R.string.app_name_short));

        } else if (numbersCount == 3) {
            // The three-people string is given the same arguments as the two-people string: the
            // first two names and the short app name.
            return String.format(context.getString(R.string.new_voicemail_notification_summary_three_people),
                    getContentText(numbers.get(0).getKey()), getContentText(numbers.get(1).getKey()), context.getString(R.string.app_name_short));

        } else {
            // Example: five callers show the first two names and 5 - 2 = 3 others.
            return String.format(context.getString(R.string.new_voicemail_notification_summary_more_people),
                    getContentText(numbers.get(0).getKey()), getContentText(numbers.get(1).getKey()), numbersCount - 2);
        }
    }

    /**
     * The time spent in the queue is formatted from milliseconds, and the caller's name is
     * resolved before the text is built.
     */
    public void handleQueueHangupPush(QueueHangupPushNotification pushNotification) {
        String messageTitle = context.getString(R.string.queue_hangup_notification_title);
        String timeInQueue = StringUtils.formatEpochTime(context, pushNotification.getMsInQueue());
        String origin = ContactUtils.getContactNameFromNumber(context, pushNotification.getOrigin());
        String messageSummary = String.format(context.getString(R.string.queue_hangup_notification_summary), origin, timeInQueue);

        // Tapping the notification opens the notifications history.
        ModuleManager moduleManager = ModuleManager.getInstance(context);
        Intent notificationsHistoryIntent;
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // Voicemail-only users are sent to the bulk notifications screen and everyone else to the
        // paged one. The parent stack comes from the manifest, so Back goes up through the app
        // rather than leaving it.
        if (moduleManager.isCurrentUserVoicemailOnly()) {
            notificationsHistoryIntent = new Intent(context, NotificationBulkActivity.class);
            taskStackBuilder.addParentStack(NotificationBulkActivity.class);
        } else {
            notificationsHistoryIntent = new Intent(context, NotificationsViewPagerActivity.class);
            taskStackBuilder.addParentStack(NotificationsViewPagerActivity.class);
        }

        taskStackBuilder.addNextIntent(notificationsHistoryIntent);
        // The task stack's pending intent uses request code 0 with FLAG_UPDATE_CURRENT, so it is
        // updated in place on each post.
        Notification androidNotification = buildNotification(messageTitle, messageSummary, R.drawable.notification_small_icon,
                taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        PhoneNumber deviceNumber = pushNotification.getPhoneNumber();
        // All queue-hangup notifications of a device number share one id, as the missed-call ones
        // do. A new one replaces the previous one.
        NotificationHelper.getInstance(context).notify(NotificationHelper.QUEUE_HANGUP_NOTIFICATION_ID, deviceNumber.getNumberWithCountryCode(), androidNotification);

        pushNotification.setCreatedAt(new Timestamp(System.currentTimeMillis()));
        // The created-at time is set on the push model itself before it is saved as a history
        // entry.
        BaseApplication.getNotificationsDatabase().addNotification(pushNotification);
    }

    /**
     * Follows the same steps as handleQueueHangupPush, uses its own id and also broadcasts so an
     * open screen can refresh.
     */
    public void handleMissedCallPush(MissedCallPushNotification pushNotification) {
        String messageTitle = context.getString(R.string.missed_call_notification_title);
        String origin = ContactUtils.getContactNameFromNumber(context, pushNotification.getOrigin());
        String messageSummary = String.format(context.getString(R.string.missed_call_notification_summary), origin);

        // Tapping the notification opens the notifications history.
        ModuleManager moduleManager = ModuleManager.getInstance(context);
        Intent notificationsHistoryIntent;
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        if (moduleManager.isCurrentUserVoicemailOnly()) {
            notificationsHistoryIntent = new Intent(context, NotificationBulkActivity.class);
            taskStackBuilder.addParentStack(NotificationBulkActivity.class);
        } else {
            notificationsHistoryIntent = new Intent(context, NotificationsViewPagerActivity.class);
            taskStackBuilder.addParentStack(NotificationsViewPagerActivity.class);
        }

        taskStackBuilder.addNextIntent(notificationsHistoryIntent);
        Notification androidNotification = buildNotification(messageTitle, messageSummary, R.drawable.notification_small_icon,
                taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        PhoneNumber deviceNumber = pushNotification.getPhoneNumber();
        // MISSED_CALL id with the device number as tag: a new missed call for that number replaces
        // the one shown.
        NotificationHelper.getInstance(context).notify(NotificationHelper.MISSED_CALL_NOTIFICATION_ID, deviceNumber.getNumberWithCountryCode(), androidNotification);

        pushNotification.setCreatedAt(new Timestamp(System.currentTimeMillis()));
        BaseApplication.getNotificationsDatabase().addNotification(pushNotification);

        // Send a broadcast message so that the activity knows to update the content.
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("missedCallPushReceived"));
    }

    /**
     * Shared builder for missed-call and queue-hangup notices: vibrating channel, launcher icon,
     * expandable text and auto-cancel on tap.
     */
    private Notification buildNotification(String contentTitle, String contentText, int smallIcon, PendingIntent contentIntent) {
        return new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                .setContentTitle(contentTitle)
                .setTicker(contentTitle)
                .setContentText(contentText)
                .setColor(getNotificationColor())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(smallIcon)
                .setOnlyAlertOnce(true)
                .setNumber(0)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText).setBigContentTitle(contentTitle))
                .setContentIntent(contentIntent)
                .build();
    }
}
