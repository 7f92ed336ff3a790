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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
        String name = request.str("userName", "UserAccount");
        JSONObject user = name.isEmpty() ? null : find("users", "UserName", name);
        if (user == null && !name.isEmpty()) user = find("users", "Phone", name);
        String id = request.str("userid", "UserInfoId");
        if (user == null && !id.isEmpty()) user = find("users", "userId", id);
        return user;
    }

    /** The rows of a list whose field, as text, equals value (all rows when field is null). */
    public List<JSONObject> rows(String list, String field, String value) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = list(list);
        for (int i = 0; i < all.length(); i++)
            if (field == null || String.valueOf(all.getJSONObject(i).opt(field)).equals(value)) out.add(all.getJSONObject(i));
        return out;
    }

    public List<JSONObject> rows(String list) throws JSONException {
        return rows(list, null, null);
    }

    /** Takes this very row (not an equal one) out of a list. */
    public void remove(String list, JSONObject row) throws JSONException {
        JSONArray all = list(list);
        for (int i = all.length() - 1; i >= 0; i--) if (all.get(i) == row) all.remove(i);
    }

    /** One page of rows: index from 1 (pageIndex / currentPage), pageSize (default 10); past the end, empty. */
    public static List<JSONObject> page(List<JSONObject> rows, MallServer.Request req) {
        int size = Math.max(1, req.num(10, "pageSize"));
        int from = (Math.max(1, req.num(1, "pageIndex", "currentPage")) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** A one-row array, the form most actions answer in. */
    public static JSONArray arr(JSONObject row) {
        return new JSONArray().put(row);
    }

    /** Changes a user's Points by delta and writes the change to pointLedger (Points always positive). */
    public void points(JSONObject user, int delta, String remark) throws JSONException {
        user.put("Points", user.optInt("Points") + delta);
        list("pointLedger").put(new JSONObject().put("userId", user.getString("userId")).put("Points", Math.abs(delta))
                .put("IsAdd", delta >= 0).put("Remark", remark).put("CreateTime", time()));
    }

    /** The node of the region tree (regions, with Children) that has this id; null when none. */
    public JSONObject region(String id) throws JSONException {
        return region(data.optJSONArray("regions"), id);
    }

    private static JSONObject region(JSONArray list, String id) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject node = list.getJSONObject(i);
            JSONObject found = node.getString("Id").equals(id) ? node : region(node.optJSONArray("Children"), id);
            if (found != null) return found;
        }
        return null;
    }

    /** A region's name, or the id itself when no region has it. */
    public String regionName(String id) throws JSONException {
        JSONObject region = region(id);
        return region == null ? id : region.getString("Name");
    }

    /** Minutes a verification code stays valid (config.ValidationCodeEffectionTime, also handed to the app). */
    public int codeMinutes() throws JSONException {
        return data.getJSONObject("config").optInt("ValidationCodeEffectionTime", 10);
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
