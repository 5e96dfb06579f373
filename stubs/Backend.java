// Stand-in for the shop's backend server, which can't be had here: it keeps the orders in memory,
// loaded at start from stubs/orders.txt, and answers the app's six server calls from that state.
// Start it from the project's root: java stubs/Backend.java [port] [seed file]   (8080 and stubs/orders.txt by default)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    static class Order {
        String id, name, phone, orderList, lat, lng, jobType, fee, otp;
        String status = "open";
        String agent = "";
    }

    static final Map<String, Order> orders = new LinkedHashMap<>();
    /** Each payment: orderid, agent, da, payment, paystatus. */
    static final List<String[]> payments = new ArrayList<>();
    static final Map<String, String> positions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/orders.txt"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            Order o = new Order();
            o.id = f[0]; o.name = f[1]; o.phone = f[2]; o.orderList = f[3]; o.lat = f[4]; o.lng = f[5];
            o.jobType = f[6]; o.fee = f[7]; o.otp = f[8];
            orders.put(o.id, o);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("Backend listening on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nv = pair.split("=", 2);
            if (nv.length == 2) {
                form.put(nv[0], URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
            }
        }
        String answer = answer(exchange.getRequestURI().getPath().substring(1), form);
        byte[] body = (answer == null ? "unknown call" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String action, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        Order o = orders.get(p.getOrDefault("orderid", ""));
        List<String> rows = new ArrayList<>();
        switch (action) {
            case "payments":
                for (String[] pay : payments) {
                    if (pay[1].equals(uid)) {
                        rows.add(json("orderid", pay[0], "da", pay[2], "payment", pay[3], "paystatus", pay[4]));
                    }
                }
                return "{\"payments\":" + rows + "}";
            case "nearby":
                positions.put(uid, p.get("lat") + "," + p.get("lng"));
                for (Order open : orders.values()) {
                    if (open.status.equals("open")) {
                        rows.add(json("orderid", open.id, "phone", open.phone, "orderlist", open.orderList,
                                "lat", open.lat, "lng", open.lng, "jobtype", open.jobType, "deliveryfees", open.fee));
                    }
                }
                return "{\"orders\":" + rows + "}";
            case "pick":
                if (o == null || !o.status.equals("open") || uid.isEmpty()) {
                    return "0";
                }
                o.status = "picked";
                o.agent = uid;
                return "1";
            case "myorders":
                for (Order mine : orders.values()) {
                    if (mine.status.equals("picked") && mine.agent.equals(uid)) {
                        rows.add(json("orderid", mine.id, "phone", mine.phone, "name", mine.name,
                                "orderlist", mine.orderList, "lat", mine.lat, "lng", mine.lng, "otp", mine.otp));
                    }
                }
                return "{\"orders\":" + rows + "}";
            case "deliver":
                if (o == null || !o.status.equals("picked")) {
                    return "0";
                }
                o.status = "delivered";
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                payments.add(new String[]{o.id, o.agent, now, o.fee, "unpaid"});
                return "1";
            case "cancel":
                if (o == null || !o.status.equals("picked") || !o.agent.equals(uid) || p.getOrDefault("reason", "").isEmpty()) {
                    return "0";
                }
                o.status = "cancelled";
                return "1";
            default:
                return null;
        }
    }

    /** A JSON object of the names and values given in pairs, every value a string. */
    static String json(String... nameValues) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < nameValues.length; i += 2) {
            s.append(i == 0 ? "" : ",").append('"').append(nameValues[i]).append("\":\"")
                    .append(nameValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return s.append('}').toString();
    }
}
