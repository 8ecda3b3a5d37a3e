/*
 * Drives the recipe screen's heart button through a user's favouriting flows, on the AppTestBase
 * harness. Each test opens Kung Pao Chicken from the home grid and taps the heart. It then checks
 * the heart picture, the local SQLite favourite and collection tables, and what the stub server
 * recorded. A favourite made while signed out is filed on the server under "guest", and one made
 * after signInWithGoogle is filed under USER. The helpers read the collections sheet's name field
 * and its single button, whose label switches between Cancel and Done.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chineseRecipesNew.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import billing.Billing;
import stubserver.RecipeServer;

/** Favourite with collections and the premium gate, and unfavourite. */
public class FavouritesTest extends AppTestBase {

    /**
     * The account the stub server files favourites and collections under once signInWithGoogle has
     * run.
     */
    private static final String USER = "cook@localhost";

    /**
     * Billing.paid and BaseValues.premium are statics that outlive the activity, so a test that
     * reaches premium would otherwise let later tests in the same run pass the premium gate.
     */
    @After
    public void unpaid() {
        Billing.paid = false;
        BaseValues.premium = false;
    }

    /** One tap: the button fades, then its listener runs again and does the work. */
    private static void tapHeart(MainActivity activity) throws Exception {
        // settle runs the looper long enough for the fade's end to click again and for the
        // resulting request to the stub server to answer before anything is asserted.
        activity.findViewById(R.id.favourite_button_layout).performClick();
        settle();
    }

    /**
     * A Recipe holding only its code; the database assertions look favourites up through such a
     * recipe, with codes such as kpc and scw.
     */
    private static Recipe recipe(String code) throws Exception {
        return Recipe.fromJson(new JSONObject().put("code", code));
    }

    private static EditText sheetName(MainActivity activity) {
        return activity.collectionsSheet.findViewById(R.id.newCollectionEdittext);
    }

    /**
     * Cancel while the typed name is empty or already taken, Done for a new name, as
     * createCollection and the duplicate check below expect.
     */
    private static String sheetButton(MainActivity activity) {
        return ((TextView) activity.collectionsSheet.findViewById(R.id.moreButton)).getText().toString();
    }

    /** A tile takes taps on its picture, above the name. */
    private static void tapTile(MainActivity activity, String name) throws Exception {
        ((View) findText(activity.collectionsBar, name).getParent()).findViewById(R.id.thumb1_card).performClick();
        // The tile is the name label's parent; settle lets the membership change reach the stub
        // server.
        settle();
    }

    /**
     * Needs the collections bar shown by a heart tap and a signed-in user; signed out, "Create new
     * collection" goes to onboarding instead, as the second test shows.
     */
    private static void createCollection(MainActivity activity, String name) throws Exception {
        tap(activity.collectionsBar, "Create new collection");
        assertEquals(View.VISIBLE, activity.collectionsSheet.getVisibility());
        assertEquals("Cancel", sheetButton(activity));
        sheetName(activity).setText(name);
        assertEquals("Done", sheetButton(activity));
        // moreCardView holds the button sheetButton reads; with Done showing, the tap saves the
        // collection and hides the sheet.
        activity.collectionsSheet.findViewById(R.id.moreCardView).performClick();
        settle();
        assertEquals(View.GONE, activity.collectionsSheet.getVisibility());
    }

    @Test
    public void firstFavouriteIsSavedSyncedAndViewAllOpensCollections() throws Exception {
        MainActivity activity = openRecipe("Kung Pao Chicken");
        tapHeart(activity);

        ImageView heart = activity.findViewById(R.id.recipe_img);
        assertEquals(R.drawable.favred, shadowOf(heart.getDrawable()).getCreatedFromResId());
        DB_Sqlite_Operations db = activity.baseValues.db_sqlite_operations;
        assertTrue(db.isFavourited(recipe("kpc")));
        assertTrue(db.isSynced(recipe("kpc")));
        // Signed out, so the one favourite is filed under guest; converting to a list also checks
        // there is no other entry.
        assertEquals(Arrays.asList("kpc"), Arrays.asList(RecipeServer.favourites("guest").toArray()));

        assertEquals(View.VISIBLE, activity.collectionsBar.getVisibility());
        assertNotNull(findText(activity.collectionsBar, "Create new collection"));
        // Cancel hides the bar; View all is then tapped on the recipe screen itself.
        tap(activity.collectionsBar, "Cancel");
        assertEquals(View.GONE, activity.collectionsBar.getVisibility());
        tap(activity, "View all");
        assertEquals(R.id.collectionFragmentDestination, currentDestination(activity));
    }

