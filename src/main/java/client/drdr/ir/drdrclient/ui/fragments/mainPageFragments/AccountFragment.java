/*
 * Shows the signed-in client's name, national code, mobile, city and a gender picture, and wires
 * the profile actions. On the first view creation it inflates the layout and waits for the shared
 * MainActivity.client. On later creations it asks the server for the client again and refreshes
 * the view from the response callback. Filling the view polls through Handler delays:
 * checkUserItemData waits for a client, then setUserInfoToView waits for HomeFragment.city to hold
 * a matching city, and the two share reloadFlag to cap those retries. A one-time guide for the
 * account tab is shown through HomeFragment while that tab is selected.
 */
package client.drdr.ir.drdrclient.ui.fragments.mainPageFragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.enums.FragmentsType;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.ui.activities.GetIntroduceActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.MarkedDoctorsActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.EditUserInfoDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.LogOutDialog;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import im.crisp.sdk.Crisp;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONObject;

/**
 * Profile tab: shows the user held in MainActivity.client and opens the edit, log-out,
 * marked-doctors, introduce and support actions. setActivity and setHomeFragment must be called
 * before the view is created.
 */
public class AccountFragment extends SupportFragment {

    /**
     * Inflated once and kept, so later onCreateView calls return the same view and only refresh
     * its data.
     */
    private View rootView;
    private MainActivity activity;
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Counts setUserInfoToView calls since the last reset in checkUserItemData; the text is filled
     * only while the count stays below 10.
     */
    private int reloadFlag = 0;
    private HomeFragment homeFragment;
    /**
     * The client last passed to setUserInfoToView; the edit dialog receives this object.
     */
    private Client itemDataClient;

    /**
     * Stores inflater and container before doThisOnCreateFragment, which needs both to inflate on
     * the first call.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        doThisOnCreateFragment();
        return rootView;
    }

    /**
     * Polls every 500 ms, with no limit, until MainActivity.client is set, then fills the view.
     */
    public void checkUserItemData() {
        if (MainActivity.client != null) {
            // Reset before filling, because setUserInfoToView counts its own retries from this
            // point.
            reloadFlag = 0;
            setUserInfoToView(MainActivity.client);
        } else {
            // Handler() binds to the calling thread's looper, so this must be called from a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(this::checkUserItemData, 500);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setUserInfoToView(Client itemDataClient) {
        // Stored before the retry check, so the edit dialog gets this client even after the text
        // retries have run out.
        this.itemDataClient = itemDataClient;
        // Example: the first call after a reset makes the count 1. If the city list never matches,
        // retries follow every 500 ms until the call that makes it 10, about 4.5 s after the
        // first. That call skips the text block and so posts no further retry.
        reloadFlag++;

        // Retries while the city list is not loaded yet, up to a limited number of times
        if (reloadFlag < 10) {
            TextView text = rootView.findViewById(R.id.title_text);

            text.setText(itemDataClient.getFirst_name() + " " + itemDataClient.getLast_name());

            TextView national_code = rootView.findViewById(R.id.row1_txt2);
            national_code.setText(itemDataClient.getNational_code());
            TextView mobile = rootView.findViewById(R.id.row2_txt2);
            mobile.setText(itemDataClient.getMobile());

            TextView city = rootView.findViewById(R.id.row3_txt2);
            int userCountCity = 0;
            if (HomeFragment.city != null) {
                for (int i = 0; i < HomeFragment.city.size(); i++) {
                    // The ids are compared as text, so a null or non-numeric city_id matches no
                    // city.
                    if (String.valueOf(HomeFragment.city.get(i).getId()).equals(itemDataClient.getCity_id())) {
                        // If several cities match, the title of the last one stays in the view.
                        city.setText(HomeFragment.city.get(i).getTitle());
                        userCountCity++;
                    }
                }
                // No matching city yet. Each retry uses up one of the nine calls that fill text;
                // every refresh (checkUserItemData) starts the count again.
                if (userCountCity == 0) {
                    // Retries with the client captured here, not with MainActivity.client, so a
                    // client replaced in the meantime shows up only through the next
                    // checkUserItemData.
                    new Handler().postDelayed(() -> setUserInfoToView(itemDataClient), 500);
                }
            } else {
                new Handler().postDelayed(() -> setUserInfoToView(itemDataClient), 500);
            }
        }
        // The picture is set on every call, including calls past the retry limit, so it loads even
        // when the text block is skipped.
        CircleImageView pic = rootView.findViewById(R.id.item_picture);
        // Gender "0" gets the male image, any other non-null value gets the female one, and null
        // falls back to male.
        if (itemDataClient.getGender() != null) {
            if (itemDataClient.getGender().equals("0")) {
                Picasso.get().load(R.drawable.male).into(pic);
            } else {
                Picasso.get().load(R.drawable.female).into(pic);
            }
        } else {
            Picasso.get().load(R.drawable.male).into(pic);
        }

    }

    /**
     * Listeners are bound once, on the first view creation. Each action except log-out and the
     * support call first checks the connection through Configs.netIsConnect and returns without
     * acting when that check fails.
     */
    private void initialActionListener() {
        LinearLayout markedDoctors = rootView.findViewById(R.id.ll_exp);
        LinearLayout ll2 = rootView.findViewById(R.id.ll2);
        RelativeLayout exit = rootView.findViewById(R.id.exit_account);
        RelativeLayout edit = rootView.findViewById(R.id.edit_account);

        exit.setOnClickListener(view -> new LogOutDialog(getActivity()).show());
        edit.setOnClickListener(view -> {
           if (! Configs.netIsConnect(activity, 1))
               return;
            new EditUserInfoDialog(activity, itemDataClient).show();
        });
        markedDoctors.setOnClickListener(view -> {
            if (! Configs.netIsConnect(activity, 1))
                return;
            Intent i = new Intent(activity, MarkedDoctorsActivity.class);
            activity.startActivity(i);
        });
        ll2.setOnClickListener(view -> {
            if (! Configs.netIsConnect(activity, 1))
                return;
            Intent i = new Intent(activity, GetIntroduceActivity.class);
            activity.startActivity(i);
        });
        LinearLayout support = rootView.findViewById(R.id.support);
        support.setOnClickListener(view -> {
            // ACTION_DIAL only fills the dialer with the number; the user still has to place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:02100000000"));
            startActivity(intent);
        });
    }

    /**
     * The arguments bundle is empty, so nothing is restored from it; all state comes from the
     * setters and the shared client.
     */
    public static AccountFragment newInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The first call inflates the view, starts waiting for the client and binds the listeners. Any
     * later call, with the view already built, requests fresh client data from the server instead.
     */
    public void doThisOnCreateFragment() {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_account_two, container, false);
            checkUserItemData();
            initialActionListener();
        } else {
            getUserDataById();
        }

