/*
 * Drives MainActivity's onboarding under Robolectric and checks the results of each step. Each
 * test taps through the ViewPager pages, then checks the hint text, toasts, alert dialogs, the
 * follows recorded by the stub recipe server, the stored onboarding flag and the navigation
 * destination. The shared helpers move the paused main looper forward so that timer-driven page
 * changes happen, answer the latest alert dialog, and confirm that finishing stored the flag and
 * relaunched MainActivity on home. Two tests swap the app.api system property around the start to
 * point the app at a closed port or at a local server that lists no chips. Another turns the
 * shadow network off and on to check the offline dialogs' retry.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chineseRecipesNew.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.RecipeServer;

/** Onboarding's chips and finish, its offline dialogs, its links and the sign-in page. */
public class OnboardingTest extends AppTestBase {

    /**
     * Labels of the five chips the tests tap. Five matches the minimum the hint asks for, so
     * tapping all of them empties the hint and lets Next leave page 1.
     */
    private static final String[] CHIPS = {"Chicken", "Pork", "Beef", "Duck", "Seafood"};

    /** Lets the app's timers (CountDownTimer, Handler delays) run for this long. */
    private static void wait(int millis) throws Exception {
        // idleFor runs every main-looper task that falls due within the given span, so posted
        // delays and countdown timers fire before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Index of the onboarding pager's current page. The tests expect 1 after "Get started" (the
     * chips) and 2 after a valid Next (the sign-in page with Skip and the Google button).
     */
    private static int page(MainActivity a) {
        return ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static String hint(MainActivity a) {
        return ((TextView) a.findViewById(R.id.subheader1)).getText().toString();
    }

    /**
     * Clicks a button on whichever alert dialog was shown most recently. It must be called after
     * the intended dialog appears and before any other dialog opens.
     */
    private static void answerDialog(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    /** Onboarding stored its flag and restarted MainActivity, which now opens on home. */
    private static void assertRestartedToHome(MainActivity a) throws Exception {
        // The onboarding preference is read with a false default, so a missing key fails the check
        // just as a false value does.
        assertTrue(BaseValues.prefs.getBoolean("onboarding", false));
        assertTrue(a.isFinishing());
        // The finishing activity is not reused: the captured start intent is built into a new
        // MainActivity, and that new activity must land on the home destination.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity next = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        settle();
        assertEquals(R.id.homeFragmentDestination, currentDestination(next));
    }

    /** Starts, taps "Get started" and answers the sign-in prompt that moving to page 1 shows. */
    private static MainActivity toChipsPage(int promptButton) throws Exception {
        MainActivity a = start(null);
        tap(a, "Get started");
        wait(600);
        assertEquals(1, page(a));
        answerDialog(promptButton); // positive: Google, negative: skip
        return a;
    }

    private static void next(MainActivity a) throws Exception {
        tap(a, "Next");
        wait(600);
    }

    @Test
    public void chipsFollowAndCountDownThenSkipRestartsToHome() throws Exception {
        // Walks the hint countdown against a minimum of five. One chip gives "select 4 more".
        // Tapping the same chip again removes the follow both from the server and from the local
        // follow store, and brings back the initial hint.
        MainActivity a = toChipsPage(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Select at least 5 categories from above", hint(a));
        tap(a, "Chicken");
        assertEquals("Please select 4 more", hint(a));
        assertTrue(RecipeServer.follows("").contains("chicken"));
        assertTrue(a.baseValues.db_sqlite_operations_clearables.isFollowing("chicken"));
        tap(a, "Chicken");
        assertEquals("Select at least 5 categories from above", hint(a));
        assertFalse(RecipeServer.follows("").contains("chicken"));
        assertFalse(a.baseValues.db_sqlite_operations_clearables.isFollowing("chicken"));
        tap(a, "Chicken");
        // With only one chip followed, Next stays on page 1 and shows the same countdown as a
        // toast.
        next(a);
        assertEquals("Please select 4 more", ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(a));
        for (int i = 1; i < CHIPS.length; i++) tap(a, CHIPS[i]);
        // After the other four chips are tapped, the hint is empty and the server holds all 5
        // follows.
        assertEquals("", hint(a));
        assertEquals(5, RecipeServer.follows("").size());
        next(a);
        assertEquals(2, page(a));
        // Skip alone does not store the flag. Only the positive button of the confirmation dialog
        // that follows finishes onboarding.
        tap(a, "Skip");
        assertFalse(BaseValues.prefs.getBoolean("onboarding", false));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertRestartedToHome(a);
    }

    @Test
    public void signedInFromThePromptNextFinishesOnboarding() throws Exception {
        // Accepting the sign-in prompt logs the user in, so the follows are recorded under
        // BaseValues.user. Next on the chips page then finishes onboarding directly.
        MainActivity a = toChipsPage(AlertDialog.BUTTON_POSITIVE);
        assertTrue(BaseValues.logged_in);
        for (String chip : CHIPS) tap(a, chip);
        assertEquals(5, RecipeServer.follows(BaseValues.user).size());
        next(a);
        assertRestartedToHome(a);
    }

    @Test
    public void googleOnTheSignInPageFinishesOnboarding() throws Exception {
        MainActivity a = toChipsPage(AlertDialog.BUTTON_NEGATIVE);
        for (String chip : CHIPS) tap(a, chip);
        next(a);
        // The prompt was skipped here, so Next leads to the sign-in page. There the Google button
        // both signs in and finishes onboarding.
        tap(a, "Continue with Google");
        assertTrue(BaseValues.google_logged_in);
        assertRestartedToHome(a);
    }

    /** Starts against the server at port and taps "Get started". */
    private static MainActivity getStartedAgainst(int port) throws Exception {
        // The override covers the start, the "Get started" tap and the wait during which the chips
        // load. The previous value is put back in finally so that later tests, including those
        // after a failed start, use the usual address again.
        String api = System.getProperty("app.api");
        System.setProperty("app.api", "127.0.0.1:" + port);
        try {
            MainActivity a = start(null);
            tap(a, "Get started");
            wait(600);
            return a;
        } finally {
            System.setProperty("app.api", api);
        }
    }

    @Test
    public void failedChipLoadFinishesOnboarding() throws Exception {
        // Binding port 0 gets a free port from the OS. Closing the socket straight away leaves
        // nothing listening there, so the app's chip request cannot connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A chip load that fails does not leave the user on page 1. Onboarding finishes and
        // restarts to home.
        assertRestartedToHome(getStartedAgainst(closedPort));
    }

    @Test
    public void emptyChipListFinishesOnboarding() throws Exception {
        // A JDK HTTP server on an ephemeral loopback port answers every path with a home object
        // whose topChips array is empty.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"home\":{\"topChips\":[]}}".getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count of the body, which matches the bytes written
            // next.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertRestartedToHome(getStartedAgainst(server.getAddress().getPort()));
        } finally {
            // stop(0) shuts the server without waiting for open exchanges, and it runs even when
            // the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void offlineStartAndOfflineFollowOfferRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // The online network info is kept so it can be restored. Setting null leaves the app with
        // no active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        MainActivity a = start(null);
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // While offline, no request containing type=onboard reached the stub server.
        assertFalse(RecipeServer.received().stream().anyMatch(q -> q.contains("type=onboard")));
        // Connectivity is restored before Retry is clicked, so the retried load finds a network.
        network.setActiveNetworkInfo(online);
        answerDialog(AlertDialog.BUTTON_POSITIVE); // retry
        tap(a, "Get started");
        wait(600);
        assertEquals(1, page(a));

        // Second half: losing the network once the chips are shown blocks a follow tap behind the
        // same dialog, and Retry sends the follow once the network is back.
        network.setActiveNetworkInfo(null);
        tap(a, "Chicken");
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(RecipeServer.follows("").contains("chicken"));
        network.setActiveNetworkInfo(online);
        answerDialog(AlertDialog.BUTTON_POSITIVE); // retry
        assertTrue(RecipeServer.follows("").contains("chicken"));
    }

    @Test
    public void termsAndPrivacyOpenInTheWebViewWithTheirTitles() throws Exception {
        MainActivity a = start(null);
        // Each link must open the web view destination with its label as both the activity title
        // and the toolbar text, and with a url argument naming terms.php or privacy.php. Back must
        // return to onboarding before the next link is tried.
        for (String link : new String[]{"Terms of use", "Privacy policy"}) {
            tap(a, link);
            assertEquals(R.id.webViewFragmentDestination, currentDestination(a));
            assertEquals(link, a.getTitle().toString());
            assertNotNull(findText(a.findViewById(R.id.toolbar), link));
            assertTrue(a.navController.getCurrentBackStackEntry().getArguments().getString("url")
                    .contains(link.startsWith("Terms") ? "terms.php" : "privacy.php"));
            a.getOnBackPressedDispatcher().onBackPressed();
            settle();
            assertEquals(R.id.onboardingFragmentDestination, currentDestination(a));
        }
    }

    @Test
    public void signInPageTogglesGoogleAndSkipGoesBack() throws Exception {
        // With onboarding already recorded, showLogin is called directly to open the sign-in page
        // over home.
        setOnboarded();
        MainActivity a = start(null);
        a.showLogin(a.navController);
        settle();
        answerDialog(AlertDialog.BUTTON_NEGATIVE); // the sign-in prompt: skip
        tap(a, "Continue with Google");
        assertTrue(BaseValues.google_logged_in);
        assertNotNull(findText(a, "Log out"));
        // The 2000 ms wait lets the delayed navigation after sign-in run, and it ends on home.
        wait(2000);
        assertEquals(R.id.homeFragmentDestination, currentDestination(a));

        a.showLogin(a.navController);
        settle();
        tap(a, "Log out");
        assertFalse(BaseValues.logged_in);
        assertNotNull(findText(a, "Continue with Google"));
        // Logging out swaps the button back to Google. After the delay the app is on onboarding,
        // where Skip goes to home.
        wait(2000);
        assertEquals(R.id.onboardingFragmentDestination, currentDestination(a));
        tap(a, "Skip");
        assertEquals(R.id.homeFragmentDestination, currentDestination(a));
    }
}
