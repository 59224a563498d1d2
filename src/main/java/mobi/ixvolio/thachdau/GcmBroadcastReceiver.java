/*
 * Routes each incoming push message either to GcmIntentService, which shows a system notification,
 * or to in-app subscribers on the default EventBus. Every start of the service goes through
 * startWakefulService, so a wake lock is held until the service releases it.
 */
package mobi.ixvolio.thachdau;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import de.greenrobot.event.EventBus;

import mobi.ixvolio.thachdau.model.NotificationEvent;

import org.jetbrains.annotations.NotNull;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());

        Bundle payload = intent.getExtras();
        NotificationEvent notification = new NotificationEvent(payload);

        // With a subscriber present, only system-type messages still reach the service; every
        // other type is posted to the EventBus and no system notification is shown for it.
        if (EventBus.getDefault().hasSubscriberForEvent(NotificationEvent.class)) {
            if (notification.getType() == NotificationEvent.TYPE_SYSTEM) {
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            } else {
                EventBus.getDefault().post(notification);
            }
        } else {
            // No subscriber, let GcmIntentService show a notification
            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);
        }
    }
}
