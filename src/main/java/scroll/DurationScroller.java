package scroll;

import android.content.Context;
import android.widget.Scroller;

/**
 * A scroller whose scrolls all take the same time, whatever duration the caller asks for.
 */
public class DurationScroller extends Scroller {
    private final int duration;

    public DurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
