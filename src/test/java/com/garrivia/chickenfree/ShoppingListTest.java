/*
 * Exercises the recipe screen's shopping list: single-line toggles, add all and remove all behind
 * two taps and a confirm, and the adapter's bulk save. Rows are found by scrolling the recycler
 * until the text is laid out. A line counts as added when its plus icon came from the added
 * drawable. Results are checked on the icons, the snackbars, the queries the local server
 * recorded, the rows after reopening and the shopping list screen.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chineseRecipesNew.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.RecipeServer;

/** The shopping list from the recipe screen. */
public class ShoppingListTest extends AppTestBase {

    /**
     * Three Cup Chicken's lines as the rows show them; index 2 holds the apostrophe that the tests
     * single out.
     */
    private static final String[] TCC = {"700 g chicken drumsticks, chopped", "1/4 cup sesame oil",
            "1/4 cup cook's rice wine", "1/4 cup soy sauce", "10 cloves garlic", "1 handful basil leaves"};

    /** Scrolls the recipe list until the row showing this text is laid out, and returns the row. */
    private static View row(MainActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recipeRecycler);
        // Scrolls one position at a time, since only rows near the visible part are laid out, and
        // stops at the first position where the text turns up.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            scrollTo(list, p);
            View v = findText(list, text);
            if (v != null) {
                while (v.getParent() != list) v = (View) v.getParent();
                return v;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\"");
    }

    private static boolean added(MainActivity activity, String ingredient) {
        ImageView icon = row(activity, ingredient).findViewById(R.id.imagePlus);
        // The shadow records which resource the drawable was made from, so no image comparison is
        // needed.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.mt_shoppingadded;
    }

    private static void assertAll(MainActivity activity, boolean added, String label) {
        for (String ingredient : TCC) assertEquals(ingredient, added, added(activity, ingredient));
        // row throws when no row shows the label, so this checks which of the two button texts is
        // showing.
        assertNotNull(findText(row(activity, label), label));
    }

    /** Taps the add-all / remove-all button twice and answers the confirm dialog with yes. */
    private static void tapTwiceAndConfirm(MainActivity activity, String label) throws Exception {
        tap(row(activity, label), label);
        tap(row(activity, label), label);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void reopen(MainActivity activity, String name) throws Exception {
        // Leaving and opening the recipe again shows what was kept, rather than what the last taps
        // set on screen.
        activity.onBackPressed();
        settle();
        tap(activity, name);
    }

    @Test
    public void tappingAnIngredientTogglesItAndTheSnackbarOpensTheList() throws Exception {
        MainActivity activity = openRecipe("Kung Pao Chicken");
        tap(row(activity, "1 tbsp rice vinegar"), "1 tbsp rice vinegar");
        assertTrue(added(activity, "1 tbsp rice vinegar"));
        assertNotNull(findText(activity, "Added to the shopping list"));
        // Decoded, the recorded add query names the recipe code and the exact line; the trailing &
        // means further parameters follow.
        assertTrue(RecipeServer.received().stream().anyMatch(q -> URLDecoder.decode(q, StandardCharsets.UTF_8)
                .startsWith("shoppinglist=add&code=kpc&ingredient=1 tbsp rice vinegar&")));

        letSnackbarGo();
        tap(row(activity, "1 tbsp rice vinegar"), "1 tbsp rice vinegar");
        assertTrue(!added(activity, "1 tbsp rice vinegar"));
        assertNotNull(findText(activity, "Removed from the shopping list"));

        letSnackbarGo();
        // Added again so the snackbar offers View list, which must open the shopping list screen.
        tap(row(activity, "1 tbsp rice vinegar"), "1 tbsp rice vinegar");
        tap(activity, "View list");
        assertEquals(R.id.shoppingFragmentDestination, currentDestination(activity));
        assertNotNull(findText(activity, "1 tbsp rice vinegar (Kung Pao Chicken)"));
    }

    @Test
    public void addAllAndRemoveAllTakeTwoTapsAndAConfirmAndStayOnReopening() throws Exception {
        MainActivity activity = openRecipe("Three Cup Chicken");
        tapTwiceAndConfirm(activity, "Add all to shopping list");
        assertAll(activity, true, "Remove all from shopping list");

        // The ingredient with an apostrophe comes off with one tap, as the others do.
        letSnackbarGo();
        // One tap removes the apostrophe line and the next adds it back, so every line is still
        // added after reopening.
        tap(row(activity, TCC[2]), TCC[2]);
        assertNotNull(findText(activity, "Removed from the shopping list"));
        tap(row(activity, TCC[2]), TCC[2]);
        reopen(activity, "Three Cup Chicken");
        assertAll(activity, true, "Remove all from shopping list");

        tapTwiceAndConfirm(activity, "Remove all from shopping list");
        assertAll(activity, false, "Add all to shopping list");
        reopen(activity, "Three Cup Chicken");
        assertAll(activity, false, "Add all to shopping list");
    }

    @Test
    public void saveIngredientCommentsStoresEveryMissingIngredientOnce() throws Exception {
        MainActivity activity = openRecipe("Three Cup Chicken");
        // One line is added first, so the bulk save must not store it a second time.
        tap(row(activity, TCC[2]), TCC[2]);
        // The primary navigation fragment under frame_container's child manager, fetched so that
        // its adapter's save can be called directly.
        RecipeFragment fragment = (RecipeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container).getChildFragmentManager().getPrimaryNavigationFragment();
        fragment.adapter.saveIngredientComments();
        settle();
        assertAll(activity, true, "Remove all from shopping list");

        tap(activity, "Shopping list");
        ListView list = activity.findViewById(R.id.listView);
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) shown.add((String) list.getItemAtPosition(i));
        ArrayList<String> expected = new ArrayList<>();
        // The list shows lines without apostrophes, so cook's becomes cooks. Sorting makes the
        // comparison ignore order, and a line stored twice would make shown longer and fail the
        // check.
        for (String ingredient : TCC) expected.add(ingredient.replace("'", "") + " (Three Cup Chicken)");
        Collections.sort(expected);
        Collections.sort(shown);
        assertEquals(expected, shown);
    }
}
