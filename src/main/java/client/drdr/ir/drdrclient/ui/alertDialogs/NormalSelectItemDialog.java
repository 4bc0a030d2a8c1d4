/*
 * Shows a searchable list of SelectItem choices in a dialog. The constructor fixes the list,
 * narrowing it to the selected province when status is 4. onCreate picks the layout and wires the
 * close button and the search box. Each text change then rebuilds the adapter from either the full
 * list or a filtered copy. Every adapter gets the same callback target: the FilterDialog when one
 * was passed, otherwise the HomeFragment, together with this dialog and the status code.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterNormalSelectItemDialog;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

import java.util.ArrayList;

public class NormalSelectItemDialog extends Dialog
{
    public Activity activity;
    private ArrayList<SelectItem> selectItems;
    private String title;
    private RecyclerView recyclerView;
    private RecyclerViewAdapterNormalSelectItemDialog adapter;
    private FilterDialog filterDialog;
    /**
     * status decides behaviour: 3 selects the education layout and 4 filters items by province in
     * the constructor. It is also handed to every adapter.
     */
    private int status;
    private HomeFragment homeFragment;

    public NormalSelectItemDialog(HomeFragment homeFragment, int status, Activity activity,
                                  ArrayList<SelectItem> selectItems,
                                  String title, FilterDialog filterDialog)
    {
        super(activity);
        this.activity = activity;
        // With status 4, only items whose province id equals that of HomeFragment.selectedProvince
        // are kept, so that static must be set before construction. For example, a selected id of
        // 5 and items with province ids 5, 7, 5 keep the first and third. Later changes to the
        // selected province do not affect a dialog already built.
        if (status == 4)
        {
            this.selectItems = new ArrayList<>();
            for (int i = 0; i < selectItems.size(); i++)
                if (HomeFragment.selectedProvince.getId() == selectItems.get(i).getProvinceId())
                    this.selectItems.add(selectItems.get(i));
        } else
        {
            // Other statuses share the caller's list rather than copying it.
            this.selectItems = selectItems;
        }
        this.title = title;
        this.status = status;
        this.filterDialog = filterDialog;
        this.homeFragment = homeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (status == 3)
            setContentView(R.layout.education_dialog);
        else
            setContentView(R.layout.select_item_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
        ImageButton close = findViewById(R.id.close);
        close.setOnClickListener((View v) ->
        {
            // The dismissal is posted to the main looper and runs 200 ms after the tap, not at
            // once.
            new Handler(Looper.getMainLooper()).postDelayed(() -> super.dismiss(), 200);
        });
        TextView alertTitle = (TextView) findViewById(R.id.alert_title);
        alertTitle.setText(title);
        EditText editText = (EditText) findViewById(R.id.edit_text);
        ImageView search = (ImageView) findViewById(R.id.search);
        // The recycler view must be set up before the text watcher is added, because refreshResult
        // and showAll write into it.
        initialRecyclerView();
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text tints the search icon green and filters the list. Clearing
                // the box restores the light tint and the full list.
                if (s.length() >= 1) {
                    search.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    refreshResult(s.toString());
                } else {
                    search.setBackgroundColor(activity.getResources().getColor(R.color.textLight));
                    showAll();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key on an empty box shakes the field and consumes the event. Every
                // other case returns false, so the default editor action still runs.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)&&(editText.getText().toString().length() == 0))
                {
                    editText.startAnimation(AnimationUtils.loadAnimation(activity,R.anim.shake));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A new adapter is built on each change, from a case-sensitive substring match on titles. For
     * example, titles "ab" and "bc" with text "b" both match, while text "x" matches neither.
     */
    private void refreshResult(String text) {
        ArrayList<SelectItem> resultList = new ArrayList<>();
        for (int i = 0; i < selectItems.size(); i++)
            if (selectItems.get(i).getTitle().contains(text))
                resultList.add(selectItems.get(i));
        boolean isEmpty=false;
        // When nothing matches, one placeholder item carrying a message is shown, and isEmpty is
        // passed to the adapter as true along with it.
        if (resultList.size() == 0) {
            resultList.add(new SelectItem("نتیجه ای یافت نشد!"));
            isEmpty=true;
        }
        if (filterDialog != null)
            adapter = new RecyclerViewAdapterNormalSelectItemDialog(filterDialog,resultList, activity,this,isEmpty,status);
        else
            adapter = new RecyclerViewAdapterNormalSelectItemDialog(homeFragment,resultList, activity,this,isEmpty,status);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void showAll() {
        if (filterDialog != null)
            adapter = new RecyclerViewAdapterNormalSelectItemDialog(filterDialog,selectItems, activity, this,false,status);
        else
            adapter = new RecyclerViewAdapterNormalSelectItemDialog(homeFragment,selectItems, activity, this,false,status);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called once from onCreate. It creates the first adapter over the full list and gives the
     * list a linear layout, no focus and no nested scrolling.
     */
    private void initialRecyclerView() {
        if (filterDialog != null)
            adapter = new RecyclerViewAdapterNormalSelectItemDialog(filterDialog,selectItems, activity, this,false,status);
        else
            adapter = new RecyclerViewAdapterNormalSelectItemDialog(homeFragment,selectItems, activity, this,false,status);
        recyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
