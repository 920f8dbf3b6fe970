// Stands in for the message/ endpoints of the app's own server: conversations, one-to-one and
// group messages (kept in the server's `messages` store), groups and their members.
//
// A one-to-one message has FromUserProfileId/ToUserProfileId; IsRead is the recipient's badge flag
// (notification/GetNotificationCount counts those still unread, message/UpdateMessageCount and
// opening the conversation clear it) and ReadBy the users who opened the conversation (the list's
// unread dot). A group message has GroupId and Members, the users who see it (the members when it
// was posted, plus the user an added/removed line is about). DefaultGroupMessageId 8 is an
// ordinary group message; the others are group activity lines, worded for the reader.
package server;

import static server.StandInServer.first;
import static server.StandInServer.message;
import static server.StandInServer.name;
import static server.StandInServer.num;
import static server.StandInServer.page;
import static server.StandInServer.record;
import static server.StandInServer.select;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessagingRoutes {

    static final int CREATED = 1, ADDED = 2, REMOVED = 3, RENAMED = 4, LEFT = 5, PICTURE = 6, MESSAGE = 8;
    static final String DEFAULT_GROUP_PICTURE = "/uploads/default-group-image.png";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Groups: GroupId, GroupName, GroupImageUrl, CreatedUserProfileId, CreatedDate, Members, DeletedBy. */
    /** The friends area's stores: message groups (circle chats too) and friendships (StatusId 2). */
    public final List<Map<String, Object>> groups;
    public final List<Map<String, Object>> friends;

    private final StandInServer s;

    MessagingRoutes(StandInServer s) {
        this.s = s;
        groups = s.friends.messageGroups;
        friends = s.friends.friends;
        s.routes.put("message/messagesbyuserid", r -> page(conversations(r.me()), r));
        s.routes.put("message/messagesconversationbyid", this::conversation);
        s.routes.put("message/postinsertpicturemessage", this::post);
        s.routes.put("message/updatemessagecount", r -> {
            for (Map<String, Object> m : select(s.messages, m -> num(m, "ToUserProfileId") == r.me())) {
                m.put("IsRead", true);
            }
            return record("TotalNewMessageCount", 0);
        });
        s.routes.put("message/deleteallconversation", r -> {
            long other = r.l("ToUserProfileId");
            for (Map<String, Object> m : s.messages) {
                if (num(m, "GroupId") == 0 && partner(m, r.me()) == other) {
                    ids(m, "DeletedBy").add(r.me());
                }
            }
            return record("Status", 1, "Message", "Conversation deleted.");
        });
        s.routes.put("message/getallfriendsforgroup", r -> {
            Map<String, Object> g = group(r.l("GroupId"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : select(friends, f -> num(f, "StatusId") == FriendsRoutes.ACCEPTED
                    && (num(f, "SenderUserProfileID") == r.me() || num(f, "ReceiverUserProfileID") == r.me()))) {
                Map<String, Object> u = s.user(num(f, "SenderUserProfileID") == r.me() ? num(f, "ReceiverUserProfileID") : num(f, "SenderUserProfileID"));
                if (u != null && (g == null || !ids(g, "Members").contains(num(u, "UserProfileId")))) {
                    out.add(record("FriendProfileId", u.get("UserProfileId"), "FriendUserName", name(u),
                            "UserProfileUniqueName", u.get("UserProfileUniqueName"), "FriendImageUrl", u.get("UserProfileCoverPictureURL")));
                }
            }
            out.sort(Comparator.comparing(f -> (String) f.get("FriendUserName")));
            return page(out, r);
        });
        s.routes.put("message/getallimagesinmessageconversation", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            List<Map<String, Object>> in = thread(r.me(), r.l("ToUserProfileId"), r.l("GroupId"));
            in = select(in, m -> m.get("ImageUrl") != null);
            for (Map<String, Object> m : StandInServer.newestFirst(in)) {
                out.add(record("MessagesId", m.get("MessagesId"), "ImageUrl", m.get("ImageUrl"), "TotalCount", in.size()));
            }
            return out;
        });
        s.routes.put("message/getgroupinfo", r -> {
            Map<String, Object> g = memberOf(r.l("GroupId"), r.me(), false);
            Map<String, Object> creator = s.user(num(g, "CreatedUserProfileId"));
            Map<String, Object> info = StandInServer.pick(g, "GroupId", "GroupName", "GroupImageUrl", "CreatedUserProfileId", "CreatedDate");
            info.put("UserName", name(creator));
            info.put("IsAdmin", admin(g, r.me()) ? "Yes" : "No");
            List<Map<String, Object>> people = new ArrayList<>();
            for (long id : ids(g, "Members")) {
                Map<String, Object> u = s.user(id);
                people.add(record("UserProfileId", id, "UserName", name(u), "UserProfileUniqueName", u.get("UserProfileUniqueName"),
                        "FriendImageUrl", u.get("UserProfileCoverPictureURL"), "IsAdmin", admin(g, id) ? "Yes" : "No"));
            }
            return record("GroupInfo", List.of(info), "ParticipantsInfo", people);
        });
        s.routes.put("message/postgroupmessageselecteduser", this::broadcast);
        s.routes.put("message/messagegroupinsertupdate", this::saveGroup);
        s.routes.put("message/messagegroupaddparticipant", r -> {
            Map<String, Object> g = memberOf(r.l("GroupId"), r.me(), true);
            if (!admin(g, r.me())) {
                throw new StandInServer.Fail(403, message("Only the group admin can add members."));
            }
            long who = r.l("GroupParticipantId");
            if (s.user(who) == null || ids(g, "Members").contains(who)) {
                throw new StandInServer.Fail(400, message("This user can't be added to the group."));
            }
            ids(g, "Members").add(who);
            ids(g, "DeletedBy").remove(who);
            activity(g, r.me(), ADDED, who, null);
            return record("Status", 1, "Message", "Added.");
        });
        s.routes.put("message/exitmessagegroup", r -> {
            long type = r.l("Type"), who = r.l("GroupParticipantId");
            Map<String, Object> g = memberOf(r.l("GroupId"), r.me(), type != 3);
            if (type == 3) {
                ids(g, "DeletedBy").add(r.me());
            } else if (type == 2 && (!admin(g, r.me()) || !ids(g, "Members").contains(who) || who == r.me())) {
                throw new StandInServer.Fail(403, message("Only the group admin can remove members."));
            } else {
                long gone = type == 2 ? who : r.me();
                activity(g, r.me(), type == 2 ? REMOVED : LEFT, gone, null);
                ids(g, "Members").remove(gone);
            }
            return record("Status", 1, "Message", "Done.");
        });
        s.routes.put("account/useraddressinfo", r -> {
            Map<String, Object> u = s.user(r.l("UserProfileId"));
            if (u == null) {
                throw new StandInServer.Fail(404, message("User not found."));
            }
            return StandInServer.pick(u, "GeoLocation", "Location");
        });
    }

    /** message/MessagesByUserID: the newest message of each conversation the user sees, newest first. */
    List<Map<String, Object>> conversations(long me) {
        Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
        for (Map<String, Object> m : StandInServer.newestFirst(s.messages)) {
            long g = num(m, "GroupId");
            if (sees(m, me) && !(g != 0 && ids(group(g), "DeletedBy").contains(me))) {
                latest.putIfAbsent(g != 0 ? "g" + g : "u" + partner(m, me), m);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : latest.values()) {
            long g = num(m, "GroupId");
            Map<String, Object> from = s.user(num(m, "FromUserProfileId"));
            Map<String, Object> row = record("MessagesId", m.get("MessagesId"), "CreatedDate", m.get("MessageDate"),
                    "DefaultGroupMessageId", m.get("DefaultGroupMessageId"), "MessageDescription", m.get("MessageDescription"),
                    "MsgDesc", text(m, me), "MediaType", m.get("MediaType"), "GroupId", g, "IsAdmin", "No", "IsRemoved", "No",
                    "IsRead", num(m, "FromUserProfileId") == me || ids(m, "ReadBy").contains(me));
            if (g == 0) {
                Map<String, Object> other = s.user(partner(m, me));
                row.putAll(record("FromUserProfileId", other.get("UserProfileId"), "FromUserName", name(other),
                        "UserProfileUniqueName", other.get("UserProfileUniqueName"), "CoverPictureURL", other.get("UserProfileCoverPictureURL")));
            } else {
                Map<String, Object> grp = group(g);
                row.putAll(record("FromUserProfileId", from.get("UserProfileId"), "FromUserName", name(from),
                        "UserProfileUniqueName", from.get("UserProfileUniqueName"), "CoverPictureURL", from.get("UserProfileCoverPictureURL"),
                        "GroupName", grp.get("GroupName"), "GroupImageUrl", grp.get("GroupImageUrl"),
                        "IsAdmin", admin(grp, me) ? "Yes" : "No", "IsRemoved", ids(grp, "Members").contains(me) ? "No" : "Yes"));
            }
            out.add(row);
        }
        return out;
    }

    /** message/MessagesConversationById: Type 0 gives up to 50 messages before MessageId (the latest when 0), Type 1 those after it. */
    Object conversation(StandInServer.Req r) {
        long me = r.me(), from = r.l("MessageId");
        List<Map<String, Object>> all = thread(me, r.l("ToUserProfileId"), r.l("GroupId"));
        List<Map<String, Object>> in;
        if (r.l("Type") == 1) {
            in = select(all, m -> num(m, "MessagesId") > from);
        } else {
            in = select(all, m -> from == 0 || num(m, "MessagesId") < from);
            in = in.subList(Math.max(0, in.size() - 50), in.size());
            if (from != 0) {
                in = StandInServer.newestFirst(in); // the app puts each older one on top in turn
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : all) {
            if (num(m, "FromUserProfileId") != me && !ids(m, "ReadBy").contains(me)) {
                ids(m, "ReadBy").add(me);
                if (num(m, "ToUserProfileId") == me) {
                    m.put("IsRead", true);
                }
            }
        }
        for (Map<String, Object> m : in) {
            out.add(chat(m, me));
        }
        return out;
    }

    /** message/PostInsertPictureMessage (multipart): text, a picture ("FileName") or a shared location. */
    Object post(StandInServer.Req r) {
        long me = r.me(), g = r.l("GroupId");
        byte[] image = r.files.get("FileName");
        String text = r.p("MessageDescription"), place = r.p("SharedLocation");
        if (text.isEmpty() && image == null && place.isEmpty()) {
            throw new StandInServer.Fail(400, message("The message is empty."));
        }
        Map<String, Object> m;
        if (g != 0) {
            Map<String, Object> grp = memberOf(g, me, true);
            m = newMessage(me, 0, g, MESSAGE, text);
            ids(m, "Members").addAll(ids(grp, "Members"));
        } else {
            if (s.user(r.l("ToUserProfileId")) == null) {
                throw new StandInServer.Fail(404, message("User not found."));
            }
            m = newMessage(me, r.l("ToUserProfileId"), 0, 0, text);
        }
        m.put("MessageRandomString", r.p("MessageRandomString"));
        if (image != null) {
            m.put("MediaType", "Media");
            m.put("ImageUrl", saveImage(image));
        } else if (!place.isEmpty()) {
            m.put("MediaType", "Location");
            m.put("Latitude", r.d("Latitude"));
            m.put("Longitude", r.d("Longitude"));
        }
        s.messages.add(m);
        return chat(m, me);
    }

    /** message/PostGroupMessageSelectedUser: one one-to-one message (text or "FileName" picture) to each of UserIDs. */
    Object broadcast(StandInServer.Req r) {
        byte[] image = r.files.get("FileName");
        String text = r.p("MessageDescription");
        List<Long> to = new ArrayList<>();
        for (String id : r.p("UserIDs").split(",")) {
            if (!id.isBlank() && s.user(Long.parseLong(id.trim())) != null) {
                to.add(Long.parseLong(id.trim()));
            }
        }
        if (to.isEmpty() || (text.isEmpty() && image == null)) {
            throw new StandInServer.Fail(400, message("Choose someone and write a message."));
        }
        String picture = image == null ? null : saveImage(image);
        for (long id : to) {
            Map<String, Object> m = newMessage(r.me(), id, 0, 0, text);
            if (picture != null) {
                m.put("MediaType", "Media");
                m.put("ImageUrl", picture);
            }
            s.messages.add(m);
        }
        return record("Status", 1, "Message", "Message sent.");
    }

    /** message/MessageGroupInsertUpdate (multipart): GroupId 0 creates a group with FriendId; Type 1 renames, Type 2 sets the picture. */
    Object saveGroup(StandInServer.Req r) {
        long me = r.me();
        byte[] image = r.files.get("image");
        Map<String, Object> g;
        if (r.l("GroupId") == 0) {
            List<Long> members = new ArrayList<>(List.of(me));
            for (String id : r.p("FriendId").split(",")) {
                if (!id.isBlank() && s.user(Long.parseLong(id.trim())) != null && !members.contains(Long.parseLong(id.trim()))) {
                    members.add(Long.parseLong(id.trim()));
                }
            }
            if (r.p("GroupName").isEmpty() || members.size() < 2) {
                throw new StandInServer.Fail(400, message("A group needs a name and at least one friend."));
            }
            g = record("GroupId", s.ids.incrementAndGet(), "GroupName", r.p("GroupName"),
                    "GroupImageUrl", image == null ? DEFAULT_GROUP_PICTURE : saveImage(image), "CreatedUserProfileId", me,
                    "CreatedDate", LocalDateTime.now().format(DATE), "Members", members, "DeletedBy", new ArrayList<Long>());
            groups.add(g);
            activity(g, me, CREATED, 0, r.p("GroupName"));
        } else {
            g = memberOf(r.l("GroupId"), me, true);
            if (r.l("Type") == 1 && !r.p("GroupName").isEmpty()) {
                g.put("GroupName", r.p("GroupName"));
                activity(g, me, RENAMED, 0, r.p("GroupName"));
            } else if (r.l("Type") == 2 && image != null) {
                g.put("GroupImageUrl", saveImage(image));
                activity(g, me, PICTURE, 0, null);
            } else {
                throw new StandInServer.Fail(400, message("Nothing to change."));
            }
        }
        return record("Status", 1, "Message", "Saved.", "GroupId", g.get("GroupId"), "GroupName", g.get("GroupName"),
                "GroupImageUrl", g.get("GroupImageUrl"), "CreatedUserProfileId", g.get("CreatedUserProfileId"));
    }

    // ---- helpers ----

    /** The messages of one conversation that the user sees, oldest first. */
    List<Map<String, Object>> thread(long me, long other, long groupId) {
        if (groupId != 0) {
            memberOf(groupId, me, false);
            return select(s.messages, m -> num(m, "GroupId") == groupId && sees(m, me));
        }
        return select(s.messages, m -> num(m, "GroupId") == 0 && sees(m, me) && partner(m, me) == other);
    }

    boolean sees(Map<String, Object> m, long me) {
        if (num(m, "GroupId") != 0) {
            return ids(m, "Members").contains(me);
        }
        return (num(m, "FromUserProfileId") == me || num(m, "ToUserProfileId") == me) && !ids(m, "DeletedBy").contains(me);
    }

    static long partner(Map<String, Object> m, long me) {
        return num(m, "FromUserProfileId") == me ? num(m, "ToUserProfileId") : num(m, "FromUserProfileId");
    }

    Map<String, Object> group(long id) {
        return first(groups, g -> num(g, "GroupId") == id);
    }

    /** The group, if the user is in it now (current) or ever saw it; else 404/403. */
    Map<String, Object> memberOf(long id, long me, boolean current) {
        Map<String, Object> g = group(id);
        if (g == null) {
            throw new StandInServer.Fail(404, message("Group not found."));
        }
        boolean in = ids(g, "Members").contains(me)
                || !current && first(s.messages, m -> num(m, "GroupId") == id && ids(m, "Members").contains(me)) != null;
        if (!in) {
            throw new StandInServer.Fail(403, message("You are not a member of this group."));
        }
        return g;
    }

    static boolean admin(Map<String, Object> g, long id) {
        return num(g, "CreatedUserProfileId") == id && ids(g, "Members").contains(id);
    }

    @SuppressWarnings("unchecked")
    static List<Long> ids(Map<String, Object> m, String key) {
        return (List<Long>) m.computeIfAbsent(key, k -> new ArrayList<Long>());
    }

    Map<String, Object> newMessage(long from, long to, long groupId, int kind, String text) {
        return record("MessagesId", s.ids.incrementAndGet(), "FromUserProfileId", from, "ToUserProfileId", to,
                "GroupId", groupId, "DefaultGroupMessageId", kind, "MessageDescription", text, "MediaType", "Text",
                "MessageDate", LocalDateTime.now().format(DATE), "IsRead", false);
    }

    /** A group activity line, seen by the members and the user it is about. */
    void activity(Map<String, Object> g, long actor, int kind, long target, String text) {
        Map<String, Object> m = newMessage(actor, 0, num(g, "GroupId"), kind, text);
        m.put("TargetUserProfileId", target);
        ids(m, "Members").addAll(ids(g, "Members"));
        if (target != 0 && !ids(m, "Members").contains(target)) {
            ids(m, "Members").add(target);
        }
        s.messages.add(m);
    }

    /** What a group line says to this reader ("You left", "Rowan removed you", ...); a message's own text otherwise. */
    String text(Map<String, Object> m, long me) {
        int kind = (int) num(m, "DefaultGroupMessageId");
        if (num(m, "GroupId") == 0 || kind == MESSAGE) {
            return (String) m.get("MessageDescription");
        }
        long actor = num(m, "FromUserProfileId"), target = num(m, "TargetUserProfileId");
        String who = actor == me ? "You" : name(s.user(actor));
        String whom = target == me ? "you" : target == 0 ? "" : name(s.user(target));
        switch (kind) {
            case CREATED: return who + " created group \"" + m.get("MessageDescription") + "\"";
            case ADDED: return who + " added " + whom;
            case REMOVED: return who + " removed " + whom;
            case LEFT: return who + " left";
            case RENAMED: return who + " changed the subject to \"" + m.get("MessageDescription") + "\"";
            default: return who + " changed this group's icon";
        }
    }

    /** A message as ChatData reads it. */
    Map<String, Object> chat(Map<String, Object> m, long me) {
        Map<String, Object> from = s.user(num(m, "FromUserProfileId")), to = s.user(num(m, "ToUserProfileId"));
        Map<String, Object> c = StandInServer.pick(m, "MessagesId", "MessageDate", "FromUserProfileId", "ToUserProfileId",
                "MessageDescription", "ImageUrl", "MessageRandomString", "MediaType", "DefaultGroupMessageId", "GroupId",
                "Latitude", "Longitude");
        c.put("FromUserName", name(from));
        c.put("CoverPictureURL", from == null ? null : from.get("UserProfileCoverPictureURL"));
        c.put("MsgDesc", text(m, me));
        if (to != null) {
            c.put("ToUserName", name(to));
        }
        Map<String, Object> g = group(num(m, "GroupId"));
        if (g != null) {
            c.put("GroupName", g.get("GroupName"));
            c.put("GroupImageUrl", g.get("GroupImageUrl"));
        }
        return c;
    }

    String saveImage(byte[] image) {
        String path = "/uploads/" + s.ids.incrementAndGet() + (image.length > 0 && image[0] == (byte) 0x89 ? ".png" : ".jpg");
        s.images.put(path.substring(1), image);
        return path;
    }
}
