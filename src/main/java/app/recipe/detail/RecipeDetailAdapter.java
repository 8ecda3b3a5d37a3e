/*
 * Backs the recipe detail screen: a RecyclerView adapter that turns a list of row-type strings
 * (items) into rows for one Recipe, giving each position its own view type, and wires every row's
 * buttons to shopping-list, favourite, collections, share, watch, print/PDF, meal-plan, converter
 * and navigation actions. The constructor reads shopping-list state from CommentsDataSource into
 * ingredientAdded and, when online, starts background tasks that load collections and resend an
 * unsynced favourite. Most actions write through SQLite helpers held by BaseValues and then mirror
 * the change to a server with asynchronous GET requests whose failures are ignored. Many buttons
 * use a two-step click: the first call sets a pending flag and runs animateClick, whose animation
 * end clicks the view again, so the action runs on that second call. Nested adapters show related
 * recipes, explore categories, cocktail equipment and a converter ingredient list.
 */
package app.recipe.detail;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chineseRecipesNew.R;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import cz.msebera.android.httpclient.Header;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import java.io.File;
import java.io.FileOutputStream;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import dialogs.PremiumDialog;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import androidx.core.content.FileProvider;
import android.annotation.TargetApi;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import android.widget.ArrayAdapter;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

/**
 * One instance serves a single recipe page. Fields such as ingredientAdded, collectionNames,
 * collections and the click-pending flags are shared by the bind code, the listeners it installs
 * and the inner tasks. Listeners read those fields when they are tapped, not when they are
 * installed, so a later change to a field is what the next tap sees.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    int itemCounter = 0;

    
    /**
     * Start offset into recipes for the related strip when it pages, copied from
     * MainActivity.curRecipePosition; it stays 0 when the constructor's cast fails.
     * RelatedRecipesAdapter uses it both to count its cards and to turn card positions into list
     * indexes.
     */
    private int recipePosition = 0;
    /**
     * The one recipe every row binds. The constructor sets its short_code_original, the mainImg
     * binding may replace its image URL with the thumbnail URL, and ServingsUpdateTask replaces
     * its ingredients with scaled ones.
     */
    final Recipe recipe;
    private final BaseValues baseValues;
    /**
     * Recipe list shared with MainActivity, feeding the related strip and deciding the
     * RelatedTitle subtitle. It stays null when the context is not a MainActivity, and both rows
     * treat null like an empty list.
     */
    ArrayList<Recipe> recipes;
    private ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    DisplayImageOptions noPlaceholderImageOptions;
    Activity activity;
    NavController navController;
    View rootView;
    final View snackbarView;
    RecipeFragment recipeFragment;

    /**
     * Of these, only addAllClickPending is read here: it is the two-step flag for the add-all and
     * remove-all shopping button, shared by whichever of the two listeners the optionsMealPlan
     * bind installs.
     */
    boolean toggled, marked, addAllClickPending, handled, flagged;
    /**
     * Two-step flag for the favourite button. While false, a click only sets it and starts
     * animateClick; the click animateClick fires at the end of the fade finds it true, clears it
     * and runs the add or remove work.
     */
    boolean favouriteClickPending;
    /**
     * Shopping-list store keyed by recipe name and apostrophe-free ingredient text. The
     * constructor and every listener open it right before use and close it afterwards instead of
     * keeping one connection open for the adapter's lifetime.
     */
    private final CommentsDataSource commentsDataSource;
    /**
     * Favourites database from BaseValues. The mainImg bind opens it readable to choose the heart
     * icon; the favourite click opens it writable for the toggle and closes it at the end of that
     * click's work.
     */
    DB_Sqlite_Operations dbOperations;
    /**
     * True when every ingredient is flagged in ingredientAdded. The optionsMealPlan row reads it
     * at bind time to pick the remove-all or add-all label, icon and listener, so every place that
     * changes it also calls notifyDataSetChanged.
     */
    Boolean allIngredientsAdded = false;
    boolean contentReady;

    /**
     * Every stored collection, reloaded from the collections database each time the collections
     * bar is built and also by LoadCollectionsTask. Tile listeners index it with the position
     * captured when their tile was made, so it must not be replaced while a bar is showing.
     */
    ArrayList<Collection> collections = new ArrayList<>();
    /**
     * Names of the collections that already hold this recipe. Tile taps add or remove names in
     * place and pass the whole list to syncCollections, which sends it comma-joined; it is
     * replaced with a fresh query before each bar is built.
     */
    ArrayList<String> collectionNames = new ArrayList<>();
    
    /**
     * Checked before the main image is loaded on bind, and by CommentsLoadTask and
     * AttributesLoadTask before they notify their rows; the favourite path clears it and loads the
     * main image when it is set.
     */
    boolean imageLoadPending = false;
    /**
     * 1 while the text typed in the collections sheet is a usable new name, 0 otherwise. The text
     * watcher writes it on every change and the confirm card reads it to decide whether a tap
     * creates a collection; showCollectionsDialog resets it to 0 on each opening.
     */
    int creatingCollectionState = 0;
    /**
     * One flag per ingredient, indexed by the ingredient's place in
     * recipe.getIngredientsArrayList() rather than by adapter position; true means a shopping-list
     * row exists for it. The constructor fills it and the single, add-all, remove-all and servings
     * handlers keep it in step with the database.
     */
    ArrayList<Boolean> ingredientAdded = new ArrayList<>();
    

    /**
     * Set to true by ConverterListAdapter when a converter row is tapped; it is public and nothing
     * in this class clears it again.
     */
    public boolean converterOpened = false;

    /**
     * Result of checkRecipeInShoppingList for the recipe name. The constructor uses it to decide
     * whether per-ingredient lookups are needed, and ServingsUpdateTask reads it again before
     * rewriting the rows with scaled text.
     */
    Boolean inShoppingList = false;
    /**
     * A Boolean that the constructor unboxes; true makes short_code_original the short code plus
     * "-fork", and that key is what every collection read, write and sync call uses.
     */
    Boolean isFork;
    boolean checked = false;
    boolean resolved = false;
    boolean applied = false;
    RecyclerView recyclerView;
    

    /**
     * Adapter position of the info row, recorded in onCreateViewHolder when that holder is
     * created; it stays -1 until then. AttributesLoadTask passes it to notifyItemChanged.
     */
    int attributesPosition = -1;
    
    /**
     * Adapter position of the comments row, recorded the same way when its holder is created and
     * used by CommentsLoadTask to notify that row.
     */
    int commentsPosition = -1;
    
    /**
     * Indexed by adapter position. For an ingredients row at position p, ingredientIndexes.get(p)
     * is that ingredient's index into the ingredient list and into ingredientAdded; entries for
     * other row types are never read.
     */
    final ArrayList<Integer> ingredientIndexes;
    
    /**
     * One row-type string per adapter position, such as mainImg, ingredients or directions. Its
     * size is the item count, and both onCreateViewHolder and onBindViewHolder switch on the
     * string found at a position, so every string needs a case in both.
     */
    final ArrayList<String> items;
    /**
     * Filled by CommentsLoadTask; a new UserComments replaces it at the start of each run of that
     * task.
     */
    private UserComments comments = null;
    private final FragmentManager fragmentManager;
    /**
     * When true, the favourite and meal-plan buttons open PremiumDialog instead of doing their
     * work; the constructor copies it from the isFavourite argument.
     */
    public boolean isFavouriteView = false;
    /**
     * Stores the collaborators, derives short_code_original, builds ingredientAdded and the two
     * image option sets, then starts the background work. The order matters: short_code_original
     * is set before LoadCollectionsTask and SyncFavouritesTask start, since both key on the
     * recipe, and ingredientAdded receives one entry per ingredient before any ingredients row can
     * bind and index into it.
     */
    public RecipeDetailAdapter(Context con, Recipe recipe, ArrayList<Integer> ingredientIndexes,
                               ArrayList<String> items, int recipeCount, BaseValues baseValues, Boolean isFork,
                               View snackbarView, Typeface tfRBold, Typeface tfRLight, Typeface tfRMedium,
                               Typeface tfRMediumItal, Typeface tfMontA,
                               FragmentManager fragmentManager, ImageLoader imageLoader, View rootView,
                               RecipeFragment recipeFragment, boolean isFavourite, RecyclerView recyclerView,
                               Activity activity, Category category, NavController navController) {

        this.context = con;
        this.isFork = isFork;
        this.ingredientIndexes = ingredientIndexes;
        this.items = items;
        this.baseValues = baseValues;
        this.recipe = recipe;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.isFavouriteView = isFavourite;
        this.recyclerView = recyclerView;
        this.snackbarView = snackbarView;

        try {
            // The recipe list and position come from MainActivity. If con is another kind of
            // Context the cast throws, and both stay at their defaults.
            recipes = ((MainActivity) con).recipes;
            recipePosition = ((MainActivity) con).curRecipePosition;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.imageLoader = imageLoader;
        this.rootView = rootView;
        this.recipeFragment = recipeFragment;
        this.navController = navController;



        // The shopping-list store is opened only for the lookups below and closed again before the
        // image options are built, so every later user must reopen it.
        commentsDataSource = new CommentsDataSource(con);
        // open the database
        commentsDataSource.open();

        // Only the shared helper reference is kept here; no connection to the favourites database
        // is opened in the constructor.
        dbOperations = baseValues.db_sqlite_operations;

        // Decides which branch builds ingredientAdded; when false, no per-ingredient lookups run
        // and every flag simply starts false.
        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());

        int ingredientCount = recipe.getIngredientsArrayList().size();
        try {
            // isFork is unboxed here, so a null value throws and the catch leaves
            // short_code_original unset by this code. Example: short code "abc" gives "abc-fork"
            // for a fork and "abc" otherwise.
            if(isFork) {
                recipe.setShort_code_original(recipe.getShortCode() + "-fork");
            } else {recipe.setShort_code_original(recipe.getShortCode());}
        } catch (Exception e) {e.printStackTrace();}
        // Each ingredient is looked up with its apostrophes removed, the same form createComment
        // stores, under the recipe name; for example "baker's yeast" is checked as "bakers yeast".
        if (inShoppingList) {
            try {
                boolean ingredientMissing = false;

                for (int i = 0; i < ingredientCount; i++) {
                    if (commentsDataSource.checkDuplicate(QUOTE_PATTERN.matcher(recipe.getIngredientsArrayList().get(i)).replaceAll(""), recipe.getRecipeName())) {
                        // add(i, ...) appends here because the list starts empty and i counts up
                        // from 0, so flag i lines up with ingredient i.
                        ingredientAdded.add(i, true);
                    } else {
                        ingredientAdded.add(i, false);
                        // At least one ingredient is missing from the shopping list.
                        ingredientMissing = true;
                    }
                }
                // allIngredientsAdded is set only when no lookup came back false; a recipe in the
                // list but with no ingredients also ends with it true.
                if (!ingredientMissing) {
                    allIngredientsAdded = true;
                }
            } catch (Exception e) {
                // If a lookup throws, the flags already added stay and ingredientCount more false
                // entries follow, so the list can end up longer than the ingredient list; reads
                // elsewhere use only indexes below the ingredient count.
                e.printStackTrace();
                for (int i = 0; i < ingredientCount; i++) {
                    ingredientAdded.add(false);
                }
            }
        } else {
            for (int i = 0; i < ingredientCount; i++) {
                ingredientAdded.add(false);
            }
        }
        // Closing here matches the open above; the click handlers and tasks reopen the store for
        // each action they perform.
        commentsDataSource.close();

        // The fade runs for 800 ms and only for images fetched from the network, not for those
        // served from the disk or memory cache; the default recipe image covers empty URIs, failed
        // loads and the loading period.
        try {
            // Image loader options instantiated
            imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.recipe_default2)
                    .showImageOnFail(R.drawable.recipe_default2)
                    .showImageOnLoading(R.drawable.recipe_default2).build();

            // Same caching and fade without any placeholder or fallback image; used for the docked
            // native-ad image, so the view is cleared before loading and stays empty until that
            // image arrives.
            noPlaceholderImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true).build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both tasks go to THREAD_POOL_EXECUTOR so they run side by side rather than queued on
        // AsyncTask's serial executor. Offline, neither runs; the collections are still read
        // whenever the collections bar is built.
        if (baseValues.isOnline(con, false)) {
            try {
                new LoadCollectionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new SyncFavouritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {e.printStackTrace();}
        }

    }

    /**
     * Sends the recipe's current collection names to the server and, for mode 1, records the named
     * collection as synced once the request succeeds. Names are comma-joined in list order:
     * ["Dinner", "Quick"] gives "Dinner,Quick", and a null or empty list gives an empty string,
     * which the unfavourite path uses to clear them all. A failed request leaves nothing recorded
     * and nothing is retried here.
     */
    private void syncCollections(Recipe recipe, ArrayList<String> collectionNames, String collectionName,
                                 int mode, String added_time) {
        try {
            String coll_names = "";
            if (collectionNames != null && collectionNames.size() > 0) {
                for (int i = 0; i < collectionNames.size(); i++) {
                    try {
                        if (i != 0) {
                            coll_names = coll_names + ",";
                        }
                        coll_names = coll_names + collectionNames.get(i);
                    } catch (Exception e) {e.printStackTrace();}
                }
            }
            // The endpoint address is stored Base64-encoded and decoded again on every call.
            String api = "aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw";
            byte[] data = Base64.decode(api, Base64.DEFAULT);
            String apiUrl = new String(data);
            // The query carries short_code_original, so forks are keyed with their suffix, then
            // the added_time stamp, the shared parameters from append_UrlParameters and the
            // URL-encoded name list; the one-argument URLEncoder.encode uses the platform default
            // charset.
            String syncCollUrl = apiUrl + "?code="+ URLEncoder.encode(recipe.getShort_code_original()) + "&added_time="+URLEncoder.encode(added_time)
                    + baseValues.append_UrlParameters() + "&collections=" + URLEncoder.encode(coll_names);
            // The request is asynchronous: syncCollections returns at once and only the success
            // handler below does any further work.
            baseValues.get_asyncObj().get(syncCollUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    try {
                        // Mode 1 is passed when a collection gained the recipe, either a new
                        // collection or a tile ticked on; any other mode sends the list without
                        // recording anything locally. The collections database is opened writable
                        // just for this insert and closed straight after.
                        if (mode == 1) {
                            baseValues.db_sqlite_operations_collections.openWritable();
                            baseValues.db_sqlite_operations_collections.insertSyncedCollections(collectionName,
                                    recipe.getShort_code_original());
                            baseValues.db_sqlite_operations_collections.close();
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                }
                @Override
                public void onRetry(int retryNo){
                    // called when request is retried
                }
            });

        } catch (Exception e) {e.printStackTrace();}

    }
    /*
    For marking a recipe as favourite
     */
    private void setFavourite(final int favStatus, final Recipe recipe) {
        // favStatus 1 marks the recipe as favourite and 0 unmarks it. This call uses the plain
        // short code, not short_code_original, so a fork is sent without its "-fork" suffix.
        String api = "aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=";
        byte[] data = Base64.decode(api, Base64.DEFAULT);
        String apiUrl = new String(data);
        String favouriteUrl = apiUrl + "?type=setFavourite&page=" + recipe.getShortCode()
                + "&favstatus=" + favStatus
                + baseValues.append_UrlParameters();
        // Callers write their own local row before calling, so this response only adds the second
        // write below and a failure changes nothing locally.
        baseValues.get_asyncObj().get(favouriteUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                try {
                    // On success the favourite row is written again with 1 as the last argument,
                    // while the click handlers write it with 0. SyncFavouritesTask calls this
                    // method again whenever isFavourited is true and isSynced is false for the
                    // recipe.
                    dbOperations.openWritable();
                    dbOperations.insertFavourite(recipe, favStatus, 1);
                    dbOperations.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }


    /**
     * Shows the bottom sheet for naming a new collection for this recipe. It resets the sheet's
     * views, shows the recipe image as the new collection's thumbnail, then swaps in a fresh text
     * watcher and confirm listener before opening the sheet and focusing the text field. The
     * confirm card creates the collection only when the watcher has set creatingCollectionState to
     * 1; otherwise it just toggles the sheet.
     */
    private void showCollectionsDialog(ArrayList<String> collectionNames2) {
        try {
            // Read once per opening; the watcher checks typed text against this snapshot, so a
            // collection created while the sheet is open is not part of it.
            final ArrayList<String> allCollectionNames = baseValues.db_sqlite_operations_collections.getAllCollectionNames();

            creatingCollectionState = 0;
            // The sheet views belong to MainActivity and persist across openings, which is why
            // they are cleared and their listeners replaced each time this runs.
            final LinearLayout linLayout = ((MainActivity) context)
                    .collectionsSheet.findViewById(R.id.linCollections);
            try{linLayout.removeAllViews();}catch (Exception e){e.printStackTrace();}
            try{
                ImageView newCollectionImageView = ((MainActivity) context)
                        .collectionsSheet.findViewById(R.id.newCollectionImageView);
                // The recipe's image URL is loaded into the new-collection thumbnail with the
                // loader's default options.
                imageLoader.displayImage(recipe.getImgUrl(), newCollectionImageView);
            }catch (Exception e){e.printStackTrace();}
            ;
            final TextView moreButton = ((MainActivity) context)
                    .collectionsSheet.findViewById(R.id.moreButton);
            final CardView moreCardView = ((MainActivity) context).collectionsSheet.findViewById(R.id.moreCardView);
            // Colour 3 of the topchip_colors array marks the cancel state and colour 0 the done
            // state; the text watcher switches between the two.
            try{moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);}catch (Exception e){e.printStackTrace();}
            final EditText newCollectionEdit = ((MainActivity) context).collectionsSheet.findViewById(R.id.newCollectionEdittext);
            try{newCollectionEdit.setVisibility(View.VISIBLE);}catch (Exception e){e.printStackTrace();}

            moreCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Creates the collection with the recipe's image URL, short_code_original,
                        // name and the current time in milliseconds. A blank or already-used name
                        // never reaches here, because the watcher keeps the state at 0 for those.
                        if (creatingCollectionState == 1) {
                            Collection col = new Collection();
                            col.setName(newCollectionEdit.getText().toString());
                            String currentMillis = String.valueOf(System.currentTimeMillis());
                            baseValues.db_sqlite_operations_collections.insertCollection(col,
                                    recipe.getImgUrl(), recipe.getShort_code_original(), recipe.getRecipeName(),
                                    currentMillis);
                            // The new name joins collectionNames before the sync, so the server
                            // receives the full list including it, with mode 1 so success also
                            // records it as synced; the same time stamp is used for both writes.
                            collectionNames.add(col.getName());
                            syncCollections(recipe, collectionNames, col.getName(), 1, currentMillis);
                        }
                        ((MainActivity) context).toggleCollectionsSheet(true);
                    } catch (Exception e) {e.printStackTrace();}
                }
            });

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // A name is usable when it is not empty and neither the typed text nor its
                    // lower-case form is already stored. Example: with "soups" stored, typing
                    // "Soups" is rejected because its lower case matches, while with "Soups"
                    // stored, typing "soups" is accepted.
                    if (!(charSequence.toString().isEmpty()) && !allCollectionNames.contains(charSequence.toString())
                            && !allCollectionNames.contains(charSequence.toString().toLowerCase())) {
                        try {
                            moreButton.setText(R.string.done_label);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            creatingCollectionState = 1;
                            moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            moreButton.setText(R.string.cancel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            creatingCollectionState = 0;
                            moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            // The sheet outlives each opening: the watcher of the previous one is taken off first.
            newCollectionEdit.removeTextChangedListener((TextWatcher) newCollectionEdit.getTag());
            newCollectionEdit.setTag(textWatcher);
            newCollectionEdit.addTextChangedListener(textWatcher);

            ((MainActivity) context).toggleCollectionsSheet(false);
                            /* Implement focus change listener for showing the keyboard */

            newCollectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    newCollectionEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(newCollectionEdit, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Exception e) {e.printStackTrace();}
                        }
                    });
                }
            });

            // Requesting focus after the listener is attached lets that listener raise the
            // keyboard as the sheet opens.
            try {newCollectionEdit.requestFocus();}catch (Exception e){e.printStackTrace();}
        } catch (Exception e) {e.printStackTrace();}
    }

    /*
    Send the recipe directions to a watch as notification pages
     */
    private void sendToWatch() {
        try {
            // The large icon is the thumbnail's bitmap from the memory cache only; when nothing is
            // cached, bitmaps.get(0) throws and the catch leaves the notification without a large
            // icon.
            String heroImgUrl = recipe.getThumb_url();
            ArrayList<String> directions = recipe.getDirectionsArrayList();


            // The main notification carries only the title and a swipe hint; the steps travel as
            // wearable pages attached below, all on the "Others" channel.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, "Others")
                            .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                            .setContentTitle(recipe.getRecipeName())
                            .setContentText("Swipe to read directions on watch");
            try {
                List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(heroImgUrl, ImageLoader.getInstance().getMemoryCache());
                notificationBuilder.setLargeIcon(bitmaps.get(0));
            } catch (Exception e) {e.printStackTrace();}

            ArrayList<Notification> notifications = new ArrayList<>();
            // One page per direction, titled with its number: three directions give "Step 1 of 3"
            // to "Step 3 of 3", and a fourth page then holds the share action. With no directions
            // only the share page is added.
            for (int i = 0 ; i < directions.size() ; i++) {

                NotificationCompat.BigTextStyle stepPageStyle = new NotificationCompat.BigTextStyle();
                stepPageStyle.setBigContentTitle("Step "+(i + 1)+" of "+directions.size())
                        .bigText(directions.get(i));
                Notification stepPage =  new NotificationCompat.Builder(context, "Others")
                        .setStyle(stepPageStyle)
                        .build();
                notifications.add(stepPage);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK lets the send intent start from the notification, outside any
            // existing activity task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            String shareBody = "#recipes https://share.example/app #recipeapp";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);

            PendingIntent intentShare;

            // FLAG_IMMUTABLE exists from API 23, so it is added only there; FLAG_ONE_SHOT lets the
            // pending intent be used once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                intentShare = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                intentShare = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            }


            Notification shareNotify =
                    new NotificationCompat.Builder(context, "Others")
                            .addAction(R.drawable.share_middle,
                                    "share",
                                    intentShare).build();
            notifications.add(shareNotify);
            // The pages, including the share page as the last one, are attached through
            // WearableExtender, so they show only on a paired watch and not in the phone's
            // notification.
            Notification notification = notificationBuilder
                    // Extend the notification by adding the pages as a Wearable Extender
                    .extend(new NotificationCompat.WearableExtender()
                            .addPages(notifications))
                    .build();

            NotificationManagerCompat notificationManager =  NotificationManagerCompat.from(context);
            // Notification id 1 is fixed, so each send replaces the previous watch notification
            // instead of adding another one.
            notificationManager.notify(1, notification);

            // The snackbar confirms only that notify was reached; a failure anywhere above skips
            // it through the outer catch.
            Snackbar.make(snackbarView, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {e.printStackTrace();}
    }
    boolean flagT=false, flagV=false;
    /**
     * Set in the constructor from the con argument. Many actions cast it to MainActivity, so with
     * any other Context those actions throw into their catch blocks and do nothing.
     */
    Context context;
    
    /**
     * Matches a single apostrophe as literal text. Every shopping-list read and write strips
     * apostrophes with it, so "cook's salt" is stored and looked up as "cooks salt".
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);


    /**
     * Draws an A4 recipe sheet: an optional square-cropped image, the title, duration and
     * servings, then ingredients and directions flowing over as many pages as needed, with the
     * footer text and launcher icon on the last page. It returns null below API 23; otherwise the
     * caller must write and close the returned document, which savePdf does.
     */
    private static PdfDocument createRecipePdf(String name, String totalTime, String serves, String attrText, Bitmap recipeImg, ArrayList<String> ingredientsArrayList, ArrayList<String> directionsArrayList,Context context){
        PdfDocument  myPdfDocument=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null or "-" value becomes a single space, so drawText always gets a string and no
            // lone dash is printed.
            if (serves == null || serves.equals("-")) serves = " ";
            if (totalTime == null || totalTime.equals("-")) totalTime = " ";
            // ISO A4 at 300 dpi with no margins; the resolution's id and label are free-form
            // strings. The page size below comes from the media size, not from the resolution.
            PrintAttributes printAttrs = new PrintAttributes.Builder().
                    setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                    setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                    setResolution(new PrintAttributes.Resolution("Exampleco", "print", 300, 300)).
                    setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                    build();
            myPdfDocument= new PrintedPdfDocument(context, printAttrs);
            // Mils are thousandths of an inch and PDF points are 1/72 inch. The integer division
            // truncates first: an A4 height of about 11690 mils gives 11 * 72 = 792 points and a
            // width of about 8270 mils gives 8 * 72 = 576, so pages come out 576 by 792 points.
            int a4Height = (printAttrs.getMediaSize().getHeightMils()/1000) * 72;
            int a4Width = (printAttrs.getMediaSize().getWidthMils()/1000) * 72;

            // The same PageInfo, with page number 1, is used for every page started below.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(a4Width, a4Height, 1).create();
            PdfDocument.Page myPage = myPdfDocument.startPage(pageInfo);
            Canvas canvas = myPage.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Text starts at baseline 80 when there is no image and at 280 when one is drawn.
            int y=80;
            if(recipeImg!=null) {
                // Crop the image to a centered square
                Bitmap bitmap;
                if(recipeImg.getWidth()>=recipeImg.getHeight()){
                    // Wider image: the square takes the full height and a horizontally centred
                    // slice; for example 800x600 gives an x offset of 400 - 300 = 100 and a
                    // 600x600 square. The else branch does the same vertically for a taller image.
                    bitmap=Bitmap.createBitmap(recipeImg,recipeImg.getWidth()/2-recipeImg.getHeight()/2,0,recipeImg.getHeight(),recipeImg.getHeight());

                }
                else{
                    bitmap=Bitmap.createBitmap(recipeImg,0,recipeImg.getHeight()/2-recipeImg.getWidth()/2,recipeImg.getWidth(),recipeImg.getWidth());

                }

                Rect imageRect = new Rect(50, 0, 800, 400);
                // Only the second bounds take effect: the square crop is scaled into the 450 by
                // 340 box from (50, 20) to (500, 360), so it is stretched to be wider than tall.
                imageRect.set(50, 20, 500, 360);
                canvas.drawBitmap(bitmap, null, imageRect, paint);
                y=50+230;
            }

            // Header lines sit at fixed offsets from y: title at y, duration at y + 40, servings
            // at y + 70 and the ingredients heading at y + 110; the duration and servings values
            // start at x 120, after their labels.
            paint.setTextSize(18);
            canvas.drawText(name, 50, y, paint);
            paint.setTextSize(14);
            canvas.drawText("Duration - ", 50, y + 40, paint);
            paint.setTextSize(14);
            canvas.drawText(totalTime, 120, y + 40, paint);
            paint.setTextSize(14);
            canvas.drawText("Serves   - ", 50, y + 70, paint);
            paint.setTextSize(12);
            canvas.drawText(serves, 120, y + 70, paint);

            paint.setTextSize(16);
            canvas.drawText("Ingredients required", 50, y+110, paint);

            // The first entry line is drawn 28 below this, so with no image the heading is at 190
            // and the first ingredient at 228; with an image those become 390 and 428.
            int lineY=y+20+100;
            // Ingredients, then the fixed heading text as a marker, then directions are walked as
            // one list; the marker is recognised by string equality in the loop below.
            ArrayList<String> entries= new ArrayList<>();
            entries.addAll(ingredientsArrayList);
            entries.add("Directions for Preparation");
            entries.addAll(directionsArrayList);
            for (int i = 0; i < entries.size(); i++) {
                try {
                    // Start a new page when the current one is full
                    if (!entries.get(i).equals("Directions for Preparation")&&((lineY > 690) || ((lineY > 635)&&( entries.size() == i+1))))
                    {
                        // The test uses lineY before this entry is drawn. Any entry moves to a new
                        // page once lineY is past 690; the last entry already moves past 635, so
                        // lineY 650 moves only the final entry. The heading marker never causes a
                        // break. A fresh page restarts lineY at 30.
                        myPdfDocument.finishPage(myPage);
                        myPage = myPdfDocument.startPage(pageInfo);
                        canvas = myPage.getCanvas();
                        lineY=20+10;
                    }
                    if (entries.get(i).equals("Directions for Preparation")) {
                        paint.setTextSize(16);
                        // The heading sits 44 below the previous line, and the next entry's first
                        // line lands 38 below the heading: 10 here plus the 28 every entry adds.
                        lineY += 22 + 22;
                        canvas.drawText("Directions for Preparation", 50, lineY, paint);
                        lineY += 10;

                    } else {

                        // Wrap long lines into chunks of 70 characters
                        if (entries.get(i).length() > 70) {
                            // Example: a 150-character line gives times = 150 / 70 + 1 = 3, drawn
                            // as characters 0-69 and 70-139, each followed by "-", then 140-149. A
                            // length that is an exact multiple of 70, such as 140, still gives 3,
                            // with a final empty chunk that takes one more 20-point step.
                            int times = (entries.get(i).length() / 70) + 1;
                            int start = 0;
                            int end = 70;
                            for (int j = 0; j < times; ) {
                                if (j == 0) {
                                    lineY = lineY + 28;
                                } else {
                                    lineY=lineY+20;

                                }
                                j++;
                                // Every chunk but the last ends in a hyphen and moves the
                                // 70-character window forward; the last chunk takes the rest of
                                // the string.
                                if (times != j) {
                                    String chunk = entries.get(i).substring(start, end) + "-";
                                    try {
                                        paint.setTextSize(14);
                                        canvas.drawText(chunk, 50, lineY, paint);
                                        start = start + 70;
                                        end = end + 70;
                                    } catch (Exception e) {
                                        // If drawing throws, break ends only this entry's
                                        // wrapping; the outer loop carries on with the next entry.
                                        break;
                                    }
                                } else {
                                    String chunk = entries.get(i).substring(start);
                                    try {
                                        paint.setTextSize(14);
                                        canvas.drawText(chunk, 50, lineY, paint);
                                    } catch (Exception e) {
                                        break;
                                    }
                                }

                            }
                        } else {
                            // Lines of up to 70 characters are drawn whole, 28 points below the
                            // previous one.
                            lineY = lineY + 28;
                            paint.setTextSize(14);
                            canvas.drawText(entries.get(i), 50, lineY, paint);
                        }
                    }
                }
                catch (Exception e){

                }
            }
            // Drawn once, on the last page at x 155 and y 770, after all entries; the caller
            // passes the recipe's web link as this text.
            paint.setTextSize(14);
            canvas.drawText(attrText, 155, 770, paint);

            try {
                // The launcher icon goes into a 60-point square at (260, 690); if the resource
                // cannot be decoded, the catch leaves the page without it.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), com.foodsearchx.R.mipmap.ic_launcher);
                Rect iconRect = new Rect(260, 690, 260 + 60, 690 + 60);

                canvas.drawBitmap(bmp, null, iconRect, null);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Finishes the last page; the document itself stays open for the caller to write and
            // close.
            myPdfDocument.finishPage(myPage);
        }
    return myPdfDocument;
    }
    /**
     * Writes the document to <name>.pdf in the app's external Downloads directory, replacing any
     * file of that name, and reports whether it worked. openPdfFile and printDocument rebuild the
     * same path from the recipe name, so name must be the recipe name for them to find the file.
     * Below API 23 it returns false without touching the document.
     */
    public boolean savePdf(String name, PdfDocument pdf ){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Log.d("RecipeRecyclerAdapter","saving to disc");
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name+".pdf");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    pdf.writeTo(out);
                } finally {
                    // The document is closed even when writing fails, so it cannot be written a
                    // second time after this call.
                    pdf.close();
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else return false;
    }


    /**
     * Builds a custom share chooser: one LabeledIntent per app that handles plain-text sends, each
     * given the body in the form that app gets, ordered so Bluetooth comes first and messaging
     * apps near the top. The first intent becomes the chooser's target and the rest its initial
     * intents. Failures anywhere end in the catch with no chooser shown.
     */
    public void shareRecipe() {

        try {

            Resources resources = context.getResources();
            // The link is built from the plain short code, without any "-fork" suffix.
            String link="http://recipes.example/recipe/"+ recipe.getShortCode();

            String emailBody = recipe.getRecipeName()+" \n" + context.getString(com.garrivia.chineseRecipesNew.R.string.share_recipe_message) + " " + context.getString(com.foodsearchx.R.string.app_name) + " \n" + link+" \n #recipebox";
            // For English the body is replaced by a shorter text with the recipe name quoted and
            // the link last; the subject below is the same in every language.
            if(BaseValues.selected_language.equals("en")) emailBody = "Enjoy '"+recipe.getRecipeName()+"' from "+context.getString(com.foodsearchx.R.string.app_name)+".  #recipebox \n"+link;
            String emailSubject = recipe.getRecipeName()+" "+context.getString(com.foodsearchx.R.string.app_name)+" #recipebox";

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            final PackageManager packageManager = context.getPackageManager();
            // Lists every activity that accepts a plain-text ACTION_SEND; each one then gets its
            // own explicit intent in the loop below.
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);

            List<LabeledIntent> intentList = new ArrayList<>();

            try{
                DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache());

            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < resInfo.size(); i++) {
                // Extract the label, append it, and repackage it in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);

                String packageName = ri.activityInfo.packageName;
                // Packages whose name contains any of these three fragments are left out of the
                // chooser entirely.
                if(packageName.contains("garrivia")||packageName.contains("translate")||packageName.contains("nfc"))
                    continue;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                // Two social-network package fragments get the body as plain text; two mail-app
                // fragments also get the subject and the message/rfc822 type; every other app gets
                // the plain-text body.
                if(packageName.contains("facebook")||packageName.contains("twitter")){

                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                }
                else {
                    if(packageName.contains("android.apps.inbox")||packageName.contains("android.gm")){
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                        intent.setType("message/rfc822");

                    }
                    else {
                        try {
                            intent.setType("text/plain");
                        } catch (Exception e) {
                            intent.setType("text/plain");
                            e.printStackTrace();
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, emailBody);


                    }
                }

                // Bluetooth goes first, messaging apps right after the first entry
                if(packageName.contains("bluetooth"))
                    intentList.add(0,new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
                else if(intentList.size() >0 && (packageName.contains("messaging")||packageName.contains("whatsapp")||packageName.contains("android.talk")
                        ||packageName.contains("com.facebook.orca")||packageName.contains("telegram.messenger")||packageName.contains("com.bsb.hike")
                        ||packageName.contains("viber.voip")||packageName.contains("com.tencent.mm")||packageName.contains("line.android")||packageName.contains(".android.talk"))) {
                    // Index 1 is used only when the list already has an entry, so the insert
                    // cannot go out of range. Later matches land ahead of earlier ones: with [A,
                    // M1], a second messaging app M2 gives [A, M2, M1], and a later Bluetooth
                    // entry at 0 pushes them all down one.
                    intentList.add(1,new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
                } else intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));

            }
            // The first entry becomes the chooser's target and is removed so it is not listed
            // twice among the extra intents. With no matching apps, get(0) throws and nothing is
            // shown.
            Intent chooserIntent =  Intent.createChooser(intentList.get(0),resources.getString(com.garrivia.chineseRecipesNew.R.string.share_Recipe));
            intentList.remove(0);

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,intentList.toArray( new LabeledIntent[ intentList.size() ] ));
            context.startActivity(chooserIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lists every ingredient in a dialog through ConverterListAdapter; tapping a row cancels the
     * dialog and opens the converter page for that ingredient. The row count passed in is the full
     * ingredient count.
     */
    public void showIngredients() {
        try{
            final Dialog dialog = new Dialog(context);
            try {
                // The title bar is removed before setContentView, which requestWindowFeature
                // requires; a failure only leaves the title in place.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }  catch(Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(true);
            dialog.setContentView(com.garrivia.chineseRecipesNew.R.layout.converter_chooser_list);


            ListView ingredientsListView = dialog.findViewById(com.garrivia.chineseRecipesNew.R.id.listView_ingredients);
            ConverterListAdapter converterListAdapter = new ConverterListAdapter(context, 1, recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(),dialog);

            ingredientsListView.setAdapter(converterListAdapter);

            dialog.show();


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Using AlertDialog.Builder
    public void showWatchPrompt() {
        // Continue turns off the first-use flag in both the stored preference and the static copy,
        // so later watch-button taps skip this prompt, then sends only when notification
        // permission is granted and the push_toggle preference, default true, is on. Cancel only
        // closes the dialog.
        try {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(com.garrivia.chineseRecipesNew.R.string.open_on_watch))
                    .setMessage(context.getString(com.garrivia.chineseRecipesNew.R.string.watch_tutorial))
                    .setPositiveButton(com.garrivia.chineseRecipesNew.R.string.continueButton, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                BaseValues.prefs.edit().putBoolean("firstWearNotification",false).apply();
                                BaseValues.firstWearNotification=Boolean.FALSE;

                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && context.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                    sendToWatch();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(com.garrivia.chineseRecipesNew.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .setIcon(com.garrivia.chineseRecipesNew.R.drawable.watch)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every position is its own view type, so RecyclerView hands onCreateViewHolder the position
     * itself and never reuses a holder for another position. The directions early return and the
     * one-way even-row colouring of ingredient rows depend on that.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Two-step click flags for the share, watch, print, meal-plan and converter buttons; see
     * animateClick for how the second call happens.
     */
    boolean shareClickPending;
    boolean watchClickPending;
    boolean printClickPending;
    boolean mealPlanClickPending;
    boolean converterClickPending;
    boolean directionsTitleSet;
    /**
     * relatedLoaded and exploreLoaded are set once a nested strip has its adapter, so later
     * rebinds of that row leave it as it is and never hide it.
     */
    boolean relatedLoaded;
    boolean exploreLoaded;
    int relatedEmpty;

    /**
     * Holder for the nutrition title row; the multiplycount case only casts it and binds nothing.
     */
    public static class MultiplyViewHolder extends RecyclerView.ViewHolder {
        public MultiplyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for the "optionsStartCooking" row. startCookingButton opens cooking mode and forkButton
     * starts the fork flow.
     */
    public static class CountViewHolder extends RecyclerView.ViewHolder {
        CardView startCookingButton;
        CardView forkButton;

        public CountViewHolder(View view) {
            super(view);
            startCookingButton = view.findViewById(R.id.favourite_button_layout);
            forkButton = view.findViewById(R.id.fork_button_layout);
        }
    }

    /*
     * ViewHolder class for the title of the ingredients section.
     */
    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public SubtitleViewHolder(View view) {
            super(view);
        }
    }

    /**
     * plusImage shows whether the ingredient is on the shopping list, ingredientLayout receives
     * the tap and ingredientBackground takes the even-row colour.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View view) {
            super(view);
            plusImage = view.findViewById(R.id.imagePlus);
            ingredientText = view.findViewById(R.id.ingretextPOP);
            ingredientLayout = view.findViewById(R.id.rel_ingretext);
            ingredientBackground = view.findViewById(R.id.rel_ingretextBG);
        }
    }

    /**
     * Holder for the "optionsMealPlan" row: the shopping-list, share, watch and print buttons.
     */
    public static class ActionsViewHolder extends RecyclerView.ViewHolder {
        TextView shoppingListLabel;
        RelativeLayout shareButtonLayout;
        RelativeLayout watchButtonLayout;
        RelativeLayout printButtonLayout;
        RelativeLayout shoppingListButtonLayout;
        ImageView shoppingListIcon;

        public ActionsViewHolder(View view) {
            super(view);
            shoppingListLabel = view.findViewById(R.id.recipe_count_label);
            shareButtonLayout = view.findViewById(R.id.converter_button_layout);
            watchButtonLayout = view.findViewById(R.id.follow_button_layout);
            printButtonLayout = view.findViewById(R.id.servings_button_layout);
            shoppingListButtonLayout = view.findViewById(R.id.favourite_button_layout);
            shoppingListIcon = view.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Holder for the "info" row: its title, name and description.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView nameView;
        public TextView descriptionView;
        LinearLayout infoLayout;
        View divider;

        public InfoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.commentsTitle);
            nameView = view.findViewById(R.id.commentsWriteNew);
            descriptionView = view.findViewById(R.id.infoTitleDesc);
            infoLayout = view.findViewById(R.id.comment_rel);
            divider = view.findViewById(R.id.cus_view_dir);
        }
    }

    /*
     * ViewHolder class for the title of the directions section.
     */
    public static class DirectionsTitleViewHolder extends RecyclerView.ViewHolder {

        public DirectionsTitleViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Binds by the row's type string. Each case casts holder to the class onCreateViewHolder built
     * for the same string, so the two switches must agree or the cast throws. Listeners are
     * reinstalled on every bind and read the adapter's fields when tapped.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        try {
            // Falls back to the ImageLoader singleton when no loader was passed to the
            // constructor.
            if (imageLoader == null) imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The string at this position selects the case; strings with no case here, such as
        // comments or mainVideo, bind nothing.
        String item = items.get(position);

        switch (item) {
            case "multiplycount": {
                try {
                    MultiplyViewHolder multiplyViewHolder = (MultiplyViewHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            }
            case "optionsStartCooking": {
                CountViewHolder countViewHolder = (CountViewHolder) holder;
                countViewHolder.startCookingButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // With newTransition the page opens through the NavController's
                            // web-view destination with a fade; otherwise a WebViewFragment
                            // replaces frame_container and goes on the back stack under "Cooking
                            // mode". Both paths carry the same URL, title and cookingmode flag.
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                // The URL is an encoded base address plus the plain short code, a
                                // flag hiding the page's toolbar and the shared parameters.
                                bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                navController.navigate(R.id.webViewFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                            } else {
                                Fragment cook_mode = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                cook_mode.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = fragmentManager
                                        .beginTransaction();
                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);
                                fragmentTransaction.replace(R.id.frame_container,
                                        cook_mode, "Cooking mode");
                                fragmentTransaction.addToBackStack("Cooking mode");
                                fragmentTransaction.commit();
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
                            // On the first fork the tutorial prompt shows: "yes" opens the slider
                            // tutorial and "no" goes straight to the import screen, and both clear
                            // the first-fork flag. Later forks get a plain continue or cancel
                            // prompt. Neither dialog can be dismissed by tapping outside it.
                            if (BaseValues.first_fork) {
                                dialog = new AlertDialog.Builder(context).create();
                                dialog.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                                dialog.setMessage(context.getString(R.string.fork_tutorial_promt));
                                final AlertDialog finalDialog = dialog;
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.share_no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                try {
                                                    finalDialog.cancel();
                                                    BaseValues.setFirstFork(false);
                                                    try {
                                                        BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // ImportActivity receives the short code with
                                                    // "&isnative=1" appended in the url extra and
                                                    // "nativeImport" as the source.
                                                    Intent i = new Intent(context, ImportActivity.class);
                                                    i.putExtra("title", context.getString(R.string.import_edit_title));
                                                    i.putExtra("source", "nativeImport");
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
                SubtitleViewHolder subtitleViewHolder = (SubtitleViewHolder) holder;

                break;

            }
            case "directionsTitle": {
                DirectionsTitleViewHolder directionsTitleViewHolder = (DirectionsTitleViewHolder) holder;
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

                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                try {

                    // relatedEmpty records that the list was empty or missing when this row first
                    // bound; it is only ever set to 1.
                    if ((recipes == null || recipes.size() == 0) && relatedEmpty == 0) {
                        relatedEmpty = 1;
                    }

                    // The strip needs more than two recipes: with zero, one or two the row is
                    // hidden on the first bind. Once loaded, later binds go through neither
                    // branch.
                    if (!relatedLoaded && (recipes != null && recipes.size() > 2)) {
                        categoryViewHolder.catRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        categoryViewHolder.catRecycler.setNestedScrollingEnabled(false);
                        categoryViewHolder.catRecycler.setAdapter(new RelatedRecipesAdapter(recipes));
                        relatedLoaded = true;
                    } else {
                        if (!relatedLoaded) {
                            try {
                                categoryViewHolder.catRelLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        categoryViewHolder.catRelLayout.setVisibility(View.GONE);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }

                break;

            }
            case "explore": {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                try {

                    // The cast is only a check: a non-MainActivity context throws here and the
                    // catch hides the row. The categories come from the static
                    // MainActivity.categories and, like related recipes, need more than two
                    // entries.
                    MainActivity mainActivity = (MainActivity) context;
                    if (MainActivity.categories != null && !exploreLoaded && MainActivity.categories.size() > 2) {
                        exploreLoaded = true;
                        try {
                            categoryViewHolder.catHeading.setText(context.getString(R.string.new_explore_recipes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        categoryViewHolder.catRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        categoryViewHolder.catRecycler.setNestedScrollingEnabled(false);
                        // The category list is passed by reference, so the strip shows whatever
                        // MainActivity.categories holds when it binds its cards.
                        categoryViewHolder.catRecycler.setAdapter(new RelatedCategoriesAdapter(MainActivity.categories));
                    } else {
                        if (!exploreLoaded) {
                            try {
                                categoryViewHolder.catRelLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        categoryViewHolder.catRelLayout.setVisibility(View.GONE);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                break;
            }
            case "cocktailItem": {

                CocktailViewHolder cocktailViewHolder = (CocktailViewHolder) holder;
                try {
                    // Each cocktail field follows the same rule: a null or empty value hides its
                    // card and value, otherwise the card is shown with the text.
                    if (recipe.getCocktailStrength() != null && !recipe.getCocktailStrength().isEmpty()) {
                        cocktailViewHolder.strengthCard.setVisibility(View.VISIBLE);
                        String s = recipe.getCocktailStrength();
                        // Each "% " gets a line break after it, so "40% ABV" is shown as "40% "
                        // over "ABV".
                        s= s.replace("% ", "% \n");

                        cocktailViewHolder.strengthValue.setText(s);
                    } else {
                        cocktailViewHolder.strengthValue.setVisibility(View.GONE);
                        cocktailViewHolder.strengthCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailOrigin() != null && !recipe.getCocktailOrigin().isEmpty()) {
                        cocktailViewHolder.originCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.originValue.setText(recipe.getCocktailOrigin());
                    } else {
                        cocktailViewHolder.originValue.setVisibility(View.GONE);
                        cocktailViewHolder.originCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailpot_size() != null && !recipe.getCocktailpot_size().isEmpty()) {
                        cocktailViewHolder.potSizeCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.potSizeValue.setText(recipe.getCocktailpot_size());
                    } else {
                        cocktailViewHolder.potSizeValue.setVisibility(View.GONE);
                        cocktailViewHolder.potSizeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailbaking_methods() != null && !recipe.getCocktailbaking_methods().isEmpty()) {
                        cocktailViewHolder.bakingMethodCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.bakingMethodValue.setText(recipe.getCocktailbaking_methods());
                    } else {
                        cocktailViewHolder.bakingMethodValue.setVisibility(View.GONE);
                        cocktailViewHolder.bakingMethodCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktaildiet_type() != null && !recipe.getCocktaildiet_type().isEmpty()) {
                        cocktailViewHolder.dietTypeCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.dietTypeValue.setText(recipe.getCocktaildiet_type());
                    } else {
                        cocktailViewHolder.dietTypeValue.setVisibility(View.GONE);
                        cocktailViewHolder.dietTypeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailCooking_difficulty() != null && !recipe.getCocktailCooking_difficulty().isEmpty()) {
                        cocktailViewHolder.difficultyCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.difficultyValue.setText(recipe.getCocktailCooking_difficulty());
                    } else {
                        cocktailViewHolder.difficultyValue.setVisibility(View.GONE);
                        cocktailViewHolder.difficultyCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Servings has no card of its own in this row; only its value view is hidden
                    // when the value is missing.
                    if (recipe.getServings() != null && !recipe.getServings().isEmpty()) {
                        cocktailViewHolder.servesValue.setText(recipe.getServings().toString());
                    } else {
                        cocktailViewHolder.servesValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Temperature is shown through its own layout, which is hidden as a whole when
                    // the value is missing.
                    if (recipe.getCocktailcooking_temperature() != null && !recipe.getCocktailcooking_temperature().isEmpty()) {
                        cocktailViewHolder.tempLayout.setVisibility(View.VISIBLE);
                        cocktailViewHolder.tempValueText.setText(recipe.getCocktailcooking_temperature().toString());
                    } else {
                        cocktailViewHolder.tempLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Without a description both the text and its heading are hidden.
                    if (recipe.getCocktailDescription() != null && !recipe.getCocktailDescription().isEmpty()) {
                        cocktailViewHolder.descriptionText.setText(recipe.getCocktailDescription().toString());
                    } else {
                        cocktailViewHolder.descriptionText.setVisibility(View.GONE);
                        cocktailViewHolder.headingText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailEquipment() != null && !recipe.getCocktailEquipment().isEmpty()) {
                        // Equipment is a comma-separated string, split without trimming: "shaker,
                        // strainer" gives "shaker" and " strainer" with its leading space, one row
                        // each.
                        String[] equipmentParts = recipe.getCocktailEquipment().split(",");
                        ArrayList<String> equipmentItems = new ArrayList<>();
                        int count = 0;
                        while (count < equipmentParts.length) {

                            equipmentItems.add(count, equipmentParts[count]);

                            count++;
                        }
                        cocktailViewHolder.equipmentList.setLayoutManager(new LinearLayoutManager(context)); // Recyclerview linear layout Manager
                        cocktailViewHolder.equipmentList.setNestedScrollingEnabled(false);
                        // A new EquipmentAdapter is set on every bind, since this row keeps no
                        // loaded flag.
                        cocktailViewHolder.equipmentList.setAdapter(new EquipmentAdapter(equipmentItems));
                    } else {
                        cocktailViewHolder.equipmentHeadingText.setVisibility(View.GONE);
                        cocktailViewHolder.equipmentList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "dmca": {
                try {
                    ReportViewHolder reportViewHolder = (ReportViewHolder) holder;

                    reportViewHolder.reportLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Recipe Reported", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Opens the report page for this recipe's plain short code in the
                                // web view, by navigation or by fragment transaction, in the same
                                // two ways as cooking mode.
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                    navController.navigate(R.id.webViewFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                } else {
                                    Fragment report_mode = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                    report_mode.setArguments(bundle);
                                    FragmentTransaction fragmentTransaction = fragmentManager
                                            .beginTransaction();
                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right);
                                    fragmentTransaction.replace(R.id.frame_container,
                                            report_mode, "Report recipe");
                                    fragmentTransaction.addToBackStack("Report recipe");
                                    fragmentTransaction.commit();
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
                InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                try {
                    // The attributes come from getInfoJson, which AttributesLoadTask fills through
                    // setInfoJson; while it returns null the row keeps its layout defaults.
                    if (recipe.getInfoJson() != null) {
                        boolean anyFieldShown = false;
                        try {
                            // getString throws when a key is missing, so each of title, name and
                            // desc is shown only when present, and a missing one leaves only its
                            // own view untouched.
                            if (recipe.getInfoJson().getString("title") != null) {
                                infoViewHolder.titleView.setText(recipe.getInfoJson().getString("title"));
                                infoViewHolder.infoLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.titleView.setVisibility(View.VISIBLE);
                                anyFieldShown = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (recipe.getInfoJson().getString("name") != null) {
                                infoViewHolder.nameView.setText(recipe.getInfoJson().getString("name"));
                                infoViewHolder.infoLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.nameView.setVisibility(View.VISIBLE);
                                anyFieldShown = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (recipe.getInfoJson().getString("desc") != null) {
                                infoViewHolder.descriptionView.setText(recipe.getInfoJson().getString("desc"));
                                infoViewHolder.infoLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.descriptionView.setVisibility(View.VISIBLE);
                                anyFieldShown = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The tap target and divider are set up only when at least one field was
                        // shown.
                        if (anyFieldShown) {
                            try {
                                infoViewHolder.infoLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The deeplink key is read at tap time; without it
                                            // getString throws and the tap does nothing.
                                            if (recipe.getInfoJson().getString("deeplink") != null) {
                                                ((MainActivity) context).openDeeplink(recipe.getInfoJson().getString("deeplink"), "", false, navController);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                    }
                                });

                                infoViewHolder.divider.setVisibility(View.VISIBLE);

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
                ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
                // Bottom share button: shares at once, with no two-step animation, and logs the
                // share both to the app's analytics and as a share event on MainActivity's
                // analytics.
                shareViewHolder.shareView.setOnClickListener(new OnClickListener() {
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
                            ((MainActivity) context).analytics.logEvent("share", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
            case "composition": {
                try {
                NutritionViewHolder nutritionViewHolder = (NutritionViewHolder) holder;
                    // Values are parsed as whole grams; non-integer text such as "12.5" or "12 g"
                    // throws and the catch leaves all three bars unset.
                    int carbInGrams = 0, proteinInGrams = 0, fatInGrams = 0;
                    int carbInCal = 0, proteinInCal = 0, fatInCal = 0;
                    boolean isCarbExist = false, isProteinExist = false, isFatExist = false;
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
                    // Calories per gram: 4 for carbohydrate and protein, 9 for fat.
                    carbInCal = carbInGrams * 4;
                    proteinInCal = proteinInGrams * 4;
                    fatInCal = fatInGrams * 9;
                    int total = carbInCal + proteinInCal + fatInCal;

                if (isCarbExist) {

                    // Example: 30 g carbs, 20 g protein and 10 g fat give 120, 80 and 90 kcal,
                    // total 290; carbs 12000 / 290 = 41 and protein 8000 / 290 = 27, both rounded
                    // down. If all three are zero, total is 0, the division throws and nothing is
                    // set.
                    int percent = ((carbInCal * 100) / total);

                    nutritionViewHolder.carbsPercentage.setText(percent + "%");
                    nutritionViewHolder.carbsProgress.setProgress(percent);
                }
                if (isProteinExist) {
                    int percent = ((proteinInCal * 100) / total);
                    nutritionViewHolder.proteinPercentage.setText(percent + "%");
                    nutritionViewHolder.proteinProgress.setProgress(percent);
                }
                if (isFatExist) {
                    // Fat takes the remainder so the three shown percentages add to 100: in the
                    // example above 100 - (41 + 27) = 32, where 9000 / 290 alone would give 31.
                    int percent = 100 - (((carbInCal * 100) / total) + ((proteinInCal * 100) / total));

                    nutritionViewHolder.fatPercentage.setText(percent + "%");
                    nutritionViewHolder.fatProgress.setProgress(percent);
                }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "calorie": {
                try {
                    NutritionSummaryViewHolder nutritionSummaryViewHolder = (NutritionSummaryViewHolder) holder;
                    // Each summary value is shown as the raw string, or its view is hidden when
                    // the value is null or empty.
                    if (recipe.getCalValue() != null && !recipe.getCalValue().isEmpty()) {
                        nutritionSummaryViewHolder.caloriesValue.setText(recipe.getCalValue());
                    } else {
                        nutritionSummaryViewHolder.caloriesValue.setVisibility(View.GONE);
                    }
                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        nutritionSummaryViewHolder.proteinValue.setText(recipe.getProtValue());
                    } else {
                        nutritionSummaryViewHolder.proteinValue.setVisibility(View.GONE);
                    }
                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        nutritionSummaryViewHolder.fatValue.setText(recipe.getFatValue());
                    } else {
                        nutritionSummaryViewHolder.fatValue.setVisibility(View.GONE);
                    }
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        nutritionSummaryViewHolder.carbsValue.setText(recipe.getCarbValue());
                    } else {
                        nutritionSummaryViewHolder.carbsValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }


            case "directions": {

                DirectionsViewHolder directionsViewHolder = (DirectionsViewHolder) holder;
                // Steps are added only once: a holder that already has children returns straight
                // away. Because each position has its own view type, this holder only ever serves
                // this row. The return also leaves onBindViewHolder entirely rather than just this
                // case.
                if (directionsViewHolder.directionsLayout.getChildCount() > 0) {
                    return;
                }

                directionsViewHolder.directionsLayout.removeAllViews();

                int i = 0;
                // One step view is inflated per direction, in order, into the holder's container.
                while (i < recipe.getDirectionsArrayList().size()) {

                    ViewGroup stepLayout = (ViewGroup) LayoutInflater.from(context).inflate(
                            R.layout.new_directions_text_single, directionsViewHolder
                                    .directionsLayout, false);
                    TextView stepTextView = stepLayout.findViewById(R.id.ingretextPOP1212);
                    TextView stepNumberView = stepLayout.findViewById(R.id.ingreCount);

                    stepTextView.setText(recipe.getDirectionsArrayList().get(i));


                    // i is increased before the number is set, so steps are numbered from 1.
                    i++;
                    stepNumberView.setText(i + "");
                    directionsViewHolder.directionsLayout.addView(stepLayout);

                }


                break;

            }

            case "RelatedTitle": {

                RelatedTitleViewHolder relatedTitleViewHolder = (RelatedTitleViewHolder) holder;
                // The subtitle uses a null-or-empty test, while the related strip itself appears
                // only with more than two recipes.
                if (recipes == null || recipes.size() <= 0) {
                    relatedTitleViewHolder.subtitle.setVisibility(View.GONE);
                } else {
                    relatedTitleViewHolder.subtitle.setVisibility(View.VISIBLE);
                }
                break;

            }
            case "ingredients": {
                IngredientViewHolder ingredientViewHolder = (IngredientViewHolder) holder;

                // The adapter position maps to the ingredient index through ingredientIndexes, and
                // that index selects both the flag and the ingredient text.
                if (ingredientAdded.get(ingredientIndexes.get(position)) == true) {
                    ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                } else {
                    ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                }
                ingredientViewHolder.ingredientText.setText(recipe.getIngredientsArrayList().get(ingredientIndexes.get(position)));
                // Only even ingredient indexes are coloured and nothing resets the colour, which
                // holds because the holder never serves another position.
                if (ingredientIndexes.get(position) % 2 == 0) {
                    ingredientViewHolder.ingredientBackground.setBackgroundColor(context.getResources().getColor(R.color.new_even_color));
                }
                ingredientViewHolder.ingredientLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Opened just for this tap; every step below runs against this one
                            // connection.
                            commentsDataSource.open();
                            // A tap flips the ingredient's shopping-list state. If it is already
                            // stored for this recipe name it is deleted, otherwise it is created.
                            // Like the other paths it uses the text with apostrophes stripped.
                            // The icon and ingredientAdded are updated to match.
                            if (commentsDataSource.checkDuplicate(QUOTE_PATTERN.matcher(recipe.getIngredientsArrayList().get(ingredientIndexes.get(position))).replaceAll(""), recipe.getRecipeName())) {
                                ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                                commentsDataSource.deleteComment(recipe.getRecipeName(), QUOTE_PATTERN.matcher(recipe.getIngredientsArrayList().get(ingredientIndexes.get(position))).replaceAll(""));
                                ingredientAdded.set(ingredientIndexes.get(position), false);
                                Snackbar.make(snackbarView, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT).show();

                                try {
                                    // The server is told with the unstripped ingredient text and
                                    // false for removal.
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
                                ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                                commentsDataSource.createComment(QUOTE_PATTERN.matcher(recipe.getIngredientsArrayList().get(ingredientIndexes.get(position))).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                ingredientAdded.set(ingredientIndexes.get(position), true);
                                // The added snackbar's action opens the shopping list, by
                                // navigation or by fragment transaction with the shopping-list
                                // title on the back stack.
                                Snackbar.make(snackbarView, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (BaseValues.newTransition) {
                                                navController.navigate(R.id.shoppingFragmentDestination, null, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                            } else {
                                                FragmentTransaction fragmentTransaction = fragmentManager
                                                        .beginTransaction();
                                                ShoppingList shoppingListFragment = new ShoppingList();
                                                try {
                                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                                            android.R.anim.slide_out_right);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                fragmentTransaction.replace(R.id.frame_container,
                                                        shoppingListFragment);
                                                fragmentTransaction.addToBackStack(BaseValues.shoppingListTitle);
                                                fragmentTransaction.commit();
                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show();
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
                        // close runs after the try, so the store is closed even when the toggle
                        // throws.
                        commentsDataSource.close();
                    }
                });

                break;

            }
            case "nativead": {

                try {
                    NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                    // The docked image URL is read from the RecipeFragment at bind time, while the
                    // deeplink and dock type are read when the card is tapped.
                    imageLoader.displayImage(recipeFragment.dockImageUrl, nativeAdViewHolder.nativeAdImage, noPlaceholderImageOptions);
                    nativeAdViewHolder.nativeAdLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                String deeplink = recipeFragment.dockDeeplink;
                                // For a cookingmode dock the recipe's short code is added as a
                                // query parameter: with a "?" already in the deeplink it is
                                // appended as "&code=", otherwise as "?code=".
                                if (recipeFragment.dockType != null && recipeFragment.dockType.equals("cookingmode") && deeplink != null) {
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
                    recipeViewHolder.recipeNameText.setText(recipe.getRecipeName());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    try {
                        // The duration is set first; the servings check below may overwrite it.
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

                        // Servings count when not null, empty, "-" or "null" in any case. Example:
                        // "30 min" and "4" give "30 min | Serves 4"; an empty duration gives
                        // "Serves 4".
                        if (recipe.getServings() != null && !recipe.getServings().equals("-") && !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null")) {
                            if (recipe.getDuration() == null || recipe.getDuration().equals("")) {
                                recipeViewHolder.timeText.setText("Serves " + recipe.getServings());
                            } else {
                                recipeViewHolder.timeText.setText(recipe.getDuration() + " | " + "Serves " + recipe.getServings());

                            }
                        }
                        // When duration and servings are both null or empty, the app name fills
                        // the line instead.
                        if ((recipe.getDuration() == null || recipe.getDuration().equals("")) && (recipe.getServings() == null || recipe.getServings().equals(""))) {
                            recipeViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        }
                    } catch (Exception e1) {
                        recipeViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        e1.printStackTrace();
                    }
                    // Opened readable just for the heart icon and closed right after; a failure
                    // leaves the icon as laid out.
                    dbOperations.openReadable();
                    // The database is opened only to read the favourite state.
                    if (dbOperations.isFavourited(recipe)) {
                        recipeViewHolder.favouriteImage.setImageResource(R.drawable.favred);
                    } else {
                        recipeViewHolder.favouriteImage.setImageResource(R.drawable.mt_favoutline);
                    }
                    dbOperations.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    recipeViewHolder.ratingBar.setRating(recipe.getRating());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                recipeViewHolder.favouriteImage.setTag("favfav");


                recipeViewHolder.favouriteLayout.setOnClickListener(new OnClickListener() {
                    // Launches the Play rating prompt only when the request task succeeded; the
                    // flow's result is ignored.
                    void launchReview(ReviewManager manager, Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(result -> {
                            });
                        }
                    }

                    // the first tap only animates, the second one toggles the favourite
                    @Override
                    public void onClick(View v) {
                        Log.d("fawefa", "itempremium: " + isFavouriteView);
                        // In the favourites view the button opens the premium dialog at once, with
                        // no animation step.
                        if (isFavouriteView) {
                            try {
                                Dialog premiumDL = new PremiumDialog(context, recyclerView, activity);
                                premiumDL.create();
                                premiumDL.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (favouriteClickPending) {

                            // This is the call animateClick makes after the fade: the flag is
                            // cleared first, so the next real tap starts a new two-step cycle.
                            favouriteClickPending = false;
                            try {
                                // The heart image is disabled during the work and enabled again at
                                // the end of this branch.
                                recipeViewHolder.favouriteImage.setEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Both MainActivity statics are set whether the recipe is being
                                // added or removed.
                                MainActivity.favouritesChanged = true;
                                MainActivity.favouritesDirty = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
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
                                // Opened writable for the isFavourited check and the local writes,
                                // and closed after either branch has built its collections bar.
                                dbOperations.openWritable();

                                Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false));
                                Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
                                Log.d("fawefa", "monthlySubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
                                Log.d("fawefa", "sixMonthSubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false));
                                Log.d("fawefa", "favRecipeCount: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0));


                                // The stored state decides the action: not favourited means add,
                                // favourited means show the bar that offers removal.
                                if (!dbOperations.isFavourited(recipe)) {
                                    try {
                                        // The first favourite is always free: premium is required
                                        // only when favRecipeCount is 1 or more and none of the
                                        // five purchase or subscription flags is set. Example:
                                        // count 0 adds the favourite; count 3 with every flag
                                        // false shows PremiumDialog and adds nothing.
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
                                            // Adding: icon first, then the counter, then the local
                                            // row with 0 as its last argument, then the server
                                            // call whose success writes the row again with 1.
                                            recipeViewHolder.favouriteImage.setImageResource(R.drawable.favred);

                                            try {
                                                // favRecipeCount grows by one for each favourite
                                                // added here and shrinks by one for each removal
                                                // confirmed below; the premium gate above reads it.
                                                int test=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getInt("favRecipeCount",0);
                                                test++;
                                                context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit().putInt("favRecipeCount",test).apply();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            dbOperations.insertFavourite(recipe, 1, 0);
                                            String message = context.getString(R.string.fav_set_message);
                                            // BaseValues.favcount is read before IncrFavCount, so
                                            // while fewer than two favourites had been counted the
                                            // snackbar uses the offline-save message.
                                            if (BaseValues.favcount < 2) {
                                                message = context.getString(R.string.save_fav_offline);
                                            }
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
                                                // After adding, the collections bar is rebuilt from
                                                // scratch: the old tiles removed, the scroll reset
                                                // to the start, its label set to cancel, then a
                                                // create-new tile followed by one tile per stored
                                                // collection.
                                                final LinearLayout collectionsLayout = ((MainActivity) context).collectionsBar
                                                        .findViewById(R.id.linCollections);
                                                try {
                                                    collectionsLayout.removeAllViews();
                                                    HorizontalScrollView h_view = ((MainActivity) context).collectionsBar
                                                            .findViewById(R.id.horizontal_scroll1);
                                                    h_view.scrollTo(0, 0);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                final TextView barLabel = ((MainActivity) context).collectionsBar
                                                        .findViewById(R.id.catHeading2);
                                                final RelativeLayout barLabelLayout = ((MainActivity) context).collectionsBar
                                                        .findViewById(R.id.cat_rel22);
                                                barLabel.setText(R.string.cancel);
                                                LayoutInflater inflater = LayoutInflater
                                                        .from(context);
                                                // Tapping the label hides the bar and shows the
                                                // favourite snackbar, whose action opens the
                                                // collections list; the message chosen above is
                                                // carried in as fmessage.
                                                barLabelLayout
                                                        .setOnClickListener(new OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                try {
                                                                    ((MainActivity) context).hideCollectionsBar(true);
                                                                    Snackbar.make(recipeViewHolder.mainImage, fmessage, Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_all), new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            try {
                                                                                if (BaseValues.newTransition) {
                                                                                    Bundle bundle = new Bundle();
                                                                                    // The same Category, named and keyed by the
                                                                                    // collections string, is passed on both navigation
                                                                                    // paths with type "collections".
                                                                                    Category category = new Category();
                                                                                    category.setDbname(context.getString(R.string.collections));
                                                                                    category.setName(context.getString(R.string.collections));
                                                                                    bundle.putSerializable("category", category);
                                                                                    bundle.putString("type", "collections");
                                                                                    navController.navigate(R.id.collectionFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                                                } else {
                                                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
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
                                                                                    fragmentTransaction.replace(R.id.frame_container,
                                                                                            fragment, context.getString(R.string.fav_tiles));
                                                                                    fragmentTransaction.addToBackStack(category.getName());
                                                                                    fragmentTransaction.commit();
                                                                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                                                                }
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }
                                                                    }).show();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        });

                                                try {
                                                    // Both lists are read fresh so the ticks match the
                                                    // database; a failed or null name lookup becomes an
                                                    // empty list, so contains() below still works.
                                                    collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (collectionNames == null) {
                                                    collectionNames = new ArrayList<>();
                                                }
                                                collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                                                try {
                                                    // The create-new tile stays first, with a plus and
                                                    // the grey layer; tapping it hides the bar and asks
                                                    // for login first when needed, otherwise opens
                                                    // showCollectionsDialog.
                                                    ViewGroup tile = (ViewGroup) inflater.inflate(
                                                            R.layout.collections_card, collectionsLayout,
                                                            false);
                                                    tile.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                    ((TextView) tile.findViewById(R.id.dishname)).setText(R.string.createNewCollection);
                                                    tile.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                    tile.setOnClickListener(new OnClickListener() {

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
                                                    collectionsLayout.addView(tile);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // inflate all collection tiles //
                                                for (int i = 0;
                                                     i < collections.size(); i++) {
                                                    // Each tile is inflated without attaching it and
                                                    // added at the end of the loop body, after its
                                                    // listeners are set.
                                                    ViewGroup tile = (ViewGroup) inflater.inflate(
                                                            R.layout.collections_card, collectionsLayout,
                                                            false);
                                                    try {

                                                        // A value containing ".jpg", ".webp" or "http" is
                                                        // loaded as an image URL; anything else is looked up
                                                        // as a drawable name in this package, and the
                                                        // collection's own resource id is used when that
                                                        // lookup throws.
                                                        if (collections.get(i).getImgUrl() != null && !collections.get(i).getImgUrl().isEmpty() && (
                                                                collections.get(i).getImgUrl().toLowerCase().contains(".jpg") || collections.get(i).getImgUrl().toLowerCase().contains(".webp") || collections.get(i).getImgUrl().toLowerCase().contains("http"))) {
                                                            imageLoader.displayImage(collections.get(i).getImgUrl(), (ImageView) tile.findViewById(R.id.thumb1));
                                                        } else {
                                                            try {
                                                                String resName = collections.get(i).getImgUrl();
                                                                int resID = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                                                                ((ImageView) tile.findViewById(R.id.thumb1)).setImageResource(resID);
                                                            } catch (Exception e) {
                                                                ((ImageView) tile.findViewById(R.id.thumb1)).setImageResource(collections.get(i).getImgResource());
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    ((TextView) tile.findViewById(R.id.dishname))
                                                            .setText(collections.get(i).getName());
                                                    tile.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                                    tile.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                    // Collections that already hold the recipe show the
                                                    // tick and the grey layer.
                                                    if (collectionNames.contains(collections.get(i).getName())) {
                                                        tile.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                        ((ImageView) tile.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                        tile.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                    }


                                                    // The index is copied into a final local so each
                                                    // tile's listener keeps its own collection.
                                                    final int itemIndex = i;

                                                    tile.findViewById(R.id.thumb1_card).setOnClickListener(new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                // Any tile tap turns the bar label from cancel to
                                                                // done, whatever the tap changes.
                                                                barLabel.setText(R.string.done_label);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {

                                                            boolean collectionSelect = false;
                                                            String timeStamp = String.valueOf(System.currentTimeMillis());
                                                            // A tap toggles membership: a ticked collection
                                                            // loses the recipe and its tick, an unticked one
                                                            // gains it with the current time stamp. The name
                                                            // list is updated first, so the sync below sends the
                                                            // new state.
                                                            if (collectionNames.contains(collections.get(itemIndex).getName())) {
                                                                collectionSelect = false;
                                                                collectionNames.remove(collections.get(itemIndex).getName());
                                                                ((ImageView) tile.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                tile.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                                tile.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                                baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(itemIndex).getName(), recipe.getShort_code_original());
                                                            } else {
                                                                collectionSelect = true;
                                                                collectionNames.add(collections.get(itemIndex).getName());
                                                                ((ImageView) tile.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                tile.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                                tile.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                                baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(itemIndex).getName(), recipe.getShort_code_original(),
                                                                        recipe.getImgUrl(), recipe.getRecipeName(), timeStamp);
                                                            }

                                                            // Mode 1 for an addition records the collection as
                                                            // synced on success; a removal sends mode 0.
                                                            syncCollections(recipe, collectionNames, collections.get(itemIndex).getName(), collectionSelect ? 1 : 0, timeStamp);

                                                            }
                                                            catch (Exception e){
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });

                                                    // Tiles follow the order readAllCollections
                                                    // returned, after the create-new tile.
                                                    collectionsLayout.addView(tile);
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
                                        // recipeFavCount is stored again with one added only while
                                        // it is below 10, and the rating prompt is requested when
                                        // the new value is 1 or 5. This runs after every add
                                        // attempt, including one stopped by the premium dialog,
                                        // and stops counting at 10.
                                        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                            int favCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) + 1;
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("recipeFavCount", favCount).apply();
                                            if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 5
                                                    || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 1) {
                                                ReviewManager manager = ReviewManagerFactory.create(context);
                                                manager.requestReviewFlow().addOnCompleteListener(task -> launchReview(manager, task));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Already favourited: the same kind of collections bar is
                                    // built, but its label reads remove and tapping it can
                                    // unfavourite the recipe.
                                    try {
                                        final LinearLayout collectionsLayout = ((MainActivity) context).collectionsBar
                                                .findViewById(R.id.linCollections);
                                        try {
                                            collectionsLayout.removeAllViews();
                                            HorizontalScrollView h_view = ((MainActivity) context).collectionsBar
                                                    .findViewById(R.id.horizontal_scroll1);
                                            h_view.scrollTo(0, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        final TextView barLabel = ((MainActivity) context).collectionsBar
                                                .findViewById(R.id.catHeading2);
                                        final RelativeLayout barLabelLayout = ((MainActivity) context).collectionsBar
                                                .findViewById(R.id.cat_rel22);
                                        barLabel.setText(R.string.remove);

                                        LayoutInflater inflater = LayoutInflater
                                                .from(context);
                                        barLabelLayout
                                                .setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        // done is true only when the recipe is still in at
                                                        // least one collection and a tile tap has set the
                                                        // label to done; then the tap just hides the bar.
                                                        // Otherwise a confirmation asks whether to remove
                                                        // the favourite.
                                                        boolean done = false;
                                                        try {
                                                            if (baseValues.db_sqlite_operations_collections
                                                                    .getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0) {
                                                                done = barLabel.getText().toString().equals(context.getString(R.string.done_label)) ? true : false;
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
                                                                                            // Confirming removal lowers favRecipeCount by one,
                                                                                            // so the premium gate counts one favourite fewer.
                                                                                            int f = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0);
                                                                                            f--;
                                                                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", f).apply();
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                        try {
                                                                                            recipeViewHolder.favouriteImage.setImageResource(R.drawable.mt_favoutline);
                                                                                            // The local row is written with status 0 first, then
                                                                                            // the server is told, then the recipe leaves every
                                                                                            // collection and syncCollections sends an empty
                                                                                            // list.
                                                                                            dbOperations.insertFavourite(recipe, 0, 0);
                                                                                            Snackbar.make(snackbarView, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                                                                                            BaseValues.refresh_favourites = true;
                                                                                            setFavourite(0, recipe);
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

                                                            // The bar hides right after the dialog is shown,
                                                            // without waiting for an answer.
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
                                            // As in the add branch, the lists are read fresh and a
                                            // null name list becomes empty.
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
                                            ViewGroup tile = (ViewGroup) inflater.inflate(
                                                    R.layout.collections_card, collectionsLayout,
                                                    false);
                                            tile.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                            ((TextView) tile.findViewById(R.id.dishname)).setText(context.getString(R.string.createNewCollection));
                                            tile.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                            tile.setOnClickListener(new OnClickListener() {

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
                                            collectionsLayout.addView(tile);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        for (int i = 0;
                                             i < collections.size(); i++) {
                                            ViewGroup tile = (ViewGroup) inflater.inflate(
                                                    R.layout.collections_card, collectionsLayout,
                                                    false);
                                            try {


                                                if (collections.get(i).getImgUrl() != null && !collections.get(i).getImgUrl().isEmpty() && (
                                                        collections.get(i).getImgUrl().toLowerCase().contains(".jpg") || collections.get(i).getImgUrl().toLowerCase().contains(".webp") || collections.get(i).getImgUrl().toLowerCase().contains("http"))) {
                                                    imageLoader.displayImage(collections.get(i).getImgUrl(), (ImageView) tile.findViewById(R.id.thumb1));
                                                } else {
                                                    try {
                                                        String resName = collections.get(i).getImgUrl();
                                                        int resID = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                                                        ((ImageView) tile.findViewById(R.id.thumb1)).setImageResource(resID);
                                                    } catch (Exception e) {
                                                        ((ImageView) tile.findViewById(R.id.thumb1)).setImageResource(collections.get(i).getImgResource());
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ((TextView) tile.findViewById(R.id.dishname)).setText(collections.get(i).getName());
                                            tile.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                            tile.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                            // Collections already holding the recipe start ticked,
                                            // so the label logic below starts from the real
                                            // membership.
                                            if (collectionNames.contains(collections.get(i).getName())) {
                                                tile.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                ((ImageView) tile.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                tile.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                            }


                                            final int itemIndex = i;
                                            tile.findViewById(R.id.thumb1_card).setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        boolean collectionSelect = false;
                                                        String timeStamp = String.valueOf(System.currentTimeMillis());
                                                        // Same toggle as in the add branch, but without
                                                        // switching the label first; the label is set from
                                                        // the resulting list below.
                                                        if (collectionNames.contains(collections.get(itemIndex).getName())) {
                                                            collectionSelect = false;
                                                            collectionNames.remove(collections.get(itemIndex).getName());
                                                            ((ImageView) tile.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                            tile.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                            tile.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                            baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(itemIndex).getName(), recipe.getShort_code_original());
                                                        } else {
                                                            collectionSelect = true;
                                                            collectionNames.add(collections.get(itemIndex).getName());
                                                            ((ImageView) tile.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                            tile.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                            tile.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                            baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(itemIndex).getName(), recipe.getShort_code_original(),
                                                                    recipe.getImgUrl(), recipe.getRecipeName(), timeStamp);
                                                        }

                                                        syncCollections(recipe, collectionNames, collections.get(itemIndex).getName(), collectionSelect ? 1 : 0, timeStamp);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        // Here the label tracks membership: remove while the
                                                        // recipe is in no collection, done otherwise, which
                                                        // the label tap reads.
                                                        if (collectionNames.size() == 0) {
                                                            barLabel.setText(R.string.remove);
                                                        } else {
                                                            barLabel.setText(R.string.done_label);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            collectionsLayout.addView(tile);
                                        }
                                        ((MainActivity) context).hideCollectionsBar(false);

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }
                                // Closes the connection opened at the start of this branch; an
                                // exception above skips it through the catch.
                                dbOperations.close();

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            try {
                                recipeViewHolder.favouriteImage.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // First call: mark the click pending and fade the button;
                                // animateClick clicks it again when the fade ends.
                                favouriteClickPending = true;
                                animateClick(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                try {
                    // The image view's tag holds the URL last requested for it, so rebinding with
                    // the same URL does not reload the image.
                    if (recipeViewHolder.mainImage.getTag() == null || !recipeViewHolder.mainImage.getTag().equals(recipe.getImgUrl())) {
                        if (!imageLoadPending) {
                            // Offline, with the full image absent from the disk cache, the
                            // thumbnail URL is loaded instead and also stored as the recipe's
                            // image URL, so later getImgUrl calls, such as the collection writes,
                            // get the thumbnail.
                            if (!BaseValues.isOnline(context, false) && DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) == null) {
                                imageLoader.displayImage(recipe.getThumb_url(), recipeViewHolder.mainImage, imageOptions);
                                try {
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


                // servingInt stays 1 and servingsParsed true unless parsing throws below.
                int servingInt = 1;
                boolean servingsParsed = true;
                try {
                    // Every non-digit is stripped before parsing, so "Serves 4" gives 4 and "2-3"
                    // gives 23. A null servings value, or one with no digits at all, ends in the
                    // catch, which clears servingsParsed.
                    servingInt = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
                } catch (Exception e) {

                    servingsParsed = false;
                }

                // The servings control is hidden unless the language is English and a count above
                // zero parsed; for example "Serves 4" keeps it, while "a few" or "0" hides it.
                if (!BaseValues.selected_language.equals("en") || !servingsParsed || servingInt == 0) {
                    recipeViewHolder.servingsLayout.setVisibility(View.INVISIBLE);
                }
                if (!BaseValues.selected_language.equals("en")) recipeViewHolder.servingsLayout.setVisibility(View.INVISIBLE);

                // Converter button: the first call animates, and the repeat from animateClick
                // opens the ingredient chooser.
                recipeViewHolder.converterLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!converterClickPending) {
                                try {
                                    converterClickPending = true;
                                    animateClick(v);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                converterClickPending = false;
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
                            // The meal-plan button follows the favourite button's pattern: premium
                            // dialog in the favourites view, otherwise two-step, then login when
                            // needed or the add-to-meal-plan screen with the recipe passed
                            // serialised.
                            if (isFavouriteView) {
                                Dialog premiumDL = new PremiumDialog(context, recyclerView, activity);
                                premiumDL.create();
                                premiumDL.show();
                            } else {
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
                                                bundle.putSerializable("recipe", recipe);
                                                navController.navigate(R.id.addtomealPlanFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                            } else {
                                                FragmentTransaction fragmentTransaction = fragmentManager
                                                        .beginTransaction();
                                                Fragment fragment = new AddToMealPlannerFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("recipe", recipe);

                                                fragment.setArguments(bundle);
                                                fragmentTransaction.replace(R.id.frame_container,
                                                        fragment);
                                                try {
                                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                } catch (Exception e) {

                                                    e.printStackTrace();
                                                }
                                                // The back-stack entry is named with the meal-plan
                                                // title from BaseValues.
                                                fragmentTransaction.addToBackStack(BaseValues.sheduleMealTitle);
                                                fragmentTransaction.commit();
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
                // The parsed count and whether it parsed are handed to the listener.
                // servingInt stays 1 when parsing failed.
                recipeViewHolder.servingsLayout.setOnClickListener(new ServingsClickListener(this, servingInt, servingsParsed));
                break;

            }

            case "optionsMealPlan": {

                ActionsViewHolder actionsViewHolder = (ActionsViewHolder) holder;
                // The label, icon and listener are chosen once per bind from allIngredientsAdded;
                // each handler flips it and calls notifyDataSetChanged so this row rebinds with
                // the other set.
                if (allIngredientsAdded) {
                    actionsViewHolder.shoppingListLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    actionsViewHolder.shoppingListIcon.setImageResource(R.drawable.mt_removeshopping);
                    actionsViewHolder.shoppingListLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    actionsViewHolder.shoppingListButtonLayout.setOnClickListener(new OnClickListener() {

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
                                                                // index walks the ingredient list in order, so it
                                                                // matches ingredientAdded; a delete is issued for
                                                                // every ingredient whether or not it was flagged.
                                                                int index = 0;
                                                                for (String s : recipe
                                                                        .getIngredientsArrayList()) {
                                                                    commentsDataSource.deleteComment(recipe.getRecipeName(), QUOTE_PATTERN.matcher(s).replaceAll(""));
                                                                    ingredientAdded.set(index, false);
                                                                    index++;
                                                                }
                                                                commentsDataSource.close();
                                                                allIngredientsAdded = false;
                                                                Snackbar.make(snackbarView, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT).show();


                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            try {
                                                                // Rebinds every row, so each ingredient icon and
                                                                // this button show the cleared state.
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
                                                                // The bulk sync sends "1" in place of an ingredient,
                                                                // with false for removal and true for add-all.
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
                    actionsViewHolder.shoppingListLabel.setText(context.getString(R.string.new_add_all_shopping));
                    actionsViewHolder.shoppingListIcon.setImageResource(R.drawable.mt_shoppinglistadd);
                    actionsViewHolder.shoppingListButtonLayout.setOnClickListener(new OnClickListener() {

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
                                                                        // Only unflagged ingredients are created, so running
                                                                        // add-all after a few single adds stores no
                                                                        // ingredient twice.
                                                                        if (!ingredientAdded.get(index)) {
                                                                            commentsDataSource.createComment(QUOTE_PATTERN.matcher(s).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                                                            ingredientAdded.set(index, true);
                                                                        }

                                                                        index++;
                                                                    }
                                                                    commentsDataSource.close();

                                                                    allIngredientsAdded = true;
                                                                    Snackbar.make(snackbarView, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            try {
                                                                                if (BaseValues.newTransition) {
                                                                                    navController.navigate(R.id.shoppingFragmentDestination, null, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                                                } else {
                                                                                    FragmentTransaction fragmentTransaction = fragmentManager
                                                                                            .beginTransaction();
                                                                                    ShoppingList shoppingListFragment = new ShoppingList();
                                                                                    try {
                                                                                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                                                                                android.R.anim.slide_out_right);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    fragmentTransaction.replace(R.id.frame_container,
                                                                                            shoppingListFragment);
                                                                                    fragmentTransaction.addToBackStack(BaseValues.shoppingListTitle);
                                                                                    fragmentTransaction.commit();
                                                                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                                                                }
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }


                                                                        }
                                                                    }).show();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                try {
                                                                    // Rebinds every row so the ingredient icons turn to
                                                                    // added and this button switches to remove-all.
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
                // Middle share button: two-step, then the same shareRecipe as the bottom button,
                // logged as the middle button.
                actionsViewHolder.shareButtonLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                                ((MainActivity) context).analytics.logEvent("share", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                actionsViewHolder.watchButtonLayout.setOnClickListener(new OnClickListener() {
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
                                // First use shows the explanation; Continue clears the flag and
                                // sends, so later taps go straight to the permission and
                                // push_toggle checks below.
                                if (BaseValues.firstWearNotification) {
                                    new AlertDialog.Builder(context)
                                            .setTitle(context.getString(R.string.open_on_watch))
                                            .setMessage(context.getString(R.string.watch_tutorial))
                                            .setPositiveButton(R.string.continueButton, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                                        BaseValues.firstWearNotification = false;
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
                                    // The notification goes out only with notification permission
                                    // granted and the push_toggle preference, default true,
                                    // switched on; otherwise the tap does nothing visible.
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

                actionsViewHolder.printButtonLayout.setOnClickListener(new OnClickListener() {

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
                                // Storage permission is requested with request code 331 when it is
                                // not granted, but the dialog below opens at once without waiting
                                // for the answer.
                                if (ContextCompat.checkSelfPermission(context,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    ActivityCompat
                                            .requestPermissions((MainActivity) context,
                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    331);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Two choices: print sends the generated PDF to the system print
                            // service, and download saves it and offers to open it. Both first
                            // build and save the file through generatePdf.
                            AlertDialog alertD = new AlertDialog.Builder(context).setCancelable(true)
                                    .setMessage(context.getString(R.string.you_can_options_print)).setPositiveButton(context.getString(R.string.print), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                BaseValues.logAnalytics("Improvements", "print clicked", recipe.getRecipeName(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // Premium users generate directly. Otherwise, when
                                                // premiumOptionAvailable is set, both branches make
                                                // isFirstAds true and the trial dialog shows;
                                                // without that option the file is generated with no
                                                // trial counted.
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
                                                        // The message shows the remaining trials between two
                                                        // strings; try generates and then counts one trial
                                                        // off, and upgrade opens the premium shop deeplink.
                                                        AlertDialog dialog22 = new AlertDialog.Builder(context).setCancelable(true)
                                                                .setTitle(R.string.premiumFeature)
                                                                .setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2))
                                                                .setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {

                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        try {
                                                                            // A count of 0 blocks generating here as well as
                                                                            // through the disabled button.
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


                                                        // The positive button can only be looked up once the
                                                        // dialog is showing, so it is disabled in
                                                        // OnShowListener when no trials are left.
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
                                                                            // Save path: generate and count one trial off; the
                                                                            // positive button is disabled at 0 by the listener
                                                                            // below.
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
    boolean flag;

    /*
     * ViewHolder class to define the UI components for the main video section.
     */
    public static class MainVideoViewHolder extends RecyclerView.ViewHolder {

        public MainVideoViewHolder(View view) {
            super(view);
        }
    }

    /**
     * index is the view type, which getItemViewType makes equal to the position, so
     * items.get(index) gives this row's type string. The comments and info cases also record their
     * position for the tasks that later notify them; any string without a case returns the null
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        String type = this.items.get(index);
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case "optionsStartCooking":
                return new CountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_like_to_cook, parent, false));
            case "directionsTitle":
                return new DirectionsTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_directions_list, parent, false));
            case "explore":
                return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.more_recipes_list, parent, false));
            case "composition":
                return new NutritionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.composition_strip, parent, false));
            case "cocktailItem":
                return new CocktailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cocktail_details, parent, false));
            case "multiplycount":
                return new MultiplyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nutrition_info_title, parent, false));
            case "calorie":
                return new NutritionSummaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calorie_strip, parent, false));
            // These three cases fall out of the switch to the final return instead of returning
            // directly, after recording their position where needed.
            case "comments":
                holder = new CommentsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_layout, parent, false));
                this.commentsPosition = index;
                break;
            case "dmca":
                return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.report_layout, parent, false));
            case "imageUploads":
                holder = new HorizontalCardsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.imageslide, parent, false));
                break;
            case "info":
                holder = new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recipeinfo_layout, parent, false));
                this.attributesPosition = index;
                break;
            case "mainImg":
                return new RecipeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_detailed_img_layout, parent, false));
            case "mainVideo":
                return new MainVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detailed_img_layout_video, parent, false));
            case "nativead":
                return new NativeAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nativead_popuplike, parent, false));
            case "nativeAdmobAd":
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_recipe_page_nativead, parent, false));
            case "optionsMealPlan":
                return new ActionsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_recipe_button_set2, parent, false));
            case "directions":
                return new DirectionsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.directions_text_layout, parent, false));
            case "ingredientsTitle":
                return new SubtitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_ingredients_list, parent, false));
            case "ingredients":
                return new IngredientViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_ingredient_text_layout, parent, false));
            case "related":
                return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.more_recipes_list, parent, false));
            case "RelatedTitle":
                return new RelatedTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.related_title, parent, false));
            case "share":
                return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_recipe, parent, false));
            default:
                return holder;
        }
        return holder;
    }

    /*
     * Animate a click action on a view with a smooth alpha effect.
     */
    void animateClick(View targetView) {
        // Fades the view from full to a quarter opacity over 200 ms and, when the fade ends,
        // clicks it again through callOnClick. Every caller sets its pending flag before calling,
        // so the repeated click takes the action branch and clears the flag; without that flag the
        // repeat would start another fade and loop. The animation does not fill after, so the view
        // returns to full opacity.
        try {
            AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.25f);
            fadeAnimation.setDuration(200L);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // callOnClick runs the view's own listener directly, so the action happens
                        // without another tap from the user.
                        targetView.callOnClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            targetView.startAnimation(fadeAnimation);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /*
     * ViewHolder class for a single direction step.
     */
    public static class DirectionsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Container into which the directions case inflates one view per step; its child count
         * tells that case whether it already ran.
         */
        LinearLayout directionsLayout;

        public DirectionsViewHolder(View view) {
            super(view);
            directionsLayout = view.findViewById(R.id.lindir);
        }
    }

    /*
     * ViewHolder class for the title of the related recipes section.
     */
    public static class RelatedTitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hidden when there are no related recipes, shown otherwise, on each bind.
         */
        public TextView subtitle;

        public RelatedTitleViewHolder(View view) {
            super(view);
            this.subtitle = view.findViewById(R.id.subtitledir);
        }
    }

    /*
     * Generate a PDF for the given option and log analytics.
     */
    public void generatePdf(String option) {
        // Logs the request, then on API 23 and higher shows a wait message and starts
        // PdfExportTask with option, which must be "print" or "save" for anything to follow once
        // the file is saved.
        try {
            BaseValues.logAnalytics("Improvements", option + " pdf generated", recipe.getRecipeName(), false);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The export runs only on API 23 and higher; older versions get the not-available
                // message instead.
                Snackbar.make(this.snackbarView, this.context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                new PdfExportTask(option).execute(new Void[0]);
            } else {
                Snackbar.make(this.snackbarView, this.context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /*
     * Saves the not yet added ingredients of the current recipe as comments to the local database.
     */
    public void saveIngredientComments() {
        // Same work as the add-all confirmation, without the dialog or the server call: every
        // unflagged ingredient gets a row, then allIngredientsAdded is set and all rows rebind.
        try {
            this.commentsDataSource.open();
            int i = 0;
            for (String ingredient : this.recipe.getIngredientsArrayList()) {
                // Unflagged only, so an ingredient already on the list is not stored a second
                // time.
                if (!this.ingredientAdded.get(i)) {
                    this.commentsDataSource.createComment(QUOTE_PATTERN.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    this.ingredientAdded.set(i, true);
                }
                i++;
            }
            this.commentsDataSource.close();
            this.allIngredientsAdded = true;
            Log.e("notify", "notify data set changed");
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Displays a dialog asking if the user wants to open the generated PDF file.
     */
    public void showOpenFileDialog() {
        // Offered after a successful save; yes opens the file through openPdfFile. The dialog
        // texts are fixed English strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle("Recipe Saved to Downloads.");
                builder.setMessage("Do you want to open the file ?");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            openPdfFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.create().show();
            } catch (Exception ignored) {
            }
        }
    }

    /*
     * Opens the generated PDF file using an external app with FileProvider.
     */
    public void openPdfFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Same directory and name rule as savePdf, so the recipe name must not have
                // changed since the file was saved.
                File recipePdf = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), this.recipe.getRecipeName() + ".pdf");
                // The authority is the package name plus ".provider", which must match the
                // FileProvider declared for the app.
                Uri fileUri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".provider", recipePdf);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/pdf");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Every app that can handle the intent is explicitly granted read access to the
                    // URI.
                    for (ResolveInfo resolveInfo : this.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        this.context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // setFlags replaces all flags and clears the read grant added above, so the per-package grants in the loop are
                // what let the viewer read the file.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                this.context.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Hands the saved <filename>.pdf to the system print service. onLayout reports a document of
     * unknown page count and onWrite copies the file's bytes into the print output unchanged,
     * reporting all pages; nothing is rendered here, so the file must already exist.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printDocument(Context context, String filename) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                String jobName = context.getString(com.foodsearchx.R.string.app_name) + " " + filename;
                printManager.print(jobName, new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
                        // A cancelled layout is reported as cancelled; otherwise the layout is
                        // reported finished with the content marked as changed.
                        if (cancellationSignal.isCanceled()) {
                            layoutResultCallback.onLayoutCancelled();
                        } else {
                            // No page count is set, so the print framework works out the pages
                            // from the written PDF.
                            PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                            layoutResultCallback.onLayoutFinished(pdi, true);
                        }
                    }

                    @Override
                    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
                        InputStream in = null;
                        OutputStream out = null;

                        try {
                            // The file is found through the adapter's context field, not the
                            // method's context argument, using the same path rule as savePdf; a
                            // missing file reports a write failure with the exception's message.
                            File f = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename + ".pdf");
                            in = new FileInputStream(f);
                            out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                            // Copies in 1024-byte chunks until read returns 0 or -1.
                            byte[] buf = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = in.read(buf)) > 0) {
                                out.write(buf, 0, bytesRead);
                            }
                            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                        } catch (FileNotFoundException ee) {
                            writeResultCallback.onWriteFailed(ee.getMessage());
                        } catch (Exception e) {
                            writeResultCallback.onWriteFailed(e.getMessage());
                        } finally {
                            // Both streams are closed in finally whether the copy worked or not.
                            try {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Holds the four nutrient value views.
     */
    public static class NutritionSummaryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each value view is filled with the raw string or hidden by the calorie case.
         */
        public TextView caloriesValue, fatValue, proteinValue, carbsValue;

        public NutritionSummaryViewHolder(View view) {
            super(view);
            caloriesValue = view.findViewById(R.id.val_cal);
            fatValue = view.findViewById(R.id.val_fat);
            proteinValue = view.findViewById(R.id.val_protien);
            carbsValue = view.findViewById(R.id.val_carbs);
        }
    }

    /**
     * One percentage label and one progress bar for each of carbs, protein and fat, filled by the
     * composition case.
     */
    public static class NutritionViewHolder extends RecyclerView.ViewHolder {
        public TextView carbsPercentage;
        public ProgressBar carbsProgress;
        public TextView proteinPercentage;
        public ProgressBar proteinProgress;
        public TextView fatPercentage;
        public ProgressBar fatProgress;

        public NutritionViewHolder(View view) {
            super(view);
            this.carbsPercentage = view.findViewById(R.id.carbs_perentage);
            this.carbsProgress = view.findViewById(R.id.carbsProgressBar);

            this.proteinPercentage = view.findViewById(R.id.protein_perentage);
            this.proteinProgress = view.findViewById(R.id.proteinProgressBar);

            this.fatPercentage = view.findViewById(R.id.fat_perentage);
            this.fatProgress = view.findViewById(R.id.fatProgressBar);
        }
    }

    /**
     * Each field has a value view and, for most, a card that the cocktailItem case hides together
     * with it when the value is missing.
     */
    public static class CocktailViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionText, strengthValue, originValue, potSizeValue, bakingMethodValue, dietTypeValue, difficultyValue, servesValue, equipmentHeadingText;
        RecyclerView equipmentList;
        CardView strengthCard, originCard, potSizeCard, bakingMethodCard, dietTypeCard, difficultyCard;
        public TextView headingText, tempValueText;
        LinearLayout tempLayout;

        public CocktailViewHolder(View view) {
            super(view);
            this.descriptionText = view.findViewById(R.id.descCocktailsText);

            this.strengthValue = view.findViewById(R.id.strength__cock_Val);
            this.originValue = view.findViewById(R.id.val_cock_origin);
            this.potSizeValue = view.findViewById(R.id.pot_size_Val);
            this.bakingMethodValue = view.findViewById(R.id.baking_method_Val);
            this.dietTypeValue = view.findViewById(R.id.diet_type_Val);
            this.difficultyValue = view.findViewById(R.id.val_difficulty);
            this.servesValue = view.findViewById(R.id.val_cock_Serves);

            this.equipmentHeadingText = view.findViewById(R.id.equipHeadingText);
            this.equipmentList = view.findViewById(R.id.cocktailEquips);
            strengthCard = view.findViewById(R.id.strength_card);
            originCard = view.findViewById(R.id.origin_card);
            this.potSizeCard = view.findViewById(R.id.pot_size_card);
            bakingMethodCard = view.findViewById(R.id.baking_method_card);
            dietTypeCard = view.findViewById(R.id.diet_type_card);
            difficultyCard = view.findViewById(R.id.difficulty_card);
            headingText = view.findViewById(R.id.headingText);

            this.tempValueText = view.findViewById(R.id.tempValText);
            tempLayout = view.findViewById(R.id.tempLayout);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the header row's views; favouriteLayout, mealPlanLayout, servingsLayout and
     * converterLayout are the tap targets set up in the mainImg case.
     */
    public static class RecipeViewHolder extends RecyclerView.ViewHolder {
        TextView recipeNameText;
        ImageView mainImage, favouriteImage;
        TextView timeText;
        View favouriteLayout;
        View mealPlanLayout, servingsLayout, converterLayout;
        RatingBar ratingBar;

        RecipeViewHolder(View view) {
            super(view);
            this.recipeNameText = view.findViewById(R.id.category_name);
            this.mainImage = view.findViewById(R.id.mainimg);
            this.favouriteImage = view.findViewById(R.id.recipe_img);
            this.timeText = view.findViewById(R.id.time_text_grid);
            this.favouriteLayout = view.findViewById(R.id.favourite_button_layout);
            this.mealPlanLayout = view.findViewById(R.id.mealplan_button_layout);
            this.servingsLayout = view.findViewById(R.id.servings_button_layout);
            this.converterLayout = view.findViewById(R.id.converter_button_layout);
            this.ratingBar = view.findViewById(R.id.ratingBar);
        }
    }

    /**
     * Reads the stored collections and the ones this recipe is in, for the collections bar.
     */
    public class LoadCollectionsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs both collection queries off the main thread and assigns the shared fields directly;
         * the collections bar queries again before it is built, so it does not depend on this task
         * having finished.
         */
        @Override
        protected Void doInBackground(Void... param) {
            try {
                collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sends a favourite that was stored while the server could not be reached, so it becomes
     * synced.
     */
    public class SyncFavouritesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... param) {
            // True only for a recipe stored as favourite whose isSynced check is false.
            return dbOperations.isFavourited(recipe) && !dbOperations.isSynced(recipe);
        }

        @Override
        protected void onPostExecute(Boolean unsynced) {
            // setFavourite(1) runs back on the main thread and, on success, writes the row again
            // with 1 as its last argument.
            if (unsynced) {
                setFavourite(1, recipe);
            }
        }
    }


    /**
     * Loads the recipe's comments into a new UserComments through get_syncObj, then notifies the
     * row recorded in commentsPosition.
     */
    public class CommentsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override


        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // A fresh object each run, so earlier comments are dropped before the new ones
                // arrive.
                comments = new UserComments();
                String url = "https://recipes.example/api/comments.php?type=json&code="
                        + recipe.getShortCode() + baseValues.append_UrlParameters();

                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        if (response != null) {

                            try {
                                JSONObject responseObj = new JSONObject(new String(response));
                                // Parsing json object response
                                // response will be a json object

                                comments.setTotal_count(responseObj.getString("count"));

                                // Each element's name and value go in under its array index; a
                                // malformed response is dropped silently and keeps whatever was
                                // set up to that point.
                                JSONArray commentsArray = responseObj.getJSONArray("comments");
                                JSONObject commentJson;
                                for (int position = 0; position < commentsArray.length(); position++) {

                                    commentJson = commentsArray.getJSONObject(position);

                                    comments.setUserComment(commentJson.getString("name"), commentJson.getString("value"), position);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void param) {
            try {
                if (!imageLoadPending) {
                    // commentsPosition is -1 until a comments holder has been created.
                    notifyItemChanged(commentsPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the recipe's attribute object and stores it on the recipe, then notifies the info
     * row at attributesPosition so it rebinds from getInfoJson.
     */
    public class AttributesLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                String encodedUrl = "aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=";
                byte[] decodedBytes = Base64.decode(encodedUrl, Base64.DEFAULT);
                // The query adds the plain short code, type attr and the shared parameters to the
                // decoded base address.
                baseValues.get_syncObj().get(new String(decodedBytes) + "?page=" + recipe.getShortCode() + "&type=attr" + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        try {
                            // A response that is not valid JSON, or has no attr object, throws and
                            // is dropped, leaving the recipe's info unchanged.
                            JSONObject responseObj = new JSONObject(new String(response));

                            // The "attr" object is stored in its string form through
                            // setInfoJson.
                            recipe.setInfoJson(responseObj.getJSONObject("attr").toString());


                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void param) {
            try {
                if (!imageLoadPending) {
                    notifyItemChanged(attributesPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    ArrayList<String> extraStrings = new ArrayList<>();
    ArrayList<Boolean> itemStates;


    /**
     * Holder for the image-uploads row, created in onCreateViewHolder; onBindViewHolder has no
     * case for its type string.
     */
    public static class HorizontalCardsViewHolder extends RecyclerView.ViewHolder {

        public HorizontalCardsViewHolder(View itemView) {
            super(itemView);
        }
    }


    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            shareView = itemView.findViewById(R.id.shareView);

        }
    }


    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout reportLayout;

        ReportViewHolder(View itemView) {
            super(itemView);
            reportLayout = itemView.findViewById(R.id.report_rel);

        }
    }

    /**
     * Shared by the related and explore rows; catRelLayout is what both hide when they have
     * nothing to show, and catHeading is retitled only by explore.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView catHeading;
        public RelativeLayout catRelLayout;
        public RecyclerView catRecycler;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            catHeading = itemView.findViewById(R.id.catHeading);
            catRelLayout = itemView.findViewById(R.id.catRelLayout);
            catRecycler = itemView.findViewById(R.id.catlist_recycleView);
        }
    }


    /**
     * nativeAdLayout takes the tap and nativeAdImage shows the docked image.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout nativeAdLayout;
        public ImageView nativeAdImage;


        public NativeAdViewHolder(View itemView) {
            super(itemView);
            nativeAdLayout = itemView.findViewById(R.id.relTapNativeAd);
            nativeAdImage = itemView.findViewById(R.id.nativeAdImg);
        }
    }


    public static class CommentsViewHolder extends RecyclerView.ViewHolder {
        public CommentsViewHolder(View itemView) {
            super(itemView);
        }
    }


    // Related recipes RecyclerView adapter
    public class RelatedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<Recipe> recipes;
        int visibleCount = 0;
        boolean isPaged = true;

        /**
         * The recipes list is kept by reference, and the constructor fixes visibleCount and
         * isPaged once from its size at that moment.
         */
        public RelatedRecipesAdapter(ArrayList<Recipe> recipes) {

            this.recipes = recipes;
            // visibleCount is how many related cards are shown. With paging, the list skips the
            // first recipePosition entries. For example, 10 recipes with recipePosition 3 gives 7
            // cards, showing indexes 3 to 9.
            visibleCount = recipes.size() - recipePosition;
            // If fewer than 4 would remain after the offset, paging is dropped and the whole list
            // is shown from index 0. For example, 5 recipes with recipePosition 3 leaves 2, so all
            // 5 are shown instead.
            if (visibleCount < 4) {
                visibleCount = recipes.size();
                isPaged = false;
            }
        }


        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            try {
                return visibleCount;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // This turns the adapter position into an index in recipes. It is recipePosition +
            // position while paged and the plain position otherwise. This must match the rule in the
            // constructor, or cards would show the wrong recipe or run past the end of the list.
            int recipeIndex = RecipeDetailAdapter.this.recipePosition + position;
            try {
                if (!isPaged) {
                    recipeIndex = position;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {

                RelatedRecipeViewHolder viewholder = (RelatedRecipeViewHolder) holder;


                // The card is shown on every bind; hiding happens only at the outer row.
                viewholder.gridCard.setVisibility(View.VISIBLE);

                try {


                    // recipeIndex is copied into a final local so the click listener opens this
                    // card's own recipe.
                    final int boundIndex = recipeIndex;
                    try {
                        imageLoader.displayImage(recipes.get(recipeIndex).getImgUrl(), viewholder.thumbImage);//Main image

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        viewholder.dishName.setText(recipes.get(recipeIndex).getRecipeName());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        viewholder.timeText.setText(recipes.get(recipeIndex).getDuration());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        viewholder.ratingBar.setRating(recipes.get(recipeIndex).getRating());

                        viewholder.ratingBar.setVisibility(View.VISIBLE);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    viewholder.gridCard.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            try {


                                // Short codes containing a fixed host string are opened through
                                // MainActivity by short code; all others open in a new recipe page
                                // with the recipe passed serialised.
                                if (recipes.get(boundIndex).getShortCode().contains("thecookbk.com")) {
                                    ((MainActivity) context).openRecipeFromShortCode(recipes.get(boundIndex).getShortCode(), recipes.get(boundIndex).getRecipeName(), false, navController);
                                } else {
                                    try {
                                        if (BaseValues.newTransition) {
                                            Bundle bundle = new Bundle();
                                            Recipe clickedRecipe = recipes.get(boundIndex);
                                            try {
                                                // The page's pop-in ad content is copied onto the
                                                // clicked recipe so the next page receives it; null
                                                // content throws and the copy is skipped.
                                                clickedRecipe.setmPopInAdString(recipeFragment.popInAdContent.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            bundle.putSerializable("recipe", clickedRecipe);


                                            navController.navigate(R.id.recipeFragmentDestination, bundle
                                                    , new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim
                                                            (android.R.anim.fade_out).build());
                                        } else {
                                            // New fragment
                                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                                            Fragment frag = new RecipeFragment();
                                            try {
                                                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Bundle bundle = new Bundle();
                                            Recipe clickedRecipe = recipes.get(boundIndex);
                                            try {
                                                clickedRecipe.setmPopInAdString(recipeFragment.popInAdContent.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putSerializable("recipe", clickedRecipe);
                                            frag.setArguments(bundle);
                                            transaction.replace(R.id.frame_container, frag);
                                            transaction.addToBackStack(clickedRecipe.getRecipeName());
                                            try {
                                                BaseValues.logAnalytics("Recipe interactions",
                                                        "Related recipe loaded", "Language- " +
                                                                BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }

                                            // Only the fragment-transaction path records the next
                                            // offset, the card's index plus one; for example
                                            // tapping index 4 stores 5.
                                            try {
                                                ((MainActivity) context).relatedRecipePosition = boundIndex + 1;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            transaction.commit();


                                            Log.e("fragmenttransaction", "fragmenttransaction");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Every card uses the same layout whatever the view type; a failed inflate returns a
            // null holder.
            RelatedRecipeViewHolder viewHolder = null;
            try {
                View v;

                // grid card!
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_grid_card_related, parent, false);

                viewHolder = new RelatedRecipeViewHolder(v);

            } catch (Exception e1) {
                e1.printStackTrace();
            }


            return viewHolder;

        }


        // inner class to hold a reference to each item of RecyclerView
        class RelatedRecipeViewHolder extends RecyclerView.ViewHolder {

            final TextView dishName;
            final TextView timeText;
            final RatingBar ratingBar;
            final ImageView thumbImage;
            final CardView gridCard;


            public RelatedRecipeViewHolder(View view) {
                super(view);
                dishName = view.findViewById(R.id.dishname);
                timeText = view.findViewById(R.id.time_text_grid);
                ratingBar = view.findViewById(R.id.ratingBar);
                thumbImage = view.findViewById(R.id.thumb1);
                gridCard = view.findViewById(R.id.grid_card);
            }
        }
    }
    boolean stateFlag;
    boolean modeFlag;
    int selectedCount;

    /**
     * Asks the server to scale the ingredients by servingsAdjust, then on success saves the new
     * ingredients and servings and rewrites the shopping-list rows with the scaled text. A message
     * bar reports progress and the result.
     */
    public class ServingsUpdateTask extends AsyncTask<Void, Void, Void> {
        boolean updated = false;
        int servingsAdjust;

        public ServingsUpdateTask(int servingsAdjust) {
            this.servingsAdjust = servingsAdjust;
        }

        @Override
        protected void onPreExecute() {
            try {
                ((MainActivity) context).showMessageBar(context.getString(R.string.calculating), false, null, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String baseUrl = new String(Base64.decode(
                        "aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==", Base64.DEFAULT));


                // The query adds the adjust amount and the plain short code to the decoded scaler
                // address, followed by the shared parameters.
                baseValues.get_syncObj().get(baseUrl + "&adjust=" + servingsAdjust + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response));
                            // updated is set only inside this success handler, from
                            // setNewIngredientsServing's result; a failed or unparsable response
                            // leaves it false, and onPostExecute reports failure.
                            updated = recipe.setNewIngredientsServing(jsonObject.getString("ingredients"), servingsAdjust);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                String message = context.getString(R.string.serves_changed);
                try {
                    if (updated) {
                        commentsDataSource.open();
                        // Checked again here because the shopping list can have changed since the
                        // constructor ran.
                        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
                        commentsDataSource.close();

                        try {
                            baseValues.db_sqlite_operations.openWritable();
                            // The scaled ingredients and servings are written back to the stored
                            // recipe row keyed by short code.
                            baseValues.db_sqlite_operations.updateIngredientsServings(recipe.getIngredients(), recipe.getServings(), recipe.getShortCode());
                            baseValues.db_sqlite_operations.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (inShoppingList) {
                            try {
                                message = message + " , " + context.getString(R.string.shoplist_updated);
                                commentsDataSource.open();

                                try {
                                    // All of this recipe's rows are removed first, so the scaled
                                    // lines replace the old text instead of sitting beside it.
                                    commentsDataSource.deleteAllComments(recipe.getRecipeName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // x walks ingredientAdded in step with the ingredient list. An
                                // ingredient past the end of ingredientAdded was never added.
                                int x = 0;
                                // Example: with flags [true, false, true], only the first and
                                // third scaled lines are stored again; the flags themselves do not
                                // change.
                                for (String ingredient : recipe.getIngredientsArrayList()) {

                                    if (x < ingredientAdded.size() && ingredientAdded.get(x++)) {
                                        commentsDataSource.createComment(QUOTE_PATTERN.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());

                                    }
                                }
                                commentsDataSource.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {

                                notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ((MainActivity) context).showMessageBar(message, false, null, "", "");
                    } else {
                        ((MainActivity) context).showMessageBar("Sorry, Failed to update servings", false, null, "", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every row rebinds on both outcomes so the ingredient text and header reflect the
                // recipe as it now stands.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the PDF and saves it off the main thread, then either prints it or offers to open it.
     * mode is "print" or "save" from generatePdf, and onPostExecute does nothing unless the save
     * succeeded.
     */
    public class PdfExportTask extends AsyncTask<Void, Void, Void> {
        boolean success = false;
        String mode;
        PdfDocument pdfDocument;

        public PdfExportTask(String mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // Printing reads the file savePdf just wrote under the recipe name; saving only
                // offers to open it.
                if (success) {
                    if (mode.equals("print"))
                        printDocument(context, recipe.getRecipeName());
                    else if (mode.equals("save"))
                        showOpenFileDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // bitmap is left null unless mode is "save1", in which case the first
                // memory-cached bitmap of the image URL is used; createRecipePdf lays the page out
                // without an image when it gets null.
                Bitmap bitmap = null;
                if (mode.equals("save1")) {

                    try {
                        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(), ImageLoader.getInstance().getMemoryCache());
                        bitmap = bitmaps.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The footer text is the recipe's web link; name, duration and servings come
                // straight from the recipe, with null or "-" blanked inside createRecipePdf.
                pdfDocument = RecipeDetailAdapter.createRecipePdf(recipe.getRecipeName(), recipe.getDuration(), recipe.getServings(), "http://recipes.example/recipe/" + recipe.getShortCode(), bitmap, recipe.getIngredientsArrayList(), recipe.getDirectionsArrayList(), context);

                if (pdfDocument != null) {
                    // createRecipePdf returns null below API 23, so success stays false there.
                    success = savePdf(recipe.getRecipeName(), pdfDocument);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Lists ingredient strings in the converter dialog; tapping one closes the dialog and opens
     * the unit converter page for it. count sets the row count independently of the list's size.
     */
    public class ConverterListAdapter extends ArrayAdapter<String> {
        final int count;
        ArrayList<String> itemList;
        Dialog dialog;

        public ConverterListAdapter(Context context, int textViewResourceId, ArrayList<String> list, int count, Dialog dialog) {
            super(context, textViewResourceId, list);
            this.count = count;
            itemList = list;
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            // The row count comes from the constructor argument, which showIngredients sets to the
            // full ingredient count.
            return count;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call and the recycled view argument is not used, so
            // no state carries between rows.
            View v = vi.inflate(R.layout.converter_text_layout, null);
            try {
                final String item = itemList.get(position);
                TextView textView = v.findViewById(R.id.ingretextPOP);

                try {
                    View bulletView = v.findViewById(R.id.imagePlus);
                    bulletView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                textView.setText(item);
                // Even positions get a light grey background; odd rows keep the layout's own.
                if (position % 2 == 0) {
                    v.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (BaseValues.newTransition) {

                                Bundle bundle = new Bundle();
                                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT));
                                // The ingredient is URL-encoded as UTF-8 into the ing parameter,
                                // followed by the plain short code and the shared parameters.
                                bundle.putString("url", url + "&ing=" + java.net.URLEncoder.encode(item, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters());


                                bundle.putString("title", context.getString(R.string.convert));
                                navController.navigate(R.id.webViewFragmentDestination, bundle,
                                        new NavOptions.Builder()
                                                .setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out)
                                                .build());



                            }
                            else {
                                Fragment mFragment = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT));
                                bundle.putString("url", url + "&ing=" + java.net.URLEncoder.encode(item, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                bundle.putString("title", context.getString(R.string.convert));

                                mFragment.setArguments(bundle);
                                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                                mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);


                                mFragmentTransaction.replace(R.id.frame_container, mFragment, "Convert");
                                mFragmentTransaction.addToBackStack("Convert");
                                mFragmentTransaction.commit();
                                Log.e("fragmenttransaction", "fragmenttransaction");


                            }
                            converterOpened = true;

                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Convert", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;

        }
    }

    /**
     * Shows one text row per equipment string, in the order split from the recipe.
     */
    public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<String> equipments;

        public EquipmentAdapter(ArrayList<String> equipments) {
            Log.d("equipments", equipments.size() + " is total  size");
            this.equipments = equipments;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            EquipmentHolder viewHolder = null;
            try {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cocktail_equip_content, viewGroup, false);
                viewHolder = new EquipmentHolder(itemView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((EquipmentHolder) holder).equipText.setText(equipments.get(position));
        }

        @Override
        public int getItemCount() {
            // One row per equipment string, including any blank ones left by the comma split.
            return equipments.size();
        }


        class EquipmentHolder extends RecyclerView.ViewHolder {
            final TextView equipText;

            public EquipmentHolder(View itemView) {
                super(itemView);
                equipText = itemView.findViewById(R.id.cocktailEquipText);
            }

        }

    }

    /**
     * Shows explore category cards; tapping a card opens a deeplink, a grid destination or a
     * GridFragment, depending on the category's dbname and BaseValues.newTransition.
     */
    public class RelatedCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<Category> categories;

        public RelatedCategoriesAdapter(ArrayList<Category> categories) {
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryCardHolder vh = null;
            try {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_grid_card_explore, parent, false);
                vh = new CategoryCardHolder(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                CategoryCardHolder cardHolder = (CategoryCardHolder) holder;

                cardHolder.categoryCard.setVisibility(View.VISIBLE);
                try {

                    // Cards without an image URL hide the image view; with one, it is loaded
                    // through the outer adapter's ImageLoader.
                    if (categories.get(position).getImgUrl() == null || categories.get(position).getImgUrl().isEmpty())
                        cardHolder.imageView.setVisibility(View.GONE);
                    else {
                        imageLoader.displayImage(categories.get(position).getImgUrl(), cardHolder.imageView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    cardHolder.nameLabel.setText(categories.get(position).getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cardHolder.categoryCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A dbname containing a fixed host string is treated as a deeplink and
                            // opened by MainActivity; the return keeps it from also opening a
                            // grid.
                            if (categories.get(position).getDbname().contains("recipes.example")) {
                                ((MainActivity) context).openDeeplink(categories.get(position).getDbname(), categories.get(position).getName(), false,navController);
                                return;
                            }
                            // With newTransition the grid destination opens and the method
                            // returns, so the fragment transaction below runs only on the older
                            // path.
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                Category mcategory = categories.get(position);
                                Log.d("itemcat", "mcategory: " + mcategory.getDbname());
                                Log.d("itemcat", "mcategory: " + mcategory.getName());


                                bundle.putSerializable("category", mcategory);
                                bundle.putString("type", "category");

                                navController.navigate(R.id.gridFragmentDestination, bundle,
                                        new NavOptions.Builder()
                                                .setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out)
                                                .build());
                                return;
                            }
                        } catch (Exception e) {
                            // Any failure in these checks returns without trying the fragment
                            // path.
                            e.printStackTrace();
                            return;
                        }


                        try {
                            // Older path: a GridFragment replaces frame_container with the
                            // category and type "category", and goes on the back stack under the
                            // category's name.
                            Fragment mFragment = new GridFragment();
                            FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();

                            try {
                                mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Bundle bundle = new Bundle();
                            Category mcategory = categories.get(position);
                            bundle.putSerializable("category", mcategory);
                            bundle.putString("type", "category");
                            mFragment.setArguments(bundle);
                            mFragmentTransaction.replace(R.id.frame_container, mFragment);
                            mFragmentTransaction.addToBackStack(mcategory.getName());
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mFragmentTransaction.commit();
                            Log.e("fragmenttransaction", "fragmenttransaction");
                        } catch (Exception e) {

                            try {
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            try {
                return categories.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        class CategoryCardHolder extends RecyclerView.ViewHolder {
            final TextView nameLabel;
            final ImageView imageView;
            final CardView categoryCard;

            public CategoryCardHolder(View itemView) {
                super(itemView);
                nameLabel = itemView.findViewById(R.id.recipe_count_label);
                imageView = itemView.findViewById(R.id.recipe_img);
                categoryCard = itemView.findViewById(R.id.favourite_button_layout);
            }
        }//End CategoryCardHolder
    }
}
