/*
 * Stand-in backend state (not the real service): the seed data of seed.json held in memory as JSON, with the few
 * look-ups the actions share. Each MallServer.start() gets a fresh copy.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Store {
    public final JSONObject data;
    /** Added to the real clock, so that tests can let time pass (code expiry, daily sign-in). */
    public long clockOffset;

    Store(JSONObject data) {
        this.data = data;
    }

    static Store seed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/mallserver/seed.json")) {
            if (in == null) throw new IOException("mallserver/seed.json is not on the class path");
            try {
                return new Store(new JSONObject(new String(MallServer.readAll(in), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /** A top-level list of the state, created empty when absent. */
    public JSONArray list(String name) throws JSONException {
        JSONArray list = data.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** The first row of a list whose field, as text, equals value; null when none. */
    public JSONObject find(String list, String field, String value) throws JSONException {
        JSONArray rows = list(list);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!row.isNull(field) && row.opt(field).toString().equals(value)) return row;
        }
        return null;
    }

    /** One more than the largest numeric "Id" of a list. */
    public int nextId(String list) throws JSONException {
        JSONArray rows = list(list);
        int max = 0;
        for (int i = 0; i < rows.length(); i++) max = Math.max(max, rows.getJSONObject(i).optInt("Id"));
        return max + 1;
    }

    /** The user a request names by account name, phone or id; null for a guest or an unknown name. */
    public JSONObject user(MallServer.Request request) throws JSONException {
        String name = request.str("userName", "UserAccount", "userAccount", "UserName");
        JSONObject user = name.isEmpty() ? null : find("users", "UserName", name);
        if (user == null && !name.isEmpty()) user = find("users", "Phone", name);
        String id = request.str("userid", "UserInfoId", "UserId");
        if (user == null && !id.isEmpty()) user = find("users", "userId", id);
        return user;
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now()));
    }

    public String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now()));
    }
}
