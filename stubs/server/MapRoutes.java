// The stand-in server's map and location endpoints: the roamers placed near a point (by the latest
// position each user posted), one user's position, location sharing between users (given, asked
// for, accepted, rejected, removed) and a user's hangouts (the places they check in at most, in
// the order they chose).
//
// Who may see a user's position: someone the user shares it with, or anyone their map setting
// allows (1 everyone, 2 friends, 3 nobody). Friendships are read from the messaging store, as the
// friends area keeps them.
package server;

import static server.StandInServer.first;
import static server.StandInServer.km;
import static server.StandInServer.message;
import static server.StandInServer.name;
import static server.StandInServer.newestFirst;
import static server.StandInServer.num;
import static server.StandInServer.page;
import static server.StandInServer.record;
import static server.StandInServer.select;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapRoutes {

    static final int PENDING = 1, SHARED = 2, REJECTED = 3;   // a share's states; a friendship is 1 asked, 2 friends
    static final int FRIENDS = 2;
    // Common.ACTIVITY_GIVE_USER_LOCATION, ACTIVITY_REQUEST_USER_LOCATION, ACTIVITY_ACCEPT_USER_LOCATION_REQUEST
    static final int GIVEN = 19, ASKED = 21, ACCEPTED = 22;

    /** Location shares: RequestId, GiverUserProfileId shows their position to ViewerUserProfileId; StatusId 1 asked, 2 shared. */
    public final List<Map<String, Object>> shares = new ArrayList<>();
    /** The hangout order a user saved: UserProfileId, Places (check-in place names, first shown first). */
    public final List<Map<String, Object>> hangoutOrders = new ArrayList<>();

    private final StandInServer s;

    MapRoutes(StandInServer s) {
        this.s = s;
        s.routes.put("friend/getallroamusersformap", this::roamers);
        s.routes.put("activities/getuserlocationbyprofileid", r -> {
            Map<String, Object> u = s.user(r.l("id"));
            if (u == null || !visible(r.me(), u)) {
                throw new StandInServer.Fail(404, message("This roamer's location isn't shared with you."));
            }
            return roamer(r.user, u);
        });
        s.routes.putIfAbsent("friend/getuserallfriendlist", r -> {
            List<String> circles = Arrays.asList(r.p("CircleGroupId").split("\\s*,\\s*"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : select(s.messaging.friends, f -> num(f, "StatusId") == FRIENDS)) {
                String mine = num(f, "SenderUserProfileID") == r.me() ? "Sender" : num(f, "ReceiverUserProfileID") == r.me() ? "Receiver" : null;
                if (mine != null && (circles.contains("0") || circles.contains(String.valueOf(num(f, mine + "CircleGroupID"))))) {
                    out.add(roamer(r.user, s.user(num(f, (mine.equals("Sender") ? "Receiver" : "Sender") + "UserProfileID"))));
                }
            }
            return out;
        });
        s.routes.putIfAbsent("friend/postinsertfriend", r -> {
            long to = r.l("ReceiverUserProfileID");
            if (s.user(to) == null || to == r.me() || friendship(r.me(), to) != null) {
                throw new StandInServer.Fail(400, message("A request can't be sent to this roamer."));
            }
            s.messaging.friends.add(record("FriendId", s.ids.incrementAndGet(), "SenderUserProfileID", r.me(), "ReceiverUserProfileID", to,
                    "SenderCircleGroupID", r.l("SenderCircleGroupID"), "ReceiverCircleGroupID", 0, "StatusId", PENDING, "Message", r.p("Message")));
            return record("Status", 1, "Message", "Your friend request has been sent.");
        });

        // sharing locations
        s.routes.put("profile/giveuserlocation", r -> {
            List<Map<String, Object>> to = new ArrayList<>();
            for (String id : r.p("RoamerProfileId").split(",")) {
                Map<String, Object> u = s.user(StandInServer.parse(id) > 0 ? (long) StandInServer.parse(id) : 0);
                if (u == null || num(u, "UserProfileId") == r.me()) {
                    throw new StandInServer.Fail(400, message("Choose the roamers to give your location to."));
                }
                to.add(u);
            }
            position(r.user, r.d("Latitude"), r.d("Longitude"));
            for (Map<String, Object> u : to) {
                share(r.me(), num(u, "UserProfileId")).put("StatusId", SHARED);
                s.notification.note(num(u, "UserProfileId"), r.user, GIVEN, " gave you their location");
            }
            return record("Status", 1, "Message", "Your location was given.");
        });
        s.routes.put("profile/requestuserlocation", r -> {
            long of = r.l("UserProfileId");
            if (s.user(of) == null || of == r.me()) {
                throw new StandInServer.Fail(400, message("User not found."));
            }
            Map<String, Object> sh = share(of, r.me());
            if (num(sh, "StatusId") == SHARED) {
                return record("Status", 2, "Message", "This roamer already shares their location with you.");
            }
            s.notification.note(of, r.user, ASKED, " asked for your location");
            return record("Status", 1, "Message", "Location requested.");
        });
        s.routes.put("profile/gettrustingroamerslist", r -> {
            List<Map<String, Object>> gave = new ArrayList<>(), got = new ArrayList<>(), pending = new ArrayList<>();
            for (Map<String, Object> sh : shares) {
                boolean giver = num(sh, "GiverUserProfileId") == r.me();
                if (!giver && num(sh, "ViewerUserProfileId") != r.me()) {
                    continue;
                }
                Map<String, Object> other = s.user(num(sh, giver ? "ViewerUserProfileId" : "GiverUserProfileId"));
                Map<String, Object> row = record("RequestId", String.valueOf(sh.get("RequestId")), "UserProfileId", String.valueOf(other.get("UserProfileId")),
                        "UserName", name(other), "UserImageUrl", other.get("UserProfileCoverPictureURL"), "RequestedByOperator", giver ? 0 : 1);
                (num(sh, "StatusId") == PENDING ? pending : giver ? gave : got).add(row);
            }
            return record("RoamersYouTrust", gave, "RoamersTrustYou", got, "PendingRequests", pending);
        });
        s.routes.put("profile/acceptrejectlocationrequest", r -> {
            Map<String, Object> sh = first(shares, x -> String.valueOf(x.get("RequestId")).equals(r.p("RequestId")) && num(x, "StatusId") == PENDING
                    && (num(x, "GiverUserProfileId") == r.me() || num(x, "ViewerUserProfileId") == r.me()));
            if (sh == null) {
                throw new StandInServer.Fail(404, message("This request is no longer pending."));
            }
            if (r.l("StatusId") == SHARED && num(sh, "GiverUserProfileId") == r.me()) {
                sh.put("StatusId", SHARED);
                position(r.user, r.d("Latitude"), r.d("Longitude"));
                s.notification.note(num(sh, "ViewerUserProfileId"), r.user, ACCEPTED, " accepted your location request");
                return record("Status", 1, "Message", "Location shared.");
            }
            if (r.l("StatusId") != REJECTED) {
                throw new StandInServer.Fail(400, message("Only the asked roamer can accept."));
            }
            shares.remove(sh);
            return record("Status", 1, "Message", "Request removed.");
        });
        s.routes.put("profile/deletetrustedroamers", r -> {
            List<String> ids = Arrays.asList(r.p("RequestId").split(","));
            shares.removeIf(x -> ids.contains(String.valueOf(x.get("RequestId")))
                    && (num(x, "GiverUserProfileId") == r.me() || num(x, "ViewerUserProfileId") == r.me()));
            return record("Status", 1, "Message", "Removed.");
        });

        // hangouts
        s.routes.put("activities/getuserallcheckinlist", r -> page(hangouts(r.me()), r));
        s.routes.put("activities/getusertopthreecheckinlist", r -> {
            List<Map<String, Object>> all = hangouts(r.l("UserProfileId"));
            return all.subList(0, Math.min(3, all.size()));
        });
        s.routes.put("activities/updateusercheckinorder", r -> {
            List<Object> places = new ArrayList<>();
            List<Map<String, Object>> mine = hangouts(r.me());
            for (String id : r.p("CheckinId").split(",")) {
                Map<String, Object> h = first(mine, x -> String.valueOf(x.get("CheckinId")).equals(id.trim()));
                if (h == null) {
                    throw new StandInServer.Fail(400, message("No such check-in."));
                }
                places.add(h.get("CheckinLocation"));
            }
            hangoutOrders.removeIf(o -> num(o, "UserProfileId") == r.me());
            hangoutOrders.add(record("UserProfileId", r.me(), "Places", places));
            return record("Status", 1, "Message", "Hangouts updated.");
        });
    }

    /** Friend/GetAllRoamUsersForMap: users within Distance of the point, of the ages and genders asked, nearest first. */
    Object roamers(StandInServer.Req r) {
        List<String> genders = new ArrayList<>();
        for (String g : r.p("Gender").split(",")) {
            genders.add(g.trim().equals("Alternate") ? "Alternative" : g.trim());
        }
        Map<Map<String, Object>, Double> found = new LinkedHashMap<>();
        for (Map<String, Object> u : s.users) {
            Integer age = age(u);
            double miles = miles(r.d("Latitude"), r.d("Longitude"), u);
            if (num(u, "UserProfileId") != r.me() && visible(r.me(), u) && miles <= inMiles(r.user, r.d("Distance"))
                    && (age == null || (age >= r.l("MinAge") && age <= r.l("MaxAge")))
                    && (genders.contains("All") || genders.contains(String.valueOf(u.get("UserProfileSex"))))) {
                found.put(u, miles);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : found.keySet().stream().sorted(Comparator.comparingDouble(found::get)).toList()) {
            Map<String, Object> row = roamer(r.user, u);
            row.put("Distance", Math.round(fromMiles(r.user, found.get(u))));
            out.add(row);
        }
        return page(out, r);
    }

    /** A user as the map and its lists show them to the viewer (FriendUserData / GetSharedLocationData). */
    Map<String, Object> roamer(Map<String, Object> viewer, Map<String, Object> u) {
        long id = num(u, "UserProfileId"), me = num(viewer, "UserProfileId");
        Map<String, Object> f = friendship(me, id);
        double miles = miles(StandInServer.parse(String.valueOf(viewer.get("Latitude"))), StandInServer.parse(String.valueOf(viewer.get("Longitude"))), u);
        Object zip = u.get("CurrentZipCode") != null && !"0".equals(u.get("CurrentZipCode")) ? u.get("CurrentZipCode") : u.get("ZipCode");
        return record("FriendProfileId", id, "UserProfileId", id, "FriendUserName", name(u), "UserProfileUniqueName", u.get("UserProfileUniqueName"),
                "FriendImageUrl", u.get("UserProfileCoverPictureURL"), "Latitude", u.get("Latitude"), "Longitude", u.get("Longitude"),
                "GeoLocation", zip, "LastLogin", u.get("LastLocationTime"), "Distance", Math.round(fromMiles(viewer, miles)),
                "IsFriend", f == null ? 0 : num(f, "StatusId") == FRIENDS ? 2 : num(f, "SenderUserProfileID") == me ? 1 : 3, "UserMapSetting", num(u, "MapSetting"),
                "IsLocationShared", sharesWith(id, me) ? 1 : 0);
    }

    boolean visible(long viewer, Map<String, Object> u) {
        long id = num(u, "UserProfileId"), setting = num(u, "MapSetting");
        Map<String, Object> f = friendship(viewer, id);
        return id == viewer || sharesWith(id, viewer) || setting == 1 || (setting == 2 && f != null && num(f, "StatusId") == FRIENDS);
    }

    public boolean sharesWith(long giver, long viewer) {
        return first(shares, x -> num(x, "GiverUserProfileId") == giver && num(x, "ViewerUserProfileId") == viewer && num(x, "StatusId") == SHARED) != null;
    }

    /** The share between the two, made as a request when there is none. */
    Map<String, Object> share(long giver, long viewer) {
        Map<String, Object> sh = first(shares, x -> num(x, "GiverUserProfileId") == giver && num(x, "ViewerUserProfileId") == viewer);
        if (sh == null) {
            sh = record("RequestId", s.ids.incrementAndGet(), "GiverUserProfileId", giver, "ViewerUserProfileId", viewer, "StatusId", PENDING);
            shares.add(sh);
        }
        return sh;
    }

    Map<String, Object> friendship(long a, long b) {
        return first(s.messaging.friends, f -> (num(f, "SenderUserProfileID") == a && num(f, "ReceiverUserProfileID") == b)
                || (num(f, "SenderUserProfileID") == b && num(f, "ReceiverUserProfileID") == a));
    }

    /** Where a user is now, as Home/PostUserLocation keeps it. */
    void position(Map<String, Object> u, double lat, double lng) {
        if (lat != 0 || lng != 0) {
            u.put("Latitude", lat);
            u.put("Longitude", lng);
            u.put("LastLocationTime", LocalDateTime.now().format(MessagingRoutes.DATE));
        }
    }

    /** A user's check-in places (from their feed's check-ins), in their saved order, then by how often they checked in there. */
    List<Map<String, Object>> hangouts(long user) {
        Map<String, Map<String, Object>> places = new LinkedHashMap<>();
        Map<String, Object> u = s.user(user);
        for (Map<String, Object> a : newestFirst(select(s.activities, a -> num(a, "FromUserProfileId") == user && a.get("CheckinLocation") != null))) {
            Map<String, Object> p = places.computeIfAbsent((String) a.get("CheckinLocation"), k -> record("UserProfileId", user, "UserName", name(u),
                    "CheckinId", a.get("UserActivityId"), "CheckinLocation", k, "CheckinLatitude", a.get("CheckinLatitude"),
                    "CheckinLongitude", a.get("CheckinLongitude"), "TotalNoOfCheckin", 0L, "LastCheckinTime", a.get("CreatedDate")));
            p.put("TotalNoOfCheckin", num(p, "TotalNoOfCheckin") + 1);
        }
        Map<String, Object> order = first(hangoutOrders, o -> num(o, "UserProfileId") == user);
        List<?> chosen = order == null ? List.of() : (List<?>) order.get("Places");
        List<Map<String, Object>> out = new ArrayList<>(places.values());
        out.sort(Comparator.comparingInt((Map<String, Object> p) -> chosen.contains(p.get("CheckinLocation")) ? chosen.indexOf(p.get("CheckinLocation")) : chosen.size())
                .thenComparingLong(p -> -num(p, "TotalNoOfCheckin")));
        return out;
    }

    static double miles(double lat, double lng, Map<String, Object> u) {
        return km(lat, lng, StandInServer.parse(String.valueOf(u.get("Latitude"))), StandInServer.parse(String.valueOf(u.get("Longitude")))) / 1.609344;
    }

    static Integer age(Map<String, Object> u) {
        try {
            return Period.between(LocalDate.parse(String.valueOf(u.get("UserProfileDOB")), DateTimeFormatter.ofPattern("M/d/yyyy")), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double inMiles(Map<String, Object> viewer, double distance) {
        return "Km".equalsIgnoreCase(String.valueOf(viewer.get("DistanceUnit")).trim()) ? distance / 1.609344 : distance;
    }

    static double fromMiles(Map<String, Object> viewer, double miles) {
        return "Km".equalsIgnoreCase(String.valueOf(viewer.get("DistanceUnit")).trim()) ? miles * 1.609344 : miles;
    }
}
