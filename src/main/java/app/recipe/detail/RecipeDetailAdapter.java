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

import session.AppSession;

import cz.msebera.android.httpclient.Header;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compiled once with LITERAL so the apostrophe is matched as plain text; used to strip
     * apostrophes from ingredient names before the shopping-list lookup.
     */
    private static final Pattern APOSTROPHE = Pattern.compile("'", Pattern.LITERAL);

    static {
        Pattern.compile("\\*\\*");
    }

    int itemCounter = 0;
    Context con;
    private int count = 0;
    final Recipe recipe;
    private final BaseValues baseValues;
    ArrayList<Recipe> recipes;
    private ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    DisplayImageOptions imageOptions2;
    Activity activity;
    AppSession navController;
    View rootView;
    final View rootView2;
    RecipeFragment recipeFragment;

    boolean toggled, marked, addAllClickPending, handled, flagged;
    boolean favouriteClickPending;
    private final CommentsDataSource commentsDataSource;
    DB_Sqlite_Operations dbOperations;
    Boolean allIngredientsAdded = false;
    boolean contentReady;

    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames = new ArrayList<>();
    boolean imageLoadPending = false;
    int creatingCollectionState = 0; // idling = 0 | creating = 1
    ArrayList<Boolean> ingredientAdded = new ArrayList<>();

    public boolean changed = false;

    Boolean inShoppingList = false;
    Boolean isFork;
    boolean checked = false;
    boolean resolved = false;
    boolean applied = false;
    RecyclerView recyclerView;

    int attributesPosition = -1;
    int commentsPosition = -1;
    final ArrayList<Integer> ingredientIndexes;
    final ArrayList<String> items;
    private UserComments comments = null;
    private final FragmentManager fragmentManager;
    public boolean isFavouriteView = false;
    public RecipeDetailAdapter(Context con, Recipe recipe2, ArrayList<Integer> ingredientIndexes,
                               ArrayList<String> items, int recipeCount, BaseValues baseValues, Boolean isFork,
                               View rootView2, Typeface tfRBold, Typeface tfRLight, Typeface tfRMedium,
                               Typeface tfRMediumItal, Typeface tfMontA,
                               FragmentManager fragmentManager, ImageLoader imageLoader, View rootView,
                               RecipeFragment recipeFragment, boolean isFavourite, RecyclerView recyclerView,
                               Activity activity, Category category, AppSession navController) {

        new ArrayList<>(2);
        new ArrayList<>(2);
        new ArrayList<>(21);

        this.con = con;
        this.isFork = isFork;
        this.ingredientIndexes = ingredientIndexes;
        this.items = items;
        this.baseValues = baseValues;
        this.recipe = recipe2;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.isFavouriteView = isFavourite;
        this.recyclerView = recyclerView;
        this.rootView2 = rootView2;

        try {
            // The recipe list and count come from MainActivity. If con is another kind of Context
            // the cast throws, and both stay at their defaults.
            recipes = ((MainActivity) con).recipes;
            count = ((MainActivity) con).curRecipeCount;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.imageLoader = imageLoader;
        this.rootView = rootView;
        this.recipeFragment = recipeFragment;
        this.navController = navController;



        commentsDataSource = new CommentsDataSource(con);
        // open the database
        commentsDataSource.open();

        dbOperations = baseValues.db_sqlite_operations;

        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());

        // In the normal paths ingredientAdded holds one entry per ingredient, so index i follows
        // ingredient i.
        int sizeX = recipe.getIngredientsArrayList().size();
        try {
            // The original short code gets a "-fork" suffix for forks, e.g. "abc" becomes
            // "abc-fork". This value is what collections store and sync. A null isFork throws on
            // unboxing, and the catch below absorbs it.
            if(isFork) {
                recipe.setShort_code_original(recipe.getShortCode() + "-fork");
            } else {recipe.setShort_code_original(recipe.getShortCode());}
        } catch (Exception e) {e.printStackTrace();}
        if (inShoppingList) {
            try {
                boolean flag = false;

                for (int i = 0; i < sizeX; i++) {
                    // The lookup uses the ingredient text with every apostrophe removed, e.g.
                    // "baker's yeast" is checked as "bakers yeast", paired with the recipe name.
                    if (commentsDataSource.checkDuplicate(APOSTROPHE.matcher(recipe.getIngredientsArrayList().get(i)).replaceAll(""), recipe.getRecipeName())) {
                        ingredientAdded.add(i, true);
                    } else {
                        ingredientAdded.add(i, false);
                        // The flag records that at least one ingredient is missing from the
                        // shopping list.
                        flag = true;
                    }
                }
                // allIngredientsAdded becomes true only when every ingredient was found; with zero
                // ingredients the loop never runs, so it is also true.
                if (!flag) {
                    allIngredientsAdded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                for (int i = 0; i < sizeX; i++) {
                    ingredientAdded.add(false);
                }
            }
        } else {
            for (int i = 0; i < sizeX; i++) {
                ingredientAdded.add(false);
            }
        }
        // The comments source is opened only for the shopping-list checks and is closed again
        // before the constructor returns.
        commentsDataSource.close();

        try {
            // Image loader options instantiated
            imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.recipe_default2)
                    .showImageOnFail(R.drawable.recipe_default2)
                    .showImageOnLoading(R.drawable.recipe_default2).build();

            // Same caching and fade as imageOptions, but with no placeholder images.
            imageOptions2 = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true).build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Collections and favourites are fetched only when online. Both tasks go to the thread
        // pool, so they can run at the same time instead of queuing behind each other.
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
     * Sends the recipe's full collection list to the server. Only mode 1 records the synced
     * collection locally, and only after a successful response. Failures leave no local record.
     */
    private void syncCollections(Recipe mrecipe, ArrayList<String> collectionNames, String collectionName,
                                 int mode, String added_time) {
        try {
            String coll_names = "";
            // Names are joined with commas, e.g. ["Soups", "Quick"] becomes "Soups,Quick". A null
            // or empty list sends an empty value.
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
            // The endpoint is stored Base64-encoded and decoded at runtime. new String uses the
            // platform default charset.
            String api = "aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw";
            byte[] data = Base64.decode(api, Base64.DEFAULT);
            String apiUrl = new String(data);
            String syncCollUrl = apiUrl + "?code="+ URLEncoder.encode(mrecipe.getShort_code_original()) + "&added_time="+URLEncoder.encode(added_time)
                    + baseValues.append_UrlParameters() + "&collections=" + URLEncoder.encode(coll_names);
            baseValues.get_asyncObj().get(syncCollUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    try {
                        // The local row is written inside the success callback, so it exists only
                        // for requests the server accepted.
                        if (mode == 1) {
                            baseValues.db_sqlite_operations_collections.openWritable();
                            baseValues.db_sqlite_operations_collections.insertSyncedCollections(collectionName,
                                    mrecipe.getShort_code_original());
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
    private void setFavourite(final int favStatus, final Recipe threeRecipe) {
        String api = "aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=";
        byte[] data = Base64.decode(api, Base64.DEFAULT);
        String apiUrl = new String(data);
        String favouriteUrl = apiUrl + "?type=setFavourite&page=" + threeRecipe.getShortCode()
                + "&favstatus=" + favStatus
                + baseValues.append_UrlParameters();
        baseValues.get_asyncObj().get(favouriteUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                try {
                    dbOperations.openWritable();
                    dbOperations.insertFavourite(threeRecipe, favStatus, 1);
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
     * Rebuilds the collections sheet each time it opens. Every view step has its own try, so a
     * missing view does not stop the rest.
     */
    private void showCollectionsDialog(ArrayList<String> collectionNames2) {
        try {
            final ArrayList<String> allCollectionNames = baseValues.db_sqlite_operations_collections.getAllCollectionNames();

            // Each opening starts in idle state, so a stale "creating" state cannot create a
            // collection by accident.
            creatingCollectionState = 0;
            final LinearLayout linLayout = ((MainActivity) con)
                    .collectionsSheet.findViewById(R.id.linCollections);
            // Clears rows left over from the previous opening.
            try{linLayout.removeAllViews();}catch (Exception e){e.printStackTrace();}
            try{
                ImageView newCollectionImageView = ((MainActivity) con)
                        .collectionsSheet.findViewById(R.id.newCollectionImageView);
                imageLoader.displayImage(recipe.getImgUrl(), newCollectionImageView);
            }catch (Exception e){e.printStackTrace();}
            ;
            final TextView moreButton = ((MainActivity) con)
                    .collectionsSheet.findViewById(R.id.moreButton);
            TextView dialogTitleView = ((MainActivity) con)
                    .collectionsSheet.findViewById(R.id.catHeading);
            final CardView moreCardView = ((MainActivity) con).collectionsSheet.findViewById(R.id.moreCardView);
            // Palette colour 3 marks the idle/cancel state and colour 0 marks the create state;
            // the watcher below switches between them.
            try{moreCardView.setCardBackgroundColor(con.getResources().getIntArray(R.array.topchip_colors)[3]);}catch (Exception e){e.printStackTrace();}
            final EditText newCollectionEdit = ((MainActivity) con).collectionsSheet.findViewById(R.id.newCollectionEdittext);
            try{newCollectionEdit.setVisibility(View.VISIBLE);}catch (Exception e){e.printStackTrace();}

            // create a LayoutInflater
            LayoutInflater inflater = LayoutInflater.from(con);

            moreCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A collection is created only in state 1, meaning the text is non-empty
                        // and not an existing name.
                        if (creatingCollectionState == 1) {
                            Collection col = new Collection();
                            col.setName(newCollectionEdit.getText().toString());
                            // The same timestamp goes to the local insert and to the server's
                            // added_time, so both sides agree.
                            String currentMillis = String.valueOf(System.currentTimeMillis());
                            baseValues.db_sqlite_operations_collections.insertCollection(col,
                                    recipe.getImgUrl(), recipe.getShort_code_original(), recipe.getRecipeName(),
                                    currentMillis);
                            // This adds to the adapter's collectionNames field, so the sync sends
                            // every collection the recipe is in, including the new one.
                            collectionNames.add(col.getName());
                            syncCollections(recipe, collectionNames, col.getName(), 1, currentMillis);
                        }
                        ((MainActivity) con).toggleCollectionsSheet(true);
                    } catch (Exception e) {e.printStackTrace();}
                }
            });

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Matching is exact, plus a lower-cased form. With "soups" stored, typing
                    // "Soups" counts as existing. With "Soups" stored, typing "soups" does not.
                    if (!(charSequence.toString().isEmpty()) && !allCollectionNames.contains(charSequence.toString())
                            && !allCollectionNames.contains(charSequence.toString().toLowerCase())) {
                        try {
                            moreButton.setText(R.string.done_label);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            creatingCollectionState = 1;
                            moreCardView.setCardBackgroundColor(con.getResources().getIntArray(R.array.topchip_colors)[0]);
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
                            moreCardView.setCardBackgroundColor(con.getResources().getIntArray(R.array.topchip_colors)[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            newCollectionEdit.addTextChangedListener(textWatcher);

            ((MainActivity) con).toggleCollectionsSheet(false);
                            /* Implement focus change listener for showing the keyboard */

            newCollectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Posting delays the keyboard request until the current UI-thread message
                    // finishes, after the focus change has been applied.
                    newCollectionEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager imgr = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // 1 is InputMethodManager.SHOW_IMPLICIT.
                                imgr.showSoftInput(newCollectionEdit, 1);
                            } catch (Exception e) {e.printStackTrace();}
                        }
                    });
                }
            });

            // Focus is requested after the focus listener is attached, so the listener fires and
            // the keyboard opens.
            try {newCollectionEdit.requestFocus();}catch (Exception e){e.printStackTrace();}
        } catch (Exception e) {e.printStackTrace();}
    }

    /*
    Send the recipe directions to a watch as notification pages
     */
    private void sendToWatch() {
        try {
            String heroImgUrl = recipe.getThumb_url();
            ArrayList<String> directions = recipe.getDirectionsArrayList();

            Bitmap map;


            // On Android 8.0 and later this is shown only if a channel with id "Others" exists.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(con, "Others")
                            .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                            .setContentTitle(recipe.getRecipeName())
                            .setContentText("Swipe to read directions on watch");
            try {
                // The large icon comes only from the in-memory cache; nothing is downloaded here.
                // If the image is not cached, get(0) throws, and the notification goes out without
                // an icon.
                List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(heroImgUrl, ImageLoader.getInstance().getMemoryCache());
                map = bitmaps.get(0);
                notificationBuilder.setLargeIcon(map);
            } catch (Exception e) {e.printStackTrace();}

            ArrayList<Notification> notifications = new ArrayList<>();
            // One page per direction, titled "Step 1 of 3", "Step 2 of 3", and so on. With no
            // directions only the share page is added.
            for (int i = 0 ; i < directions.size() ; i++) {

                NotificationCompat.BigTextStyle secondPageStyle = new NotificationCompat.BigTextStyle();
                // Put the details in the second page
                secondPageStyle.setBigContentTitle("Step "+(i + 1)+" of "+directions.size())
                        .bigText(directions.get(i));
                // Create second page notification
                Notification secondPageNotification =  new NotificationCompat.Builder(con, "Others")
                        // Uses the secondPageStyle
                        .setStyle(secondPageStyle)
                        .build();
                notifications.add(secondPageNotification);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            String shareBody = "#recipes https://share.example/app #recipeapp";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);

            PendingIntent intentShare;

            // FLAG_IMMUTABLE exists only from API 23, and Android 12 and later reject
            // PendingIntents that declare no mutability.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                intentShare = PendingIntent.getActivity(con, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                intentShare = PendingIntent.getActivity(con, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);
            }


            Notification shareNotify =
                    new NotificationCompat.Builder(con, "Others")
                            .addAction(R.drawable.share_middle,
                                    "share",
                                    intentShare).build();
            // Added last, so the share page always follows the step pages.
            notifications.add(shareNotify);
            Notification notification = notificationBuilder
                    // Extend the notification by adding the pages as a Wearable Extender
                    .extend(new NotificationCompat.WearableExtender()
                            .addPages(notifications))
                    .build();

            NotificationManagerCompat notificationManager =  NotificationManagerCompat.from(con);
            // The fixed id 1 makes a later call replace the earlier watch notification instead of
            // adding a second one.
            notificationManager.notify(1, notification);

            Snackbar.make(rootView2, con.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {e.printStackTrace();}
    }

}
