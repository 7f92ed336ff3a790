/*
 * Stand-in backend (not the real service): a small loopback HTTP server that answers the app's .asmx actions.
 * State is seeded from seed.json beside this file and kept in memory; every answer is computed from that state
 * and the request. Wire format: POST base + action, form fields whose values are JSON text (or plain fields);
 * reply {"Code":"0","Msg":"...","Info":...}, Code "0" for success, "1" for a refusal whose Msg the app shows.
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class MallServer {

    /** One action of the backend: computes the reply from the state and the request. */
    public interface Action {
        Object handle(Request request) throws Exception;
    }

    /** A refusal: answered with Code "1" (or the given code) and this message. */
    public static class Fail extends Exception {
        final String code;

        public Fail(String msg) {
            this("1", msg);
        }

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A success with its own Msg (plain returns answer Msg "ok"). */
    public static class Reply {
        final String msg;
        final Object info;

        public Reply(String msg, Object info) {
            this.msg = msg;
            this.info = info;
        }
    }

    /** The parameters of one call: every form field, with JSON-object fields merged in. */
    public static class Request {
        public final JSONObject params = new JSONObject();

        public String str(String... names) {
            for (String name : names) {
                for (java.util.Iterator<String> it = params.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (key.equalsIgnoreCase(name) && !params.isNull(key)) return params.opt(key).toString().trim();
                }
            }
            return "";
        }

        public int num(int def, String... names) {
            try {
                return (int) Double.parseDouble(str(names));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double dbl(double def, String... names) {
            try {
                return Double.parseDouble(str(names));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public boolean bool(String... names) {
            String v = str(names);
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        public JSONArray list(String... names) {
            String v = str(names);
            try {
                return v.isEmpty() ? new JSONArray() : new JSONArray(v);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }
    }

    public final Store store;
    private final Map<String, Action> actions = new HashMap<>();
    private HttpServer http;

    public MallServer(Store store) {
        this.store = store;
        ProductActions.register(this);
        UserActions.register(this);
        CartActions.register(this);
        ShopActions.register(this);
    }

    public void on(String path, Action action) {
        actions.put(path, action);
    }

    /** Starts a server with fresh seed state on the given loopback port (0 = any free port). */
    public static MallServer start(int port) throws IOException {
        MallServer server = new MallServer(Store.seed());
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mallserver");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        return server;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * An image path as the real service gives it, which always has a picture: the seed's own path, or else a file of
     * this server (some lists load their pictures without checking for an empty path).
     */
    public String image(String path, String name) {
        return path.isEmpty() ? address() + "/files/" + name : path;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/")) {
            try (InputStream in = MallServer.class.getResourceAsStream("/mallserver/placeholder.png")) {
                body = readAll(in);
            }
            type = "image/png";
        } else {
            Request request = new Request();
            readForm(exchange.getRequestURI().getRawQuery(), request);
            readForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request);
            body = answer(path, request).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs one action and wraps its result in the envelope. */
    public String answer(String path, Request request) {
        JSONObject reply = new JSONObject();
        try {
            Action action = actions.get(path);
            if (action == null) throw new Fail("未知的接口 " + path);
            Object result;
            synchronized (store) {
                result = action.handle(request);
            }
            String msg = "ok";
            if (result instanceof Reply) {
                msg = ((Reply) result).msg;
                result = ((Reply) result).info;
            }
            reply.put("Code", "0").put("Msg", msg).put("Info", result == null ? new JSONArray() : result);
        } catch (Fail fail) {
            put(reply, fail.code, fail.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            put(reply, "1", "服务器错误");
        }
        return reply.toString();
    }

    private static void put(JSONObject reply, String code, String msg) {
        try {
            reply.put("Code", code).put("Msg", msg).put("Info", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readForm(String text, Request request) throws IOException {
        if (text == null || text.trim().isEmpty()) return;
        text = text.trim();
        if (text.startsWith("{")) {
            merge(text, request);
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (value.trim().startsWith("{")) merge(value, request);
            else {
                try {
                    request.params.put(key, value);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    private static void merge(String json, Request request) {
        try {
            Object value = new JSONTokener(json).nextValue();
            if (!(value instanceof JSONObject)) return;
            JSONObject object = (JSONObject) value;
            for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                request.params.put(key, object.get(key));
            }
        } catch (JSONException ignored) {
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        MallServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend at " + server.address() + " (run the app with -Dmall.api=" + server.address() + ")");
    }
}
