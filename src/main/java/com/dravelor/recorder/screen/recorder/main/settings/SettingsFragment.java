/*
 * Builds its screen in code: three tappable text rows and two switch rows in a vertical
 * LinearLayout. A tap on a text row reads the current value from AppSettings, steps it with next,
 * writes it back and calls refresh, which rewrites all three labels from AppSettings. The switches
 * write their new state straight to AppSettings. refresh uses the three text view fields, so it
 * may only run after addRow has set them.
 */
package com.dravelor.recorder.screen.recorder.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.ui.BaseFragment;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;

/**
 * The settings tab: the recording's resolution, quality (bit rate) and frame rate, each stepping to
 * its next choice on a tap, and switches for recording sound and for the home page's record
 * button. Every change is stored in AppSettings at once.
 */
public class SettingsFragment extends BaseFragment {
    /**
     * The order of each array is the order taps step through: resolutions in p, bit rates in bits
     * per second, frame rates per second.
     */
    static final int[] RESOLUTIONS = {480, 720, 1080};
    /**
     * refresh divides by 1000000, so these show as 2.0, 4.0 and 8.0 Mbps.
     */
    static final int[] BITRATES = {2000000, 4000000, 8000000};
    static final int[] FRAME_RATES = {24, 30, 60};

    private TextView resolutionView;
    private TextView qualityView;
    private TextView fpsView;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The returned row is kept so that refresh can set its label.
        resolutionView = addRow(root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a stored 720 becomes 1080, and a stored 1080 wraps to 480.
                AppSettings.setVideoResolution(next(RESOLUTIONS, AppSettings.getVideoResolution()));
                refresh();
            }
        });
        qualityView = addRow(root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.setVideoBitrate(next(BITRATES, AppSettings.getVideoBitrate()));
                refresh();
            }
        });
        fpsView = addRow(root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.setVideoFrameRate(next(FRAME_RATES, AppSettings.getVideoFrameRate()));
                refresh();
            }
        });
        DuSwitchButton audioSwitch = addSwitch(root, R.string.durec_setting_record_audio, AppSettings.isAudioEnabled());
        audioSwitch.setId(R.id.durec_setting_record_audio);
        // The listener is attached after addSwitch has already set the initial state, so that
        // setChecked does not write the stored value back.
        audioSwitch.setOnCheckedChangeListener(new DuSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DuSwitchButton view, boolean isChecked) {
                AppSettings.setAudioEnabled(isChecked);
            }
        });
        DuSwitchButton recButtonSwitch = addSwitch(root, R.string.durec_setting_home_rec_button,
                AppSettings.isHomeRecButtonEnabled());
        recButtonSwitch.setId(R.id.durec_setting_home_rec_button);
        recButtonSwitch.setOnCheckedChangeListener(new DuSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DuSwitchButton view, boolean isChecked) {
                AppSettings.setHomeRecButtonEnabled(isChecked);
            }
        });
        // This first refresh fills the labels before the view is shown.
        refresh();
        return root;
    }

    /** The choice after current, wrapping round; the first when current is none of them. */
    static int next(int[] choices, int current) {
        // A linear search for current. next(FRAME_RATES, 60) finds i = 2 and returns choices[(2 +
        // 1) % 3] = 24. next(FRAME_RATES, 25) finds nothing and also returns 24. An empty array
        // throws ArrayIndexOutOfBoundsException at choices[0].
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] == current) {
                return choices[(i + 1) % choices.length];
            }
        }
        return choices[0];
    }

    private void refresh() {
        // getString needs the fragment attached; refresh runs only from onCreateView and from taps
        // on its own views.
        resolutionView.setText(getString(R.string.resolution) + ": " + AppSettings.getVideoResolution() + "p");
        // Dividing by a float keeps fractions: 4000000 shows as "4.0 Mbps" and 2500000 as "2.5
        // Mbps".
        qualityView.setText(getString(R.string.quality) + ": " + AppSettings.getVideoBitrate() / 1000000f + " Mbps");
        fpsView.setText(getString(R.string.fps) + ": " + AppSettings.getVideoFrameRate());
    }

    private TextView addRow(LinearLayout root, View.OnClickListener listener) {
        TextView row = new TextView(root.getContext());
        // Converts 16 dp to pixels, and the cast truncates; at density 2.625 this gives 42.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(listener);
        root.addView(row);
        return row;
    }

    private DuSwitchButton addSwitch(LinearLayout root, int label, boolean checked) {
        LinearLayout row = new LinearLayout(root.getContext());
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(root.getContext());
        text.setText(label);
        // Width 0 with weight 1 gives the label all the spare width, which pushes the switch to
        // the row's end.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        DuSwitchButton button = new DuSwitchButton(root.getContext());
        button.setChecked(checked);
        row.addView(button);
        root.addView(row);
        return button;
    }
}
