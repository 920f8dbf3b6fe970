// The stand-in server's ride endpoints: a user's ride (its "My Ride" album is the ride's id for
// likes and comments), who viewed it, similar rides, the car catalogues the edit screen picks from,
// and comments on a ride. Friend requests from the similar-rides list and the friends offered for
// mentions are answered here when no other area has put those endpoints in.
package server;

import static server.StandInServer.first;
import static server.StandInServer.message;
import static server.StandInServer.newestFirst;
import static server.StandInServer.num;
import static server.StandInServer.page;
import static server.StandInServer.pick;
import static server.StandInServer.record;
import static server.StandInServer.select;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a fixed catalogue of three makes with two models each, four colours and four body styles,
 * then registers every handler on the server's shared route table while being constructed, with
 * all state held in in-memory lists. Ids for new rides, their albums and comments come from the
 * server's shared counter; a ride's AlbumId is the key that likes, comments and byAlbum use.
 * Listing someone else's active rides records at most one view per viewer and ride. Saving creates
 * the album and ride only when the caller has no active ride. A comment also adds a feed activity
 * and, unless the owner wrote it, a notification. Friend status reads the friends area's own list.
 */
public class RideRoutes {

    static final long RIDE = 8, RIDE_COMMENT_ACTIVITY = 8, RIDE_COMMENT_NOTIFICATION = 11;

    /** Rides: CarInformationId, UserProfileId, AlbumId and the ids and values EditStep3 takes. */
    public final List<Map<String, Object>> rides = new ArrayList<>();
    /** Who looked at whose ride: CarInformationId, UserProfileId. */
    public final List<Map<String, Object>> views = new ArrayList<>();
    /** Comments on rides: CommentId, ParentCommentId (the ride's AlbumId), FromUserProfileId... */
    public final List<Map<String, Object>> comments = new ArrayList<>();
    /** The friends area's requests: SenderUserProfileID, ReceiverUserProfileID, StatusId (1 sent, 2 friends). */
    public final List<Map<String, Object>> friends;
    // The catalogues of the edit screen.
    public final List<Map<String, Object>> makes = new ArrayList<>();
    public final List<Map<String, Object>> models = new ArrayList<>();
    public final List<Map<String, Object>> colors = new ArrayList<>();
    public final List<Map<String, Object>> styles = new ArrayList<>();

    private final StandInServer s;

