/*
 * Tests the actions on the recipe screen for Kung Pao Chicken, whose code kpc appears in every URL
 * and extra checked: cooking mode, report, unit converter, fork and edit, share, and sending to a
 * watch. The helpers open the recipe, find the fragment the navigation host is showing, and scroll
 * the recipe list to its last row so the end-of-list buttons are bound. They also read the URL
 * last loaded in a web view destination. Started intents are taken from the activity's shadow.
 * Registered share targets let the chooser be checked for leaving out the app's own package. Watch
 * notifications are read back from the shadow NotificationManager.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.os.Parcelable;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chineseRecipesNew.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The recipe screen's actions, from the home grid of a returning user.
 * A two-tap button (convert, share, watch) arms on the tap and is tapped again by the end of its
 * fade (animateClick), so one user tap runs its action once the fade has finished.
 */
public class RecipeActionsTest extends AppTestBase {

    private MainActivity openRecipe() throws Exception {
        MainActivity activity = openRecipe("Kung Pao Chicken");
        assertEquals(R.id.recipeFragmentDestination, currentDestination(activity));
        return activity;
    }

    private static Fragment shownFragment(MainActivity activity) {
        // The navigation host lives in frame_container, and its primary navigation fragment is the
        // destination on screen.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void scrollToEnd(MainActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recipeRecycler);
        // RecyclerView binds only the rows in view, so rows near the end, such as the report row,
        // must be scrolled to before they can be found or tapped.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    private static void tapDialogButton(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        settle();
    }

    private static String webViewUrl(MainActivity activity) {
        assertEquals(R.id.webViewFragmentDestination, currentDestination(activity));
        // The assertion first makes sure the web view destination is shown. That fragment's root
        // view is the WebView whose last URL is returned.
        return shadowOf((WebView) shownFragment(activity).getView()).getLastLoadedUrl();
    }

    @Test
    public void startCookingOpensCookingModeUnderTheRecipeName() throws Exception {
        MainActivity activity = openRecipe();
        tap(activity, "Start cooking");
        // Cooking mode loads with the recipe code, a hidden toolbar and the language. It keeps the
        // recipe name as the title and keeps the screen on.
        assertTrue(webViewUrl(activity).contains("?code=kpc&hidetoolbar=true&lang=en"));
        assertEquals("Kung Pao Chicken", activity.getTitle().toString());
        assertTrue(shownFragment(activity).getView().getKeepScreenOn());
    }

    @Test
    public void reportOpensTheReportPage() throws Exception {
        MainActivity activity = openRecipe();
        scrollToEnd(activity);
        tap(activity, "Report this recipe");
        assertTrue(webViewUrl(activity).contains("?code=kpc&lang=en"));
    }

    @Test
    public void convertListsIngredientsAndOpensTheConverterForOne() throws Exception {
        MainActivity activity = openRecipe();
        tap(activity, "Convert");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping an ingredient closes the dialog and passes the ingredient form-encoded, with
        // spaces as + and the comma as %2C, into the converter URL.
        tap(dialog.getWindow().getDecorView(), "500 g chicken thigh, diced");
        assertFalse(dialog.isShowing());
        assertTrue(webViewUrl(activity).contains("&ing=500+g+chicken+thigh%2C+diced&code=kpc"));
        assertEquals("Convert", activity.getTitle().toString());
    }

