/*
 * An ImageView that registers itself as its own click listener in every constructor, so any
 * inflation path makes it tappable. A tap opens the message center.
 */
package galmenix.android.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import galmenix.android.center.MessageCenter;

public class MessageCenterButton extends ImageView implements View.OnClickListener {
    public MessageCenterButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public MessageCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public MessageCenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public MessageCenterButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any exception thrown while opening the message center is printed and swallowed, so a tap
        // does not crash the host screen.
        try {
            MessageCenter.open(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
