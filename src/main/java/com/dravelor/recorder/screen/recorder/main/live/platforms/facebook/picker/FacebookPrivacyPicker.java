/*
 * Builds a one-list dialog whose entries are the timeline privacies from FacebookPrivacyHelper
 * followed by the groups kept from the last setTargetItems call, and reports the tapped entry to
 * the listener. The listener must be set before show(), since both a tap and the dismiss call it.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.picker;

import android.app.AlertDialog;
import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyCategory;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveInfo;
import com.dravelor.recorder.screen.recorder.ui.widget.item.LiveTargetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses where a live is posted: one of the privacies of the user's timeline, or a known group.
 */
public class FacebookPrivacyPicker {

    public interface FacebookPrivacyListener {
        void onGroupSelected(FacebookPrivacyCategory group);

        void onPageSelected(Object target, String displayName);

        void onGroupItemSelected(Object groupData, String displayName);

        void onPrivacySelected(Object privacyData, String displayName);

        void onGroupsLoaded(List<LiveTargetItem> list);

        void onDismiss();

        void onTargetReset();
    }

    private final Context context;
    private FacebookPrivacyListener listener;
    private final List<LiveTargetItem> groups = new ArrayList<>();

    public FacebookPrivacyPicker(Context context, FacebookLiveInfo liveInfo, Object currentTarget) {
        this.context = context;
    }

    public void setListener(FacebookPrivacyListener listener) {
        this.listener = listener;
    }

    /**
     * Clears and refills the kept groups from targetItems, keeping only items of type 4, so
     * repeated calls don't pile up entries.
     */
    public void setTargetItems(List<LiveTargetItem> groupItems, List<LiveTargetItem> targetItems) {
        groups.clear();
        for (LiveTargetItem item : targetItems) {
            if (item.type == 4) {
                groups.add(item);
            }
        }
    }

    public void show() {
        String[] privacies = FacebookPrivacyHelper.PRIVACIES;
        // The list holds the privacies first, then the groups. With 3 privacies and 2 groups,
        // indices 0–2 are privacies and 3–4 are groups.
        String[] names = new String[privacies.length + groups.size()];
        for (int i = 0; i < privacies.length; i++) {
            names[i] = FacebookPrivacyHelper.getPrivacyName(context, privacies[i]);
        }
        for (int i = 0; i < groups.size(); i++) {
            names[privacies.length + i] = groups.get(i).title;
        }
        new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> {
                    // Maps the tapped index back. A privacy reports its code (such as
                    // "ALL_FRIENDS") and its name; with 3 privacies, index 4 reports the data of
                    // groups.get(1).
                    if (which < privacies.length) {
                        listener.onPrivacySelected(privacies[which], names[which]);
                    } else {
                        listener.onGroupItemSelected(groups.get(which - privacies.length).data, names[which]);
                    }
                })
                .setOnDismissListener(dialog -> listener.onDismiss())
                .show();
    }
}
