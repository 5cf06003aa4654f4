/*
 * Opens each settings screen and scene through the static starter or intent a caller uses, then
 * checks its views, the intents it starts and its teardown. The open helper takes the next intent
 * the application started, checks its target class and runs the activity's setup, so a test calls
 * a starter first and open second. write puts files where the screens read them, in the app's
 * files directory or the video directory. get is a small HTTP client used against the Wi-Fi
 * transfer server. setUp marks external storage as mounted for every test.
 */
package com.dravelor.recorder.screen.recorder.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.HomeActivityTest;
import com.dravelor.recorder.screen.recorder.main.recorder.ScreenRecordService;
import com.dravelor.recorder.screen.recorder.main.recorder.permission.DuRecordPermissionPromptActivity;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.PromotionActivity;
import com.dravelor.recorder.screen.recorder.main.scene.result.RecordResultActivity;
import com.dravelor.recorder.screen.recorder.main.scene.shortcut.ScreenRecordProxyActivity;
import com.dravelor.recorder.screen.recorder.main.wifitrans.WiFiTransActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/** The recorder's settings screens and scenes, each from the intent that opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndScenesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static File write(File file, byte[] data) throws IOException {
        // Creates missing parent folders, so a file can go into a directory that does not exist
        // yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    private Activity open(Class<? extends Activity> type) {
        // Fails with a NullPointerException if nothing was started, and with an assertion failure
        // if another class was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void webViewShowsTheLocalPageWithItsTitle() throws IOException {
        File page = write(new File(app.getFilesDir(), "help.html"), "<html><body>Help</body></html>".getBytes("UTF-8"));
        Activity caller = Robolectric.setupActivity(Activity.class);
        // Arguments are URL, title, page name and a flag. With the flag true, the test expects
        // JavaScript to be enabled.
        DuWebViewActivity.startWithTitle(caller, "file://" + page.getAbsolutePath(), "Help", "帮助页", true);
        DuWebViewActivity activity = (DuWebViewActivity) open(DuWebViewActivity.class);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Help", ((TextView) activity.findViewById(R.id.durec_title)).getText().toString());
        assertEquals("帮助页", activity.getPageName());
        // The title bar's back button finishes the screen.
        activity.findViewById(R.id.durec_back).performClick();
        assertTrue(activity.isFinishing());

        // An empty URL makes the screen finish straight after setup.
        DuWebViewActivity.startWithTitle(caller, "", "Help", "帮助页", false);
        assertTrue(open(DuWebViewActivity.class).isFinishing());
    }

    @Test
    public void aboutShowsTheVersionThenStopsAtItsHiddenText() {
        // Built without setup, so the controller still holds the activity after setup throws and
        // its views can be read.
        ActivityController<DuAboutActivity> about = Robolectric.buildActivity(DuAboutActivity.class);
        // DuAboutActivity.java:48 names the app through a hidden string
        assertThrows(Resources.NotFoundException.class, about::setup);
        // The version text and the title were both set before the throw.
        assertEquals("1.7.2.3", ((TextView) about.get().findViewById(R.id.durecord_about_version)).getText().toString());
        assertEquals(app.getString(R.string.durec_menu_about),
                ((TextView) about.get().findViewById(R.id.durec_title)).getText().toString());
    }

    @Test
    public void recordResultShowsTheVideoAndSharesPlaysAndDeletesIt() throws IOException {
        HomeActivityTest.forgetFileProviderRoots();
        // The content is tiny; the test only checks paths, readability and deletion.
        File video = write(new File(StoragePaths.Video.getDirectory(), "result.mp4"), new byte[]{0, 0, 0, 24});
        RecordResultActivity.launch(app, video.getAbsolutePath());
        Activity activity = open(RecordResultActivity.class);
        // The result appears as a dialog over the activity.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.durec_scene_result_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Sharing goes through a chooser; the actual ACTION_SEND intent is its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        android.net.Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.getPath().endsWith(video.getName()));
        // The shared URI must be readable through the grant carried by the share intent.
        HomeActivityTest.assertReadableContent(shared, share);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Each button needs a fresh launch, since the previous screen has finished.
        RecordResultActivity.launch(app, video.getAbsolutePath());
        open(RecordResultActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_scene_result_edit).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        HomeActivityTest.assertReadableContent(edit.getData(), edit);

        // launchAlt is a second entry point that leads to the same dialog.
        RecordResultActivity.launchAlt(app, video.getAbsolutePath());
        open(RecordResultActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_scene_result_play).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().getPath().endsWith(video.getName()));

        RecordResultActivity.launch(app, video.getAbsolutePath());
        open(RecordResultActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_scene_result_delete).performClick();
        // Delete removes the file from disk.
        assertFalse(video.exists());

        // An empty path finishes the screen at once.
        RecordResultActivity.launch(app, "");
        assertTrue(open(RecordResultActivity.class).isFinishing());
    }

    @Test
    public void shortcutStartsARecordingThroughTheConsentScreen() {
        // The proxy finishes at once after asking the recorder to start. Recorder state 1 and the
        // prompt screen show the recording is waiting on consent.
        Activity proxy = Robolectric.buildActivity(ScreenRecordProxyActivity.class).setup().get();
        assertTrue(proxy.isFinishing());
        assertEquals(1, ScreenRecordService.getInstance(app).getState());
        assertEquals(DuRecordPermissionPromptActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiTransferServesTheRecordingsToABrowserOnThisMachine() throws IOException {
        byte[] data = "recorded video".getBytes("UTF-8");
        write(new File(StoragePaths.Video.getDirectory(), "my rec.mp4"), data);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // An active, connected Wi-Fi network lets the screen start serving and show its address.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        ActivityController<WiFiTransActivity> controller = Robolectric.buildActivity(WiFiTransActivity.class).setup();
        // The address text is the server's base URL with its port; the requests below go straight
        // to it.
        String address = ((TextView) controller.get().findViewById(R.id.wifi_trans_ipadress)).getText().toString();
        assertTrue(address, address.startsWith("http://127.0.0.1:"));
        assertEquals(app.getString(R.string.durec_wifi_transfer_name, "home"),
                ((TextView) controller.get().findViewById(R.id.wifi_trans_wifiname)).getText().toString());

        String list = new String(get(address + "/"), "UTF-8");
        // The space in "my rec.mp4" appears as %20 in the listing link, and the same encoded path
        // returns the file's bytes.
        assertTrue(list, list.contains("href=\"/my%20rec.mp4\""));
        assertEquals("recorded video", new String(get(address + "/my%20rec.mp4"), "UTF-8"));

        // Wi-Fi gone: the address is hidden and the prompt shown; leaving the screen stops the server
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the network and broadcasting CONNECTIVITY_ACTION acts as Wi-Fi dropping; idling
        // delivers it to the screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.wifi_trans_ipadress).getVisibility());
        assertEquals(app.getString(R.string.durec_wifi_transfer_wifi_needed),
                ((TextView) controller.get().findViewById(R.id.wifi_trans_tips)).getText().toString());
        controller.pause().stop().destroy();
        // Once the activity is destroyed, the port refuses connections.
        assertThrows(ConnectException.class, () -> get(address + "/"));
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies the body in 4096-byte chunks until read reports end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void promotionNeedsItsNameAndTheNetworkThenStopsAtItsHiddenSource() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent named = new Intent(app, PromotionActivity.class).putExtra("promotion_name", "summer");
        // With no network, even a named promotion finishes at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(Robolectric.buildActivity(PromotionActivity.class, named).setup().get().isFinishing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a network but no promotion_name extra, it also finishes.
        assertTrue(Robolectric.buildActivity(PromotionActivity.class).setup().get().isFinishing());
        // Named and online: setup throws, but the activity stays open with its loading view
        // visible.
        ActivityController<PromotionActivity> page = Robolectric.buildActivity(PromotionActivity.class, named);
        // PromotionActivity.java:115 reads the page's source from a hidden string before loading
        assertThrows(Resources.NotFoundException.class, page::setup);
        assertFalse(page.get().isFinishing());
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.durec_promotion_loading).getVisibility());
    }
}
