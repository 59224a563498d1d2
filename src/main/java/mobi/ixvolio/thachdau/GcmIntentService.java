/*
 * Turns push messages handed over by GcmBroadcastReceiver into system notifications that open the
 * app or a store listing. onHandleIntent filters for regular messages and calls sendNotification.
 * That method parses the payload into a NotificationEvent, builds the tap intent and text from the
 * type and its comma-separated or JSON data, and posts the notification unless the user's chat or
 * game switch is off. The wake lock taken by the receiver is released at the end of every intent,
 * whatever the message type.
 */
package mobi.ixvolio.thachdau;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import mobi.ixvolio.thachdau.model.NotificationEvent;
import mobi.ixvolio.thachdau.model.SystemConfig;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    public static final String TAG = "GcmIntentService";
    /**
     * Keys of the user's two switches; both are read from the package-named preferences file and
     * count as on when missing.
     */
    public static final String KEY_PREFS_SWITCH_CHAT_NOTIFY = "key_prefs_switch_chat_notify";
    public static final String KEY_PREFS_SWITCH_GAME_NOTIFY = "key_prefs_switch_game_notify";
    /**
     * Looked up again on every sendNotification call.
     */
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(@NotNull Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Classifies the intent, for example as a regular message or a send error; only
        // MESSAGE_TYPE_MESSAGE leads to a notification.
        String messageType = gcm.getMessageType(intent);


        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Only regular messages are handled; any other message type is ignored.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                sendNotification(extras);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(@NotNull Bundle bundle) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationEvent event = new NotificationEvent(bundle);
        PendingIntent contentIntent;
        String msg = "";

        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front and clears the
        // activities above it instead of stacking a new copy, so the extras reach that instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (event.getType() == NotificationEvent.TYPE_SYSTEM) { //check for update
            // System data is "force,version", and field 0 must parse as an integer: for "1,2.0" a
            // tap opens the store page of SystemConfig.update_package_name, for "0,2.0" it opens
            // MainActivity, and both show "2.0" as the text.
            String[] eventArray = event.getData().split(",");
            int isForce = Integer.parseInt(eventArray[0]);
            String versionNum = eventArray[1];
            if (isForce == 1) {
                //go to playstore directly
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SystemConfig.update_package_name));
                msg = versionNum;
            } else {
                msg = versionNum;
            }
        } else if (event.getType() == NotificationEvent.TYPE_CHALLENGE_REQUEST) {
            // Needs at least four fields; field 3 fills the text, and the whole data string is
            // passed on for MainActivity to read.
            String[] eventArray = event.getData().split(",");
            msg = "Bạn nhận được thách đấu từ " + eventArray[3];
            intent.putExtra("key_notify_challenge", event.getData());
        } else if (event.getType() == NotificationEvent.TYPE_NEW_BADGE) {
            // Field 1 fills the text; the whole data string goes on under key_new_badge_id.
            String[] eventArray = event.getData().split(",");
            msg = "Bạn vừa đạt được danh hiệu " + eventArray[1];
            intent.putExtra("key_new_badge_id", event.getData());
        } else if (event.getType() == NotificationEvent.TYPE_CHAT_MESSAGE) {
            // Type 1 data is JSON with "name" and "id", sent on as the chat's receiver and title.
            // If parsing fails, msg stays empty and nothing is posted below.
            String data = event.getData();
            try {
                JSONObject obj = new JSONObject(data);
                msg = "Bạn nhận được tin nhắn từ " + obj.getString("name");
                intent.putExtra("key_chat_receiver_id", obj.getString("id"));
                intent.putExtra("key_chat_receiver_name", obj.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event.getType() == NotificationEvent.TYPE_REJECT_CHALLENGE) {
            // Field 0 fills the text; the whole data string is passed under REJECT_CHALLENGE.
            String[] eventArray = event.getData().split(",");
            msg = eventArray[0] + " đã từ chối thách đấu với bạn";
            intent.putExtra("REJECT_CHALLENGE", event.getData());
        } else if (event.getType() == NotificationEvent.TYPE_PLAY_RESULT_WIN) {
            // Types 3, 4 and 5 share one layout: field 0 is sent as key_view_match_id, field 2
            // (the topic's name) as key_topic_name, and fields 1 and 2 fill the text.
            String[] eventArray = event.getData().split(",");
            msg = "Bạn đã thắng " + eventArray[1] + " trong " + eventArray[2];
            intent.putExtra("key_view_match_id", eventArray[0]);
            intent.putExtra("key_topic_name", eventArray[2]);
        } else if (event.getType() == NotificationEvent.TYPE_PLAY_RESULT_DRAW) {
            String[] eventArray = event.getData().split(",");
            msg = "Bạn đã hòa " + eventArray[1] + " trong " + eventArray[2];
            intent.putExtra("key_view_match_id", eventArray[0]);
            intent.putExtra("key_topic_name", eventArray[2]);
        } else if (event.getType() == NotificationEvent.TYPE_PLAY_RESULT_LOSE) {
            String[] eventArray = event.getData().split(",");
            msg = "Bạn đã thua " + eventArray[1] + " trong " + eventArray[2];
            intent.putExtra("key_view_match_id", eventArray[0]);
            intent.putExtra("key_topic_name", eventArray[2]);
        }
        // The request code is the event type, as the notification id below is: each notification
        // on screen keeps its own PendingIntent, and only a newer one of the same type, which
        // replaces it, updates its extras.
        contentIntent = PendingIntent.getActivity(this, event.getType(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // The pattern starts at once and vibrates for 500 ms; the defaults then add only the
        // sound.
        mBuilder.setVibrate(new long[]{0L, 500L});
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);

        // MODE_MULTI_PROCESS with a fresh read on each message makes a switch saved by another
        // process count for the next message.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_MULTI_PROCESS);
        boolean isChatNotify = prefs.getBoolean(KEY_PREFS_SWITCH_CHAT_NOTIFY, true);
        boolean isGameNotify = prefs.getBoolean(KEY_PREFS_SWITCH_GAME_NOTIFY, true);

        // Chat messages follow the chat switch and every other type the game switch. An empty
        // text, from an unknown type or chat JSON that failed to parse, posts nothing. Using the
        // type as the id makes a new notification replace the previous one of its type.
        if (event.getType() == NotificationEvent.TYPE_CHAT_MESSAGE) {
            if (isChatNotify && !msg.isEmpty())
                mNotificationManager.notify(event.getType(), mBuilder.build());
        } else {
            if (isGameNotify && !msg.isEmpty())
                mNotificationManager.notify(event.getType(), mBuilder.build());
        }
    }

}
