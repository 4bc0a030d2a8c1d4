/*
 * A Volley StringRequest that sends the same fixed set of headers on every call: the app type, a
 * token from Configs.createToken, "PEC", and the admin credentials passed through Configs.EN.
 */
package client.drdr.ir.drdrclient.controllers;

import androidx.annotation.Nullable;

import client.drdr.ir.drdrclient.configs.Configs;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class MosiReq extends StringRequest {

    public MosiReq(int method, String url, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public MosiReq(String url, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String,String> headers = new HashMap<>();
        headers.put("APP_TYPE", Configs.APP_TYPE);
        headers.put("TOKEN", Configs.createToken());
        headers.put("PEC", "1");
        headers.put("X-USERNAME", Configs.EN(Configs.Admin_Username));
        headers.put("X-PASSWORD", Configs.EN(Configs.Admin_Password));
        return headers;
    }
}
