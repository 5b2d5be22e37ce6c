/*
 * Listens on loopback at a port the system picks and counts API calls per path. Tests get direct
 * access to Store's state through methods that read SMS codes, mint tokens, mark orders paid, fill
 * carts and read balances without going through HTTP. start() creates one shared instance and
 * returns it on every later call.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's HTTP API server: every HttpApi path under /api/ on 127.0.0.1, answered
 * by Store, plus solid-colour PNGs under /img/ and tiny H5 pages under /h5/.
 */
public class ShopServer {

    private static ShopServer instance;

    private final HttpServer server;
    private final Store store;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Integer> requests = new HashMap<>();

    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                instance = new ShopServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }

    private ShopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        store = new Store(readSeed(), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    // ---- test hooks ----

    public synchronized void reset() {
        store.reset();
        requests.clear();
    }

    /** How many requests the app has sent to this API path (such as "smsCode/send") since reset. */
    public synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    public String tokenFor(String phone) {
        return store.tokenFor(phone);
    }

    public void markOrderPaid(String phone) {
        store.markOrderPaid(phone);
    }

    public void addToCart(String phone, long itemId, long itemSkuId, int num) {
        store.addToCart(phone, itemId, itemSkuId, num);
    }

    public long balanceOf(String phone) {
        return store.balanceOf(phone);
    }

    // ---- http ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        if (path.startsWith("/api/")) {
            body = api(exchange, path.substring(5)).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            type = "image/png";
            body = png(path);
        } else if (path.startsWith("/h5/")) {
            type = "text/html; charset=utf-8";
            body = ("<html><head><meta charset=\"utf-8\"><title>" + path.substring(4) + "</title></head><body><h3>" + path.substring(4)
                    + "</h3><a href=\"ckb://login\">登录</a></body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String api(HttpExchange exchange, String path) throws IOException {
        synchronized (this) {
            requests.merge(path, 1, Integer::sum);
        }
        Map<String, List<String>> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String token = exchange.getRequestHeaders().getFirst("x-ck-tk");
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object data = store.handle(path, params, token == null || token.isEmpty() ? null : token);
            answer.put("code", 200);
            answer.put("msg", null);
            answer.put("data", data);
            answer.put("success", true);
        } catch (Store.Refusal e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
            answer.put("data", null);
            answer.put("success", false);
        }
        return gson.toJson(answer);
    }

    private static void parse(String form, Map<String, List<String>> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * A 96x96 PNG in one colour taken from the image's name.
     */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0x7f7f7f | 0x606060;
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String readSeed() throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/shopserver/seed.json");
        try (InputStream seed = in != null ? in : new FileInputStream("stubs/shopserver/seed.json")) {
            return new String(readAll(seed), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
