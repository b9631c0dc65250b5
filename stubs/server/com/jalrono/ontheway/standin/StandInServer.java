/*
 * Stand-in for the app's outside servers, which can't be had here: the travel API (POST
 * {api}/entities/polylines, GET {api}/entities/{id}), the content API (GET
 * {rest}/content/namedentity/nearby/categoriedNamedEntity) and the directions service (GET
 * /directions). It answers from a data file of towns and places, computing each answer from the
 * request. Start: StandInServer <port> <data file>; the app's settings then point at
 * http://127.0.0.1:<port>/api, /rest and /directions.
 */
package com.jalrono.ontheway.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One handler serves every path; it reads the two data arrays loaded at construction and never
 * changes them, so requests share no other state.
 */
public class StandInServer implements HttpHandler {
    /**
     * Used both by the haversine distance and, through toRadians, as km per degree (about 111.19)
     * in the flat frame of alongTheRoute.
     */
    private static final double EARTH_RADIUS_KM = 6371;
    /**
     * Fields copied into each along-the-route entity, before its route distance is added.
     */
    private static final String ROUTE_KEYS = "_id,ns,c,la,ln,cn,rcw";
    /**
     * Read only by locate, which needs a string name and numeric la and ln in each town.
     */
    private final JSONArray towns;
    /**
     * Each place needs a string _id, an array c of categories and numeric la and ln; a missing one
     * throws, which handle answers with 400.
     */
    private final JSONArray places;

