package app.recipe.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chineseRecipesNew.R;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import navigation.AppSession;
import navigation.NavigationOptions;
import org.json.JSONObject;

import http.HttpHeader;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Single quotes are stripped from ingredients before they go into the shopping list
    private static final Pattern QUOTE_PATTERN =
            Pattern.compile("'", Pattern.LITERAL);
    /**
     * Set when the user opens the ingredient converter, whichever navigation path is used.
     */
    public boolean changed = false;
    final Recipe recipe;
    private final BaseValues baseValues;
    Context context;
    private final FragmentManager fragmentManager;
    final ArrayList<String> items;
    private int count = 0;
    private ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    AppSession navController;

    Activity activity;

    DB_Sqlite_Operations dbOperations;
    private final CommentsDataSource commentsDataSource;

    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames = new ArrayList<>();
    /**
     * Index-aligned with recipe.getIngredientsArrayList(): entry x says whether ingredient x is in
     * the shopping list.
     */
    ArrayList<Boolean> ingredientAdded;
    Boolean inShoppingList;
    boolean stateFlag;
    boolean modeFlag;
    int selectedCount;
    int commentsPosition;

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView catHeading;
        public RelativeLayout catRelLayout;
        public RecyclerView catRecycler;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            catHeading = (TextView) itemView.findViewById(R.id.catHeading);
            catRelLayout = (RelativeLayout) itemView.findViewById(R.id.catRelLayout);
            RelativeLayout catRelLayout2 = itemView.findViewById(R.id.cat_rel2);
            LinearLayout lin_cards_container = itemView.findViewById(R.id.lin_cards_container);
            CardView moreCardView = itemView.findViewById(R.id.moreCardView);
            catRecycler = (RecyclerView) itemView.findViewById(R.id.catlist_recycleView);
        }
    }

    /**
     * Asks the server for the ingredients rescaled by servingsAdjust. On success it stores them
     * and rebuilds this recipe's shopping-list entries.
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
                ((MainActivity) context).X0(context.getString(R.string.calculating), false, null, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String baseUrl = new String(Base64.decode(
                        "aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==", Base64.DEFAULT));


                // The adjust and code parameters come first and the shared parameters from
                // append_UrlParameters() are appended last.
                baseValues.get_syncObj().get(baseUrl + "&adjust=" + servingsAdjust + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, HttpHeader[] headers, byte[] bytes) {
                        try {
                            String result = new String(bytes);
                            JSONObject jsonObject = new JSONObject(result);
                            // A body that is not JSON or has no "ingredients" key throws and is
                            // caught, so updated stays false and the failure message is shown.
                            updated = recipe.setNewIngredientsServing(jsonObject.getString("ingredients"), servingsAdjust);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // An empty handler leaves updated false, which selects the failure message in
                    // onPostExecute.
                    @Override
                    public void onFailure(int i, HttpHeader[] headers, byte[] bytes, Throwable throwable) {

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
                        // Checked before the ingredients change, so only recipes already in the
                        // shopping list have their entries rewritten.
                        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
                        commentsDataSource.close();

                        try {
                            baseValues.db_sqlite_operations.openWritable();
                            // The scaled ingredients and servings are stored under the recipe's
                            // short code.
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
                                    // All entries for this recipe name are removed first so the
                                    // loop below can recreate them from the rescaled text without
                                    // duplicates.
                                    commentsDataSource.deleteAllComments(recipe.getRecipeName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // x walks ingredientAdded in step with the ingredient list. If
                                // ingredientAdded is shorter, get throws, the catch below ends the
                                // loop, and only the entries created so far remain.
                                int x = 0;
                                for (String name : recipe.getIngredientsArrayList()) {

                                    if (ingredientAdded.get(x++)) {
                                        // Every single quote is removed, e.g. "baker's yeast" is
                                        // stored as "bakers yeast".
                                        commentsDataSource.createComment(QUOTE_PATTERN.matcher(name).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());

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
                        ((MainActivity) context).X0(message, false, null, "", "");
                    } else {
                        ((MainActivity) context).X0("Sorry, Failed to update servings", false, null, "", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the update succeeded, so the rows are redrawn from the
                // recipe's current data.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a PDF of the recipe and saves it, then prints it or offers to open it, depending on
     * mode.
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
                if (success) {
                    // Only "print" and "save" act after saving. Any other mode, including "save1",
                    // only writes the file.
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
                Bitmap bitmap = null;
                // Only "save1" tries to include the photo, and only from the image loader's memory
                // cache. No download is made.
                if (mode.equals("save1")) {

                    try {
                        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(), ImageLoader.getInstance().getMemoryCache());
                        // If nothing is cached the list is empty, get(0) throws, and the PDF is
                        // built with a null bitmap.
                        bitmap = bitmaps.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The PDF carries a link to the recipe page built from its short code.
                pdfDocument = RecipeDetailAdapter.createRecipePdf(recipe.getRecipeName(), recipe.getDuration(), recipe.getServings(), "http://recipes.example/recipe/" + recipe.getShortCode(), bitmap, recipe.getIngredientsArrayList(), recipe.getDirectionsArrayList(), context);

                if (pdfDocument != null) {
                    // success is true only when a document was created and savePdf reports it
                    // saved.
                    success = savePdf(recipe.getRecipeName(), pdfDocument);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Dialog list of ingredients. Tapping one closes the dialog and opens the converter page for
     * that ingredient.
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
            // Returns the count given to the constructor, not the list size. It must not exceed
            // the list size, or get(position) throws and that row is left blank.
            return count;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = new View(context);
            v = vi.inflate(R.layout.converter_text_layout, null);
            try {
                final String item = itemList.get(position);
                TextView textView = (TextView) v.findViewById(R.id.ingretextPOP);

                try {
                    View bulletView = v.findViewById(R.id.imagePlus);
                    // INVISIBLE rather than GONE, so the bullet still keeps its space in the row.
                    bulletView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                textView.setText(item);
                // Rows 0, 2, 4 and so on get a light grey background to stripe the list.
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
                            // newTransition selects the navigation controller; otherwise a
                            // fragment transaction is used. Both open the same URL and title.
                            if (BaseValues.newTransition) {

                                Bundle bundle = new Bundle();
                                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT));
                                // The ingredient is URL-encoded as UTF-8, e.g. "1 cup milk"
                                // becomes "1+cup+milk", so spaces, & and # cannot break the query.
                                bundle.putString("url", url + "&ing=" + java.net.URLEncoder.encode(item, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                try {
                                    boolean debugging = BaseValues.debugging;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                bundle.putString("title", context.getString(R.string.convert));
                                navController.navigate(R.id.webViewFragmentDestination, bundle,
                                        new NavigationOptions.Builder()
                                                .setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out)
                                                .build());



                            }
                            else {
                                Fragment mFragment = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT));
                                bundle.putString("url", url + "&ing=" + java.net.URLEncoder.encode(item, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                try {
                                    boolean debugging = BaseValues.debugging;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bundle.putString("title", context.getString(R.string.convert));;

                                mFragment.setArguments(bundle);
                                FragmentTransaction mFragmentTransaction = fragmentManager.p();
                                mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);


                                // The fragment is tagged "Convert" and its back-stack entry
                                // carries the same name.
                                mFragmentTransaction.s(R.id.frame_container, mFragment, "Convert");
                                mFragmentTransaction.h("Convert");
                                mFragmentTransaction.i();
                                Log.e("fragmenttransaction", "fragmenttransaction");


                            }
                            // Reached only if navigation did not throw. An exception skips this
                            // and the analytics call.
                            changed = true;

                            try {
                                // The label joins the name and short code, e.g. "Fried Rice
                                // #abc12".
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

    public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<String> equipments;

        public EquipmentAdapter(ArrayList<String> equipments) {
            // Logging the size also makes a null list fail here, in the constructor, rather than
            // later during binding.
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
            // Null if inflation failed.
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((EquipmentHolder) holder).equipText.setText(equipments.get(position));
        }

        @Override
        public int getItemCount() {
            return equipments.size();
        }


        class EquipmentHolder extends RecyclerView.ViewHolder {
            final TextView equipText;

            public EquipmentHolder(View itemView) {
                super(itemView);
                equipText = (TextView) itemView.findViewById(R.id.cocktailEquipText);
            }

        }

    }

    /**
     * Horizontal list of related categories. A tap opens that category's recipe grid.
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
                CategoryCardHolder holder1 = (CategoryCardHolder) holder;

                // The card is reset to VISIBLE on every bind before its click listener is
                // attached.
                holder1.favouriteLayout.setVisibility(View.VISIBLE);
                try {

                    // A null or empty image URL hides the image. Because each position has its own
                    // view type, this holder is never reused for another category.
                    if (categories.get(position).getImgUrl() == null || categories.get(position).getImgUrl().isEmpty())
                        holder1.imageView.setVisibility(View.GONE);
                    else {
                        imageLoader.displayImage(categories.get(position).getImgUrl(), holder1.imageView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    holder1.countLabel.setText(categories.get(position).getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder1.favouriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Categories whose dbname contains "recipes.example" take this
                            // separate path and skip both navigations below.
                            if (categories.get(position).getDbname().contains("recipes.example")) {
                                ((MainActivity) context).G0(categories.get(position).getDbname(), categories.get(position).getName(), false,navController);
                                return;
                            }
                            // When newTransition is set, navigation always returns here. The
                            // fragment transaction below runs only when it is false.
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                Category mcategory = categories.get(position);
                                Log.d("itemcat", "mcategory: " + mcategory.getDbname());
                                Log.d("itemcat", "mcategory: " + mcategory.getName());


                                bundle.putSerializable("category", mcategory);
                                bundle.putString("type", "category");

                                navController.navigate(R.id.gridFragmentDestination, bundle,
                                        new NavigationOptions.Builder()
                                                .setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out)
                                                .build());
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception here returns without trying the fragment-transaction
                            // fallback.
                            return;
                        }


                        try {
                            Fragment mFragment = new GridFragment();
                            FragmentTransaction mFragmentTransaction = fragmentManager.p();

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
                            mFragmentTransaction.r(R.id.frame_container, mFragment);
                            // The back-stack entry is named after the category.
                            mFragmentTransaction.h(mcategory.getName());
                            try {
                                // Logged before the transaction is committed. A failure here is
                                // caught and does not stop the commit.
                                BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mFragmentTransaction.i();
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
                // A null category list shows as zero items.
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type, so RecyclerView creates a fresh holder for each
            // position instead of recycling across positions.
            return position;
        }

        class CategoryCardHolder extends RecyclerView.ViewHolder {
            final TextView countLabel;
            final ImageView imageView;
            final CardView favouriteLayout;

            public CategoryCardHolder(View itemView) {
                super(itemView);
                countLabel = itemView.findViewById(R.id.recipe_count_label);
                imageView = itemView.findViewById(R.id.recipe_img);
                favouriteLayout = itemView.findViewById(R.id.favourite_button_layout);
            }
        }//End CategoryCardHolder
    }


}
