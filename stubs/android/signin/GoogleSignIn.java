package signin;

import android.content.Context;

/**
 * Stand-in for Google sign-in, which can't be reached here: it answers with a local account,
 * named by the app.account system property.
 */
public class GoogleSignIn {

    public static String signIn(Context context) {
        return System.getProperty("app.account", "cook@localhost");
    }

    public static void signOut(Context context) {
    }
}
