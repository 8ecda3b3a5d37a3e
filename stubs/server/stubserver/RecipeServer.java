/*
 * Stand-in for the app's recipe server, which can't be had. A small local HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 for runs and tests. It looks only at the query parameters,
 * never at host or path, and computes every answer from its own data file
 * (stubs/server/recipes.json, made-up recipes) and the request. What it receives and the per-user
 * follows, favourites and collections are kept in memory for tests to check.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipeServer {

    private static final String SITE = "http://recipes.example";
    // A quantity at the start of an ingredient line: "1 1/2", "1/2", "0.5" or "12".
    private static final Pattern QUANTITY = Pattern.compile("^(\\d+ \\d+/\\d+|\\d+/\\d+|\\d+(?:\\.\\d+)?)(?=\\s|$)");

    private static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, List<String>>> collections = new ConcurrentHashMap<>();

    private static final Map<String, JSONObject> categories = new LinkedHashMap<>();
    private static final Map<String, JSONObject> recipes = new LinkedHashMap<>();
    private static byte[] png;
    private static volatile boolean unavailable;

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static HttpServer start(int port) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/recipes.json")), StandardCharsets.UTF_8));
        synchronized (recipes) {
            categories.clear();
            recipes.clear();
            JSONArray cats = data.getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                categories.put(cats.getJSONObject(i).getString("dbname"), cats.getJSONObject(i));
            }
            JSONArray recs = data.getJSONArray("recipes");
            for (int i = 0; i < recs.length(); i++) {
                recipes.put(recs.getJSONObject(i).getString("code"), recs.getJSONObject(i));
            }
        }
        png = Files.readAllBytes(Paths.get("stubs/server/placeholder.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", RecipeServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "recipe-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Recipe server on 127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    /** Raw query strings of every request received, oldest first. */
    public static List<String> received() {
        return received;
    }

    public static Set<String> follows(String user) {
        return follows.computeIfAbsent(userKey(user), k -> Collections.synchronizedSet(new TreeSet<>()));
    }

    public static Set<String> favourites(String user) {
        return favourites.computeIfAbsent(userKey(user), k -> Collections.synchronizedSet(new TreeSet<>()));
    }

    /** Recipe code to the collection names it was last synced with. */
    public static Map<String, List<String>> collections(String user) {
        return collections.computeIfAbsent(userKey(user), k -> new ConcurrentHashMap<>());
    }

    /** While set, every request is answered 503, as when the server is down. */
    public static void setUnavailable(boolean value) {
        unavailable = value;
    }

    public static void reset() {
        unavailable = false;
        received.clear();
        follows.clear();
        favourites.clear();
        collections.clear();
    }

    private static String userKey(String user) {
        return user == null || user.isEmpty() ? "guest" : user;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        received.add(query == null ? "" : query);
        Object[] reply;
        try {
            reply = unavailable ? error(503, "unavailable") : answer(params(query));
        } catch (Exception e) {
            reply = new Object[]{500, "text/plain", String.valueOf(e)};
        }
        byte[] body = reply[2] instanceof byte[] ? (byte[]) reply[2] : reply[2].toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
        exchange.sendResponseHeaders((Integer) reply[0], body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // a malformed escape keeps the raw value
            }
            map.put(key, value);
        }
        return map;
    }

    private static Object[] ok(Object body) {
        return new Object[]{200, body instanceof JSONObject ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", body};
    }

    private static Object[] error(int status, String message) {
        return new Object[]{status, "text/plain; charset=utf-8", message};
    }

    private static Object[] html(String title, String content) {
        return new Object[]{200, "text/html; charset=utf-8",
                "<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + content + "</body></html>"};
    }

    private static Object[] answer(Map<String, String> q) throws Exception {
        String user = userKey(q.get("user"));
        String code = q.getOrDefault("code", q.getOrDefault("page", ""));
        JSONObject recipe = recipes.get(code);
        if (q.containsKey("adjust")) return scale(recipe, q.get("adjust"));
        if (q.containsKey("mealplanner")) return ok("true");
        if (q.containsKey("followCat")) {
            String category = q.getOrDefault("category", "");
            if (!categories.containsKey(category)) return ok("false");
            if ("true".equals(q.get("follow"))) follows(user).add(category);
            else follows(user).remove(category);
            return ok("true");
        }
        if (q.containsKey("added_time")) {
            List<String> names = new ArrayList<>();
            for (String name : q.getOrDefault("collections", "").split(",")) {
                if (!name.isEmpty()) names.add(name);
            }
            if (names.isEmpty()) collections(user).remove(code);
            else collections(user).put(code, names);
            return ok("true");
        }
        if (q.containsKey("ing")) {
            if (recipe == null) return error(404, "no such recipe");
            return html("Converter", "<p>" + esc(q.get("ing")) + "</p><p>from " + esc(recipe.getString("name")) + "</p>");
        }
        switch (q.getOrDefault("type", "")) {
            case "onboard":
                return ok(new JSONObject().put("home", new JSONObject().put("topChips", topChips())));
            case "grid": {
                String page = q.getOrDefault("page", "home");
                if (!page.equals("home") && !categories.containsKey(page)) return error(404, "no such category");
                JSONArray list = new JSONArray();
                for (JSONObject r : recipes.values()) {
                    if (page.equals("home") || page.equals(r.optString("category"))) list.put(recipeJson(r));
                }
                JSONArray cats = new JSONArray();
                for (JSONObject c : categories.values()) cats.put(categoryJson(c));
                // The docked banner under a recipe: the cooking-mode page, which the app opens with
                // the recipe's code appended.
                JSONObject dock = new JSONObject().put("img", SITE + "/img?img=cookingmode")
                        .put("deeplink", SITE + "/cooking-mode?hidetoolbar=true").put("type", "cookingmode");
                return ok(new JSONObject().put("recipes", list).put("categories", cats).put("dock", dock));
            }
            case "recipe":
                if (recipe == null) return error(404, "no such recipe");
                return ok(new JSONObject().put("recipe", recipeJson(recipe)));
            case "attr": {
                if (recipe == null) return error(404, "no such recipe");
                String dbname = recipe.optString("category");
                String catName = categories.containsKey(dbname) ? categories.get(dbname).getString("name") : dbname;
                int count = 0;
                for (JSONObject r : recipes.values()) if (dbname.equals(r.optString("category"))) count++;
                String desc = recipe.optString("description");
                return ok(new JSONObject().put("attr", new JSONObject()
                        .put("title", "Explore " + catName)
                        .put("name", count + " " + catName + " recipe" + (count == 1 ? "" : "s"))
                        .put("desc", desc.isEmpty() ? "More dishes like " + recipe.getString("name") + "." : desc)
                        .put("deeplink", SITE + "/category/" + dbname)));
            }
            case "json": {
                if (recipe == null) return error(404, "no such recipe");
                JSONArray comments = recipe.optJSONArray("comments");
                if (comments == null) comments = new JSONArray();
                return ok(new JSONObject().put("count", String.valueOf(comments.length())).put("comments", comments));
            }
            case "setFavourite":
                if (recipe == null) return error(404, "no such recipe");
                if ("1".equals(q.get("favstatus"))) favourites(user).add(code);
                else if ("0".equals(q.get("favstatus"))) favourites(user).remove(code);
                else return error(400, "bad favstatus");
                return ok("true");
        }
        if (q.containsKey("img") || q.containsKey("onboarding")) return new Object[]{200, "image/png", png};
        if (q.containsKey("code")) {
            if (recipe == null) return error(404, "no such recipe");
            if (!q.containsKey("hidetoolbar")) {
                return html("Report " + recipe.getString("name"), "<form><textarea name=\"reason\"></textarea><input type=\"submit\" value=\"Send\"></form>");
            }
            StringBuilder steps = new StringBuilder("<ol>");
            JSONArray directions = recipe.optJSONArray("directions");
            for (int i = 0; directions != null && i < directions.length(); i++) {
                steps.append("<li>").append(esc(directions.getString(i))).append("</li>");
            }
            return html(recipe.getString("name"), steps.append("</ol>").toString());
        }
        // Tracking calls (shopping list and others) are only recorded.
        return ok("true");
    }

    /** Chip groups from the categories' "group" field, in the order of the data file. */
    private static JSONArray topChips() throws Exception {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject c : categories.values()) {
            groups.computeIfAbsent(c.optString("group", "More"), k -> new JSONArray())
                    .put(new JSONObject().put("name", c.getString("name")).put("category", c.getString("dbname")));
        }
        JSONArray chips = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
            chips.put(new JSONObject().put("name", group.getKey()).put("children", group.getValue()));
        }
        return chips;
    }

    private static JSONObject recipeJson(JSONObject source) throws Exception {
        JSONObject recipe = new JSONObject(source.toString());
        recipe.remove("comments");
        String code = recipe.getString("code");
        recipe.put("img", SITE + "/img?img=" + code);
        recipe.put("thumb", SITE + "/img?img=" + code + "&thumb=1");
        return recipe;
    }

    private static JSONObject categoryJson(JSONObject source) throws Exception {
        String dbname = source.getString("dbname");
        return new JSONObject().put("name", source.getString("name")).put("dbname", dbname).put("img", SITE + "/img?img=" + dbname);
    }

    /**
     * Scales the quantity at the start of each ingredient line by adjust / servings. The answer's
     * "ingredients" is a string holding the JSON array of the scaled lines.
     */
    private static Object[] scale(JSONObject recipe, String adjustText) throws Exception {
        if (recipe == null) return error(404, "no such recipe");
        int adjust, servings;
        try {
            adjust = Integer.parseInt(adjustText.trim());
            servings = Integer.parseInt(recipe.optString("servings").replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return error(400, "bad adjust or servings");
        }
        if (adjust <= 0 || servings <= 0) return error(400, "bad adjust or servings");
        JSONArray lines = recipe.getJSONArray("ingredients");
        JSONArray scaled = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            String line = lines.getString(i);
            Matcher m = QUANTITY.matcher(line);
            if (m.find()) {
                double amount = quantity(m.group(1)) * adjust / servings;
                line = format(amount, m.group(1).contains(".")) + line.substring(m.end());
            }
            scaled.put(line);
        }
        return ok(new JSONObject().put("ingredients", scaled.toString()));
    }

    private static double quantity(String text) {
        String[] parts = text.split(" ");
        double whole = parts.length == 2 ? Double.parseDouble(parts[0]) : 0;
        String last = parts[parts.length - 1];
        if (last.contains("/")) {
            String[] f = last.split("/");
            return whole + Double.parseDouble(f[0]) / Double.parseDouble(f[1]);
        }
        return whole + Double.parseDouble(last);
    }

    /**
     * Whole numbers and amounts of 10 or more are given whole; others as a fraction in halves,
     * thirds, quarters or eighths, else as a decimal.
     */
    private static String format(double amount, boolean decimal) {
        if (amount >= 10) return String.valueOf(Math.round(amount));
        long whole = (long) Math.floor(amount + 0.01);
        double rest = amount - whole;
        if (Math.abs(rest) < 0.01) return String.valueOf(whole);
        if (!decimal) {
            for (int d : Arrays.asList(2, 3, 4, 8)) {
                long n = Math.round(rest * d);
                if (n > 0 && n < d && Math.abs(rest - (double) n / d) < 0.01) {
                    return (whole > 0 ? whole + " " : "") + n + "/" + d;
                }
            }
        }
        return String.valueOf(Math.round(amount * 100) / 100.0);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
