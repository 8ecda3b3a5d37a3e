/*
 * Checks the rows the recipe screen binds for recipes opened from the home grid. Each row is found
 * through a view id that only it contains, then its text, drawable resource ids and visibility are
 * read. Blocks for data a recipe lacks produce no row at all. Taps on the explore, dock,
 * related-recipe and category rows must reach the expected grid, recipe or web view destination. A
 * shopping-list entry stored before the first recipe opens decides which ingredient shows as
 * already added.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chineseRecipesNew.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The recipe screen opened from the home grid, its rows and their links. */
public class RecipeScreenTest extends AppTestBase {

    private static MainActivity openFromHome(String name) throws Exception {
        MainActivity activity = openRecipe(name);
        assertEquals(R.id.recipeFragmentDestination, currentDestination(activity));
        return activity;
    }

    private static View row(List<View> rows, int id) {
        // Returns the first bound row that holds a view with this id, or null when none does. The
        // tests use null to assert that a block is hidden.
        for (View row : rows) if (row.findViewById(id) != null) return row;
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Drawables are compared by the resource id Robolectric recorded when they were created.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int percent(View row, int id) {
        // The percent label is parsed after dropping "%". A label with anything else non-numeric
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(text(row, id).replace("%", ""));
    }

    @Test
    public void recipeFromTheHomeGridShowsItsRows() throws Exception {
        // Rice vinegar is stored for recipe kpc, so the third ingredient row shows the added icon
        // while the first shows the add icon.
        CommentsDataSource shoppingList = new CommentsDataSource(context());
        shoppingList.open();
        shoppingList.createComment("1 tbsp rice vinegar", "Kung Pao Chicken", "kpc");
        shoppingList.close();
        MainActivity activity = openFromHome("Kung Pao Chicken");
        List<View> rows = rows(activity);

        View header = row(rows, R.id.category_name);
        assertEquals("Kung Pao Chicken", text(header, R.id.category_name));
        assertEquals("30 mins | Serves 4", text(header, R.id.time_text_grid));
        assertEquals(R.drawable.mt_favoutline, icon(header, R.id.recipe_img));

        List<View> ingredients = new ArrayList<>();
        for (View row : rows) if (row.findViewById(R.id.ingretextPOP) != null) ingredients.add(row);
        assertEquals(7, ingredients.size());
        assertEquals("500 g chicken thigh, diced", text(ingredients.get(0), R.id.ingretextPOP));
        assertEquals(R.drawable.mt_shoppingadd, icon(ingredients.get(0), R.id.imagePlus));
        assertEquals(R.drawable.mt_shoppingadded, icon(ingredients.get(2), R.id.imagePlus));
        assertTrue(ingredients.get(0).findViewById(R.id.rel_ingretextBG).getBackground() instanceof ColorDrawable);
        assertFalse(ingredients.get(1).findViewById(R.id.rel_ingretextBG).getBackground() instanceof ColorDrawable);

        // The directions live inside one lindir row as four child views, one per step, numbered
        // from "1".
        ViewGroup steps = (ViewGroup) row(rows, R.id.lindir).findViewById(R.id.lindir);
        assertEquals(4, steps.getChildCount());
        assertEquals("1", text(steps.getChildAt(0), R.id.ingreCount));
        assertEquals("Toss the chicken with half the soy sauce.", text(steps.getChildAt(0), R.id.ingretextPOP1212));

        View calories = row(rows, R.id.val_cal);
        assertEquals("420", text(calories, R.id.val_cal));
        assertEquals("18", text(calories, R.id.val_carbs));
        View composition = row(rows, R.id.carbs_perentage);
        // The carbs, protein and fat percentages must add up to exactly 100, with carbs at 18.
        assertEquals(100, percent(composition, R.id.carbs_perentage) + percent(composition, R.id.protein_perentage)
                + percent(composition, R.id.fat_perentage));
        assertEquals(18, percent(composition, R.id.carbs_perentage));

        View attributes = row(rows, R.id.val_cock_origin);
        assertEquals("Sichuan", text(attributes, R.id.val_cock_origin));
        assertNotNull(findText(attributes, "Chopping board"));
        assertEquals("High", text(attributes, R.id.tempValText));

        View info = row(rows, R.id.infoTitleDesc);
        assertEquals("Explore Chicken", text(info, R.id.commentsTitle));
        assertEquals("3 Chicken recipes", text(info, R.id.commentsWriteNew));

        // Counted from the end of the list, the fourth-last row holds related recipes and the
        // third-last the explore categories. The share, report and dock rows must all be visible.
        assertNotNull(findText(rows.get(rows.size() - 4), "Soy Sauce Chicken Wings"));
        assertNotNull(findText(rows.get(rows.size() - 3), "Pork"));
        assertEquals(View.VISIBLE, row(rows, R.id.shareView).getVisibility());
        assertEquals(View.VISIBLE, row(rows, R.id.report_rel).getVisibility());
        assertEquals(View.VISIBLE, row(rows, R.id.relTapNativeAd).getVisibility());
    }

    @Test
    public void missingValuesHideTheirRowsAndBlocks() throws Exception {
        // This recipe has a header and directions but no calories, composition or attribute rows.
        MainActivity activity = openFromHome("Tomato and Egg Stir Fry");
        List<View> rows = rows(activity);
        assertEquals("15 mins | Serves 2", text(row(rows, R.id.category_name), R.id.time_text_grid));
        assertNotNull(row(rows, R.id.lindir));
        assertNull(row(rows, R.id.val_cal));
        assertNull(row(rows, R.id.carbs_perentage));
        assertNull(row(rows, R.id.val_cock_origin));

        // The attribute row stays and shows Cantonese, while only its temperature block is set to
        // GONE.
        View attributes = row(rows(openFromHome("Soy Sauce Chicken Wings")), R.id.val_cock_origin);
        assertEquals("Cantonese", text(attributes, R.id.val_cock_origin));
        assertEquals(View.GONE, attributes.findViewById(R.id.tempLayout).getVisibility());
    }

    @Test
    public void infoAndDockRowsOpenTheirLinks() throws Exception {
        MainActivity activity = openFromHome("Kung Pao Chicken");
        // The explore row opens a grid of that category: Three Cup Chicken is listed and Dan Dan
        // Noodles is not.
        tap(row(rows(activity), R.id.infoTitleDesc), "Explore Chicken");
        assertEquals(R.id.gridFragmentDestination, currentDestination(activity));
        assertNotNull(findText(activity, "Three Cup Chicken"));
        assertNull(findText(activity, "Dan Dan Noodles"));

        // After going back, the rows are fetched again, because the earlier views belong to the
        // screen that was left.
        activity.handleBackPress();
        settle();
        row(rows(activity), R.id.relTapNativeAd).findViewById(R.id.relTapNativeAd).performClick();
        settle();
        assertEquals(R.id.webViewFragmentDestination, currentDestination(activity));
        WebView page = (WebView) currentFragment(activity).getView();
        // The dock row opens cooking mode at this exact URL, with hidetoolbar placed before the
        // code and no lang parameter.
        assertEquals("http://recipes.example/cooking-mode?hidetoolbar=true&code=kpc", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void relatedRecipeAndExploreCategoryOpen() throws Exception {
        MainActivity activity = openFromHome("Kung Pao Chicken");
        List<View> rows = rows(activity);
        // The related recipe replaces the screen, so its header shows 40 mins for 3 servings. The
        // rows are read again before the category tap.
        tap(rows.get(rows.size() - 4), "Soy Sauce Chicken Wings");
        assertEquals(R.id.recipeFragmentDestination, currentDestination(activity));
        assertEquals("40 mins | Serves 3", text(row(rows(activity), R.id.category_name), R.id.time_text_grid));

        rows = rows(activity);
        tap(rows.get(rows.size() - 3), "Pork");
        assertEquals(R.id.gridFragmentDestination, currentDestination(activity));
        assertEquals("Pork", activity.getTitle().toString());
    }

    private static Fragment currentFragment(MainActivity activity) {
        // The navigation host's primary navigation fragment is the destination on screen, and here
        // its root view is cast to the WebView.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
