package unnamed;

import android.content.Context;

/**
 * The detector between the legacy and the newest one: it reports moves as the legacy one does.
 */
public class MidTouchDetector extends LegacyTouchDetector {
    public MidTouchDetector(Context context) {
        super(context);
    }
}
