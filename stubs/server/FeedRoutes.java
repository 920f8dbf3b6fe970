// The route feed's part of the server stand-in: statuses, photo and video posts, check-ins,
// reactions and comments (each telling the post's author through a system notification), hiding,
// flagging, blocking and photo tags. Posts live in the server's
// `activities` store, keyed by the JSON names MyRouteData reads; what a viewer sees (names,
// counts, their own reaction) is worked out from the other stores when the feed or a profile is asked for.
package server;

import static server.StandInServer.first;
import static server.StandInServer.message;
import static server.StandInServer.name;
import static server.StandInServer.newestFirst;
import static server.StandInServer.num;
import static server.StandInServer.page;
import static server.StandInServer.pick;
import static server.StandInServer.record;
import static server.StandInServer.select;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedRoutes {

    static final int PHOTO = 1, ANNOUNCEMENT = 2, VIDEO = 12, FEEDBACK = 39, FEEDBACK_LIKE = 46;

    final StandInServer s;
    /** Reactions to posts: UserActivityId, FromUserProfileId, EmotionsTypeId (1 like .. 5 sad). */
    public final List<Map<String, Object>> likes = new ArrayList<>();
    /** Comments on posts, under the post's CommentId and LikeCommentTypeId. */
    public final List<Map<String, Object>> comments = new ArrayList<>();
    public final List<Map<String, Object>> commentLikes = new ArrayList<>();
    /** Posts a user hid (Flagged: reported rather than only hidden). */
    public final List<Map<String, Object>> hidden = new ArrayList<>();
    /** The friends area's blocks: UserProfileId blocked BlockedUserProfileId. */
    public final List<Map<String, Object>> blocked;
    public final List<Map<String, Object>> photoTags = new ArrayList<>();

    FeedRoutes(StandInServer s) {
        this.s = s;
        blocked = s.friends.blocks;
        s.routes.put("activities/getallactivitiesbyuserandfriends", this::feed);
        s.routes.put("activities/getuseractivitybyuseractivityid", r -> {
            Map<String, Object> a = activity(r.l("UserActivityId"));
            return a == null ? new ArrayList<>() : List.of(view(a, r.me()));
        });
        s.routes.put("activities/postfeedback", this::postFeedback);
        s.routes.put("activities/addphotoasactivities", this::postPhotos);
        s.routes.put("activities/postvideoasactivities", this::postVideo);
        s.routes.put("activities/updateuseractivity", this::update);
        s.routes.put("activities/deleteactivity", r -> {
            Map<String, Object> a = own(r);
            s.activities.remove(a);
            likes.removeIf(l -> num(l, "UserActivityId") == num(a, "UserActivityId"));
            comments.removeIf(c -> num(c, "ParentUserActivityId") == num(a, "UserActivityId"));
            return message("Deleted.");
        });
        s.routes.put("activities/hideactivity", r -> {
            Map<String, Object> a = existing(r.l("UserActivityId"));
            hidden.add(record("UserActivityId", a.get("UserActivityId"), "UserProfileId", r.me(),
                    "Flagged", r.p("FromUserProfileId").isEmpty()));
            return message("Hidden.");
        });
        s.routes.put("account/blockeduser", r -> {
            long other = r.l("BlockedUserProfileid");
            if (other == r.me() || s.user(other) == null) {
                throw new StandInServer.Fail(400, message("This user can't be blocked."));
            }
            blocked.add(record("UserProfileId", r.me(), "BlockedUserProfileId", other));
            return record("Status", 1, "Message", "User blocked.");
        });
        s.routes.put("profile/updateactivitysortby", r -> {
            r.user.put("SortActivity", (int) r.l("SortActivity"));
            return record("SortActivity", r.l("SortActivity"));
        });
        s.routes.put("friend/myfriendsfortag", r -> {
            String text = r.p("FriendSearchText").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : s.friends.friendsOf(r.me(), 0)) {
                Map<String, Object> u = s.user(FriendsRoutes.other(f, r.me()));
                if (u != null && name(u).toLowerCase(Locale.ROOT).contains(text)) {
                    out.add(record("FriendProfileId", u.get("UserProfileId"), "FriendUserName", name(u),
                            "FriendImageUrl", u.get("UserProfileCoverPictureURL")));
                }
            }
            return out;
        });
        // Reactions.
        s.routes.put("comment/postcommentlike", r -> {
            Map<String, Object> a = existing(r.l("UserActivityId"));
            if (first(likes, l -> num(l, "UserActivityId") == num(a, "UserActivityId") && num(l, "FromUserProfileId") == r.me()) != null) {
                throw new StandInServer.Fail(400, message("You already reacted to this post."));
            }
            likes.add(record("UserActivityId", a.get("UserActivityId"), "FromUserProfileId", r.me(),
                    "EmotionsTypeId", Math.max(1, r.l("EmotionsTypeId"))));
            tell(a, r.user, FEEDBACK_LIKE, " reacted to your post.");
            return message("Liked.");
        });
        s.routes.put("comment/changeemotionexpression", r -> {
            Map<String, Object> l = first(likes, x -> num(x, "UserActivityId") == r.l("UserActivityId") && num(x, "FromUserProfileId") == r.me());
            if (l == null) {
                throw new StandInServer.Fail(400, message("You have not reacted to this post."));
            }
            l.put("EmotionsTypeId", r.l("NewEmotionTypeId"));
            return message("Changed.");
        });
        s.routes.put("like/getalluseremotionsexpressionlist", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : select(likes, x -> num(x, "UserActivityId") == r.l("ParentUserActivityId"))) {
                Map<String, Object> u = s.user(num(l, "FromUserProfileId"));
                double lat = ((Number) u.getOrDefault("Latitude", 0.0)).doubleValue(), lng = ((Number) u.getOrDefault("Longitude", 0.0)).doubleValue();
                out.add(record("FromUserProfileId", u.get("UserProfileId"), "UserName", name(u), "UserPhoto", u.get("UserProfileCoverPictureURL"),
                        "UserProfileUniqueName", u.get("UserProfileUniqueName"), "GeoLocation", u.get("ZipCode"), "Latitude", lat, "Longitude", lng,
                        "Distance", Math.round(StandInServer.km(((Number) r.user.getOrDefault("Latitude", 0.0)).doubleValue(),
                                ((Number) r.user.getOrDefault("Longitude", 0.0)).doubleValue(), lat, lng) / 1.609),
                        "UserEmotionExpressionTypeId", l.get("EmotionsTypeId")));
            }
            return out;
        });
        // Comments.
        s.routes.put("comment/getallchildcomments", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : select(comments, c -> num(c, "ParentCommentId") == r.l("id") && num(c, "LikeCommentTypeId") == r.l("likeId"))) {
                out.add(comment(c, r.me()));
            }
            return out;
        });
        s.routes.put("comment/childcommentupdate", r -> {
            Map<String, Object> c = ownComment(r, false);
            c.put("Description", r.p("Description"));
            return message("Updated.");
        });
        s.routes.put("comment/deletechildcommentuseractivities", r -> {
            comments.remove(ownComment(r, true));
            return message("Deleted.");
        });
        s.routes.put("comment/childcommentlike", r -> {
            Map<String, Object> c = first(comments, x -> num(x, "CommentId") == r.l("CommentId"));
            if (c == null || first(commentLikes, l -> num(l, "CommentId") == r.l("CommentId") && num(l, "FromUserProfileId") == r.me()) != null) {
                throw new StandInServer.Fail(400, message("This comment can't be liked."));
            }
            commentLikes.add(record("CommentId", c.get("CommentId"), "FromUserProfileId", r.me()));
            return message("Liked.");
        });
        StandInServer.Handler likers = s.routes.get("like/likeuserlist");
        s.routes.put("like/likeuserlist", r -> {
            if (r.l("LikeCommentTypeId") != 2 && likers != null) {
                return likers.handle(r);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : select(commentLikes, x -> num(x, "CommentId") == r.l("ContentId"))) {
                Map<String, Object> u = s.user(num(l, "FromUserProfileId"));
                out.add(record("ContentId", l.get("CommentId"), "LikeCommentTypeId", 2, "UserName", name(u),
                        "UserProfileUniqueName", u.get("UserProfileUniqueName"), "UserPhoto", u.get("UserProfileCoverPictureURL")));
            }
            return out;
        });
        // Photo tags.
        s.routes.put("photo/tagfriendsinphoto", r -> {
            Map<String, Object> photo = first(s.photos, p -> num(p, "PhotosId") == r.l("PhotoId"));
            long friend = r.l("TagProfileId");
            if (photo == null || num(photo, "UserProfileId") != r.me() || !friends(r.me(), friend)) {
                throw new StandInServer.Fail(400, message("Only your friends can be tagged in your photos."));
            }
            if (first(photoTags, t -> num(t, "PhotosId") == r.l("PhotoId") && num(t, "TagProfileId") == friend) == null) {
                photoTags.add(record("PhotosId", photo.get("PhotosId"), "TagProfileId", friend));
                s.notification.note(friend, r.user, 4, " tagged you in a photo.", "PhotoId", photo.get("PhotosId"),
                        "AlbumId", photo.get("AlbumId"), "AlbumUserProfileId", r.me());
            }
            return message("Tagged.");
        });
        s.routes.put("photo/getalltaggedusers", r -> {
            List<String> marks = new ArrayList<>(), ids = new ArrayList<>(), names = new ArrayList<>();
            for (Map<String, Object> t : select(photoTags, t -> num(t, "PhotosId") == r.l("PhotoId"))) {
                marks.add("param:" + (marks.size() + 1));
                ids.add(String.valueOf(t.get("TagProfileId")));
                names.add(name(s.user(num(t, "TagProfileId"))));
            }
            return record("TaggedUsers", String.join(", ", marks), "TaggedUserProfileId", String.join(",", ids),
                    "TaggedUserProfileName", String.join(",", names), "PhotosId", r.l("PhotoId"));
        });
        s.routes.put("admin/getannouncementdetailbycontentid", r -> {
            Map<String, Object> a = first(s.activities, x -> num(x, "ActivityId") == ANNOUNCEMENT && num(x, "CommentId") == r.l("contentId"));
            return a == null ? new ArrayList<>() : List.of(record("Title", a.get("AnnouncementTitle"), "Description", a.get("Description")));
        });
    }

    // ---- stores ----

    /** Adds a post to the activities store; its id is also the content id likes and comments hang on. */
    public Map<String, Object> post(long from, long to, int activityId, Object... fields) {
        long id = s.ids.incrementAndGet();
        Map<String, Object> a = record("UserActivityId", id, "ActivityId", activityId, "FromUserProfileId", from,
                "ToUserProfileId", to, "CommentId", id, "LikeCommentTypeId", activityId == PHOTO ? 3 : activityId == ANNOUNCEMENT ? 12 : 7,
                "CreatedDate", new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date()));
        a.putAll(record(fields));
        s.activities.add(a);
        return a;
    }

    /** Tells a post's author (unless it is their own doing) of a reaction or comment, with the post SystemNotificationFragment opens. */
    void tell(Map<String, Object> a, Map<String, Object> from, int activityId, String subject) {
        if (num(a, "FromUserProfileId") != num(from, "UserProfileId")) {
            s.notification.note(num(a, "FromUserProfileId"), from, activityId, subject, "UserActivityId", a.get("UserActivityId"));
        }
    }

    public boolean friends(long a, long b) {
        return s.friends.friendship(a, b, 2) != null;
    }

    long circleOf(long owner, long friend) {
        Map<String, Object> f = s.friends.friendship(owner, friend, 2);
        return f == null ? -1 : num(f, FriendsRoutes.side(f, owner) + "CircleGroupID");
    }

    boolean blocks(long a, long b) {
        return first(blocked, x -> (num(x, "UserProfileId") == a && num(x, "BlockedUserProfileId") == b)
                || (num(x, "UserProfileId") == b && num(x, "BlockedUserProfileId") == a)) != null;
    }

    Map<String, Object> activity(long id) {
        return first(s.activities, a -> num(a, "UserActivityId") == id);
    }

    Map<String, Object> existing(long id) {
        Map<String, Object> a = activity(id);
        if (a == null) {
            throw new StandInServer.Fail(404, message("This post no longer exists."));
        }
        return a;
    }

    Map<String, Object> own(StandInServer.Req r) {
        Map<String, Object> a = existing(r.l("UserActivityId"));
        if (num(a, "FromUserProfileId") != r.me()) {
            throw new StandInServer.Fail(403, message("Only its author can change this post."));
        }
        return a;
    }

    Map<String, Object> ownComment(StandInServer.Req r, boolean orPostOwner) {
        Map<String, Object> c = first(comments, x -> num(x, "CommentId") == r.l("CommentId"));
        Map<String, Object> a = c == null ? null : activity(num(c, "ParentUserActivityId"));
        if (c == null || (num(c, "FromUserProfileId") != r.me() && !(orPostOwner && a != null && num(a, "FromUserProfileId") == r.me()))) {
            throw new StandInServer.Fail(403, message("You can't change this comment."));
        }
        return c;
    }

    // ---- endpoints ----

    /** The viewer's posts, their friends' posts shared with them, and announcements. */
    Object feed(StandInServer.Req r) {
        long me = r.me(), circle = r.l("RefineByType");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : newestFirst(s.activities)) {
            long from = num(a, "FromUserProfileId");
            boolean mine = from == me || num(a, "ToUserProfileId") == me;
            boolean shared = friends(me, from) && sharedWith(a, circleOf(from, me));
            if ((num(a, "ActivityId") == ANNOUNCEMENT || mine || shared) && !blocks(me, from)
                    && first(hidden, h -> num(h, "UserActivityId") == num(a, "UserActivityId") && num(h, "UserProfileId") == me) == null
                    && (circle == 0 || circleOf(me, from) == circle)) {
                rows.add(view(a, me));
            }
        }
        return page(ProfileRoutes.sorted(rows, r), r);
    }

    /** NewCircleGroup lists the author's circles a post is for; empty or "0" means everyone. */
    static boolean sharedWith(Map<String, Object> a, long viewersCircle) {
        String groups = String.valueOf(a.getOrDefault("NewCircleGroup", "")).trim();
        return groups.isEmpty() || groups.equals("0") || Arrays.asList(groups.split("\\s*,\\s*")).contains(String.valueOf(viewersCircle));
    }

    /** A post as one viewer sees it (MyRouteData). */
    public Map<String, Object> view(Map<String, Object> a, long me) {
        Map<String, Object> v = new LinkedHashMap<>(a);
        v.remove("Description");
        Map<String, Object> from = s.user(num(a, "FromUserProfileId")), to = s.user(num(a, "ToUserProfileId"));
        if (from != null) {
            v.put("SenderUserName", name(from));
            v.put("SenderUserImageUrl", from.get("UserProfileCoverPictureURL"));
            v.put("SenderUserUniqueName", from.get("UserProfileUniqueName"));
        }
        if (to != null) {
            v.put("ReceiverUserName", name(to));
            v.put("RecieverUserUniqueName", to.get("UserProfileUniqueName"));
        }
        String tags = String.valueOf(a.getOrDefault("TagProfileId", "")).trim();
        if (!tags.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String id : tags.split("\\s*,\\s*")) {
                Map<String, Object> u = s.user(Long.parseLong(id));
                names.add(u == null ? "" : name(u));
            }
            v.put("TagProfileName", String.join(",", names));
        }
        int[] counts = new int[5];
        Map<String, Object> mine = null;
        for (Map<String, Object> l : select(likes, l -> num(l, "UserActivityId") == num(a, "UserActivityId"))) {
            counts[(int) Math.min(5, Math.max(1, num(l, "EmotionsTypeId"))) - 1]++;
            if (num(l, "FromUserProfileId") == me) {
                mine = l;
            }
        }
        int total = Arrays.stream(counts).sum();
        long replies = select(comments, c -> num(c, "ParentUserActivityId") == num(a, "UserActivityId")).size();
        v.put("EmotionsExpression", Arrays.stream(counts).mapToObj(String::valueOf).reduce((x, y) -> x + "," + y).get());
        v.put("TotalCommentLikeCount", total);
        v.put("photoslikecount", total);
        v.put("TotalCommentReplyCount", replies);
        v.put("photoscommentcount", replies);
        v.put("IsUserLikeAcitvity", mine != null);
        v.put("IsUserLikeIt", mine != null);
        v.put("LoginUserEmotion", mine == null ? 0 : num(mine, "EmotionsTypeId"));
        return v;
    }

    Map<String, Object> comment(Map<String, Object> c, long me) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        Map<String, Object> u = s.user(num(c, "FromUserProfileId"));
        v.put("FullName", name(u));
        v.put("SenderUserName", name(u));
        v.put("SenderUserUniqueName", u.get("UserProfileUniqueName"));
        v.put("PhotoURL", u.get("UserProfileCoverPictureURL"));
        v.put("UserActivityId", c.get("ParentUserActivityId"));
        List<Map<String, Object>> liked = select(commentLikes, l -> num(l, "CommentId") == num(c, "CommentId"));
        v.put("CommentLikeCount", liked.size());
        v.put("IsUserLikeIt", first(liked, l -> num(l, "FromUserProfileId") == me) != null);
        String tags = String.valueOf(c.getOrDefault("TagProfileId", "")).trim();
        if (!tags.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String id : tags.split("\\s*,\\s*")) {
                names.add(name(s.user(Long.parseLong(id))));
            }
            v.put("TagProfileName", String.join(",", names));
        }
        return v;
    }

    /** A status or check-in (no parent), or a comment on the post ParentUserActivityId. */
    Object postFeedback(StandInServer.Req r) {
        long parent = r.l("ParentUserActivityId");
        if (parent != 0) {
            Map<String, Object> a = existing(parent);
            long id = s.ids.incrementAndGet();
            comments.add(record("CommentId", id, "ParentUserActivityId", parent, "ParentCommentId", r.l("ParentCommentId"),
                    "LikeCommentTypeId", r.l("LikeCommentTypeId"), "ActivityId", r.l("ActivityId"), "FromUserProfileId", r.me(),
                    "ToUserProfileId", a.get("FromUserProfileId"), "Description", r.p("CommentDescription"),
                    "TagProfileId", r.p("TagProfileId"), "CommentDate", new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date())));
            tell(a, r.user, FEEDBACK, " commented on your post.");
            return record("CommentId", id);
        }
        if (r.p("CommentDescription").isEmpty() && r.p("CheckinLocation").isEmpty()) {
            throw new StandInServer.Fail(400, message("Write something or check in somewhere."));
        }
        Map<String, Object> a = post(r.me(), r.me(), FEEDBACK, "CommentDescription", r.p("CommentDescription"),
                "TagProfileId", r.p("TagProfileId"), "NewCircleGroup", r.p("NewCircleGroup"));
        checkIn(a, r);
        return pick(a, "UserActivityId", "CommentId");
    }

    /** The place a post was made at, and the social accounts it is shared to: only those the user has connected. */
    void checkIn(Map<String, Object> a, StandInServer.Req r) {
        if (!r.p("CheckinLocation").isEmpty()) {
            a.putAll(record("CheckinLocation", r.p("CheckinLocation"), "CheckinLatitude", r.d("latitude"),
                    "CheckinLongitude", r.d("longitude"), "MapUpdateAfterCheckIn", r.p("MapUpdateAfterCheckIn"),
                    "DontUpdateOnMap", r.p("DontUpdateOnMap")));
        }
        for (String site : new String[]{"IsFacebookConnect", "IsTwitterConnect"}) {
            a.put(site, Boolean.parseBoolean(r.p(site)) && Boolean.TRUE.equals(r.user.get(site)));
        }
    }

    /** Activities/AddPhotoAsActivities: one post with every "image" part, kept in the user's route album. */
    Object postPhotos(StandInServer.Req r) {
        List<byte[]> images = r.allFiles.getOrDefault("image", new ArrayList<>());
        if (images.isEmpty()) {
            throw new StandInServer.Fail(400, message("No image was sent."));
        }
        Map<String, Object> again = first(s.activities, a -> !r.p("UniqueAlbumKey").isEmpty() && r.p("UniqueAlbumKey").equals(a.get("UniqueAlbumKey")));
        if (again != null) {
            return pick(again, "UserActivityId", "AlbumId");
        }
        long album = routeAlbum(r.me());
        List<String> paths = new ArrayList<>(), ids = new ArrayList<>();
        List<String> widths = r.all.getOrDefault("ImageWidth", List.of()), heights = r.all.getOrDefault("ImageHeight", List.of());
        for (int i = 0; i < images.size(); i++) {
            long id = s.ids.incrementAndGet();
            String path = "/uploads/" + id + ".jpg";
            s.images.put(path.substring(1), images.get(i));
            s.photos.add(record("PhotosId", id, "AlbumId", album, "UserProfileId", r.me(), "FilePath", path,
                    "ImageWidth", i < widths.size() ? widths.get(i) : "0", "ImageHeight", i < heights.size() ? heights.get(i) : "0"));
            paths.add(path);
            ids.add(String.valueOf(id));
        }
        int activityId = (int) r.l("ActivityId") == PHOTO ? PHOTO : FEEDBACK;
        Map<String, Object> a = post(r.me(), r.me(), activityId, "photostitle", r.p("Title"), "TagProfileId", r.p("TagProfileId"),
                "filepath", String.join(",", paths), "GroupPhotosId", String.join(",", ids), "PhotosId", Long.parseLong(ids.get(0)),
                "ImageWidth", String.join(",", widths), "ImageHeight", String.join(",", heights), "AlbumId", album,
                "AlbumType", (int) r.l("GroupPhotoType"), "TotalCount", images.size(), "NewCircleGroup", r.p("NewCircleGroup"),
                "UniqueAlbumKey", r.p("UniqueAlbumKey"));
        if (activityId == PHOTO) {
            a.put("CommentId", a.get("PhotosId"));
        }
        checkIn(a, r);
        return pick(a, "UserActivityId", "AlbumId");
    }

    long routeAlbum(long owner) {
        Map<String, Object> album = first(s.albums, a -> num(a, "UserProfileId") == owner && num(a, "AlbumType") == GalleryRoutes.ROUTE_ALBUM);
        if (album == null) {
            album = record("AlbumId", s.ids.incrementAndGet(), "UserProfileId", owner, "AlbumTitle", "My Route", "AlbumType", GalleryRoutes.ROUTE_ALBUM);
            s.albums.add(album);
        }
        return num(album, "AlbumId");
    }

    /** activities/PostVideoAsActivities: the video is the "image" part; its still is served as a generated image. */
    Object postVideo(StandInServer.Req r) {
        byte[] video = r.files.get("image");
        if (video == null) {
            throw new StandInServer.Fail(400, message("No video was sent."));
        }
        long id = s.ids.incrementAndGet();
        String path = "/uploads/" + id + ".mp4";
        s.images.put(path.substring(1), video);
        Map<String, Object> a = post(r.me(), r.me(), VIDEO, "CommentDescription", r.p("Title"), "TagProfileId", r.p("TagProfileId"),
                "filepath", path, "VideoThumbnailUrl", "/uploads/" + id + "_still.png", "VideoId", id,
                "ImageWidth", String.valueOf(r.l("VideoWidth")), "ImageHeight", String.valueOf(r.l("VideoHeight")),
                "NewCircleGroup", r.p("NewCircleGroup"));
        checkIn(a, r);
        return pick(a, "UserActivityId", "VideoId");
    }

    /** activities/UpdateUserActivity: new text and mentions, kept where the feed shows them. */
    Object update(StandInServer.Req r) {
        Map<String, Object> a = own(r);
        long type = num(a, "ActivityId");
        boolean title = type == PHOTO || ((type == FEEDBACK || type == VIDEO) && num(a, "AlbumType") == GalleryRoutes.ROUTE_ALBUM);
        a.put(title ? "photostitle" : "CommentDescription", r.p("CommentDescription"));
        a.put("TagProfileId", r.p("TagProfileId"));
        return message("Updated.");
    }
}
