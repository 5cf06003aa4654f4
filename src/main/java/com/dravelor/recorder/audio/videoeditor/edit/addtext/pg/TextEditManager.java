/*
 * Manages text overlays drawn over the video. The constructor stacks a PhotoView above the player,
 * and edits go either to a TextEditFragment in R.id.text_fragment or to an inline EditText panel
 * inflated on first use. currentItem is the overlay being edited; editItem and startNewItem pause
 * a playing video, set it, then show the panel or the fragment. Confirming the panel updates
 * currentItem, creates a centred overlay when there is none, or removes it when the text is empty.
 * A keyboard watcher hides the panel once the keyboard closes, and release unregisters it.
 */
package com.dravelor.recorder.audio.videoeditor.edit.addtext.pg;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.TextItemData;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.TextTimelineController;
import com.dravelor.videoglitch.CutActivity;

import unnamed.KeyboardVisibility;
import unnamed.KeyboardVisibilityCallback;
import unnamed.KeyboardVisibilityHandle;

public class TextEditManager extends ContextWrapper {

    private CutActivity activity;
    private TextEditFragment textFragment;

    private PhotoView overlayView;

    /**
     * Non-null only between the first showKeyboard and release.
     */
    private KeyboardVisibilityHandle keyboardWatcher;
    /**
     * Null until showTextInput first runs. After that it is reused, and its visibility marks
     * whether the inline input is open.
     */
    private View textLayout;
    private EditText inputText;
    private View okButton;
    private InputMethodManager inputMethodManager;

    private ItemListener itemListener;
    private EditListener editListener;
    /**
     * The overlay being edited. When it is null, confirmed text creates a new overlay.
     */
    private TextOverlay currentItem;

    /**
     * True from showTextFragment until removeTextFragment.
     */
    private boolean textEditing;

