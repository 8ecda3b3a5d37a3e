package app.recipe.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chineseRecipesNew.R;
import java.util.ArrayList;
import java.util.regex.Pattern;

import m0.i_2;
import m0.r_2;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Pattern.LITERAL makes the apostrophe match as plain text rather than being parsed as regex
     * syntax.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    /**
     * This is the offset that the nested RelatedRecipesAdapter adds to card positions when it
     * pages the related recipe list.
     */
    private int count = 0;
    public boolean changed = false;
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> extraStrings = new ArrayList<>();
    ArrayList<Boolean> itemStates;
    boolean flagged;

    Context context;
    Activity activity;
    ArrayList<Recipe> recipes;
    final ArrayList<String> items;
    private final BaseValues baseValues;


    i_2 navController;
    RecipeFragment recipeFragment;

    private ImageLoader imageLoader;

    final Recipe recipe;
    private final FragmentManager fragmentManager;
    DB_Sqlite_Operations dbOperations;


    public static class HorizontalCardsViewHolder extends RecyclerView.ViewHolder {

        public HorizontalCardsViewHolder(View itemView) {
            super(itemView);
            LinearLayout linearLayout = itemView.findViewById(com.foodsearchx.R.id.linear);
            CardView cardView = itemView.findViewById(R.id.card_view);
            TextView textView = itemView.findViewById(R.id.textView);
            TextView imagesTitle = itemView.findViewById(R.id.imagesTitle);
            HorizontalScrollView horizontalScrollView = itemView.findViewById(R.id.horizontal_scroll);
        }
    }


    public static class RelatedTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;

        public RelatedTitleViewHolder(View itemView) {
            super(itemView);
            subtitle = itemView.findViewById(R.id.subtitledir);

        }
    }


    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            TextView sharetext = itemView.findViewById(R.id.sharerecipe_1);
            shareView = itemView.findViewById(R.id.shareView);

        }
    }

    public static class DirectionsTitleViewHolder extends RecyclerView.ViewHolder {
        public DirectionsTitleViewHolder(View itemView) {
            super(itemView);
            TextView subtitle = itemView.findViewById(R.id.subtitledir);

        }
    }


    public static class DirectionsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout directionsLayout;

        public DirectionsViewHolder(View itemView) {
            super(itemView);
            TextView directionstitle = itemView.findViewById(R.id.ingretextPOP1212);
            directionsLayout = itemView.findViewById(R.id.lindir);

        }
    }


    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout reportLayout;

        ReportViewHolder(View itemView) {
            super(itemView);
            TextView reporttitle = itemView.findViewById(R.id.ingretextPOP1212);
            reportLayout = itemView.findViewById(R.id.report_rel);

        }
    }


    public static class InfoViewHolder extends RecyclerView.ViewHolder {

        public TextView descriptionView;

        LinearLayout commentLayout;
        public TextView commentsTitle;
        public TextView commentsWrite;
        View cusView;

        public InfoViewHolder(View itemView) {
            super(itemView);

            commentsTitle = itemView.findViewById(R.id.commentsTitle);
            commentsWrite = itemView.findViewById(R.id.commentsWriteNew);
            descriptionView = itemView.findViewById(R.id.infoTitleDesc);
            commentLayout = itemView.findViewById(R.id.comment_rel);
            cusView = itemView.findViewById(R.id.cus_view_dir);

        }
    }


    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView catHeading;
        public RecyclerView catRecycler;

        public RelativeLayout catRelLayout;


        public CategoryViewHolder(View itemView) {
            super(itemView);
            catHeading = itemView.findViewById(R.id.catHeading);
            catRelLayout = itemView.findViewById(R.id.catRelLayout);


            RelativeLayout catRel2Layout = itemView.findViewById(R.id.cat_rel2);


            LinearLayout cardsContainer = itemView.findViewById(R.id.lin_cards_container);


            CardView moreCardView = itemView.findViewById(R.id.moreCardView);
            catRecycler = itemView.findViewById(R.id.catlist_recycleView);

        }
    }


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
            TextView comments1 = itemView.findViewById(R.id.commentscomment1);
            TextView user1 = itemView.findViewById(R.id.commentsUser1);
            TextView comments2 = itemView.findViewById(R.id.commentscomment2);
            TextView user2 = itemView.findViewById(R.id.commentsUser2);
            TextView comments3 = itemView.findViewById(R.id.commentscomment3);
            TextView user3 = itemView.findViewById(R.id.commentsUser3);
            TextView commentsHeader = itemView.findViewById(R.id.commentsHeader);
            TextView commentsTitle = itemView.findViewById(R.id.commentsTitle);
            TextView commentsWrite = itemView.findViewById(R.id.commentsWriteNew);
            RelativeLayout commentsCLayout1 = itemView.findViewById(R.id.comments_layout1);
            RelativeLayout commentsCLayout2 = itemView.findViewById(R.id.comments_layout2);
            RelativeLayout commentsCLayout3 = itemView.findViewById(R.id.comments_layout3);
            LinearLayout commentLayout = itemView.findViewById(R.id.comment_rel);
        }
    }


    public static class ActionsViewHolder extends RecyclerView.ViewHolder {
        TextView recipeCountLabel;
        RelativeLayout converterButtonLayout;
        RelativeLayout followButtonLayout;
        RelativeLayout servingsButtonLayout;
        RelativeLayout favouriteButtonLayout;
        ImageView recipeImage;

        public ActionsViewHolder(View itemView) {
            super(itemView);
            recipeCountLabel = itemView.findViewById(R.id.recipe_count_label);
            converterButtonLayout = itemView.findViewById(R.id.converter_button_layout);
            followButtonLayout = itemView.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = itemView.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = itemView.findViewById(R.id.favourite_button_layout);
            recipeImage = itemView.findViewById(R.id.recipe_img);
        }
    }


    // Related recipes RecyclerView adapter
    public class RelatedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<Recipe> recipes;
        int visibleCount = 0;
        boolean isPaged = true;

        /**
         * The list passed in is kept, not copied, so later changes to it can change which recipe a
         * card shows.
         */
        public RelatedRecipesAdapter(ArrayList<Recipe> recions) {

            this.recipes = recions;
            // visibleCount is how many related cards are shown. With paging, the list skips the
            // first count entries of the outer adapter's count. For example, 10 recipes with count
            // 3 gives 7 cards, showing indexes 3 to 9.
            visibleCount = recions.size() - count;
            // If fewer than 4 would remain after the offset, paging is dropped and the whole list
            // is shown from index 0. For example, 5 recipes with count 3 leaves 2, so all 5 are
            // shown instead.
            if (visibleCount < 4) {
                visibleCount = recions.size();
                isPaged = false;
            }
        }


        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, so a holder is never recycled into a
            // different position. onCreateViewHolder ignores the type and always inflates the same
            // grid card.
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
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position1) {

            final int position = position1;
            // This turns the adapter position into an index in recipes. It is count + position
            // while paged and the plain position otherwise. This must match the rule in the
            // constructor, or cards would show the wrong recipe or run past the end of the list.
            int count1 = RecipeDetailAdapter.this.count + position;
            try {
                if (!isPaged) {
                    count1 = position;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {

                // onCreateViewHolder only ever builds RelatedRecipeViewHolder, so this cast holds
                // for every holder it returns.
                RelatedRecipeViewHolder viewholder = (RelatedRecipeViewHolder) holder;


                viewholder.gridCard.setVisibility(View.VISIBLE);

                try {


                    // This is a final copy of the computed index so the click listener below can
                    // capture it. The listener keeps the index the card was bound with.
                    final int count2 = count1;
                    try {
                        // Each field is filled in its own try block. A missing image, name,
                        // duration or rating then leaves only that view unset and does not blank
                        // the rest of the card.
                        imageLoader.displayImage(recipes.get(count1).getImgUrl(), viewholder.thumbImage);//Main image

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        viewholder.dishName.setText(recipes.get(count1).getRecipeName());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        viewholder.timeText.setText(recipes.get(count1).getDuration());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        viewholder.ratingBar.setRating(recipes.get(count1).getRating());

                        // The rating bar is shown only once setRating has succeeded. If setRating
                        // throws, the bar keeps whatever visibility the layout gave it.
                        viewholder.ratingBar.setVisibility(View.VISIBLE);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    viewholder.gridCard.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            try {
                                int click_count = count2;


                                // Recipes whose short code contains this host are opened through
                                // MainActivity by short code. This check comes before the
                                // newTransition switch, so that path skips the analytics event and
                                // the relatedRecipePosition update made further down.
                                if (recipes.get(click_count).getShortCode().contains("thecookbk.com")) {
                                    ((MainActivity) context).openRecipeFromShortCode(recipes.get(click_count).getShortCode(), recipes.get(click_count).getRecipeName(), false, navController);
                                } else {
                                    try {
                                        // When BaseValues.newTransition is set, the detail screen
                                        // is reached through navController with fade animations.
                                        // Otherwise a RecipeFragment is swapped into
                                        // frame_container by hand with slide animations.
                                        if (BaseValues.newTransition) {
                                            Bundle bundle = new Bundle();
                                            Recipe reciped = RecipeDetailAdapter.this.recipes.get(click_count);
                                            try {
                                                // recipeFragment or its popInAdContent may be null.
                                                // The exception is swallowed so the recipe still
                                                // opens, just without this string set.
                                                reciped.setmPopInAdString(recipeFragment.popInAdContent.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The whole Recipe is passed as a Serializable under
                                            // the key "recipe", which the destination reads back
                                            // from its arguments.
                                            bundle.putSerializable("recipe", reciped);


                                            navController.J(R.id.recipeFragmentDestination, bundle
                                                    , new r_2.a_2().b(android.R.anim.fade_in).c
                                                            (android.R.anim.fade_out).a());
                                        } else {
                                            // New fragment
                                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                                            Fragment frag = new RecipeFragment();
                                            try {
                                                // A failure to set the animations is logged and
                                                // ignored. The transaction then runs without custom
                                                // animations.
                                                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Bundle bundle = new Bundle();
                                            Recipe reciped = RecipeDetailAdapter.this.recipes.get(click_count);
                                            try {
                                                reciped.setmPopInAdString(recipeFragment.popInAdContent.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putSerializable("recipe", reciped);
                                            frag.setArguments(bundle);
                                            transaction.replace(R.id.frame_container, frag);
                                            // The back-stack entry is named after the recipe, so
                                            // Back returns to the detail screen that was showing
                                            // before the tap.
                                            transaction.addToBackStack(reciped.getRecipeName());
                                            try {
                                                // The analytics call is wrapped on its own, so a
                                                // logging failure cannot stop the transaction from
                                                // being committed.
                                                BaseValues.logAnalytics("Recipe interactions",
                                                        "Related recipe loaded", "Language- " +
                                                                BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }

                                            try {
                                                ((MainActivity) context).relatedRecipePosition = click_count + 1;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // commit runs last so the arguments, animations and
                                            // back-stack entry are all set before the transaction
                                            // executes.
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

            // If inflation throws, the exception is logged and this stays null, which is what gets
            // returned.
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

}
