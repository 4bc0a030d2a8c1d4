/*
 * Feeds DirectionsJSONParser a hand-built Directions reply. It checks that the parser returns one
 * list of points per route, with each point a map holding lat and lng as text, in leg and step
 * order.
 */
package client.drdr.ir.drdrclient.utils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A Directions reply with known encoded polylines: one list of points per route, legs and steps
 * joined in order.
 */
public class DirectionsJSONParserTest {

    /**
     * The step holds nothing but its encoded polyline.
     */
    private static String step(String points) {
        return "{\"polyline\":{\"points\":\"" + points + "\"}}";
    }

    @Test
    public void decodesEveryRouteInOrder() throws Exception {
        // Route one has a single step of three points. Route two has two legs: the first has two
        // steps of one point each and the second has one step of one point, so it also has three
        // points.
        String reply = "{\"status\":\"OK\",\"routes\":["
                + "{\"legs\":[{\"steps\":[" + step("_p~iF~ps|U_ulLnnqC_mqNvxq`@") + "]}]},"
                + "{\"legs\":[{\"steps\":[" + step("_p~iF~ps|U") + "," + step("_ulLnnqC") + "]},"
                + "{\"steps\":[" + step("??") + "]}]}]}";

        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(new JSONObject(reply));

        assertEquals(2, routes.size());
        List<HashMap<String, String>> first = routes.get(0);
        assertEquals(3, first.size());
        assertPoint(first.get(0), 38.5, -120.2);
        assertPoint(first.get(1), 40.7, -120.95);
        assertPoint(first.get(2), 43.252, -126.453);

        // Each step's polyline starts again from 0,0.
        List<HashMap<String, String>> second = routes.get(1);
        assertEquals(3, second.size());
        assertPoint(second.get(0), 38.5, -120.2);
        // This step decodes alone from 0,0, so its point is the raw offset 2.2, -0.75 and not
        // 40.7, -120.95.
        assertPoint(second.get(1), 2.2, -0.75);
        assertPoint(second.get(2), 0, 0);
    }

    private static void assertPoint(HashMap<String, String> point, double lat, double lng) {
        // The parser stores coordinates as strings, so they are parsed back and compared within
        // 1e-9.
        assertEquals(lat, Double.parseDouble(point.get("lat")), 1e-9);
        assertEquals(lng, Double.parseDouble(point.get("lng")), 1e-9);
    }
}
