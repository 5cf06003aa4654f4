/*
 * Vertical list of donors ranked by amount. setDonations copies and sorts the list, then writes
 * each entry's 1-based rank back into the given DonationInfo objects. Every change rebuilds all
 * the rows.
 */
package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.donation.model.DonationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The donation ranking: one row per donor, largest amount first; the top donor's row stands out
 * while the top donation area is shown.
 */
public class DonationRankView extends LinearLayout {
    private final List<DonationInfo> donations = new ArrayList<>();
    private boolean topAreaVisible = true;
    private boolean active;

    public DonationRankView(Context context) {
        this(context, null);
    }

    public DonationRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDonations(List<DonationInfo> list) {
        donations.clear();
        donations.addAll(list);
        // Sorts by amount, largest first. Amounts are unboxed for the comparison, so each entry
        // needs one.
        Collections.sort(donations, (a, b) -> Float.compare(b.getAmount(), a.getAmount()));
        for (int i = 0; i < donations.size(); i++) {
            // Ranks are set on the shared objects themselves, so callers see them too: amounts 5,
            // 20 and 10 become ranks 3, 1 and 2.
            donations.get(i).setRank(i + 1);
        }
        bind();
    }

    public void setTopDonationAreaVisible(boolean visible) {
        topAreaVisible = visible;
        bind();
    }

    /** While inactive (the screen in the background) the rows are not redrawn. */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            bind();
        }
    }

    private void bind() {
        removeAllViews();
        for (DonationInfo info : donations) {
            TextView row = new TextView(getContext());
            row.setText(info.getRank() + ". " + info.getUserName() + "  $" + info.getAmount());
            if (info.getRank() == 1 && topAreaVisible) {
                // getTextSize returns pixels and setTextSize takes sp, hence the division by
                // scaledDensity: 42 px at scale 3 is 14 sp, shown at 21 sp.
                row.setTextSize(row.getTextSize() / getResources().getDisplayMetrics().scaledDensity * 1.5f);
            }
            addView(row);
        }
    }
}
