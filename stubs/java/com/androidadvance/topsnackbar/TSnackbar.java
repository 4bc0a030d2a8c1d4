// Stand-in for TSnackbar (com.androidadvance.topsnackbar), not served by any registry: a snackbar
// shown at the top. Its view, a bar holding the TextView R.id.snackbar_text (the id is declared in
// stubs/res/values/ids.xml), is added on top of the screen's content and removed after the duration.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TSnackbar {

    public static final int LENGTH_LONG = 0;
    private static final int LONG_DURATION_MS = 2750;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView textView;

    private TSnackbar(ViewGroup parent) {
        this.parent = parent;
        Context context = parent.getContext();
        int pad = dp(context, 12);
        view = new LinearLayout(context);
        view.setBackgroundColor(Color.parseColor("#323232"));
        view.setPadding(pad, pad, pad, pad);
        textView = new TextView(context);
        textView.setId(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        view.addView(textView);
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The bar goes on the screen's content frame (android.R.id.content) that holds the given view,
     * or on the top of the view's tree when there is none.
     */
    public static TSnackbar make(View view, String text, int duration) {
        View root = view.getRootView();
        ViewGroup parent = root.findViewById(android.R.id.content);
        if (parent == null)
            parent = root instanceof ViewGroup ? (ViewGroup) root : (ViewGroup) view;
        TSnackbar snackbar = new TSnackbar(parent);
        snackbar.textView.setText(text);
        return snackbar;
    }

    /**
     * There is no action button on this bar, so there is nothing to colour.
     */
    public TSnackbar setActionTextColor(int color) {
        return this;
    }

    public TSnackbar setIconRight(int drawableRes, float sizeDp) {
        Drawable drawable = parent.getContext().getDrawable(drawableRes);
        int size = dp(parent.getContext(), sizeDp);
        drawable.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(null, null, drawable, null);
        return this;
    }

    public TSnackbar setIconPadding(int padding) {
        textView.setCompoundDrawablePadding(padding);
        return this;
    }

    public TSnackbar setMaxWidth(int maxWidth) {
        textView.setMaxWidth(maxWidth);
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // This always removes the bar after 2750 ms, whatever duration was given to make, and with
        // no slide. The real TSnackbar uses the duration and animates in and out.
        view.postDelayed(() -> parent.removeView(view), LONG_DURATION_MS);
    }
}
