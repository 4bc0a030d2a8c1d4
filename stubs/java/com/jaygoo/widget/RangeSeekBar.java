// Stand-in for RangeSeekBar 1.x (com.jaygoo.widget), not served by any registry: a single-thumb
// bar over 0..10000. setValue moves the thumb quietly; a touch or drag moves it and reports the
// value to the listener with isFromUser true.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    private final float minValue = 0, maxValue = 10000;
    private float value;
    private int thumbColor = Color.parseColor("#1565c0");
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // Attributes are passed only to View here, unlike the real bar, which reads its own styled
        // attributes from XML.
        super(context, attrs);
    }

    public void setValue(float value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public void setThumbPrimaryColor(int color) {
        thumbColor = color;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return getHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float r = thumbRadius(), track = getWidth() - 2 * r;
        if (track <= 0)
            return true;
        setValue(minValue + (event.getX() - r) / track * (maxValue - minValue));
        if (listener != null)
            listener.onRangeChanged(this, value, maxValue, true);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (28 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius(), track = getWidth() - 2 * r;
        float x = r + track * (value - minValue) / (maxValue - minValue);
        paint.setStrokeWidth(r / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(r, r, getWidth() - r, r, paint);
        paint.setColor(thumbColor);
        canvas.drawLine(r, r, x, r, paint);
        canvas.drawCircle(x, r, r * 0.8f, paint);
    }
}