        // The guide runs at most once: guide8 is set only after showGuide returns, and only while
        // the bottom bar has the account tab selected. An exception, such as one from a null home
        // fragment, is printed and leaves the flag unset, so the guide can appear on a later
        // creation.
        try {
            if (! AppPreferencesHelper.getInstance(this.activity).getGuide8()) {
                if (this.activity.getBottomBar().getSelectedIndex() == FragmentsType.Account.getValue()) {

                    this.homeFragment.showGuide(
                            getActivity(), this.activity.getBottomBar().findViewById(R.id.tab_account),
                            "حساب کاربری\n" +
                                    "\n" +
                                    "در این قسمت مشخصات کلی حساب کاربری خودتون رو می بینید و میتونید اون هارو ویرایش کنید"
                            , R.color.colorPrimary, R.drawable.account_circle, 8);

                    AppPreferencesHelper.getInstance(this.activity).setGuide8(true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getUserDataById() {
        // GET clientInfo/<user id>. On success MainActivity.client is replaced by a new Client
        // built from the "response" object.
        MosiReq req = new MosiReq(
                Request.Method.GET,
                Configs.clientInfo + "/" + AppPreferencesHelper.getInstance(activity).getUserId(),
                response -> {
                    try {
                        JSONObject json = new JSONObject(Configs.getResponseClear(response)).getJSONObject("response");

                        // The old client is replaced before any field is read, so fields missing
                        // from the response stay unset on the new object.
                        MainActivity.client = new Client();

                        if (json.has("first_name")) {
                            MainActivity.client.setFirst_name(json.getString("first_name"));
                        }
                        if (json.has("last_name")) {
                            MainActivity.client.setLast_name(json.getString("last_name"));
                        }
                        if (json.has("national_code")) {
                            MainActivity.client.setNational_code(json.getString("national_code"));
                        }
                        if (json.has("mobile")) {
                            MainActivity.client.setMobile(json.getString("mobile"));
                        }
                        // When province_id or city_id is missing, fixed fallback ids and names are
                        // stored instead.
                        if (json.has("province_id")) {
                            MainActivity.client.setProvince_id(json.getString("province_id"));
                        } else {
                            MainActivity.client.setProvince_id("7");
                            MainActivity.client.setProvince("تهران");
                        }
                        if (json.has("city_id")) {
                            MainActivity.client.setCity_id(json.getString("city_id"));
                        } else {
                            MainActivity.client.setCity_id("117");
                            MainActivity.client.setCity("تهران");
                        }
                        // Checked after city_id so that a "city" name from the server replaces the
                        // fallback name set above; "province" below works the same way.
                        if (json.has("city")) {
                            MainActivity.client.setCity(json.getString("city"));
                        }
                        if (json.has("province")) {
                            MainActivity.client.setProvince(json.getString("province"));
                        }
                        setCrispData();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing fails, so the view is refreshed with whatever
                        // MainActivity.client holds. That is the old client if the JSON could not be read, or
                        // a partly filled new one otherwise.
                        checkUserItemData();
                    }
                }, error -> new ErrorHandler(activity, error));
        // The request is queued asynchronously. On a network error only ErrorHandler runs, so the
        // view keeps the data it already shows.
        AppController.getInstance(activity).addToRequestQueue(req);
    }

    /**
     * Pushes the client's full name and mobile number to the Crisp chat user. Any exception from
     * the SDK or from a null client is printed and ignored.
     */
    private static void setCrispData() {
        try {
            Crisp.User.setNickname(MainActivity.client.getFirst_name() + " " + MainActivity.client.getLast_name());
            Crisp.User.setPhone(MainActivity.client.getMobile());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