    @Test
    public void firstForkOffersTheTutorialThenLaterForksConfirm() throws Exception {
        MainActivity activity = openRecipe();
        tap(activity, "Fork and edit");
        // The first fork offers a tutorial. Accepting it starts Tutorial_Slider, which is built
        // here only to check that it shows a Done button.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("First time forking?", shadowOf(prompt).getTitle().toString());
        tapDialogButton(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Tutorial_Slider.class.getName(), tutorial.getComponent().getClassName());
        assertNotNull(findText(Robolectric.buildActivity(Tutorial_Slider.class, tutorial).setup().get().getWindow().getDecorView(), "Done"));

        // A later fork asks for confirmation instead of offering the tutorial. It then starts
        // ImportActivity with url kpc&isnative=1 and source nativeImport, and that activity is
        // titled Edit recipe.
        tap(activity, "Fork and edit");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fork this recipe", shadowOf(confirm).getTitle().toString());
        tapDialogButton(confirm, AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("kpc&isnative=1", started.getStringExtra("url"));
        assertEquals("nativeImport", started.getStringExtra("source"));
        assertEquals("Edit recipe", Robolectric.buildActivity(ImportActivity.class, started).setup().get().getTitle().toString());
    }

    @Test
    public void firstForkDecliningTheTutorialOpensTheImportScreen() throws Exception {
        MainActivity activity = openRecipe();
        tap(activity, "Fork and edit");
        // Declining the tutorial offer still opens the import screen, with the same url extra.
        tapDialogButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("kpc&isnative=1", started.getStringExtra("url"));
    }

    private static void assertChooserLeavesOutThisApp(MainActivity activity) {
        // The chooser's main intent targets the mail package and its only initial intent is
        // Messenger. The app's own package, registered as a third target, appears in neither.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, rest.length);
        assertEquals("com.example.mail", first.getComponent().getPackageName());
        assertEquals("Messenger", ((LabeledIntent) rest[0]).getNonLocalizedLabel().toString());
        assertTrue(first.getStringExtra(Intent.EXTRA_TEXT).contains("http://recipes.example/recipe/kpc"));
    }

    @Test
    public void shareFromTheMiddleButtonAndTheShareRowLeavesOutThisApp() throws Exception {
        MainActivity activity = openRecipe();
        addShareTarget(activity, "com.example.mail", "Mail");
        addShareTarget(activity, activity.getPackageName(), "This app");
        addShareTarget(activity, "com.example.messenger", "Messenger");
        tap(activity, "Share recipe");
        assertChooserLeavesOutThisApp(activity);
        // Each tap starts only the chooser, so nothing else is left in the started-activity queue.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // At the end of the list the middle row with "Open on watch" is no longer bound, so the
        // second "Share recipe" tap reaches the share row.
        scrollToEnd(activity);
        assertNull(findText(activity, "Open on watch"));
        tap(activity, "Share recipe");
        assertChooserLeavesOutThisApp(activity);
    }

    @Test
    public void sendToWatchExplainsThenPostsOnePagePerDirectionAndSharePage() throws Exception {
        // Notification permission is granted here. The test below, which lacks it, expects nothing
        // to be posted.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = openRecipe();
        tap(activity, "Open on watch");
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open on watch", shadowOf(explanation).getTitle().toString());
        tapDialogButton(explanation, AlertDialog.BUTTON_POSITIVE);

        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // A single notification carries the recipe as wearable pages. The first 4 pages are the
        // directions, and the fifth has a first action holding an ACTION_SEND intent whose text
        // contains #recipes.
        assertEquals(1, shadowOf(notifications).size());
        List<Notification> pages = new NotificationCompat.WearableExtender(posted.get(0)).getPages();
        assertEquals(4 + 1, pages.size());
        Intent share = shadowOf(pages.get(4).actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("#recipes"));
        assertNotNull(findText(activity, "The recipe is now on your watch"));

        // After cancelling, a second tap posts the notification again without a new explanation
        // dialog: the latest dialog is still the first one.
        notifications.cancelAll();
        tap(activity, "Open on watch");
        assertEquals(explanation, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void watchPromptWithoutNotificationPermissionPostsNothing() throws Exception {
        MainActivity activity = openRecipe();
        ((RecipeFragment) shownFragment(activity)).adapter.showWatchPrompt();
        settle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open on watch", shadowOf(prompt).getTitle().toString());
        tapDialogButton(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, shadowOf((NotificationManager) context().getSystemService(NotificationManager.class)).size());
    }
}
