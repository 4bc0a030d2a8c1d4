package client.drdr.ir.drdrclient.utils.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button with a normal and a pressed look: text colour, background colour and stroke colour and
 * width for each. Until the first setter runs it keeps the look its layout gave it; every setter
 * then rebuilds both states, with 0 (transparent, no stroke) for values never set, except the text
 * colours, which start from the layout's.
 */
public class StateButton extends AppCompatButton {

    private int normalTextColor, pressedTextColor;
    private int normalStrokeColor, pressedStrokeColor;
    private int normalBackgroundColor, pressedBackgroundColor;
    private int normalStrokeWidth, pressedStrokeWidth;

    public StateButton(Context context) {
        super(context);
        init();
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        normalTextColor = getCurrentTextColor();
        pressedTextColor = getCurrentTextColor();
    }

    // ----- ** *** Normal state *** ** -----
    public void setNormalTextColor(int color) {
        normalTextColor = color;
        applyStates();
    }

    public void setNormalStrokeColor(int color) {
        normalStrokeColor = color;
        applyStates();
    }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;
        applyStates();
    }

    public void setNormalStrokeWidth(int width) {
        normalStrokeWidth = width;
        applyStates();
    }

    // ----- ** *** Pressed state *** ** -----
    public void setPressedTextColor(int color) {
        pressedTextColor = color;
        applyStates();
    }

    public void setPressedStrokeColor(int color) {
        pressedStrokeColor = color;
        applyStates();
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackgroundColor = color;
        applyStates();
    }

    public void setPressedStrokeWidth(int width) {
        pressedStrokeWidth = width;
        applyStates();
    }

    private void applyStates() {
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(normalBackgroundColor);
        normal.setStroke(normalStrokeWidth, normalStrokeColor);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(pressedBackgroundColor);
        pressed.setStroke(pressedStrokeWidth, pressedStrokeColor);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, normal);
        setBackground(background);

        setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedTextColor, normalTextColor}));
    }
}
