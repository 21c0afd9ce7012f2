// Stand-in for the Odnoklassniki, VK and Google contacts APIs, for tests and tries only: one HTTP
// server on 127.0.0.1 that answers from a people file, plus a URL handler that sends the app's
// https URLs for those hosts to it. Sign-in itself is not served: tests hand a token to the chain.
package com.dravevia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * People file: a JSON array of {"id", "first_name", "last_name", "birthday" ("1985-05-17", or
 * "05-17" without a year; optional), "photo" (URL; optional)}. Answers, each needing an
 * access_token parameter (Google: or an Authorization header), else 401:
 * OK /fb.do method=friends.get | users.getInfo (uids, fields); OK /oauth/token.do (no token needed);
 * VK /method/friends.get (fields); Google /m8/feeds/contacts/default/full (start-index, max-results).
 */
public final class FakeNetworkServer implements Closeable {

    /** The token that /oauth/token.do hands out. */
    public static final String TOKEN = "fake-access-token";

    /** JVM-wide, since each Robolectric sandbox loads this class anew but URL's factory is set once. */
    private static final String PORT_PROPERTY = "com.dravevia.stubs.FakeNetworkServer.port";
    private static final String HOST_HEADER = "X-Original-Host";
    private static final Set<String> HOSTS = new HashSet<>(Arrays.asList("api.odnoklassniki.ru", "api.ok.ru",
            "www.odnoklassniki.ru", "connect.ok.ru", "api.vk.com", "oauth.vk.com", "www.google.com",
            "www.googleapis.com", "accounts.google.com", "oauth2.googleapis.com"));

