// Stand-in server routes of the account jobs: phone verification, forgotten passwords, a photo
// shared from another app, feedback, and the help and terms pages. SMS, voice calls and e-mail
// are the phone network's and the mail server's: a code the server would send is kept in `sent`.
package server;

import static server.StandInServer.first;
import static server.StandInServer.message;
import static server.StandInServer.num;
import static server.StandInServer.record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AccountRoutes {

    /** Codes sent by SMS, voice call or e-mail: {"To", "Via" (sms/voice/email), "Code", "UserProfileId", "For"}. */
    public final List<Map<String, Object>> sent = new ArrayList<>();
    /** Feedback sent from Settings: {"UserProfileId", "FeedbackText", "CreatedDate"}. */
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    final Random random = new Random();

    public AccountRoutes(StandInServer s) {
        s.pages.put("home/help", "<html><body><h1>Help</h1><p>Post to your route, message friends and share"
                + " where you are. Write to us from Settings &gt; Feedback.</p></body></html>");
        s.pages.put("home/terms", "<html><body><h1>Terms &amp; Conditions</h1><p>Be kind on the road."
                + " Share only what is yours to share.</p></body></html>");

        // The same as ProfileRoutes' (contact info); either may serve it.
        s.routes.put("account/checkmobilenumberexistence", r -> {
            String mobile = r.p("UserProfilePrimaryMobile");
            if (first(s.users, u -> num(u, "UserProfileId") != r.me() && mobile.equals(u.get("UserProfilePrimaryMobile"))) != null) {
                throw new StandInServer.Fail(400, message("This mobile number is already registered."));
            }
            return record("Status", 1, "Message", "This mobile number is available.");
        });
        // Registration verification: phone/call sends a code by SMS (CallType 1) or voice (0) to the
        // number; GetVerificationCode answers whether a typed code is the last one sent (never the
        // code); UpdateVerificationStatus, given that code, makes that number the user's verified
        // mobile.
        s.routes.put("phone/call", r -> {
            send(r.p("UserMobileNumber"), r.p("CallType").equals("1") ? "sms" : "voice", r.me(), "phone", 10000, 90000);
            return record("Status", 1, "CallType", r.l("CallType"), "Message", "Your verification code is on its way.");
        });
        s.routes.put("phone/getverificationcode", r -> {
            Map<String, Object> last = lastCall(r.me());
            return record("UserProfileId", r.me(), "Status", String.valueOf(last.get("Code")).equals(r.p("VerificationCode")) ? 1 : 0);
        });
        s.routes.put("phone/updateverificationstatus", r -> {
            Map<String, Object> last = lastCall(r.me());
            if (!String.valueOf(last.get("Code")).equals(r.p("VerificationCode"))) {
                return record("UserProfileId", r.me(), "Status", 0, "Message", "The verification code is not valid.");
            }
            r.user.put("UserProfilePrimaryMobile", last.get("To"));
            r.user.put("VerificationStatus", (int) r.l("VerificationStatus"));
            return record("UserProfileId", r.me(), "Status", 1, "VerificationStatus", r.user.get("VerificationStatus"));
        });
        // A changed mobile (contact info): the code sent by Account/VerifyUserMobile to that number.
        s.routes.put("phone/updateusermobilenumber", r -> {
            String mobile = r.p("UserMobileNumber");
            Map<String, Object> last = lastTo(mobile);
            if (last == null || !String.valueOf(last.get("Code")).equals(r.p("VerificationCode"))) {
                return record("Status", 0, "Message", "The verification code is not valid.");
            }
            r.user.put("UserProfilePrimaryMobile", mobile);
            r.user.put("VerificationStatus", 1);
            return record("Status", 1, "Message", "Your mobile number has been updated.");
        });
        // Contact info and address (UPDATE_ADDRESS_CONTACT_INFO_CALL), the same as ProfileRoutes'.
        s.routes.put("account/editstep2", r -> {
            for (String k : new String[]{"CityName", "ZipCode", "Address", "UserProfileOfficePhone", "UserProfilePrimaryMobile", "UserProfilePrimaryFax"}) {
                r.user.put(k, r.p(k));
            }
            r.user.put("UserProfileAboutMe", r.p("AboutMe"));
            r.user.put("CountryId", r.l("CountryId"));
            r.user.put("StateId", r.l("StateId"));
            return record("Status", 1, "Message", "Profile updated.");
        });
        s.routes.put("account/logoutdevice", r -> {
            s.tokens.remove(r.token);
            return record("Status", 1);
        });

        // Forgotten password (called with the API key only): find the account, send a code by
        // e-mail or SMS, check it, then set the new password.
        for (String open : new String[]{"account/verifyroamuser", "account/forgotpasswordusingmail",
                "account/verifyusermobile", "account/updateverificationcode", "account/resetuserpassword"}) {
            s.open.add(open);
        }
        s.routes.put("account/verifyroamuser", r -> {
            Map<String, Object> u = s.userByEmail(r.p("email"));
            if (u == null) {
                return record("Status", 0, "Message", "No account is registered with this email.");
            }
            Object mobile = u.get("UserProfilePrimaryMobile");
            return record("Status", 1, "UserProfileId", u.get("UserProfileId"), "UserEmail", u.get("UserProfilePrimaryEmail"),
                    "UserProfilePrimaryMobile", mobile == null || mobile.toString().isEmpty() ? "0000000000" : mobile);
        });
        s.routes.put("account/forgotpasswordusingmail", r -> {
            Map<String, Object> u = s.userByEmail(r.p("UserEmail"));
            if (u == null) {
                return record("Status", 0, "Message", "No account is registered with this email.");
            }
            u.put("ResetCode", send(r.p("UserEmail"), "email", num(u, "UserProfileId"), "password", 100000, 900000));
            return record("Status", 1, "Message", "A verification code has been sent to your email.");
        });
        s.routes.put("account/verifyusermobile", r -> {
            String mobile = r.p("UserMobileNumber");
            Map<String, Object> u = first(s.users, x -> mobile.equals(x.get("UserProfilePrimaryMobile")));
            long code = send(mobile, "sms", u == null ? 0 : num(u, "UserProfileId"), "mobile", 100000, 900000);
            if (u != null) {
                u.put("ResetCode", code);
            }
            return record("Status", 1, "Message", "A verification code has been sent to your mobile.");
        });
        s.routes.put("account/updateverificationcode", r -> {
            Map<String, Object> u = first(s.users, x -> num(x, "UserProfileId") == r.l("UserProfileId"));
            if (u == null || u.get("ResetCode") == null || !u.get("ResetCode").toString().equals(r.p("VerificationCode"))) {
                return record("Status", 0, "Message", "The verification code is not valid.");
            }
            u.remove("ResetCode");
            u.put("ResetVerified", true);
            return record("Status", 1, "Message", "Verified.");
        });
        s.routes.put("account/resetuserpassword", r -> {
            Map<String, Object> u = s.userByEmail(r.p("Email"));
            if (u == null || u.remove("ResetVerified") == null) {
                return record("Status", 0, "Message", "Verify the code sent to you first.");
            }
            if (!r.p("NewPassword").equals(r.p("ConfirmPassword"))) {
                u.put("ResetVerified", true);
                return record("Status", 0, "Message", "New password and confirm password do not match.");
            }
            u.put("Password", r.p("NewPassword"));
            return record("Status", 1, "Message", "Your password has been reset. Log in with your new password.");
        });

        // A photo shared from another app, posted with its caption as a route photo activity.
        s.routes.put("activities/postphotoasactivities", r -> {
            byte[] image = r.files.get("image");
            if (image == null) {
                throw new StandInServer.Fail(400, message("No image was sent."));
            }
            long photo = s.ids.incrementAndGet();
            String path = "/uploads/" + photo + ".jpg";
            s.images.put(path.substring(1), image);
            s.photos.add(record("PhotosId", photo, "AlbumId", r.l("AlbumId"), "UserProfileId", r.me(), "FilePath", path,
                    "ImageWidth", r.p("ImageWidth"), "ImageHeight", r.p("ImageHeight")));
            long activity = s.ids.incrementAndGet();
            s.activities.add(record("UserActivityId", activity, "ActivityId", r.l("ActivityId"), "FromUserProfileId", r.me(),
                    "ToUserProfileId", r.me(), "CommentId", photo, "LikeCommentTypeId", 3, "PhotosId", photo,
                    "GroupPhotosId", String.valueOf(photo), "AlbumId", r.l("AlbumId"), "TotalCount", 1,
                    "photostitle", r.p("Title"), "TagProfileId", r.p("TagProfileId"), "filepath", path,
                    "ImageWidth", r.p("ImageWidth"), "ImageHeight", r.p("ImageHeight"),
                    "CreatedDate", new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date())));
            return record("Status", 1, "UserActivityId", activity, "PhotosId", photo, "FilePath", path);
        });

        s.routes.put("account/sendfeedback", r -> {
            if (r.p("FeedbackText").isEmpty()) {
                return record("Status", 0, "Message", "Feedback can't be blank.");
            }
            feedback.add(record("UserProfileId", r.me(), "FeedbackText", r.p("FeedbackText"),
                    "CreatedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return record("Status", 1, "Message", "Thank you for your feedback.");
        });
    }

    /** Sends a new code of the given size to a number or address; returns it. */
    long send(String to, String via, long userId, String purpose, int from, int range) {
        long code = from + random.nextInt(range);
        sent.add(record("To", to, "Via", via, "Code", code, "UserProfileId", userId, "For", purpose));
        return code;
    }

    Map<String, Object> lastCall(long userId) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            Map<String, Object> m = sent.get(i);
            if (num(m, "UserProfileId") == userId && "phone".equals(m.get("For"))) {
                return m;
            }
        }
        throw new StandInServer.Fail(400, message("No verification code has been sent."));
    }

    Map<String, Object> lastTo(String to) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (to.equals(sent.get(i).get("To")) && "mobile".equals(sent.get(i).get("For"))) {
                return sent.get(i);
            }
        }
        return null;
    }
}
