/*
 * Fragment that collects patient details for booking a turn, shown inside TurnsGivingActivity.
 * onCreateView inflates the layout, shows the first rule from the activity's turn setting (polling
 * until it arrives), fills the form from MainActivity.client and wires the click handlers. Clicks
 * choose whether the booking is for the user or for another person (checkSick) and which gender
 * the patient has (checkGender); the first is written to the turn setting's user mode, the second
 * is kept in a field that the activity reads through getGender. setActivity must be called before
 * the view is created.
 */
package client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.TurnsGivingActivity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class EnterPatientInfoFragment extends Fragment {

    /**
     * Null until onCreateView runs; every helper looks its views up from it, so none may run
     * before that.
     */
    private View rootView;
    private TurnsGivingActivity activity;
    /**
     * 0 means the expandable block is collapsed and 1 means expanded; the first tap on
     * expandable_ll therefore expands it.
     */
    private int expMode = 0;
    /**
     * Shared by all the delayed setRule calls, and never reset in onCreateView, so a second view
     * built by the same instance starts from the count already reached.
     */
    int ruleTries =0;
    // gender=0->man
    //gender=1->woman;
    private int gender =0;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The helpers run after inflation because they need rootView; setRule dereferences the
        // activity field, so setActivity must already have been called.
        rootView = inflater.inflate(R.layout.fragment_enter_patient_info, container, false);
        setRule();
        initialFonts();
        initialActionListener();
        return rootView;
    }

    private void setRule()
    {
        TextView ruleText = rootView.findViewById(R.id.rule_text_value);
        // The rule is HTML and is rendered with Html.fromHtml; while it is still null the method
        // schedules another attempt instead of blocking.
        if (activity.getTurnSetting().getRule1() != null)
            ruleText.setText(Html.fromHtml(activity.getTurnSetting().getRule1()));
        else {
            // A Handler built with no arguments posts to the looper of the calling thread, here
            // the UI thread, so the retried setRule can touch views.
            new Handler().postDelayed(() -> {
                // ruleTries goes from 0 to 11, so there are at most 11 retries, about 5.5 s. After that
                // the rule text is left as the layout has it.
                if (ruleTries <=10) {
                    ruleTries++;
                    setRule();
                }
            },500);

        }


    }

    private void initialActionListener() {
        final ImageView imageView = rootView.findViewById(R.id.expandable_icon);
        final FrameLayout frameLayout = rootView.findViewById(R.id.frame_layout);
        final LinearLayout gradientLayout = rootView.findViewById(R.id.gradient_ll);
        LinearLayout linearLayout = rootView.findViewById(R.id.expandable_ll);
        // Toggles between the two states. Expanding lets frame_layout wrap its content and hides
        // gradient_ll; collapsing shows gradient_ll again and fixes the frame to the item_height
        // dimension.
        linearLayout.setOnClickListener(view -> {
            if (expMode == 0) {
                imageView.setImageResource(R.drawable.chevron_up_dark_gray);
                expMode = 1;
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                gradientLayout.setVisibility(View.GONE);
            } else {
                gradientLayout.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.chevron_down_dark_gray);
                // Uses getActivity() rather than the activity field for resources; it is only
                // reached on a click, while the fragment is attached.
                int collapsedHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.item_height);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, collapsedHeight));
                expMode = 0;
            }
        });

        final LinearLayout l1 = rootView.findViewById(R.id.l1);

        final LinearLayout l2 = rootView.findViewById(R.id.l2);

        // Layout l1 calls mode 1, which stores gender 0, and l2 calls mode 2, which stores gender
        // 1.
        l1.setOnClickListener(view -> checkGender(1));
        l2.setOnClickListener(view -> checkGender(2));

       final RadioButton rb1= rootView.findViewById(R.id.rb1);
       final RadioButton rb2= rootView.findViewById(R.id.rb2);

        // Both the radio buttons and their text labels select the same mode, so tapping either
        // gives the same result.
        rb1.setOnClickListener(view -> checkSick(1));
        rb2.setOnClickListener(view -> checkSick(2));
        TextView me = rootView.findViewById(R.id.me);
        TextView person = rootView.findViewById(R.id.person);

        me.setOnClickListener(view -> checkSick(1));

        person.setOnClickListener(v -> checkSick(2));
    }

    /**
     * Mode 1 books for the user: it highlights rb1 and the label me, fills the form from
     * MainActivity.client and sets user mode 0. Mode 2 books for another person: it highlights
     * rb2, clears the form and sets user mode 1. Any other mode value changes nothing.
     */
    private void checkSick(int mode) {
        TextView me = rootView.findViewById(R.id.me);
        TextView person = rootView.findViewById(R.id.person);
        RadioButton rb1 = rootView.findViewById(R.id.rb1);
        RadioButton rb2 = rootView.findViewById(R.id.rb2);

        // Both fonts are loaded from assets again on every call; fontR marks the selected option
        // and fontU the unselected one.
        Typeface fontR = Typeface.createFromAsset(rootView.getContext().getAssets(), Configs.fontPathR);
        Typeface fontU = Typeface.createFromAsset(rootView.getContext().getAssets(), Configs.fontPathU);

        final EditText editText1 = rootView.findViewById(R.id.edit_text1);
        final TextView textViewInput2 = rootView.findViewById(R.id.text2);
        final TextView editText2 = rootView.findViewById(R.id.edit_text2);
        final EditText editText3 = rootView.findViewById(R.id.edit_text3);
        final EditText editText4 = rootView.findViewById(R.id.edit_text4);
        TextView man = rootView.findViewById(R.id.man);
        TextView woman = rootView.findViewById(R.id.woman);


        switch (mode) {
            case 1:
                // Radio tints need API 21; on older devices only the text colours, fonts and
                // checked state change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rb1.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));
                    rb2.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.textLight)));
                }
                me.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                person.setTextColor(activity.getResources().getColor(R.color.textLight));
                me.setTypeface(fontR);
                person.setTypeface(fontU);

                rb1.setChecked(true);
                rb2.setChecked(false);

                // Unlike initialFonts, there is no catch here, so an exception from MainActivity.client
                // escapes the click.
                editText1.setText(MainActivity.client.getNational_code());
                textViewInput2.setText(MainActivity.client.getMobile());
                editText3.setText(MainActivity.client.getFirst_name());
                editText4.setText(MainActivity.client.getLast_name());

                // For the user's own booking the mobile number is shown in the read-only text2 and
                // edit_text2 is hidden; mode 2 swaps these so a number can be typed.
                editText2.setVisibility(View.GONE);
                textViewInput2.setVisibility(View.VISIBLE);
                man.setText("آقا هستم");
                woman.setText("خانم هستم");

                // The user mode stored in the turn setting is 0 for the user and 1 for another
                // person, the reverse of the 1/2 mode argument.
                activity.getTurnSetting().setUserMode(0);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rb2.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));
                    rb1.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.textLight)));
                }
                me.setTextColor(activity.getResources().getColor(R.color.textLight));
                person.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                person.setTypeface(fontR);
                me.setTypeface(fontU);

                rb1.setChecked(false);
                rb2.setChecked(true);

                // Clears the fields that mode 1 may have filled, so another person's booking does
                // not carry over the user's details.
                editText1.setText("");
                textViewInput2.setText("");
                editText3.setText("");
                editText4.setText("");


                editText2.setVisibility(View.VISIBLE);
                textViewInput2.setVisibility(View.GONE);

                man.setText("آقا هستند");
                woman.setText("خانم هستند");

                activity.getTurnSetting().setUserMode(1);
                break;
        }
    }

    /**
     * Mode 1 selects l1 and stores gender 0; mode 2 selects l2 and stores gender 1. Only the
     * chosen layout plays cat_anim and gets the enabled background; the other gets the disabled
     * one. Any other mode changes nothing.
     */
    private void checkGender(int mode) {
        LinearLayout male = rootView.findViewById(R.id.l1);
        LinearLayout female = rootView.findViewById(R.id.l2);

        TextView man = rootView.findViewById(R.id.man);
        TextView woman = rootView.findViewById(R.id.woman);

        Typeface fontR = Typeface.createFromAsset(rootView.getContext().getAssets(), Configs.fontPathR);
        Typeface fontU = Typeface.createFromAsset(rootView.getContext().getAssets(), Configs.fontPathU);

        switch (mode) {
            case 1:
                male.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cat_anim));
                male.setBackgroundResource(R.drawable.enable_in_give_turn);
                female.setBackgroundResource(R.drawable.disable_in_give_turn);
                man.setTextColor(activity.getResources().getColor(R.color.white));
                woman.setTextColor(activity.getResources().getColor(R.color.textLight));
                man.setTypeface(fontR);
                woman.setTypeface(fontU);
                gender = 0;
                break;
            case 2:
                female.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cat_anim));
                female.setBackgroundResource(R.drawable.enable_in_give_turn);
                male.setBackgroundResource(R.drawable.disable_in_give_turn);
                woman.setTextColor(activity.getResources().getColor(R.color.white));
                man.setTextColor(activity.getResources().getColor(R.color.textLight));
                woman.setTypeface(fontR);
                man.setTypeface(fontU);
                gender = 1;
                break;

        }
    }

    /**
     * Fills the fields from MainActivity.client on creation. Only the text is set here, not fonts.
     */
    private void initialFonts() {
        final EditText editText1 = rootView.findViewById(R.id.edit_text1);
        final TextView textViewInput2 = rootView.findViewById(R.id.text2);
        final EditText editText3 = rootView.findViewById(R.id.edit_text3);
        final EditText editText4 = rootView.findViewById(R.id.edit_text4);
        // If a getter throws, for example a NullPointerException while MainActivity.client is
        // null, the trace is printed and only the fields set before the failure keep new text.
        try {
            editText1.setText(MainActivity.client.getNational_code());
            textViewInput2.setText(MainActivity.client.getMobile());
            editText3.setText(MainActivity.client.getFirst_name());
            editText4.setText(MainActivity.client.getLast_name());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The argument bundle is empty; the caller must still pass the activity through setActivity
     * before the fragment is shown.
     */
    public static EnterPatientInfoFragment newInstance() {
        Bundle args = new Bundle();
        EnterPatientInfoFragment fragment = new EnterPatientInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(TurnsGivingActivity turnsGivingActivity) {
        this.activity = turnsGivingActivity;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns 0 or 1 as described on the gender field; it stays 0 until a gender is tapped.
     */
    public int getGender() {
        return gender;
    }

    /**
     * Only the field changes; the highlighted gender option in the views is not updated.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }
}
