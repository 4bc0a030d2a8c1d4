/*
 * Turns a Volley error into logging and, for a 503 response, a switch to
 * ServerIsUnavailableActivity. All the work happens in the constructor, so creating the object is
 * the whole call. A static flag makes sure that several requests failing together open that screen
 * only once.
 */
package client.drdr.ir.drdrclient.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.ui.activities.ServerIsUnavailableActivity;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public class ErrorHandler {

    /**
     * Static, so it is shared by every ErrorHandler. It stays true for 4000 ms after a 503 is
     * handled.
     */
    private static boolean serverIsUnavailable = false;

    private Activity activity;
    private VolleyError error;
    private String body;
    private int statusCode;

    public ErrorHandler(Activity activity, final VolleyError error) {
        this.activity = activity;
        this.error = error;
        errorHandle();
    }

    private void errorHandle() {
        try {
            // A timeout or a lost connection leaves networkResponse null. The resulting exception
            // is caught at the end, so such errors are neither logged nor redirected.
            statusCode = error.networkResponse.statusCode;
            Configs.print(" statusCode -> " + statusCode);
            if (error.networkResponse.data != null) {
                try {
                    body = new String(error.networkResponse.data, "UTF-8");
                    Configs.print(" Error Body -> " + body);
                    Configs.print(" Error Body -> " + Configs.getResponseClear(body));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Example: three requests get a 503 within 4 s. Only the first starts the activity,
            // and the other two are only logged.
            if (serverIsUnavailable) {
                return;
            }
            if (statusCode == 503) {
                serverIsUnavailable = true;
                // there is internet on network, No response from server !
                Intent intent = new Intent(activity, ServerIsUnavailableActivity.class);
                activity.startActivity(intent);
                // The current activity is finished, so going back does not return to it.
                activity.finish();
                // clear variables
                new Handler().postDelayed(() -> serverIsUnavailable = false, 4000);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
