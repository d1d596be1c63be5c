/*
 * Stand-in for the commerce platform's admin console (hAC), for the plug-in's tests and manual runs on this machine.
 * It serves only what the plug-in calls (see the plug-in's HybrisHttpClient, HybrisImpexExecutor and
 * FlexSearchExecutor):
 *   GET  <any page>                            login/console page with <meta name="_csrf"> and a JSESSIONID cookie
 *   POST /j_spring_security_check              j_username, j_password, _csrf; a new JSESSIONID only when all are right
 *   POST /console/impex/import/validate        scriptContent -> <div id="validationResult"> ... </div>
 *   POST /console/impex/import                 scriptContent -> <span id="impexResult" ...> stored in H2
 *   POST /console/flexsearch/execute           flexibleSearchQuery, maxCount -> JSON (headers, resultList, exception)
 * Data lives in an in-memory H2 database. HTTP is served by a small HTTP/1.1 loop of its own (one request per
 * connection), because the plug-in looks for the header name "Set-Cookie" case-sensitively.
 * Shell: bin/start-hac-stub.sh [port] [user] [password];
 * from a test: HacStub stub = HacStub.start(0, "admin", "nimda"); stub.getUrl(); stub.stop();
 */
package hacstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Imitates the platform's admin console over raw sockets. Each connection is read as one request,
 * routed by handle to the login page, ImpEx or FlexibleSearch answers, and written back with
 * Connection: close. Sessions are kept in a map keyed by the JSESSIONID cookie, and each POST
 * after login needs that session's CSRF token. ImpEx and FlexibleSearch calls share one H2
 * connection, locked while in use.
 */
public final class HacStub {

    private static final String SESSION_COOKIE = "JSESSIONID";

    private final ServerSocket server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final String user;
    private final String password;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Connection db;

    private static final class Session {
        final String csrf = UUID.randomUUID().toString();
        final boolean loggedIn;

