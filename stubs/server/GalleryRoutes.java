// The stand-in server's gallery endpoints: albums (create, rename, delete), photos (route photos by
// date, videos, delete), and likes and comments on photos (LikeCommentTypeId 3) and likes on those
// comments (type 2), each like or comment telling the photo's owner through a system notification.
// Albums and photos live in the server's own stores; likes and comments here.
package server;

import static server.StandInServer.first;
import static server.StandInServer.message;
import static server.StandInServer.newestFirst;
import static server.StandInServer.num;
import static server.StandInServer.pick;
import static server.StandInServer.record;
import static server.StandInServer.select;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class GalleryRoutes {

    static final long PHOTO = 3, COMMENT = 2, VIDEO_ALBUM = 6, ROUTE_ALBUM = 4, VIDEO_ACTIVITY = 12;
    /** The notifications' ActivityId (Common.ACTIVITY_PHOTO_LIKE, ACTIVITY_PHOTO_COMMENT). */
    static final int PHOTO_LIKE = 5, PHOTO_COMMENT = 33;
    static final String[] RESERVED = {"Route Pics", "Profile", "My Ride"};

    /** Likes of any content: LikeCommentTypeId, ContentId, FromUserProfileId. */
    public final List<Map<String, Object>> likes = new ArrayList<>();
    /** Comments on photos: CommentId, ParentCommentId (the photo), FromUserProfileId, Description... */
    public final List<Map<String, Object>> comments = new ArrayList<>();
    /** Likes of photo comments: CommentId, FromUserProfileId. */
    public final List<Map<String, Object>> commentLikes = new ArrayList<>();

    private final StandInServer s;

    GalleryRoutes(StandInServer s) {
        this.s = s;
        s.routes.put("photo/postinsertalbum", this::saveAlbum);
        s.routes.put("photo/deletealbum", r -> {
            Map<String, Object> a = ownAlbum(r, r.l("type"));
            if (num(a, "AlbumId") == num(r.user, "AlbumId")) {
                throw new StandInServer.Fail(400, message("The profile album can't be deleted."));
            }
            s.albums.remove(a);
            s.photos.removeIf(p -> num(p, "AlbumId") == num(a, "AlbumId"));
            return message("Album deleted.");
        });
        s.routes.put("home/postdeleteuserprofilephoto", r -> {
            Map<String, Object> p = photo(r.l("PhotosId"));
            if (p == null || num(p, "UserProfileId") != r.me()) {
                throw new StandInServer.Fail(404, message("Photo not found."));
            }
            s.photos.remove(p);
            likes.removeIf(l -> num(l, "LikeCommentTypeId") == PHOTO && num(l, "ContentId") == num(p, "PhotosId"));
            comments.removeIf(c -> num(c, "ParentCommentId") == num(p, "PhotosId"));
            return message("Photo deleted.");
        });
        s.routes.put("photo/getallroutealbumsandphotos", r -> {
            Map<String, List<Map<String, Object>>> byDate = new LinkedHashMap<>();
            for (Map<String, Object> p : routePhotos(r.l("VisitedUserProfileId"))) {
                byDate.computeIfAbsent(date(p), d -> new ArrayList<>()).add(p);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : byDate.entrySet()) {
                Map<String, Object> row = photoRow(e.getValue().get(0), r.me());
                if (e.getValue().size() > 1) {
                    row.put("AlbumType", ROUTE_ALBUM);
                    row.put("TotalPhotos", e.getValue().size());
                }
                row.put("AddedDate", e.getKey());
                out.add(row);
            }
            return out;
        });
        s.routes.put("photo/getallroutephotosbydate", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : routePhotos(r.l("VisitedUserProfileId"))) {
                if (date(p).equals(r.p("CreatedDate"))) {
                    out.add(photoRow(p, r.me()));
                }
            }
            return out;
        });
        s.routes.put("photo/getallvideosbyuser", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> v : videos(r.l("VisitedUserProfileId"))) {
                out.add(record("FilePath", v.get("filepath"), "VideoThumbnailUrl", v.get("VideoThumbnailUrl")));
            }
            return out;
        });

        route(s, "like/postinsertlikes", r -> r.l("LikeCommentTypeId") == PHOTO, r -> {
            Map<String, Object> p = photo(r.l("ContentId"));
            if (p == null || liked(PHOTO, r.l("ContentId"), r.me())) {
                throw new StandInServer.Fail(400, message("This photo can't be liked."));
            }
            likes.add(record("LikeCommentTypeId", PHOTO, "ContentId", p.get("PhotosId"), "FromUserProfileId", r.me()));
            tell(p, r.user, PHOTO_LIKE, " likes your photo.");
            return message("Liked.");
        });
        route(s, "like/likeuserlist", r -> r.l("LikeCommentTypeId") == PHOTO
                || (r.l("LikeCommentTypeId") == COMMENT && comment(r.l("ContentId")) != null), r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            List<Map<String, Object>> from = r.l("LikeCommentTypeId") == PHOTO
                    ? select(likes, l -> num(l, "LikeCommentTypeId") == PHOTO && num(l, "ContentId") == r.l("ContentId"))
                    : select(commentLikes, l -> num(l, "CommentId") == r.l("ContentId"));
            for (Map<String, Object> l : from) {
                out.add(person(s.user(num(l, "FromUserProfileId")), r.user));
            }
            return out;
        });
        route(s, "comment/getallchildcomments", r -> r.l("likeId") == PHOTO, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : select(comments, c -> num(c, "ParentCommentId") == r.l("id"))) {
                Map<String, Object> u = s.user(num(c, "FromUserProfileId"));
                Map<String, Object> row = pick(c, "CommentId", "UserActivityId", "ActivityId", "FromUserProfileId",
                        "ToUserProfileId", "Description", "CommentDate", "TagProfileId", "TagProfileName");
                row.put("FullName", u.get("UserProfileFirstName") + " " + u.get("UserProfileLastName"));
                row.put("PhotoURL", u.get("UserProfileCoverPictureURL"));
                row.put("SenderUserUniqueName", u.get("UserProfileUniqueName"));
                row.put("CommentLikeCount", select(commentLikes, l -> num(l, "CommentId") == num(c, "CommentId")).size());
                row.put("IsUserLikeIt", first(commentLikes, l -> num(l, "CommentId") == num(c, "CommentId") && num(l, "FromUserProfileId") == r.me()) != null);
                out.add(row);
            }
            return out;
        });
        s.routes.put("comment/postphotocomment", r -> {
            Map<String, Object> p = photo(r.l("ParentCommentId"));
            if (p == null || r.p("Description").isEmpty()) {
                throw new StandInServer.Fail(400, message("The comment can't be posted."));
            }
            long id = s.ids.incrementAndGet();
            comments.add(record("CommentId", id, "UserActivityId", id, "ActivityId", r.l("ActivityId"),
                    "ParentCommentId", p.get("PhotosId"), "FromUserProfileId", r.me(), "ToUserProfileId", p.get("UserProfileId"),
                    "Description", r.p("Description"), "TagProfileId", r.p("TagProfileId"),
                    "TagProfileName", names(r.p("TagProfileId")), "CommentDate", LocalDate.now().toString()));
            tell(p, r.user, PHOTO_COMMENT, " commented on your photo.");
            return record("CommentId", id);
        });
        route(s, "comment/childcommentupdate", r -> comment(r.l("CommentId")) != null, r -> {
            ownComment(r, false).put("Description", r.p("Description"));
            return message("Comment updated.");
        });
        route(s, "comment/deletechildcommentuseractivities", r -> comment(r.l("CommentId")) != null, r -> {
            Map<String, Object> c = ownComment(r, true);
            comments.remove(c);
            commentLikes.removeIf(l -> num(l, "CommentId") == num(c, "CommentId"));
            return message("Comment deleted.");
        });
        route(s, "comment/childcommentlike", r -> comment(r.l("CommentId")) != null, r -> {
            if (first(commentLikes, l -> num(l, "CommentId") == r.l("CommentId") && num(l, "FromUserProfileId") == r.me()) != null) {
                throw new StandInServer.Fail(400, message("You already like this comment."));
            }
            commentLikes.add(record("CommentId", r.l("CommentId"), "FromUserProfileId", r.me()));
            return message("Liked.");
        });
    }

    /** Puts a handler under key for the requests it claims; others go to the handler already there. */
    static void route(StandInServer s, String key, Predicate<StandInServer.Req> mine, StandInServer.Handler h) {
        StandInServer.Handler before = s.routes.get(key);
        s.routes.put(key, r -> before == null || mine.test(r) ? h.handle(r) : before.handle(r));
    }

    /** Tells a photo's owner (unless it is their own doing) of a like or comment, with the ids SystemNotificationFragment opens it by. */
    void tell(Map<String, Object> p, Map<String, Object> from, int activityId, String subject) {
        if (num(p, "UserProfileId") != num(from, "UserProfileId")) {
            s.notification.note(num(p, "UserProfileId"), from, activityId, subject, "PhotoId", p.get("PhotosId"), "AlbumId", p.get("AlbumId"),
                    "AlbumUserProfileId", p.get("UserProfileId"));
        }
    }

    /** photo/PostInsertAlbum: AlbumId 0 creates an album, any other renames that album of the caller. */
    Object saveAlbum(StandInServer.Req r) {
        String title = r.p("AlbumTitle");
        for (String name : RESERVED) {
            if (name.equalsIgnoreCase(title)) {
                throw new StandInServer.Fail(400, message("You can't name an album as " + title));
            }
        }
        if (title.isEmpty()) {
            throw new StandInServer.Fail(400, message("Album title can't be blank"));
        }
        Map<String, Object> a;
        if (r.l("AlbumId") == 0) {
            a = record("AlbumId", s.ids.incrementAndGet(), "UserProfileId", r.me(), "AlbumType", r.l("AlbumType"),
                    "CircleGroupId", r.l("CircleGroupId"), "UserPrivacyId", r.l("UserPrivacyId"));
            s.albums.add(a);
        } else {
            a = ownAlbum(r, r.l("AlbumId"));
        }
        a.put("AlbumTitle", title);
        return pick(a, "AlbumId", "AlbumTitle");
    }

    Map<String, Object> ownAlbum(StandInServer.Req r, long id) {
        Map<String, Object> a = first(s.albums, x -> num(x, "AlbumId") == id && num(x, "UserProfileId") == r.me());
        if (a == null) {
            throw new StandInServer.Fail(404, message("Album not found."));
        }
        return a;
    }

    Map<String, Object> photo(long id) {
        return first(s.photos, p -> num(p, "PhotosId") == id);
    }

    Map<String, Object> comment(long id) {
        return first(comments, c -> num(c, "CommentId") == id);
    }

    /** The caller's own comment; a photo's owner may also delete comments on it. */
    Map<String, Object> ownComment(StandInServer.Req r, boolean photoOwnerToo) {
        Map<String, Object> c = comment(r.l("CommentId"));
        if (num(c, "FromUserProfileId") != r.me() && !(photoOwnerToo && num(c, "ToUserProfileId") == r.me())) {
            throw new StandInServer.Fail(403, message("This comment isn't yours."));
        }
        return c;
    }

    boolean liked(long type, long content, long who) {
        return first(likes, l -> num(l, "LikeCommentTypeId") == type && num(l, "ContentId") == content && num(l, "FromUserProfileId") == who) != null;
    }

    /** A photo as the grids and the pager read it, with its likes and comments for the viewer. */
    public Map<String, Object> photoRow(Map<String, Object> p, long viewer) {
        long id = num(p, "PhotosId");
        Map<String, Object> row = pick(p, "PhotosId", "AlbumId", "UserProfileId", "FilePath");
        Map<String, Object> album = first(s.albums, a -> num(a, "AlbumId") == num(p, "AlbumId"));
        row.put("AlbumTitle", album == null ? null : album.get("AlbumTitle"));
        row.put("CreatedDate", date(p));
        row.put("PhotosLikeCount", select(likes, l -> num(l, "LikeCommentTypeId") == PHOTO && num(l, "ContentId") == id).size());
        row.put("PhotosCommentCount", select(comments, c -> num(c, "ParentCommentId") == id).size());
        row.put("IsUserLikeIt", liked(PHOTO, id, viewer));
        Map<String, Object> owner = s.user(num(p, "UserProfileId"));
        row.put("IsProfilePicture", owner != null && String.valueOf(p.get("FilePath")).equals(owner.get("UserProfileCoverPictureURL")));
        return row;
    }

    /** Photos without a date are taken as today's. */
    static String date(Map<String, Object> p) {
        return p.get("CreatedDate") == null ? LocalDate.now().toString() : String.valueOf(p.get("CreatedDate"));
    }

    List<Map<String, Object>> routePhotos(long owner) {
        return newestFirst(select(s.photos, p -> num(p, "UserProfileId") == owner && first(s.albums,
                a -> num(a, "AlbumId") == num(p, "AlbumId") && num(a, "AlbumType") == ROUTE_ALBUM) != null));
    }

    /** The owner's albums, the videos album (made when first asked for) first, as the app expects it. */
    List<Map<String, Object>> albumsOf(long owner) {
        if (first(s.albums, a -> num(a, "UserProfileId") == owner && num(a, "AlbumType") == VIDEO_ALBUM) == null) {
            s.albums.add(record("AlbumId", s.ids.incrementAndGet(), "UserProfileId", owner, "AlbumTitle", "My Videos", "AlbumType", VIDEO_ALBUM));
        }
        List<Map<String, Object>> out = select(s.albums, a -> num(a, "UserProfileId") == owner && num(a, "AlbumType") == VIDEO_ALBUM);
        out.addAll(select(s.albums, a -> num(a, "UserProfileId") == owner && num(a, "AlbumType") != VIDEO_ALBUM));
        return out;
    }

    /** The owner's video posts of the feed. */
    List<Map<String, Object>> videos(long owner) {
        return newestFirst(select(s.activities, a -> num(a, "ActivityId") == VIDEO_ACTIVITY && num(a, "FromUserProfileId") == owner));
    }

    /** The names of a comma-separated list of profile ids, in the same order. */
    String names(String ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, Object> u = id.trim().isEmpty() ? null : s.user(Long.parseLong(id.trim()));
            if (u != null) {
                out.add(u.get("UserProfileFirstName") + " " + u.get("UserProfileLastName"));
            }
        }
        return String.join(",", out);
    }

    /** A user as the like and view lists read them, with the distance from the viewer. */
    Map<String, Object> person(Map<String, Object> u, Map<String, Object> viewer) {
        Map<String, Object> row = pick(u, "UserProfileId", "UserProfileUniqueName", "Latitude", "Longitude");
        row.put("UserName", u.get("UserProfileFirstName") + " " + u.get("UserProfileLastName"));
        row.put("UserPhoto", u.get("UserProfileCoverPictureURL"));
        row.put("GeoLocation", u.get("ZipCode"));
        row.put("Distance", Math.round(StandInServer.km(decimal(viewer, "Latitude"), decimal(viewer, "Longitude"),
                decimal(u, "Latitude"), decimal(u, "Longitude")) / 1.609));
        return row;
    }

    static double decimal(Map<String, Object> m, String key) {
        return m.get(key) instanceof Number ? ((Number) m.get(key)).doubleValue() : 0;
    }
}
