package com.dravelor.videoglitch.application;

/**
 * The editing screens' base: the back key goes to handleBackPress, which screens override (calling
 * it on super leaves the screen), or to onBackPressedInternal.
 */
public abstract class AppActivity extends BaseActivity {

    @Override
    public void goBack() {
        handleBackPress();
    }

    public void handleBackPress() {
        onBackPressedInternal();
    }

    public void onBackPressedInternal() {
        finish();
    }
}
