// Stand-in for the app's backend API: a small HTTP server on 127.0.0.1 that serves the relative
// urls the app calls, from the data in backend-data.json beside it. Visitors added through
// visitor/addVisitor are kept in memory while it runs. Every call but account/login needs a
// signed-in user's token in the "token" header, else it answers 401.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private static final int PAGE_SIZE = 10;
    private final HttpServer server;
    private final JSONObject data;
    private int lastVisitorId;

    /** Starts serving; port 0 takes any free port. */
    public BackendServer(int port) throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject visitor : each(data.getJSONArray("visitors"))) {
            lastVisitorId = Math.max(lastVisitorId, visitor.getInt("visitorId"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address that the app's relative urls are joined to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject event = find("events", "id", query.get("eventId"));
            if (!path.equals("account/login") && find("users", "token", exchange.getRequestHeaders().getFirst("token")) == null) {
                status = 401;
                answer = new JSONObject().put("message", "Unauthorized");
            } else if (path.equals("account/login")) {
                answer = login(new JSONObject(body));
            } else if (path.equals("event/eventV2Details")) {
                answer = events(query.get("orgId"), Integer.parseInt(query.get("limit")));
            } else if (path.equals("event/eventServiceCategory") && event != null) {
                answer = serviceCategory(event);
            } else if (path.equals("visitor/visitorById")) {
                answer = visitor(query.get("visitorId"));
            } else if (path.equals("visitor/addVisitor")) {
                answer = addVisitor(new JSONObject(body));
            } else {
                status = 404;
                answer = new JSONObject().put("message", "Not found");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = "{\"message\":\"Bad request\"}";
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject user = find("users", "email", request.optString("username"));
        if (user == null || !user.getString("password").equals(request.optString("password"))) {
            return new JSONObject().put("message", "Invalid email or password");
        }
        JSONObject record = new JSONObject(user.toString());
        record.remove("password");
        return record;
    }

    /** The organisation's events from offset "from", at most a page of them. */
    private JSONArray events(String orgId, int from) throws JSONException {
        JSONArray page = new JSONArray();
        int index = 0;
        for (JSONObject event : each(data.getJSONArray("events"))) {
            if (event.getString("organizationId").equals(orgId) && index++ >= from && page.length() < PAGE_SIZE) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"id", "name", "city", "startDate", "endDate"}) {
                    row.put(key, event.get(key));
                }
                page.put(row);
            }
        }
        return page;
    }

    private JSONObject serviceCategory(JSONObject event) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"services", "categories"}) {
            JSONArray names = new JSONArray();
            JSONArray values = event.getJSONArray(key);
            for (int i = 0; i < values.length(); i++) {
                names.put(new JSONObject().put("name", values.getString(i)));
            }
            answer.put(key, names);
        }
        return answer;
    }

    private JSONObject visitor(String visitorId) throws JSONException {
        JSONObject visitor = find("visitors", "visitorId", visitorId);
        if (visitor == null) {
            return new JSONObject().put("status", "failure").put("message", "No visitor with ID " + visitorId);
        }
        return new JSONObject().put("status", "success").put("visitors", visitor);
    }

    /** Stores the form's fields under the names that a visitor record uses. */
    private JSONObject addVisitor(JSONObject form) throws JSONException {
        if (find("events", "id", form.optString("eventId")) == null) {
            return new JSONObject().put("status", "failure").put("message", "Unknown event");
        }
        String[][] renames = {{"companyName", "company"}, {"telephone", "phone"},
                {"industryType", "categories"}, {"participationObjective", "services"}};
        for (String[] rename : renames) {
            form.put(rename[1], form.opt(rename[0]));
            form.remove(rename[0]);
        }
        form.put("visitorId", String.valueOf(++lastVisitorId));
        data.getJSONArray("visitors").put(form);
        return visitor(form.getString("visitorId"));
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        for (JSONObject row : each(data.getJSONArray(table))) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static Iterable<JSONObject> each(JSONArray rows) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
