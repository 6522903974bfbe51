// Stand-in for the app's backend and for its one-time-code sign-in service, neither of which can
// be had here: a small working replacement on 127.0.0.1 with its state in memory, seeded from
// seed.txt beside it. It routes by script name, whatever host or folder the app's URL names, and
// answers JSON with "success" and "code" as models/ApiResponse reads them. A sign-in code is
// printed on this server's output, where a phone would get it by SMS.
// Start: java stubs/server/stubserver/StubServer.java [port]   (run from the project's root)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer {

    static final Path SEED = Path.of("stubs/server/stubserver/seed.txt");

    final List<Map<String, Object>> campaigns = new ArrayList<>();
    final List<Map<String, Object>> rules = new ArrayList<>();
    final Map<String, List<String>> states = new LinkedHashMap<>();

    /** Codes sent by SMS, by mobile number: what a phone would receive. */
    public final Map<String, String> sms = new HashMap<>();
    final Map<String, String[]> signins = new HashMap<>(); // state -> mobile, code
    final Map<String, String> userIds = new HashMap<>(); // mobile -> user id
    final Map<String, String> tokens = new HashMap<>(); // user id -> token
    final Map<String, Map<String, Object>> profiles = new HashMap<>();
    final List<Map<String, Object>> statuses = new ArrayList<>();
    public final Map<String, Set<String>> myApps = new HashMap<>();
    public final List<Map<String, Object>> dataUsage = new ArrayList<>();

    final SecureRandom random = new SecureRandom();
    final HttpServer server;

    public StubServer(int port) throws IOException {
        for (String line : Files.readAllLines(SEED)) {
            String[] f = line.split("\\|");
            if (f[0].equals("campaign")) {
                campaigns.add(object("id", Integer.parseInt(f[1]), "type", Integer.parseInt(f[2]), "name", f[3],
                        "app_package", f[4], "title", f[5], "description", f[6], "amount", f[7],
                        "start_date", f[8], "end_date", f[9], "url", f[10]));
            } else if (f[0].equals("rule")) {
                rules.add(object("id", Integer.parseInt(f[1]), "campaign_id", Integer.parseInt(f[2]),
                        "type", Integer.parseInt(f[3]), "value", Integer.parseInt(f[4]), "amount", f[5], "title", f[6]));
            } else if (f[0].equals("state")) {
                states.put(f[1], List.of(f[2].split(",")));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + stub.port());
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        // Taken raw: the sign-in URLs' "//signin" would otherwise be read as a host name.
        String path = exchange.getRequestURI().toString().replaceAll("[?].*", "").replaceAll("/+$", "");
        if (path.startsWith("/icon/")) {
            send(exchange, "image/png", icon(path));
            return;
        }
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String script = path.endsWith("signin/validate/otp") ? "validateOtp"
                : path.endsWith("signin/otp") ? "otp"
                : path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, Object> answer = answer(script, p, host);
        send(exchange, "application/json", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    Map<String, Object> answer(String script, Map<String, String> p, String host) {
        switch (script) {
            case "otp": {
                String mobile = p.getOrDefault("phone", "");
                if (mobile.isEmpty()) return fail(400);
                String code = String.format("%06d", random.nextInt(1000000));
                String state = UUID.randomUUID().toString();
                signins.put(state, new String[]{mobile, code});
                sms.put(mobile, code);
                System.out.println("SMS to " + mobile + ": your sign-in code is " + code);
                return ok("state", state);
            }
            case "validateOtp": {
                String[] signin = signins.get(p.getOrDefault("state", ""));
                if (signin == null || !signin[1].equals(p.get("otp"))) return fail(401);
                signins.remove(p.get("state"));
                String userId = userIds.computeIfAbsent(signin[0], m -> String.valueOf(1000 + userIds.size()));
                String token = UUID.randomUUID().toString();
                tokens.put(userId, token);
                return ok("access_token", token, "user_id", userId,
                        "expires", String.valueOf(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
            }
            case "getStates":
                return ok("states", new ArrayList<>(states.keySet()));
            case "getCities":
                return ok("cities", states.getOrDefault(p.getOrDefault("state", ""), List.of()));
            case "getCampaigns":
            case "getSurveys": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> c : campaigns) {
                    if (((int) c.get("type") == 3) == script.equals("getSurveys")) list.add(withIcon(c, host));
                }
                return ok("campaigns", list);
            }
            case "getCampaignRules": {
                int campaignId = number(p, "campaign_id");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> r : rules) {
                    if ((int) r.get("campaign_id") == campaignId) list.add(r);
                }
                return ok("rules", list);
            }
        }

        // Everything below acts for a signed-in user, named by "user_id" ("id" for registerUser).
        String userId = p.getOrDefault(script.equals("registerUser") ? "id" : "user_id", "");
        if (!p.getOrDefault("token", "").equals(tokens.get(userId))) return fail(401);
        switch (script) {
            case "checkProfile":
                return ok("exists", profiles.containsKey(userId));
            case "registerUser": {
                Map<String, Object> profile = new LinkedHashMap<>(p);
                profile.remove("token");
                profiles.put(userId, profile);
                return ok();
            }
            case "myProfile": {
                Map<String, Object> profile = profiles.get(userId);
                if (profile == null) return fail(404);
                return ok("profile", object("user_name", profile.get("user_name"), "city", profile.get("city"),
                        "state", profile.get("state"), "operator", profile.get("operator")));
            }
            case "getCampaign": {
                Map<String, Object> c = campaign(number(p, "campaign_id"));
                return c == null ? fail(404) : ok("campaign", withIcon(c, host));
            }
            case "appStatus":
                return appStatus(userId, p);
            case "getInstalledCampaigns": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> s : statuses) {
                    if (s.get("user_id").equals(userId)) {
                        list.add(object("id", s.get("id"), "app_package", campaign((int) s.get("campaign_id")).get("app_package"),
                                "campaign_id", s.get("campaign_id"), "rule_type", s.get("rule_type"), "status", s.get("status")));
                    }
                }
                return ok("apps", list);
            }
            case "updateData":
                dataUsage.add(object("user_id", userId, "campaign_id", number(p, "campaign_id"), "data", p.get("data")));
                return ok();
            case "myApps":
                myApps.computeIfAbsent(userId, u -> new LinkedHashSet<>()).add(p.getOrDefault("app_data", ""));
                return ok();
            case "cashEarned":
                return cashEarned(userId, host);
        }
        return fail(404);
    }

    Map<String, Object> appStatus(String userId, Map<String, String> p) {
        int campaignId = number(p, "campaign_id");
        switch (p.getOrDefault("action", "")) {
            case "INSTALL":
                if (campaign(campaignId) == null) return fail(404);
                statuses.add(object("id", statuses.size() + 1, "user_id", userId, "campaign_id", campaignId,
                        "rule_type", number(p, "rule_type"), "status", number(p, "status"),
                        "transaction_id", p.get("transaction_id"), "installed_on", new Date()));
                return ok();
            case "GET": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> s : statuses) {
                    if (s.get("user_id").equals(userId) && (int) s.get("campaign_id") == campaignId) {
                        list.add(object("id", s.get("id"), "campaign_id", campaignId,
                                "rule_type", s.get("rule_type"), "status", s.get("status")));
                    }
                }
                return ok("status", list);
            }
            case "UPDATE":
                for (Map<String, Object> s : statuses) {
                    if (s.get("user_id").equals(userId) && s.get("id").equals(number(p, "id"))) {
                        s.put("status", number(p, "status"));
                        return ok();
                    }
                }
                return fail(404);
        }
        return fail(400);
    }

    /** Campaigns with completed rules: the amount is the sum of those rules' amounts. */
    Map<String, Object> cashEarned(String userId, String host) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : campaigns) {
            Set<Object> completed = new LinkedHashSet<>();
            Date installedOn = null;
            for (Map<String, Object> s : statuses) {
                if (s.get("user_id").equals(userId) && s.get("campaign_id").equals(c.get("id"))) {
                    if ((int) s.get("status") != 0) completed.add(s.get("rule_type"));
                    if (installedOn == null) installedOn = (Date) s.get("installed_on");
                }
            }
            int amount = 0;
            for (Map<String, Object> r : rules) {
                if (r.get("campaign_id").equals(c.get("id")) && completed.contains(r.get("type"))) {
                    amount += Integer.parseInt((String) r.get("amount"));
                }
            }
            if (!completed.isEmpty()) {
                list.add(object("icon", withIcon(c, host).get("icon"), "title", c.get("title"), "amount", amount,
                        "campaign_id", c.get("id"),
                        "installed_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(installedOn)));
            }
        }
        return ok("apps", list);
    }

    Map<String, Object> campaign(int id) {
        for (Map<String, Object> c : campaigns) {
            if ((int) c.get("id") == id) return c;
        }
        return null;
    }

    static Map<String, Object> withIcon(Map<String, Object> campaign, String host) {
        Map<String, Object> c = new LinkedHashMap<>(campaign);
        c.put("icon", host + "/icon/" + campaign.get("id") + ".png");
        return c;
    }

    /** A plain square placeholder whose colour follows the campaign id. */
    static byte[] icon(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static int number(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.getOrDefault(key, ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> map = object("success", true, "code", 200);
        map.putAll(object(keysAndValues));
        return map;
    }

    static Map<String, Object> fail(int code) {
        return object("success", false, "code", code);
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) value) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(o));
            }
            return sb.append(']').toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
