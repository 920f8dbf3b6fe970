// Notifications and settings for the stand-in server: the system notifications that other users'
// actions store (note), listed newest first (listing marks them read, which clears the tab badge)
// and deleted; friends' upcoming birthdays and birthday wishes; the notification, map,
// privacy-bubble and social-sharing settings, kept on the user's record.
package server;

import static server.StandInServer.first;
import static server.StandInServer.km;
import static server.StandInServer.message;
import static server.StandInServer.name;
import static server.StandInServer.num;
import static server.StandInServer.page;
import static server.StandInServer.record;
import static server.StandInServer.select;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotificationRoutes {

    /** The app's Common.ACTIVITY_* ids of the notifications stored here. */
    public static final int FRIEND_REQUEST = 9, FRIEND_ACCEPTED = 10, BIRTHDAY = 20;
    /** Birthdays within this many days are upcoming. */
    static final int UPCOMING_DAYS = 30;
    static final String[] SETTINGS = {"LikeEmailNotification", "CommentEmailNotification", "FriendRequestEmailNotification",
            "BirthdayEmailNotification", "LikePushNotification", "CommentPushNotification", "FriendRequestPushNotification",
            "MessagePushNotification", "BirthdayPushNotification"};

    private final StandInServer s;

    public NotificationRoutes(StandInServer s) {
        this.s = s;
        s.routes.put("notification/getsystemnotification", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : page(StandInServer.newestFirst(select(s.notifications, n -> num(n, "ToUserProfileId") == r.me())), r)) {
                n.put("IsRead", true);
                Map<String, Object> row = new LinkedHashMap<>(n), from = s.user(num(n, "FromUserProfileId"));
                if (from != null) {
                    row.putIfAbsent("FromUserName", name(from));
                    row.putIfAbsent("FromUserImageUrl", from.get("UserProfileCoverPictureURL"));
                    // the faces of the like and comment rows (one: the sender's)
                    row.putIfAbsent("UserIds", String.valueOf(from.get("UserProfileId")));
                    row.putIfAbsent("UserProfilePictureUrl", from.get("UserProfileCoverPictureURL"));
                }
                row.putIfAbsent("Subject", n.get("Message"));
                out.add(row);
            }
            return out;
        });
        s.routes.put("notification/deletesystemnotification", r -> {
            if (!s.notifications.removeIf(n -> num(n, "NotificationId") == r.l("NotificationId") && num(n, "ToUserProfileId") == r.me())) {
                throw new StandInServer.Fail(404, message("Notification not found."));
            }
            return message("Notification deleted.");
        });
        s.routes.put("friend/getupcomingfriendsbirthdaylist", r -> page(birthdays(r), FriendsRoutes.paging(r.l("pageNo"), r.l("pageSize"))));
        s.routes.put("friend/birthdayfriendsfortag", r -> select(s.friends.friendRows(r.me(), 0, r.p("FriendSearchText"), r),
                f -> num(f, "FriendProfileId") != r.l("FriendProfileId")));
        s.routes.put("activities/sendbirthdaymessage", this::wish);
        s.routes.put("account/getnotificationsettings", r -> Collections.singletonList(settings(r.user)));
        s.routes.put("account/setnotificationsettings", r -> {
            for (String k : SETTINGS) {
                settings(r.user).put(k, r.l(k) == 1 ? 1 : 0);
            }
            return message("Notification settings saved.");
        });
        s.routes.put("account/updateusermapsettings", r -> {
            if (first(s.mapSettings, m -> num(m, "SettingId") == r.l("SettingId")) == null) {
                throw new StandInServer.Fail(400, message("Unknown map setting."));
            }
            r.user.put("MapSetting", r.l("SettingId"));
            r.user.put("GpsEnabled", r.l("GpsEnabled") == 1);
            return message("Map setting saved.");
        });
        s.routes.put("account/setdefaultsearchradius", r -> {
            if (r.l("DefaultSearchRadius") <= 0) {
                throw new StandInServer.Fail(400, message("Choose a search radius."));
            }
            r.user.put("DefaultSearchRadius", r.l("DefaultSearchRadius"));
            return message("Search radius saved.");
        });
        s.routes.put("account/setprivacybubble", r -> {
            if (r.d("Miles") <= 0) {
                throw new StandInServer.Fail(400, message("Choose the size of your privacy bubble."));
            }
            s.privacyBubbles.removeIf(b -> num(b, "UserProfileId") == r.me());
            s.privacyBubbles.add(record("UserProfileId", r.me(), "Latitude", r.d("Latitude"), "Longitude", r.d("Longitude"),
                    "Miles", r.d("Miles"), "IsActive", true, "Status", 0));
            return message("Privacy bubble saved.");
        });
        s.routes.put("account/deleteprivacybubble", r -> {
            if (!s.privacyBubbles.removeIf(b -> num(b, "UserProfileId") == r.me() && inside(b, r.d("Latitude"), r.d("Longitude")))) {
                throw new StandInServer.Fail(404, message("No privacy bubble here."));
            }
            return message("Privacy bubble removed.");
        });
        s.routes.put("socialsite/socialregistration", r -> {
            boolean on = Boolean.parseBoolean(r.p("IsFacebookConnect"));
            r.user.put("IsFacebookConnect", on);
            r.user.put("FacebookUserName", on ? r.p("FacebookUserName") : null);
            r.user.put("SocialUserId", on ? r.p("SocialUserId") : null);
            return message(on ? "Facebook connected." : "Facebook disconnected.");
        });
        s.routes.put("socialsite/updatesecurityaccess", r -> {
            boolean on = r.l("IsTwitterConnect") == 1;
            r.user.put("IsTwitterConnect", on);
            r.user.put("TwitterUserName", on ? r.p("UserName") : null);
            r.user.put("TwitterOauthToken", on ? r.p("OauthToken") : null);
            return message(on ? "Twitter connected." : "Twitter disconnected.");
        });
    }

    /** Stores a notification for "to" about what "from" did (subject: the words after from's name). */
    public Map<String, Object> note(long to, Map<String, Object> from, int activityId, String subject, Object... fields) {
        Map<String, Object> n = record("NotificationId", s.ids.incrementAndGet(), "ToUserProfileId", to,
                "FromUserProfileId", from.get("UserProfileId"), "ActivityId", activityId, "Subject", name(from) + subject,
                "IsRead", false, "CreatedDate", new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date()));
        n.putAll(record(fields));
        s.notifications.add(n);
        return n;
    }

    /** Whether the point is within the privacy bubble. */
    static boolean inside(Map<String, Object> bubble, double lat, double lng) {
        return km(lat, lng, StandInServer.parse(String.valueOf(bubble.get("Latitude"))), StandInServer.parse(String.valueOf(bubble.get("Longitude"))))
                <= StandInServer.parse(String.valueOf(bubble.get("Miles"))) * 1.609344;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> settings(Map<String, Object> u) {
        return (Map<String, Object>) u.computeIfAbsent("NotificationSettings", k -> {
            Map<String, Object> all = new LinkedHashMap<>();
            for (String name : SETTINGS) {
                all.put(name, 1);
            }
            return all;
        });
    }

    /** The next birthday of a user born on their UserProfileDOB (M/d/yyyy), today or later; null without one. */
    static LocalDate nextBirthday(Map<String, Object> u, LocalDate today) {
        try {
            LocalDate dob = LocalDate.parse(String.valueOf(u.get("UserProfileDOB")).trim(), DateTimeFormatter.ofPattern("M/d/yyyy"));
            LocalDate next = dob.withYear(today.getYear());
            return next.isBefore(today) ? dob.withYear(today.getYear() + 1) : next;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Friend/GetUpcomingFriendsBirthdayList: friends whose birthday is within UPCOMING_DAYS, soonest first. */
    List<Map<String, Object>> birthdays(StandInServer.Req r) {
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : s.friends.friendRows(r.me(), 0, "", r)) {
            Map<String, Object> u = s.user(num(f, "FriendProfileId"));
            LocalDate next = nextBirthday(u, today);
            if (next != null && ChronoUnit.DAYS.between(today, next) <= UPCOMING_DAYS) {
                f.put("Latitude", u.get("Latitude"));
                f.put("Longitude", u.get("Longitude"));
                f.put("UserProfileDOB", u.get("UserProfileDOB"));
                f.put("BirthDate", next.format(DateTimeFormatter.ofPattern("MMMM d", Locale.US)));
                f.put("IsWished", wishOf(r.me(), num(u, "UserProfileId"), next) != null ? 1 : 0);
                f.put("next", next);
                out.add(f);
            }
        }
        out.sort(Comparator.comparing(f -> (LocalDate) f.get("next")));
        out.forEach(f -> f.remove("next"));
        return out;
    }

    Map<String, Object> wishOf(long from, long to, LocalDate birthday) {
        return first(s.activities, a -> num(a, "ActivityId") == BIRTHDAY && num(a, "FromUserProfileId") == from
                && num(a, "ToUserProfileId") == to && birthday.toString().equals(a.get("BirthdayDate")));
    }

    /** Activities/SendBirthdayMessage: a birthday wish (mentions as para:N with TagProfileId) posted to a friend's route. */
    Object wish(StandInServer.Req r) {
        long to = r.l("ToUserProfileId");
        Map<String, Object> u = s.user(to);
        if (u == null || s.friends.friendship(r.me(), to, FriendsRoutes.ACCEPTED) == null) {
            throw new StandInServer.Fail(400, message("You can wish only your friends."));
        }
        if (r.p("CommentDescription").isEmpty()) {
            throw new StandInServer.Fail(400, message("Write a birthday message."));
        }
        long id = s.ids.incrementAndGet();
        s.activities.add(record("UserActivityId", id, "ActivityId", BIRTHDAY, "FromUserProfileId", r.me(), "ToUserProfileId", to,
                "CommentId", id, "LikeCommentTypeId", r.l("LikeCommentTypeId"), "CommentDescription", r.p("CommentDescription"),
                "TagProfileId", r.p("TagProfileId"), "BirthdayDate", String.valueOf(nextBirthday(u, LocalDate.now())),
                "CreatedDate", new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date())));
        note(to, r.user, BIRTHDAY, " wished you a happy birthday.", "UserActivityId", id);
        for (String tag : r.p("TagProfileId").split(",")) {
            if (!tag.trim().isEmpty() && s.user(Long.parseLong(tag.trim())) != null) {
                note(Long.parseLong(tag.trim()), r.user, BIRTHDAY, " mentioned you in a birthday wish.", "UserActivityId", id);
            }
        }
        return record("UserActivityId", id, "Message", "Your wish was posted.");
    }
}
