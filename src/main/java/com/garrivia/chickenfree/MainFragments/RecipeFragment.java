/*
 * Builds the recipe screen from the Recipe passed under the "recipe" argument. onViewCreated reads
 * the recipe's optional dock JSON, then builds a list of row keys in screen order and a parallel
 * list of ingredient positions. It hands both lists, the recipe and the other arguments to a
 * RecipeDetailAdapter on the RecyclerView. A row key is added only for a part of the recipe that
 * has data. When the device is online, the adapter's attribute and comment tasks then start
 * loading more data.
 */
package com.garrivia.chickenfree.MainFragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chineseRecipesNew.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;

import app.recipe.detail.RecipeDetailAdapter;

/** The recipe screen: one row per part of the recipe that has data. */
public class RecipeFragment extends Fragment {

    /**
     * These are filled from the recipe's dock JSON in onViewCreated; if dockImageUrl is still null
     * afterwards, no nativead row is shown.
     */
    public String dockImageUrl, dockDeeplink, dockType;
    public JSONObject popInAdContent;
    public RecipeDetailAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        // This needs a Serializable Recipe under "recipe" and a MainActivity host; if either is
        // missing, an exception is thrown here.
        Recipe recipe = (Recipe) getArguments().getSerializable("recipe");
        activity.setTitle(recipe.getRecipeName());
        // Any failure lands in the catch: the text is absent or is not a JSON object, or a key is
        // missing. Keys are read in order, so a failure skips the keys after it.
        try {
            popInAdContent = new JSONObject(recipe.getmPopInAdString());
            dockImageUrl = popInAdContent.getString("img");
            dockDeeplink = popInAdContent.getString("deeplink");
            dockType = popInAdContent.getString("type");
        } catch (Exception e) {
            popInAdContent = null;
        }

        // items holds one key per row in screen order; ingredientIndexes is filled later with
        // exactly one entry per row.
        ArrayList<String> items = new ArrayList<>();
        ArrayList<Integer> ingredientIndexes = new ArrayList<>();
        items.add("mainImg");
        items.add("optionsMealPlan");
        items.add("optionsStartCooking");
        // There is one "ingredients" row per ingredient, under a single title that is added only
        // when there are any.
        if (!recipe.getIngredientsArrayList().isEmpty()) {
            items.add("ingredientsTitle");
        }
        for (String ingredient : recipe.getIngredientsArrayList()) {
            items.add("ingredients");
        }
        if (!recipe.getDirectionsArrayList().isEmpty()) {
            items.add("directionsTitle");
            items.add("directions");
        }
        // hasValue treats null and "" alike, so fields that Recipe.fromJson set to "" for missing
        // keys produce no row. Calories add two rows; composition needs all three of carbs,
        // protein and fat.
        if (hasValue(recipe.getCalValue())) {
            items.add("multiplycount");
            items.add("calorie");
        }
        if (hasValue(recipe.getCarbValue()) && hasValue(recipe.getProtValue()) && hasValue(recipe.getFatValue())) {
            items.add("composition");
        }
        if (hasValue(recipe.getCocktailDescription()) || hasValue(recipe.getCocktailEquipment())) {
            items.add("cocktailItem");
        }
        items.add("info");
        items.add("comments");
        if (dockImageUrl != null) {
            items.add("nativead");
        }
        items.add("RelatedTitle");
        items.add("related");
        items.add("explore");
        items.add("share");
        items.add("dmca");
        // Maps each row to its ingredient's index, or -1 for other rows. Example: with two
        // ingredients, rows 4 and 5 are "ingredients" and get 0 and 1, while rows 0 to 3 and 6
        // onward get -1.
        int ingredientIndex = 0;
        for (String item : items) {
            ingredientIndexes.add(item.equals("ingredients") ? ingredientIndex++ : -1);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recipeRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // isFork and isFavourite default to false when absent; category is null when no "category"
        // argument was given.
        adapter = new RecipeDetailAdapter(activity, recipe, ingredientIndexes, items, activity.curRecipePosition,
                activity.baseValues, getArguments().getBoolean("isFork", false), view, Typeface.DEFAULT_BOLD,
                Typeface.DEFAULT, Typeface.DEFAULT, Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.DEFAULT,
                getParentFragmentManager(), ImageLoader.getInstance(), view, this,
                getArguments().getBoolean("isFavourite", false), recyclerView, activity,
                (com.garrivia.chickenfree.ModelClasses.Category) getArguments().getSerializable("category"),
                NavHostFragment.findNavController(this));
        recyclerView.setAdapter(adapter);
        // The two loading tasks start only when online. They go to the thread pool executor, so
        // they run at the same time instead of one after the other on AsyncTask's default serial
        // executor.
        if (BaseValues.isOnline(activity, false)) {
            adapter.new AttributesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            adapter.new CommentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateNavigationUi(false, false, false);
    }

    private static boolean hasValue(String value) {
        return value != null && !value.isEmpty();
    }
}