    /**
     * Throws JSONException when the data lacks either array, so start fails before any server is
     * created.
     */
    StandInServer(JSONObject data) throws JSONException {
        towns = data.getJSONArray("towns");
        places = data.getJSONArray("places");
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) answering from the data file. */
    public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
        // The whole file is read as UTF-8 and parsed before binding, so a missing or malformed
        // file means no server is created.
        StandInServer handler = new StandInServer(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        // A backlog of 0 lets the system pick its default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single root context hands every path to handle, which does its own routing.
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** Points the app's settings (Config) at a server started here. */
    public static void pointAppAt(HttpServer server) {
        // Reads the bound port, so a server started on port 0 is reached at the port actually
        // chosen; call it only after start.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("ontheway.travelApi", base + "/api");
        System.setProperty("ontheway.contentApi", base + "/rest");
        System.setProperty("ontheway.directionsUrl", base + "/directions");
    }

    public static void main(String[] args) throws Exception {
        // The port comes from the first argument and the data file from the second.
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            // The POST check must come before the entities prefix; a GET to polylines instead
            // reaches detail and looks up an id named polylines.
            if (path.equals("/api/entities/polylines") && exchange.getRequestMethod().equals("POST"))
                body = alongTheRoute(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
            else if (path.startsWith("/api/entities/"))
                body = detail(path.substring("/api/entities/".length()), query.get("keys")).toString();
            else if (path.equals("/rest/content/namedentity/nearby/categoriedNamedEntity"))
                body = nearby(query).toString();
            else if (path.equals("/directions"))
                body = directions(query.get("origin"), query.get("destination")).toString();
            else {
                // Unknown paths get 404 with an empty object.
                status = 404;
                body = "{}";
            }
        } catch (Exception e) {
            // Any failure, such as a missing parameter, a bad number or malformed JSON, becomes
            // 400; quote turns the exception text into a JSON string literal so the body stays
            // JSON.
            status = 400;
            body = JSONObject.quote(String.valueOf(e));
        }
        // The length is counted in UTF-8 bytes, not characters; no body is empty, so it is never
        // 0, which sendResponseHeaders would take to mean chunked.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream ends the exchange.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The places of any asked category within km of the route, with their distance from its start. */
    private JSONObject alongTheRoute(JSONObject request) throws JSONException {
        // The request needs categories as a comma-separated string, km as the allowed offset from
        // the route and points as steps with start_location and end_location.
        List<String> categories = Arrays.asList(request.getString("categories").split(","));
        double km = request.getDouble("km");
        JSONArray steps = request.getJSONArray("points");
        JSONArray found = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (!hasCategory(place, categories))
                continue;
            // before is the route length of the earlier steps, best the smallest offset so far and
            // along the route distance at that nearest point.
            double before = 0, best = Double.MAX_VALUE, along = 0;
            for (int s = 0; s < steps.length(); s++) {
                double[] a = point(steps.getJSONObject(s).getJSONObject("start_location"));
                double[] b = point(steps.getJSONObject(s).getJSONObject("end_location"));
                // A flat frame in km around the step's start is close enough for a step of a few km.
                double cos = Math.cos(Math.toRadians(a[0])), k = Math.toRadians(EARTH_RADIUS_KM);
                // b is the step and p the place, both taken relative to the step's start a, as x
                // east and y north in km.
                double bx = (b[1] - a[1]) * cos * k, by = (b[0] - a[0]) * k;
                double px = (place.getDouble("ln") - a[1]) * cos * k, py = (place.getDouble("la") - a[0]) * k;
                double length = Math.hypot(bx, by);
                // t projects p onto the step, clamped to 0..1 so the nearest point stays on the
                // segment; a zero-length step uses its start. Example: b = (10, 0) and p = (4, 3)
                // give t = 0.4, off = 3 and along = before + 4.
                double t = length == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / (length * length)));
                double off = Math.hypot(px - t * bx, py - t * by);
                // Strict comparison keeps the earlier step when two are equally near.
                if (off < best) {
                    best = off;
                    along = before + t * length;
                }
                before += length;
            }
            // The limit is inclusive; with no steps best stays at Double.MAX_VALUE, so nothing is
            // found.
            if (best <= km)
                found.put(pick(place, ROUTE_KEYS).put("distance", along));
        }
        return new JSONObject().put("entities", found);
    }

    /** The place's fields among the keys, or no entity for an unknown id. */
    private JSONObject detail(String id, String keys) throws JSONException {
        // Answers with an entities array in every case; an unknown id leaves it empty rather than
        // giving 404.
        JSONArray found = new JSONArray();
        JSONObject place = find(id);
        if (place != null)
            found.put(pick(place, keys));
        return new JSONObject().put("entities", found);
    }

    /** Per asked category, its places within radiusInKm, nearest first, at most limit. */
    private JSONObject nearby(Map<String, String> query) throws JSONException {
        // latlong is "lat,lng"; a missing latlong, radiusInKm, limit or type throws here, and
        // handle answers 400.
        String[] latLng = query.get("latlong").split(",");
        final double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
        double radius = Double.parseDouble(query.get("radiusInKm"));
        int limit = Integer.parseInt(query.get("limit"));
        JSONArray data = new JSONArray();
        // Each category is searched on its own, so a place in several asked categories is listed
        // under each.
        for (String category : query.get("type").split(",")) {
            final Map<JSONObject, Double> distances = new HashMap<JSONObject, Double>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                double d = distanceKm(lat, lng, place.getDouble("la"), place.getDouble("ln"));
                // The radius is inclusive.
                if (hasCategory(place, Collections.singletonList(category)) && d <= radius)
                    distances.put(place, d);
            }
            List<JSONObject> near = new ArrayList<JSONObject>(distances.keySet());
            // Nearest first; equally distant places come in the HashMap's order, which is
            // unspecified.
            Collections.sort(near, (x, y) -> Double.compare(distances.get(x), distances.get(y)));
            JSONArray items = new JSONArray();
            // limit caps the list; 0 gives none, and a negative limit makes subList throw, giving
            // 400.
            for (JSONObject place : near.subList(0, Math.min(limit, near.size()))) {
                JSONObject item = pick(place, query.get("keys"));
                // The picked _id, if any, is replaced by the form {"$oid": id}.
                items.put(item.put("_id", new JSONObject().put("$oid", place.getString("_id"))));
            }
            // A category with no place in range is left out, so data can be an empty array.
            if (items.length() > 0)
                data.put(new JSONObject().put(category, new JSONObject().put("items", items)));
        }
        return new JSONObject().put("data", data);
    }

    /** The straight route between two towns or "lat,lng" points, in steps of at most 10 km. */
    private JSONObject directions(String origin, String destination) throws JSONException {
        double[] from = locate(origin), to = locate(destination);
        // An unknown town or a missing parameter still answers 200, with status NOT_FOUND and no
        // routes.
        if (from == null || to == null)
            return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray());
        double km = distanceKm(from[0], from[1], to[0], to[1]);
        // Equal steps of at most 10 km, at least one: 25 km gives 3 steps of about 8.3 km, and the
        // same point twice gives one step of length 0.
        int n = Math.max(1, (int) Math.ceil(km / 10));
        JSONArray steps = new JSONArray();
        // Step ends are straight interpolations in latitude and longitude, not points on the great
        // circle whose length km is.
        for (int i = 0; i < n; i++)
            steps.put(new JSONObject().put("start_location", location(from, to, (double) i / n))
                    .put("end_location", location(from, to, (double) (i + 1) / n)));
        // text is whole km and value metres, so 25.4 km gives "25 km" and 25400; the addresses
        // echo the request strings.
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("text", Math.round(km) + " km").put("value", Math.round(km * 1000)))
                .put("start_address", origin).put("end_address", destination)
                .put("start_location", location(from, to, 0)).put("end_location", location(from, to, 1))
                .put("steps", steps);
        // One route holding one leg.
        return new JSONObject().put("status", "OK")
                .put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
    }

    private double[] locate(String place) throws JSONException {
        if (place == null)
            return null;
        String[] latLng = place.split(",");
        // Two comma parts of digits and dots, each trimmed and with an optional leading minus, are
        // read as coordinates; anything else is taken as a town name.
        if (latLng.length == 2 && latLng[0].trim().matches("-?[0-9.]+") && latLng[1].trim().matches("-?[0-9.]+"))
            return new double[]{Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())};
        // Town names match case-insensitively after trimming; the first match wins, and no match
        // gives null.
        for (int i = 0; i < towns.length(); i++) {
            JSONObject town = towns.getJSONObject(i);
            if (town.getString("name").equalsIgnoreCase(place.trim()))
                return new double[]{town.getDouble("la"), town.getDouble("ln")};
        }
        return null;
    }

    private static JSONObject location(double[] from, double[] to, double t) throws JSONException {
        // t = 0 gives from and t = 1 gives to.
        return new JSONObject().put("lat", from[0] + t * (to[0] - from[0])).put("lng", from[1] + t * (to[1] - from[1]));
    }

    private static double[] point(JSONObject location) throws JSONException {
        return new double[]{location.getDouble("lat"), location.getDouble("lng")};
    }

    private JSONObject find(String id) throws JSONException {
        for (int i = 0; i < places.length(); i++) {
            // First place whose _id string equals the id exactly.
            if (places.getJSONObject(i).getString("_id").equals(id))
                return places.getJSONObject(i);
        }
        return null;
    }

    private static boolean hasCategory(JSONObject place, List<String> categories) throws JSONException {
        JSONArray c = place.getJSONArray("c");
        for (int i = 0; i < c.length(); i++) {
            // True when any of the place's categories is among those asked.
            if (categories.contains(c.getString(i)))
                return true;
        }
        return false;
    }

    /** A copy of the place with only the comma-separated keys that it has. */
    private static JSONObject pick(JSONObject place, String keys) throws JSONException {
        JSONObject picked = new JSONObject();
        // Keys the place lacks are skipped; a null keys string throws here.
        for (String key : keys.split(",")) {
            if (place.has(key))
                picked.put(key, place.get(key));
        }
        return picked;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        // Haversine great-circle distance: one degree of latitude gives 2 × 6371 × asin(sin 0.5°),
        // about 111.19 km.
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        // No query string gives an empty map.
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without = or with an empty name are dropped, and a repeated name keeps its
                // last value; URLDecoder also turns + into a space.
                if (eq > 0)
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
