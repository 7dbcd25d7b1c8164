/*
 * STAND-IN for Google sign-in's Drive access token: on a device this token comes from the signed-in
 * Google account with the Drive scope (an OAuth 2.0 access token, asked for with
 * "oauth2:https://www.googleapis.com/auth/drive.file"). Nothing here signs in or talks to Google:
 * it hands out a made-up bearer token for the app's signed-in user, which the stand-in Drive server
 * (www.googleapis.com in the tests) accepts.
 */
package googlesignin;

import java.util.UUID;

public final class DriveTokenProvider {

    /** The scope the real token is asked for; kept for reference. */
    public static final String DRIVE_FILE_SCOPE = "https://www.googleapis.com/auth/drive.file";

    private DriveTokenProvider() {
    }

    /**
     * A Drive access token for the signed-in user, or null when nobody is signed in (no user id).
     * Like the real call it is meant to be made off the main thread.
     */
    public static String getToken(String userId) {
        if (userId == null || userId.trim().isEmpty()) {
            return null;
        }
        return "stand-in-" + userId.trim() + "-" + UUID.randomUUID().toString().replace("-", "");
    }
}
