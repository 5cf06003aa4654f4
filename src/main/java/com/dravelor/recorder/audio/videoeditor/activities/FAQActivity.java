/*
 * Fills a plain list with the question strings of the faq_items array and scrolls it to the index
 * carried in the intent extra, which start sets to the default of 0.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * Lists the frequently asked questions with their answers.
 */
public class FAQActivity extends AppActivity {

    static final String EXTRA_SELECTION = "FAQSelection";

    public static void start(Context context) {
        startWithSelection(context, getDefaultIndex());
    }

    /**
     * Opens the list scrolled to the question at the given index.
     */
    public static void startWithSelection(Context context, int index) {
        // Unlike the other starters here, no new-task flag is added, so callers pass an activity
        // context.
        context.startActivity(new Intent(context, FAQActivity.class).putExtra(EXTRA_SELECTION, index));
    }

    public static int getDefaultIndex() {
        return 0;
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        ListView list = (ListView) findViewById(R.id.faq_list);
        list.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.faq_items)));
        // Without the extra the default index 0 is used, so the list opens at its first question.
        list.setSelection(getIntent().getIntExtra(EXTRA_SELECTION, getDefaultIndex()));
    }

    @Override
    void initData() {
    }
}
