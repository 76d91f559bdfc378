package cn.midelor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Stand-in for the payment backend (the server behind NetHelper.httpsPost), which can't be had.
 * A small JDK HTTP server on 127.0.0.1: every endpoint is POST path with a JSON body and answers
 * {"result":code,"message":...}; replies are computed from the request and the in-memory {@link State}.
 * The areas (UserApi, UpgradeApi, ...) register their routes in {@link #routes()}.
 */
public class Backend {

    static final String CONFIG = "src/main/assets/config.properties";

    static final String LOG_FILE = "target/backend.log";

    static final String COOKIE = "SPAYSESSION";

    static final int DEFAULT_PORT = 18080;

    private static Backend running;

    private static State state;

    /** 服务地址，如 http://127.0.0.1:18080/ **/
    public final String baseUrl;

    public final int port;

    private final String basePath;

    private final Map<String, Route> posts = new LinkedHashMap<String, Route>();

    private final Map<String, HttpHandler> gets = new LinkedHashMap<String, HttpHandler>();

    /** 一个 POST 接口 **/
    public interface Api {
        JsonObject answer(Call call) throws Exception;
    }

    private static class Route {
        final boolean session;

        final Api api;

        Route(boolean session, Api api) {
            this.session = session;
            this.api = api;
        }
    }

    /** 一次请求：路径、JSON 请求体、会话用户 **/
    public static class Call {
        public final HttpExchange exchange;

        public final String path;

        public final JsonObject body;

        /** 会话用户，没有会话时为 null **/
        public State.User user;

        String newSession;

        Call(HttpExchange exchange, String path, JsonObject body) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
        }

        /** 请求参数的字符串值，缺少或 null 时为 "" **/
        public String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) {
                return "";
            }
            return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        /** 请求参数的整数值，缺少或不是数字时为 def **/
        public long num(String key, long def) {
            try {
                return Long.parseLong(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** 应答带上 Set-Cookie: SPAYSESSION=token **/
        public void setSession(String token) {
            newSession = token;
        }
    }

    private Backend(int port, String baseUrl, String basePath) {
        this.port = port;
        this.baseUrl = baseUrl;
        this.basePath = basePath;
        routes();
    }

    /** 各业务区注册自己的接口 **/
    private void routes() {
        new UserApi().register(this);
        new UpgradeApi().register(this);
        new MchApi().register(this);
        new ActiveApi().register(this);
        new OrderApi().register(this);
        new ShopApi().register(this);
        new RefundApi().register(this);
        new StaffApi().register(this);
        new PageApi().register(this);
        new HelpApi().register(this);
    }

    /** 注册 POST 接口；session 为 true 时需要登录 **/
    public void post(String path, boolean session, Api api) {
        posts.put(path, new Route(session, api));
    }

    /** 注册 GET 路径前缀（下载、页面、图片） **/
    public void get(String prefix, HttpHandler handler) {
        gets.put(prefix, handler);
    }

    /** Starts the server once per JVM (port from config.properties) and returns it. */
    public static synchronized Backend start() {
        if (running != null) {
            return running;
        }
        String addr = serverAddr();
        URI uri = URI.create(addr);
        int port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT;
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        Backend backend = new Backend(port, "http://127.0.0.1:" + port + path, path);
        state();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext(path, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    backend.handle(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // 在守护线程里启动，使 HTTP-Dispatcher 也是守护线程，不挡 JVM 退出
            Thread starter = new Thread(server::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            log("backend listening on " + backend.baseUrl);
        } catch (BindException e) {
            // 同一 JVM 里另一个类加载器已经起了服务
            log("backend port " + port + " already bound, carrying on: " + e.getMessage());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend can't start on port " + port, e);
        }
        running = backend;
        return backend;
    }

    /** The in-memory state, seeded from seed.json on first use. */
    public static synchronized State state() {
        if (state == null) {
            state = State.load(seed());
        }
        return state;
    }

    /** 独立运行：启动后一直阻塞 **/
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** serverAddr of config.properties, else http://127.0.0.1:18080/ **/
    static String serverAddr() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(CONFIG)) {
            p.load(in);
        } catch (IOException e) {
            log("no " + CONFIG + ", port " + DEFAULT_PORT);
        }
        String addr = p.getProperty("serverAddr", "").trim();
        return addr.isEmpty() ? "http://127.0.0.1:" + DEFAULT_PORT + "/" : addr;
    }

    private static InputStream seed() {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        if (in != null) {
            return in;
        }
        try {
            return new FileInputStream("stubs/cn/midelor/backend/seed.json");
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        path = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
        log(ex.getRequestMethod() + " " + path);
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                for (Map.Entry<String, HttpHandler> e : gets.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        e.getValue().handle(ex);
                        return;
                    }
                }
            }
            Route route = posts.get(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "application/json;charset=UTF-8", utf8(fail("404", "接口不存在").toString()));
                return;
            }
            JsonObject reply;
            Call call;
            try {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                call = new Call(ex, path, text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject());
            } catch (RuntimeException e) {
                send(ex, 200, "application/json;charset=UTF-8", utf8(fail("400", "请求格式错误").toString()));
                return;
            }
            State s = state();
            synchronized (s) {
                call.user = s.sessionUser(sessionToken(ex));
                if (route.session && call.user == null) {
                    reply = fail("401", "登录已失效，请重新登录");
                } else {
                    reply = route.api.answer(call);
                }
            }
            if (call.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + call.newSession + "; Path=/");
            }
            send(ex, 200, "application/json;charset=UTF-8", utf8(reply.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", utf8(fail("500", "服务器内部错误").toString()));
        } finally {
            ex.close();
        }
    }

    private static String sessionToken(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String c : cookies.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && COOKIE.equals(kv[0])) {
                return kv[1];
            }
        }
        return null;
    }

    /** 成功，message 为文本 **/
    public static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "200");
        o.addProperty("message", message);
        return o;
    }

    /** 成功，message 为 JSON 字符串（客户端再解析一次） **/
    public static JsonObject ok(JsonElement message) {
        return ok(message.toString());
    }

    public static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("message", message);
        return o;
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** 短信：写到 System.out 和 target/backend.log **/
    static void sms(String line) {
        log(line);
        try {
            Path file = Paths.get(LOG_FILE);
            Files.createDirectories(file.getParent());
            try (Writer w = new FileWriter(file.toFile(), StandardCharsets.UTF_8, true)) {
                w.write(line + System.lineSeparator());
            }
        } catch (IOException e) {
            log("can't write " + LOG_FILE + ": " + e.getMessage());
        }
    }
}
