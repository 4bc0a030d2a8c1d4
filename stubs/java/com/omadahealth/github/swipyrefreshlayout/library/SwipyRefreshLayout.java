// Stand-in for SwipyRefreshLayout (com.omadahealth.github.swipyrefreshlayout), not served by any
// registry: wraps one scrolling child. A downward drag while the child is at its top shows a
// progress at the top and calls the listener; setRefreshing(false) hides it again.
package com.omadahealth.github.swipyrefreshlayout.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private OnRefreshListener listener;
    private ProgressBar progress;
    private int colorRes;
    private float downY;
    private final int distanceToRefresh;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        distanceToRefresh = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Keeps only the first colour; the real layout cycles its spinner through all the given
        // colours.
        colorRes = colorResIds[0];
    }

    public void setRefreshing(boolean refreshing) {
        if (progress == null) {
            if (!refreshing)
                return;
            progress = new ProgressBar(getContext());
            if (colorRes != 0)
                progress.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorRes)));
            addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    private boolean isRefreshing() {
        return progress != null && progress.getVisibility() == View.VISIBLE;
    }

    private boolean childAtTop() {
        View child = getChildAt(0);
        return child == null || !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isRefreshing() && childAtTop()
                && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !isRefreshing()
                && ev.getY() - downY > distanceToRefresh) {
            setRefreshing(true);
            if (listener != null)
                listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
        }
        return true;
    }
}
