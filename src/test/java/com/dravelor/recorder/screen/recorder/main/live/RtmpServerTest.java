/*
 * Exercises the custom RTMP server screens in Robolectric: the editor checks and saves a server,
 * the manager lists servers from RtmpDatabase and deletes them, and editing replaces the saved
 * row. List loads and saves are waited for, so waitFor polls a condition while idling the main
 * looper. The tests that store a row delete it again before they end.
 */
package com.dravelor.recorder.screen.recorder.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpDatabase;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServer;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServerDao;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.ui.EditServerActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.ui.ServerManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** Custom RTMP servers are added, listed from the database and deleted. */
@RunWith(RobolectricTestRunner.class)
public class RtmpServerTest {

    /**
     * Tries up to 500 times with a 10 ms sleep, about 5 s in all, idling the main looper each
     * time. It then asserts the condition once more, so a timeout fails the test.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static EditServerActivity openEditor() {
        // Started with the application context, so the application's shadow captures the editor
        // intent.
        EditServerActivity.start(RuntimeEnvironment.getApplication());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EditServerActivity editor = Robolectric.buildActivity(EditServerActivity.class, sent).setup().get();
        // Idles the main looper so that work queued during setup has run before the fields are
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void addsListsAndDeletesAServer() throws Exception {
        EditServerActivity editor = openEditor();
        ((EditText) editor.findViewById(R.id.et_rtmp_url)).setText(" rtmp://localhost/live ");
        ((EditText) editor.findViewById(R.id.et_rtmp_password)).setText("key1");
        ((EditText) editor.findViewById(R.id.et_rtmp_custom_name)).setText("Home");
        editor.findViewById(R.id.tv_save).performClick();

        // Saving a new server opens the server manager.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ServerManagerActivity.class.getName(), next.getComponent().getClassName());
        ServerManagerActivity manager = Robolectric.buildActivity(ServerManagerActivity.class, next).setup().get();
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        // The list fills from the database asynchronously.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // measure(0, 0) passes UNSPECIFIED specs, and the layout that follows creates the rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Home", ((TextView) row.findViewById(R.id.rtmp_server_name)).getText().toString());
        // The spaces typed around the URL are gone from the stored URL.
        assertEquals("rtmp://localhost/live", RtmpDatabase.getInstance(manager).serverDao().getServers().get(0).getServerUrl());

        // Deleting from the row removes the server from both the list and the table.
        row.findViewById(R.id.rtmp_server_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, RtmpDatabase.getInstance(manager).serverDao().getServers().size());
    }

    @Test
    public void editingAServerReplacesIt() throws Exception {
        RtmpServer saved = new RtmpServer("rtmp://localhost/live", "key1", "Home");
        RtmpDatabase.getInstance(RuntimeEnvironment.getApplication()).serverDao().insert(saved);
        // Opened with the saved server, so the editor edits it.
        EditServerActivity.start(RuntimeEnvironment.getApplication(), saved);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EditServerActivity editor = Robolectric.buildActivity(EditServerActivity.class, sent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.et_rtmp_custom_name)).setText("Studio");
        editor.findViewById(R.id.tv_save).performClick();
        RtmpServerDao dao = RtmpDatabase.getInstance(editor).serverDao();
        // Waits until the new name is stored.
        waitFor(() -> dao.getServers().stream().anyMatch(server -> "Studio".equals(server.getName())));
        List<RtmpServer> servers = dao.getServers();
        // emptied again, so the other cases start from an empty table
        servers.forEach(dao::delete);
        // Still one server, so the edit replaced the row instead of adding one; the list was read
        // before the clean-up.
        assertEquals(1, servers.size());
    }

    @Test
    public void refusesAnEmptyOrNonRtmpAddress() {
        EditServerActivity editor = openEditor();
        TextView error = editor.findViewById(R.id.tv_rtmp_url_error);
        // Saving with an empty address shows the empty-address message.
        editor.findViewById(R.id.tv_save).performClick();
        assertEquals(editor.getString(R.string.durec_rtmt_server_address_null_alter), error.getText().toString());
        ((EditText) editor.findViewById(R.id.et_rtmp_url)).setText("http://localhost/live");
        // Changing the address text hides the error.
        assertEquals(View.GONE, error.getVisibility());
        editor.findViewById(R.id.tv_save).performClick();
        // A non-rtmp URL shows the format error on save, and nothing is started or stored.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(editor.getString(R.string.durec_rtmt_server_address_format_error), error.getText().toString());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        assertEquals(0, RtmpDatabase.getInstance(editor).serverDao().getServers().size());
    }

    @Test
    public void savingAServerClosesTheEditor() throws Exception {
        EditServerActivity editor = openEditor();
        ((EditText) editor.findViewById(R.id.et_rtmp_url)).setText("rtmp://localhost/live");
        editor.findViewById(R.id.tv_save).performClick();
        // the saved server is removed again, so the other cases start from an empty table
        waitFor(() -> RtmpDatabase.getInstance(editor).serverDao().getServers().size() == 1);
        RtmpDatabase.getInstance(editor).serverDao().delete(RtmpDatabase.getInstance(editor).serverDao().getServers().get(0));
        // Saving also closes the editor.
        assertTrue(editor.isFinishing());
    }
}