    RideRoutes(StandInServer s) {
        this.s = s;
        friends = s.friends.friends;
        String[][] cars = {{"Honda", "Civic", "Accord"}, {"Toyota", "Corolla", "Camry"}, {"Ford", "Mustang", "F-150"}};
        for (int i = 0; i < cars.length; i++) {
            makes.add(record("CarMakeId", i + 1, "Make", cars[i][0]));
            for (int j = 1; j < cars[i].length; j++) {
                models.add(record("CarModelId", models.size() + 1, "CarMakeId", i + 1, "Make", cars[i][0], "Model", cars[i][j]));
            }
        }
        String[] colorNames = {"Black", "White", "Red", "Blue"};
        for (int i = 0; i < colorNames.length; i++) {
            colors.add(record("ColorId", i + 1, "Color", colorNames[i]));
        }
        String[] bodies = {"Sedan", "Coupe", "Hatchback", "Truck"};
        for (int i = 0; i < bodies.length; i++) {
            styles.add(record("BodyStyleId", i + 1, "BodyType", bodies[i]));
        }

        s.routes.put("account/carmake", r -> makes);
        s.routes.put("account/carmodel", r -> select(models, m -> num(m, "CarMakeId") == r.l("id")));
        s.routes.put("account/carcolor", r -> colors);
        s.routes.put("account/carstyle", r -> styles);
        // licence states: the profile area's state/get and its catalogue of states
        s.routes.put("account/editstep3", this::saveRide);
        s.routes.put("ride/activeridesbyprofileid", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ride : select(rides, x -> num(x, "UserProfileId") == r.l("id") && Boolean.TRUE.equals(x.get("IsActive")))) {
                if (r.me() != r.l("id") && first(views, v -> num(v, "CarInformationId") == num(ride, "CarInformationId") && num(v, "UserProfileId") == r.me()) == null) {
                    views.add(record("CarInformationId", ride.get("CarInformationId"), "UserProfileId", r.me()));
                }
                out.add(rideRow(ride));
            }
            return out;
        });
        s.routes.put("ride/getsimilarrides", r -> {
            Map<String, Object> mine = activeRide(r.l("id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ride : mine == null ? new ArrayList<Map<String, Object>>() : select(rides, x -> num(x, "UserProfileId") != r.l("id")
                    && Boolean.TRUE.equals(x.get("IsActive")) && num(x, "CarInformationMakeId") == num(mine, "CarInformationMakeId"))) {
                Map<String, Object> u = s.user(num(ride, "UserProfileId"));
                Map<String, Object> row = s.gallery.person(u, r.user);
                row.putAll(pick(rideRow(ride), "CarInformationId", "AlbumId", "CarInformationYear", "Color", "BodyType"));
                row.put("Make", name(makes, "CarMakeId", num(ride, "CarInformationMakeId"), "Make"));
                row.put("Model", name(models, "CarModelId", num(ride, "CarInformationModelId"), "Model"));
                row.put("UserProfileCoverPictureURL", u.get("UserProfileCoverPictureURL"));
                row.put("Location", u.get("ZipCode"));
                row.put("IsFriend", friendStatus(r.me(), num(u, "UserProfileId")));
                out.add(row);
            }
            return out;
        });
        s.routes.put("ride/getrideviewusers", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> v : select(views, v -> num(v, "CarInformationId") == r.l("ContentId"))) {
                out.add(s.gallery.person(s.user(num(v, "UserProfileId")), r.user));
            }
            return out;
        });
        GalleryRoutes.route(s, "like/postinsertlikes", r -> r.l("LikeCommentTypeId") == RIDE, r -> {
            if (byAlbum(r.l("ContentId")) == null || s.gallery.liked(RIDE, r.l("ContentId"), r.me())) {
                throw new StandInServer.Fail(400, message("This ride can't be liked."));
            }
            s.gallery.likes.add(record("LikeCommentTypeId", RIDE, "ContentId", r.l("ContentId"), "FromUserProfileId", r.me()));
            return message("Liked.");
        });
        GalleryRoutes.route(s, "like/likeuserlist", r -> r.l("LikeCommentTypeId") == RIDE, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : select(s.gallery.likes, l -> num(l, "LikeCommentTypeId") == RIDE && num(l, "ContentId") == r.l("ContentId"))) {
                out.add(s.gallery.person(s.user(num(l, "FromUserProfileId")), r.user));
            }
            return out;
        });
        s.routes.put("ride/getridecomment", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(select(comments, c -> num(c, "ParentCommentId") == r.l("rideId")))) {
                Map<String, Object> u = s.user(num(c, "FromUserProfileId"));
                Map<String, Object> row = new java.util.LinkedHashMap<>(c);
                row.put("SenderUserName", u.get("UserProfileFirstName") + " " + u.get("UserProfileLastName"));
                row.put("SenderUserImageUrl", u.get("UserProfileCoverPictureURL"));
                row.put("SenderUserUniqueName", u.get("UserProfileUniqueName"));
                out.add(row);
            }
            return page(out, r);
        });
        s.routes.put("ride/commentonride", this::comment);
        s.routes.put("ride/deletecomment", r -> {
            Map<String, Object> c = first(comments, x -> num(x, "CommentId") == r.l("CommentId"));
            if (c == null || (num(c, "FromUserProfileId") != r.me() && num(c, "ToUserProfileId") != r.me())) {
                throw new StandInServer.Fail(404, message("Comment not found."));
            }
            comments.remove(c);
            return message("Comment deleted.");
        });
        s.routes.putIfAbsent("friend/postinsertfriend", r -> {
            long to = r.l("ReceiverUserProfileID");
            if (to == r.me() || s.user(to) == null || friendStatus(r.me(), to) != 0) {
                return record("Status", 0, "Message", "A friend request can't be sent to this user.");
            }
            friends.add(record("SenderUserProfileID", r.me(), "ReceiverUserProfileID", to, "StatusId", 1,
                    "SenderCircleGroupID", r.l("SenderCircleGroupID"), "Message", r.p("Message")));
            return record("Status", 1, "Message", "Friend request sent.");
        });
        s.routes.putIfAbsent("friend/myfriendsfortag", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> u : s.users) {
                String full = u.get("UserProfileFirstName") + " " + u.get("UserProfileLastName");
                if (friendStatus(r.me(), num(u, "UserProfileId")) == 2 && full.toLowerCase().contains(r.p("FriendSearchText").replace("@", "").toLowerCase())) {
                    out.add(record("FriendProfileId", u.get("UserProfileId"), "FriendUserName", full, "FriendImageUrl", u.get("UserProfileCoverPictureURL")));
                }
            }
            return out;
        });
    }

    /** account/EditStep3: the caller's active ride takes the chosen car; the first save makes the ride and its album. */
    Object saveRide(StandInServer.Req r) {
        if (r.l("UserId") != r.me()) {
            throw new StandInServer.Fail(403, message("This ride isn't yours."));
        }
        if (r.p("UserProfileLicensePlateNumber").isEmpty() || first(models, m -> num(m, "CarModelId") == r.l("CarModelId")
                && num(m, "CarMakeId") == r.l("CarMakeId")) == null) {
            throw new StandInServer.Fail(400, message("Please fill all details of your ride."));
        }
        Map<String, Object> ride = activeRide(r.me());
        if (ride == null) {
            long album = s.ids.incrementAndGet();
            s.albums.add(record("AlbumId", album, "UserProfileId", r.me(), "AlbumTitle", "My Ride", "AlbumType", 2));
            ride = record("CarInformationId", s.ids.incrementAndGet(), "UserProfileId", r.me(), "AlbumId", album, "IsActive", true);
            rides.add(ride);
        }
        ride.put("CarInformationMakeId", r.l("CarMakeId"));
        ride.put("CarInformationModelId", r.l("CarModelId"));
        ride.put("CarInformationYear", r.p("Year"));
        ride.put("CarInformationColor", r.p("ColorId"));
        ride.put("CarInformationBodyStyleId", r.l("BodyStyleId"));
        ride.put("UserProfileLicensePlateNumber", r.p("UserProfileLicensePlateNumber"));
        ride.put("UserProfileLicenseState", r.p("UserProfileLicenseState"));
        return pick(ride, "CarInformationId", "AlbumId");
    }

    /** ride/CommentOnRide: the comment, a ride item in the feed, and a notification to the ride's owner. */
    Object comment(StandInServer.Req r) {
        Map<String, Object> ride = byAlbum(r.l("ParentCommentId"));
        if (ride == null || r.p("Description").isEmpty()) {
            throw new StandInServer.Fail(400, message("The comment can't be posted."));
        }
        long id = s.ids.incrementAndGet(), owner = num(ride, "UserProfileId");
        comments.add(record("CommentId", id, "UserActivityId", id, "ParentCommentId", ride.get("AlbumId"),
                "FromUserProfileId", r.me(), "ToUserProfileId", owner, "CommentDescription", r.p("Description"),
                "TagProfileId", r.p("TagProfileId"), "TagProfileName", s.gallery.names(r.p("TagProfileId")),
                "CommentDate", LocalDate.now().toString()));
        Map<String, Object> row = rideRow(ride);
        s.activities.add(record("UserActivityId", id, "ActivityId", RIDE_COMMENT_ACTIVITY, "FromUserProfileId", r.me(),
                "ToUserProfileId", owner, "SenderUserName", r.user.get("UserProfileFirstName") + " " + r.user.get("UserProfileLastName"),
                "SenderUserUniqueName", r.user.get("UserProfileUniqueName"), "SenderUserImageUrl", r.user.get("UserProfileCoverPictureURL"),
                "CommentId", ride.get("AlbumId"), "LikeCommentTypeId", RIDE, "RideImage", row.get("CarImagePath"),
                "RideMakeModel", row.get("Title"), "TotalCommentReplyCount", row.get("RideCommentCount"),
                "CreatedDate", LocalDate.now().toString()));
        if (owner != r.me()) {
            s.notification.note(owner, r.user, (int) RIDE_COMMENT_NOTIFICATION, " commented on your ride.", "AlbumId", ride.get("AlbumId"),
                    "UserActivityId", id);
        }
        return record("CommentId", id);
    }

    /** A ride as the ride screens read it: the stored ids with their names, its picture and counts. */
    Map<String, Object> rideRow(Map<String, Object> ride) {
        Map<String, Object> row = new java.util.LinkedHashMap<>(ride);
        String make = name(makes, "CarMakeId", num(ride, "CarInformationMakeId"), "Make");
        String model = name(models, "CarModelId", num(ride, "CarInformationModelId"), "Model");
        row.put("CarMake", make);
        row.put("CarModel", model);
        row.put("Title", make + " " + model);
        row.put("CarMakeModel", make + " " + model);
        row.put("Color", name(colors, "ColorId", num(ride, "CarInformationColor"), "Color"));
        row.put("BodyType", name(styles, "BodyStyleId", num(ride, "CarInformationBodyStyleId"), "BodyType"));
        List<Map<String, Object>> pictures = newestFirst(select(s.photos, p -> num(p, "AlbumId") == num(ride, "AlbumId")));
        if (!pictures.isEmpty()) {
            row.put("CarImagePath", pictures.get(0).get("FilePath"));
        }
        row.put("RideViewCount", select(views, v -> num(v, "CarInformationId") == num(ride, "CarInformationId")).size());
        row.put("RideLikeCount", select(s.gallery.likes, l -> num(l, "LikeCommentTypeId") == RIDE && num(l, "ContentId") == num(ride, "AlbumId")).size());
        row.put("RideCommentCount", select(comments, c -> num(c, "ParentCommentId") == num(ride, "AlbumId")).size());
        row.put("RoleId", "1");
        return row;
    }

    Map<String, Object> activeRide(long owner) {
        return first(rides, x -> num(x, "UserProfileId") == owner && Boolean.TRUE.equals(x.get("IsActive")));
    }

    Map<String, Object> byAlbum(long album) {
        return first(rides, x -> num(x, "AlbumId") == album);
    }

    /** 2 friends, 1 a request sent either way, 0 neither. */
    public int friendStatus(long a, long b) {
        Map<String, Object> f = first(friends, x -> (num(x, "SenderUserProfileID") == a && num(x, "ReceiverUserProfileID") == b)
                || (num(x, "SenderUserProfileID") == b && num(x, "ReceiverUserProfileID") == a));
        return f == null ? 0 : (int) num(f, "StatusId");
    }

    static String name(List<Map<String, Object>> list, String idKey, long id, String nameKey) {
        Map<String, Object> m = first(list, x -> num(x, idKey) == id);
        return m == null ? null : (String) m.get(nameKey);
    }
}
