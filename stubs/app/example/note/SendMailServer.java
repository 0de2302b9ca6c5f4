// Stand-in for the app's mail endpoint (https://app.example/note/sendmail.php), which can't be reached from here.
// A small local HTTP server on 127.0.0.1: POST sendmail.php takes the form fields "email" and "password", records
// the mail it would send and answers with a JSON string, since the app reads the body as Call<String> through Gson.
// Point the app at it with the system property pinit.api.url = baseUrl(). Run alone: java app.example.note.SendMailServer [port]
package app.example.note;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SendMailServer {

    /** A mail the server would have sent. */
    public static class Mail {
        public final String to;
        public final String text;

        Mail(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    public final List<Mail> sent = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Starts at once; port 0 takes any free port. */
    public SendMailServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/note/sendmail.php", this::sendMail);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/note/";
    }

    public void stop() {
        server.stop(0);
    }

    private void sendMail(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        String email = form.get("email");
        String password = form.get("password");
        if (!"POST".equals(exchange.getRequestMethod()) || email == null || email.isEmpty() || password == null) {
            answer(exchange, 400, "\"Missing email\"");
            return;
        }
        sent.add(new Mail(email, "Your passcode is " + password));
        answer(exchange, 200, "\"Your passcode has been sent to " + email + "\"");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SendMailServer server = new SendMailServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Mail endpoint stand-in at " + server.baseUrl());
    }
}
