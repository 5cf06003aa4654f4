package galmenix.android.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import galmenix.android.GalmenixApp;

/**
 * Base of the galmenix screens: they name their layouts and views, which are looked up by name.
 */
public abstract class BaseSupportActivity extends AppCompatActivity {

    public void setContentView(String layoutName) {
        setContentView(GalmenixApp.get().getLayout(layoutName));
    }

    public View findViewById(String viewName) {
        return findViewById(GalmenixApp.get().getViewId(viewName));
    }
}
