/*
 * Builds and posts a system notification for a stored event, but only when the user's settings
 * allow it. publishNotification checks the global notification setting first. createNotification
 * then looks up the event and loads the user's picture through the image loader, falling back to a
 * bundled person icon. It assembles a notification whose tap opens UserInfoActivity with the event
 * id, adding vibration and sound only when their own settings are on. The event id's int value
 * serves as both the notification id and the PendingIntent request code, which ties each posted
 * notification to one event.
 */
package com.dravevia.bithdayapp.controller.service.impl;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.service.NotificationService;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.utils.DomainUtils;
import com.dravevia.bithdayapp.model.utils.ObjectUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.activity.BirthdayApplication;
import com.dravevia.bithdayapp.view.activity.UserInfoActivity;
import com.dravevia.bithdayapp.view.utils.Constants;
import com.dravevia.bithdayapp.view.utils.ImageLoaderHelper;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;
import com.crashlytics.android.Crashlytics;

import javax.inject.Inject;

public class NotificationServiceImpl implements NotificationService {
	private static final String TAG = NotificationServiceImpl.class.getSimpleName();

    /**
     * Shared by every step: settings, resources, event lookup, image loading and the notification
     * manager all read from this context.
     */
    private Context context;

    @Inject
    public NotificationServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void publishNotification(Long eventId) {
        // The setting is checked before building, so a disabled setting skips the event lookup and
        // the image load entirely.
        if (SettingsUtils.getNotificationEnabled(context)) {
            Notification notification = createNotification(eventId);
            // A null result means the event was not found; nothing is posted in that case.
            if (notification != null) {
                final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Because the id comes from the event, publishing the same event again replaces
                // its earlier notification instead of adding a second one.
                notificationManager.notify(eventId.intValue(), notification);
            }
        }
    }

    private Notification createNotification(Long eventId) {
        // An id that fails this check throws, and publishNotification does not catch it, so the
        // exception reaches the caller instead of being skipped.
        if (!ObjectUtils.biggerThanZero(eventId)) {
            throw new IllegalArgumentException("Wrong user id " + eventId);
        }
        // A distinct request code per event keeps the PendingIntents of different events apart;
        // Android does not compare extras when matching PendingIntents, so a shared code would
        // hand every event the same target id.
        final int requestCode = eventId.intValue();

		final Event event = DomainUtils.findEvent(context, eventId);
		if (event != null) {
			final User user = event.getUser();
			// loadImageForNotification returns null for an empty address or a failed load, which
			// triggers the fallback icon below.
			Bitmap bitmapIcon = loadImageForNotification(user.getPicUrl());
            if (bitmapIcon == null) {
                bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_person);
            }

            // Creates an Intent for the Activity
            final Intent notifyIntent = new Intent(context, UserInfoActivity.class);
            notifyIntent.putExtra(Constants.EVENT_ID_ALIAS, event.getId());

            // With flags 0, an existing PendingIntent that matches this request code and intent is
            // returned unchanged, old extras included.
            final PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, requestCode, notifyIntent, 0);

			// The channel id must name a channel registered elsewhere; on Android 8 and later that
			// channel's settings decide importance, sound and vibration.
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BirthdayApplication.CHANNEL_ID);

			builder.setTicker("Birthday App Notification");
			builder.setContentTitle(LocaleUtils.getDisplayName(context, user));
			builder.setContentText(LocaleUtils.getDescription(context, event));
			builder.setSmallIcon(R.drawable.ic_app_icon);
			builder.setLargeIcon(bitmapIcon);
			builder.setPriority(Notification.PRIORITY_DEFAULT);
			builder.setContentIntent(notifyPendingIntent);
			// The LED is blue, on for 500 ms and off for 500 ms.
			builder.setLights(Color.BLUE, 500, 500);

            if (SettingsUtils.getNotificationVibrationEnabled(context)) {
                // The array alternates wait and buzz times, starting with a wait: a 500 ms delay,
                // then four 500 ms buzzes, each followed by a 500 ms pause, about 4.5 s in all.
                long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500};
                builder.setVibrate(pattern);
            }
            if (SettingsUtils.getNotificationSoundEnabled(context)) {
                final String notificationSoundSource = SettingsUtils.getNotificationSound(context);
                // An empty stored sound falls back to a system default; otherwise the stored
                // string is parsed as a sound URI.
                if (StringUtils.isEmpty(notificationSoundSource)) {
                    builder.setSound(getAlarmSoundUri());
                } else {
                    builder.setSound(Uri.parse(notificationSoundSource));
                }
            }
			// With false, re-posting under the same id alerts again with sound and vibration
			// rather than updating silently.
			builder.setOnlyAlertOnce(false);

			return builder.build();
		} else {
			// A missing event is reported to Crashlytics and logcat, and null is returned rather
			// than throwing.
			final String errorMessage = "Can't create notification, can't find event with id " + eventId;
			Crashlytics.logException(new IllegalStateException(errorMessage));
			Log.e(TAG, errorMessage);
			return null;
		}
	}

    /**
     * An empty address returns null without touching the loader. Any exception from the loader is
     * reported and turned into null, so a bad picture only costs the large icon and not the
     * notification.
     */
    private Bitmap loadImageForNotification(String address) {
        if (StringUtils.isEmpty(address)) {
            return null;
        }
        try {
            return ImageLoaderHelper.getInstance(context).getImageLoader().getBitmap(address);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't load image for a notification with address: " + address, e);
            return null;
        }
    }

    /**
     * Tries the default alarm, then ringtone, then notification sound, and returns the first
     * non-null URI. It may still return null when none of the three is set.
     */
    private Uri getAlarmSoundUri() {
        Uri alertSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alertSound == null) {
            alertSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (alertSound == null) {
                alertSound = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }
        return alertSound;
    }

}
