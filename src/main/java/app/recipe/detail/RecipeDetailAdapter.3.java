package app.recipe.detail;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chineseRecipesNew.R;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import dialogs.PremiumDialog;

import m0.i_2;
import m0.r_2;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * LITERAL makes the apostrophe match as a plain character. "chef's knife" becomes "chefs
     * knife" when stripped.
     */
    private static final Pattern QUOTE_PATTERN =
            Pattern.compile("'", Pattern.LITERAL);
    /**
     * These are the arm flags for the two-tap buttons. The first tap sets the flag and calls
     * animateClick. The second tap clears the flag and runs the action.
     */
    boolean shareClickPending;
    boolean watchClickPending;
    boolean addAllClickPending;
    boolean printClickPending;
    boolean mealPlanClickPending;
    boolean favouriteClickPending;
    boolean clickPending;
    private int count = 0;
    public boolean changed = false;
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames = new ArrayList<>();
    boolean imageLoadPending = false;
    int itemCounter = 0;
    Boolean allIngredientsAdded;
    /**
     * This list has one flag per ingredient, in the order of getIngredientsArrayList, and is
     * indexed by ingredient index.
     */
    ArrayList<Boolean> ingredientAdded;
    Boolean inShoppingList;
    boolean directionsTitleSet;
    boolean relatedLoaded;
    boolean exploreLoaded;
    int relatedEmpty;
    public boolean isFavouriteView;
    Context context;
    Boolean isFork;
    /**
     * This gives the ingredient index for each adapter position. Only entries at "ingredients"
     * positions are read.
     */
    final ArrayList<Integer> ingredientIndexes;
    /**
     * This holds one key per adapter row and selects how onBindViewHolder binds it.
     */
    final ArrayList<String> items;
    private final BaseValues baseValues;
    final Recipe recipe;
    private final FragmentManager fragmentManager;
    Activity activity;
    RecyclerView recyclerView;
    final View rootView2;
    ArrayList<Recipe> recipes;
    private ImageLoader imageLoader;
    RecipeFragment recipeFragment;
    i_2 navController;
    private final CommentsDataSource commentsDataSource;
    DB_Sqlite_Operations dbOperations;
    DisplayImageOptions imageOptions;
    DisplayImageOptions imageOptions2;

    /**
     * Holder for the "multiplycount" row. Binding does nothing beyond the cast.
     */
    public static class MultiplyViewHolder extends RecyclerView.ViewHolder {
        public MultiplyViewHolder(View view) {
            super(view);
            TextView multiplyCount = (TextView) view.findViewById(R.id.multiply_count);
        }
    }

    /**
     * Holder for the "optionsStartCooking" row. favouriteButton opens cooking mode and forkButton
     * starts the fork flow.
     */
    public static class CountViewHolder extends RecyclerView.ViewHolder {
        CardView favouriteButton;
        CardView forkButton;

        public CountViewHolder(View view) {
            super(view);
            TextView recipeCountLabel = (TextView) view.findViewById(R.id.recipe_count_label);
            TextView forkCountLabel = (TextView) view.findViewById(R.id.fork_count_label);
            favouriteButton = (CardView) view.findViewById(R.id.favourite_button_layout);
            forkButton = (CardView) view.findViewById(R.id.fork_button_layout);
        }
    }

    /**
     * Holder for the "ingredientsTitle" row.
     */
    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public SubtitleViewHolder(View view) {
            super(view);
            TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        }
    }

    /**
     * One ingredient row: the add/remove icon, the text, the tap area and the background used for
     * striping.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View view) {
            super(view);
            plusImage = (ImageView) view.findViewById(R.id.imagePlus);
            ingredientText = (TextView) view.findViewById(R.id.ingretextPOP);
            ingredientLayout = (RelativeLayout) view.findViewById(R.id.rel_ingretext);
            ingredientBackground = (LinearLayout) view.findViewById(R.id.rel_ingretextBG);
        }
    }

    /**
     * Holder for the "optionsMealPlan" row. favouriteButtonLayout adds or removes all ingredients,
     * converterButtonLayout shares, followButtonLayout sends to the watch and servingsButtonLayout
     * prints or saves as PDF.
     */
    public static class ActionsViewHolder extends RecyclerView.ViewHolder {
        TextView recipeCountLabel;
        RelativeLayout converterButtonLayout;
        RelativeLayout followButtonLayout;
        RelativeLayout servingsButtonLayout;
        RelativeLayout favouriteButtonLayout;
        ImageView recipeImage;

        public ActionsViewHolder(View view) {
            super(view);
            recipeCountLabel = (TextView) view.findViewById(R.id.recipe_count_label);
            converterButtonLayout = (RelativeLayout) view.findViewById(R.id.converter_button_layout);
            followButtonLayout = (RelativeLayout) view.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = (RelativeLayout) view.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = (RelativeLayout) view.findViewById(R.id.favourite_button_layout);
            recipeImage = (ImageView) view.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Holder for the "info" row. The two comments fields show the info title and name, and
     * descriptionView shows its description.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView commentsTitle;
        public TextView commentsWrite;
        public TextView descriptionView;
        LinearLayout commentLayout;
        View cusView;

        public InfoViewHolder(View view) {
            super(view);
            commentsTitle = (TextView) view.findViewById(R.id.commentsTitle);
            commentsWrite = (TextView) view.findViewById(R.id.commentsWriteNew);
            descriptionView = (TextView) view.findViewById(R.id.infoTitleDesc);
            commentLayout = (LinearLayout) view.findViewById(R.id.comment_rel);
            cusView = view.findViewById(R.id.cus_view_dir);
        }
    }

    /**
     * Holder for the "directionsTitle" row.
     */
    public static class DirectionsTitleViewHolder extends RecyclerView.ViewHolder {
        public DirectionsTitleViewHolder(View view) {
            super(view);
            TextView subtitle = (TextView) view.findViewById(R.id.subtitledir);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        // The image loader is fetched lazily on the first bind. Rows such as "nativead" and
        // "mainImg" use it directly.
        try {
            if (imageLoader == null) imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each row is chosen by its string key in items, and each key expects one holder type. A
        // mismatched holder makes the cast throw, and some of those casts are outside any try.
        String item = items.get(position);

        // Rows set themselves up by key. Cases that keep state in adapter fields (related,
        // explore, directions) rely on those fields to avoid redoing their work on rebind.
        switch (item) {
            case "multiplycount": {
                try {
                    MultiplyViewHolder holder2 = (MultiplyViewHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            }
            case "optionsStartCooking": {
                CountViewHolder countViewHolder = (CountViewHolder) holder;
                countViewHolder.favouriteButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                // Both branches below build the same URL: the short code,
                                // hidetoolbar=true, then the shared URL parameters. Only the way
                                // the screen is opened differs, chosen by
                                // BaseValues.newTransition.
                                bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                navController.J(R.id.webViewFragmentDestination, bundle, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
                            } else {
                                Fragment cook_mode = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                cook_mode.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = fragmentManager
                                        .p();
                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);
                                fragmentTransaction.s(R.id.frame_container,
                                        cook_mode, "Cooking mode");
                                fragmentTransaction.h("Cooking mode");
                                fragmentTransaction.i();
                                Log.e("fragmenttransaction", "fragmenttransaction");
                            }
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Start cooking", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                countViewHolder.forkButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {

                            AlertDialog dialog;
                            // The first fork shows a prompt offering a tutorial, and both of its
                            // buttons clear the first-fork flag. Later forks go straight to a
                            // plain confirm dialog.
                            if (BaseValues.first_fork) {
                                dialog = new AlertDialog.Builder(context).create();
                                dialog.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                                dialog.setMessage(context.getString(R.string.fork_tutorial_promt));
                                final AlertDialog finalDialog = dialog;
                                // "No" on the tutorial prompt still starts the fork, so the user
                                // ends up in the import screen either way.
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.share_no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                try {
                                                    finalDialog.cancel();
                                                    BaseValues.setFirstFork(false);
                                                    Map<String, Object> params = new HashMap<String, Object>();
                                                    params.put("recipe name", recipe.getRecipeName());
                                                    params.put("recipe url", recipe.getShortCode());
                                                    params.put("country", BaseValues.simcountry);
                                                    try {
                                                        BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    Intent i = new Intent(context, ImportActivity.class);
                                                    i.putExtra("title", context.getString(R.string.import_edit_title));
                                                    i.putExtra("source", "nativeImport");
                                                    // The import screen receives the short code with
                                                    // "&isnative=1" appended as its url extra, and
                                                    // "nativeImport" as its source.
                                                    i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                                    context.startActivity(i);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.share_yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                try {
                                                    BaseValues.setFirstFork(false);
                                                    Intent tutorialIntent = new Intent(context, Tutorial_Slider.class);
                                                    context.startActivity(tutorialIntent);
                                                    finalDialog.cancel();
                                                    BaseValues.logAnalytics("Tutorials", "Forks tutorials opened from recipe page", BaseValues.selected_language, false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                dialog.setIcon(R.drawable.fork2);
                                // Tapping outside or pressing back does not dismiss this dialog,
                                // so a button must be chosen.
                                dialog.setCancelable(false);
                            } else {

                                dialog = new AlertDialog.Builder(context).create();
                                dialog.setTitle(context.getString(com.garrivia.chineseRecipesNew.R.string.fork_promt_title));
                                dialog.setMessage(context.getString(com.garrivia.chineseRecipesNew.R.string.fork__promt));
                                final AlertDialog finalDialog = dialog;
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(com.garrivia.chineseRecipesNew.R.string.continueButton),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                finalDialog.cancel();
                                                Map<String, Object> params = new HashMap<String, Object>();
                                                params.put("recipe name", recipe.getRecipeName());
                                                params.put("recipe url", recipe.getShortCode());
                                                params.put("country", BaseValues.simcountry);
                                                try {
                                                    BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Intent i = new Intent(context, ImportActivity.class);
                                                i.putExtra("title", context.getString(com.garrivia.chineseRecipesNew.R.string.import_edit_title));
                                                i.putExtra("source", "nativeImport");
                                                i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                                context.startActivity(i);
                                            }
                                        });

                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(com.garrivia.chineseRecipesNew.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    finalDialog.cancel();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                dialog.setCancelable(false);
                                dialog.setIcon(R.drawable.fork2);

                            }
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            }
            case "ingredientsTitle": {
                SubtitleViewHolder holder2 = (SubtitleViewHolder) holder;

                break;

            }
            case "directionsTitle": {
                DirectionsTitleViewHolder holder2 = (DirectionsTitleViewHolder) holder;
                try {
                    if (directionsTitleSet) {

                    } else {
                        directionsTitleSet = false;
                    }
                    break;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                break;

            }
            case "related": {

                CategoryViewHolder holder2 = (CategoryViewHolder) holder;
                try {

                    // relatedEmpty moves from 0 to 1 once, the first time the related list is
                    // found missing or empty. It never goes back to 0 here.
                    if ((recipes == null || recipes.size() == 0) && relatedEmpty == 0) {
                        relatedEmpty = 1;
                    }

                    // The related row needs more than two recipes. The inner adapter is set only
                    // once, and relatedLoaded stops later binds from replacing it.
                    if (!relatedLoaded && (recipes != null && recipes.size() > 2)) {
                        holder2.catRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        holder2.catRecycler.setNestedScrollingEnabled(false);
                        holder2.catRecycler.setAdapter(new RelatedRecipesAdapter(recipes));
                        relatedLoaded = true;
                    } else {
                        // While nothing has been loaded, the section is hidden. Once loaded, later
                        // binds leave it as it is.
                        if (!relatedLoaded) {
                            try {
                                holder2.catRelLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        holder2.catRelLayout.setVisibility(View.GONE);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }

                break;

            }
            case "explore": {
                CategoryViewHolder holder2 = (CategoryViewHolder) holder;
                try {

                    // The cast throws if the context is not a MainActivity, and the catch then
                    // hides the section. Categories come from a static field on MainActivity.
                    MainActivity mainActivity = (MainActivity) context;
                    // Like the related row, explore needs more than two categories and sets its
                    // adapter only once.
                    if (MainActivity.categories != null && !exploreLoaded && MainActivity.categories.size() > 2) {
                        exploreLoaded = true;
                        try {
                            holder2.catHeading.setText(context.getString(R.string.new_explore_recipes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder2.catRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        holder2.catRecycler.setNestedScrollingEnabled(false);
                        MainActivity mainActivity2 = (MainActivity) context;
                        holder2.catRecycler.setAdapter(new RelatedCategoriesAdapter(MainActivity.categories));
                    } else {
                        if (!exploreLoaded) {
                            try {
                                holder2.catRelLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        holder2.catRelLayout.setVisibility(View.GONE);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                break;
            }
            case "cocktailItem": {

                CocktailViewHolder holder2 = (CocktailViewHolder) holder;
                try {
                    if (recipe.getCocktailStrength() != null && !recipe.getCocktailStrength().isEmpty()) {
                        holder2.strengthCard.setVisibility(View.VISIBLE);
                        String s = recipe.getCocktailStrength();
                        // Every "% " gets a line break after it, so "40% ABV" becomes "40% " and
                        // "ABV" on two lines.
                        s= s.replace("% ", "% \n");

                        holder2.strengthValue.setText(s);
                    } else {
                        holder2.strengthValue.setVisibility(View.GONE);
                        holder2.strengthCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailOrigin() != null && !recipe.getCocktailOrigin().isEmpty()) {
                        holder2.originCard.setVisibility(View.VISIBLE);
                        holder2.originValue.setText(recipe.getCocktailOrigin());
                    } else {
                        holder2.originValue.setVisibility(View.GONE);
                        holder2.originCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailpot_size() != null && !recipe.getCocktailpot_size().isEmpty()) {
                        holder2.potSizeCard.setVisibility(View.VISIBLE);
                        holder2.potSizeValue.setText(recipe.getCocktailpot_size());
                    } else {
                        holder2.potSizeValue.setVisibility(View.GONE);
                        holder2.potSizeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailbaking_methods() != null && !recipe.getCocktailbaking_methods().isEmpty()) {
                        holder2.bakingMethodCard.setVisibility(View.VISIBLE);
                        holder2.bakingMethodValue.setText(recipe.getCocktailbaking_methods());
                    } else {
                        holder2.bakingMethodValue.setVisibility(View.GONE);
                        holder2.bakingMethodCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktaildiet_type() != null && !recipe.getCocktaildiet_type().isEmpty()) {
                        holder2.dietTypeCard.setVisibility(View.VISIBLE);
                        holder2.dietTypeValue.setText(recipe.getCocktaildiet_type());
                    } else {
                        holder2.dietTypeValue.setVisibility(View.GONE);
                        holder2.dietTypeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailCooking_difficulty() != null && !recipe.getCocktailCooking_difficulty().isEmpty()) {
                        holder2.difficultyCard.setVisibility(View.VISIBLE);
                        holder2.difficultyValue.setText(recipe.getCocktailCooking_difficulty());
                    } else {
                        holder2.difficultyValue.setVisibility(View.GONE);
                        holder2.difficultyCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getServings() != null && !recipe.getServings().isEmpty()) {
                        holder2.servesValue.setText(recipe.getServings().toString());
                    } else {
                        holder2.servesValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailcooking_temperature() != null && !recipe.getServings().isEmpty()) {
                        holder2.tempLayout.setVisibility(View.VISIBLE);
                        holder2.tempValueText.setText(recipe.getCocktailcooking_temperature().toString());
                    } else {
                        holder2.tempLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailDescription() != null && !recipe.getCocktailDescription().isEmpty()) {
                        holder2.descriptionText.setText(recipe.getCocktailDescription().toString());
                    } else {
                        holder2.descriptionText.setVisibility(View.GONE);
                        holder2.headingText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailEquipment() != null && !recipe.getCocktailEquipment().isEmpty()) {
                        // Spaces around the commas are kept, so "shaker, jigger" gives "shaker"
                        // and " jigger". String.split drops trailing empty pieces.
                        String[] temp = recipe.getCocktailEquipment().split(",");
                        ArrayList<String> arrayList = new ArrayList<>();
                        int count = 0;
                        while (count < temp.length) {

                            String s = temp[count];
                            arrayList.add(count, s);

                            count++;
                        }
                        holder2.equipmentList.setLayoutManager(new LinearLayoutManager(context)); // Recyclerview linear layout Manager
                        holder2.equipmentList.setNestedScrollingEnabled(false);
                        holder2.equipmentList.setAdapter(new EquipmentAdapter(arrayList));
                    } else {
                        holder2.equipmentHeadingText.setVisibility(View.GONE);
                        holder2.equipmentList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "dmca": {
                try {
                    ReportViewHolder holder2 = (ReportViewHolder) holder;

                    holder2.reportLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Recipe Reported", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                    navController.J(R.id.webViewFragmentDestination, bundle, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
                                } else {
                                    Fragment report_mode = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                    report_mode.setArguments(bundle);
                                    FragmentTransaction fragmentTransaction = fragmentManager
                                            .p();
                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right);
                                    fragmentTransaction.s(R.id.frame_container,
                                            report_mode, "Report recipe");
                                    fragmentTransaction.h("Report recipe");
                                    fragmentTransaction.i();
                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            }
            case "info": {
                InfoViewHolder holder2 = (InfoViewHolder) holder;
                try {
                    if (recipe.getInfoJsonArray() != null) {
                        boolean flag = false;
                        try {
                            // Each of title, name and desc is optional. A missing or failing key
                            // lands in its own catch and does not stop the others.
                            if (recipe.getInfoJsonArray().getString("title") != null) {
                                holder2.commentsTitle.setText(recipe.getInfoJsonArray().getString("title"));
                                holder2.commentLayout.setVisibility(View.VISIBLE);
                                holder2.commentsTitle.setVisibility(View.VISIBLE);
                                flag = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (recipe.getInfoJsonArray().getString("name") != null) {
                                holder2.commentsWrite.setText(recipe.getInfoJsonArray().getString("name"));
                                holder2.commentLayout.setVisibility(View.VISIBLE);
                                holder2.commentsWrite.setVisibility(View.VISIBLE);
                                flag = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (recipe.getInfoJsonArray().getString("desc") != null) {
                                holder2.descriptionView.setText(recipe.getInfoJsonArray().getString("desc"));
                                holder2.commentLayout.setVisibility(View.VISIBLE);
                                holder2.descriptionView.setVisibility(View.VISIBLE);
                                flag = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The tap target and divider are set up only when at least one field was
                        // shown.
                        if (flag) {
                            try {
                                holder2.commentLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (recipe.getInfoJsonArray().getString("deeplink") != null) {
                                                ((MainActivity) context).openDeeplink(recipe.getInfoJsonArray().getString("deeplink"), "", false, navController);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                    }
                                });

                                holder2.cusView.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            case "share": {
                ShareViewHolder holder2 = (ShareViewHolder) holder;
                holder2.shareView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            shareRecipe();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Bottom share Button", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle params = new Bundle();
                            params.putString("content_type", "recipe");
                            params.putString("item_id", recipe.getRecipeName());
                            ((MainActivity) context).analytics.a("share", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
            case "composition": {
                try {
                NutritionViewHolder holder2 = (NutritionViewHolder) holder;
                    // A missing macro counts as 0 g, so it still takes part in the total. Only its
                    // own bar and label stay unset.
                    int carbInGrams = 0, proteinInGrams = 0, fatInGrams = 0;
                    int carbInCal = 0, proteinInCal = 0, fatInCal = 0;
                    boolean isCarbExist = false, isProteinExist = false, isFatExist = false;
                    // Integer.parseInt accepts only a plain signed integer. A value such as "12g"
                    // or "12.5" throws, and the catch at the end of this case then leaves every
                    // bar unset. A total of 0 makes the division below throw and ends up in the
                    // same catch.
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        Log.d("compoCarb", "carb val: " + recipe.getCarbValue());
                        carbInGrams = Integer.parseInt(recipe.getCarbValue());
                        isCarbExist = true;
                    }
                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        proteinInGrams = Integer.parseInt(recipe.getProtValue());
                        isProteinExist = true;
                    }
                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        fatInGrams = Integer.parseInt(recipe.getFatValue());
                        isFatExist = true;
                    }
                    // These are 4 kcal per gram for carbohydrate and protein and 9 kcal per gram
                    // for fat. The totals below are built from these, so a change here moves every
                    // percentage.
                    carbInCal = carbInGrams * 4;
                    proteinInCal = proteinInGrams * 4;
                    fatInCal = fatInGrams * 9;
                    int total = carbInCal + proteinInCal + fatInCal;

                if (isCarbExist) {

                    // Each macro's share is its calories times 100, divided by the total with
                    // integer division. For 30 g carbs, 20 g protein and 10 g fat the calories are
                    // 120, 80 and 90, so the total is 290 and carbs get 12000 / 290 = 41.
                    int percent = ((carbInCal * 100) / total);

                    holder2.carbsPercent.setText(percent + "%");
                    holder2.carbsBar.setProgress(percent);
                }
                if (isProteinExist) {
                    int percent = ((proteinInCal * 100) / total);
                    holder2.proteinPercent.setText(percent + "%");
                    holder2.proteinBar.setProgress(percent);
                }
                if (isFatExist) {
                    // Fat is not divided on its own. It is whatever is left of 100, so the three
                    // bars always add up to exactly 100 even after truncation. With the numbers
                    // above, fat gets 100 - (41 + 27) = 32, while 9000 / 290 on its own would give
                    // 31.
                    int percent = 100 - (((carbInCal * 100) / total) + ((proteinInCal * 100) / total));

                    holder2.fatPercent.setText(percent + "%");
                    holder2.fatBar.setProgress(percent);
                }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "calorie": {
                try {
                    NutritionSummaryViewHolder holder2 = (NutritionSummaryViewHolder) holder;
                    if (recipe.getCalValue() != null && !recipe.getCalValue().isEmpty()) {
                        String s = recipe.getCalValue();
                        holder2.calorieValue.setText(s);
                    } else {
                        holder2.calorieValue.setVisibility(View.GONE);
                    }
                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        String s = recipe.getProtValue();
                        holder2.proteinValue.setText(s);
                    } else {
                        holder2.proteinValue.setVisibility(View.GONE);
                    }
                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        String s = recipe.getFatValue();
                        holder2.fatValue.setText(s);
                    } else {
                        holder2.fatValue.setVisibility(View.GONE);
                    }
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        String s = recipe.getCarbValue();
                        holder2.carbsValue.setText(s);
                    } else {
                        holder2.carbsValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }


            case "directions": {

                DirectionsViewHolder holder2 = (DirectionsViewHolder) holder;
                // If directions were already inflated into this holder, binding is skipped. The
                // return leaves onBindViewHolder, which is safe only because nothing follows the
                // switch.
                if (holder2.directionsLayout.getChildCount() > 0) {
                    return;
                }

                holder2.directionsLayout.removeAllViews();

                int i = 0;
                while (i < recipe.getDirectionsArrayList().size()) {

                    ViewGroup frameLayout = (ViewGroup) LayoutInflater.from(context).inflate(
                            R.layout.new_directions_text_single, holder2
                                    .directionsLayout, false);
                    TextView textView = frameLayout.findViewById(R.id.ingretextPOP1212);
                    TextView textView12 = frameLayout.findViewById(R.id.ingreCount);

                    String res = recipe.getDirectionsArrayList().get(i);

                    textView.setText(res);


                    // The counter goes up before it is shown, so the steps are numbered from 1.
                    // The step at index 0 is labelled "1".
                    i++;
                    textView12.setText(i + "");
                    holder2.directionsLayout.addView(frameLayout);

                }


                break;

            }

            case "RelatedTitle": {

                RelatedTitleViewHolder holder2 = (RelatedTitleViewHolder) holder;
                // The related heading is hidden only when there are no related recipes. The
                // related row itself needs more than two.
                if (recipes == null || recipes.size() <= 0) {
                    holder2.subtitle.setVisibility(View.GONE);
                } else {
                    holder2.subtitle.setVisibility(View.VISIBLE);
                }
                break;

            }
            case "ingredients": {
                IngredientViewHolder holder2=(IngredientViewHolder) holder;

                // ingredientIndexes maps this adapter position to an ingredient index.
                // ingredientAdded, the ingredient list and the row striping all use that index,
                // not the position.
                if (ingredientAdded.get(ingredientIndexes.get(position)) == true) {
                    ((IngredientViewHolder) holder).plusImage.setImageResource(R.drawable.mt_shoppingadded);
                } else {
                    ((IngredientViewHolder) holder).plusImage.setImageResource(R.drawable.mt_shoppingadd);
                }
                ((IngredientViewHolder) holder).ingredientText.setText(recipe.getIngredientsArrayList().get(ingredientIndexes.get(position)));
                // Only ingredients at even indexes (0, 2, 4, …) get a background colour set here.
                if (ingredientIndexes.get(position) % 2 == 0) {
                    ((IngredientViewHolder) holder).ingredientBackground.setBackgroundColor(context.getResources().getColor(R.color.new_even_color));
                }
                ((IngredientViewHolder) holder).ingredientLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            commentsDataSource.open();
                            // A tap flips the ingredient's shopping-list state. If it is already
                            // stored for this recipe name it is deleted, otherwise it is created.
                            // The icon and ingredientAdded are updated to match.
                            if (commentsDataSource.checkDuplicate(recipe.getIngredientsArrayList().get(ingredientIndexes.get(position)), recipe.getRecipeName())) {
                                ((IngredientViewHolder) holder).plusImage.setImageResource(R.drawable.mt_shoppingadd);
                                commentsDataSource.deleteComment(recipe.getRecipeName(), recipe.getIngredientsArrayList().get(ingredientIndexes.get(position)));
                                ingredientAdded.set(ingredientIndexes.get(position), false);
                                Snackbar.make(rootView2, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT).Q();

                                try {
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(ingredientIndexes.get(position)), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Removed from ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ((IngredientViewHolder) holder).plusImage.setImageResource(R.drawable.mt_shoppingadded);
                                commentsDataSource.createComment(recipe.getIngredientsArrayList().get(ingredientIndexes.get(position)), recipe.getRecipeName(), recipe.getShortCode());
                                ingredientAdded.set(ingredientIndexes.get(position), true);
                                Snackbar.make(rootView2, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (BaseValues.newTransition) {
                                                navController.J(R.id.shoppingFragmentDestination, null, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
                                            } else {
                                                FragmentTransaction fragmentTransaction = fragmentManager
                                                        .p();
                                                ShoppingList temp = new ShoppingList();
                                                try {
                                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                                            android.R.anim.slide_out_right);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                fragmentTransaction.r(R.id.frame_container,
                                                        temp);
                                                fragmentTransaction.h(BaseValues.shoppingListTitle);
                                                fragmentTransaction.i();
                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).Q();
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Added to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(ingredientIndexes.get(position)), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // close() sits after the try block, so it also runs when the toggle
                        // throws.
                        commentsDataSource.close();
                    }
                });

                break;

            }
            case "nativead": {

                try {
                    NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                    imageLoader.displayImage(recipeFragment.dockImageUrl, nativeAdViewHolder.nativeAdImage, imageOptions2);
                    nativeAdViewHolder.nativeAdLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                String deeplink = recipeFragment.dockDeeplink;
                                // The recipe code is appended only for the "cookingmode" dock type
                                // and only when a deeplink exists. Other types open the deeplink
                                // unchanged.
                                if (recipeFragment.dockType != null && recipeFragment.dockType.equals("cookingmode") && deeplink != null) {
                                    // A link that already has a query string gets "&code=",
                                    // otherwise "?code=". For example, "x?a=1" becomes
                                    // "x?a=1&code=" followed by the short code.
                                    if (deeplink.contains("?")) {
                                        deeplink = deeplink + "&code=" + recipe.getShortCode();
                                    } else {
                                        deeplink = deeplink + "?code=" + recipe.getShortCode();
                                    }
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "opened", "from docked", true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "deeplink", recipeFragment.dockDeeplink, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "imageurl", recipeFragment.dockImageUrl, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((MainActivity) context).openDeeplink(deeplink, recipe.getRecipeName(), false, navController);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            }
            case "mainImg": {

                RecipeViewHolder recipeViewHolder = (RecipeViewHolder) holder;

                try {
                    recipeViewHolder.categoryName.setText(recipe.getRecipeName());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    try {
                        recipeViewHolder.timeText.setText(recipe.getDuration());
                    } catch (Exception e1) {
                        try {
                            e1.printStackTrace();

                        } catch (Exception e2) {
                            recipeViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                            e2.printStackTrace();
                        }
                    }


                    try {

                        // Servings are shown only when they are not null, empty, "-" or "null" in
                        // any case. For example, "30 min" and "4" give "30 min | Serves 4".
                        if (recipe.getServings() != null && !recipe.getServings().equals("-") && !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null")) {
                            if (recipe.getDuration() == null || recipe.getDuration().equals("")) {
                                recipeViewHolder.timeText.setText("Serves " + recipe.getServings());
                            } else {
                                recipeViewHolder.timeText.setText(recipe.getDuration() + " | " + "Serves " + recipe.getServings());

                            }
                        }
                        // When both duration and servings are null or empty, the app name is shown
                        // instead.
                        if ((recipe.getDuration() == null || recipe.getDuration().equals("")) && (recipe.getServings() == null || recipe.getServings().equals(""))) {
                            recipeViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        }
                    } catch (Exception e1) {
                        recipeViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        e1.printStackTrace();
                    }
                    dbOperations.openReadable();
                    // recipeImage is the favourite heart, not the photo, which is mainImage. The
                    // database is opened only to read this state.
                    if (dbOperations.isFavourited(recipe)) {
                        recipeViewHolder.recipeImage.setImageResource(R.drawable.favred);
                    } else {
                        recipeViewHolder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                    }
                    dbOperations.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    float value1 = recipe.getRating();
                    recipeViewHolder.ratingBar.setRating(value1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                recipeViewHolder.recipeImage.setTag("favfav");


                recipeViewHolder.favouriteLayout.setOnClickListener(new OnClickListener() {
                    void launchReview(u4.b_2 manager, x4.e_2 task) {
                        if (task.h()) {
                            ReviewInfo reviewInfo = (ReviewInfo) task.f();
                            manager.a(activity, reviewInfo).a(result -> {
                            });
                        }
                    }

                    // the first tap only animates, the second one toggles the favourite
                    @Override
                    public void onClick(View v) {
                        Log.d("fawefa", "itempremium: " + isFavouriteView);
                        // In the favourite view, every tap opens the premium dialog and the
                        // two-tap flow never runs.
                        if (isFavouriteView) {
                            try {
                                // The same premium dialog is used here, for the meal plan button
                                // and for the favourite limit.
                                Dialog premiumDL = new PremiumDialog(context, recyclerView, activity);
                                premiumDL.create();
                                premiumDL.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (favouriteClickPending) {

                            favouriteClickPending = false;
                            try {
                                // The heart icon is disabled while the database and collection
                                // work runs, and re-enabled after it. A failure inside that work
                                // is caught, so the re-enable still runs.
                                recipeViewHolder.recipeImage.setEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                MainActivity.favouritesChanged = true;
                                MainActivity.favouritesDirty = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // This is where a deferred main-image load finally runs. It clears
                                // the pending flag first so it runs only once.
                                if (imageLoadPending) {
                                    try {
                                        imageLoadPending = false;
                                        imageLoader.displayImage(recipe.getImgUrl(), recipeViewHolder.mainImage, imageOptions);
                                        recipeViewHolder.mainImage.setTag(recipe.getImgUrl());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            try {
                                dbOperations.openWritable();

                                Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false));
                                Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
                                Log.d("fawefa", "monthlySubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
                                Log.d("fawefa", "sixMonthSubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false));
                                Log.d("fawefa", "favRecipeCount: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0));


                                // Adding and removing are told apart by the stored favourite
                                // state, not by the icon.
                                if (!dbOperations.isFavourited(recipe)) {
                                    try {
                                        // The first favourite is always free. Once favRecipeCount
                                        // is 1 or more, saving another favourite needs one of the
                                        // five premium preference flags. Otherwise the premium
                                        // dialog opens and nothing is saved.
                                        boolean premiumRequired = false;
                                        ///skipp premium render for first time///
                                        if(context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getInt("favRecipeCount",0)>=1){
                                            if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false)){
                                               if(!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false)){
                                                   if(!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)){
                                                       if(!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)){
                                                           if(!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)){
                                                               premiumRequired = true;
                                                               }
                                                       }
                                                   }
                                               }
                                            }
                                        }

                                        if (premiumRequired) {
                                            try {
                                                Dialog premiumDL = new PremiumDialog(context, recyclerView, activity);
                                                premiumDL.create();
                                                premiumDL.show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            recipeViewHolder.recipeImage.setImageResource(R.drawable.favred);

                                            try {
                                                // favRecipeCount goes up only on a successful save
                                                // here and goes down when a favourite is removed.
                                                // For example, with one favourite saved the count is
                                                // 1 and the next save is gated. After removing that
                                                // favourite the count is 0 and the next save is free
                                                // again.
                                                int test=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getInt("favRecipeCount",0);
                                                test++;
                                                context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit().putInt("favRecipeCount",test).apply();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            dbOperations.insertFavourite(recipe, 1, 0);
                                            String message = context.getString(R.string.fav_set_message);
                                            // The count is read before IncrFavCount raises it, so
                                            // the first two favourites (favcount 0 and 1) get the
                                            // save-offline message instead of the usual one.
                                            if (BaseValues.favcount < 2) {
                                                message = context.getString(R.string.save_fav_offline);
                                            }
                                            // fmessage is captured here but shown only when the
                                            // cancel or done label of the collections bar is
                                            // tapped.
                                            final String fmessage = message;
                                            BaseValues.IncrFavCount();
                                            setFavourite(1, recipe);
                                            try {
                                                BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited  country-" + BaseValues.simcountry, recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                final LinearLayout collectionsLayout = (LinearLayout) ((MainActivity) context).rootView
                                                        .findViewById(R.id.linCollections);
                                                try {
                                                    collectionsLayout.removeAllViews();
                                                    HorizontalScrollView h_view = (HorizontalScrollView) ((MainActivity) context).rootView
                                                            .findViewById(R.id.horizontal_scroll1);
                                                    h_view.scrollTo(0, 0);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                final TextView cancel = (TextView) ((MainActivity) context).rootView
                                                        .findViewById(R.id.catHeading2);
                                                final RelativeLayout cancel_Rel = (RelativeLayout) ((MainActivity) context).rootView
                                                        .findViewById(R.id.cat_rel22);
                                                // In the add path the bar's label starts as
                                                // "cancel". Tapping it hides the bar and offers a
                                                // snackbar link to all collections.
                                                cancel.setText(R.string.cancel);
                                                LayoutInflater mInflaterCollection = LayoutInflater
                                                        .from(context);
                                                cancel_Rel
                                                        .setOnClickListener(new OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View arg0) {
                                                                try {
                                                                    ((MainActivity) context).hideCollectionsBar(true);
                                                                    Snackbar.make(recipeViewHolder.mainImage, fmessage, Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_all), new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            try {
                                                                                if (BaseValues.newTransition) {
                                                                                    Bundle bundle = new Bundle();
                                                                                    Category category = new Category();
                                                                                    category.setDbname(context.getString(R.string.collections));
                                                                                    category.setName(context.getString(R.string.collections));
                                                                                    bundle.putSerializable("category", category);
                                                                                    bundle.putString("type", "collections");
                                                                                    navController.J(R.id.collectionFragmentDestination, bundle, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
                                                                                } else {
                                                                                    FragmentTransaction fragmentTransaction = fragmentManager.p();
                                                                                    Fragment fragment = new CollectionsFragment();
                                                                                    Bundle bundle = new Bundle();
                                                                                    Category category = new Category();
                                                                                    category.setDbname(context.getString(R.string.collections));
                                                                                    category.setName(context.getString(R.string.collections));
                                                                                    bundle.putSerializable("category", category);
                                                                                    bundle.putString("type", "collections");
                                                                                    fragment.setArguments(bundle);
                                                                                    try {
                                                                                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    fragmentTransaction.s(R.id.frame_container,
                                                                                            fragment, context.getString(R.string.fav_tiles));
                                                                                    fragmentTransaction.h(category.getName());
                                                                                    fragmentTransaction.i();
                                                                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                                                                }
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }
                                                                    }).Q();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        });

                                                try {
                                                    // If this lookup throws, collectionNames keeps its
                                                    // previous value from an earlier bar. It falls back
                                                    // to an empty list only when the result is null.
                                                    collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (collectionNames == null) {
                                                    collectionNames = new ArrayList<>();
                                                }
                                                // Every collection is listed for the bar, and
                                                // collectionNames says which ones already hold this
                                                // recipe.
                                                collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                                                try {
                                                    ViewGroup frameLayout = (ViewGroup) mInflaterCollection.inflate(
                                                            R.layout.collections_card, collectionsLayout,
                                                            false);
                                                    // The first tile is always "create new collection".
                                                    // It shows the plus icon and grey layer, and it
                                                    // needs a logged-in user before the dialog opens.
                                                    frameLayout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                    ((TextView) frameLayout.findViewById(R.id.dishname)).setText(R.string.createNewCollection);
                                                    frameLayout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                    frameLayout.setOnClickListener(new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {

                                                            try {
                                                                ((MainActivity) context).hideCollectionsBar(true);
                                                                if (!BaseValues.logged_in) {
                                                                    try {
                                                                        ((MainActivity) context).showLogin(navController);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else {
                                                                    showCollectionsDialog(collectionNames);
                                                                }

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });
                                                    collectionsLayout.addView(frameLayout);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // inflate all collection tiles //
                                                for (int i = 0;
                                                     i < collections.size(); i++) {
                                                    ViewGroup frameLayout = (ViewGroup) mInflaterCollection.inflate(
                                                            R.layout.collections_card, collectionsLayout,
                                                            false);
                                                    try {

                                                        // A value containing ".jpg", ".webp" or "http" in
                                                        // any letter case is treated as a URL. Anything else
                                                        // is looked up as a drawable resource name.
                                                        if (collections.get(i).getImgUrl() != null && !collections.get(i).getImgUrl().isEmpty() && (
                                                                collections.get(i).getImgUrl().toLowerCase().contains(".jpg") || collections.get(i).getImgUrl().toLowerCase().contains(".webp") || collections.get(i).getImgUrl().toLowerCase().contains("http"))) {
                                                            imageLoader.displayImage(collections.get(i).getImgUrl(), (ImageView) frameLayout.findViewById(R.id.thumb1));
                                                        } else {
                                                            try {
                                                                String resName = collections.get(i).getImgUrl();
                                                                // getIdentifier returns 0 when no drawable has that
                                                                // name. The getImgResource fallback in the catch
                                                                // runs only when an exception is thrown.
                                                                int resID = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                                                                ((ImageView) frameLayout.findViewById(R.id.thumb1)).setImageResource(resID);
                                                            } catch (Exception e) {
                                                                ((ImageView) frameLayout.findViewById(R.id.thumb1)).setImageResource(collections.get(i).getImgResource());
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    ((TextView) frameLayout.findViewById(R.id.dishname))
                                                            .setText(collections.get(i).getName());
                                                    frameLayout.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                                    frameLayout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                    // A tick plus the grey layer marks a collection that
                                                    // already holds this recipe. Tiles are reset to the
                                                    // unmarked state first, before this check.
                                                    if (collectionNames.contains(collections.get(i).getName())) {
                                                        frameLayout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                        ((ImageView) frameLayout.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                        frameLayout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                    }


                                                    final int itemIndex = i;

                                                    frameLayout.findViewById(R.id.thumb1_card).setOnClickListener(new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                // In the add-favourite bar, the first tap on any
                                                                // tile turns the label into "done", whatever the
                                                                // tile did.
                                                                cancel.setText(R.string.done_label);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {

                                                            // Each tap flips membership: a ticked collection is
                                                            // removed and an unticked one is added. The same
                                                            // timestamp goes to the database insert and to the
                                                            // sync.
                                                            boolean collectionSelect = false;
                                                            String timeStamp = String.valueOf(System.currentTimeMillis());
                                                            if (collectionNames.contains(collections.get(itemIndex).getName())) {
                                                                collectionSelect = false;
                                                                collectionNames.remove(collections.get(itemIndex).getName());
                                                                ((ImageView) frameLayout.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                frameLayout.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                                frameLayout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                                baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(itemIndex).getName(), recipe.getShort_code_original());
                                                            } else {
                                                                collectionSelect = true;
                                                                collectionNames.add(collections.get(itemIndex).getName());
                                                                ((ImageView) frameLayout.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                frameLayout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                                frameLayout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                                baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(itemIndex).getName(), recipe.getShort_code_original(),
                                                                        recipe.getImgUrl(), recipe.getRecipeName(), timeStamp);
                                                            }

                                                            // The sync sends 1 for an add and 0 for a removal,
                                                            // together with the full updated name list.
                                                            syncCollections(recipe, collectionNames, collections.get(itemIndex).getName(), collectionSelect ? 1 : 0, timeStamp);

                                                            }
                                                            catch (Exception e){
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });

                                                    collectionsLayout.addView(frameLayout);
                                                }
                                                ((MainActivity) context).hideCollectionsBar(false);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    // ask for a review after the first and the fifth favourite
                                    try {
                                        // recipeFavCount grows only while it is below 10 and then
                                        // stays at 10, so the review request can happen at most at
                                        // counts 1 and 5.
                                        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                            int favCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) + 1;
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("recipeFavCount", favCount).apply();
                                            // The value is read back after apply(). apply()
                                            // updates the in-memory preferences at once, so this
                                            // sees the new count.
                                            if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 5
                                                    || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 1) {
                                                u4.b_2 manager = ReviewManagerFactory.create(context);
                                                manager.b().a(task -> launchReview(manager, task));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    try {
                                        final LinearLayout collectionsLayout = (LinearLayout) ((MainActivity) context).rootView
                                                .findViewById(R.id.linCollections);
                                        try {
                                            collectionsLayout.removeAllViews();
                                            HorizontalScrollView h_view = (HorizontalScrollView) ((MainActivity) context).rootView
                                                    .findViewById(R.id.horizontal_scroll1);
                                            h_view.scrollTo(0, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        final TextView cancel = (TextView) ((MainActivity) context).rootView
                                                .findViewById(R.id.catHeading2);
                                        final RelativeLayout cancel_Rel = (RelativeLayout) ((MainActivity) context).rootView
                                                .findViewById(R.id.cat_rel22);
                                        // In the remove path the bar's label starts as "remove",
                                        // so tapping it without touching a tile asks to remove the
                                        // favourite.
                                        cancel.setText(R.string.remove);

                                        LayoutInflater mInflaterCollection = LayoutInflater
                                                .from(context);
                                        cancel_Rel
                                                .setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View arg0) {
                                                        // Tapping the bar's label asks for confirmation of
                                                        // the favourite removal, unless the label reads
                                                        // "done" and the recipe is in at least one
                                                        // collection. In that case it only hides the bar.
                                                        boolean done = false;
                                                        try {
                                                            if (baseValues.db_sqlite_operations_collections
                                                                    .getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0) {
                                                                // The choice depends on the label text, which the
                                                                // collection tiles below switch between "remove" and
                                                                // "done".
                                                                done = cancel.getText().toString().equals(context.getString(R.string.done_label)) ? true : false;
                                                            }
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        try {
                                                            if (!done) {
                                                                new AlertDialog.Builder(
                                                                        context)
                                                                        .setTitle(R.string.remove_from_favs)
                                                                        .setMessage(R.string.sure_to_Remove_favs)
                                                                        .setPositiveButton(
                                                                                context.getString(R.string.share_yes),
                                                                                new DialogInterface.OnClickListener() {
                                                                                    public void onClick(
                                                                                            DialogInterface dialog,
                                                                                            int whichButton) {
                                                                                        try {
                                                                                            // There is no lower bound on this decrement. The
                                                                                            // count drops by one for every confirmed removal
                                                                                            // made from this screen.
                                                                                            int f = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0);
                                                                                            f--;
                                                                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", f).apply();
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                        try {
                                                                                            recipeViewHolder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                                                                                            dbOperations.insertFavourite(recipe, 0, 0);
                                                                                            Snackbar.make(rootView2, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).Q();
                                                                                            BaseValues.refresh_favourites = true;
                                                                                            setFavourite(0, recipe);
                                                                                            // Removing a favourite also removes the recipe from
                                                                                            // every collection. The sync then runs with a null
                                                                                            // name list and an empty collection name.
                                                                                            baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());
                                                                                            final String timeStamp = String.valueOf(System.currentTimeMillis());
                                                                                            syncCollections(recipe, null, "", 0, timeStamp);
                                                                                            try {
                                                                                                BaseValues.logAnalytics("Recipe interactions", "Recipe Un-Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                            }
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }

                                                                                    }
                                                                                }).setNegativeButton((context.getString(R.string.share_no)), null).show();
                                                            }

                                                            try {
                                                                ((MainActivity) context).hideCollectionsBar(true);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }

                                                    }
                                                });


                                        try {
                                            collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (collectionNames == null) {
                                            collectionNames = new ArrayList<>();
                                        }
                                        collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                                        //Inflate Usual Item - Create new collection
                                        try {
                                            ViewGroup frameLayout = (ViewGroup) mInflaterCollection.inflate(
                                                    R.layout.collections_card, collectionsLayout,
                                                    false);
                                            frameLayout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                            ((TextView) frameLayout.findViewById(R.id.dishname)).setText(context.getString(R.string.createNewCollection));
                                            frameLayout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                            frameLayout.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    try {
                                                        ((MainActivity) context).hideCollectionsBar(true);

                                                        if (!BaseValues.logged_in) {
                                                            try {
                                                                ((MainActivity) context).showLogin(navController);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {

                                                            showCollectionsDialog(collectionNames);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });
                                            collectionsLayout.addView(frameLayout);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        for (int i = 0;
                                             i < collections.size(); i++) {
                                            ViewGroup frameLayout = (ViewGroup) mInflaterCollection.inflate(
                                                    R.layout.collections_card, collectionsLayout,
                                                    false);
                                            try {


                                                if (collections.get(i).getImgUrl() != null && !collections.get(i).getImgUrl().isEmpty() && (
                                                        collections.get(i).getImgUrl().toLowerCase().contains(".jpg") || collections.get(i).getImgUrl().toLowerCase().contains(".webp") || collections.get(i).getImgUrl().toLowerCase().contains("http"))) {
                                                    imageLoader.displayImage(collections.get(i).getImgUrl(), (ImageView) frameLayout.findViewById(R.id.thumb1));
                                                } else {
                                                    try {
                                                        String resName = collections.get(i).getImgUrl();
                                                        int resID = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                                                        ((ImageView) frameLayout.findViewById(R.id.thumb1)).setImageResource(resID);
                                                    } catch (Exception e) {
                                                        ((ImageView) frameLayout.findViewById(R.id.thumb1)).setImageResource(collections.get(i).getImgResource());
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ((TextView) frameLayout.findViewById(R.id.dishname)).setText(collections.get(i).getName());
                                            frameLayout.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                            frameLayout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                            if (collectionNames.contains(collections.get(i).getName())) {
                                                frameLayout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                ((ImageView) frameLayout.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                frameLayout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                            }


                                            final int itemIndex = i;
                                            frameLayout.findViewById(R.id.thumb1_card).setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        boolean collectionSelect = false;
                                                        String timeStamp = String.valueOf(System.currentTimeMillis());
                                                        if (collectionNames.contains(collections.get(itemIndex).getName())) {
                                                            collectionSelect = false;
                                                            collectionNames.remove(collections.get(itemIndex).getName());
                                                            ((ImageView) frameLayout.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                            frameLayout.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                            frameLayout.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                            baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(itemIndex).getName(), recipe.getShort_code_original());
                                                        } else {
                                                            collectionSelect = true;
                                                            collectionNames.add(collections.get(itemIndex).getName());
                                                            ((ImageView) frameLayout.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                            frameLayout.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                            frameLayout.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                            baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(itemIndex).getName(), recipe.getShort_code_original(),
                                                                    recipe.getImgUrl(), recipe.getRecipeName(), timeStamp);
                                                        }

                                                        syncCollections(recipe, collectionNames, collections.get(itemIndex).getName(), collectionSelect ? 1 : 0, timeStamp);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        // The label follows membership. With no collection
                                                        // ticked, the bar's action is removing the
                                                        // favourite. With at least one ticked, it only
                                                        // closes the bar.
                                                        if (collectionNames.size() == 0) {
                                                            cancel.setText(R.string.remove);
                                                        } else {
                                                            cancel.setText(R.string.done_label);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            collectionsLayout.addView(frameLayout);
                                        }
                                        ((MainActivity) context).hideCollectionsBar(false);

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }
                                dbOperations.close();

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            try {
                                recipeViewHolder.recipeImage.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                favouriteClickPending = true;
                                animateClick(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                try {
                    // The image view's tag holds the URL it last loaded. When a rebind finds the
                    // same URL, the download is skipped and the image does not flicker.
                    if (recipeViewHolder.mainImage.getTag() == null || !recipeViewHolder.mainImage.getTag().equals(recipe.getImgUrl())) {
                        // While imageLoadPending is set, the main image is not loaded here. The
                        // second tap on the favourite button loads it instead.
                        if (!imageLoadPending) {
                            // When offline, and the full image is not in the disk cache, the
                            // smaller thumbnail is shown instead.
                            if (!BaseValues.isOnline(context, false) && DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) == null) {
                                imageLoader.displayImage(recipe.getThumb_url(), recipeViewHolder.mainImage, imageOptions);
                                try {
                                    // The recipe's image URL is overwritten with the thumbnail
                                    // URL. Later tag comparisons then match, and the favourite
                                    // path's delayed load uses the thumbnail as well.
                                    recipe.setImgUrl(recipe.getThumb_url());
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                recipeViewHolder.mainImage.setTag(recipe.getThumb_url());
                            } else {
                                imageLoader.displayImage(recipe.getImgUrl(), recipeViewHolder.mainImage, imageOptions);
                                recipeViewHolder.mainImage.setTag(recipe.getImgUrl());
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }


                int servingInt = 1;
                boolean intFlag = true;
                try {
                    // Every non-digit is stripped before parsing, so "Serves 4" gives 4 and "2-3"
                    // gives 23. A null servings value, or one with no digits at all, ends in the
                    // catch, which clears intFlag.
                    servingInt = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
                } catch (Exception e) {

                    intFlag = false;
                }

                // The servings control is shown only for English and only when the count parsed to
                // a non-zero number. It is made INVISIBLE rather than GONE, so it keeps its space
                // in the layout.
                if (!BaseValues.selected_language.equals("en") || !intFlag || servingInt == 0) {
                    recipeViewHolder.servingsLayout.setVisibility(View.INVISIBLE);
                }
                if (!BaseValues.selected_language.equals("en")) recipeViewHolder.servingsLayout.setVisibility(View.INVISIBLE);

                recipeViewHolder.converterLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // This listener uses favouriteClickPending, the same flag as the
                            // favourite button. A first tap on either button arms the other, so
                            // the next tap on the other button runs its action at once.
                            if (!favouriteClickPending) {
                                try {
                                    favouriteClickPending = true;
                                    animateClick(v);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                favouriteClickPending = false;
                                showIngredients();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                recipeViewHolder.mealPlanLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isFavouriteView) {
                                Dialog premiumDL = new PremiumDialog(context, recyclerView, activity);
                                premiumDL.create();
                                premiumDL.show();
                            } else {
                                // Meal planning also takes two taps, and it needs a logged-in user
                                // before the planner opens.
                                if (!mealPlanClickPending) {
                                    try {
                                        mealPlanClickPending = true;
                                        animateClick(v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    mealPlanClickPending = false;
                                    try {
                                        if (!BaseValues.logged_in) {
                                            ((MainActivity) context).showLogin(navController);
                                        } else {
                                            if (BaseValues.newTransition) {
                                                Bundle bundle = new Bundle();
                                                // The whole recipe is passed as a Serializable, so
                                                // Recipe must stay serializable.
                                                bundle.putSerializable("recipe", recipe);
                                                navController.J(R.id.addtomealPlanFragmentDestination, bundle, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
                                            } else {
                                                FragmentTransaction fragmentTransaction = fragmentManager
                                                        .p();
                                                Fragment temp = new AddToMealPlannerFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("recipe", recipe);

                                                temp.setArguments(bundle);
                                                fragmentTransaction.r(R.id.frame_container,
                                                        temp);
                                                try {
                                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                } catch (Exception e) {

                                                    e.printStackTrace();
                                                }
                                                fragmentTransaction.h(BaseValues.sheduleMealTitle);
                                                fragmentTransaction.i();
                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                            }
                                            try {
                                                BaseValues.logAnalytics("Recipe interactions", "Meal Plan opened", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
                // The parsed count and the intFlag parse result are handed to the listener.
                // servingInt stays 1 when parsing failed.
                recipeViewHolder.servingsLayout.setOnClickListener(new ServingsClickListener(this, servingInt, intFlag));
                break;

            }

            case "optionsMealPlan": {

                ActionsViewHolder actionsViewHolder = (ActionsViewHolder) holder;
                // allIngredientsAdded decides which variant this button shows. Removing all and
                // adding all each flip it, and notifyDataSetChanged then rebinds this row.
                if (allIngredientsAdded) {
                    actionsViewHolder.recipeCountLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    actionsViewHolder.recipeImage.setImageResource(R.drawable.mt_removeshopping);
                    actionsViewHolder.recipeCountLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    actionsViewHolder.favouriteButtonLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if (!addAllClickPending) {
                                    try {
                                        addAllClickPending = true;
                                        animateClick(v);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    addAllClickPending = false;
                                    AlertDialog.Builder alert = new AlertDialog.Builder(
                                            context);
                                    alert.setTitle(context.getString(R.string.remove_all_ing)).setMessage(context.getString(R.string.shoppinglist_remove_all_confirm))

                                            .setPositiveButton(
                                                    context.getString(R.string.share_yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton) {
                                                            try {
                                                                commentsDataSource.open();
                                                                int index = 0;
                                                                for (String s : recipe
                                                                        .getIngredientsArrayList()) {
                                                                    // Remove-all deletes every ingredient by its
                                                                    // apostrophe-stripped text and clears every
                                                                    // ingredientAdded flag. It relies on ingredientAdded
                                                                    // having one entry per ingredient, in list order.
                                                                    commentsDataSource.deleteComment(recipe.getRecipeName(), QUOTE_PATTERN.matcher(s).replaceAll(""));
                                                                    ingredientAdded.set(index, false);
                                                                    index++;
                                                                }
                                                                commentsDataSource.close();
                                                                allIngredientsAdded = false;
                                                                Snackbar.make(rootView2, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT).Q();


                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            try {
                                                                // All rows are rebound so every ingredient icon and
                                                                // this button's label show the new state.
                                                                notifyDataSetChanged();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }




                                                            try {
                                                                BaseValues.logAnalytics("Recipe interactions", "Remove all from shoppinglist", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                // Bulk changes send "1" in place of a single
                                                                // ingredient name.
                                                                baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).setNegativeButton((context.getString(R.string.share_no)), null).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                } else {
                    actionsViewHolder.recipeCountLabel.setText(context.getString(R.string.new_add_all_shopping));
                    actionsViewHolder.recipeImage.setImageResource(R.drawable.mt_shoppinglistadd);
                    actionsViewHolder.favouriteButtonLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if (!addAllClickPending) {
                                    try {
                                        addAllClickPending = true;
                                        animateClick(v);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    addAllClickPending = false;
                                    try {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                                context);
                                        alert.setTitle(context.getString(R.string.add_all_ing)).setMessage(context.getString(R.string.shoppinglist_add_all_confirm))

                                                .setPositiveButton(
                                                        context.getString(R.string.share_yes),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int whichButton) {
                                                                try {
                                                                    commentsDataSource.open();
                                                                    int index = 0;
                                                                    for (String s : recipe
                                                                            .getIngredientsArrayList()) {
                                                                        // Add-all skips ingredients that are already
                                                                        // flagged, so it creates no second entry for them.
                                                                        // The stored text has apostrophes stripped.
                                                                        if (!ingredientAdded.get(index)) {
                                                                            commentsDataSource.createComment(QUOTE_PATTERN.matcher(s).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                                                            ingredientAdded.set(index, true);
                                                                        }

                                                                        index++;
                                                                    }
                                                                    commentsDataSource.close();

                                                                    allIngredientsAdded = true;
                                                                    Snackbar.make(rootView2, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            try {
                                                                                if (BaseValues.newTransition) {
                                                                                    navController.J(R.id.shoppingFragmentDestination, null, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
                                                                                } else {
                                                                                    FragmentTransaction fragmentTransaction = fragmentManager
                                                                                            .p();
                                                                                    ShoppingList temp = new ShoppingList();
                                                                                    try {
                                                                                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                                                                                android.R.anim.slide_out_right);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    fragmentTransaction.r(R.id.frame_container,
                                                                                            temp);
                                                                                    fragmentTransaction.h(BaseValues.shoppingListTitle);
                                                                                    fragmentTransaction.i();
                                                                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                                                                }
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }


                                                                        }
                                                                    }).Q();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                try {
                                                                    notifyDataSetChanged();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                try {
                                                                    BaseValues.logAnalytics("Recipe interactions", "Add All to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", true);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }


                                                            }
                                                        }).setNegativeButton((context.getString(R.string.share_no)), null).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    });

                }
                actionsViewHolder.converterButtonLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing from this button logs "Middle share Button". The share row logs
                        // "Bottom share Button", which keeps the two apart in analytics.
                        if (!shareClickPending) {
                            try {
                                shareClickPending = true;
                                animateClick(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            shareClickPending = false;
                            try {
                                shareRecipe();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Middle share Button", false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Bundle params = new Bundle();
                                params.putString("content_type", "recipe");
                                params.putString("item_id", recipe.getRecipeName());
                                ((MainActivity) context).analytics.a("share", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                actionsViewHolder.followButtonLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!watchClickPending) {
                            try {
                                watchClickPending = true;
                                animateClick(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            watchClickPending = false;
                            try {
                                // The first watch send shows an explanation. Only "continue"
                                // clears the first-time flag, in both the preferences and the
                                // static field, so cancelling brings the dialog back next time.
                                if (BaseValues.firstWearNotification) {
                                    new AlertDialog.Builder(context)
                                            .setTitle(context.getString(R.string.open_on_watch))
                                            .setMessage(context.getString(R.string.watch_tutorial))
                                            .setPositiveButton(R.string.continueButton, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                                        BaseValues.firstWearNotification = false;
                                                        // Sending needs POST_NOTIFICATIONS to be granted and
                                                        // push_toggle to be on. push_toggle counts as on
                                                        // when it has never been set. Otherwise the tap only
                                                        // logs analytics.
                                                        if (ContextCompat.checkSelfPermission(context,
                                                                android.Manifest.permission.POST_NOTIFICATIONS)
                                                                == PackageManager.PERMISSION_GRANTED) {
                                                            if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                                                sendToWatch();
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.cancel();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .setIcon(R.drawable.watch)
                                            .show();
                                } else {
                                    if (ContextCompat.checkSelfPermission(context,
                                            android.Manifest.permission.POST_NOTIFICATIONS)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                            sendToWatch();
                                        }

                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Android Wear Button", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                actionsViewHolder.servingsButtonLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!printClickPending) {
                            try {
                                printClickPending = true;
                                animateClick(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            printClickPending = false;
                            try {
                                if (ContextCompat.checkSelfPermission(context,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    // The permission request is not awaited. The print and PDF
                                    // dialog below opens at once, whatever the result.
                                    ActivityCompat
                                            .requestPermissions((MainActivity) context,
                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    331);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AlertDialog alertD = new AlertDialog.Builder(context).setCancelable(true)
                                    .setMessage(context.getString(R.string.you_can_options_print)).setPositiveButton(context.getString(R.string.print), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                BaseValues.logAnalytics("Improvements", "print clicked", recipe.getRecipeName(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                if (!baseValues.premium) {
                                                    boolean isFirstAds = false;
                                                    // Whenever the premium option is available,
                                                    // non-premium users see the trial dialog. Both
                                                    // debugging branches lead to the same result.
                                                    if (BaseValues.premiumOptionAvailable) {
                                                        if (BaseValues.debugging) {
                                                            isFirstAds = true;
                                                        } else {
                                                            isFirstAds = true;
                                                        }
                                                    }
                                                    if (isFirstAds) {
                                                        AlertDialog dialog22 = new AlertDialog.Builder(context).setCancelable(true)
                                                                .setTitle(R.string.premiumFeature)
                                                                .setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2))
                                                                .setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {

                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        try {
                                                                            // The print path checks the trial count again before
                                                                            // printing and decrementing. This stops the counter
                                                                            // from dropping below zero if the dialog was built
                                                                            // with trials left.
                                                                            if (BaseValues.trialLeftPrint != 0) {
                                                                                generatePdf("print");
                                                                                BaseValues.DecrementTrialsCountPrint();
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                })
                                                                .setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        try {
                                                                            dialog.cancel();
                                                                            ((MainActivity) context).openDeeplink("shop.example/premium", context.getString(R.string.premium_title), false, navController);
                                                                            try {
                                                                                BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from print recipe trial", false);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                })
                                                                .create();


                                                        // The "try" button is disabled when no trials are
                                                        // left, and upgrade stays the only action.
                                                        dialog22.setOnShowListener(new DialogInterface.OnShowListener() {
                                                            @Override
                                                            public void onShow(DialogInterface dialog) {
                                                                try {
                                                                    // The trial count is read when the dialog is shown,
                                                                    // not when it is built.
                                                                    if (BaseValues.trialLeftPrint == 0) {
                                                                        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                                                        b.setEnabled(false);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                                        dialog22.show();
                                                    } else {
                                                        try {
                                                            generatePdf("print");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } else {


                                                    try {
                                                        generatePdf("print");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton(context.getString(R.string.downloadPDF), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                BaseValues.logAnalytics("Improvements", "save as pdf clicked", recipe.getRecipeName(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                if (!baseValues.premium) {
                                                    boolean isFirstAds = false;
                                                    if (BaseValues.premiumOptionAvailable) {
                                                        if (BaseValues.debugging) {
                                                            isFirstAds = true;
                                                        } else {
                                                            isFirstAds = true;
                                                        }
                                                    }
                                                    if (isFirstAds) {
                                                        AlertDialog dialog22 = new AlertDialog.Builder(context).setCancelable(true)
                                                                .setTitle(R.string.premiumFeature)
                                                                .setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2))
                                                                .setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {

                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        try {
                                                                            generatePdf("save");
                                                                            BaseValues.DecrementTrialsCountPrint();
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                })
                                                                .setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        try {
                                                                            dialog.cancel();
                                                                            ((MainActivity) context).openDeeplink("shop.example/premium", context.getString(R.string.premium_title), false, navController);
                                                                            try {
                                                                                BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from save as pdf trial", false);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                })
                                                                .create();


                                                        dialog22.setOnShowListener(new DialogInterface.OnShowListener() {
                                                            @Override
                                                            public void onShow(DialogInterface dialog) {
                                                                try {
                                                                    if (BaseValues.trialLeftPrint == 0) {
                                                                        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                                                        b.setEnabled(false);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                                        dialog22.show();
                                                    } else {
                                                        try {
                                                            generatePdf("save");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } else {


                                                    try {
                                                        generatePdf("save");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).create();
                            alertD.show();

                        }
                    }
                });

                break;

            }
        }


    }
}
