/*
 * Checks the recipe screen's servings change against the local recipe server, whose scaler
 * multiplies each leading quantity by the new servings over the old. pickServings clicks a choice
 * while holding the background request in a list, so the waiting state can be checked before
 * answer runs the request and settles the app. Results are read from the row texts, the shopping
 * list store and the favourites table in recipes.db.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chineseRecipesNew.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.RecipeServer;

/** Changing servings through the server's scaler. */
public class ServingsTest extends AppTestBase {


    /**
     * Collects the text of view id from each row that has one, in the order rows gives them; rows
     * without the view are skipped, so index 0 is the first row that holds it.
     */
    private static List<String> texts(MainActivity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity)) {
            TextView text = row.findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first row's servings layout; when no row has one, the AssertionError fails the
     * test.
     */
    private static View servingsControl(MainActivity activity) {
        for (View row : rows(activity)) {
            if (row.findViewById(R.id.servings_button_layout) != null) return row.findViewById(R.id.servings_button_layout);
        }
        throw new AssertionError("no servings control");
    }

    /** Taps the servings control and picks this number in the dialog; the request waits in the returned list. */
    private static List<Runnable> pickServings(MainActivity activity, int servings) throws Exception {
        servingsControl(activity).performClick();
        settle();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<Runnable> pending = new ArrayList<>();
        // With pending::add as the executor, an AsyncTask started by the click is stored instead
        // of run, so its server request waits for answer.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        try {
            // Position servings - 1 is taken to hold that number, so picking 6 clicks position 5.
            choices.performItemClick(choices.getAdapter().getView(servings - 1, null, choices), servings - 1, servings - 1);
        } finally {
            // The reset sits in finally, so later tasks get the default executor back even if the
            // click throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Runs the main-thread work the click posted, such as the waiting text, while the request
        // itself stays held.
        shadowOf(Looper.getMainLooper()).idle();
        return pending;
    }

    private static void answer(List<Runnable> pending) throws Exception {
        letSnackbarGo();
        // The held tasks run here on the test thread, in the order they were stored.
        for (Runnable r : pending) r.run();
        settle();
    }

    @Test
    public void newServingsScaleTheRowsStoredRecipeAndShoppingList() throws Exception {
        MainActivity activity = openRecipe("Kung Pao Chicken");
        tap(activity, "Favourite");
        tap(activity, "Favourite");
        // Adds the soy sauce line to the shopping list before the servings change.
        for (View row : rows(activity)) {
            if (findText(row, "1 1/2 tbsp soy sauce") != null) tap(row, "1 1/2 tbsp soy sauce");
        }

        letSnackbarGo();
        List<Runnable> pending = pickServings(activity, 6);
        assertNotNull(findText(activity, "Calculating…"));
        answer(pending);

        assertNotNull(findText(activity, "Servings changed , shopping list updated"));
        // Scaling is by 6 / 4. So 500 g gives 750 g, and 1 1/2 tbsp gives 2.25, shown as 2 1/4.
        // 0.5 cup gives 0.75, which stays decimal because the source amount had a point.
        assertEquals("30 mins | Serves 6", texts(activity, R.id.time_text_grid).get(0));
        assertEquals("[750 g chicken thigh, diced, 2 1/4 tbsp soy sauce, 1 1/2 tbsp rice vinegar, 3/4 tsp sugar,"
                + " 12 dried red chillies, 0.75 cup roasted peanuts, 4 1/2 spring onions, sliced]",
                texts(activity, R.id.ingretextPOP).toString());

        CommentsDataSource shoppingList = new CommentsDataSource(context());
        shoppingList.open();
        // Only the tapped line is listed, now with its scaled text; the fields joined by | are the
        // ingredient, the recipe name and the code.
        assertEquals("2 1/4 tbsp soy sauce|Kung Pao Chicken|kpc", String.join("|", shoppingList.getAllComments().get(0)));
        assertEquals(1, shoppingList.getAllComments().size());
        shoppingList.close();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("recipes.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor stored = db.rawQuery("SELECT servings, ingredients FROM favourites WHERE code = ?", new String[]{"kpc"});
        stored.moveToFirst();
        assertEquals("6", stored.getString(0));
        // The stored ingredients are the JSON array text of all 7 scaled lines.
        assertEquals(7, new org.json.JSONArray(stored.getString(1)).length());
        assertEquals("750 g chicken thigh, diced", new org.json.JSONArray(stored.getString(1)).getString(0));
        stored.close();
        db.close();
    }

    @Test
    public void failingAnswerLeavesTheRecipeAsItWas() throws Exception {
        MainActivity activity = openRecipe("Kung Pao Chicken");
        // Every request now gets a 503, so the 2 servings, which would turn 500 g into 250 g,
        // never apply.
        RecipeServer.setUnavailable(true);
        answer(pickServings(activity, 2));

        assertNotNull(findText(activity, "Sorry, Failed to update servings"));
        assertEquals("30 mins | Serves 4", texts(activity, R.id.time_text_grid).get(0));
        assertEquals("500 g chicken thigh, diced", texts(activity, R.id.ingretextPOP).get(0));
    }

    @Test
    public void servingsControlIsHiddenForOtherLanguagesAndServingsWithoutDigits() throws Exception {
        MainActivity activity = openRecipe("Sweet Rice Cake");
        // The visibility is INVISIBLE rather than GONE, so the control still takes its place in
        // the row.
        assertEquals(View.INVISIBLE, servingsControl(activity).getVisibility());

        // commit writes synchronously, so the lang preference is set before the recipe is opened
        // again.
        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit().putString("lang", "zh").commit();
        activity = openRecipe("Kung Pao Chicken");
        assertEquals(View.INVISIBLE, servingsControl(activity).getVisibility());
    }
}