    @Test
    public void newCollectionNeedsSignInThenANewNameAndTilesToggleMembership() throws Exception {
        MainActivity activity = openRecipe("Kung Pao Chicken");
        tapHeart(activity);
        tap(activity.collectionsBar, "Create new collection");
        // Without a signed-in user the button leaves the recipe for the onboarding screen rather
        // than opening the sheet.
        assertEquals(R.id.onboardingFragmentDestination, currentDestination(activity));

        // Signing in and going back returns to the recipe, where the heart is tapped again to
        // bring the bar back.
        activity.signInWithGoogle();
        activity.handleBackPress();
        settle();
        tapHeart(activity);
        createCollection(activity, "Soups");
        DB_Sqlite_Operations db = activity.baseValues.db_sqlite_operations_collections;
        assertEquals(Arrays.asList("Soups"), db.getCollectionsofRecipe("kpc"));
        assertEquals(Arrays.asList("Soups"), RecipeServer.collections(USER).get("kpc"));

        tapHeart(activity);
        tap(activity.collectionsBar, "Create new collection");
        // A taken name and an empty name both keep the button at Cancel, so pressing it adds no
        // second Soups.
        sheetName(activity).setText("Soups");
        assertEquals("Cancel", sheetButton(activity));
        sheetName(activity).setText("");
        assertEquals("Cancel", sheetButton(activity));
        activity.collectionsSheet.findViewById(R.id.moreCardView).performClick();
        settle();
        assertEquals(Arrays.asList("Soups"), db.getAllCollectionNames());

        tapHeart(activity);
        // Each tile tap flips membership: the first takes kpc out of Soups locally and on the
        // server, the second puts it back.
        tapTile(activity, "Soups");
        assertTrue(db.getCollectionsofRecipe("kpc").isEmpty());
        assertNull(RecipeServer.collections(USER).get("kpc"));
        tapTile(activity, "Soups");
        assertEquals(Arrays.asList("Soups"), RecipeServer.collections(USER).get("kpc"));
    }

    @Test
    public void secondFavouriteNeedsPremium() throws Exception {
        MainActivity activity = openRecipe("Kung Pao Chicken");
        tapHeart(activity);
        // Back on the grid with kpc already a favourite, a heart tap on a second recipe shows the
        // premium dialog instead.
        activity.handleBackPress();
        settle();
        tap(activity, "Soy Sauce Chicken Wings");
        tapHeart(activity);

        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        // With Billing.paid false the upgrade fails, so scw stays unfavourited locally and on the
        // server.
        premium.findViewById(R.id.upgradeButton).performClick();
        settle();
        assertFalse(activity.baseValues.db_sqlite_operations.isFavourited(recipe("scw")));
        assertFalse(RecipeServer.favourites("guest").contains("scw"));

        // Now the purchase succeeds, premium unlocks, and the next heart tap saves scw.
        Billing.paid = true;
        tapHeart(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.upgradeButton).performClick();
        settle();
        tapHeart(activity);
        assertTrue(activity.baseValues.db_sqlite_operations.isFavourited(recipe("scw")));
        assertTrue(RecipeServer.favourites("guest").contains("scw"));
    }

    @Test
    public void unfavouriteAsksThenClearsFavouriteAndCollections() throws Exception {
        MainActivity activity = openRecipe("Kung Pao Chicken");
        // Signed in before the first favourite, so both the favourite and Soups are filed under
        // USER.
        activity.signInWithGoogle();
        tapHeart(activity);
        createCollection(activity, "Soups");

        tapHeart(activity);
        // With kpc already favourited, the bar offers Remove, which asks before acting.
        tap(activity.collectionsBar, "Remove");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove this recipe from your favourites?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        DB_Sqlite_Operations db = activity.baseValues.db_sqlite_operations;
        assertFalse(db.isFavourited(recipe("kpc")));
        assertTrue(db.getCollectionsofRecipe("kpc").isEmpty());
        assertFalse(RecipeServer.favourites(USER).contains("kpc"));
        assertNull(RecipeServer.collections(USER).get("kpc"));
        // The stored favourite count falls back to zero; -1 would mean the key was never written.
        assertEquals(0, context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", -1));
    }
}
