package standin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the plug-in's service (api., img., forum. and help.dorlavia.com; a game's server is
 * not rebuilt). It runs on this machine: a CONNECT relay, named by the JVM's https.proxyHost and
 * https.proxyPort settings, leads every one of those hosts to a local HTTPS server whose
 * self-signed certificate (made with keytool) is the JVM's trust store. It checks the key headers,
 * ts and the hash of each form, and answers {"value": ...} from what it was sent and what it keeps,
 * or an HTTP error with {"message": ...}. The image host serves the web dialog's logo and close
 * placeholders (webview-logo.png, webview-close.png) for the app id it was set up with.
 */
public final class DorlaviaService {
    private static final String HOSTS = "api.dorlavia.com,img.dorlavia.com,forum.dorlavia.com,help.dorlavia.com";
    private static final String PASSWORD = "standin";
    /** Each endpoint's signed fields, in the order the plug-in signs them after the user id. */
    private static final Map<String, String[]> SIGNED = new HashMap<>();
    static {
        String v3 = "/v3/";
        SIGNED.put("/stats/call/connect", new String[]{"adid", "flag"});
        SIGNED.put(v3 + "access/event", new String[]{});
        SIGNED.put(v3 + "coupon/use", new String[]{"code", "check"});
        SIGNED.put(v3 + "forum/thread", new String[]{"id", "board"});
        SIGNED.put(v3 + "postbox/item", new String[]{});
        SIGNED.put(v3 + "postbox/item_send", new String[]{"item_id", "count", "time"});
        SIGNED.put(v3 + "postbox/item_send_friend", new String[]{"item_id", "user_id", "count", "time"});
        SIGNED.put(v3 + "postbox/item_use", new String[]{"item_id"});
        SIGNED.put(v3 + "postbox/clear", new String[]{});
        SIGNED.put(v3 + "postbox/subscription_register", new String[]{"item_id", "time"});
        SIGNED.put(v3 + "postbox/subscription_cancel", new String[]{"item_id"});
        SIGNED.put(v3 + "purchase/receipt_aos", new String[]{"order_id", "product_id", "price", "mode"});
        SIGNED.put(v3 + "purchase/kr_validation_onestore_purchase_details_by_product_id",
                new String[]{"order_id", "product_id", "package_name", "price", "tax", "mode"});
        SIGNED.put(v3 + "storage/save", new String[]{"name", "base64"});
        SIGNED.put(v3 + "storage/load", new String[]{"name"});
        SIGNED.put(v3 + "ranking/record", new String[]{"uid", "score"});
        SIGNED.put(v3 + "ranking/order", new String[]{"uid"});
        SIGNED.put(v3 + "ranking/personal", new String[]{"uid"});
        SIGNED.put(v3 + "ranking/season", new String[]{"uid"});
    }

    private static DorlaviaService running;
    private static boolean receiptsPaid = false;

    private final String appId;
    private final String serviceKey;
    private final String secretKey;
    private HttpsServer server;
    private ServerSocket relay;

    private final Map<String, Integer> sent = new HashMap<>();
    private final Map<String, String> storage = new HashMap<>();
    private final Map<String, List<JSONObject>> rankings = new HashMap<>();
    private final Map<String, List<JSONObject>> postboxes = new HashMap<>();
    private final Map<String, String> subscriptions = new HashMap<>();
    private final Set<String> usedCoupons = new HashSet<>();
    private final Map<String, String> coupons = new HashMap<>();
    private final List<String[]> threads = new ArrayList<>();

    private DorlaviaService(String appId, String serviceKey, String secretKey) throws IOException {
        this.appId = appId;
        this.serviceKey = serviceKey;
        this.secretKey = secretKey;
        for (String[] coupon : readTable("coupons.tsv")) {
            coupons.put(coupon[0], coupon[1]);
        }
        threads.addAll(readTable("forum-threads.tsv"));
    }

    /** Starts the service with the keys of the app's manifest, once, and points the JVM at it. */
    public static synchronized void start(Context context) throws Exception {
        if (running != null) {
            return;
        }
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        running = new DorlaviaService(meta.getString("dorlavia_id"), meta.getString("dorlavia_service_key"), meta.getString("dorlavia_secret_key"));
        running.open();
    }

