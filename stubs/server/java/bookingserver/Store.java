/*
 * Stand-in for the booking server's database and business rules: the data set in
 * stubs/server/data plus everything requests store (in memory), and the answer of every endpoint
 * the app calls (see /work/shared/reference/api.md section 1).
 */
package bookingserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static bookingserver.Json.num;
import static bookingserver.Json.obj;
import static bookingserver.Json.str;

@SuppressWarnings("unchecked")
final class Store {

    /** What an endpoint answers: an HTTP status and the plain text that is sent encrypted. */
    static final class Reply {
        final int status;
        final String text;

        Reply(int status, String text) {
            this.status = status;
            this.text = text;
        }
    }

    static final class User {
        long id;
        String nationalCode, mobile, password, firstName = "", lastName = "", gender = "0", imei;
        Long provinceId, cityId;
        boolean active, verified, resetVerified;
        String registerCode, resetCode;
        long resetCodeTime;
        int resetCount;
        long lastEnter;
    }

    static final class Turn {
        long id, doctorId, clinicDoctor, turnTypeId, startTime, userId;
        String firstName = "", lastName = "", nationalCode = "", mobile = "", gender = "0", mobileSms = "";
        String trackingNumber;
        int status = 1;
        boolean paid;
        long deleteDate, movedTo;
        // temporary turns only
        long created, turnId;
    }

    private final ZoneId zone;
    private final Map<String, Object> app;
    private final List<Map<String, Object>> provinces, cities, proficiency, education, categories, turnTypes;
    private final Map<Long, Map<String, Object>> doctors = new LinkedHashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Turn> turns = new LinkedHashMap<>();
    private final Map<Long, Turn> tmpTurns = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> bookmarks = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> introductions = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> notifyRequests = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> feedbacks = new LinkedHashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Random random = new Random();
    private long nextUser = 201, nextTurn = 5001, nextTmp = 9001, nextBookmark = 301, nextIntro = 401,
            nextNotify = 501, nextFeedback = 601;

    Store(ZoneId zone) throws IOException {
        this.zone = zone;
        Map<String, Object> places = load("places.json");
        Map<String, Object> lists = load("lists.json");
        app = load("app.json");
        provinces = (List<Map<String, Object>>) places.get("provinces");
        cities = (List<Map<String, Object>>) places.get("cities");
        proficiency = (List<Map<String, Object>>) lists.get("proficiency");
        education = (List<Map<String, Object>>) lists.get("education");
        categories = (List<Map<String, Object>>) lists.get("typeOfActivity");
        turnTypes = (List<Map<String, Object>>) lists.get("turnType");
        for (Object o : (List<Object>) load("doctors.json").get("doctors")) {
            Map<String, Object> d = (Map<String, Object>) o;
            doctors.put(num(d, "id", 0), d);
        }
        Map<String, Object> seed = load("users.json");
        for (Object o : (List<Object>) seed.get("users")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = new User();
            u.id = num(m, "id", 0);
            u.nationalCode = str(m, "national_code");
            u.mobile = str(m, "mobile");
            u.password = str(m, "password");
            u.firstName = str(m, "first_name");
            u.lastName = str(m, "last_name");
            u.gender = str(m, "gender");
            if (m.containsKey("province_id"))
                u.provinceId = num(m, "province_id", 0);
            if (m.containsKey("city_id"))
                u.cityId = num(m, "city_id", 0);
            u.active = u.verified = true;
            users.put(u.id, u);
        }
        LocalDate today = LocalDate.now(zone);
        for (Object o : (List<Object>) seed.get("turns")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = users.get(num(m, "user_id", 0));
            Turn t = new Turn();
            t.id = nextTurn++;
            t.doctorId = num(m, "doctor_id", 0);
            t.turnTypeId = num(m, "turn_type_id", 1);
            t.startTime = slotStart(today.plusDays(num(m, "days_from_today", 0)), (int) num(m, "hour", 9));
            t.userId = u.id;
            t.firstName = u.firstName;
            t.lastName = u.lastName;
            t.nationalCode = u.nationalCode;
            t.mobile = u.mobile;
            t.gender = u.gender;
            t.trackingNumber = trackingNumber(t.id);
            t.status = (int) num(m, "status", 1);
            if (t.status == 4)
                t.deleteDate = t.startTime - 2 * 86400;
            turns.put(t.id, t);
        }
        for (Object o : (List<Object>) seed.get("bookmarks")) {
            Map<String, Object> m = (Map<String, Object>) o;
            long id = nextBookmark++;
            bookmarks.put(id, obj("id", id, "user_id", num(m, "user_id", 0), "doctor_id", num(m, "doctor_id", 0)));
        }
    }

    // ----- ** *** Data files *** ** -----