        Session(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    /** One HTTP request, and the answer to it. */
    private static final class Exchange {
        String method;
        String path;
        final Map<String, List<String>> requestHeaders = new HashMap<>();
        byte[] requestBody = new byte[0];
        final List<String> responseHeaders = new ArrayList<>();
        int status = 200;
        byte[] responseBody = new byte[0];

        String header(String name) {
            List<String> values = requestHeaders.get(name.toLowerCase(Locale.ROOT));
            return values == null ? null : values.get(0);
        }
    }

    private HacStub(int port, String user, String password) throws IOException, SQLException {
        this.user = user;
        this.password = password;
        // Each stub gets its own in-memory H2 database, which lasts as long as the JVM, so
        // imported data is gone when the process ends, unlike the platform's persistent database.
        this.db = DriverManager.getConnection(
                "jdbc:h2:mem:hac" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        // Binds to the loopback address only, so unlike a real console nothing off this machine
        // can connect.
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a stand-in on localhost; port 0 picks a free port. */
    public static HacStub start(int port, String user, String password) throws IOException, SQLException {
        HacStub stub = new HacStub(port, user, password);
        stub.threads.execute(stub::serve);
        return stub;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The value for the plug-in's hAC host preference. */
    public String getUrl() {
        // Plain http here, while the platform's console is normally reached over https.
        return "http://localhost:" + getPort();
    }

    public void stop() {
        threads.shutdownNow();
        try {
            server.close();
            db.close();
        } catch (IOException | SQLException e) {
            // the socket and the in-memory database go with the process anyway
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                threads.execute(() -> exchange(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void exchange(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            Exchange exchange = new Exchange();
            String[] requestLine = readLine(in).split(" ");
            // A request line without a path closes the connection with no answer, where an HTTP
            // server would send 400.
            if (requestLine.length < 2) {
                return;
            }
            exchange.method = requestLine[0];
            // Query parameters are dropped and only the body is read as form fields, whereas a
            // servlet container merges query and body parameters.
            exchange.path = requestLine[1].replaceAll("[?#].*$", "");
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    exchange.requestHeaders.computeIfAbsent(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                            k -> new ArrayList<>()).add(line.substring(colon + 1).trim());
                }
            }
            String length = exchange.header("Content-Length");
            // Only a Content-Length body is read; a chunked request body, which HTTP/1.1 servers
            // must accept, is ignored here.
            if (length != null) {
                exchange.requestBody = in.readNBytes(Integer.parseInt(length));
            }
            handle(exchange);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(exchange.status).append(' ')
                    .append(reason(exchange.status)).append("\r\n");
            for (String header : exchange.responseHeaders) {
                head.append(header).append("\r\n");
            }
            // Every answer closes the connection, so unlike HTTP/1.1's persistent connections a
            // client makes one request per connection.
            head.append("Content-Length: ").append(exchange.responseBody.length).append("\r\n")
                    .append("Connection: close\r\n\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(exchange.responseBody);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away; nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 302: return "Found";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9002;
        String user = args.length > 1 ? args[1] : System.getProperty("hac.user", "admin");
        String password = args.length > 2 ? args[2] : System.getProperty("hac.password", "nimda");
        HacStub stub = start(port, user, password);
        System.out.println("hAC stand-in serving " + stub.getUrl() + " (user " + user + ")");
    }

    private void handle(Exchange exchange) throws IOException {
        try {
            String path = exchange.path;
            // Every non-POST request, on any path and with any method, gets the page, where the
            // real console answers unknown paths with 404.
            if (!"POST".equalsIgnoreCase(exchange.method)) {
                page(exchange);
                return;
            }
            Map<String, String> form = readForm(exchange);
            if (path.endsWith("/j_spring_security_check")) {
                login(exchange, form);
                return;
            }
            Session session = sessions.get(String.valueOf(sessionId(exchange)));
            if (session == null || !session.loggedIn) {
                redirect(exchange, "/login");
                return;
            }
            String token = exchange.header("X-CSRF-TOKEN");
            if (!session.csrf.equals(token) && !session.csrf.equals(form.get("_csrf"))) {
                send(exchange, 403, "text/html", "<html><body>Invalid CSRF token</body></html>");
            } else if (path.endsWith("/console/impex/import/validate")) {
                send(exchange, 200, "text/html", validatePage(form.get("scriptContent")));
            } else if (path.endsWith("/console/impex/import")) {
                send(exchange, 200, "text/html", importPage(form.get("scriptContent")));
            } else if (path.endsWith("/console/flexsearch/execute")) {
                String maxCount = form.getOrDefault("maxCount", "200");
                String json;
                synchronized (db) {
                    json = FlexQuery.execute(db, form.getOrDefault("flexibleSearchQuery", ""), Integer.parseInt(maxCount));
                }
                send(exchange, 200, "application/json", json);
            } else {
                send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/html", "<html><body>" + escape(String.valueOf(e)) + "</body></html>");
        }
    }

    /** Any GET: the login page, or the console page once logged in; both carry the session's CSRF token. */
    private void page(Exchange exchange) throws IOException {
        String id = sessionId(exchange);
        Session session = id == null ? null : sessions.get(id);
        if (session == null) {
            id = newSession(exchange, false);
            session = sessions.get(id);
        }
        String body = session.loggedIn
                ? "<p>Administration console (stand-in). Logged in.</p>"
                : "<form method=\"post\" action=\"j_spring_security_check\">"
                        + "<input name=\"j_username\"><input type=\"password\" name=\"j_password\">"
                        + "<input type=\"hidden\" name=\"_csrf\" value=\"" + session.csrf + "\">"
                        + "<button type=\"submit\">Login</button></form>";
        send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta name=\"_csrf\" content=\"" + session.csrf
                + "\"><meta name=\"_csrf_header\" content=\"X-CSRF-TOKEN\"><title>hAC stand-in</title></head><body>"
                + body + "</body></html>");
    }

    private void login(Exchange exchange, Map<String, String> form) throws IOException {
        Session session = sessions.get(String.valueOf(sessionId(exchange)));
        boolean right = session != null && session.csrf.equals(form.get("_csrf"))
                && user.equals(form.get("j_username")) && password.equals(form.get("j_password"));
        if (right) {
            newSession(exchange, true);
            redirect(exchange, "/");
        } else {
            redirect(exchange, "/login?login_error=1");
        }
    }

    private String validatePage(String script) {
        String level = "info";
        String result = "Import script is valid";
        try {
            ImpexScript.parse(script == null ? "" : script);
        } catch (ImpexScript.ImpexException e) {
            level = "error";
            result = "Import script is invalid: " + e.getMessage();
        }
        return "<html><body><div id=\"validationResult\"><div id=\"validationResultMsg\" data-level=\"" + level
                + "\" data-result=\"" + escape(result) + "\"></div></div></body></html>";
    }

    private String importPage(String script) {
        String level = "info";
        String result = "Import finished successfully.";
        String details;
        try {
            ImpexScript parsed = ImpexScript.parse(script == null ? "" : script);
            int rows;
            synchronized (db) {
                rows = parsed.importInto(db);
            }
            details = rows + " value lines processed";
        } catch (ImpexScript.ImpexException | SQLException e) {
            level = "error";
            result = "Import has encountered problems";
            details = e.getMessage();
        }
        return "<html><body><span id=\"impexResult\" data-level=\"" + level + "\" data-result=\"" + escape(result)
                + "\"></span><div class=\"box impexResult quiet\">" + escape(details) + "</div></body></html>";
    }

    private String newSession(Exchange exchange, boolean loggedIn) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, new Session(loggedIn));
        exchange.responseHeaders.add("Set-Cookie: " + SESSION_COOKIE + "=" + id + "; Path=/; HttpOnly");
        return id;
    }

    private static String sessionId(Exchange exchange) {
        for (String header : exchange.requestHeaders.getOrDefault("cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && SESSION_COOKIE.equals(pair[0])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> readForm(Exchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.requestBody, StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private static void redirect(Exchange exchange, String location) throws IOException {
        exchange.status = 302;
        exchange.responseHeaders.add("Location: " + location);
    }

    private static void send(Exchange exchange, int status, String type, String body) throws IOException {
        exchange.status = status;
        exchange.responseHeaders.add("Content-Type: " + type + ";charset=UTF-8");
        exchange.responseBody = body.getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
