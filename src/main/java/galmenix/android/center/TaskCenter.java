/*
 * Configures the MessageCenter singleton for this app in one chained call. It sets the launcher
 * activity, the channel subscription, Picasso-based image loading, token handling, Firebase
 * Analytics event logging and an ad view loader. Every analytics callback forwards its event name
 * to logEvent unchanged. On Android P and later, init must run before any WebView is created in
 * the process.
 */
package galmenix.android.center;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dravelor.recorder.firelytics.Firelytic;
import com.dravelor.recorder.firelytics.event.FirelyticEvent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.util.Date;

import galmenix.android.act.LauncherActivity;
import galmenix.android.view.ad.MessageAdView;

public class TaskCenter {

	public static void init(final Context context) {
		// From P, WebView data directories must differ between processes; the suffix is the
		// process name and has to be set before the first WebView in this process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WebView.setDataDirectorySuffix(MessageCenter.getProcessName(context));
		}
		MessageCenter.get(context)
				.setMainActivity(LauncherActivity.class)
				.subscribeChannels("photo_motion")
				.setImageLoader(new MessageImageLoader() {
					@Override
					public void inflateIcon(ImageView icon, String url) {
						// On a load failure Picasso shows a drawable looked up by name; the id is
						// resolved on each call.
						Picasso.get()
								.load(url)
								.error(context.getResources().getIdentifier("msc_ic_icon_default",
										"drawable", context.getPackageName()))
								.into(icon);

					}

					@Override
					public void inflateBanner(ImageView banner, String url) {
						Picasso.get()
								.load(url)
								.error(context.getResources().getIdentifier("msc_place_holder",
										"drawable", context.getPackageName()))
								.into(banner);
					}
				})
				.setOnNewTokenListener(new MessageCenter.OnNewTokenListener() {
					@Override
					public void onNewToken(String s) {
						try {
							Log.i("AppHandlerMessage", s);
							// The sender id from the Firebase options is saved with the new token.
							// Both are then recorded as an installation event together with the
							// instance id and the current time in milliseconds. Any failure is
							// only printed.
							String fcmId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
							Firelytic.get().saveFcm(fcmId, s);

							FirelyticEvent.with(context)
									.action(FirelyticEvent.ACTION_TRACK_APP_INSTALLATION)
									.addParam(Firelytic.FcmConstants.KEY_FCM_TOKEN, s)
									.addParam(Firelytic.FcmConstants.KEY_FCM_INSTANCE_ID, FirebaseInstanceId.getInstance().getId())
									.addParam(Firelytic.FcmConstants.KEY_FCM_ID, fcmId)
									.addParam(Firelytic.FcmConstants.FCM_CREATED, new Date().getTime())
									.record();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setMessageAnalytics(new MessageAnalytics() {
					@Override
					public void trackMessageReceived(String event) {
						logEvent(context, event);
					}

					@Override
					public void trackMessageFirstOpened(String event) {
						logEvent(context, event);
					}

					@Override
					public void trackNotificationOpened(String event) {
						logEvent(context, event);
					}

					@Override
					public void trackDialogButtonClick(String event) {
						logEvent(context, event);
					}

					@Override
					public void trackVideoClick(String event) {
						logEvent(context, event);
					}
				})
				.setAdLoader(new AdLoader() {
					@Override
					public void load(ViewGroup adContainer) {
						// A null container is ignored; clearing it first keeps repeated loads from
						// stacking ad views.
						if (adContainer == null) return;
						try {
							adContainer.removeAllViews();
							adContainer.addView(new MessageAdView(context));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private static void logEvent(Context context, String event) {
		try {
			// Events are logged without parameters, and failures are printed rather than thrown.
			FirebaseAnalytics.getInstance(context).logEvent(event, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