    /** Stops the service: the hosts can no longer be reached. */
    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.server.stop(0);
            running.relay.close();
            running = null;
        }
    }

    /** Only for tests: receipt checks answer paid from now on, or unpaid again. */
    public static synchronized void payReceipts(boolean paid) {
        receiptsPaid = paid;
    }

    private void open() throws Exception {
        File dir = new File("target/dorlavia-service");
        File keys = new File(dir, "service.p12");
        File trust = new File(dir, "trust.p12");
        if (!trust.exists()) {
            dir.mkdirs();
            File cert = new File(dir, "service.cer");
            keytool("-genkeypair", "-alias", "service", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.dorlavia.com", "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:"),
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool("-exportcert", "-alias", "service", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "service", "-file", cert.getPath(),
                    "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getLoopbackAddress();
        server = HttpsServer.create(new InetSocketAddress(local, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(DorlaviaService::daemon));
        server.createContext("/", this::handle);
        server.start();

        relay = new ServerSocket(0, 50, local);
        daemon(this::relay).start();

        System.setProperty("https.proxyHost", local.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(relay.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/keytool");
        command.addAll(java.util.Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task, "dorlavia-service");
        thread.setDaemon(true);
        return thread;
    }

    /** Answers each CONNECT to one of the hosts by joining it to the local HTTPS server. */
    private void relay() {
        while (!relay.isClosed()) {
            try {
                final Socket client = relay.accept();
                daemon(() -> {
                    try (Socket upstream = new Socket(server.getAddress().getAddress(), server.getAddress().getPort())) {
                        InputStream in = client.getInputStream();
                        String request = readHead(in);
                        String target = request.split(" ")[1];
                        OutputStream out = client.getOutputStream();
                        if (!request.startsWith("CONNECT ") || !HOSTS.contains(target.split(":")[0])) {
                            out.write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                            return;
                        }
                        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        Thread back = daemon(() -> pipe(upstream, client));
                        back.start();
                        pipe(client, upstream);
                        back.join();
                    } catch (Exception e) {
                        // the client went away
                    } finally {
                        try {
                            client.close();
                        } catch (IOException e) {
                            // already closed
                        }
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("no request");
            }
            head.append((char) c);
        }
        return head.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    /** A request the service cannot serve: its HTTP status and message. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (String.valueOf(exchange.getRequestHeaders().getFirst("Host")).startsWith("img.")) {
            image(exchange, path);
            return;
        }
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            String[] signed = SIGNED.get(path);
            if (signed == null || !"POST".equals(exchange.getRequestMethod())) {
                throw new Refusal(404, "no such endpoint: " + path);
            }
            if (!serviceKey.equals(exchange.getRequestHeaders().getFirst("X-Dorlavia-Key"))
                    || !appId.equals(exchange.getRequestHeaders().getFirst("X-Dorlavia-Id"))) {
                throw new Refusal(401, "invalid app id or service key");
            }
            Map<String, String> form = readForm(exchange.getRequestBody());
            if (!form.containsKey("ts") || !form.containsKey("hash")) {
                throw new Refusal(400, "ts and hash are required");
            }
            String user = form.getOrDefault("uuid", "null");
            StringBuilder text = new StringBuilder(appId + serviceKey + user);
            for (String field : signed) {
                text.append(form.getOrDefault(field, ""));
            }
            if (!hash(text.append(form.get("ts")).toString()).equals(form.get("hash"))) {
                throw new Refusal(401, "invalid hash");
            }
            synchronized (this) {
                answer.put("value", answer(path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1), user, form));
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = message(refusal.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 500;
            answer = message(String.valueOf(e));
        }
        send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The image host: the web dialog's logo and close images for the app it was set up with. */
    private void image(HttpExchange exchange, String path) throws IOException {
        String prefix = "/webview/" + appId + "/";
        String name = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        if ("GET".equals(exchange.getRequestMethod()) && (name.equals("logo") || name.equals("close"))) {
            try (InputStream in = DorlaviaService.class.getResourceAsStream("/webview-" + name + ".png")) {
                send(exchange, 200, "image/png", in.readAllBytes());
            }
        } else {
            send(exchange, 404, "application/json", message("no such image: " + path).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject message(String message) {
        try {
            return new JSONObject().put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hash(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The value of a call (its path's last two parts) from what it was sent and what is kept. */
    private Object answer(String call, String user, Map<String, String> form) throws Refusal, JSONException {
        switch (call) {
            case "call/connect":
                return sent.merge(call + " " + form.get("adid"), 1, Integer::sum);
            case "access/event":
                return sent.merge(call + " " + user, 1, Integer::sum);
            case "coupon/use":
                return coupon(user, form.get("code"), Boolean.parseBoolean(form.get("check")));
            case "forum/thread":
                return forum(form.get("board"), form.get("id"));
            case "postbox/item":
                return new JSONArray(box(user));
            case "postbox/item_send":
            case "postbox/item_send_friend":
                JSONObject item = new JSONObject().put("item_id", form.get("item_id")).put("from", user)
                        .put("count", Integer.parseInt(form.get("count"))).put("time", Integer.parseInt(form.get("time")))
                        .putOpt("message", form.get("message"));
                box(form.getOrDefault("user_id", user)).add(item);
                return item;
            case "postbox/item_use":
                for (JSONObject kept : box(user)) {
                    if (kept.getString("item_id").equals(form.get("item_id"))) {
                        box(user).remove(kept);
                        return kept;
                    }
                }
                throw new Refusal(404, "no such item in the postbox: " + form.get("item_id"));
            case "postbox/clear":
                int cleared = box(user).size();
                box(user).clear();
                return cleared;
            case "postbox/subscription_register":
                subscriptions.put(user + " " + form.get("item_id"), form.get("time"));
                return new JSONObject().put("item_id", form.get("item_id")).put("time", Long.parseLong(form.get("time")));
            case "postbox/subscription_cancel":
                if (subscriptions.remove(user + " " + form.get("item_id")) == null) {
                    throw new Refusal(404, "no such subscription: " + form.get("item_id"));
                }
                return form.get("item_id");
            case "purchase/receipt_aos":
            case "purchase/kr_validation_onestore_purchase_details_by_product_id":
                if (!receiptsPaid) {
                    throw new Refusal(402, "the receipt is not paid");
                }
                return new JSONObject().put("order_id", form.get("order_id")).put("product_id", form.get("product_id")).put("mode", form.get("mode"));
            case "storage/save":
                if (Boolean.parseBoolean(form.get("base64"))) {
                    try {
                        Base64.getDecoder().decode(form.get("data"));
                    } catch (IllegalArgumentException e) {
                        throw new Refusal(400, "data is not Base64");
                    }
                }
                storage.put(user + " " + form.get("name"), form.get("data"));
                return form.get("name");
            case "storage/load":
                String data = storage.get(user + " " + form.get("name"));
                if (data == null) {
                    throw new Refusal(404, "nothing saved as " + form.get("name"));
                }
                return data;
            case "ranking/record":
                JSONObject record = new JSONObject().put("uuid", user).put("nickname", form.get("nickname"))
                        .put("score", Long.parseLong(form.get("score"))).put("player_data", form.get("player_data")).put("season", 1);
                rankings.computeIfAbsent(form.get("uid"), k -> new ArrayList<>()).add(record);
                return 0;
            case "ranking/order":
                JSONArray order = new JSONArray();
                List<JSONObject> ranked = ranked(form.get("uid"), form.get("season"));
                for (int i = 0; i < ranked.size() && i < Integer.parseInt(form.get("limit")); i++) {
                    order.put(new JSONObject(ranked.get(i).toString()).put("rank", i + 1));
                }
                return order;
            case "ranking/personal":
                List<JSONObject> places = ranked(form.get("uid"), form.get("season"));
                for (int i = 0; i < places.size(); i++) {
                    if (places.get(i).getString("uuid").equals(user)) {
                        return new JSONObject(places.get(i).toString()).put("rank", i + 1);
                    }
                }
                throw new Refusal(404, "no record in " + form.get("uid"));
            default:
                return new JSONObject().put("season", 1);
        }
    }

    private Object coupon(String user, String code, boolean check) throws Refusal, JSONException {
        if (!coupons.containsKey(code)) {
            throw new Refusal(404, "no such coupon: " + code);
        }
        if (usedCoupons.contains(user + " " + code)) {
            throw new Refusal(409, "coupon already used: " + code);
        }
        if (!check) {
            usedCoupons.add(user + " " + code);
        }
        return new JSONObject(coupons.get(code));
    }

    private Object forum(String board, String id) throws Refusal, JSONException {
        JSONArray listing = new JSONArray();
        for (String[] thread : threads) {
            if (thread[0].equals(board) && (id == null || thread[1].equals(id))) {
                listing.put(new JSONObject().put("id", thread[1]).put("title", thread[2]));
            }
        }
        if (id == null) {
            return listing;
        }
        if (listing.length() == 0) {
            throw new Refusal(404, "no such thread: " + id);
        }
        return listing.get(0);
    }

    private List<JSONObject> box(String user) {
        return postboxes.computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** The table's records of the season asked for (all, when none is), best score first. */
    private List<JSONObject> ranked(String table, String season) {
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject record : rankings.getOrDefault(table, new ArrayList<>())) {
            if (season == null || String.valueOf(record.optInt("season")).equals(season)) {
                ranked.add(record);
            }
        }
        ranked.sort((a, b) -> Long.compare(b.optLong("score"), a.optLong("score")));
        return ranked;
    }

    private static List<String[]> readTable(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                DorlaviaService.class.getResourceAsStream("/" + name), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    rows.add(line.split("\t"));
                }
            }
        }
        return rows;
    }
}
