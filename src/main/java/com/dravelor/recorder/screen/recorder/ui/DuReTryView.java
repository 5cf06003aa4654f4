/*
 * Inflates a layout with a message view and a refresh view into itself. A tap on the refresh view
 * calls the listener set through setOnRefreshClickListener, if there is one.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

public class DuReTryView extends RelativeLayout {

    private TextView msgView;

    private RefreshListener refreshListener;
    
    public DuReTryView(Context context) {
        this(context, null);
    }

    public DuReTryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as the root attaches the children, which the findViewById calls
        // below depend on.
        inflate(context, R.layout.durec_no_network_view, this);

        TextView refreshView = (TextView) findViewById(R.id.refresh);
        msgView = (TextView) findViewById(R.id.msg);

        refreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set, or after it is cleared with null, do
                // nothing.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setTitle(String title) {
        msgView.setText(title);
    }
    
    public void setOnRefreshClickListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
