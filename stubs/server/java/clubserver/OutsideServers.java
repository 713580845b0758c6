// Replacement of the outside APIs the app calls (Foursquare venues and check-ins, Twitter upload and statuses,
// Instagram token and recent media, VK wall posts and photos), served by ClubServer on the same port under /foursquare, /twitter,
// /instagram, /vk.
package clubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Venues are the data file's clubs (id "venue" + club id, name the club's title); a search gives those within
 * the radius of ll whose name holds the query, nearest first. Check-ins, uploaded media, posted statuses and
 * Instagram posts are kept in the lists below.
 */
public class OutsideServers {
    public static final String FOURSQUARE = "/foursquare/v2";
    public static final String TWITTER_UPLOAD = "/twitter/upload";
    public static final String TWITTER_API = "/twitter/api";
    public static final String INSTAGRAM = "/instagram";
    /** In place of https://api.vk.com, which VK's SDK names itself. */
    public static final String VK = "/vk";
    /** The upload server that photos.getWallUploadServer names (on VK's API host, which the phone resolves here). */
    static final String VK_UPLOAD = "/upload/wall";
    /** Twitter's status length. */
    static final int TWEET_LENGTH = 140;

    /** Check-ins: {venueId, shout, token}. */
    public final List<JsonObject> checkins = new ArrayList<>();
    /** Uploaded media id -> size of the request body. */
    public final Map<String, Integer> media = new LinkedHashMap<>();
    /** Posted statuses: {status, media_ids, authorization}. */
    public final List<JsonObject> tweets = new ArrayList<>();
    /** Instagram posts, as the Instagram app publishes them: {caption, created_time (s), token}. */
    public final List<JsonObject> instagramPosts = new ArrayList<>();
    private final Map<String, String> mInstagramTokens = new HashMap<>();
    /** VK wall posts: {post_id, owner_id, message, attachments}. */
    public final List<JsonObject> wallPosts = new ArrayList<>();
    /** Photos uploaded to VK's upload server, id -> size of the request body; saved ones are removed. */
    private final Map<String, Integer> mVkUploads = new HashMap<>();
    private final Map<String, String> mVkTokens = new HashMap<>();
    private final ClubState mState;
    private long mNextId = 1;

    OutsideServers(ClubState state) {
        mState = state;
    }

    static boolean handles(String path) {
        return path.startsWith(FOURSQUARE + "/") || path.startsWith("/twitter/") || path.startsWith(INSTAGRAM + "/")
                || path.startsWith(VK + "/");
    }

    JsonElement dispatch(String method, String path, String query, String authorization, String body) {
        Map<String, String> p = params(query);
        if (method.equals("POST") && !path.startsWith(TWITTER_UPLOAD) && !path.equals(VK + VK_UPLOAD)) p.putAll(params(body));
        String route = method + " " + path;
        if (route.equals("GET " + FOURSQUARE + "/venues/search")) return envelope("venues", venues(p));
        if (route.equals("POST " + FOURSQUARE + "/checkins/add")) return envelope("checkin", checkIn(p));
        if (route.equals("POST " + TWITTER_UPLOAD + "/1.1/media/upload.json")) return upload(authorization, body);
        if (route.equals("POST " + TWITTER_API + "/1.1/statuses/update.json")) return tweet(authorization, p);
        if (route.equals("POST " + INSTAGRAM + "/oauth/access_token")) return instagramToken(p);
        if (route.equals("GET " + INSTAGRAM + "/v1/users/self/media/recent/")) return recentMedia(p);
        if (route.equals("POST " + VK + "/method/wall.post")) return wallPost(p);
        if (route.equals("POST " + VK + "/method/photos.getWallUploadServer")) return vkUploadServer(p);
        if (route.equals("POST " + VK + VK_UPLOAD)) return vkUpload(body);
        if (route.equals("POST " + VK + "/method/photos.saveWallPhoto")) return vkSavePhoto(p);
        throw new ClubState.ApiError(404, 0, "no route " + route);
    }

    // ---- Foursquare

