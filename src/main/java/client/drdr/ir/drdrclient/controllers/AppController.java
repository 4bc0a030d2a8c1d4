/*
 * Sets up the app process and holds a Volley request queue that is built only when first needed.
 * onCreate installs Fragmentation, starts Crisp and Firebase, and sets Picasso's shared instance.
 * addToRequestQueue gives every request the same retry and cache settings before queueing it.
 * logEvent reads the user id saved by AppPreferencesHelper, and it needs onCreate to have set
 * mFirebaseAnalytics first.
 */
package client.drdr.ir.drdrclient.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.enums.Event;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import im.crisp.sdk.Crisp;

import me.yokeyword.fragmentation.Fragmentation;

public class AppController extends MultiDexApplication {

    /**
     * Set by getInstance only while it is still null, but the three-argument constructor
     * overwrites it every time it runs.
     */
    public static AppController mInstance;
    public static FirebaseAnalytics mFirebaseAnalytics;
    private RequestQueue mRequestQueue;
    private Context mCtx;
    public AppController() {
    }

    public AppController(AppController mInstance, Context mCtx, RequestQueue mRequestQueue) {
        AppController.mInstance = mInstance;
        this.mCtx = mCtx;
        this.mRequestQueue = mRequestQueue;
    }

    /**
     * Builds the queue straight away, so the context must not be null: getRequestQueue calls
     * getApplicationContext on it.
     */
    private AppController(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. Only the context
     * from the first call is kept.
     */
    public static synchronized AppController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppController(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        try {
            // Volley adds timeout × multiplier to the timeout on each retry. With one retry and a
            // multiplier of 1, the single retry waits twice Configs.MY_SOCKET_TIMEOUT_MS_POST.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    Configs.MY_SOCKET_TIMEOUT_MS_POST,
                    1,
                    1));
            req.setShouldCache(false);
            // Server errors fail at once instead of using the one retry.
            req.setShouldRetryServerErrors(false);
            getRequestQueue().add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(Event event, Activity activity) {
        try {
            Bundle bundle = new Bundle();
            // For an event E and a saved user 12, the bundle ends up as {E: "Yes", E_UserId:
            // "12"}. String.valueOf uses the enum's toString.
            bundle.putString(String.valueOf(event), "Yes");
            // -1 is what getUserId returns when no id has been saved, so those events carry no
            // user key.
            if (activity != null && AppPreferencesHelper.getInstance(activity).getUserId() != -1) {
                bundle.putString(event + "_UserId", String.valueOf(AppPreferencesHelper.getInstance(activity).getUserId()));
            }
            // If onCreate has not run yet, mFirebaseAnalytics is null, and the resulting exception
            // is caught and printed below.
            mFirebaseAnalytics.logEvent(String.valueOf(event), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fragmentation.builder()
                // show stack view. Mode: BUBBLE, SHAKE, NONE
                .stackViewMode(Fragmentation.BUBBLE)
                .handleException(Throwable::printStackTrace)
                .install();

        Crisp.initialize(this);
        Crisp.getInstance().setWebsiteId("YOUR_CRISP_WEBSITE_ID");

        // FirebaseApp must be initialized before FirebaseAnalytics.getInstance is asked for an
        // instance.
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Picasso allows its singleton to be set only once, before first use, which is why this
        // runs at process start.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE))
                .memoryCache(new LruCache(this))
                .build());
    }
}
