/*
 * Sets up the notification channel once, then builds each notification with a tap intent for the
 * given activity. Ids only grow, so each post adds a new notification instead of replacing one.
 */
package notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;

/**
 * Posts the app's alert and charge messages on the framework NotificationManager, each opening the
 * page it names; stop() withdraws them.
 */
public class NotificationHelper {

	AppClass app;
	NotificationManager manager;
	int lastId = 0;

	public NotificationHelper(AppClass app) {
		this.app = app;
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O; on older versions the builder below is made without
		// one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(app.notifyChannelId,
					app.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
	}

	@SuppressWarnings("deprecation")
	public void postNotification(String title, String text, int smallIconRes, int largeIconRes, Class<?> activityToOpen) {
		Intent intent = new Intent(app, activityToOpen);
		// NEW_TASK is needed because the intent starts from the application context; SINGLE_TOP
		// reuses the page when it is already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with UPDATE_CURRENT lets posts for the same page share one PendingIntent;
		// FLAG_IMMUTABLE is required on Android 12 and later.
		PendingIntent pending = PendingIntent.getActivity(app, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(app, app.notifyChannelId) : new Notification.Builder(app);
		builder.setContentTitle(title)
				.setContentText(text)
				.setStyle(new Notification.BigTextStyle().bigText(text))
				.setSmallIcon(smallIconRes)
				.setLargeIcon(BitmapFactory.decodeResource(app.getResources(), largeIconRes))
				.setContentIntent(pending)
				.setAutoCancel(true);
		// Pre-increment, so the first id is 1.
		manager.notify(++lastId, builder.build());
	}

	public void stop() {
		manager.cancelAll();
	}
}