    private JsonArray venues(Map<String, String> p) {
        foursquareToken(p);
        String[] ll = p.getOrDefault("ll", "").split(",");
        if (ll.length != 2) throw new ClubState.ApiError(400, 400, "ll is not set");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        double radius = Double.parseDouble(p.getOrDefault("radius", "1000"));
        String query = p.getOrDefault("query", "").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : mState.arr("clubs")) {
            JsonObject club = e.getAsJsonObject();
            JsonArray at = club.getAsJsonArray("coordinatesLatLong");
            double distance = distance(lat, lng, at.get(0).getAsDouble(), at.get(1).getAsDouble());
            String name = ClubState.str(club, "title");
            if (distance <= radius && name.toLowerCase().contains(query)) {
                JsonObject venue = new JsonObject();
                venue.addProperty("id", "venue" + ClubState.str(club, "id"));
                venue.addProperty("name", name);
                JsonObject location = new JsonObject();
                location.addProperty("lat", at.get(0).getAsDouble());
                location.addProperty("lng", at.get(1).getAsDouble());
                location.addProperty("distance", Math.round(distance));
                venue.add("location", location);
                found.add(venue);
            }
        }
        found.sort((a, b) -> Long.compare(a.getAsJsonObject("location").get("distance").getAsLong(),
                b.getAsJsonObject("location").get("distance").getAsLong()));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    private JsonObject checkIn(Map<String, String> p) {
        String token = foursquareToken(p);
        String venueId = p.getOrDefault("venueId", "");
        if (!venueId.startsWith("venue") || mState.find("clubs", venueId.substring(5)) == null) {
            throw new ClubState.ApiError(400, 400, "no venue " + venueId);
        }
        JsonObject checkin = new JsonObject();
        checkin.addProperty("id", String.valueOf(mNextId++));
        checkin.addProperty("venueId", venueId);
        checkin.addProperty("shout", p.getOrDefault("shout", ""));
        checkin.addProperty("token", token);
        checkins.add(checkin);
        return checkin;
    }

    private static String foursquareToken(Map<String, String> p) {
        String token = p.get("oauth_token");
        // Any non-empty oauth_token is accepted here, whereas Foursquare itself rejects tokens it
        // did not issue.
        if (token == null || token.isEmpty()) throw new ClubState.ApiError(401, 401, "oauth_token is not set");
        return token;
    }

