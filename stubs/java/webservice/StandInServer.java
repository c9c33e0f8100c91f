/*
 * Stand-in for the app's web service (SharedP.FINAL_BASE_URL), which can't be had here. It answers
 * every call the app makes (see shared/server-api.md) on 127.0.0.1, from its seed data
 * (seed.json beside this file) and from what the app sends: sign-in and PIN checks, recorded
 * actions and logouts, and the beats, shops, calls and locations the app uploads, which later
 * downloads return. Every call is a POST with one form field "data" holding a JSON object; every
 * reply is one JSON object on one line.
 *
 * On its own: java -cp <classes and gson> webservice.StandInServer [port]   (README.md says how)
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StandInServer {
    public static final String PATH = "/index.php/Web_service/";

    private final HttpServer server;
    private final JsonObject seed;
    /** Every call the app made, as {name, data}, oldest first. */
    public final List<JsonObject> received = new ArrayList<>();
    /** Actions (LoginAction) and logouts (Logout) recorded, as the app sent them. */
    public final JsonArray actions = new JsonArray();
    public final JsonArray locations = new JsonArray();

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    /** Starts on the given port of 127.0.0.1, or on a free one for 0. */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in web service at " + standIn.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply;
        try {
            JsonObject data = JsonParser.parseString(formField(body, "data")).getAsJsonObject();
            synchronized (this) {
                JsonObject call = new JsonObject();
                call.addProperty("name", name);
                call.add("data", data);
                received.add(call);
                reply = answer(name, data);
            }
        } catch (RuntimeException e) {
            reply = error("Invalid request");
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String formField(String body, String field) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(field)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no " + field);
    }

    private JsonObject answer(String name, JsonObject data) {
        switch (name) {
            case "Login_V2":
                return login(data);
            case "forgot_pin": {
                JsonObject employee = find(seed.getAsJsonArray("employees"), "Empcode", str(data, "Empcode"));
                return employee == null ? error("Employee Code not found") : ok("Your request is sent to your manager");
            }
            case "Reset_pin":
                return resetPin(data);
            case "get_app_version": {
                JsonObject reply = ok("App version");
                reply.add("version_code", seed.getAsJsonObject("app_version").get("version_code"));
                reply.add("must_update", seed.getAsJsonObject("app_version").get("must_update"));
                return reply;
            }
        }
        JsonObject employee = find(seed.getAsJsonArray("employees"), "Employee_id", str(data, "Empid"));
        if (employee == null) {
            JsonObject reply = error("Invalid Employee");
            reply.addProperty("error_code", 1);
            return reply;
        }
        String empId = str(employee, "Employee_id");
        switch (name) {
            case "Logout":
            case "LoginAction": {
                JsonObject action = data.deepCopy();
                action.addProperty("call", name);
                action.addProperty("date", today());
                actions.add(action);
                if (name.equals("Logout")) {
                    return ok("Logout Successfully");
                }
                JsonObject reply = ok("Action saved");
                reply.addProperty("action_type", data.get("ActionType").getAsInt());
                return reply;
            }
            case "get_join_emp": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("employees")) {
                    if (!str(e.getAsJsonObject(), "Employee_id").equals(empId)) {
                        JsonObject other = new JsonObject();
                        other.add("user_id", e.getAsJsonObject().get("Employee_id"));
                        other.add("user_name", e.getAsJsonObject().get("name"));
                        list.add(other);
                    }
                }
                return with("emp_list", list);
            }
            case "get_target": {
                int sell = 0;
                for (JsonElement e : seed.getAsJsonArray("order")) {
                    JsonObject call = e.getAsJsonObject();
                    if (str(call, "Empid").equals(empId) && str(call, "product_order_type").equals("1")) {
                        sell++;
                    }
                }
                JsonObject reply = ok("Target");
                reply.add("target", employee.get("target"));
                reply.addProperty("sell", String.valueOf(sell));
                return reply;
            }
            case "get_state":
            case "get_shop_category":
                return with("state", seed.getAsJsonArray(name.substring(4)));
            case "get_headquarter":
            case "get_district":
            case "get_town":
            case "get_bits":
            case "get_dealer":
                return with(name.substring(4), seed.getAsJsonArray(name.substring(4)));
            case "get_shop":
                return with("shops", seed.getAsJsonArray("shops"));
            case "get_product_type":
                return with("Product_type", seed.getAsJsonArray("product_type"));
            case "get_product_brand":
                return with("brand", seed.getAsJsonArray("brand"));
            case "get_product":
                return with("Product", seed.getAsJsonArray("product"));
            case "get_reason":
                return with("Reason", seed.getAsJsonArray("reason"));
            case "get_order":
                return with("order", ofEmployee(seed.getAsJsonArray("order"), empId));
            case "get_order_details":
                return with("order", ofEmployee(seed.getAsJsonArray("order_details"), empId));
            case "add_bit":
                return with("bit_code", saveAll(data.getAsJsonArray("bits"), empId, "save_beats"));
            case "add_shop_details":
                return with("shop_code", saveAll(data.getAsJsonArray("shop"), empId, "save_shop"));
            case "add_order": {
                JsonArray calls = data.getAsJsonArray("order");
                if (calls == null || calls.size() == 0) {
                    JsonObject reply = error("No call to save");
                    reply.addProperty("error_code", 2);
                    return reply;
                }
                return with("success_call_id", saveAll(calls, empId, "save_order"));
            }
            case "add_location":
                saveAll(data.getAsJsonArray("Location"), empId, "save_location");
                return ok("Location saved");
            case "upload_all_data": {
                String action = str(data, "action");
                JsonArray one = new JsonArray();
                one.add(data);
                JsonArray ids = saveAll(one, empId, action);
                String key = action.equals("save_order") ? "success_call_id" : action.equals("save_shop") ? "shop_code"
                        : action.equals("save_beats") ? "bit_code" : "location";
                return with(key, ids);
            }
        }
        return null;
    }

    private JsonObject login(JsonObject data) {
        JsonObject employee = find(seed.getAsJsonArray("employees"), "Empcode", str(data, "Empcode"));
        if (employee == null || !str(employee, "Pin").equals(str(data, "Pin"))) {
            return error("Invalid Employee Code or PIN");
        }
        if (data.has("FcmToken")) {
            employee.add("FcmToken", data.get("FcmToken"));
        }
        JsonObject reply = ok("Login Successfully");
        reply.add("pin_status", employee.get("pin_status"));
        reply.addProperty("action_type", todaysAction(str(employee, "Employee_id")));
        reply.add("Empcode", employee.get("Empcode"));
        reply.add("Employee_id", employee.get("Employee_id"));
        return reply;
    }

    private JsonObject resetPin(JsonObject data) {
        JsonObject employee = find(seed.getAsJsonArray("employees"), "Empcode", str(data, "Empcode"));
        if (employee == null) {
            return error("Employee Code not found");
        }
        if (!str(employee, "Pin").equals(str(data, "Oldpin"))) {
            return error("Your Pin is Invalid");
        }
        employee.add("Pin", data.get("Newpin"));
        employee.addProperty("pin_status", "0");
        return ok("Pin Reset Successfully");
    }

    /** The action type recorded today with LoginAction, or 0 when none was. */
    private int todaysAction(String empId) {
        int type = 0;
        for (JsonElement e : actions) {
            JsonObject action = e.getAsJsonObject();
            if (str(action, "call").equals("LoginAction") && str(action, "Empid").equals(empId) && str(action, "date").equals(today())) {
                type = action.get("ActionType").getAsInt();
            }
        }
        return type;
    }

    /**
     * Stores uploaded records under the names the downloads use, replacing one with the same id,
     * and returns the ids stored.
     */
    private JsonArray saveAll(JsonArray records, String empId, String action) {
        JsonArray ids = new JsonArray();
        if (records == null) {
            return ids;
        }
        for (JsonElement e : records) {
            JsonObject in = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            String table, key;
            switch (action) {
                case "save_order":
                    table = "order";
                    key = "call_code";
                    row.addProperty("Empid", empId);
                    row.add("call_code", in.get("call_id"));
                    row.add("shop_id", in.get("shop_id"));
                    row.add("latitude", in.get("latitude"));
                    row.add("longitude", in.get("longitude"));
                    row.add("accuracy", in.get("accuracy"));
                    row.add("reason", in.get("order_reason"));
                    row.add("product_order_type", in.get("order_type"));
                    row.add("call_time", in.get("time"));
                    break;
                case "save_shop":
                    table = "shops";
                    key = "shop_code";
                    row.add("shop_code", in.get("Shopcode"));
                    row.add("shop_name", in.get("Shopname"));
                    row.add("shop_address", in.get("Address"));
                    row.add("pincode", in.get("Pincode"));
                    row.add("shop_mobile", in.get("shop_mobile"));
                    row.add("gst_number", in.get("GST"));
                    row.add("shop_identity_pic", in.get("Identity_pic"));
                    row.add("bit", in.get("Bitid"));
                    row.add("latitude", in.get("Latitude"));
                    row.add("longitude", in.get("Longitude"));
                    row.add("shop_type", in.get("Type"));
                    row.add("shop_category", in.get("Category"));
                    break;
                case "save_beats":
                    table = "bits";
                    key = "bit_code";
                    row.add("bit_code", in.get("bit_code"));
                    row.add("bit_name", in.get("bit_name"));
                    row.add("town_id", in.get("town_id"));
                    break;
                default:
                    row = in.deepCopy();
                    row.addProperty("Empid", empId);
                    locations.add(row);
                    continue;
            }
            JsonArray rows = seed.getAsJsonArray(table);
            JsonObject old = find(rows, key, str(row, key));
            if (old != null) {
                rows.remove(old);
            }
            rows.add(row);
            ids.add(row.get(key));
        }
        return ids;
    }

    private static JsonArray ofEmployee(JsonArray rows, String empId) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), "Empid").equals(empId)) {
                mine.add(e);
            }
        }
        return mine;
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static JsonObject ok(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject error(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", true);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject with(String key, JsonArray rows) {
        JsonObject reply = ok("Data found");
        reply.add(key, rows);
        return reply;
    }
}
