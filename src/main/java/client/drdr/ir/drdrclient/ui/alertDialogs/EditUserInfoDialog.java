/*
 * onCreate fills four text fields and the location line from the Client passed in, then wires
 * three clicks. The location line opens the province picker, no closes, and yes chooses between
 * closing, asking for a city or calling saveClientInfo. The two static fields are the state shared
 * with the pickers: onCreate clears them, and both the yes check and the request body read them.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the signed-in user's details and lets the province and city be changed. The pick goes
 * through SelectItemDialog statuses 5 and 6, which write selectedProvince/selectedCity and the
 * "province , city" text of edit5; saving sends them with saveClientInfo.
 */
public class EditUserInfoDialog extends Dialog {

    /**
     * Static, so their values outlive any one dialog and every instance sees the same pair.
     */
    public static SelectItem selectedProvince, selectedCity;
    private Activity activity;
    private Client client;

    public EditUserInfoDialog(Activity activity, Client client) {
        super(activity);
        this.activity = activity;
        this.client = client;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_user_info_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;

        // Each edit starts without a pick, so an earlier unsaved pick is not sent again.
        selectedProvince = null;
        selectedCity = null;

        ((TextView) findViewById(R.id.edit1)).setText(client.getFirst_name());
        ((TextView) findViewById(R.id.edit2)).setText(client.getLast_name());
        ((TextView) findViewById(R.id.edit3)).setText(client.getNational_code());
        ((TextView) findViewById(R.id.edit4)).setText(client.getMobile());
        TextView location = (TextView) findViewById(R.id.edit5);
        // Example: a client province_id of "8" that matches a HomeFragment.province item with id 8
        // shows that item's title. If the list is null or has no id 8, the client's own province
        // text is shown, or an empty string when that is null.
        location.setText(titleOf(HomeFragment.province, client.getProvince_id(), client.getProvince()) + " , " +
                titleOf(HomeFragment.city, client.getCity_id(), client.getCity()));
        location.setOnClickListener((View v) -> {
            // The city list is checked too, although only the province list is handed to the
            // picker here. If either list is null or empty, only a wait message appears.
            if (HomeFragment.province != null && HomeFragment.province.size() != 0 && HomeFragment.city != null && HomeFragment.city.size() != 0)
                new SelectItemDialog(this, 5, activity, HomeFragment.province, "انتخاب استان").show();
            else
                Configs.showToast("لیست استان ها و شهر ها\n در حال بارگزاری است لطفا صبر کنید", activity);
        });

        StateButton no = (StateButton) findViewById(R.id.no);
        StateButton yes = (StateButton) findViewById(R.id.yes);
        no.setOnClickListener((View v) -> dismiss());
        yes.setOnClickListener((View v) -> {
            // Nothing picked: nothing to save. A province without a city is not sent.
            if (selectedProvince == null && selectedCity == null)
                dismiss();
            else if (selectedCity == null)
                Configs.showToast("لطفا شهر خود را انتخاب کنید", activity);
            else
                saveClientInfo();
        });
    }

    /**
     * Name of the item whose id matches, as the account page resolves the city; the name the
     * client already holds is the fallback.
     */
    private static String titleOf(ArrayList<SelectItem> items, String id, String title) {
        // Ids are compared as text: item id 8 becomes "8" and must equal the client's id exactly,
        // so "08" or a null id never matches.
        if (items != null)
            for (SelectItem item : items)
                if (String.valueOf(item.getId()).equals(id))
                    return item.getTitle();
        // A null fallback title becomes the empty string, so the label never shows the word null.
        return title != null ? title : "";
    }

    /**
     * PUT saveClientInfo/<user id> with the same body as SelectCityAndProvinceActivity. On success
     * MainActivity.client takes the new province and city and the account page is refreshed.
     */
    private void saveClientInfo() {
        // The request is queued and this method returns at once. The dialog stays open until the
        // answer arrives and closes only on success.
        MosiReq req = new MosiReq(Request.Method.PUT, Configs.saveClientInfo + "/" + AppPreferencesHelper.getInstance(activity).getUserId(), response -> {
            // Titles and ids are copied from the static picks when the answer arrives, and ids
            // become text to match the Client's id setters. The account page refresh that follows
            // casts the Activity, so the dialog must have been opened from a MainActivity.
            MainActivity.client.setProvince(selectedProvince.getTitle());
            MainActivity.client.setCity(selectedCity.getTitle());
            MainActivity.client.setProvince_id(String.valueOf(selectedProvince.getId()));
            MainActivity.client.setCity_id(String.valueOf(selectedCity.getId()));
            ((MainActivity) activity).getAccountFragment().checkUserItemData();
            Configs.showToast("اطلاعات با موفقیت ویرایش شد", activity);
            dismiss();
        }, error -> {
            // On error the dialog stays open after the toast, so the user can try the save again.
            new ErrorHandler(activity, error);
            Configs.showToast("خطایی در ویرایش اطلاعات رخ داده!", activity);
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                // A null pick is left out of the body rather than sent as an empty value. For
                // example, province 8 and city 301 give the keys province_id "8" and city_id "301"
                // before Configs.EN is applied.
                if (selectedProvince != null)
                    params.put("province_id", String.valueOf(selectedProvince.getId()));
                if (selectedCity != null)
                    params.put("city_id", String.valueOf(selectedCity.getId()));
                // The JSON text passes through Configs.EN, and the result's bytes become the
                // request body.
                return Configs.EN((new JSONObject(params).toString())).getBytes();
            }
        };
        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(req);
    }
}
