package client.drdr.ir.drdrclient;

import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import bookingserver.BookingServer;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.utils.MCrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The protocol between the app and the booking-server replacement: what native-lib hands Configs,
 * the MCrypt cipher, and real requests made by the app's own MosiReq.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolTest extends AppTestBase {

    private RequestQueue queue;

    @After
    public void stopQueue() {
        if (queue != null) queue.stop();
    }

    @Test
    public void configsHoldWhatNativeLibHandsOver() {
        String base = System.getenv().getOrDefault("BOOKING_BASE_URL", "http://127.0.0.1:18765/");
        assertFalse(Configs.Admin_Username.isEmpty());
        assertFalse(Configs.Admin_Password.isEmpty());
        assertEquals(16, Configs.getIVSK(0).length());
        assertEquals(32, Configs.getIVSK(1).length());
        assertEquals(base + "city", Configs.city);
    }

    @Test
    public void mcryptTurnsTheAppsTextIntoWhatTheServerReadsAndBack() throws Exception {
        String text = "{\"first_name\":\"علی\",\"password\":\"a+b%c d\"}";
        assertEquals(text, server.decrypt(MCrypt.bytesToHex(new MCrypt().encrypt(text))));
        assertEquals(text, BookingServer.percentDecode(server.decrypt(Configs.EN(text))));
        assertEquals(text, Configs.getResponseClear(server.encrypt(text)));
        assertTrue(server.decrypt(Configs.createToken()).matches("requestid-\\d+"));
    }

    @Test
    public void provinceRequestReturnsTheParsedReply() throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        send(new MosiReq(Request.Method.GET, Configs.province, reply::set, error::set));
        assertTrue(idleUntil(() -> reply.get() != null || error.get() != null, 20));
        assertNull(error.get());
        JSONArray provinces = new JSONObject(Configs.getResponseClear(reply.get())).getJSONArray("response");
        assertEquals(2, provinces.length());
        assertEquals("7", provinces.getJSONObject(0).getString("id"));
        assertEquals("تهران", provinces.getJSONObject(0).getString("title"));
    }

    @Test
    public void wrongCredentialsAreRefused() {
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        send(new MosiReq(Request.Method.GET, Configs.province, reply::set, error::set) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                headers.put("X-PASSWORD", Configs.EN("not-the-password"));
                return headers;
            }
        });
        assertTrue(idleUntil(() -> reply.get() != null || error.get() != null, 20));
        assertNull(reply.get());
        assertTrue(error.get() instanceof AuthFailureError);
        assertNotNull(error.get().networkResponse);
        assertEquals(401, error.get().networkResponse.statusCode);
    }

    private void send(Request<?> request) {
        if (queue == null) queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        queue.add(request);
    }
}