    private final HttpServer server;
    private final List<JSONObject> people = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    public FakeNetworkServer(File peopleFile) throws IOException, JSONException {
        final JSONArray array = new JSONArray(new String(Files.readAllBytes(peopleFile.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < array.length(); i++) {
            people.add(array.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Requests received so far, as "GET api.vk.com/method/friends.get?...". */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /**
     * Sends https URLs of the known API hosts to this server from now on (other https URLs fail
     * with an IOException: there is no network here). Installs the URL handler factory on first use.
     */
    public void routeHttpsHere() {
        System.setProperty(PORT_PROPERTY, String.valueOf(getPort()));
        synchronized (System.class) {
            if (System.getProperty(PORT_PROPERTY + ".installed") == null) {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Router() : null);
                System.setProperty(PORT_PROPERTY + ".installed", "true");
            }
        }
    }

    @Override
    public void close() {
        if (String.valueOf(getPort()).equals(System.getProperty(PORT_PROPERTY))) {
            System.clearProperty(PORT_PROPERTY);
        }
        server.stop(0);
    }

    private static final class Router extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            final String port = System.getProperty(PORT_PROPERTY);
            if (port == null || !HOSTS.contains(u.getHost())) {
                throw new IOException("No network in tests: " + u);
            }
            final URLConnection connection = new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
            connection.setRequestProperty(HOST_HEADER, u.getHost());
            return connection;
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst(HOST_HEADER) + path
                    + (query == null ? "" : "?" + query));
        }
        final Map<String, String> params = params(query);
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        final String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty token, or on the Google path any Authorization header of these schemes,
        // counts as signed in; the real services check the token itself and turn away an unknown
        // one.
        final boolean authorized = params.get("access_token") != null && !params.get("access_token").isEmpty()
                || path.startsWith("/m8/") && auth != null && auth.matches("(Bearer|OAuth|GoogleLogin) .+");
        int status = 200;
        String body;
        try {
            if (path.equals("/oauth/token.do")) {
                body = new JSONObject().put("access_token", TOKEN).put("token_type", "session").toString();
            } else if (!authorized) {
                // A request without a token gets HTTP 401 here, whereas VK answers such a call
                // with status 200 and an error object in the body.
                status = 401;
                body = "{\"error\":\"no access token\"}";
            } else if (path.equals("/fb.do") && "friends.get".equals(params.get("method"))) {
                final JSONArray ids = new JSONArray();
                for (JSONObject person : people) {
                    ids.put(person.getString("id"));
                }
                body = ids.toString();
            } else if (path.equals("/fb.do") && "users.getInfo".equals(params.get("method"))) {
                body = okUsers(params).toString();
            } else if (path.equals("/method/friends.get")) {
                body = vkFriends(params).toString();
            } else if (path.equals("/m8/feeds/contacts/default/full")) {
                body = googleFeed(params).toString();
            } else {
                status = 404;
                body = "{\"error\":\"unknown\"}";
            }
        } catch (JSONException e) {
            status = 500;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONArray okUsers(Map<String, String> params) throws JSONException {
        final Set<String> fields = fields(params);
        final JSONArray users = new JSONArray();
        for (String uid : params.getOrDefault("uids", "").split(",")) {
            for (JSONObject person : people) {
                if (!person.getString("id").equals(uid)) {
                    continue;
                }
                final Map<String, String> all = new LinkedHashMap<>();
                all.put("uid", uid);
                all.put("first_name", person.optString("first_name"));
                all.put("last_name", person.optString("last_name"));
                all.put("name", (person.optString("first_name") + " " + person.optString("last_name")).trim());
                all.put("pic_3", person.optString("photo", null));
                all.put("birthday", person.optString("birthday", null));
                final JSONObject user = new JSONObject();
                for (Map.Entry<String, String> entry : all.entrySet()) {
                    if (entry.getValue() != null && (fields == null || fields.contains(entry.getKey()))) {
                        user.put(entry.getKey(), entry.getValue());
                    }
                }
                users.put(user);
            }
        }
        return users;
    }

    private JSONObject vkFriends(Map<String, String> params) throws JSONException {
        final Set<String> fields = fields(params);
        final JSONArray items = new JSONArray();
        // Every person is a friend, and each item is an object even when no fields are asked for,
        // whereas VK lists bare numeric ids when fields is absent; count and offset are ignored
        // too, so the whole list comes in one answer.
        for (JSONObject person : people) {
            final JSONObject item = new JSONObject();
            final String id = person.getString("id");
            item.put("id", id.matches("\\d+") ? (Object) Long.parseLong(id) : id);
            item.put("first_name", person.optString("first_name"));
            item.put("last_name", person.optString("last_name"));
            final String birthday = person.optString("birthday", null);
            if (birthday != null && fields != null && fields.contains("bdate")) {
                final String[] parts = birthday.split("-");
                final int n = parts.length;
                item.put("bdate", Integer.parseInt(parts[n - 1]) + "." + Integer.parseInt(parts[n - 2])
                        + (n == 3 ? "." + parts[0] : ""));
            }
            for (String size : new String[]{"100", "200"}) {
                if (fields != null && fields.contains("photo_" + size)) {
                    item.put("photo_" + size, person.optString("photo", "https://vk.com/images/camera_" + size + ".png"));
                }
            }
            items.put(item);
        }
        return new JSONObject().put("response", new JSONObject().put("count", items.length()).put("items", items));
    }

    /** One page; like the real feed it has no "entry" at all when the page is empty. */
    private JSONObject googleFeed(Map<String, String> params) throws JSONException {
        final int start = Integer.parseInt(params.getOrDefault("start-index", "1"));
        final int max = Integer.parseInt(params.getOrDefault("max-results", "25"));
        final JSONArray entries = new JSONArray();
        for (int i = start - 1; i >= 0 && i < people.size() && i < start - 1 + max; i++) {
            final JSONObject person = people.get(i);
            final JSONObject entry = new JSONObject();
            entry.put("id", text("http://www.google.com/m8/feeds/contacts/default/base/" + person.getString("id")));
            entry.put("title", text((person.optString("first_name") + " " + person.optString("last_name")).trim()));
            entry.put("gd$name", new JSONObject().put("gd$givenName", text(person.optString("first_name")))
                    .put("gd$familyName", text(person.optString("last_name"))));
            final String birthday = person.optString("birthday", null);
            if (birthday != null) {
                entry.put("gContact$birthday", new JSONObject().put("when", birthday.length() == 5 ? "--" + birthday : birthday));
            }
            if (person.has("photo")) {
                entry.put("link", new JSONArray().put(new JSONObject().put("rel", "http://schemas.google.com/contacts/2008/rel#photo")
                        .put("type", "image/*").put("href", person.getString("photo"))));
            }
            entries.put(entry);
        }
        final JSONObject feed = new JSONObject().put("openSearch$totalResults", text(String.valueOf(people.size())))
                .put("openSearch$startIndex", text(String.valueOf(start)))
                .put("openSearch$itemsPerPage", text(String.valueOf(max)));
        if (entries.length() > 0) {
            feed.put("entry", entries);
        }
        return new JSONObject().put("version", "1.0").put("encoding", "UTF-8").put("feed", feed);
    }

    private static JSONObject text(String value) throws JSONException {
        return new JSONObject().put("$t", value);
    }

    private static Set<String> fields(Map<String, String> params) {
        final String fields = params.get("fields");
        return fields == null ? null : new HashSet<>(Arrays.asList(fields.split(",")));
    }

    private static Map<String, String> params(String query) throws IOException {
        final Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