    /** A data file: from the class path (bookingserver/data/), else from stubs/server/data. */
    private static Map<String, Object> load(String name) throws IOException {
        byte[] bytes;
        InputStream in = Store.class.getResourceAsStream("data/" + name);
        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            bytes = out.toByteArray();
        } else {
            String dir = System.getProperty("booking.data", "stubs/server/data");
            bytes = Files.readAllBytes(Paths.get(dir, name));
        }
        return Json.parseObject(new String(bytes, StandardCharsets.UTF_8));
    }

    static Map<String, String> loadConfig() throws IOException {
        java.util.Properties p = new java.util.Properties();
        InputStream in = Store.class.getResourceAsStream("data/config.properties");
        if (in == null)
            in = Files.newInputStream(Paths.get(System.getProperty("booking.data", "stubs/server/data"), "config.properties"));
        p.load(in);
        in.close();
        Map<String, String> m = new HashMap<>();
        for (String k : p.stringPropertyNames())
            m.put(k, p.getProperty(k));
        return m;
    }

    // ----- ** *** Dispatch *** ** -----

    synchronized Reply handle(String method, String name, String segment, Map<String, String> q, Map<String, Object> body) {
        switch (method + " " + name) {
            case "GET city": return list(cities);
            case "GET province": return list(provinces);
            case "GET education": return list(education);
            case "GET proficiency": return list(proficiency);
            case "GET typeOfActivity": return list(categories);
            case "GET turnType": return turnType(q);
            case "GET clinicDoctors": return clinicDoctors(segment);
            case "GET clientDoctors": return clientDoctors(q);
            case "GET emptyMonths": return emptyMonths(segment, q);
            case "GET emptyDays": return emptyDays(segment, q);
            case "GET emptyHours": return emptyHours(segment, q);
            case "GET clientLogin": return clientLogin(segment, q);
            case "GET clientInfo": return clientInfo(segment);
            case "GET clientDoctorCount": return clientDoctorCount();
            case "GET clientDoctorsMark": return clientDoctorsMark(q);
            case "GET clientTurns": return clientTurns(q);
            case "GET appVersion": return json(obj("response", app.get("appVersion")));
            case "GET appData": return json(obj("response", app.get("appData")));
            case "GET clientTurnSetting": return clientTurnSetting(segment);
            case "GET doctorSiteInfo": return doctorSiteInfo(segment);
            case "GET clientEnter": return clientEnter(segment);
            case "GET clientForgetPassCall": return clientForgetPassCall(segment);
            case "GET clientRegisterCall": return clientRegisterCall(segment);
            case "GET turnPaymentStatus": return turnPaymentStatus(segment);
            case "GET clientIncreaseTmpTime": return clientIncreaseTmpTime(segment);
            case "GET doctorPaymentInfo": return doctorPaymentInfo(segment);
            case "PUT clientChangePass": return clientChangePass(segment, body);
            case "GET clientForgetPassword": return clientForgetPassword(segment);
            case "GET clientVerifyNumber": return clientVerifyNumber(segment, q);
            case "GET getIntroduce": return getIntroduce(q);
            case "POST clientJoin": return clientJoin(body);
            case "POST clientIntroduceDoctor": return clientIntroduceDoctor(body);
            case "POST requestTurn": return requestTurn(body);
            case "POST addFeedback": return addFeedback(body);
            case "PUT clientIncreaseVisitPage": return clientIncreaseVisitPage(segment, body);
            case "PUT saveClientInfo": return saveClientInfo(segment, body);
            case "PUT clientRegisterSms": return clientRegisterSms(segment);
            case "DELETE turn": return deleteTurn(segment, q);
            case "POST saveTurn": return saveTurn(body);
            case "PUT saveTurn": return editTurn(segment, body);
            case "POST tmpTurn": return tmpTurn(body);
            case "PUT tmpTurn": return editTmpTurn(segment, body);
            case "POST clientDoctorMark": return addBookmark(body);
            case "DELETE clientDoctorMark": return deleteBookmark(segment);
            default: return new Reply(404, "not found");
        }
    }

    private static Reply json(Object o) {
        return new Reply(200, Json.write(o));
    }

    private static Reply text(String s) {
        return new Reply(200, s);
    }

    private static Reply error(int status, String s) {
        return new Reply(status, s);
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long param(Map<String, String> q, String k, long def) {
        String v = q.get(k);
        return v == null ? def : id(v) == -1 ? def : id(v);
    }

    private static String title(List<Map<String, Object>> l, long id) {
        for (Map<String, Object> m : l)
            if (num(m, "id", -2) == id)
                return str(m, "title");
        return "";
    }

    private static Object nullable(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null || v == Json.NULL ? Json.NULL : v.toString();
    }

    private static Reply list(List<Map<String, Object>> l) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : l) {
            Map<String, Object> item = obj("id", str(m, "id"), "title", str(m, "title"));
            if (m.containsKey("province_id"))
                item.put("province_id", str(m, "province_id"));
            out.add(item);
        }
        return json(obj("response", out));
    }

    // ----- ** *** Calendar *** ** -----

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long slotStart(LocalDate day, int hour) {
        return ZonedDateTime.of(day, LocalTime.of(hour, 0), zone).toEpochSecond();
    }

    private static boolean bookable(Map<String, Object> d) {
        return num(d, "user_status_id", 99) <= 6 && d.get("schedule") instanceof Map;
    }

    /** Iranian week day: 0 = Saturday .. 6 = Friday. */
    private static int weekDay(LocalDate day) {
        DayOfWeek w = day.getDayOfWeek();
        return (w.getValue() + 1) % 7;
    }

    private boolean isSlot(Map<String, Object> d, long start) {
        if (!bookable(d))
            return false;
        ZonedDateTime t = Instant.ofEpochSecond(start).atZone(zone);
        if (t.getMinute() != 0 || t.getSecond() != 0)
            return false;
        Map<String, Object> s = (Map<String, Object>) d.get("schedule");
        return ((List<Object>) s.get("days")).contains((long) weekDay(t.toLocalDate()))
                && ((List<Object>) s.get("hours")).contains((long) t.getHour());
    }

    private int taken(long doctorId, long clinicDoctor, long start) {
        int n = 0;
        for (Turn t : turns.values())
            if (t.status != 4 && t.doctorId == doctorId && t.clinicDoctor == clinicDoctor && t.startTime == start)
                n++;
        for (Turn t : tmpTurns.values())
            if (t.turnId == 0 && !expired(t) && t.doctorId == doctorId && t.clinicDoctor == clinicDoctor && t.startTime == start)
                n++;
        return n;
    }

    private boolean expired(Turn tmp) {
        return now() - tmp.created > num(app, "tmp_hold_minutes", 15) * 60;
    }

    /** Free one-hour slots of a day: hour -> start (Unix seconds), in time order. */
    private Map<String, Object> freeHours(Map<String, Object> d, long clinicDoctor, LocalDate day) {
        Map<String, Object> out = new LinkedHashMap<>();
        LocalDate today = LocalDate.now(zone);
        if (!bookable(d) || day.isBefore(today) || day.isAfter(today.plusDays(num(app, "calendar_days", 30))))
            return out;
        Map<String, Object> s = (Map<String, Object>) d.get("schedule");
        if (!((List<Object>) s.get("days")).contains((long) weekDay(day)))
            return out;
        List<Long> hours = new ArrayList<>();
        for (Object h : (List<Object>) s.get("hours"))
            hours.add((Long) h);
        Collections.sort(hours);
        long capacity = num(s, "capacity", 1);
        long doctorId = num(d, "id", 0);
        for (long h : hours) {
            long start = slotStart(day, (int) h);
            if (start > now() && taken(doctorId, clinicDoctor, start) < capacity)
                out.put(String.valueOf(h), start);
        }
        return out;
    }

    private List<LocalDate> freeDays(Map<String, Object> d, long clinicDoctor) {
        List<LocalDate> out = new ArrayList<>();
        LocalDate today = LocalDate.now(zone);
        long n = num(app, "calendar_days", 30);
        for (int i = 0; i <= n; i++)
            if (!freeHours(d, clinicDoctor, today.plusDays(i)).isEmpty())
                out.add(today.plusDays(i));
        return out;
    }

    private List<Long> clinicDoctorIds(Map<String, Object> d) {
        List<Long> ids = new ArrayList<>();
        Object cd = d.get("clinic_doctors");
        if (cd instanceof Map && !((Map<String, Object>) cd).isEmpty()) {
            for (String k : ((Map<String, Object>) cd).keySet())
                ids.add(Long.parseLong(k));
        } else {
            ids.add(0L);
        }
        return ids;
    }

    /** The first free day as "YYYY/MM/DD" (Iranian), or null. */
    private Object firstEmptyTime(Map<String, Object> d) {
        LocalDate first = null;
        if (bookable(d))
            for (long cd : clinicDoctorIds(d)) {
                List<LocalDate> days = freeDays(d, cd);
                if (!days.isEmpty() && (first == null || days.get(0).isBefore(first)))
                    first = days.get(0);
            }
        return first == null ? Json.NULL : Jalali.format(first);
    }

    private Map<String, Object> doctor(String segment) {
        return doctors.get(id(segment));
    }

    /** The clinic doctor of a calendar query: 0 for a single doctor or the "free doctor" placeholder. */
    private static long clinicDoctor(Map<String, String> q) {
        return param(q, "clinicDoctor", 0);
    }

    private static int[] date(Map<String, String> q) {
        String[] p = q.containsKey("date") ? q.get("date").split("/") : new String[0];
        int[] out = new int[p.length];
        for (int i = 0; i < p.length; i++)
            out[i] = (int) id(p[i]);
        return out;
    }

    // ----- ** *** Doctors *** ** -----

    private Map<String, Object> doctorJson(Map<String, Object> d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", str(d, "id"));
        m.put("first_name", str(d, "first_name"));
        m.put("last_name", str(d, "last_name"));
        m.put("create_time", str(d, "create_time"));
        m.put("proficiency", title(proficiency, num(d, "proficiency_id", 0)));
        m.put("education", title(education, num(d, "education_id", 0)));
        m.put("proficiency_description", nullable(d, "proficiency_description"));
        m.put("province", title(provinces, num(d, "province_id", 0)));
        m.put("city", title(cities, num(d, "city_id", 0)));
        m.put("address", str(d, "address"));
        m.put("is_doctor", str(d, "is_doctor"));
        m.put("multi_doctor", str(d, "multi_doctor"));
        m.put("doctor_sys_num", str(d, "doctor_sys_num"));
        m.put("firstEmptyTime", firstEmptyTime(d));
        m.put("lat", nullable(d, "lat"));
        m.put("long", nullable(d, "long"));
        m.put("tel", str(d, "tel"));
        m.put("reserve_tel", str(d, "reserve_tel"));
        m.put("site_url", str(d, "site_url"));
        m.put("number_visit", str(d, "number_visit"));
        m.put("gender", str(d, "gender"));
        m.put("user_status_id", str(d, "user_status_id"));
        m.put("type_of_activity", str(d, "type_of_activity"));
        m.put("image", nullable(d, "image"));
        m.put("payment", nullable(d, "payment"));
        m.put("payment_amount", nullable(d, "payment_amount"));
        m.put("city_check", num(d, "city_check", 1));
        return m;
    }

    private Reply turnType(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> d = doctors.get(param(q, "doctor_id", -1));
        if (d != null)
            for (Object t : (List<Object>) d.get("turn_types"))
                out.add(obj("id", t, "title", title(turnTypes, (Long) t)));
        return json(obj("response", out));
    }

    private Reply clinicDoctors(String segment) {
        Map<String, Object> d = doctor(segment);
        if (d == null)
            return error(404, "not found");
        Object cd = d.get("clinic_doctors");
        return json(obj("response", cd instanceof Map ? cd : new LinkedHashMap<>()));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private long provinceOfCity(long cityId) {
        for (Map<String, Object> c : cities)
            if (num(c, "id", -2) == cityId)
                return num(c, "province_id", -1);
        return -1;
    }

    private Reply clientDoctors(Map<String, String> q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String name = q.containsKey("fullname") ? q.get("fullname").trim() : "";
        // id 0 is the pickers' "all" row
        for (String k : new String[]{"province", "city", "proficiency", "education"})
            if (param(q, k, 0) == 0)
                q.remove(k);
        for (Map<String, Object> d : doctors.values()) {
            long check = num(d, "city_check", 1);
            if (q.containsKey("province") && check != 3 && num(d, "province_id", 0) != param(q, "province", -1))
                continue;
            if (q.containsKey("city") && check != 3 && num(d, "city_id", 0) != param(q, "city", -1)
                    && !(check == 2 && num(d, "province_id", 0) == provinceOfCity(param(q, "city", -1))))
                continue;
            if (q.containsKey("proficiency") && num(d, "proficiency_id", 0) != param(q, "proficiency", -1))
                continue;
            if (q.containsKey("education") && num(d, "education_id", 0) != param(q, "education", -1))
                continue;
            if (q.containsKey("is_office") && num(d, "is_office", 0) != param(q, "is_office", -1))
                continue;
            if (q.containsKey("gender") && num(d, "gender", 0) != param(q, "gender", -1))
                continue;
            if (q.containsKey("type_of_activity") && num(d, "type_of_activity", 0) != param(q, "type_of_activity", -1))
                continue;
            if (!name.isEmpty() && !(str(d, "first_name") + " " + str(d, "last_name")).contains(name))
                continue;
            boolean located = d.get("lat") instanceof Number && d.get("long") instanceof Number;
            if (q.containsKey("have_location") && !located)
                continue;
            if (q.containsKey("distance")) {
                try {
                    double km = Double.parseDouble(q.get("distance"));
                    double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("long"));
                    if (!located || distanceKm(lat, lon, ((Number) d.get("lat")).doubleValue(), ((Number) d.get("long")).doubleValue()) > km)
                        continue;
                } catch (RuntimeException ignored) {
                }
            }
            Map<String, Object> m = doctorJson(d);
            if ("1".equals(q.get("turningOnly")) && m.get("firstEmptyTime") == Json.NULL)
                continue;
            rows.add(m);
        }
        final String sort = q.containsKey("sort") ? q.get("sort") : "0";
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                switch (sort) {
                    case "1": return str(b, "create_time").compareTo(str(a, "create_time"));
                    case "2": return (str(a, "last_name") + " " + str(a, "first_name")).compareTo(str(b, "last_name") + " " + str(b, "first_name"));
                    case "3": return Long.compare(num(b, "number_visit", 0), num(a, "number_visit", 0));
                    default: return Long.compare(num(a, "id", 0), num(b, "id", 0));
                }
            }
        });
        if (q.containsKey("limit")) {
            int offset = (int) Math.min(rows.size(), Math.max(0, param(q, "offset", 0)));
            int end = (int) Math.min(rows.size(), offset + Math.max(0, param(q, "limit", 15)));
            rows = rows.subList(offset, end);
        }
        // An empty result is answered with a non-array "response": the app shows its "not found"
        // text for a first page and stops asking for more pages.
        if (rows.isEmpty())
            return json(obj("response", "not found"));
        return json(obj("response", rows));
    }

    private Reply doctorSiteInfo(String segment) {
        Map<String, Object> d = doctor(segment);
        if (d == null)
            return error(404, "not found");
        Map<String, Object> site = obj("biography", str(d, "biography"), "average_wating_time", str(d, "average_wating_time"));
        Map<String, Object> m = obj("services", nullable(d, "services"), "doctorSiteInfo", site,
                "payment_amount", nullable(d, "payment_amount"));
        if (d.get("insurances") instanceof Map)
            m.put("insurances", d.get("insurances"));
        return json(obj("response", m));
    }

    private Reply clientTurnSetting(String segment) {
        if (doctor(segment) == null)
            return error(404, "not found");
        return json(obj("response", app.get("turnSetting")));
    }

    private Reply clientIncreaseVisitPage(String segment, Map<String, Object> body) {
        Map<String, Object> d = doctor(segment);
        if (d == null)
            return error(404, "not found");
        if (body.containsKey("app_visits"))
            d.put("number_visit", num(d, "number_visit", 0) + 1);
        if (body.containsKey("app_reserve_visits"))
            d.put("reserve_visits", num(d, "reserve_visits", 0) + 1);
        return json(obj("response", obj("number_visit", str(d, "number_visit"))));
    }

    private Reply clientDoctorCount() {
        List<Object> out = new ArrayList<>();
        out.add(obj("count", doctors.size(), "city_id", 0, "province_id", 0, "city_name", "", "province_name", ""));
        for (Map<String, Object> c : cities) {
            int n = 0;
            for (Map<String, Object> d : doctors.values())
                if (num(d, "city_id", 0) == num(c, "id", -1))
                    n++;
            out.add(obj("count", n, "city_id", num(c, "id", 0), "province_id", num(c, "province_id", 0),
                    "city_name", str(c, "title"), "province_name", title(provinces, num(c, "province_id", 0))));
        }
        return json(obj("response", out));
    }

    // ----- ** *** Booking calendar *** ** -----

    private Reply emptyMonths(String segment, Map<String, String> q) {
        Map<String, Object> d = doctor(segment);
        if (d == null)
            return error(404, "not found");
        Map<String, Object> months = new LinkedHashMap<>();
        for (LocalDate day : freeDays(d, clinicDoctor(q))) {
            int[] j = Jalali.fromGregorian(day);
            months.put(String.valueOf(j[1]), String.valueOf(j[0]));
        }
        // No free month: a non-object "response" gives the app's "no free turns" panel.
        return json(obj("response", months.isEmpty() ? new ArrayList<>() : months));
    }

    private Reply emptyDays(String segment, Map<String, String> q) {
        Map<String, Object> d = doctor(segment);
        int[] ym = date(q);
        if (d == null || ym.length < 2)
            return error(404, "not found");
        List<Object> days = new ArrayList<>();
        for (LocalDate day : freeDays(d, clinicDoctor(q))) {
            int[] j = Jalali.fromGregorian(day);
            if (j[0] == ym[0] && j[1] == ym[1])
                days.add(j[2]);
        }
        return json(obj("response", obj(String.valueOf(ym[0]), obj(String.format("%02d", ym[1]), days))));
    }

    private Reply emptyHours(String segment, Map<String, String> q) {
        Map<String, Object> d = doctor(segment);
        int[] ymd = date(q);
        if (d == null || ymd.length < 3 || ymd[1] < 1 || ymd[1] > 12 || ymd[2] < 1 || ymd[2] > Jalali.monthLength(ymd[0], ymd[1]))
            return error(404, "not found");
        return json(obj("response", freeHours(d, clinicDoctor(q), Jalali.toGregorian(ymd[0], ymd[1], ymd[2]))));
    }

    // ----- ** *** Turns *** ** -----

    private static String trackingNumber(long turnId) {
        return String.valueOf(70000000 + turnId);
    }

    private Reply tmpTurn(Map<String, Object> body) {
        Map<String, Object> d = doctors.get(num(body, "doctor_id", -1));
        long start = num(body, "start_time", -1);
        long cd = num(body, "clinicDoctor", 0);
        // No "id" in the answer: the app says the turn has been taken.
        if (d == null || !isSlot(d, start) || start <= now()
                || taken(num(d, "id", 0), cd, start) >= num((Map<String, Object>) d.get("schedule"), "capacity", 1))
            return json(obj("error", "taken"));
        Turn t = new Turn();
        t.id = nextTmp++;
        t.doctorId = num(d, "id", 0);
        t.clinicDoctor = cd;
        t.turnTypeId = num(body, "turn_type_id", 1);
        t.startTime = start;
        t.userId = num(body, "user_application_id", 0);
        t.created = now();
        tmpTurns.put(t.id, t);
        return json(obj("id", t.id));
    }

    private Reply editTmpTurn(String segment, Map<String, Object> body) {
        Turn t = tmpTurns.get(id(segment));
        if (t == null)
            return error(404, "not found");
        t.nationalCode = str(body, "national_code");
        t.mobile = str(body, "mobile");
        t.firstName = str(body, "first_name");
        t.lastName = str(body, "last_name");
        t.mobileSms = str(body, "mobile_sms");
        t.gender = str(body, "gender");
        return json(obj("response", obj("id", String.valueOf(t.id))));
    }

    private Reply doctorPaymentInfo(String segment) {
        // The app sends the temporary turn id; a doctor id is accepted too.
        Turn t = tmpTurns.get(id(segment));
        Map<String, Object> d = t != null ? doctors.get(t.doctorId) : doctor(segment);
        if (d == null)
            return error(404, "not found");
        if ("1".equals(str(d, "payment")))
            return json(obj("response", obj("price", str(app, "payment_price"))));
        return json(obj("response", obj("deactive", "1")));
    }

    private Reply turnPaymentStatus(String segment) {
        Turn t = tmpTurns.get(id(segment));
        if (t == null)
            return json(obj("response", "not found"));
        if (t.paid && t.turnId != 0)
            return json(obj("response", obj("turn_id", String.valueOf(t.turnId))));
        return json(obj("response", new LinkedHashMap<>()));
    }

    private Reply clientIncreaseTmpTime(String segment) {
        Turn t = tmpTurns.get(id(segment));
        if (t == null || t.turnId != 0 || expired(t))
            return text("turnNotFound");
        t.created = now();
        return text("ok");
    }

    private Turn confirm(Turn tmp) {
        Turn t = new Turn();
        t.id = nextTurn++;
        t.doctorId = tmp.doctorId;
        t.clinicDoctor = tmp.clinicDoctor;
        t.turnTypeId = tmp.turnTypeId;
        t.startTime = tmp.startTime;
        t.userId = tmp.userId;
        t.firstName = tmp.firstName;
        t.lastName = tmp.lastName;
        t.nationalCode = tmp.nationalCode;
        t.mobile = tmp.mobile;
        t.gender = tmp.gender;
        t.mobileSms = tmp.mobileSms;
        t.trackingNumber = trackingNumber(t.id);
        turns.put(t.id, t);
        tmp.turnId = t.id;
        return t;
    }

    private Reply saveTurn(Map<String, Object> body) {
        Turn tmp = tmpTurns.get(num(body, "tmp_id", -1));
        if (tmp == null || tmp.turnId != 0 || expired(tmp) || tmp.startTime <= now())
            return text("time over");
        Map<String, Object> d = doctors.get(tmp.doctorId);
        long user = num(body, "user_application_id", 0) > 0 ? num(body, "user_application_id", 0) : tmp.userId;
        if ("1".equals(str(body, "limitation"))) {
            int n = 0;
            for (Turn t : turns.values())
                if (t.userId == user && t.doctorId == tmp.doctorId && t.status != 4 && t.startTime > now())
                    n++;
            if (n >= num(d, "turn_limit", 2))
                return text("limit");
        }
        tmp.userId = user;
        for (String k : new String[]{"national_code", "mobile", "first_name", "last_name", "gender"})
            if (body.containsKey(k) && !str(body, k).isEmpty()) {
                if (k.equals("national_code")) tmp.nationalCode = str(body, k);
                if (k.equals("mobile")) tmp.mobile = str(body, k);
                if (k.equals("first_name")) tmp.firstName = str(body, k);
                if (k.equals("last_name")) tmp.lastName = str(body, k);
                if (k.equals("gender")) tmp.gender = str(body, k);
            }
        Turn t = confirm(tmp);
        if ("1".equals(str(body, "send_sms")))
            sms(t.mobileSms.isEmpty() ? t.mobile : t.mobileSms, "turn booked, tracking number " + t.trackingNumber
                    + ", " + Jalali.format(Instant.ofEpochSecond(t.startTime).atZone(zone).toLocalDate())
                    + " " + Instant.ofEpochSecond(t.startTime).atZone(zone).toLocalTime(), null);
        return json(obj("id", String.valueOf(t.id), "tracking_number", t.trackingNumber));
    }

    private Reply editTurn(String segment, Map<String, Object> body) {
        Turn t = turns.get(id(segment));
        if (t == null)
            return error(404, "not found");
        if (body.containsKey("first_name")) t.firstName = str(body, "first_name");
        if (body.containsKey("last_name")) t.lastName = str(body, "last_name");
        if (body.containsKey("national_code")) t.nationalCode = str(body, "national_code");
        if (body.containsKey("mobile")) t.mobile = str(body, "mobile");
        return json(obj("response", obj("id", String.valueOf(t.id))));
    }

    private Reply deleteTurn(String segment, Map<String, String> q) {
        Turn t = turns.get(id(segment));
        if (t == null)
            return error(404, "not found");
        if (q.containsKey("newTurnID")) {
            Turn moved = turns.get(param(q, "newTurnID", -1));
            if (moved == null)
                return error(404, "not found");
            // the payment of the old turn goes with it
            moved.paid = moved.paid || t.paid;
            t.movedTo = moved.id;
        } else if (t.paid) {
            return text("paymentError");
        }
        t.status = 4;
        t.deleteDate = now();
        return text("ok");
    }

    private Map<String, Object> turnJson(Turn t) {
        Map<String, Object> d = doctors.get(t.doctorId);
        Map<String, Object> m = new LinkedHashMap<>();
        String hour = Instant.ofEpochSecond(t.startTime).atZone(zone).toLocalTime().toString();
        m.put("id", String.valueOf(t.id));
        m.put("doctor_id", String.valueOf(t.doctorId));
        m.put("turn_status_id", String.valueOf(t.status));
        m.put("first_name", t.firstName);
        m.put("last_name", t.lastName);
        m.put("mobile", t.mobile);
        m.put("national_code", t.nationalCode);
        m.put("turn_type_id", String.valueOf(t.turnTypeId));
        m.put("reserve_type_id", "1");
        m.put("start_time", String.valueOf(t.startTime));
        m.put("tracking_number", t.trackingNumber);
        m.put("turn_hour", hour);
        if (t.status == 4) {
            m.put("suspend_time", String.valueOf(t.startTime));
            m.put("turn_hour_suspend", hour);
            m.put("delete_date", String.valueOf(t.deleteDate));
        }
        m.put("doctor_fname", str(d, "first_name"));
        m.put("doctor_lname", str(d, "last_name"));
        m.put("doctor_proficiency", title(proficiency, num(d, "proficiency_id", 0)));
        m.put("doctor_education", title(education, num(d, "education_id", 0)));
        m.put("doctor_province", title(provinces, num(d, "province_id", 0)));
        m.put("doctor_city", title(cities, num(d, "city_id", 0)));
        m.put("doctor_number_visit", str(d, "number_visit"));
        m.put("doctor_proficiency_description", nullable(d, "proficiency_description"));
        m.put("is_doctor", str(d, "is_doctor"));
        m.put("multi_doctor", str(d, "multi_doctor"));
        m.put("user_status_id", str(d, "user_status_id"));
        m.put("type_of_activity", str(d, "type_of_activity"));
        m.put("address", str(d, "address"));
        m.put("lat", nullable(d, "lat"));
        m.put("long", nullable(d, "long"));
        m.put("tel", str(d, "tel"));
        m.put("reserve_tel", str(d, "reserve_tel"));
        m.put("site_url", str(d, "site_url"));
        if (t.clinicDoctor != 0 && d.get("clinic_doctors") instanceof Map) {
            String name = str((Map<String, Object>) d.get("clinic_doctors"), String.valueOf(t.clinicDoctor));
            int sp = name.lastIndexOf(' ');
            m.put("visitor_doctor_fname", sp > 0 ? name.substring(0, sp) : name);
            m.put("visitor_doctor_lname", sp > 0 ? name.substring(sp + 1) : "");
            m.put("visitor_doctor_proficiency", title(proficiency, num(d, "proficiency_id", 0)));
            m.put("visitor_doctor_education", title(education, num(d, "education_id", 0)));
            m.put("visitor_doctor_number_visit", str(d, "number_visit"));
        }
        if (d.get("image") != null && d.get("image") != Json.NULL)
            m.put("image", str(d, "image"));
        return m;
    }

    private Reply clientTurns(Map<String, String> q) {
        long user = param(q, "userAppId", -1);
        boolean cancelled = "1".equals(q.get("showCanceledTurns"));
        List<Turn> list = new ArrayList<>();
        for (Turn t : turns.values())
            if (t.userId == user && (cancelled || t.status != 4))
                list.add(t);
        Collections.sort(list, new Comparator<Turn>() {
            @Override
            public int compare(Turn a, Turn b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
        List<Object> out = new ArrayList<>();
        for (Turn t : list)
            out.add(turnJson(t));
        return json(obj("response", out));
    }

    // ----- ** *** Users *** ** -----

    private User userByCode(String nationalCode) {
        for (User u : users.values())
            if (u.nationalCode.equals(nationalCode))
                return u;
        return null;
    }

    private Map<String, Object> clientJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(u.id));
        m.put("first_name", u.firstName);
        m.put("last_name", u.lastName);
        m.put("national_code", u.nationalCode);
        m.put("mobile", u.mobile);
        m.put("gender", u.gender);
        if (u.provinceId != null) {
            m.put("province_id", String.valueOf(u.provinceId));
            m.put("province", title(provinces, u.provinceId));
        }
        if (u.cityId != null) {
            m.put("city_id", String.valueOf(u.cityId));
            m.put("city", title(cities, u.cityId));
        }
        return m;
    }

    private String newCode() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    /** No SMS is sent: it is logged, and a code is kept for the tests. */
    private void sms(String mobile, String what, String code) {
        if (code != null)
            lastSms.put(mobile, code);
        System.out.println("[booking-server] SMS to " + mobile + ": " + what + (code != null ? " (code " + code + ")" : ""));
    }

    List<Map<String, Object>> feedbacks() {
        synchronized (this) {
            return new ArrayList<>(feedbacks.values());
        }
    }

    String lastSmsCode(String mobile) {
        synchronized (this) {
            return lastSms.get(mobile);
        }
    }

    private Reply clientJoin(Map<String, Object> body) {
        String code = str(body, "national_code");
        User u = userByCode(code);
        if (body.containsKey("level0"))
            return text(u != null && u.active ? "login" : "register");
        if (body.containsKey("level1")) {
            if (u != null && u.active)
                return error(409, "exists");
            if (u == null) {
                u = new User();
                u.id = nextUser++;
                u.nationalCode = code;
                users.put(u.id, u);
            }
            u.mobile = str(body, "mobile");
            u.verified = false;
            u.registerCode = newCode();
            sms(u.mobile, "registration", u.registerCode);
            return json(obj("response", obj("id", String.valueOf(u.id))));
        }
        User pending = users.get(num(body, "id", -1));
        String pass = str(body, "password");
        if (pending == null || pending.active || !pending.verified || !pending.nationalCode.equals(code))
            return error(403, "not verified");
        if (pass.length() < 6 || !pass.equals(str(body, "repeat_password")))
            return error(400, "bad password");
        pending.mobile = str(body, "mobile").isEmpty() ? pending.mobile : str(body, "mobile");
        pending.firstName = str(body, "first_name");
        pending.lastName = str(body, "last_name");
        pending.password = pass;
        pending.imei = str(body, "imei");
        if (num(body, "province_id", 0) > 0)
            pending.provinceId = num(body, "province_id", 0);
        if (num(body, "city_id", 0) > 0)
            pending.cityId = num(body, "city_id", 0);
        pending.active = true;
        return json(obj("response", clientJson(pending)));
    }

    private Reply clientRegisterSms(String segment) {
        User u = users.get(id(segment));
        if (u == null || u.active)
            return error(404, "not found");
        u.registerCode = newCode();
        sms(u.mobile, "registration", u.registerCode);
        return text("ok");
    }

    private Reply clientRegisterCall(String segment) {
        User u = users.get(id(segment));
        if (u == null || u.active || u.registerCode == null)
            return error(404, "not found");
        sms(u.mobile, "registration voice call", u.registerCode);
        return text("ok");
    }

    private Reply clientVerifyNumber(String segment, Map<String, String> q) {
        User u = users.get(id(segment));
        if (u == null || u.registerCode == null || !u.registerCode.equals(q.get("registerCode")))
            return error(400, "wrong code");
        u.verified = true;
        return text("ok");
    }

    private Reply clientLogin(String segment, Map<String, String> q) {
        User u = userByCode(segment);
        String pass = q.containsKey("password") ? q.get("password") : "";
        if (u == null || !u.active)
            return text("incorrect");
        if (pass.equals(u.password))
            return text(String.valueOf(u.id));
        if (u.resetCode != null && pass.equals(u.resetCode) && now() - u.resetCodeTime < 15 * 60) {
            u.resetVerified = true;
            return text(String.valueOf(u.id));
        }
        return text("incorrect");
    }

    private Reply clientForgetPassword(String segment) {
        User u = userByCode(segment);
        if (u == null || !u.active)
            return json(obj("response", "not found"));
        if (++u.resetCount > 5)
            return json(obj("response", "limit"));
        u.resetCode = newCode() + random.nextInt(10); // the app takes a reset code longer than 4 characters
        u.resetCodeTime = now();
        sms(u.mobile, "password reset", u.resetCode);
        String m = u.mobile;
        return json(obj("response", obj("mobile", m.length() > 7 ? m.substring(0, 4) + "***" + m.substring(7) : m)));
    }

    private Reply clientForgetPassCall(String segment) {
        User u = userByCode(segment);
        if (u == null || u.resetCode == null)
            return error(404, "not found");
        sms(u.mobile, "password reset voice call", u.resetCode);
        return text("ok");
    }

    private Reply clientChangePass(String segment, Map<String, Object> body) {
        User u = userByCode(segment);
        String pass = str(body, "password");
        if (u == null || !u.resetVerified || !u.mobile.equals(str(body, "mobile"))
                || pass.length() < 6 || !pass.equals(str(body, "repeat_password")))
            return error(400, "rejected");
        u.password = pass;
        u.resetVerified = false;
        u.resetCode = null;
        u.resetCount = 0;
        return json(obj("response", clientJson(u)));
    }

    private Reply clientInfo(String segment) {
        User u = users.get(id(segment));
        return json(obj("response", u == null || !u.active ? new LinkedHashMap<>() : clientJson(u)));
    }

    private Reply clientEnter(String segment) {
        User u = users.get(id(segment));
        if (u == null)
            return error(404, "not found");
        u.lastEnter = now();
        return text("ok");
    }

    private Reply saveClientInfo(String segment, Map<String, Object> body) {
        User u = users.get(id(segment));
        if (u == null)
            return error(404, "not found");
        if (num(body, "province_id", 0) > 0)
            u.provinceId = num(body, "province_id", 0);
        if (num(body, "city_id", 0) > 0)
            u.cityId = num(body, "city_id", 0);
        if (body.containsKey("first_name"))
            u.firstName = str(body, "first_name");
        if (body.containsKey("last_name"))
            u.lastName = str(body, "last_name");
        return json(obj("response", clientJson(u)));
    }

    // ----- ** *** Bookmarks, introductions, notify-me, feedback *** ** -----

    private Reply clientDoctorsMark(Map<String, String> q) {
        long user = param(q, "user_id", -1);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : bookmarks.values()) {
            if (num(b, "user_id", 0) != user)
                continue;
            Map<String, Object> d = doctors.get(num(b, "doctor_id", 0));
            Map<String, Object> m = doctorJson(d);
            m.put("id", str(b, "id"));
            m.put("user_id", str(b, "user_id"));
            m.put("doctor_id", str(b, "doctor_id"));
            out.add(m);
        }
        return json(obj("response", out));
    }

    private Reply addBookmark(Map<String, Object> body) {
        long doctor = num(body, "doctor_id", -1), user = num(body, "user_id", -1);
        if (!doctors.containsKey(doctor) || !users.containsKey(user))
            return error(404, "not found");
        for (Map<String, Object> b : bookmarks.values())
            if (num(b, "doctor_id", 0) == doctor && num(b, "user_id", 0) == user)
                return json(obj("response", obj("id", str(b, "id"))));
        long id = nextBookmark++;
        bookmarks.put(id, obj("id", id, "user_id", user, "doctor_id", doctor));
        return json(obj("response", obj("id", String.valueOf(id))));
    }

    private Reply deleteBookmark(String segment) {
        if (bookmarks.remove(id(segment)) == null)
            return error(404, "not found");
        return text("ok");
    }

    /** Stores a request's body under a new id and answers that id. */
    private Reply keep(Map<Long, Map<String, Object>> table, long id, Map<String, Object> body) {
        Map<String, Object> m = new LinkedHashMap<>(body);
        m.put("id", id);
        table.put(id, m);
        return json(obj("response", obj("id", String.valueOf(id))));
    }

    private Reply clientIntroduceDoctor(Map<String, Object> body) {
        return keep(introductions, nextIntro++, body);
    }

    private Reply getIntroduce(Map<String, String> q) {
        long user = param(q, "user_id", -1);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> i : introductions.values()) {
            if (num(i, "user_id", 0) != user)
                continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", str(i, "id"));
            m.put("user_id", String.valueOf(user));
            m.put("doctor_id", "0");
            m.put("first_name", str(i, "first_name"));
            m.put("last_name", str(i, "last_name"));
            m.put("proficiency", title(proficiency, num(i, "proficiency_id", 0)));
            m.put("education", "");
            m.put("address", "");
            m.put("site_url", "");
            m.put("reserve_tel", "");
            m.put("tel", str(i, "tel"));
            m.put("province", title(provinces, num(i, "province_id", 0)));
            m.put("city", title(cities, num(i, "city_id", 0)));
            m.put("doctor_sys_num", "");
            m.put("is_doctor", "1");
            m.put("multi_doctor", "0");
            m.put("number_visit", "0");
            m.put("lat", Json.NULL);
            m.put("long", Json.NULL);
            m.put("gender", "0");
            m.put("user_status_id", "10");
            m.put("type_of_activity", "1");
            m.put("proficiency_description", Json.NULL);
            out.add(m);
        }
        return json(obj("response", out));
    }

    private Reply requestTurn(Map<String, Object> body) {
        long doctor = num(body, "doctor_id", -1), user = num(body, "user_applications_id", -1);
        if (!doctors.containsKey(doctor))
            return error(404, "not found");
        for (Map<String, Object> r : notifyRequests.values())
            if (num(r, "doctor_id", 0) == doctor && num(r, "user_applications_id", 0) == user)
                return json(obj("response", obj("error", "already exists")));
        return keep(notifyRequests, nextNotify++, body);
    }

    private Reply addFeedback(Map<String, Object> body) {
        if (str(body, "text").trim().isEmpty())
            return error(400, "empty");
        return keep(feedbacks, nextFeedback++, body);
    }

    // ----- ** *** Test hooks *** ** -----

    /** Lets the hold of every temporary turn run out, as if tmp_hold_minutes had passed. */
    void expireHolds() {
        synchronized (this) {
            for (Turn t : tmpTurns.values())
                t.created -= num(app, "tmp_hold_minutes", 15) * 60 + 1;
        }
    }

    /** Marks a held (temporary) turn paid, which books it, or a booked turn paid. */
    boolean markPaid(long id) {
        synchronized (this) {
            Turn tmp = tmpTurns.get(id);
            if (tmp != null) {
                if (tmp.turnId == 0)
                    confirm(tmp);
                tmp.paid = true;
                turns.get(tmp.turnId).paid = true;
                return true;
            }
            Turn t = turns.get(id);
            if (t == null)
                return false;
            t.paid = true;
            return true;
        }
    }

    /** Changes the version (and force flag) the appVersion endpoint reports. */
    void setAppVersion(String version, String force) {
        synchronized (this) {
            Map<String, Object> v = (Map<String, Object>) app.get("appVersion");
            v.put("version", version);
            v.put("force", force);
        }
    }

    /** Adds a copy of a doctor under a new id in another province and city; returns the new id. */
    long copyDoctor(long id, long provinceId, long cityId) {
        synchronized (this) {
            Map<String, Object> d = new LinkedHashMap<>(doctors.get(id));
            long newId = Collections.max(doctors.keySet()) + 1;
            d.put("id", newId);
            d.put("province_id", provinceId);
            d.put("city_id", cityId);
            doctors.put(newId, d);
            return newId;
        }
    }
}
