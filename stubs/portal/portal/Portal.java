// Stand-in for the client portal that the app talks to at base_url: JSON POSTs to the root (auth,
// checkssn, logout) and the content.php pages that the work panel shows. Accounts are read from a
// file of "login password client name" lines (stubs/portal/accounts.txt); sessions live in memory.
// It listens on 127.0.0.1 at the port that main is given (the README has the command).
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Portal {
    static final Map<String, String> TITLES = Map.of("home", "Главная", "pay", "Оплата", "support", "Поддержка",
            "notifhistory", "История уведомлений");

    public static class Session {
        public final String client;
        public String model, pushToken;

        Session(String client) {
            this.client = client;
        }
    }

    final Map<String, String[]> accounts = new HashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final HttpServer server;

    public Portal(int port, Path accountsFile) throws IOException {
        for (String line : Files.readAllLines(accountsFile)) {
            String[] account = line.split(" ", 3);
            if (account.length == 3) {
                accounts.put(account[0], account);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals("/")) {
                reply = command(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (exchange.getRequestURI().getPath().equals("/content.php")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
                }
                Session session = sessions.get(query.getOrDefault("uid", ""));
                String cmd = query.getOrDefault("cmd", "");
                if (session == null) {
                    status = 403;
                    reply = page("errorPage", "Ошибка", "Сеанс не найден, войдите снова");
                } else if (cmd.equals("logout")) {
                    sessions.remove(query.get("uid"));
                    reply = page("logoutPage", "Выход", "Сеанс завершён");
                } else if (TITLES.containsKey(cmd)) {
                    reply = page(cmd + "Page", TITLES.get(cmd), session.client);
                } else {
                    status = 404;
                    reply = page("errorPage", "Ошибка", "Нет такой страницы");
                }
            } else {
                status = 404;
                reply = "Not found\n";
            }
        } catch (JSONException e) {
            status = 400;
            reply = "NError: " + e.getMessage() + "\n";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers one line: the token status character, then the uid, "Error…" or "--". */
    private String command(JSONObject request) {
        switch (request.optString("cmd")) {
            case "auth": {
                String[] account = accounts.get(request.optString("login"));
                if (account == null || !account[1].equals(request.optString("passwd"))) {
                    return "NError: wrong login or password\n";
                }
                String uid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(uid, new Session(account[2]));
                return sessionLine(uid, request);
            }
            case "checkssn":
                return sessions.containsKey(request.optString("uid")) ? sessionLine(request.optString("uid"), request) : "N--\n";
            case "logout":
                return "Nlogout\n";
            default:
                return "NError: unknown command\n";
        }
    }

    private String sessionLine(String uid, JSONObject request) {
        Session session = sessions.get(uid);
        session.model = request.optString("model");
        String pushToken = request.optString("push_token", "--");
        if (!pushToken.equals("--")) {
            session.pushToken = pushToken;
        }
        return (session.pushToken == null ? "Y" : "N") + uid + "\n";
    }

    private static String page(String id, String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<div class=\"up_page\" id=\"" + id + "\"><h1>" + title + "</h1><p>" + text + "</p></div></body></html>\n";
    }

    public static void main(String[] args) throws IOException {
        Portal portal = new Portal(Integer.parseInt(args[0]), Paths.get("stubs/portal/accounts.txt"));
        System.out.println("Portal stand-in at " + portal.url());
    }
}
