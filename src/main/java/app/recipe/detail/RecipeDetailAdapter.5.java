package app.recipe.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chineseRecipesNew.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import network.HttpHeader;

// Recipe detail list adapter: PDF printing, comment and attribute loading, and the view holders of the list.
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Matches a single quote character literally, not as a regular expression.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);
    private final BaseValues baseValues;
    final Recipe recipe;
    /**
     * Adapter position of the row that shows recipe attributes. AttributesLoadTask refreshes this
     * row when it finishes.
     */
    int attributesPosition;
    private UserComments comments;
    /**
     * Adapter position of the comments row. CommentsLoadTask refreshes this row when it finishes.
     */
    int commentsPosition;
    Context context;
    /**
     * While true, both load tasks skip their row refresh.
     */
    boolean imageLoadPending = false;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printDocument(Context context, String filename) {
        try {
            // Printing runs only on API 23 and above; on older versions this method does nothing,
            // even though the annotation allows KitKat.
            if (Build.VERSION.SDK_INT >= 23) {
                final PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                String jobName = context.getString(com.foodsearchx.R.string.app_name) + " " + filename;
                // This is an effectively final copy, so the anonymous adapter below can capture
                // it.
                String finalfilename = filename;
                // The job name is the app name, a space, then the filename. For example, "Recipes"
                // and "soup" give "Recipes soup".
                printManager.print(jobName, new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
                        // Honour a cancelled layout before building document info, so the
                        // framework is not told that layout finished.
                        if (cancellationSignal.isCanceled()) {
                            layoutResultCallback.onLayoutCancelled();
                        } else {
                            PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                            // Passing true reports the content as changed on every layout pass.
                            // The framework then always asks for a fresh write.
                            layoutResultCallback.onLayoutFinished(pdi, true);
                        }
                    }

                    @Override
                    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
                        InputStream in = null;
                        OutputStream out = null;

                        try {
                            // The PDF must already exist as filename plus ".pdf" in the app's
                            // external Downloads directory. The directory comes from the adapter's
                            // context field, not the context parameter.
                            File f = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), finalfilename + ".pdf");
                            in = new FileInputStream(f);
                            out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                            byte[] buf = new byte[1024];
                            int bytesRead;
                            // read returns -1 at end of stream, so the loop stops there. Only the
                            // first bytesRead bytes of buf are valid on each pass.
                            while ((bytesRead = in.read(buf)) > 0) {
                                out.write(buf, 0, bytesRead);
                            }
                            // All pages are reported as written, whatever ranges were requested,
                            // because the whole file is copied.
                            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                        } catch (FileNotFoundException ee) {
                        } catch (Exception e) {
                        } finally {
                            // Both streams are closed here whether the copy succeeded or failed,
                            // so the file and the print descriptor are not left open.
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
     * Holds the views of one ingredient row.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View view) {
            super(view);
            this.plusImage = view.findViewById(R.id.imagePlus);
            this.ingredientText = view.findViewById(R.id.ingretextPOP);
            this.ingredientLayout = view.findViewById(R.id.rel_ingretext);
            this.ingredientBackground = view.findViewById(R.id.rel_ingretextBG);
        }
    }

    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public SubtitleViewHolder(View view) {
            super(view);
            TextView textView13 = view.findViewById(R.id.subtitle);
        }
    }

    /**
     * Looks up the same favourite_button_layout id as RecipeViewHolder, so both layouts must
     * define it.
     */
    public static class CountViewHolder extends RecyclerView.ViewHolder {
        CardView favouriteButton, forkButton;

        public CountViewHolder(View view) {
            super(view);
            TextView txtRecipeCount = view.findViewById(R.id.recipe_count_label);
            TextView txtForkCount = view.findViewById(R.id.fork_count_label);

            favouriteButton = view.findViewById(R.id.favourite_button_layout);
            forkButton = view.findViewById(R.id.fork_button_layout);
        }
    }

    /**
     * Holds the four nutrient value views. The label views are looked up but not kept.
     */
    public static class NutritionSummaryViewHolder extends RecyclerView.ViewHolder {
        public TextView caloriesValue, fatValue, proteinValue, carbsValue;

        public NutritionSummaryViewHolder(View view) {
            super(view);
            caloriesValue = view.findViewById(R.id.val_cal);
            TextView textView = view.findViewById(R.id.text_cal);
            fatValue = view.findViewById(R.id.val_fat);
            TextView textView1 = view.findViewById(R.id.text_fat);
            proteinValue = view.findViewById(R.id.val_protien);
            TextView textView2 = view.findViewById(R.id.text_protien);
            carbsValue = view.findViewById(R.id.val_carbs);
            TextView textView3 = view.findViewById(R.id.text_carbs);
        }
    }

    /**
     * Holds a percentage label and a progress bar for each of carbs, protein and fat.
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


            TextView textView = view.findViewById(R.id.compositionText);

            CardView carbsCard = view.findViewById(R.id.carbs_card);
            CardView proteinCard = view.findViewById(R.id.protein_card);
            CardView fatCard = view.findViewById(R.id.fat_card);
        }
    }

    public static class MultiplyViewHolder extends RecyclerView.ViewHolder {
        public MultiplyViewHolder(View view) {
            super(view);
            TextView multiplyCount = view.findViewById(R.id.multiply_count);
        }
    }

    /**
     * Holds the attribute values, their cards, the equipment list and the temperature row of the
     * description section.
     */
    public static class CocktailViewHolder extends RecyclerView.ViewHolder {
        public TextView description, strengthValue, originValue, potSizeValue, bakingMethodValue, dietTypeValue, difficultyValue, servesValue, equipmentHeading;
        RecyclerView equipmentList;
        CardView strengthCard, originCard, potSizeCard, bakingMethodCard, dietTypeCard, difficultyCard;
        public TextView heading, tempValue;
        LinearLayout tempLayout;

        public CocktailViewHolder(View view) {
            super(view);
            this.description = view.findViewById(R.id.descCocktailsText);

            this.strengthValue = view.findViewById(R.id.strength__cock_Val);
            this.originValue = view.findViewById(R.id.val_cock_origin);
            this.potSizeValue = view.findViewById(R.id.pot_size_Val);
            this.bakingMethodValue = view.findViewById(R.id.baking_method_Val);
            this.dietTypeValue = view.findViewById(R.id.diet_type_Val);
            this.difficultyValue = view.findViewById(R.id.val_difficulty);
            this.servesValue = view.findViewById(R.id.val_cock_Serves);

            this.equipmentHeading = view.findViewById(R.id.equipHeadingText);
            this.equipmentList = view.findViewById(R.id.cocktailEquips);
            RelativeLayout strengthLayout = view.findViewById(R.id.strength_layout);
            strengthCard = view.findViewById(R.id.strength_card);
            originCard = view.findViewById(R.id.origin_card);
            this.potSizeCard = view.findViewById(R.id.pot_size_card);
            bakingMethodCard = view.findViewById(R.id.baking_method_card);
            dietTypeCard = view.findViewById(R.id.diet_type_card);
            difficultyCard = view.findViewById(R.id.difficulty_card);
            heading = view.findViewById(R.id.headingText);

            TextView textView15 = view.findViewById(R.id.tempText);
            this.tempValue = view.findViewById(R.id.tempValText);
            tempLayout = view.findViewById(R.id.tempLayout);
        }
    }

    public static class MainVideoViewHolder extends RecyclerView.ViewHolder {
        public MainVideoViewHolder(View view) {
            super(view);
            TextView textView8 = view.findViewById(R.id.maintitle);
            ImageView imageView1 = view.findViewById(R.id.imagefav1sd);
            TextView textView9 = view.findViewById(R.id.timetext);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View view) {
            super(view);
            ImageView imageview = view.findViewById(R.id.appinstall_app_icon);
            TextView textview = view.findViewById(R.id.appinstall_headline);
            TextView textview1 = view.findViewById(R.id.appinstall_price);
            RatingBar ratingbar = view.findViewById(R.id.appinstall_stars);
            CardView moreCard = view.findViewById(R.id.moreCardView);
            TextView callToActionView = view.findViewById(R.id.appinstall_call_to_action);
            LinearLayout layout = view.findViewById(R.id.adviewLinear);

        }
    }

    /**
     * Holds the header views: images, category, time, rating and the favourite, meal plan,
     * servings and converter buttons.
     */
    public static class RecipeViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        ImageView mainImage, recipeImage;
        TextView timeText;
        View favouriteButton;
        View mealPlanButton, servingsButton, converterButton;
        RatingBar ratingBar;

        RecipeViewHolder(View view) {
            super(view);
            this.categoryName = view.findViewById(R.id.category_name);
            this.mainImage = view.findViewById(R.id.mainimg);
            this.recipeImage = view.findViewById(R.id.recipe_img);
            this.timeText = view.findViewById(R.id.time_text_grid);
            this.favouriteButton = view.findViewById(R.id.favourite_button_layout);
            this.mealPlanButton = view.findViewById(R.id.mealplan_button_layout);
            this.servingsButton = view.findViewById(R.id.servings_button_layout);
            this.converterButton = view.findViewById(R.id.converter_button_layout);
            this.ratingBar = view.findViewById(R.id.ratingBar);
        }
    }

    /**
     * Loads user comments for this recipe from the comments endpoint, then refreshes the comments
     * row.
     */
    public class CommentsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override


        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // A fresh UserComments replaces the old one on every run. Entries from an earlier
                // load never mix with the new ones.
                comments = new UserComments();
                // The recipe short code and the shared URL parameters identify the request.
                String url = "https://recipes.example/api/comments.php?type=json&code="
                        + recipe.getShortCode() + baseValues.append_UrlParameters();

                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, HttpHeader[] headers, byte[] response) {

                        // A null body is ignored, which leaves the new comments object empty.
                        if (response != null) {

                            try {
                                JSONObject responseObj = new JSONObject(new String(response));
                                // Parsing json object response
                                // response will be a json object

                                comments.setTotal_count(responseObj.getString("count"));

                                JSONArray commentsArray = responseObj.getJSONArray("comments");
                                JSONObject rec;
                                // Each comment is stored at its index in the response array. A
                                // parse error part way through keeps the entries already stored.
                                for (int position = 0; position < commentsArray.length(); position++) {

                                    rec = commentsArray.getJSONObject(position);

                                    comments.setUserComment(rec.getString("name"), rec.getString("value"), position);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, HttpHeader[] headers, byte[] response, Throwable e) {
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
                    // The refresh is skipped while an image load is pending.
                    notifyItemChanged(commentsPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the recipe's attribute object, then refreshes the attributes row.
     */
    public class AttributesLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                String original = "aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=";
                // The base address is stored Base64 encoded and is decoded before the query is
                // appended.
                byte[] encodedBytes = Base64.decode(original, Base64.DEFAULT);
                // The query is the base address, then "?page=" with the short code, then
                // "&type=attr", then the shared URL parameters.
                baseValues.get_syncObj().get(new String(encodedBytes) + "?page=" + recipe.getShortCode() + "&type=attr" + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, HttpHeader[] headers, byte[] response) {

                        try {
                            // A null or non-JSON body throws here. The catch below swallows it, so
                            // the recipe's attributes stay unchanged.
                            JSONObject responseObj = new JSONObject(new String(response));

                            // The "attr" object is stored in its string form through
                            // setInfoJsonArray.
                            recipe.setInfoJsonArray(responseObj.getJSONObject("attr").toString());


                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, HttpHeader[] headers, byte[] response, Throwable e) {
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
                // The refresh is skipped while an image load is pending, matching
                // CommentsLoadTask.
                if (!imageLoadPending) {
                    notifyItemChanged(attributesPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