    private static JsonObject envelope(String name, JsonElement value) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject response = new JsonObject();
        response.add(name, value);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("response", response);
        return o;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(h));
    }

    // ---- Twitter

    private JsonObject upload(String authorization, String body) {
        twitterAuthorization(authorization);
        if (!body.contains("name=\"media\"")) throw twitterError(400, 38, "media parameter is missing");
        String id = String.valueOf(710000000000000000L + mNextId++);
        media.put(id, body.length());
        JsonObject o = new JsonObject();
        o.addProperty("media_id", Long.parseLong(id));
        o.addProperty("media_id_string", id);
        return o;
    }

    private JsonObject tweet(String authorization, Map<String, String> p) {
        twitterAuthorization(authorization);
        String status = p.getOrDefault("status", "");
        if (status.isEmpty()) throw twitterError(400, 170, "Missing required parameter: status");
        if (status.codePointCount(0, status.length()) > TWEET_LENGTH) throw twitterError(403, 186, "Status is over 140 characters");
        // Duplicates are matched against every stored status, whatever authorization posted it,
        // whereas Twitter rejects a duplicate only when the same account posted it.
        for (JsonObject t : tweets) {
            if (ClubState.str(t, "text").equals(status)) throw twitterError(403, 187, "Status is a duplicate");
        }
        String mediaIds = p.get("media_ids");
        if (mediaIds != null) {
            for (String id : mediaIds.split(",")) {
                if (!media.containsKey(id)) throw twitterError(400, 324, "media id " + id + " not found");
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("id_str", String.valueOf(720000000000000000L + mNextId++));
        t.addProperty("text", status);
        t.addProperty("media_ids", mediaIds);
        t.addProperty("authorization", authorization);
        tweets.add(t);
        return t;
    }

    private static void twitterAuthorization(String authorization) {
        // Only the presence of oauth_token=" in the header is checked, whereas Twitter also
        // verifies the OAuth 1.0a signature, timestamp and nonce.
        if (authorization == null || !authorization.contains("oauth_token=\"")) throw twitterError(401, 89, "Invalid or expired token");
    }

    private static ClubState.ApiError twitterError(int status, int code, String message) {
        return new ClubState.ApiError(status, code, message);
    }

    // ---- Instagram

    private JsonObject instagramToken(Map<String, String> p) {
        String code = p.get("code");
        // Only code and client_id are required here, whereas Instagram's token exchange also
        // requires client_secret, grant_type and redirect_uri.
        if (code == null || code.isEmpty() || p.get("client_id") == null) {
            throw new ClubState.ApiError(400, 400, "Missing code or client_id");
        }
        String token = "ig-" + code;
        mInstagramTokens.put(token, p.get("client_id"));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        return o;
    }

    /** The Instagram app's part: publishes a post for the member holding the token. */
    public synchronized void postToInstagram(String token, String caption, long createdTimeSeconds) {
        JsonObject post = new JsonObject();
        post.addProperty("caption", caption);
        post.addProperty("created_time", createdTimeSeconds);
        post.addProperty("token", token);
        instagramPosts.add(post);
    }

    private JsonObject recentMedia(Map<String, String> p) {
        String token = p.get("access_token");
        if (token == null || !mInstagramTokens.containsKey(token)) throw new ClubState.ApiError(400, 400, "invalid access_token");
        long min = Long.parseLong(p.getOrDefault("min_timestamp", "0"));
        JsonArray data = new JsonArray();
        for (int i = instagramPosts.size() - 1; i >= 0; i--) {
            JsonObject post = instagramPosts.get(i);
            long created = post.get("created_time").getAsLong();
            if (token.equals(ClubState.str(post, "token")) && created >= min) {
                JsonObject m = new JsonObject();
                m.addProperty("created_time", String.valueOf(created));
                JsonObject caption = new JsonObject();
                caption.addProperty("text", ClubState.str(post, "caption"));
                m.add("caption", caption);
                data.add(m);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    // ---- VK

    /** The part of VK's sign-in page: the member with this id signs in; the page hands the token back in its redirect. */
    public synchronized String signInToVk(String userId) {
        String token = "vk-" + mNextId++;
        mVkTokens.put(token, userId);
        return token;
    }

    /** VK answers 200 with {response} or {error: {error_code, error_msg, request_params}}. */
    private static JsonObject vkAnswer(String method, JsonElement response, int errorCode, String errorMessage) {
        JsonObject o = new JsonObject();
        if (response != null) {
            o.add("response", response);
            return o;
        }
        JsonObject error = new JsonObject();
        error.addProperty("error_code", errorCode);
        error.addProperty("error_msg", errorMessage);
        JsonObject param = new JsonObject();
        param.addProperty("key", "method");
        param.addProperty("value", method);
        JsonArray requestParams = new JsonArray();
        requestParams.add(param);
        error.add("request_params", requestParams);
        o.add("error", error);
        return o;
    }

    private JsonObject wallPost(Map<String, String> p) {
        String owner = mVkTokens.get(p.get("access_token"));
        if (owner == null) return vkAnswer("wall.post", null, 5, "User authorization failed: invalid access_token.");
        for (String attachment : p.getOrDefault("attachments", "").split(",")) {
            if (attachment.startsWith("photo") && !attachment.startsWith("photo" + owner + "_")) {
                return vkAnswer("wall.post", null, 100, "One of the parameters specified was missing or invalid: attachments");
            }
        }
        JsonObject post = new JsonObject();
        post.addProperty("post_id", mNextId++);
        post.addProperty("owner_id", owner);
        post.addProperty("message", p.getOrDefault("message", ""));
        post.addProperty("attachments", p.getOrDefault("attachments", ""));
        wallPosts.add(post);
        JsonObject response = new JsonObject();
        response.add("post_id", post.get("post_id"));
        return vkAnswer("wall.post", response, 0, null);
    }

    private JsonObject vkUploadServer(Map<String, String> p) {
        String owner = mVkTokens.get(p.get("access_token"));
        if (owner == null) return vkAnswer("photos.getWallUploadServer", null, 5, "User authorization failed: invalid access_token.");
        JsonObject response = new JsonObject();
        response.addProperty("upload_url", "https://api.vk.com" + VK_UPLOAD);
        response.addProperty("album_id", -14);
        response.addProperty("user_id", Long.parseLong(owner));
        return vkAnswer("photos.getWallUploadServer", response, 0, null);
    }

    /** The upload server answers without the {response} envelope. */
    private JsonObject vkUpload(String body) {
        JsonObject o = new JsonObject();
        o.addProperty("server", 1);
        // The server number and hash are fixed values here, whereas VK's upload server returns
        // values tied to the upload.
        o.addProperty("hash", "h");
        if (!body.contains("name=\"file")) {
            o.addProperty("photo", "[]");
            return o;
        }
        String id = String.valueOf(mNextId++);
        mVkUploads.put(id, body.length());
        o.addProperty("photo", id);
        return o;
    }

    private JsonObject vkSavePhoto(Map<String, String> p) {
        String owner = mVkTokens.get(p.get("access_token"));
        if (owner == null) return vkAnswer("photos.saveWallPhoto", null, 5, "User authorization failed: invalid access_token.");
        // Only the token and photo id are checked, and the server and hash parameters are ignored,
        // whereas VK's photos.saveWallPhoto requires server, photo and hash exactly as the upload
        // server returned them.
        String id = p.getOrDefault("photo", "");
        if (mVkUploads.remove(id) == null) return vkAnswer("photos.saveWallPhoto", null, 100, "One of the parameters specified was missing or invalid: photo");
        JsonObject photo = new JsonObject();
        photo.addProperty("id", Long.parseLong(id));
        photo.addProperty("owner_id", Long.parseLong(owner));
        photo.addProperty("album_id", -14);
        JsonArray response = new JsonArray();
        response.add(photo);
        return vkAnswer("photos.saveWallPhoto", response, 0, null);
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
