/*
 * Holds observable UI state for a multi-platform panel: an enabled flag, an integer status and a
 * label for each of three platforms, plus a fourth enabled flag and an overall enabled flag. Each
 * MutableLiveData is created lazily by whichever setter, getter or observe method touches it
 * first, so these calls may come in any order. While nothing has been set, the three
 * isXPlatformEnabled getters fall back to MultiCastConfig's isYoutubeChecked, isFacebookChecked
 * and isTwitchChecked. The overall flag is seeded from the same three flags when it is first
 * observed.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;

import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.MultiCastConfig;

public class MultiCastViewModel extends ViewModel {

    /**
     * Stays null until the first call that needs it. Every accessor repeats the null check because
     * no constructor creates the fields.
     */
    private MutableLiveData<Boolean> firstPlatformEnabled;

    private MutableLiveData<Integer> firstPlatformStatus;

    private MutableLiveData<String> firstPlatformLabel;

    private MutableLiveData<Boolean> secondPlatformEnabled;

    private MutableLiveData<Integer> secondPlatformStatus;

    private MutableLiveData<String> secondPlatformLabel;

    private MutableLiveData<Boolean> thirdPlatformEnabled;

    private MutableLiveData<Integer> thirdPlatformStatus;

    private MutableLiveData<String> thirdPlatformLabel;

    private MutableLiveData<Boolean> fourthPlatformEnabled;

    /**
     * Unlike the per-platform flags, this one may get an initial value computed from
     * MultiCastConfig, depending on which method creates it first.
     */
    private MutableLiveData<Boolean> allPlatformsEnabled;

    /**
     * Set platform one enabled status.
     */
    public void setFirstPlatformEnabled(boolean enabled) {
        if(firstPlatformEnabled == null) {
            firstPlatformEnabled = new MutableLiveData<>();
        }
        // LiveData.setValue must run on the main thread and notifies active observers at once.
        firstPlatformEnabled.setValue(enabled);
    }

    public boolean isFirstPlatformEnabled() {
        if(firstPlatformEnabled == null) {
            firstPlatformEnabled = new MutableLiveData<>();
        }
        // A value stored by setFirstPlatformEnabled wins, even when it is false; null means
        // nothing has been set yet.
        Boolean enabled = firstPlatformEnabled.getValue();
        if(enabled != null) {
            return enabled.booleanValue();
        }
        // The fallback is read fresh on every call and is not written into the LiveData, so
        // observers receive nothing until a setter runs. Example: with nothing set and
        // isYoutubeChecked true, this returns true while the LiveData value stays null.
        return MultiCastConfig.getInstance().isYoutubeChecked();
    }

    public void observeFirstPlatformEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        if(firstPlatformEnabled == null) {
            firstPlatformEnabled = new MutableLiveData<>();
        }
        // An observer added after a value was set receives the current value once its owner is at
        // least started. It then receives every later change until the owner is destroyed.
        firstPlatformEnabled.observe(owner, observer);
    }

    public boolean isSecondPlatformEnabled() {
        if(secondPlatformEnabled == null) {
            secondPlatformEnabled = new MutableLiveData<>();
        }
        Boolean enabled = secondPlatformEnabled.getValue();
        if(enabled != null) {
            return enabled;
        }
        // Same fallback rule as the first platform, using isFacebookChecked.
        return MultiCastConfig.getInstance().isFacebookChecked();
    }

    public void setSecondPlatformEnabled(boolean enabled) {
        if(secondPlatformEnabled == null) {
            secondPlatformEnabled = new MutableLiveData<>();
        }
        secondPlatformEnabled.setValue(enabled);
    }

    public void observeSecondPlatformEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        if(secondPlatformEnabled == null) {
            secondPlatformEnabled = new MutableLiveData<>();
        }
        secondPlatformEnabled.observe(owner, observer);
    }

    public void setThirdPlatformEnabled(boolean enabled) {
        if(thirdPlatformEnabled == null) {
            thirdPlatformEnabled = new MutableLiveData<>();
        }
        thirdPlatformEnabled.setValue(enabled);
    }

    public boolean isThirdPlatformEnabled() {
        if(thirdPlatformEnabled == null) {
            thirdPlatformEnabled = new MutableLiveData<>();
        }
        Boolean enabled = thirdPlatformEnabled.getValue();
        if(enabled != null) {
            return enabled;
        }
        // Same fallback rule, using isTwitchChecked.
        return MultiCastConfig.getInstance().isTwitchChecked();
    }

    public void observeThirdPlatformEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        if(thirdPlatformEnabled == null) {
            thirdPlatformEnabled = new MutableLiveData<>();
        }
        thirdPlatformEnabled.observe(owner, observer);
    }

    public void setFirstPlatformLabel(String label) {
        if(firstPlatformLabel == null) {
            firstPlatformLabel = new MutableLiveData<>();
        }
        // Labels have no fallback. Observers see nothing until a label is set, and a null label is
        // passed on to them as is.
        firstPlatformLabel.setValue(label);
    }

    public void observeFirstPlatformLabel(LifecycleOwner owner, Observer<String> observer) {
        if(firstPlatformLabel == null) {
            firstPlatformLabel = new MutableLiveData<>();
        }
        firstPlatformLabel.observe(owner, observer);
    }

    public void setSecondPlatformLabel(String label) {
        if(secondPlatformLabel == null) {
            secondPlatformLabel = new MutableLiveData<>();
        }
        secondPlatformLabel.setValue(label);
    }

    public void observeSecondPlatformLabel(LifecycleOwner owner, Observer<String> observer) {
        if(secondPlatformLabel == null) {
            secondPlatformLabel = new MutableLiveData<>();
        }
        secondPlatformLabel.observe(owner, observer);
    }

    public void setThirdPlatformLabel(String label) {
        if(thirdPlatformLabel == null) {
            thirdPlatformLabel = new MutableLiveData<>();
        }
        thirdPlatformLabel.setValue(label);
    }

    public void observeThirdPlatformLabel(LifecycleOwner owner, Observer<String> observer) {
        if(thirdPlatformLabel== null) {
            thirdPlatformLabel = new MutableLiveData<>();
        }
        thirdPlatformLabel.observe(owner, observer);
    }

    public void setFirstPlatformStatus(int status) {
        if(firstPlatformStatus == null) {
            firstPlatformStatus = new MutableLiveData<>();
        }
        // The integer is passed through unchanged; this class gives status values no meaning of
        // its own.
        firstPlatformStatus.setValue(status);
    }

    public void observeFirstPlatformStatus(LifecycleOwner owner, Observer<Integer> observer) {
        if(firstPlatformStatus == null) {
            firstPlatformStatus = new MutableLiveData<>();
        }
        firstPlatformStatus.observe(owner, observer);
    }

    public void setSecondPlatformStatus(int status) {
        if(secondPlatformStatus == null) {
            secondPlatformStatus = new MutableLiveData<>();
        }
        secondPlatformStatus.setValue(status);
    }

    public void observeSecondPlatformStatus(LifecycleOwner owner, Observer<Integer> observer) {
        if(secondPlatformStatus == null) {
            secondPlatformStatus = new MutableLiveData<>();
        }
        secondPlatformStatus.observe(owner, observer);
    }

    public void setThirdPlatformStatus(int status) {
        if(thirdPlatformStatus == null) {
            thirdPlatformStatus = new MutableLiveData<>();
        }
        thirdPlatformStatus.setValue(status);
    }

    public void observeThirdPlatformStatus(LifecycleOwner owner, Observer<Integer> observer) {
        if(thirdPlatformStatus == null) {
            thirdPlatformStatus = new MutableLiveData<>();
        }
        thirdPlatformStatus.observe(owner, observer);
    }

    /**
     * The fourth platform has only a setter and an observer, with no getter and no config
     * fallback.
     */
    public void setFourthPlatformEnabled(boolean enabled) {
        if(fourthPlatformEnabled == null) {
            fourthPlatformEnabled = new MutableLiveData<>();
        }
        fourthPlatformEnabled.setValue(enabled);
    }

    public void observeFourthPlatformEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        if(fourthPlatformEnabled == null) {
            fourthPlatformEnabled = new MutableLiveData<>();
        }
        fourthPlatformEnabled.observe(owner, observer);
    }

    public void setAllPlatformsEnabled(boolean enabled) {
        if(allPlatformsEnabled == null) {
            allPlatformsEnabled = new MutableLiveData<>();
        }
        // If this runs before the first observeAllPlatformsEnabled call, the LiveData already
        // exists there and no config seeding happens.
        allPlatformsEnabled.setValue(enabled);
    }

    public void observeAllPlatformsEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        if(allPlatformsEnabled == null) {
            allPlatformsEnabled = new MutableLiveData<>();
            // Seeds the overall flag once, at creation, as the OR of the three config flags.
            // Example: false, true and false give true. Later config changes reach observers only
            // through setAllPlatformsEnabled.
            allPlatformsEnabled.setValue(
                    MultiCastConfig.getInstance().isYoutubeChecked() ||
                    MultiCastConfig.getInstance().isFacebookChecked() ||
                    MultiCastConfig.getInstance().isTwitchChecked()
            );
        }
        allPlatformsEnabled.observe(owner, observer);
    }

}
