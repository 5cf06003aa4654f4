package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the Fragmentation library's SupportActivity (not served here): an AppCompatActivity
 * that holds several root fragments in one container and shows one of them at a time, and routes
 * the back key through goBack(), which screens override.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Adds all fragments to the container, tagged by class name, and hides all but the one at
     * showPosition.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, Fragment... fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Shows one root fragment and hides the other.
     */
    public void showHideFragment(Fragment showFragment, Fragment hideFragment) {
        if (showFragment == hideFragment) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().show(showFragment);
        if (hideFragment != null) {
            transaction.hide(hideFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * The root fragment of the given class that loadMultipleRootFragment added, or null.
     */
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }

    public void hideFragment(FragmentManager fragmentManager, Fragment fragment) {
        fragmentManager.beginTransaction().hide(fragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Called on back; by default leaves the screen as the back key does.
     */
    public void goBack() {
        super.onBackPressed();
    }
}
