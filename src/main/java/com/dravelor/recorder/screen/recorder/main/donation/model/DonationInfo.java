package com.dravelor.recorder.screen.recorder.main.donation.model;

import android.text.TextUtils;

/**
 * A viewer's message, subscription or donation during a live. Types: 0 chat message,
 * 1 subscription, 3 gift; rank is its place in the donation ranking.
 */
public class DonationInfo {
    private String name;
    private Float amount;
    private int rank;
    private int type;
    private String content;

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return name;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Float getAmount() {
        return amount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The message text, or the amount for a donation without one. */
    public String getContent() {
        if (content == null && amount != null) {
            return "$" + amount;
        }
        return content;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(name);
    }
}
