package app.recipe.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chineseRecipesNew.R;

import java.io.File;
import java.util.ArrayList;

/*
 * Adapter for the rows of the recipe detail list; each row type is chosen by
 * the string stored for its position in items.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    int attributesPosition;
    int commentsPosition;
    DB_Sqlite_Operations dbOperations;
    boolean flag;
    final ArrayList<String> items;

    /*
     * ViewHolder class to define the UI components for the main video section.
     */
    public static class MainVideoViewHolder extends RecyclerView.ViewHolder {

        public MainVideoViewHolder(View view) {
            super(view);
            TextView titleView = (TextView) view.findViewById(R.id.maintitle);
            ImageView favouriteImage = (ImageView) view.findViewById(R.id.imagefav1sd);
            TextView timeView = (TextView) view.findViewById(R.id.timetext);
        }
    }

    /*
     * ViewHolder class to define the "Multiply" section UI components.
     */
    public static class MultiplyViewHolder extends RecyclerView.ViewHolder {

        public MultiplyViewHolder(View view) {
            super(view);
            TextView multiplyCountView = (TextView) view.findViewById(R.id.multiply_count);
        }
    }

    /*
     * ViewHolder class to define UI components for the action buttons (favourite and fork).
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
     * The int RecyclerView passes as the view type is used here as an index into items, so each
     * item's view type must be its own position. A value outside items throws, and a string with
     * no matching case returns a null holder.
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
            // "explore" and "related" build the same holder from the same layout.
            case "explore":
                return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.more_recipes_list, parent, false));
            case "composition":
                return new NutritionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.composition_strip, parent, false));
            case "cocktailItem":
                return new CocktailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cocktail_details, parent, false));
            case "multiplycount":
                return new MultiplyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nutrition_info_title, parent, false));
            case "calorie":
                return new CalorieViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calorie_strip, parent, false));
            case "comments":
                RecyclerView.ViewHolder commentsHolder = new CommentsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_layout, parent, false));
                // Records the index of the comments row when its holder is created. The view type
                // is the position, so this is that row's index in items. If several "comments"
                // rows exist, the last one created wins.
                this.commentsPosition = index;
                holder = commentsHolder;
                break;
            case "dmca":
                return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.report_layout, parent, false));
            case "imageUploads":
                holder = new HorizontalCardsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.imageslide, parent, false));
                break;
            case "info":
                RecyclerView.ViewHolder infoHolder = new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recipeinfo_layout, parent, false));
                // The same applies to the info row, whose index is kept in attributesPosition.
                this.attributesPosition = index;
                holder = infoHolder;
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
        // Only the three cases that break instead of returning reach this line.
        return holder;
    }
    /*
     * ViewHolder class to define UI components for recipe-related actions.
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

    /*
     * Animate a click action on a view with a smooth alpha effect.
     */
    void animateClick(View targetView) {
        try {
            // Fades from full to a quarter opacity over 200 ms. Fill-after is not set, so the view
            // returns to full opacity when the fade ends.
            AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.25f);
            fadeAnimation.setDuration(200L);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // The view's own click listener runs only after the fade finishes, about
                        // 200 ms after the tap. The listener must therefore be set on targetView
                        // itself; with none set, callOnClick does nothing.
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
     * ViewHolder class for displaying informational blocks.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView commentsTitle;
        public TextView commentsWrite;
        public TextView descriptionView;
        LinearLayout commentLayout;
        View cusView;

        public InfoViewHolder(View view) {
            super(view);
            this.commentsTitle = (TextView) view.findViewById(R.id.commentsTitle);
            this.commentsWrite = (TextView) view.findViewById(R.id.commentsWriteNew);
            this.descriptionView = (TextView) view.findViewById(R.id.infoTitleDesc);
            this.commentLayout = (LinearLayout) view.findViewById(R.id.comment_rel);
            this.cusView = view.findViewById(R.id.cus_view_dir);
        }
    }

    /*
     * ViewHolder class for the title of the directions section.
     */
    public static class DirectionsTitleViewHolder extends RecyclerView.ViewHolder {

        public DirectionsTitleViewHolder(View view) {
            super(view);
            TextView subtitleView = (TextView) view.findViewById(R.id.subtitledir);
        }
    }

    /*
     * ViewHolder class for a single direction step.
     */
    public static class DirectionsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout directionsLayout;

        public DirectionsViewHolder(View view) {
            super(view);
            TextView directionText = (TextView) view.findViewById(R.id.ingretextPOP1212);
            directionsLayout = (LinearLayout) view.findViewById(R.id.lindir);
        }
    }

    /*
     * ViewHolder class for the title of the related recipes section.
     */
    public static class RelatedTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;

        public RelatedTitleViewHolder(View view) {
            super(view);
            this.subtitle = (TextView) view.findViewById(R.id.subtitledir);
        }
    }

    /*
     * ViewHolder class to display ingredient entries in the recipe.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public TextView ingredientText;
        public ImageView plusImage;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View view) {
            super(view);
            this.plusImage = (ImageView) view.findViewById(R.id.imagePlus);
            this.ingredientText = (TextView) view.findViewById(R.id.ingretextPOP);
            this.ingredientLayout = (RelativeLayout) view.findViewById(R.id.rel_ingretext);
            this.ingredientBackground = (LinearLayout) view.findViewById(R.id.rel_ingretextBG);
        }
    }

    /*
     * ViewHolder class for the title of the ingredients section.
     */
    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public SubtitleViewHolder(View view) {
            super(view);
            TextView textView = (TextView) view.findViewById(R.id.subtitle);
        }
    }

    /*
     * Generate a PDF for the given option and log analytics.
     */
    public void generatePdf(String option) {
        // A failed analytics call does not stop the export. The method returns early only if
        // printing that failure itself throws.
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
            if (Build.VERSION.SDK_INT >= 23) {
                // -1 is Snackbar.LENGTH_SHORT and 0 below is LENGTH_LONG. The export runs only on
                // API 23 and higher; older versions get the not-available message instead.
                Snackbar.make(this.rootView2, this.context.getString(R.string.pleasewait), -1).show();
                // PdfExportTask takes no execute parameters, so the option string reaches it
                // through its constructor.
                new PdfExportTask(option).execute(new Void[0]);
            } else {
                Snackbar.make(this.rootView2, this.context.getString(R.string.featurenotavailable), 0).show();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /*
     * Saves the not yet added ingredients of the current recipe as comments to the local database.
     */
    public void saveIngredientComments() {
        try {
            this.commentsDataSource.open();
            // i walks ingredientAdded in step with the ingredient list, so ingredientAdded needs
            // at least as many entries as there are ingredients.
            int i = 0;
            for (String ingredient : this.recipe.getIngredientsArrayList()) {
                // Ingredients already flagged are skipped, so calling this again stores no
                // duplicates.
                if (!this.ingredientAdded.get(i)) {
                    // Each ingredient is stored with every match of pattern removed.
                    this.commentsDataSource.createComment(pattern.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    // Each ingredient is flagged right after its insert. If a later insert throws,
                    // the ones already stored are not stored again on a retry. In that case the
                    // data source is left open and allIngredientsAdded stays false.
                    this.ingredientAdded.set(i, true);
                }
                i++;
            }
            this.commentsDataSource.close();
            this.allIngredientsAdded = true;
            Log.e("notify", "notify data set changed");
            // Rebinds every row so that rows reading the flags show the new state.
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Displays a dialog asking if the user wants to open the generated PDF file.
     */
    public void showOpenFileDialog() {
        // This uses the same API 23 gate as generatePdf, so nothing is shown on older versions.
        // Any failure while building the dialog is swallowed.
        if (Build.VERSION.SDK_INT >= 23) {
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
                    public void onClick(DialogInterface dialogInterface, int i2) {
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
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // This path must match where the export writes: the app's external Downloads
                // directory, with the recipe name plus ".pdf" as the file name.
                File recipePdf = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), this.recipe.getRecipeName() + ".pdf");
                // The authority must equal the one declared for the FileProvider, here the package
                // name plus ".provider". Otherwise getUriForFile throws, the outer catch swallows
                // it, and nothing opens.
                Uri fileUri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".provider", recipePdf);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(fileUri, "application/pdf");
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        // 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION.
                        intent.addFlags(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // 65536 is PackageManager.MATCH_DEFAULT_ONLY. Every app that can handle the
                    // intent is explicitly granted read access (1) to the URI.
                    for (ResolveInfo resolveInfo : this.context.getPackageManager().queryIntentActivities(intent, 65536)) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        this.context.grantUriPermission(packageName, fileUri, 1);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // 1073741824 is Intent.FLAG_ACTIVITY_NO_HISTORY. setFlags replaces all flags and
                // clears the read grant added above, so the per-package grants in the loop are
                // what let the viewer read the file.
                intent.setFlags(1073741824);
                // If no app handles PDFs, startActivity throws and the outer catch swallows it, so
                // the user sees nothing.
                this.context.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

}
