package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Stand-in for the app's servers, which can't be had here: a small HTTP server on this machine (the JDK's
 * com.sun.net.httpserver) that answers the requests the app sends, in the forms its request and response classes
 * read. The app API under /service/V2/ (init, content lists and downloads from a data folder that a run or test
 * fills), the YCE account, file and AI task API under /yce/ (accounts kept in memory, the AI task hands back the
 * image it was given: the AI models are not rebuilt). Credits and subscriptions answer unpaid and none.
 * <p>
 * The app reaches it through its own test-environment setting (TestConfigHelper's env name and env info, which
 * ApiDomainResolver reads): {@link #startAndPointApp(File)} starts it and points that setting at it.
 */
public final class AppServer {
    static final Logger LOG = Logger.getLogger("AppServer");
    static final Gson GSON = new Gson();
    /** The env name the app's test-environment setting is given. */
    public static final String ENV_NAME = "local";

    private static AppServer running;
    /** The port of the first start: a later start takes it again, so addresses the app keeps stay right. */
    private static int port;
    private boolean stopped;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "AppServer");
        thread.setDaemon(true);
        return thread;
    });
    private final String address;
    final ContentStore content;
    final AccountService accounts;
    final AiTaskService aiTasks;

    private AppServer(File dataFolder) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = http.getAddress().getPort();
        address = "http://127.0.0.1:" + port;
        content = new ContentStore(this, dataFolder);
        accounts = new AccountService(this);
        aiTasks = new AiTaskService(this);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        LOG.info("app servers' stand-in at " + address + ", data folder " + dataFolder);
    }

    /** Starts the server on this machine's loopback address (a free port, then the same one), serving content from dataFolder. */
    public static synchronized AppServer start(File dataFolder) throws IOException {
        if (running == null) {
            running = new AppServer(dataFolder);
        }
        return running;
    }

    /** Starts the server (or takes the running one) and points the app's test-environment setting at it. */
    public static synchronized AppServer startAndPointApp(File dataFolder) throws IOException {
        AppServer server = start(dataFolder);
        server.pointApp();
        return server;
    }

    /** The running server, or null. */
    public static synchronized AppServer get() {
        return running;
    }

    /**
     * Sets the app's test environment to this server: its "app" service (the API, as ApiDomainResolver reads it)
     * and its "yce" service (the YCE API's init address).
     */
    public void pointApp() {
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("name", "app");
        app.put("domain", address);
        Map<String, Object> yce = new LinkedHashMap<>();
        yce.put("name", "yce");
        yce.put("domain", address + "/yce/init");
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("name", ENV_NAME);
        env.put("services", new Object[]{app, yce});
        TestConfigHelper.getInstance().setEnvName(ENV_NAME);
        TestConfigHelper.getInstance().setEnvInfo(GSON.toJson(new Object[]{env}));
    }

    /** This server's address, such as http://127.0.0.1:40123. */
    public String getAddress() {
        return address;
    }

    public File getDataFolder() {
        return content.folder;
    }

    /** The last sign-in code mailed (logged) to the address, or null. */
    public String getSentCode(String email) {
        return accounts.getSentCode(email);
    }

    /** Stops the server; the app's calls then fail as with a server that is down. */
    public void stop() {
        synchronized (AppServer.class) {
            if (stopped) {
                return;
            }
            stopped = true;
            if (running == this) {
                running = null;
            }
        }
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String path = exchange.getRequestURI().getPath();
            LOG.info(exchange.getRequestMethod() + " " + path);
            if (path.startsWith("/service/V2/")) {
                content.handle(path.substring("/service/V2/".length()), request);
            } else if (path.startsWith("/files/")) {
                content.download(path.substring("/files/".length()), request);
            } else if (path.startsWith("/yce/user/") || path.equals("/yce/init")) {
                accounts.handle(path.substring("/yce/".length()), request);
            } else if (path.startsWith("/yce/")) {
                aiTasks.handle(path.substring("/yce/".length()), request);
            } else {
                request.send(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            LOG.warning("request failed: " + e);
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, text.length);
            exchange.getResponseBody().write(text);
        } finally {
            exchange.close();
        }
    }

    /** One request: its query and form parameters, its JSON body or its raw bytes, and the answer sent. */
    static final class Request {
        final HttpExchange exchange;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();
        /** Multipart file parts by field name. */
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.body = readAll(exchange.getRequestBody());
            parseQuery(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + "boundary=".length()));
            }
        }

        String param(String name) {
            return params.get(name);
        }

        /** The JSON body (the YCE API's requests), or an empty object. */
        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        void sendJson(int code, Object answer) throws IOException {
            send(code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }

        void send(int code, String contentType, byte[] answer) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        }

        void sendFile(File file) throws IOException {
            if (!file.isFile()) {
                send(404, "text/plain", ("no such file: " + file.getName()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                params.put(decode(name), decode(value));
            }
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String marker = "--" + boundary.replace("\"", "");
            for (String part : text.split(java.util.regex.Pattern.quote(marker))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (headers.contains("filename=")) {
                    files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
