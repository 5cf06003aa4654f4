/*
 * Declares the list-style ad, which keeps BaseAd's view handling and only supplies its factory,
 * unit id, its own two layouts, false and 2.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.R;

public class OutputListAd extends BaseAd {

    OutputListAd(Context context) {
        super(context, OutputListFactory.getInstance(), "YOUR_VIDEO_LIST_AD_UNIT_ID", false, R.layout.output_list_ad, R.layout.output_list_ad_fan, 2);
    }
}
