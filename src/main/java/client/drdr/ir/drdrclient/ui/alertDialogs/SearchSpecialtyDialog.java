/*
 * A searchable list of specialties that closes with a shrinking circular reveal. onCreate builds
 * the list and wires the search field, whose text filters the list by substring or restores the
 * full list when cleared. Each change builds a new adapter over a new or the full list. On
 * Lollipop and later, the overridden dismiss runs the reveal once and calls the real dismiss only
 * when it ends. The close button skips this by calling the base dismiss directly.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterSearchSpecialtyDialog;
import client.drdr.ir.drdrclient.models.Specialty;

import java.util.ArrayList;

public class SearchSpecialtyDialog extends Dialog {

    private RecyclerViewAdapterSearchSpecialtyDialog adapter;
    private ArrayList<Specialty> specialties;
    private RecyclerView recyclerView;
    private Activity activity;
    private Bundle savedInstanceState;

    /**
     * endFlag stops a second dismiss from starting another reveal. startFlag must be set before
     * any dismiss will animate.
     */
    private boolean endFlag = false, startFlag = false;

    public SearchSpecialtyDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_specialty_dialog);

        this.savedInstanceState = savedInstanceState;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;

        ImageButton close = findViewById(R.id.close);
        // super::dismiss is the base Dialog method, so the close button waits 200 ms and closes
        // without the reveal.
        close.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(super::dismiss, 200));

        EditText editText = findViewById(R.id.edit_text);
        ImageView search = findViewById(R.id.search);

        initialRecyclerView();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One typed character is enough to filter. An empty field turns the icon gray and
                // shows the full list again.
                if (s.length() >= 1) {
                    search.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    refreshResult(s.toString());
                } else {
                    search.setBackgroundColor(activity.getResources().getColor(R.color.gray));
                    showAll();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editText.setOnEditorActionListener((v, actionId, event) -> {
            // A search action on an empty field shakes the field and consumes the action by
            // returning true. Any other case returns false and leaves the event to default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (editText.getText().toString().length() == 0) {
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    editText.startAnimation(shake);
                    return true;
                }
                return false;
            }
            return false;
        });
        // No reveal runs on opening, so the closing reveal may start as soon as the dialog is up.
        startFlag = true;
    }

    /**
     * Builds a new list of specialties whose names contain s, matched case-sensitively by
     * String.contains. The stored list is never changed.
     */
    private void refreshResult(String s) {
        ArrayList<Specialty> specialtyArrayList = new ArrayList<>();
        boolean empty = false;

        for (int i = 0; i < specialties.size(); i++) {
            if (specialties.get(i).getSpecialtyName().contains(s)) {
                specialtyArrayList.add(specialties.get(i));
            }
        }

        // No matches gives a single placeholder entry, and empty=true tells the adapter that this
        // row is not a real specialty.
        if (specialtyArrayList.size() == 0) {
            specialtyArrayList.add(new Specialty("نتیجه ای یافت نشد!"));
            empty = true;
        }

        this.adapter = new RecyclerViewAdapterSearchSpecialtyDialog(specialtyArrayList, activity, this, empty);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void showAll() {
        this.adapter = new RecyclerViewAdapterSearchSpecialtyDialog(specialties, activity, this, false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initialRecyclerView() {
        // The list is built here with a single entry, and both refreshResult and showAll read it
        // later.
        specialties = new ArrayList<>();
        specialties.add(new Specialty("چشم پزشکی"));

        adapter = new RecyclerViewAdapterSearchSpecialtyDialog(specialties, activity, this, false);

        recyclerView = findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void endCircularRevealActivity() {
        final View v = findViewById(R.id.root_layout);

        //Add a reveal transition
        final int cx = (v.getWidth());
        // The circle is centred on the top-right corner of the root layout and shrinks from width
        // plus height down to 0. That start radius reaches the far corner, since the diagonal is
        // never longer: for a 300 by 400 view it is 700, against a diagonal of 500.
        final int cy = 0;
        final float width = v.getWidth();
        final float height = v.getHeight();
        final float finalRadius = width + height;

        Animator circularReveal = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circularReveal = ViewAnimationUtils.createCircularReveal(v, cx, cy, finalRadius, 0);
        }
        if (circularReveal != null) {
            circularReveal.setDuration(500);
        }
        v.setVisibility(View.VISIBLE);
        if (circularReveal != null) {
            circularReveal.start();
        }

        if (circularReveal != null) {
            // The real dismiss runs only when the animation ends, so the dialog stays up for the
            // 500 ms of the reveal.
            circularReveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    SearchSpecialtyDialog.super.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Back presses and cancels also end up here. On Lollipop and later, only the first call after
     * onCreate starts the reveal, and every later call does nothing. Below Lollipop the dialog
     * closes at once.
     */
    @Override
    public void dismiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!endFlag && startFlag) {
                endFlag = true;
                endCircularRevealActivity();
            }
        } else {
            super.dismiss();
        }
    }
}
