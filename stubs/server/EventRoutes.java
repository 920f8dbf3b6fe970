// The hangouts part of the server stand-in: hangout types; events (made with a picture, public or
// private) as each viewer sees them; invitations, attendance, likes, comments and comment likes,
// each telling the person concerned through a system notification; the friend list an event's
// invitations are picked from and the friend request sent from its attendee list; and what Google's
// Places API answers the hangout screens and the roamer list's place search (nearby search,
// autocomplete, details, photos), taken from the venues the server holds. Endpoints other areas share (comments,
// likes) answer here for events (LikeCommentTypeId 15) and hand anything else to the handler that
// was there before.
package server;

import static server.StandInServer.first;
import static server.StandInServer.km;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EventRoutes {

    static final long EVENT = 15;
    static final int PENDING = 1, ACCEPTED = 2;
    // ActivityId of the notifications (the app's Common.ACTIVITY_* values)
    static final int EVENT_LIKE = 14, COMMENT_LIKE = 15, COMMENT = 16, INVITED = 17, ATTENDING = 18, FRIEND_REQUEST = 9;
    static final String[] CHOICES = {"", "is going to", "might go to", "is skipping"};

    /** HangoutTypeId, HangoutType: the header columns and the types an event can have. */
    public final List<Map<String, Object>> hangoutTypes = new ArrayList<>();
    /** Events as EventData names them; CreatedBy is the host, EventType "1" public or "2" private. */
    public final List<Map<String, Object>> events = new ArrayList<>();
    /** EventId, UserProfileId (invited), FromUserProfileId. */
    public final List<Map<String, Object>> invitations = new ArrayList<>();
    /** EventId, UserProfileId, IsAttended (1 going, 2 might go, 3 skipping). */
    public final List<Map<String, Object>> attendance = new ArrayList<>();
    /** EventId, UserProfileId: who liked an event. */
    public final List<Map<String, Object>> likes = new ArrayList<>();
    /** Comments on events: CommentId, EventId, FromUserProfileId, Description, TagProfileId, CommentDate. */
    public final List<Map<String, Object>> comments = new ArrayList<>();
    /** CommentId, UserProfileId. */
    public final List<Map<String, Object>> commentLikes = new ArrayList<>();
    /** Friend requests and friendships as the friends area keeps them: Sender/ReceiverUserProfileID,
     *  Sender/ReceiverCircleGroupID, StatusId (1 pending, 2 accepted), Message. */
    public final List<Map<String, Object>> friends;
    /** Places Google would know: place_id, name, vicinity, lat, lng, types, photo (an image key),
     *  and the address parts route, locality, administrative_area_level_1, country, postal_code. */
    public final List<Map<String, Object>> venues = new ArrayList<>();

    private final StandInServer s;

    public EventRoutes(StandInServer s) {
        this.s = s;
        friends = s.friends.friends;
        String[] types = {"Eat", "Do", "Drink", "Sleep", "Go", "Sites"};
        for (int i = 0; i < types.length; i++) {
            hangoutTypes.add(record("HangoutTypeId", i + 1, "HangoutType", types[i]));
        }
        s.routes.put("event/getallhangouttype", r -> hangoutTypes);
        s.routes.put("event/getallevents", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> e : newestFirst(events)) {
                if ((r.l("HangoutTypeId") == 0 || num(e, "HangoutTypeId") == r.l("HangoutTypeId")) && visible(e, r.me())) {
                    out.add(view(e, r.me(), r.d("Latitude"), r.d("Longitude")));
                }
            }
            return page(out, r);
        });
        s.routes.put("event/geteventbyid", r -> view(visibleEvent(r), r.me(), (Double) r.user.get("Latitude"), (Double) r.user.get("Longitude")));
        s.routes.put("event/addupdateeventdetails", this::save);
        s.routes.put("event/addupdateattendevent", r -> {
            Map<String, Object> e = visibleEvent(r);
            int choice = (int) r.l("IsAttended");
            if (choice < 1 || choice > 3) {
                throw new StandInServer.Fail(400, message("Pick going, might go or skipping."));
            }
            Map<String, Object> a = first(attendance, x -> num(x, "EventId") == num(e, "EventId") && num(x, "UserProfileId") == r.me());
            if (a == null) {
                attendance.add(a = record("EventId", e.get("EventId"), "UserProfileId", r.me()));
            }
            a.put("IsAttended", choice);
            tell(num(e, "CreatedBy"), r.user, ATTENDING, e, CHOICES[choice] + " " + e.get("EventTitle"));
            return record("Status", 1, "Message", "Your answer is saved.");
        });
        s.routes.put("event/sendeventinvitation", this::invite);
        s.routes.put("event/geteventattendeeslist", this::attendees);
        s.routes.put("event/commentonevent", r -> {
            Map<String, Object> e = visibleEvent(r);
            if (r.p("CommentDescription").isEmpty()) {
                throw new StandInServer.Fail(400, message("Write a comment."));
            }
            long id = s.ids.incrementAndGet();
            comments.add(record("CommentId", id, "EventId", e.get("EventId"), "FromUserProfileId", r.me(),
                    "ToUserProfileId", e.get("CreatedBy"), "Description", r.p("CommentDescription"), "TagProfileId", r.p("TagProfileId"),
                    "ActivityId", r.p("ActivityId"), "CommentDate", new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date())));
            tell(num(e, "CreatedBy"), r.user, COMMENT, e, "commented on " + e.get("EventTitle"));
            return record("Status", 1, "CommentId", id);
        });

        // Shared with the other areas: events answer here, anything else goes on.
        StandInServer.Handler thread = s.routes.get("comment/getallchildcomments");
        s.routes.put("comment/getallchildcomments", r -> {
            if (r.l("likeId") != EVENT) {
                return before(thread, r);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : select(comments, c -> num(c, "EventId") == r.l("id"))) {
                out.add(comment(c, r.me()));
            }
            return out;
        });
        StandInServer.Handler likeComment = s.routes.get("comment/childcommentlike");
        s.routes.put("comment/childcommentlike", r -> {
            Map<String, Object> c = first(comments, x -> num(x, "CommentId") == r.l("CommentId"));
            if (c == null) {
                return before(likeComment, r);
            }
            if (first(commentLikes, l -> num(l, "CommentId") == num(c, "CommentId") && num(l, "UserProfileId") == r.me()) != null) {
                throw new StandInServer.Fail(400, message("You already liked this comment."));
            }
            commentLikes.add(record("CommentId", c.get("CommentId"), "UserProfileId", r.me()));
            tell(num(c, "FromUserProfileId"), r.user, COMMENT_LIKE, event(num(c, "EventId")), "liked your comment");
            return record("Status", 1, "Message", "Liked.");
        });
        StandInServer.Handler deleteComment = s.routes.get("comment/deletechildcommentuseractivities");
        s.routes.put("comment/deletechildcommentuseractivities", r -> {
            Map<String, Object> c = first(comments, x -> num(x, "CommentId") == r.l("CommentId"));
            if (c == null) {
                return before(deleteComment, r);
            }
            if (num(c, "FromUserProfileId") != r.me() && num(event(num(c, "EventId")), "CreatedBy") != r.me()) {
                throw new StandInServer.Fail(403, message("You can't delete this comment."));
            }
            comments.remove(c);
            commentLikes.removeIf(l -> num(l, "CommentId") == num(c, "CommentId"));
            return record("Status", 1, "Message", "Deleted.");
        });
        StandInServer.Handler like = s.routes.get("like/postinsertlikes");
        s.routes.put("like/postinsertlikes", r -> {
            if (r.l("LikeCommentTypeId") != EVENT) {
                return before(like, r);
            }
            Map<String, Object> e = visible(event(r.l("ContentId")), r);
            if (first(likes, l -> num(l, "EventId") == num(e, "EventId") && num(l, "UserProfileId") == r.me()) != null) {
                throw new StandInServer.Fail(400, message("You already liked this hangout."));
            }
            likes.add(record("EventId", e.get("EventId"), "UserProfileId", r.me()));
            tell(num(e, "CreatedBy"), r.user, EVENT_LIKE, e, "liked " + e.get("EventTitle"));
            return record("Status", 1, "Message", "Liked.");
        });
        StandInServer.Handler likers = s.routes.get("like/likeuserlist");
        s.routes.put("like/likeuserlist", r -> {
            if (r.l("LikeCommentTypeId") != EVENT) {
                return before(likers, r);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : select(likes, l -> num(l, "EventId") == r.l("ContentId"))) {
                Map<String, Object> u = s.user(num(l, "UserProfileId"));
                out.add(record("FromUserProfileId", u.get("UserProfileId"), "ContentId", l.get("EventId"), "LikeCommentTypeId", EVENT,
                        "UserName", name(u), "UserPhoto", u.get("UserProfileCoverPictureURL"), "UserProfileUniqueName", u.get("UserProfileUniqueName"),
                        "GeoLocation", u.get("ZipCode"), "Latitude", String.valueOf(u.get("Latitude")), "Longitude", String.valueOf(u.get("Longitude")),
                        "Distance", miles(r.user, u)));
            }
            return out;
        });

        s.routes.put("friend/getuserallfriendlist", r -> {
            List<String> circles = Arrays.asList(r.p("CircleGroupId").split("\\s*,\\s*"));
            String text = r.p("SearchText").equals("undefined") ? "" : r.p("SearchText").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : select(friends, f -> num(f, "StatusId") == ACCEPTED && side(f, r.me()) != null)) {
                String mine = side(f, r.me());
                long circle = num(f, mine + "CircleGroupID");
                Map<String, Object> u = s.user(num(f, (mine.equals("Sender") ? "Receiver" : "Sender") + "UserProfileID"));
                if ((circles.contains("0") || circles.contains(String.valueOf(circle))) && name(u).toLowerCase(Locale.ROOT).contains(text)) {
                    out.add(record("FriendProfileId", u.get("UserProfileId"), "FriendUserName", name(u), "UserProfileUniqueName",
                            u.get("UserProfileUniqueName"), "FriendImageUrl", u.get("UserProfileCoverPictureURL"), "CircleGroupId", circle,
                            "GeoLocation", u.get("ZipCode"), "Distance", miles(r.user, u)));
                }
            }
            return out;
        });
        s.routes.putIfAbsent("friend/postinsertfriend", r -> {
            long to = r.l("ReceiverUserProfileID");
            if (to == r.me() || s.user(to) == null || friendState(r.me(), to) != 0) {
                throw new StandInServer.Fail(400, message("A request can't be sent to this roamer."));
            }
            friends.add(record("FriendId", s.ids.incrementAndGet(), "SenderUserProfileID", r.me(), "ReceiverUserProfileID", to,
                    "SenderCircleGroupID", r.l("SenderCircleGroupID"), "ReceiverCircleGroupID", 0, "StatusId", PENDING, "Message", r.p("Message")));
            s.notification.note(to, r.user, FRIEND_REQUEST, " sent you a friend request");
            return record("Status", 1, "Message", "Your friend request has been sent.");
        });

        s.routes.put("place/nearbysearch", this::nearby);
        s.routes.put("place/textsearch", this::textSearch);
        // Autocomplete: venues by name and address; with types=(cities) (the roamer list's place search), the towns the
        // venues are in, each standing for its first venue.
        StandInServer.Handler autocomplete = r -> {
            String input = r.p("input").toLowerCase(Locale.ROOT);
            boolean cities = r.p("types").equals("(cities)");
            List<Map<String, Object>> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Map<String, Object> v : venues) {
                String description = cities ? town(v) : v.get("name") + ", " + v.get("vicinity");
                // An empty input gives ZERO_RESULTS here. Google's Place Autocomplete requires
                // input and answers INVALID_REQUEST without it.
                if (!input.isEmpty() && description != null && description.toLowerCase(Locale.ROOT).contains(input) && !seen.contains(description)) {
                    seen.add(description);
                    List<Map<String, Object>> terms = new ArrayList<>();
                    for (String t : description.split(",\\s*")) {
                        terms.add(record("value", t));
                    }
                    // A prediction here has only place_id, description and terms, and each term
                    // has only a value. Google's predictions also carry matched_substrings,
                    // structured_formatting and types, and each of its terms also has an offset.
                    out.add(record("place_id", v.get("place_id"), "description", description, "terms", terms));
                }
            }
            return record("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", out);
        };
        s.routes.put("place/queryautocomplete", autocomplete);
        s.routes.put("place/autocomplete", autocomplete);
        s.routes.put("place/details", r -> {
            Map<String, Object> v = first(venues, x -> r.p("placeid").equals(x.get("place_id")));
            if (v == null) {
                return record("status", "NOT_FOUND");
            }
            return record("status", "OK", "result", record("place_id", v.get("place_id"), "name", v.get("name"),
                    "formatted_address", v.get("vicinity"), "geometry", location(v), "address_components", parts(v)));
        });
    }

    // ---- events ----

    /** event/AddUpdateEventDetails (multipart, picture in "FilePath"): EventId 0 makes one; Status is its id. */
    Object save(StandInServer.Req r) {
        if (r.p("EventTitle").isEmpty() || r.p("StartDateTime").isEmpty() || r.p("EndDateTime").isEmpty()) {
            throw new StandInServer.Fail(400, message("A hangout needs a name, a start and an end."));
        }
        Map<String, Object> e;
        if (r.l("EventId") == 0) {
            events.add(e = record("EventId", s.ids.incrementAndGet(), "CreatedBy", r.me(), "IsActive", true));
        } else {
            e = event(r.l("EventId"));
            if (e == null || num(e, "CreatedBy") != r.me()) {
                throw new StandInServer.Fail(403, message("Only its host can change this hangout."));
            }
        }
        e.putAll(record("EventTitle", r.p("EventTitle"), "DetailsDescription", r.p("DetailsDescription"), "StartDate", r.p("StartDateTime"),
                "EndDate", r.p("EndDateTime"), "VenueName", r.p("VenueName"), "VenueLocation", r.p("AddressLine1"), "City", r.p("City"),
                "StateName", r.p("State"), "CountryName", r.p("Country"), "Zipcode", r.p("ZipCode"), "Latitude", r.p("Latitude"),
                "Longitude", r.p("Longitude"), "HangoutTypeId", r.l("HangoutTypeId"), "EventType", r.p("EventType"), "AgeLimit", r.p("AgeLimit")));
        byte[] picture = r.files.get("FilePath");
        if (picture != null) {
            String path = "/uploads/event" + e.get("EventId") + "_" + s.ids.incrementAndGet() + ".jpg";
            s.images.put(path.substring(1), picture);
            e.put("EventLogo", path);
        }
        return record("Status", e.get("EventId"));
    }

    /** Event/SendEventInvitation: the host invites the friends named (AllUsers 1: every friend). */
    Object invite(StandInServer.Req r) {
        Map<String, Object> e = event(r.l("EventId"));
        if (e == null || num(e, "CreatedBy") != r.me()) {
            throw new StandInServer.Fail(403, message("Only its host can invite to this hangout."));
        }
        List<Long> to = new ArrayList<>();
        for (Map<String, Object> f : select(friends, f -> num(f, "StatusId") == ACCEPTED && side(f, r.me()) != null)) {
            long friend = num(f, "SenderUserProfileID") == r.me() ? num(f, "ReceiverUserProfileID") : num(f, "SenderUserProfileID");
            if (r.l("AllUsers") == 1 || Arrays.asList(r.p("ReceiverUserProfileId").split("\\s*,\\s*")).contains(String.valueOf(friend))) {
                to.add(friend);
            }
        }
        if (to.isEmpty()) {
            throw new StandInServer.Fail(400, message("Choose friends to invite."));
        }
        for (long id : to) {
            if (first(invitations, i -> num(i, "EventId") == num(e, "EventId") && num(i, "UserProfileId") == id) == null) {
                invitations.add(record("EventId", e.get("EventId"), "UserProfileId", id, "FromUserProfileId", r.me()));
                tell(id, r.user, INVITED, e, "invited you to " + e.get("EventTitle"));
            }
        }
        return record("Status", 1, "Message", to.size() + " invited.");
    }

    /** Event/GetEventAttendeesList: everyone invited or answering, with their answer and whether they are the viewer's friend. */
    Object attendees(StandInServer.Req r) {
        Map<String, Object> e = visibleEvent(r);
        List<Long> ids = new ArrayList<>();
        for (Map<String, Object> x : select(invitations, x -> num(x, "EventId") == num(e, "EventId"))) {
            ids.add(num(x, "UserProfileId"));
        }
        for (Map<String, Object> x : select(attendance, x -> num(x, "EventId") == num(e, "EventId"))) {
            if (!ids.contains(num(x, "UserProfileId"))) {
                ids.add(num(x, "UserProfileId"));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (long id : ids) {
            Map<String, Object> u = s.user(id), a = first(attendance, x -> num(x, "EventId") == num(e, "EventId") && num(x, "UserProfileId") == id);
            out.add(record("EventId", e.get("EventId"), "UserProfileId", String.valueOf(id), "UserName", name(u),
                    "UserPhoto", u.get("UserProfileCoverPictureURL"), "UserLocation", u.get("ZipCode"), "Distance", miles(r.user, u),
                    "IsAttended", a == null ? 0 : num(a, "IsAttended"), "IsFriend", friendState(r.me(), id),
                    "IsInvited", first(invitations, x -> num(x, "EventId") == num(e, "EventId") && num(x, "UserProfileId") == id) == null ? 0 : 1));
        }
        return page(out, r);
    }

    /** An event as one viewer sees it (EventData). */
    Map<String, Object> view(Map<String, Object> e, long me, double lat, double lng) {
        Map<String, Object> v = pick(e, "EventId", "CreatedBy", "EventTitle", "DetailsDescription", "StartDate", "EndDate", "VenueName",
                "VenueLocation", "City", "StateName", "CountryName", "Zipcode", "Latitude", "Longitude", "EventLogo", "HangoutTypeId",
                "EventType", "AgeLimit", "IsActive");
        v.put("StartDate", hours24(e.get("StartDate")));
        v.put("EndDate", hours24(e.get("EndDate")));
        Map<String, Object> host = s.user(num(e, "CreatedBy")), a = first(attendance, x -> num(x, "EventId") == num(e, "EventId") && num(x, "UserProfileId") == me);
        v.put("CreatedUserName", name(host));
        v.put("CreatedUserProfilePic", host.get("UserProfileCoverPictureURL"));
        v.put("Distance", (int) (km(lat, lng, Double.parseDouble(e.get("Latitude").toString()), Double.parseDouble(e.get("Longitude").toString())) * 0.621371));
        v.put("IsAttended", a == null ? 0 : num(a, "IsAttended"));
        v.put("LikeCount", select(likes, l -> num(l, "EventId") == num(e, "EventId")).size());
        v.put("IsLikedEvent", first(likes, l -> num(l, "EventId") == num(e, "EventId") && num(l, "UserProfileId") == me) != null);
        v.put("CommentCount", select(comments, c -> num(c, "EventId") == num(e, "EventId")).size());
        return v;
    }

    /** A date as the app sent it ("12/20/2026 07:30 PM", or 24-hour from a phone set so) in the form its readers
     *  parse ("MM/dd/yyyy hh:mm", no marker): 24-hour, "12/20/2026 19:30". */
    static Object hours24(Object date) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).parse(String.valueOf(date)));
        } catch (java.text.ParseException notTwelveHour) {
            return date;
        }
    }

    /** Public events, and private ones to their host and the invited. */
    boolean visible(Map<String, Object> e, long me) {
        return "1".equals(e.get("EventType")) || num(e, "CreatedBy") == me
                || first(invitations, i -> num(i, "EventId") == num(e, "EventId") && num(i, "UserProfileId") == me) != null;
    }

    Map<String, Object> visible(Map<String, Object> e, StandInServer.Req r) {
        if (e == null || !visible(e, r.me())) {
            throw new StandInServer.Fail(404, message("This hangout can't be found."));
        }
        return e;
    }

    Map<String, Object> visibleEvent(StandInServer.Req r) {
        return visible(event(r.l("EventId")), r);
    }

    Map<String, Object> event(long id) {
        return first(events, e -> num(e, "EventId") == id);
    }

    Map<String, Object> comment(Map<String, Object> c, long me) {
        Map<String, Object> v = pick(c, "CommentId", "FromUserProfileId", "ToUserProfileId", "Description", "TagProfileId", "ActivityId", "CommentDate");
        Map<String, Object> u = s.user(num(c, "FromUserProfileId"));
        v.put("FullName", name(u));
        v.put("SenderUserUniqueName", u.get("UserProfileUniqueName"));
        v.put("PhotoURL", u.get("UserProfileCoverPictureURL"));
        v.put("UserActivityId", String.valueOf(c.get("EventId")));
        v.put("LikeCommentTypeId", String.valueOf(EVENT));
        List<Map<String, Object>> liked = select(commentLikes, l -> num(l, "CommentId") == num(c, "CommentId"));
        v.put("CommentLikeCount", liked.size());
        v.put("IsUserLikeIt", first(liked, l -> num(l, "UserProfileId") == me) != null);
        List<String> names = new ArrayList<>();
        for (String id : String.valueOf(c.get("TagProfileId")).split("\\s*,\\s*")) {
            if (!id.isEmpty()) {
                names.add(name(s.user(Long.parseLong(id))));
            }
        }
        v.put("TagProfileName", String.join(",", names));
        return v;
    }

    /** A system notification about an event (its id as UserActivityId), unless it is the person's own doing. */
    void tell(long to, Map<String, Object> from, int activityId, Map<String, Object> e, String subject) {
        if (to != num(from, "UserProfileId")) {
            s.notification.note(to, from, activityId, " " + subject, "UserActivityId", num(e, "EventId"));
        }
    }

    static Object before(StandInServer.Handler h, StandInServer.Req r) throws java.io.IOException {
        if (h == null) {
            throw new StandInServer.Fail(404, message("No endpoint for this content type."));
        }
        return h.handle(r);
    }

    // ---- people ----

    static int miles(Map<String, Object> a, Map<String, Object> b) {
        return (int) (km((Double) a.get("Latitude"), (Double) a.get("Longitude"), (Double) b.get("Latitude"), (Double) b.get("Longitude")) * 0.621371);
    }

    /** "Sender" or "Receiver": the side of the record that is the user, else null. */
    static String side(Map<String, Object> f, long user) {
        return num(f, "SenderUserProfileID") == user ? "Sender" : num(f, "ReceiverUserProfileID") == user ? "Receiver" : null;
    }

    /** 0 not friends, 1 a request is pending, 2 friends (MapFragment.USER_IS_*). */
    int friendState(long a, long b) {
        Map<String, Object> f = first(friends, x -> side(x, a) != null && side(x, b) != null);
        return f == null ? 0 : num(f, "StatusId") == ACCEPTED ? 2 : 1;
    }

    // ---- places ----

    /** place/nearbysearch: venues within radius metres whose types or name match the type or keyword asked for. */
    Object nearby(StandInServer.Req r) {
        String[] at = r.p("location").split(",");
        // Without a radius this stub searches 8000 metres. Google's Nearby Search rejects a
        // request that has neither radius nor rankby=distance with INVALID_REQUEST.
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]), radius = r.d("radius") > 0 ? r.d("radius") : 8000;
        List<String> asked = new ArrayList<>();
        for (String key : new String[]{"type", "types", "keyword"}) {
            for (String t : r.p(key).toLowerCase(Locale.ROOT).split("[|\\s]+")) {
                if (!t.isEmpty()) {
                    asked.add(t);
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : venues) {
            // A match here must lie strictly inside the radius. Each word of type, types and
            // keyword counts, as traced in matches. Google's type parameter takes a single type.
            if (km(lat, lng, (Double) v.get("lat"), (Double) v.get("lng")) * 1000 <= radius && (asked.isEmpty() || matches(v, asked))) {
                Map<String, Object> p = record("place_id", v.get("place_id"), "name", v.get("name"), "vicinity", v.get("vicinity"),
                        "types", v.get("types"), "geometry", location(v));
                if (v.get("photo") != null) {
                    // A photo here carries only photo_reference. Google's photo entries also give
                    // height, width and html_attributions.
                    p.put("photos", List.of(record("photo_reference", v.get("photo"))));
                }
                out.add(p);
            }
        }
        // Every match comes back in this one answer with no next_page_token. Google's Nearby
        // Search gives at most 20 results a page and hands out a next_page_token for the rest.
        return record("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "results", out);
    }

    /** place/textsearch: venues within radius metres whose name, address or type holds the query. */
    Object textSearch(StandInServer.Req r) {
        String[] at = r.p("location").split(",");
        // The radius here is a hard cut-off, 50000 metres when absent. Google's Text Search uses
        // location and radius only to bias results and can return places outside the circle.
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]), radius = r.d("radius") > 0 ? r.d("radius") : 50000;
        String query = r.p("query").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : venues) {
            String text = (v.get("name") + " " + v.get("vicinity") + " " + v.get("types")).toLowerCase(Locale.ROOT);
            // An empty or blank query gives ZERO_RESULTS here. Google's Text Search answers
            // INVALID_REQUEST when a request has no query.
            if (!query.isEmpty() && text.contains(query) && km(lat, lng, (Double) v.get("lat"), (Double) v.get("lng")) * 1000 <= radius) {
                out.add(record("place_id", v.get("place_id"), "name", v.get("name"), "formatted_address", v.get("vicinity"),
                        "types", v.get("types"), "geometry", location(v)));
            }
        }
        return record("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "results", out);
    }

    static boolean matches(Map<String, Object> v, List<String> asked) {
        String name = String.valueOf(v.get("name")).toLowerCase(Locale.ROOT);
        for (String t : asked) {
            for (Object type : (List<?>) v.get("types")) {
                // A word asked for matches when it begins with one of the venue's types, so
                // "restaurants" matches a venue typed "restaurant". Any word also matches when the
                // name contains it. Google matches a type exactly.
                if (t.startsWith(type.toString())) {
                    return true;
                }
            }
            if (name.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /** A venue's address as Google's address_components: route, locality, administrative_area_level_1, country (short_name
     *  its two-letter code), postal_code. */
    static List<Map<String, Object>> parts(Map<String, Object> v) {
        List<Map<String, Object>> parts = new ArrayList<>();
        for (String type : new String[]{"route", "locality", "administrative_area_level_1", "country", "postal_code"}) {
            if (v.get(type) != null) {
                parts.add(record("long_name", v.get(type), "short_name", type.equals("country") ? countryCode(v.get(type)) : v.get(type),
                        "types", List.of(type)));
            }
        }
        return parts;
    }

    /** The ISO code of a country named in English or by its three-letter code ("USA": "US"); else the name itself. */
    static Object countryCode(Object country) {
        for (String code : Locale.getISOCountries()) {
            Locale l = new Locale("", code);
            if (country.toString().equalsIgnoreCase(l.getDisplayCountry(Locale.US)) || country.toString().equalsIgnoreCase(l.getISO3Country())) {
                return code;
            }
        }
        return country;
    }

    /** The town a venue is in, as a city prediction describes it ("Oakland, California, USA"); null if not known. */
    static String town(Map<String, Object> v) {
        if (v.get("locality") == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (String type : new String[]{"locality", "administrative_area_level_1", "country"}) {
            if (v.get(type) != null) {
                names.add(String.valueOf(v.get(type)));
            }
        }
        return String.join(", ", names);
    }

    static Map<String, Object> location(Map<String, Object> v) {
        return record("location", record("lat", v.get("lat"), "lng", v.get("lng")));
    }
}
