package com.dravelor.recorder.screen.recorder.main.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.ui.BaseFragment;

/**
 * The tools tab. Each tool opens the media picker; the home page gets the picked media back by
 * the tool's request code: 2 stitches the picked screenshots into a long image, 3 edits the
 * picked video, 1 edits the picked picture, 4 merges the picked videos.
 */
public class ToolsFragment extends BaseFragment {
    static final String PICKER = "com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPickerActivity";
    /** Picker data types. */
    static final int VIDEO = 0;
    static final int PHOTO = 2;

    /** Tool labels, and for each its picker type, most items and request code. */
    static final int[] LABELS = {R.string.durec_picture_snitch, R.string.durec_tool_edit_video,
            R.string.durec_tool_edit_picture, R.string.durec_tool_merge};
    static final int[][] TOOLS = {{PHOTO, 9, 2}, {VIDEO, 1, 3}, {PHOTO, 1, 1}, {VIDEO, 9, 4}};

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        for (int label : LABELS) {
            adapter.add(getString(label));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTool(getActivity(), position);
            }
        });
        return listView;
    }

    /** The activity, not this fragment, asks for the result, so the home page receives it. */
    static void openTool(Activity activity, int tool) {
        int[] config = TOOLS[tool];
        Intent intent = new Intent().setClassName(activity, PICKER);
        intent.putExtra("DATA_TYPE", config[0]);
        intent.putExtra("MAX_COUNT", config[1]);
        intent.putExtra("REQUEST_CODE", config[2]);
        activity.startActivityForResult(intent, config[2]);
    }
}
