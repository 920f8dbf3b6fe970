// Stands in for the app's own server (an ASP.NET-style web API with an OAuth token endpoint), which
// can't be had. A plain JDK HTTP server on 127.0.0.1 that holds its data in memory and answers the
// endpoints the app calls with the fields the app reads, taken from what it has stored. Google's
// geocode calls are answered from the places it has learned (a zip code with the point it was
// given at) and the venues it holds, a point by the nearest of them. The store's version check
// (api/market?app=) is answered with the version of the app's listing it holds. Any other path is
// an image: a stored upload, or a generated placeholder.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

    /** Answers one API call; the result is written as JSON (null: an empty 200). */
    public interface Handler {
        Object handle(Req r) throws IOException;
    }

    /** An answer other than 200, with its JSON body. */
    public static class Fail extends RuntimeException {
        final int status;
        final Object body;

        public Fail(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    /** One request: its path arguments, query/form/JSON parameters, uploaded files and caller. */
    public static class Req {
        public List<String> args = Collections.emptyList();
        public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        /** Every value of a multipart field, in order, for fields sent more than once. */
        public final Map<String, List<String>> all = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, List<byte[]>> allFiles = new HashMap<>();
        public Map<String, Object> user;
        public String token;

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        public long l(String key) {
            try {
                return Long.parseLong(p(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public double d(String key) {
            try {
                return Double.parseDouble(p(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public long me() {
            return num(user, "UserProfileId");
        }
    }

    static final String DEFAULT_PICTURE = "/uploads/default-profile-image.png";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // Everything the server holds. Records are maps keyed by the JSON names the app reads.
    public final List<Map<String, Object>> users = new ArrayList<>();
    public final Map<String, Long> tokens = new HashMap<>();
    public final List<Map<String, Object>> albums = new ArrayList<>();
    public final List<Map<String, Object>> photos = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<Map<String, Object>> places = new ArrayList<>();
    public final List<Map<String, Object>> appOpens = new ArrayList<>();
    public final List<Map<String, Object>> activities = new ArrayList<>();
    public final List<Map<String, Object>> messages = new ArrayList<>();
    public final List<Map<String, Object>> notifications = new ArrayList<>();
    public final List<Map<String, Object>> circles = new ArrayList<>();
    public final List<Map<String, Object>> privacyBubbles = new ArrayList<>();
    // The server's catalogues: reactions (ids and names as the feed adapter shows them) and the
    // share-location modes of the map settings.
    public final List<Map<String, Object>> emotions = new ArrayList<>();
    public final List<Map<String, Object>> mapSettings = new ArrayList<>();
    static final long DEFAULT_MAP_SETTING = 2;
    // The version of the app's store listing; by default the manifest's versionName, so no update is offered.
    public String storeVersion;
    // Web pages the app shows in a WebView, by lower-case path (e.g. "home/help"): HTML.
    final Map<String, String> pages = new HashMap<>();

    final AtomicLong ids = new AtomicLong();
    final Map<String, Handler> routes = new HashMap<>();
    final Set<String> open = new HashSet<>();
    public final NotificationRoutes notification = new NotificationRoutes(this);
    public final FriendsRoutes friends = new FriendsRoutes(this);
    public final MessagingRoutes messaging = new MessagingRoutes(this);
    public final AccountRoutes account = new AccountRoutes(this);
    public final ProfileRoutes profile = new ProfileRoutes(this);
    public final FeedRoutes feed = new FeedRoutes(this);
    public final GalleryRoutes gallery = new GalleryRoutes(this);
    public final RideRoutes ride = new RideRoutes(this);
    public final EventRoutes event = new EventRoutes(this);
    public final MapRoutes map = new MapRoutes(this);
    private HttpServer http;
    private Relay relay;

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.relay = new Relay(port, s.http.getAddress().getPort());
        s.storeVersion = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8)
                .replaceFirst("(?s).*android:versionName=\"([^\"]*)\".*", "$1");
        return s;
    }

    public int port() {
        return relay.port();
    }

    /** The one setting the app takes (system property valnetia.server). */
    public String root() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() throws IOException {
        relay.close();
        http.stop(0);
    }

    /** Registers the users of a seed file: {"users": [{the fields Account/step1 takes}]}. */
    public StandInServer seed(String path) throws IOException {
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : json.getAsJsonArray("users")) {
            Map<String, String> form = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                form.put(f.getKey(), f.getValue().getAsString());
            }
            register(form);
            for (String k : new String[]{"CityName", "StateId", "CountryId"}) {  // an address, as the address editor stores it
                if (form.containsKey(k)) {
                    userByEmail(form.get("Email")).put(k, k.equals("CityName") ? form.get(k) : Long.parseLong(form.get(k)));
                }
            }
        }
        return this;
    }

    /** The user with this profile id, or null. */
    public Map<String, Object> user(long id) {
        return first(users, u -> num(u, "UserProfileId") == id);
    }

    /** A user's first and last name ("" for none). */
    public static String name(Map<String, Object> u) {
        return u == null ? "" : (u.get("UserProfileFirstName") + " " + u.get("UserProfileLastName")).trim();
    }

    public Map<String, Object> userByEmail(String email) {
        return first(users, u -> email.equalsIgnoreCase((String) u.get("UserProfilePrimaryEmail")));
    }

    StandInServer() {
        String[] emotionNames = {"Like", "Love", "Cool", "Funny", "Sad"};
        for (int i = 0; i < emotionNames.length; i++) {
            emotions.add(record("EmotionsTypeId", i + 1, "EmotionsTypeName", emotionNames[i]));
        }
        String[] modes = {"Share with everyone", "Share with friends", "Don't share"};
        for (int i = 0; i < modes.length; i++) {
            mapSettings.add(record("SettingId", i + 1, "SettingName", modes[i]));
        }

        open.add("account/step1");
        routes.put("account/step1", r -> register(r.params));
        routes.put("account/userdetail", r -> {
            Map<String, Object> d = pick(r.user, "UserProfileId", "UserProfileFirstName",
                "UserProfileLastName", "UserProfileUniqueName", "UserProfilePrimaryEmail",
                "UserProfilePrimaryMobile", "UserProfileDOB", "UserProfileCoverPictureURL", "RoleId", "AlbumId",
                "DistanceUnit", "SortActivity", "DefaultSearchRadius", "MapSetting", "IsFacebookConnect",
                "IsTwitterConnect", "VerificationStatus", "PlayerChaseUserId");
            d.put("UserProfileDOB", ProfileRoutes.isoDob(r.user));
            return d;
        });
        routes.put("account/userlogout", r -> {
            tokens.remove(r.token);
            return null;
        });
        routes.put("account/postusertracking", r -> {
            Map<String, Object> rec = new LinkedHashMap<>(r.params);
            rec.put("UserProfileId", r.me());
            appOpens.add(rec);
            return null;
        });
        routes.put("account/getusermapsettingsbyuserprofileid", this::userMapSettings);
        routes.put("account/checkforprivacybubble", r -> select(privacyBubbles, b -> num(b, "UserProfileId") == r.me()));
        routes.put("home/postuserlocation", this::postUserLocation);
        routes.put("home/postuserprofilephoto", this::postPhoto);
        routes.put("home/getuserprofilephotosall", r -> {
            long owner = Long.parseLong(r.args.get(0)), album = Long.parseLong(r.args.get(1));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ph : newestFirst(photos)) {
                if (num(ph, "UserProfileId") == owner && num(ph, "AlbumId") == album) {
                    out.add(gallery.photoRow(ph, r.me()));
                }
            }
            return out;
        });
        routes.put("photo/getalbums", r -> {
            long owner = Long.parseLong(r.args.get(0));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : gallery.albumsOf(owner)) {
                Map<String, Object> g = pick(a, "AlbumId", "AlbumTitle", "AlbumType", "CircleGroupId");
                List<Map<String, Object>> in = newestFirst(select(photos, ph -> num(ph, "AlbumId") == num(a, "AlbumId")));
                if (num(a, "AlbumType") == GalleryRoutes.VIDEO_ALBUM) {
                    in = gallery.videos(owner);
                }
                g.put("PhotosCount", in.size());
                if (!in.isEmpty()) {
                    g.put("AlbumImageURL", in.get(0).get(in.get(0).containsKey("FilePath") ? "FilePath" : "VideoThumbnailUrl"));
                }
                out.add(g);
            }
            return out;
        });
        routes.put("like/getallemotions", r -> emotions);
        // The store's version check, api/market?app=PACKAGE (no login)
        open.add("market/");
        routes.put("market/", r -> record("version", storeVersion));
        routes.put("notification/getnotificationcount", r -> record(
                "MessageCount", select(messages, m -> num(m, "ToUserProfileId") == r.me() && !Boolean.TRUE.equals(m.get("IsRead"))).size(),
                "SystemNotificationCount", select(notifications, n -> num(n, "ToUserProfileId") == r.me() && !Boolean.TRUE.equals(n.get("IsRead"))).size()));
        routes.put("activities/getallmyroutepost", r -> page(newestFirst(select(activities,
                a -> num(a, "FromUserProfileId") == r.l("VisitedUserProfileId") || num(a, "ToUserProfileId") == r.l("VisitedUserProfileId"))), r)
                .stream().map(a -> feed.view(a, r.me())).toList());
        routes.put("socialsite/getsocialconnectionlist", r -> pick(r.user, "IsFacebookConnect", "IsTwitterConnect",
                "FacebookUserName", "TwitterUserName", "SocialUserId"));
    }

    // ---- endpoints ----

    /** Account/step1: stores a new user, with a profile-picture album that is also the cover album. */
    public Object register(Map<String, String> f) {
        String email = f.get("Email").trim();
        if (userByEmail(email) != null) {
            throw new Fail(400, message("This email is already registered."));
        }
        long id = ids.incrementAndGet();
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("UserProfileId", id);
        u.put("UserProfilePrimaryEmail", email);
        u.put("Password", f.get("Password"));
        u.put("UserProfileFirstName", f.get("Firstname"));
        u.put("UserProfileLastName", f.get("LastName"));
        u.put("UserProfileUniqueName", (f.get("Firstname") + f.get("LastName")).toLowerCase().replaceAll("[^a-z0-9]", "") + id);
        u.put("UserProfileSex", f.get("Sex"));
        u.put("UserProfileDOB", f.get("DOB"));
        u.put("UserProfilePrimaryMobile", f.get("UserProfilePrimaryMobile"));
        u.put("VerificationStatus", (int) parse(f.get("VerificationStatus")));
        u.put("ZipCode", f.get("ZipCode"));
        u.put("Latitude", parse(f.get("Latitude")));
        u.put("Longitude", parse(f.get("Longitude")));
        u.put("DeviceId", f.get("DeviceId"));
        u.put("TimeZone", f.get("TimeZone"));
        u.put("UserProfileCoverPictureURL", DEFAULT_PICTURE);
        u.put("RoleId", "1");
        u.put("DistanceUnit", "Miles");
        u.put("MapSetting", DEFAULT_MAP_SETTING);
        long album = ids.incrementAndGet();
        albums.add(record("AlbumId", album, "UserProfileId", id, "AlbumTitle", "Profile", "AlbumType", 1));
        u.put("AlbumId", album);
        u.put("UserCoverAlbumId", album);
        users.add(u);
        learnPlace(f.get("ZipCode"), parse(f.get("Latitude")), parse(f.get("Longitude")));
        return record("UserProfileId", id);
    }

    /** OAuth password grant: checks the password and issues a bearer token. */
    Object token(Req r) {
        if (!r.p("grant_type").equals("password")) {
            throw new Fail(400, record("error", "unsupported_grant_type"));
        }
        Map<String, Object> u = userByEmail(r.p("username"));
        if (u == null || !r.p("password").equals(u.get("Password"))) {
            // A wrong user name or password puts the message text itself in "error" in this stub,
            // whereas OAuth 2.0 names that case "invalid_grant" and carries any text in
            // "error_description".
            throw new Fail(400, record("error", "The user name or password is incorrect."));
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, num(u, "UserProfileId"));
        // Tokens issued here never expire and carry no expires_in, and the refresh token is kept
        // nowhere while every grant_type but password is refused, so it can never be exchanged; an
        // OAuth 2.0 server that issues one accepts it under grant_type refresh_token.
        return record("access_token", access, "token_type", "bearer", "refresh_token", UUID.randomUUID().toString().replace("-", ""));
    }

    Object userMapSettings(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : mapSettings) {
            Map<String, Object> s = new LinkedHashMap<>(m);
            s.put("IsCurrent", num(m, "SettingId") == num(r.user, "MapSetting") ? 1 : 0);
            list.add(s);
        }
        return record("UserMapSettingsInfo", list,
                "GpsEnabledInfo", Collections.singletonList(pick(r.user, "CurrentZipCode", "GpsEnabled")));
    }

    /** Home/PostUserLocation: stores where the user is (outside their privacy bubble); answers the bubble's Miles if one is set. */
    Object postUserLocation(Req r) {
        for (String k : new String[]{"TrackingOn", "CurrentZipCode", "DeviceId", "TimeZone"}) {
            r.user.put(k, r.p(k));
        }
        Map<String, Object> bubble = first(privacyBubbles, b -> num(b, "UserProfileId") == r.me());
        // Inside the privacy bubble the position is not updated: others keep seeing where the user was before.
        for (String k : new String[]{"Latitude", "Longitude", "CurrentZipLatitude", "CurrentZipLongitude"}) {
            if (bubble == null || !NotificationRoutes.inside(bubble, r.d("Latitude"), r.d("Longitude"))) {
                r.user.put(k, r.d(k));
            }
        }
        learnPlace(r.p("CurrentZipCode"), r.d("Latitude"), r.d("Longitude"));
        return bubble == null ? record() : pick(bubble, "Miles");
    }

    /** home/PostUserProfilePhoto (multipart "image"): AlbumId 0 means the profile album, and sets the profile picture. */
    Object postPhoto(Req r) {
        byte[] image = r.files.get("image");
        if (image == null) {
            throw new Fail(400, message("No image was sent."));
        }
        long album = r.l("AlbumId");
        boolean profilePicture = album == 0;
        if (profilePicture) {
            album = num(r.user, "AlbumId");
        }
        long id = ids.incrementAndGet();
        String name = r.fileNames.get("image");
        String path = "/uploads/" + id + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        images.put(path.substring(1), image);
        photos.add(record("PhotosId", id, "AlbumId", album, "UserProfileId", r.me(), "FilePath", path,
                "ImageWidth", r.p("ImageWidth"), "ImageHeight", r.p("ImageHeight"), "CreatedDate", java.time.LocalDate.now().toString()));
        if (profilePicture) {
            r.user.put("UserProfileCoverPictureURL", path);
        }
        return record("PhotosId", id, "FilePath", path);
    }

    /** maps/api/geocode/json: latlng= gives the point and the address of the nearest place held (a venue, or a learned
     *  zip code in the town of a venue with that zip), components= (postal_code:ZIP|country:CC) the address of a venue with
     *  that zip, address= the box of a zip's places and venues. */
    Object geocode(Req r) {
        List<Map<String, Object>> results = new ArrayList<>();
        if (!r.p("latlng").isEmpty()) {
            String[] ll = r.p("latlng").split(",");
            // A latlng without a comma, or with a part that is not a number, throws here and the
            // caller gets the 500 built in serve, where Google's Geocoding API answers with status
            // INVALID_REQUEST.
            double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
            List<Map<String, Object>> held = new ArrayList<>(event.venues);
            for (Map<String, Object> pl : places) {
                Map<String, Object> v = venueOfZip((String) pl.get("ZipCode"));
                Map<String, Object> p = v == null ? profile.address((String) pl.get("ZipCode")) : pick(v, "locality", "administrative_area_level_1", "country");
                p.putAll(record("postal_code", pl.get("ZipCode"), "lat", pl.get("Latitude"), "lng", pl.get("Longitude")));
                held.add(p);
            }
            Map<String, Object> best = null;
            for (Map<String, Object> p : held) {
                if (best == null || km(lat, lng, (Double) p.get("lat"), (Double) p.get("lng")) < km(lat, lng, (Double) best.get("lat"), (Double) best.get("lng"))) {
                    best = p;
                }
            }
            if (best != null) {
                List<Map<String, Object>> parts = EventRoutes.parts(best);
                List<String> area = new ArrayList<>();
                for (String type : new String[]{"locality", "administrative_area_level_1", "postal_code", "country"}) {
                    if (best.get(type) != null) {
                        area.add(String.valueOf(best.get(type)));
                    }
                }
                // the point itself, then its place's area (no street addresses are known here)
                results.add(record("formatted_address", String.format(java.util.Locale.US, "%.5f,%.5f", lat, lng), "address_components", parts));
                results.add(record("formatted_address", String.join(", ", area), "address_components", parts));
            }
        } else if (!r.p("components").isEmpty()) {
            // components=postal_code:ZIP|country:CC: the zip's town, state and country as the venues with that postal code
            // have them (venues name countries their own way, so only the zip is matched)
            Map<String, Object> v = venueOfZip(r.p("components").replaceAll("(?i).*postal_code:([^|]*).*", "$1").trim());
            if (v != null) {
                results.add(record("formatted_address", EventRoutes.town(v), "address_components", EventRoutes.parts(v),
                        "geometry", EventRoutes.location(v)));
            }
        } else {
            // A request with none of latlng, components or address also lands in this branch, with
            // an empty address, where Google answers with status INVALID_REQUEST.
            List<Map<String, Object>> in = select(places, pl -> pl.get("ZipCode").equals(r.p("address")));
            for (Map<String, Object> v : select(event.venues, x -> r.p("address").equalsIgnoreCase(String.valueOf(x.get("postal_code"))))) {
                in.add(record("Latitude", v.get("lat"), "Longitude", v.get("lng")));
            }
            if (!in.isEmpty()) {
                double n = -90, s = 90, e = -180, w = 180;
                for (Map<String, Object> pl : in) {
                    n = Math.max(n, (Double) pl.get("Latitude"));
                    s = Math.min(s, (Double) pl.get("Latitude"));
                    e = Math.max(e, (Double) pl.get("Longitude"));
                    w = Math.min(w, (Double) pl.get("Longitude"));
                }
                // A Google forward-geocoding result also carries formatted_address,
                // address_components and geometry.location; the one built here holds only
                // geometry.viewport.
                results.add(record("geometry", record("viewport", record("northeast", record("lat", n, "lng", e),
                        "southwest", record("lat", s, "lng", w)))));
            }
        }
        return record("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
    }

    /** The first venue with this postal code (the zip's town, state and country as Google's places have them), or null. */
    Map<String, Object> venueOfZip(String zip) {
        return first(event.venues, x -> zip.equalsIgnoreCase(String.valueOf(x.get("postal_code"))));
    }

    void learnPlace(String zip, double lat, double lng) {
        if (zip != null && !zip.trim().isEmpty() && !zip.trim().equals("0") && (lat != 0 || lng != 0)) {
            places.add(record("ZipCode", zip.trim(), "Latitude", lat, "Longitude", lng));
        }
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            // Image URLs are IMAGE_BASE_URL + a path that starts with '/', so the request path can
            // start with "//", which java.net.URI would read as an authority: the raw text is used.
            String path = URLDecoder.decode(ex.getRequestURI().toString().split("\\?")[0], StandardCharsets.UTF_8).replaceAll("^/+", "");
            String lower = path.toLowerCase();
            if (lower.startsWith("maps/api/place/photo")) {
                // Google's Place Photo service answers with a redirect to the picture, scaled to
                // the maxwidth or maxheight asked for; this stub sends the stored upload's or the
                // placeholder's bytes directly, at their own size, and ignores those arguments.
                image(ex, parse(ex).p("photoreference"));
                return;
            }
            if (!lower.equals("token") && !lower.startsWith("api/") && !lower.startsWith("maps/api/")) {
                if (pages.containsKey(lower)) {
                    page(ex, pages.get(lower));
                } else {
                    image(ex, path);
                }
                return;
            }
            Req r = parse(ex);
            try {
                Object out;
                if (lower.equals("token")) {
                    out = token(r);
                } else if (lower.startsWith("maps/api/geocode/json")) {
                    // Google's Geocoding API refuses a request without a valid key with status
                    // REQUEST_DENIED; this stub reads no key parameter at all.
                    out = geocode(r);
                } else if (lower.startsWith("maps/api/")) {
                    // Google's other APIs are answered by routes keyed like "place/nearbysearch".
                    Handler h = routes.get(lower.substring(9).replace("/json", ""));
                    if (h == null) {
                        throw new Fail(404, record("status", "NOT_FOUND"));
                    }
                    out = h.handle(r);
                } else {
                    String[] seg = path.substring(4).split("/");
                    String key = (seg[0] + "/" + (seg.length > 1 ? seg[1] : "")).toLowerCase();
                    Handler h = routes.get(key);
                    if (h == null) {
                        throw new Fail(404, message("No endpoint " + key));
                    }
                    r.args = Arrays.asList(seg).subList(Math.min(2, seg.length), seg.length);
                    if (!open.contains(key)) {
                        authorize(ex, r);
                    }
                    out = h.handle(r);
                }
                send(ex, 200, out);
            } catch (Fail f) {
                send(ex, f.status, f.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, message(String.valueOf(e)));
        }
    }

    /** The app sends "Authorization: <token_type> <access_token>". */
    private void authorize(HttpExchange ex, Req r) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.trim().substring(auth.trim().lastIndexOf(' ') + 1);
        Long id = tokens.get(token);
        if (id == null || !auth.trim().toLowerCase().startsWith("bearer ")) {
            throw new Fail(401, message("Authorization has been denied for this request."));
        }
        r.token = token;
        r.user = user(id);
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (type.toLowerCase().contains("json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                r.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd + 4);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), content);
                    r.fileNames.put(name.group(1), file.group(1));
                    r.allFiles.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(content);
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    r.all.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] placeholder;

    /** A stored upload, or a placeholder PNG for any other path (sizes in the query are ignored). */
    private void image(HttpExchange ex, String path) throws IOException {
        byte[] bytes = images.get(path);
        if (bytes == null) {
            if (placeholder == null) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                placeholder = out.toByteArray();
            }
            bytes = placeholder;
        }
        ex.getResponseHeaders().set("Content-Type", bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    // ---- small helpers over records ----

    public static Map<String, Object> record(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The named fields of a record that it holds (absent ones are left out). */
    public static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            if (from.get(k) != null) {
                m.put(k, from.get(k));
            }
        }
        return m;
    }

    static Map<String, Object> message(String text) {
        return record("Message", text);
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : Long.parseLong(v.toString());
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static List<Map<String, Object>> select(List<Map<String, Object>> list, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) {
            if (p.test(m)) {
                out.add(m);
            }
        }
        return out;
    }

    static Map<String, Object> first(List<Map<String, Object>> list, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> all = select(list, p);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Records are added in time order, so the newest are the last added. */
    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    /** PageNumber (from 1) and PageSize from the query; without them, everything. */
    static List<Map<String, Object>> page(List<Map<String, Object>> list, Req r) {
        long size = r.l("PageSize"), number = Math.max(1, r.l("PageNumber"));
        if (size <= 0) {
            return list;
        }
        int from = (int) Math.min(list.size(), (number - 1) * size);
        return list.subList(from, (int) Math.min(list.size(), from + size));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
