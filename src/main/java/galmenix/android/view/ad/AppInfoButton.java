/*
 * An image view that opens the app's about screen when tapped. Every constructor registers the
 * view itself as its click listener, so onClick runs whether the view is built in code or inflated
 * from layout XML.
 */
package galmenix.android.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import galmenix.android.support.GalmenixAboutActivity;

public class AppInfoButton extends ImageView implements View.OnClickListener {
    public AppInfoButton(Context context) {
        super(context);
        setOnClickListener(this);
    }


    public AppInfoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public AppInfoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public AppInfoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any exception thrown while opening the about screen is printed and swallowed, so a tap
        // cannot crash the host activity.
        try {
            GalmenixAboutActivity.show(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
