/*
 * Singleton that collects named dialog requests and tells listeners which one to show, with
 * "MiGuideDialog" taking priority over "NewFunctionDialog". A listener that reports itself as
 * blocking sets canShow to false. Further requests are then only queued until dismissDialog runs
 * or all blocking listeners are removed. dismissDialog drops the name and re-runs the request with
 * the "InvalidDialog" sentinel, which brings up the next pending dialog. For example, with both
 * requested, MiGuideDialog shows first, and dismissing it announces NewFunctionDialog.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
    private static DialogManager instance;

    private List<DialogListener> listeners = new ArrayList<>();
    private List<String> dialogNames = new ArrayList<>();

    private String currentDialog = "InvalidDialog";
    private boolean canShow = true;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void addListener(DialogListener listener) {
        if (listener != null
                && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DialogListener listener) {
        if (listener != null
                && listeners.contains(listener)) {
            listeners.remove(listener);
        }

        // If the last blocking listener leaves while showing is held, showing is reopened so later
        // requests are not stuck.
        if (!canShow && !hasActiveListener()) {
            canShow = true;
        }
    }

    public void requestDialog(String dialogName) {
        // The sentinel is never queued, and a duplicate name is stored once, so a single dismiss
        // removes it.
        if (!dialogNames.contains(dialogName) && !"InvalidDialog".equals(dialogName)) {
            dialogNames.add(dialogName);
        }

        if (!canShow) {
            return;
        }

        if (dialogNames.contains("MiGuideDialog")) {
            currentDialog = "MiGuideDialog";
        } else if (dialogNames.contains("NewFunctionDialog")) {
            currentDialog = "NewFunctionDialog";
        } else {
            // With nothing pending, currentDialog resets to the sentinel and no listener is
            // notified.
            currentDialog = "InvalidDialog";
            return;
        }

        for(int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDialogChanged(currentDialog);
            // Every listener is still notified; one blocking listener is enough to hold later
            // requests.
            if (listeners.get(i).isDialogBlocking()) {
                canShow = false;
            }
        }
    }

    public void dismissDialog(String dialogName) {
        try {
            if (dialogNames.contains(dialogName)) {
                dialogNames.remove(dialogName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canShow = true;
        requestDialog("InvalidDialog");
    }

    private boolean hasActiveListener() {
        if (listeners == null) {
            return false;
        }
        for(int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).isDialogBlocking()) {
                return true;
            }
        }
        return false;
    }

    public interface DialogListener {
        boolean isDialogBlocking();
        void onDialogChanged(String dialogName);
    }
}
