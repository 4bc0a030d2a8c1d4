/*
 * Builds the app information tab: web page links, sharing, feedback, doctor introduction, the app
 * version, and phone and chat support whose state depends on the hour. The first view creation
 * inflates the layout, starts a request for app data, shows the version and binds the fixed links.
 * Every creation, including later ones that reuse the view, checks the support hours again. The
 * app data request fills drDrData asynchronously. Until it arrives, or when it fails, each link
 * that reads it falls back to a default site address or share text. setActivity must be called
 * before the view is created, because the handlers, resources and the request use that activity.
 */
package client.drdr.ir.drdrclient.ui.fragments.mainPageFragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.models.DrDrData;
import client.drdr.ir.drdrclient.ui.activities.BrowserActivity;
import client.drdr.ir.drdrclient.ui.activities.FeedbackActivity;
import client.drdr.ir.drdrclient.ui.activities.IntroDoctorActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.SignInAndSignUpActivity;
import client.drdr.ir.drdrclient.ui.activities.SupportChatActivity;

import com.android.volley.Request;

import java.text.SimpleDateFormat;

import me.yokeyword.fragmentation.SupportFragment;

public class DrDrFragment extends SupportFragment {

    private View rootView;
    private Bundle savedInstanceState;
    private MainActivity activity;
    private LayoutInflater inflater;
    private ViewGroup container;
    private HomeFragment homeFragment;
    /**
     * Null until the app data request succeeds. Only click handlers read it, so its value is taken
     * at the moment of each click.
     */
    private DrDrData drDrData;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        doThisOnCreateFragment();
        return rootView;
    }

    /**
     * Only the first call builds the view and its fixed listeners. Later calls reuse the view and
     * just refresh the support state, since the hour may have changed.
     */
    public void doThisOnCreateFragment() {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_drdr, container, false);
            getAppData();
            initialVersion();
            initialActionListener();
        }
        checkSupport();
    }

    private void checkSupport() {
        // The hour comes from the device clock in the default time zone.
        Long tsLong = System.currentTimeMillis();

        // Pattern "k" gives the hour of the day from 1 to 24, so just after midnight it reads 24
        // and falls into the closed branch. Example: 08:59 gives 8 (closed), 09:00 gives 9 (open),
        // 21:00 gives 21 (closed).
        String timeString = new SimpleDateFormat("k").format(tsLong);
        System.out.println("timeString " + timeString);
        try {
            int hour = Integer.parseInt(timeString);
            // Support is available from 9:00 until 20:59
            if (hour > 8 && hour < 21) {
                // Open state: green labels, visible icons, the on indicator, and call and chat
                // rows that act.
                TextView chat_text = rootView.findViewById(R.id.chat_text);
                TextView phone_text = rootView.findViewById(R.id.call_text);
                chat_text.setText("گفتگو کنید");
                phone_text.setText("تماس بگیرید");
                chat_text.setTextColor(activity.getResources().getColor(R.color.green));
                phone_text.setTextColor(activity.getResources().getColor(R.color.green));
                ImageView chat = rootView.findViewById(R.id.chat_ic);
                ImageView call = rootView.findViewById(R.id.call_ic);
                chat.setVisibility(View.VISIBLE);
                call.setVisibility(View.VISIBLE);

                LinearLayout phoneCall = rootView.findViewById(R.id.call);
                // Listeners are set again on every check and replace those from an earlier state,
                // so the rows always follow the latest hour check.
                phoneCall.setOnClickListener(v -> {
                    AppController.logEvent(Event.PhoneSupport,activity);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:02100000000"));
                    startActivity(intent);
                });
                LinearLayout chatLayout = rootView.findViewById(R.id.chat);
                chatLayout.setOnClickListener(v -> {

                    if (! Configs.netIsConnect(activity, 1))
                        return;
                    AppController.logEvent(Event.OnlineSupport,activity);
                    Intent intent = new Intent(activity, SupportChatActivity.class);
                    startActivity(intent);

                });
                ImageView on_or_off = rootView.findViewById(R.id.on_or_off);
                on_or_off.setImageResource(R.drawable.shape_on);

            } else {
                // Closed state: labels in the divider color, hidden icons and the off indicator.
                // Tapping a row only shakes its label.
                TextView chat_text = rootView.findViewById(R.id.chat_text);
                TextView phone_text = rootView.findViewById(R.id.call_text);
                chat_text.setText("از 9 صبح تا 9 شب");
                phone_text.setText("از 9 صبح تا 9 شب");
                chat_text.setTextColor(activity.getResources().getColor(R.color.divider));
                phone_text.setTextColor(activity.getResources().getColor(R.color.divider));
                ImageView chat = rootView.findViewById(R.id.chat_ic);
                ImageView call = rootView.findViewById(R.id.call_ic);
                chat.setVisibility(View.GONE);
                call.setVisibility(View.GONE);

                LinearLayout phoneCall = rootView.findViewById(R.id.call);
                phoneCall.setOnClickListener(v -> phone_text.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake)));

                LinearLayout chatLayout = rootView.findViewById(R.id.chat);
                chatLayout.setOnClickListener(v -> chat_text.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake)));

                ImageView on_or_off = rootView.findViewById(R.id.on_or_off);
                on_or_off.setImageResource(R.drawable.shape_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the fixed links once per view. Every row here except share first checks the connection
     * and does nothing offline; share needs no network.
     */
    private void initialActionListener() {
        LinearLayout aboutUs = rootView.findViewById(R.id.ll1);
        LinearLayout popular = rootView.findViewById(R.id.ll2);
        LinearLayout guide = rootView.findViewById(R.id.ll3);
        LinearLayout share = rootView.findViewById(R.id.ll4);
        LinearLayout feedback = rootView.findViewById(R.id.ll5);
        LinearLayout introDoctor = rootView.findViewById(R.id.ll6);
        LinearLayout question = rootView.findViewById(R.id.question);

        aboutUs.setOnClickListener(view -> {
            if (! Configs.netIsConnect(activity, 1))
                return;
            AppController.logEvent(Event.ClickOnAboutUs,activity);
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("toolbarText", "درباره ما");
            // Uses the about-us link from the server when there is one, otherwise the default site
            // address.
            if (drDrData != null && drDrData.getAboutUs() != null)
                intent.putExtra("url", drDrData.getAboutUs());
            else intent.putExtra("url", "http://www.clinic-app.example");
            startActivity(intent);
        });
        question.setOnClickListener(view -> {
            if (! Configs.netIsConnect(activity, 1))
                return;
            AppController.logEvent(Event.ClickOnAboutUs,activity);
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("toolbarText", "پرسش و پاسخ پزشکی");
            // The fixed question page opens only once app data with an about-us link has arrived;
            // before that the default address opens.
            if (drDrData != null && drDrData.getAboutUs() != null)
                intent.putExtra("url", "http://clinic-app.example/mag/health-medical-questions-answers/?utm_source=qa&utm_medium=app&utm_campaign=staff");
            else intent.putExtra("url", "http://www.clinic-app.example");
            startActivity(intent);
        });
        popular.setOnClickListener(view -> {
            if (! Configs.netIsConnect(activity, 1))
                return;
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("toolbarText", "پرسش های متداول");
            // This row uses the dos-and-donts link from app data, with the same default fallback.
            if (drDrData != null && drDrData.getDosAndDonts() != null)
                intent.putExtra("url", drDrData.getDosAndDonts());
            else intent.putExtra("url", "http://www.clinic-app.example");
            startActivity(intent);
        });
        guide.setOnClickListener(view -> {
            if (! Configs.netIsConnect(activity, 1))
                return;
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("toolbarText", "راهنمای دریافت نوبت");
            // A fixed guide address is used whether or not app data has arrived.
            intent.putExtra("url", "http://clinic-app.example/%D8%B1%D8%A7%D9%87%D9%86%D9%85%D8%A7-%D9%86%D9%88%D8%A8%D8%AA-%D8%AF%D9%87%DB%8C-%D9%BE%D8%B2%D8%B4%DA%A9%D8%A7%D9%86/?utm_source=app-android&utm_medium=app&utm_campaign=helppage");
            startActivity(intent);
        });
        share.setOnClickListener(view -> {
            AppController.logEvent(Event.ClickOnShareApp,activity);
            // Share text comes from app data when it has loaded, otherwise from a built-in message
            // that includes the site address.
            String helpMessage = "";
            if (drDrData != null && drDrData.getShare() != null)
                helpMessage += drDrData.getShare();
            else
                helpMessage += "نرم افزار نوبت دهی و مدیریت مطب اپ نمونه\n" +
                    " آدرس وب سایت : www.clinic-app.example";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "اپ نمونه");
            intent.putExtra(Intent.EXTRA_TEXT, helpMessage);
            // createChooser always shows the app picker instead of using a remembered default app.
            startActivity(Intent.createChooser(intent, "ارسال با ..."));
        });
        feedback.setOnClickListener(view -> {
            if (! Configs.netIsConnect(activity, 1))
                return;
            Intent intent = new Intent(activity, FeedbackActivity.class);
            startActivity(intent);
        });

        introDoctor.setOnClickListener(view -> {
            if (! Configs.netIsConnect(activity, 1))
                return;

            // A stored user id of 0 is treated as no signed-in user and opens
            // SignInAndSignUpActivity with EnterMode 2 instead of the introduction form.
            if (AppPreferencesHelper.getInstance(activity).getUserId() == 0) {
                Intent intent = new Intent(activity, SignInAndSignUpActivity.class);
                intent.putExtra("EnterMode", 2);
                startActivity(intent);
            } else
                startActivity(new Intent(activity, IntroDoctorActivity.class));
        });

        LinearLayout layoutMag = rootView.findViewById(R.id.mag);

        layoutMag.setOnClickListener(view -> {
            if (!  Configs.netIsConnect(activity, 1))
                return;
            AppController.logEvent(Event.ClickOnMag, activity);
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("toolbarText", "مجله سلامت");
            intent.putExtra("url",  "http://clinic-app.example/mag?utm_source=app-android&utm_medium=app&utm_campaign=app_link");
            startActivity(intent);
        });
    }

    /**
     * The arguments bundle is empty; the activity and HomeFragment come through the setters before
     * use.
     */
    public static DrDrFragment newInstance() {
        Bundle args = new Bundle();
        DrDrFragment fragment = new DrDrFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the installed package's versionName. A null activity or an unknown package name is
     * printed and leaves the layout's own text.
     */
    private void initialVersion() {
        TextView version = rootView.findViewById(R.id.version);
        try {
            version.setText("نسخه اپلیکیشن " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches app data once per view. DrDrData parses the cleaned response text. On an error,
     * ErrorHandler runs and drDrData keeps its earlier value, so the fallbacks stay in use.
     */
    private void getAppData() {

        MosiReq req = new MosiReq(
                Request.Method.GET,
                Configs.appData, response -> {
            String result = Configs.getResponseClear(response);
            drDrData = (new DrDrData(result));

        }, error -> new ErrorHandler(activity, error));

        AppController.getInstance(activity).addToRequestQueue(req);

    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * Must be set before onCreateView, since checkSupport, the request and most handlers use it
     * for resources, intents and connection checks.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }
}
