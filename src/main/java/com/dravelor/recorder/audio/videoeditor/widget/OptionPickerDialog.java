/*
 * Shows a single-choice list of labels for one recording setting and stores the picked row's index
 * in the shared preferences. The constructor builds the list from getOptions(type), and show()
 * checks the stored index, or the default for that type, each time before the dialog appears. A
 * tap stores the index, writes the row's label into the caller's value view and closes the dialog.
 * Quality and orientation labels come from string arrays with an auto entry put in front, while
 * fps labels are built from frameRates.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import unnamed.ActivityUtils;
import unnamed.PreferenceUtils;

/**
 * A single-choice list for one recording setting. The type picks the setting: 0 resolution,
 * 1 quality, 2 fps, 3 orientation, 4 countdown. The choice is stored as an index under the
 * setting's key, and its label is shown in the given value view.
 */
public class OptionPickerDialog extends Dialog {
    /**
     * These labels line up with resolutions, so one stored index picks both the label and the
     * pixel size. For example, index 2 gives "720P" and 720.
     */
    public static final String[] RESOLUTIONS = {"1440P", "1080P", "720P", "480P", "360P", "240P"};
    /** The short side of the video, in pixels, for each entry of RESOLUTIONS. */
    public static final int[] resolutions = {1440, 1080, 720, 480, 360, 240};
    /** Frame rates for each fps entry; entry 0 (auto) records at 30. */
    public static final int[] frameRates = {30, 15, 24, 30, 48, 60};

    /**
     * Both arrays are indexed by type. KEYS[type] is the preference key, and DEFAULTS[type] is the
     * index used before any choice. For example, type 0 reads "Resolution" and falls back to 1
     * (1080P), and type 4 falls back to 1 ("3s").
     */
    private static final String[] KEYS = {"Resolution", "Quality", "Fps", "Orientation", "CountdownBeforeStart"};
    private static final int[] DEFAULTS = {1, 0, 0, 0, 1};

    private final int type;
    private final TextView valueView;
    /**
     * The list view is kept so that show() can mark the stored row again on every showing.
     */
    private final ListView listView;

    public OptionPickerDialog(Context context, String title, int type, TextView valueView) {
        super(context);
        this.type = type;
        this.valueView = valueView;
        setTitle(title);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = ActivityUtils.dpToPx(context, 8.0F);
        content.setPadding(padding, padding, padding, padding);
        listView = new ListView(context);
        // Single-choice mode with the single-choice row layout draws radio rows, and show() marks
        // exactly one of them as checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, getOptions(type)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the index into getOptions(type), so that index is what gets
                // stored.
                select(position);
            }
        });
        content.addView(listView);
        setContentView(content);
    }

    @Override
    public void show() {
        // The stored value is read again at each show, so a choice saved since the dialog was
        // built is the one checked.
        listView.setItemChecked(getSelectedIndex(type), true);
        super.show();
    }

    private void select(int index) {
        // The index is stored, not the label, and callers map it through the arrays above.
        PreferenceUtils.getPreferences(getContext()).edit().putInt(KEYS[type], index).apply();
        // With a null value view only the preference is written.
        if (valueView != null) {
            valueView.setText(getOptions(type)[index]);
        }
        dismiss();
    }

    /**
     * This uses the application context, so the stored choice can be read without building a
     * dialog.
     */
    static int getSelectedIndex(int type) {
        return PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt(KEYS[type], DEFAULTS[type]);
    }

    static String[] getOptions(int type) {
        // Type 4, and any type other than 0 to 3, gets the countdown labels.
        switch (type) {
            case 0:
                return RESOLUTIONS;
            case 1:
                return getQualities();
            case 2:
                return getFpsOptions();
            case 3:
                return getOrientations();
            default:
                return getCountdowns();
        }
    }

    /**
     * The auto label takes index 0 and the resource array shifts up by one. For example, a
     * two-entry array yields three options, and stored index 1 means the array's first entry.
     */
    private static String[] withAuto(int arrayId) {
        Context context = MyApplication.getAppContext();
        String[] rest = context.getResources().getStringArray(arrayId);
        String[] options = new String[rest.length + 1];
        options[0] = context.getString(R.string.auto);
        System.arraycopy(rest, 0, options, 1, rest.length);
        return options;
    }

    /** Auto, high, standard, low; VideoEncodeConfig raises the bitrate for 1 and lowers it for 3. */
    public static String[] getQualities() {
        return withAuto(R.array.editor_quality_options);
    }

    public static String[] getFpsOptions() {
        // The labels have the same length as frameRates, so label i goes with frameRates[i]. For
        // example, index 4 reads "48FPS" and records at 48.
        String[] options = new String[frameRates.length];
        options[0] = MyApplication.getAppContext().getString(R.string.auto);
        for (int i = 1; i < frameRates.length; i++) {
            options[i] = frameRates[i] + "FPS";
        }
        return options;
    }

    public static String[] getFrameRateLabels() {
        return getFpsOptions();
    }

    /** Auto, portrait, landscape. */
    public static String[] getOrientations() {
        return withAuto(R.array.editor_orientation_options);
    }

    /** Off, 3 s, 5 s, 10 s, as FloatCountDownService counts them. */
    public static String[] getCountdowns() {
        Context context = MyApplication.getAppContext();
        // Only the off label comes from resources; the second labels are fixed text.
        return new String[]{context.getString(R.string.off), "3s", "5s", "10s"};
    }
}