    public TextEditManager(CutActivity activity, RelativeLayout mainRoot) {
        super(activity);

        this.activity = activity;

        overlayView = new PhotoView(this);

        // The overlay covers exactly the player view
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.player);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.player);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.player);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player);
        // Index 1 puts the overlay just above the root's first child in drawing order, so mainRoot
        // must already have at least one child. The alignment rules set the size, not the zero
        // width and height.
        mainRoot.addView(overlayView, 1, params);
    }

    /**
     * Only acts when a fragment has been cached by an earlier find or show, and returns whether
     * one was removed.
     */
    public boolean closeTextFragment(){
        if(textFragment != null) {
            return removeTextFragment();
        }else return false;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public boolean  isTextEditing() {
        return textEditing;
    }

    public void release() {
        unregisterKeyboardWatcher();
    }

    public void setOverlayVisible(boolean visible) {
        overlayView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public PhotoView getOverlayView() {
        return overlayView;
    }

    /**
     * Also caches the found fragment in textFragment, which closeTextFragment checks.
     */
    private TextEditFragment findTextFragment() {
        if (isActivityFinishing()) {
            return null;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.text_fragment);
        if (fragment != null && fragment instanceof TextEditFragment) {
            textFragment = (TextEditFragment) fragment;
            return textFragment;
        }
        return null;
    }

    private void showTextFragment() {
        if (null == currentItem) {
            return;
        }

        // An existing fragment is refreshed so it picks up the new currentItem. Otherwise a new
        // one is added.
        if (findTextFragment() == null) {
            textFragment = new TextEditFragment();
            replaceFragment(R.id.text_fragment, textFragment, TextEditFragment.class.getSimpleName());
        } else {
            textFragment.refresh();
        }

        // These flags are set even when replaceFragment skipped the commit because the activity is
        // finishing.
        textEditing = true;
        overlayView.textModeActive = true;
    }

    /**
     * textEditing is reset whether or not a fragment is found.
     */
    public boolean removeTextFragment() {
        TextEditFragment fragment = findTextFragment();
        if (fragment != null) {
            FragmentTransaction transition = activity.getSupportFragmentManager().beginTransaction();
            transition.remove(fragment);
            // Allowing state loss lets the removal commit after the activity state is saved.
            transition.commitAllowingStateLoss();
            overlayView.textModeActive = false;
            textEditing = false;
            return true;
        }

        textEditing = false;
        return false;
    }

    private void replaceFragment(int id, Fragment fragment, String tag) {
        if (isActivityFinishing()) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(id, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    public boolean isActivityFinishing() {
        return activity.isFinishing();
    }


    /**
     * Null items, or having no listener, are ignored.
     */
    public void notifyItemChanged(TextOverlay item) {
        if (item != null) {
            if (itemListener != null) {
                itemListener.onItemChanged(item);
            }
        }
    }

    public TextOverlay getCurrentItem() {
        return currentItem;
    }

    /**
     * Only records the item and notifies the listener. No panel or fragment is shown.
     */
    public void startEditing(TextOverlay item) {
        if(item != null) {
            currentItem = item;
            if(editListener != null) {
                editListener.onEditStarted(item);
            }
        }
    }

    public void editItem(TextOverlay item) {
        if (activity != null && !activity.isFinishing() && activity.getVideoPlayer() != null && activity.getVideoPlayer().isPlaying()) {
            activity.getVideoPlayer().pause();
        }
        currentItem = item;
        // A null item opens an empty input, and confirming it creates a new overlay.
        showTextInput(currentItem == null ? null : currentItem.getText());
    }

    /**
     * The fragment is shown only for a non-null item, because showTextFragment returns early on
     * null.
     */
    public void startNewItem(TextOverlay item){
        if (activity != null && !activity.isFinishing() && activity.getVideoPlayer() != null && activity.getVideoPlayer().isPlaying()) {
            activity.getVideoPlayer().pause();
        }
        currentItem = item;
        showTextFragment();
    }

    public void clearEditing() {
        // This opens the input empty with no current item, rather than just clearing state.
        editItem((TextOverlay) null);
    }

    private void showTextInput(String text) {
        // An input that is already open keeps its text and is not refilled.
        if (textLayout != null && textLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (textLayout == null) {
            textLayout = activity.findViewById(R.id.text_layout);
            // A layout inflated on an earlier call is found directly. The stub is used only the
            // first time, because an inflated stub leaves the hierarchy.
            if (textLayout == null) {
                ViewStub stub = (ViewStub) activity.findViewById(R.id.stub_text);
                View view = stub.inflate();
                textLayout = view.findViewById(R.id.text_layout);
            }
            inputText = (EditText) textLayout.findViewById(R.id.text_input);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.text_ok) {
                        finishTextInput(true);
                        hideKeyboard();

                    } else if (v.getId() == R.id.text_cancel) {
                        cancelTextInput();
                    }
                }
            };
            okButton = textLayout.findViewById(R.id.text_ok);
            okButton.setOnClickListener(listener);
            textLayout.findViewById(R.id.text_cancel).setOnClickListener(listener);

            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // setText below triggers this too, so OK starts hidden for an empty prefill
                    // and empty text cannot be confirmed.
                    okButton.setVisibility(s == null || s.length() == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }

        inputText.setText(text);
        if (text != null) {
            // Puts the cursor after the prefilled text.
            inputText.setSelection(text.length());
        }
        inputText.getLayoutParams().height = activity.getVideoHeight();
        textLayout.setVisibility(View.VISIBLE);
        showKeyboard(inputText);
    }

    private void finishTextInput(boolean confirm) {
        // Skipped when the input was never opened or is already hidden. This method never hides
        // the panel itself; the keyboard watcher does that once hideKeyboard closes the keyboard.
        if (textLayout == null || textLayout.getVisibility() == View.GONE) {
            return;
        }
        if (confirm) {
            CharSequence text = inputText.getText();
            // Empty text deletes the current overlay. With no current overlay it closes the
            // fragment instead.
            if (TextUtils.isEmpty(text)) {
                if(currentItem != null) {
                    overlayView.removeItem(currentItem);
                }else removeTextFragment();
            } else {
                if (currentItem != null) {
                    currentItem.setText(text.toString());
                    // The attached TextItemData, when present, gets the same text, so its copy
                    // stays in step with the overlay.
                    if (currentItem.getData() instanceof TextItemData) {
                        ((TextItemData) currentItem.getData()).setText(currentItem.getText());
                    }
                } else {
                    // The new overlay is handed to the activity and selected, and later confirms
                    // update it through the branch above.
                    currentItem = createItem(text.toString());
                    activity.updateTextItem(currentItem);
                    overlayView.setSelectedItem(currentItem);
                }
            }
        }
        overlayView.invalidate();
    }

    private TextOverlay createItem(String text) {
        // Width and height are set to the video size before initialize and updateLayout run. For a
        // 1280x720 video and 200x50 text, the translate below moves the item by (540, 335).
        TextOverlay item = new TextOverlay(overlayView.getContext(), text, false);
        item.width = activity.getVideoWidth();
        item.height = activity.getVideoHeight();
        item.initialize();
        item.updateLayout();
        // Centre the new item in the video area
        item.translate(item.width / 2 - item.getTextWidth() / 2,
                item.height / 2 - item.getTextHeight() / 2);
        overlayView.addItem(item);
        overlayView.invalidate();
        return item;
    }

    private void showKeyboard(EditText view) {
        // Registering here means the panel hides whenever the user dismisses the keyboard.
        registerKeyboardWatcher();

        if (view != null) {
            view.requestFocus();
        }
        if (inputMethodManager == null) {
            // The service is looked up once and cached for both showKeyboard and hideKeyboard.
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    private void hideKeyboard() {
        // Does nothing if the input was never created, because its window token is needed.
        if (inputText != null) {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            }
        }
    }

    private void registerKeyboardWatcher() {
        // Registers at most once. release clears it so a later show can register again.
        if (keyboardWatcher != null) {
            return;
        }
        // Hide the text input layout once the soft keyboard is closed
        keyboardWatcher = KeyboardVisibility.register(activity, new KeyboardVisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (!isVisible && textLayout != null && textLayout.getVisibility() == View.VISIBLE) {
                    textLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void unregisterKeyboardWatcher() {
        if (keyboardWatcher != null) {
            keyboardWatcher.unregister();
            keyboardWatcher = null;
        }
    }

    public void cancelTextInput() {
        // With confirm false, finishTextInput only redraws the overlay. Closing the keyboard then
        // lets the watcher hide the panel.
        finishTextInput(false);
        hideKeyboard();
    }

    public boolean isTextInputVisible() {
        return textLayout != null && textLayout.getVisibility() == View.VISIBLE;
    }

    public void onTextUpdated(String text) {
    }

    /**
     * Returns early when there are no items.
     */
    public void onSizeChanged(int width, int height) {
        if (overlayView.getItems().isEmpty()) {
            return;
        }

        // Rescale item positions to the new size; items ending up outside are moved back in
        float[] p = new float[18];
        // Each position is scaled by new size over the item's stored size. For example x=100 with
        // width 400 becomes 200 at width 800, so the item shifts by 100.
        for (OverlayItem item : overlayView.getItems()) {
            float oldX = item.x;
            float oldY = item.y;
            oldX = oldX / item.width * width;
            oldY = oldY / item.height * height;

            item.translate(oldX - item.x, oldY - item.y);

            item.height = height;
            item.width = width;

            // p receives the item's points mapped through its current matrix, and isOutside tests
            // those. A moved-back item goes to half its scaled position, so 200 becomes 100.
            item.matrix.mapPoints(p, item.points);
            if (item.isOutside(p)) {
                item.translate(oldX / 2 - item.x, oldY / 2 - item.y);
            }
        }
        overlayView.invalidate();
    }

    /**
     * Notifies editListener only when there is a released item. It always clears the current item
     * and closes the fragment.
     */
    public void onItemReleased(int mode, int edit, TextOverlay selectedItem) {

        if(editListener != null && selectedItem != null){
            editListener.onEditFinished(selectedItem);
        }
        currentItem = null;
        removeTextFragment();
    }

    public void onReset() {

    }

    private TextTimelineController timelineController;

    /** The text tool's timeline, which keeps each text's time range. */
    public void setTimelineController(TextTimelineController timelineController) {
        this.timelineController = timelineController;
    }

    public void setCurrentTime(long currentTime) {
        // Forwarded to the overlay view.
        overlayView.setCurrentTime(currentTime);
    }

    /**
     * Reports the start of an edit through startEditing and its end through onItemReleased.
     */
    public interface EditListener{
        void onEditStarted(TextOverlay item);
        void onEditFinished(TextOverlay item);
    }

    /**
     * Called through notifyItemChanged.
     */
    public interface ItemListener{
        void onItemChanged(TextOverlay item);
    }
}
