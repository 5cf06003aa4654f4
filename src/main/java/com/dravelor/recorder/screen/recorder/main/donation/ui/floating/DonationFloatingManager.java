package com.dravelor.recorder.screen.recorder.main.donation.ui.floating;

import com.dravelor.recorder.screen.recorder.main.donation.model.DonationInfo;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

/**
 * Shows a donation over the screen: the donor's name and amount, as a floating note.
 */
public class DonationFloatingManager {

    public static void show(DonationInfo info) {
        ToastUtils.show(info.getUserName() + ": " + info.getAmount());
    }
}
