// Friends and circles for the stand-in server: every user's six circles, friend requests and
// friendships (one record per pair, each side keeping the friend in a circle of its own), friend
// suggestions, user search, blocked users, app invitations, and the group chat made for a circle.
package server;

import static server.StandInServer.first;
import static server.StandInServer.km;
import static server.StandInServer.message;
import static server.StandInServer.name;
import static server.StandInServer.num;
import static server.StandInServer.page;
import static server.StandInServer.pick;
import static server.StandInServer.record;
import static server.StandInServer.select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FriendsRoutes {

    /** The circles every user has, by CircleGroupId (13, My Squad, is the one whose friends can be navigated to). */
    public static final String[] CIRCLE_NAMES = {"Family", "Friends", "Work", "My Squad", "Curious", "Whatever"};
    public static final long FIRST_CIRCLE_ID = 10;
    static final int PENDING = 1, ACCEPTED = 2;

    /** Requests and friendships: FriendId, Sender/ReceiverUserProfileID, Sender/ReceiverCircleGroupID, StatusId, Message. */
    public final List<Map<String, Object>> friends = new ArrayList<>();
    /** UserProfileId has blocked BlockedUserProfileId. */
    public final List<Map<String, Object>> blocks = new ArrayList<>();
    /** Invitation e-mails to send: FromUserProfileId, ReceiverUserEmailId, CreatedDate. */
    public final List<Map<String, Object>> invitations = new ArrayList<>();
    /** Group chats made for a circle: GroupId, GroupName, GroupImageUrl, CreatedUserProfileId, Members. */
    public final List<Map<String, Object>> messageGroups = new ArrayList<>();

    private final StandInServer s;

    public FriendsRoutes(StandInServer s) {
        this.s = s;
        s.routes.put("friend/getcircleswithfriendcount", r -> circlesWithCounts(Long.parseLong(r.args.get(0))));
        s.routes.put("friend/myfriendssearch", r -> page(friendRows(r.me(), r.l("CircleGroupId"), r.p("FriendSearchText"), r), paging(r.l("PageNumber"), 10)));
        s.routes.put("friend/changecirclegroup", r -> {
            Map<String, Object> f = friendship(r.me(), r.l("FriendProfileId"), ACCEPTED);
            if (f == null || !isCircle(r.me(), r.l("CircleGroupId"))) {
                throw new StandInServer.Fail(400, message("No such friend or circle."));
            }
            f.put(side(f, r.me()) + "CircleGroupID", r.l("CircleGroupId"));
            return record("Status", 1);
        });
        s.routes.put("friend/postinsertfriend", this::sendRequest);
        s.routes.put("friend/postfriendrequestacceptreject", this::acceptReject);
        s.routes.put("friend/getallfriendrequest", r -> page(requestRows(select(friends,
                f -> num(f, "ReceiverUserProfileID") == r.me() && num(f, "StatusId") == PENDING), "SenderUserProfileID"), r));
        s.routes.put("friend/getallsendfriendrequest", r -> requestRows(select(friends,
                f -> num(f, "SenderUserProfileID") == r.me() && num(f, "StatusId") == PENDING), "ReceiverUserProfileID"));
        s.routes.put("friend/getrecommendedfriends", this::suggestions);
        s.routes.put("search/get", this::search);
        s.routes.put("friend/createmessagegroupforcircle", this::groupForCircle);
        s.routes.put("friend/sendappinvitation", r -> {
            List<Map<String, Object>> sent = new ArrayList<>();
            for (String email : r.p("ReceiverUserEmailId").split(",")) {
                if (email.trim().contains("@")) {
                    sent.add(record("FromUserProfileId", r.me(), "ReceiverUserEmailId", email.trim(), "CreatedDate", new Date().toString()));
                }
            }
            if (sent.isEmpty()) {
                throw new StandInServer.Fail(400, message("No e-mail address to invite."));
            }
            invitations.addAll(sent);
            return record("Status", 1, "Message", "Invitation sent.");
        });
        s.routes.put("account/getblockedusers", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : select(blocks, b -> num(b, "UserProfileId") == r.me())) {
                Map<String, Object> u = s.user(num(b, "BlockedUserProfileId"));
                out.add(record("UserProfileId", r.me(), "BlockedUserProfileId", num(b, "BlockedUserProfileId"), "UserName", name(u),
                        "GeoLocation", geo(u), "UserProfileCoverPictureURL", u.get("UserProfileCoverPictureURL")));
            }
            return page(out, paging(r.l("pageIndex"), r.l("PageSize")));
        });
        s.routes.put("account/unblockuser", r -> {
            blocks.removeIf(b -> num(b, "UserProfileId") == r.me() && num(b, "BlockedUserProfileId") == r.l("BlockedUserProfileId"));
            return record("Status", 1);
        });
        s.routes.put("activities/getuserlocationbyprofileid", r -> {
            Map<String, Object> u = s.user(r.l("id"));
            if (u == null || blocked(r.me(), r.l("id"))) {
                throw new StandInServer.Fail(404, message("User not found."));
            }
            Map<String, Object> row = userRow(r.user, u, "FriendProfileId");
            row.put("Latitude", u.get("Latitude"));
            row.put("Longitude", u.get("Longitude"));
            row.put("IsFriend", friendship(r.me(), r.l("id"), ACCEPTED) != null ? 1 : 0);
            return row;
        });
    }

    // ---- circles and friends ----

    /** A user's circles, made on first need, with each one's friend count and the user's totals on every entry. */
    public List<Map<String, Object>> circlesOf(long user) {
        if (first(s.circles, c -> num(c, "UserProfileId") == user) == null) {
            for (int i = 0; i < CIRCLE_NAMES.length; i++) {
                s.circles.add(record("UserProfileId", user, "CircleGroupId", FIRST_CIRCLE_ID + i, "CircleGroupName", CIRCLE_NAMES[i]));
            }
        }
        return select(s.circles, c -> num(c, "UserProfileId") == user);
    }

    List<Map<String, Object>> circlesWithCounts(long user) {
        List<Map<String, Object>> mine = friendsOf(user, 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : circlesOf(user)) {
            Map<String, Object> row = pick(c, "CircleGroupId", "CircleGroupName");
            row.put("CircleFriendCount", select(mine, f -> num(f, side(f, user) + "CircleGroupID") == num(c, "CircleGroupId")).size());
            row.put("TotalFriends", mine.size());
            row.put("FriendRequestCount", select(friends, f -> num(f, "ReceiverUserProfileID") == user && num(f, "StatusId") == PENDING).size());
            row.put("FriendRequestSentCount", select(friends, f -> num(f, "SenderUserProfileID") == user && num(f, "StatusId") == PENDING).size());
            out.add(row);
        }
        return out;
    }

    /** Whether the id is one of the user's circles (the six made on first need, or those the user has). */
    boolean isCircle(long user, long id) {
        return first(circlesOf(user), c -> num(c, "CircleGroupId") == id) != null;
    }

    /** "Sender" or "Receiver": the user's side of a request or friendship. */
    static String side(Map<String, Object> f, long user) {
        return num(f, "SenderUserProfileID") == user ? "Sender" : "Receiver";
    }

    static long other(Map<String, Object> f, long user) {
        return num(f, "SenderUserProfileID") == user ? num(f, "ReceiverUserProfileID") : num(f, "SenderUserProfileID");
    }

    /** The record between two users with the given status (0: any). */
    public Map<String, Object> friendship(long a, long b, int status) {
        return first(friends, f -> (status == 0 || num(f, "StatusId") == status)
                && (num(f, "SenderUserProfileID") == a && num(f, "ReceiverUserProfileID") == b
                || num(f, "SenderUserProfileID") == b && num(f, "ReceiverUserProfileID") == a));
    }

    /** The user's friendships, in one circle of theirs (0: all), leaving out blocked users. */
    List<Map<String, Object>> friendsOf(long user, long circle) {
        return select(friends, f -> num(f, "StatusId") == ACCEPTED && (num(f, "SenderUserProfileID") == user || num(f, "ReceiverUserProfileID") == user)
                && (circle == 0 || num(f, side(f, user) + "CircleGroupID") == circle) && !blocked(user, other(f, user)));
    }

    List<Map<String, Object>> friendRows(long me, long circle, String text, StandInServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : friendsOf(me, circle)) {
            Map<String, Object> u = s.user(other(f, me));
            if (matches(u, text)) {
                Map<String, Object> row = userRow(r.user, u, "FriendProfileId");
                row.put("CircleGroupId", num(f, side(f, me) + "CircleGroupID"));
                out.add(row);
            }
        }
        return out;
    }

    // ---- requests ----

    /** Friend/PostInsertFriend: a request from the caller to ReceiverUserProfileID, who goes into the caller's chosen circle. */
    Object sendRequest(StandInServer.Req r) {
        long to = r.l("ReceiverUserProfileID");
        if (s.user(to) == null || to == r.me() || blocked(r.me(), to)) {
            throw new StandInServer.Fail(404, message("User not found."));
        }
        if (!isCircle(r.me(), r.l("SenderCircleGroupID"))) {
            throw new StandInServer.Fail(400, message("Choose a circle for your friend."));
        }
        Map<String, Object> f = friendship(r.me(), to, 0);
        if (f != null) {
            return record("Status", 2, "Message", num(f, "StatusId") == ACCEPTED ? "You are already friends." : "A friend request is already pending.");
        }
        friends.add(record("FriendId", s.ids.incrementAndGet(), "SenderUserProfileID", r.me(), "ReceiverUserProfileID", to,
                "SenderCircleGroupID", r.l("SenderCircleGroupID"), "ReceiverCircleGroupID", 0L, "StatusId", PENDING,
                "Message", r.p("Message"), "CreatedDate", new Date().toString()));
        s.notification.note(to, r.user, NotificationRoutes.FRIEND_REQUEST, " sent you a friend request.");
        return record("Status", 1, "Message", "Friend request sent to " + name(s.user(to)) + ".");
    }

    /**
     * Friend/PostFriendRequestAcceptReject: StatusId 2 accepts a request made to the caller, putting the sender into
     * the circle ReceiverCircleGroupID; 3 rejects or cancels a request; 5 unfriends. The record is FriendId's, or else
     * the one between the caller and ReceiverUserProfileID.
     */
    Object acceptReject(StandInServer.Req r) {
        long status = r.l("StatusId");
        Map<String, Object> f = r.l("FriendId") > 0 ? first(friends, x -> num(x, "FriendId") == r.l("FriendId"))
                : friendship(r.me(), r.l("ReceiverUserProfileID"), status == 5 ? ACCEPTED : PENDING);
        if (f == null || (num(f, "SenderUserProfileID") != r.me() && num(f, "ReceiverUserProfileID") != r.me())) {
            throw new StandInServer.Fail(404, message("No such friend request."));
        }
        if (status == ACCEPTED) {
            if (num(f, "ReceiverUserProfileID") != r.me() || num(f, "StatusId") != PENDING || !isCircle(r.me(), r.l("ReceiverCircleGroupID"))) {
                throw new StandInServer.Fail(400, message("This request can't be accepted."));
            }
            f.put("StatusId", ACCEPTED);
            f.put("ReceiverCircleGroupID", r.l("ReceiverCircleGroupID"));
            s.notification.note(num(f, "SenderUserProfileID"), r.user, NotificationRoutes.FRIEND_ACCEPTED, " accepted your friend request.");
            return record("Status", 1, "Message", "Friend request accepted.");
        } else if (status == 3 || status == 5) {
            friends.remove(f);
            long other = num(f, "SenderUserProfileID") == r.me() ? num(f, "ReceiverUserProfileID") : num(f, "SenderUserProfileID");
            s.profile.mutes.removeIf(m -> num(m, "UserProfileId") == r.me() && num(m, "MutedUserProfileId") == other);
            return record("Status", 1, "Message", status == 5 ? "Unfriended." : "Friend request removed.");
        }
        throw new StandInServer.Fail(400, message("Unknown status."));
    }

    List<Map<String, Object>> requestRows(List<Map<String, Object>> list, String otherKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : StandInServer.newestFirst(list)) {
            Map<String, Object> from = s.user(num(f, "SenderUserProfileID")), to = s.user(num(f, "ReceiverUserProfileID")), o = s.user(num(f, otherKey));
            out.add(record("FriendId", f.get("FriendId"), "SenderUserProfileID", f.get("SenderUserProfileID"), "SenderUserName", name(from),
                    "SenderImageUrl", from.get("UserProfileCoverPictureURL"), "ReceiverUserProfileID", f.get("ReceiverUserProfileID"),
                    "ReceiverUserName", name(to), "ReceiverImageUrl", to.get("UserProfileCoverPictureURL"),
                    "UserProfileUniqueName", o.get("UserProfileUniqueName"), "GeoLocation", geo(o)));
        }
        return out;
    }

    /** Friend/GetRecommendedFriends: users with no request or friendship with the caller, friends of friends first. */
    Object suggestions(StandInServer.Req r) {
        List<Map<String, Object>> scored = new ArrayList<>();
        for (Map<String, Object> u : s.users) {
            long id = num(u, "UserProfileId");
            if (id != r.me() && friendship(r.me(), id, 0) == null && !blocked(r.me(), id)) {
                Map<String, Object> row = userRow(r.user, u, "RecommendedFriendId");
                row.put("mutual", select(friendsOf(id, 0), f -> friendship(r.me(), other(f, id), ACCEPTED) != null).size());
                scored.add(row);
            }
        }
        scored.sort((a, b) -> Long.compare(num(b, "mutual"), num(a, "mutual")));
        scored.forEach(row -> row.remove("mutual"));
        if (r.l("FriendCount") > 0) {
            return scored.subList(0, (int) Math.min(scored.size(), r.l("FriendCount")));
        }
        return page(scored, paging(r.l("PageNo"), r.l("PageSize")));
    }

    /** Search/Get: other users whose name, unique name or e-mail holds "id", page "type" of 10; IsFriend "0" none, "1" requested, "2" friends. */
    Object search(StandInServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : s.users) {
            long id = num(u, "UserProfileId");
            if (id != r.me() && !r.p("id").isEmpty() && matches(u, r.p("id")) && !blocked(r.me(), id)) {
                Map<String, Object> row = userRow(r.user, u, "FriendProfileId");
                Map<String, Object> f = friendship(r.me(), id, 0);
                row.put("IsFriend", f == null ? "0" : num(f, "StatusId") == ACCEPTED ? "2" : "1");
                if (r.d("Latitude") != 0 || r.d("Longitude") != 0) {
                    row.put("Distance", distance(r.user, r.d("Latitude"), r.d("Longitude"), u));
                }
                out.add(row);
            }
        }
        return page(out, paging(r.l("type"), 10));
    }

    /** Friend/CreateMessageGroupForCircle: a group chat of the caller and the friends in one of the caller's circles. */
    Object groupForCircle(StandInServer.Req r) {
        List<Object> members = new ArrayList<>();
        members.add(r.me());
        for (Map<String, Object> f : friendsOf(r.me(), r.l("CircleGroupId"))) {
            members.add(other(f, r.me()));
        }
        if (members.size() < 2) {
            throw new StandInServer.Fail(400, message("There are no friends in this circle."));
        }
        Map<String, Object> g = record("GroupId", s.ids.incrementAndGet(), "GroupName", r.p("CircleGroupName"),
                "GroupImageUrl", StandInServer.DEFAULT_PICTURE, "CreatedUserProfileId", r.me(), "Members", members);
        messageGroups.add(g);
        Map<String, Object> out = pick(g, "GroupId", "GroupName", "GroupImageUrl", "CreatedUserProfileId");
        out.put("Status", 1);
        return out;
    }

    // ---- users ----

    public boolean blocked(long a, long b) {
        return first(blocks, x -> num(x, "UserProfileId") == a && num(x, "BlockedUserProfileId") == b
                || num(x, "UserProfileId") == b && num(x, "BlockedUserProfileId") == a) != null;
    }

    static Object geo(Map<String, Object> u) {
        return u.get("Location") != null ? u.get("Location") : u.get("ZipCode");
    }

    static boolean matches(Map<String, Object> u, String text) {
        String t = text.trim().toLowerCase();
        return t.isEmpty() || name(u).toLowerCase().contains(t) || String.valueOf(u.get("UserProfileUniqueName")).contains(t)
                || String.valueOf(u.get("UserProfilePrimaryEmail")).equalsIgnoreCase(t);
    }

    /** A user as the lists show them, with the distance from the viewer in the viewer's unit. */
    static Map<String, Object> userRow(Map<String, Object> viewer, Map<String, Object> u, String idKey) {
        Map<String, Object> row = record(idKey, u.get("UserProfileId"), "FriendUserName", name(u),
                "FriendImageUrl", u.get("UserProfileCoverPictureURL"), "UserProfileUniqueName", u.get("UserProfileUniqueName"),
                "GeoLocation", geo(u));
        row.put("Distance", distance(viewer, coord(viewer, "Latitude"), coord(viewer, "Longitude"), u));
        return row;
    }

    static double coord(Map<String, Object> u, String key) {
        return u.get(key) instanceof Number ? ((Number) u.get(key)).doubleValue() : 0;
    }

    static long distance(Map<String, Object> viewer, double lat, double lng, Map<String, Object> u) {
        if ((lat == 0 && lng == 0) || (coord(u, "Latitude") == 0 && coord(u, "Longitude") == 0)) {
            return 0;
        }
        double d = km(lat, lng, coord(u, "Latitude"), coord(u, "Longitude"));
        return Math.round("Miles".equals(viewer.get("DistanceUnit")) ? d / 1.609344 : d);
    }

    /** A request whose paging is in other parameters than PageNumber and PageSize. */
    static StandInServer.Req paging(long number, long size) {
        StandInServer.Req p = new StandInServer.Req();
        p.params.put("PageNumber", String.valueOf(number));
        p.params.put("PageSize", String.valueOf(size));
        return p;
    }
}
