/*
 * Click callback base whose two hooks do nothing unless a subclass overrides them.
 */
package galmenix.android.support;

public abstract class RateViewListener {
    public void onPositiveClick() {

    }

    public void onNegativeClick() {

    }
}
