/*
 * Stand-in for every backend server the app calls: the placeholder hosts (*.example) and the fixed
 * addresses the code names. One program, one state (Store, seeded from stubs/standin/data/*.json),
 * HTTPS on 443 and HTTP on 80 (plus any port an area adds), routed by host and path. Each area
 * adds the endpoints its jobs call in its own file.
 *
 * HOW TO ADD AN ENDPOINT
 *   1. Write your area's file beside this one, e.g. stubs/standin/server/DoorEndpoints.java:
 *
 *        final class DoorEndpoints implements StandInServer.Area {
 *            public void register(StandInServer s) {
 *                // method, host ("*" = any host), path (a trailing "*" matches the rest)
 *                s.route("POST", "door.example", "/door-restapi/door/open", c -> {
 *                    JsonObject user = c.user();                 // session of the accessToken, or null
 *                    if (user == null) { c.fail(Call.NOT_LOGGED_IN, "not logged in"); return; }
 *                    List<JsonObject> doors = c.store().table("doors");
 *                    ...
 *                    c.ok(result);                               // {"success":true,"code":0,"msg":"ok","data":result}
 *                });
 *                s.http(10050);                                  // another plain HTTP port (all hosts)
 *                s.https(8443);                                  // another HTTPS port
 *                s.tcp(6444, socket -> { ... });                 // a raw TCP service (own framing)
 *            }
 *        }
 *
 *      Read a request with c.query("x"), c.form("x") (url-encoded or multipart field), c.part("file"),
 *      c.json(), c.header("x"), c.body(). Answer with c.ok(data), c.fail(code, msg) (the app
 *      platform's Result envelope), c.json(anything) (any other JSON shape, e.g. {code,message,data}),
 *      c.bytes(type, bytes) (a file: a Range asked is answered with that part), c.zip(entries), c.status(code, text).
 *   2. Register it with one line in AREAS below.
 *   3. A new host name goes into stubs/standin/hosts; a fixed IP address the code names goes into
 *      stubs/standin/addresses (both read by stubs/standin/bin/java, the JVM wrapper for tests and runs).
 *   4. Seed data: your own file stubs/standin/data/<area>.json; its top-level arrays become
 *      tables (c.store().table(name)), arrays of the same name in several files are joined.
 *   No canned answers: a login checks the password, a list comes from the store, a write changes it.
 *   Handlers may use the JDK and Gson only (start.sh compiles this folder and stubs/standin/im on
 *   their own).
 *
 * Tests start it in-process with StandInServer.start() (once per JVM; later calls do nothing);
 * the README's start command runs main().
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One line per area. */
    private static final Area[] AREAS = {
            new PlatformEndpoints(),
            new OrgEndpoints(),
            new LicenceEndpoints(),
            new DoorEndpoints(),
            new LockEndpoints(),
            new MSmartEndpoints(),
            new PortalEndpoints(),
            new MapEndpoints(),
            new BaseEndpoints(),
            new BasicServicesEndpoints(),
            new AppEndpoints(),
            new UsageEndpoints(),
            new LuckyMoneyEndpoints(),
            new NewsEndpoints(),
            new CalendarEndpoints(),
            new ServiceNoEndpoints(),
            new CoreEndpoints(),
            new StickerEndpoints(),
            new DcEndpoints(),
            new OrderEndpoints(),
            new OrderDeviceEndpoints(),
            new OrderPatrolEndpoints(),
            new OrderApplyEndpoints(),
            new OrderStoreEndpoints(),
            new TaskEndpoints(),
            new ScreensEndpoints(),
            new WebEndpoints(),
            new MeetingEndpoints(),
            new standin.im.ImServer(),
    };

    /** An area's endpoints. */
    public interface Area {
        void register(StandInServer server);
    }

    public interface Handler {
        void handle(Call call) throws Exception;
    }

    public interface TcpHandler {
        void handle(Socket socket) throws Exception;
    }

    private static final String RUNNING = "standin.server.running";
    private static StandInServer instance;

    private final Store store;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<Integer, Boolean> ports = new LinkedHashMap<>();
    private final Map<Integer, TcpHandler> tcp = new LinkedHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(Store store) {
        this.store = store;
        https(443);
        http(80);
        for (Area area : AREAS) {
            area.register(this);
        }
    }

    /** Starts the stand-in once in this JVM and returns it (null if another class loader started it). */
    public static synchronized StandInServer start() throws Exception {
        if (instance != null || System.getProperty(RUNNING) != null) {
            return instance;
        }
        StandInServer server = new StandInServer(Store.load(home()));
        server.listen(InetAddress.getByName(System.getProperty("standin.bind", "0.0.0.0")));
        System.setProperty(RUNNING, "true");
        // door: a test in another class loader (another Robolectric sandbox) reads the store here
        System.getProperties().put("standin.server.store", server.store);
        instance = server;
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server running; stop with Ctrl-C");
        Thread.currentThread().join();
    }

    /** stubs/standin, where the data, hosts and addresses files are. */
    static File home() {
        return new File(System.getProperty("standin.home", "stubs/standin"));
    }

    public Store store() {
        return store;
    }

    public void route(String method, String host, String path, Handler handler) {
        routes.add(new Object[]{method, host, path, handler});
    }

    public void http(int port) {
        ports.put(port, false);
    }

    public void https(int port) {
        ports.put(port, true);
    }

    public void tcp(int port, TcpHandler handler) {
        tcp.put(port, handler);
    }

    private void listen(InetAddress address) throws Exception {
        SSLContext ssl = null;
        for (Map.Entry<Integer, Boolean> port : ports.entrySet()) {
            InetSocketAddress at = new InetSocketAddress(address, port.getKey());
            HttpServer server;
            if (port.getValue()) {
                if (ssl == null) {
                    ssl = sslContext();
                }
                HttpsServer https = HttpsServer.create(at, 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server = https;
            } else {
                server = HttpServer.create(at, 50);
            }
            server.createContext("/", this::dispatch);
            server.setExecutor(pool);
            server.start();
        }
        for (Map.Entry<Integer, TcpHandler> entry : tcp.entrySet()) {
            ServerSocket socket = new ServerSocket(entry.getKey(), 50, address);
            TcpHandler handler = entry.getValue();
            pool.execute(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        pool.execute(() -> {
                            try (Socket s = client) {
                                handler.handle(s);
                            } catch (Exception e) {
                                // the client went away
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
    }

    /** The certificate the JVM wrapper made for the names in hosts (its trust store is the client's). */
    static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore");
        if (path == null) {
            throw new IllegalStateException("no -Dstandin.keystore: run through stubs/standin/bin/java");
        }
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, password);
        // Robolectric puts Conscrypt first among the providers while a test runs, and the JDK's TLS
        // then fails to start (its EC parameters come from Conscrypt): where Conscrypt is on the class
        // path (tests), the server's TLS is Conscrypt's.
        SSLContext context;
        try {
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
            context = SSLContext.getInstance("TLS", conscrypt);
        } catch (ClassNotFoundException e) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange, store);
        try {
            Handler handler = find(call);
            if (handler == null) {
                call.status(404, "no stand-in endpoint for " + call.method() + " " + call.host() + call.path());
            } else {
                handler.handle(call);
                if (!call.answered()) {
                    call.status(204, "");
                }
            }
        } catch (Exception e) {
            if (!call.answered()) {
                call.status(500, String.valueOf(e));
            }
        } finally {
            exchange.close();
        }
    }

    /** Exact host before "*", exact path before a prefix, longer prefix first. */
    private Handler find(Call call) {
        Handler best = null;
        int bestScore = -1;
        for (Object[] route : routes) {
            String method = (String) route[0], host = (String) route[1], path = (String) route[2];
            // a HEAD is answered as the GET of the same path, without its body
            if (!method.equals("*") && !method.equalsIgnoreCase(call.method().equalsIgnoreCase("HEAD") ? "GET" : call.method())) {
                continue;
            }
            boolean anyHost = host.equals("*");
            if (!anyHost && !host.equalsIgnoreCase(call.host())) {
                continue;
            }
            int score;
            if (path.endsWith("*")) {
                String prefix = path.substring(0, path.length() - 1);
                if (!call.path().startsWith(prefix)) {
                    continue;
                }
                score = prefix.length();
            } else if (path.equals(call.path())) {
                score = 100000;
            } else {
                continue;
            }
            score = score * 2 + (anyHost ? 0 : 1);
            if (score > bestScore) {
                bestScore = score;
                best = (Handler) route[3];
            }
        }
        return best;
    }
}
