/*
 * Runs a three-page onboarding flow inside MainActivity, or a one-page sign-in screen when the
 * "signUp" argument is the string "true". In onboarding mode, onViewCreated starts
 * LoadTopChipsTask, which fills topChips and sets chipLoadState. The page-0 card calls
 * autoAdvance, which polls that state and then either moves to page 1 or ends onboarding. Page 1
 * draws the chip groups, toggles each chip in selectedChips and sends the change through
 * updateFollow, and its next button needs minChipSelection picks before it moves to page 2 or
 * finishes. finishOnboarding is the shared exit for both modes: it either goes back or records the
 * "onboarding" preference and restarts MainActivity.
 */
package com.garrivia.chickenfree.MainFragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.widget.LoginButton;
import com.foodsearchx.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.CatList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.util.CustomViewPager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Holds the state that both adapters, the loader task and the dialogs share: the pager, the mode
 * flag, the chip data and the user's picks. Each lifecycle step and click handler wraps its work
 * in try/catch and prints the stack trace, so a failure in one step does not stop the steps after
 * its own block.
 */
public class OnboardingSlideFragment  extends Fragment {

    /**
     * Set in onViewCreated. autoAdvance and the page-1 next button call setCurrentItem on it to
     * change pages.
     */
    public   CustomViewPager viewPager;
    /**
     * Built in onViewCreated in both modes, because the sign-up branch falls back to it when
     * setting up its own adapter throws. LoadTopChipsTask.onPostExecute calls notifyDataSetChanged
     * on it.
     */
    OnboardingSlideFragment.OnboardingPagerAdapter onboardingAdapter;
    /**
     * Only built when isSignUp is true. refreshSignUpAdapter touches it only in that mode.
     */
    SignUpPagerAdapter signUpAdapter;
    /**
     * Decided once in onViewCreated from the "signUp" argument. It chooses which adapter the pager
     * gets, whether chips are requested, and whether finishOnboarding goes back or restarts
     * MainActivity.
     */
    public  boolean isSignUp=false;

    /**
     * The image library's shared instance, fetched in onViewCreated and used by both adapters for
     * the large header image on their pages.
     */
    ImageLoader imageLoader;
    /**
     * Taken from MainActivity when it is available, otherwise a new instance. It supplies URL
     * parameters, the HTTP clients, preferences, login flags and the local store read by
     * isFollowing and written by insertFollowing.
     */
    BaseValues baseValues;
    /**
     * Options passed to every displayImage call in both adapters.
     */
    DisplayImageOptions imageOptions;
    /**
     * Load state read by autoAdvance(): 0 means chips are still loading, 1 means at least one chip
     * group was parsed, and 2 means the load or parse failed or gave no group.
     */
    int chipLoadState=0;
    /**
     * Indefinite snackbar that autoAdvance shows while it waits for chips and dismisses when it
     * acts on state 1 or 2. It stays null if creating it threw, and then each show or dismiss call
     * fails inside its own try block.
     */
    Snackbar snackbar;
    /**
     * Limits promptSignIn to at most once per fragment instance, whether a page settle in
     * onboarding mode or building the sign-up page triggers it.
     */
    boolean signUpPrompted=false;

    /**
     * Once a load succeeds, the total number of child chips across all groups. It starts at 10, is
     * reset to 0 before counting, and is only used to lower minChipSelection.
     */
    int chipCount=10;
    /**
     * Number of picks page 1 requires before its next button proceeds. LoadTopChipsTask lowers it
     * to 3 when fewer than 16 chips arrive.
     */
    int minChipSelection=5;

    /**
     * Null until a successful parse replaces it. Page 1 shows its progress wheel while this is
     * null or empty.
     */
    ArrayList<CatList> topChips=null;

    /**
     * Database names of the picked chips. The contains checks before each add keep the names
     * unique. The list is filled from the local follow store when chips are drawn and is changed
     * by chip taps.
     */
    ArrayList<String> selectedChips=new ArrayList<>();
    ArrayList<String> questions=new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The callback is registered with this fragment as its lifecycle owner, so back presses
        // reach MainActivity.handleBackPress only while the fragment is at least started. The
        // default back handling does not apply then.
        super.onCreate(savedInstanceState);
        try {
            // Enabled from construction, so it takes back presses as soon as it is added.
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    // Handle the back button event
                    try {
                        ((MainActivity) getActivity()).handleBackPress();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        try {
            // Reads "lang" from the preferences file named after the package, with "en" as the
            // default. Any other value is applied through MainActivity.setLocale before the layout
            // is inflated, so the inflated strings use that locale.
            String languagePref = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE).getString("lang", "en");
            Locale locale = new Locale(languagePref);
            if (!languagePref.equals("en")) {
                MainActivity.setLocale(this.getActivity(), locale);
            }
        }catch (Exception e){e.printStackTrace();}
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(com.garrivia.chineseRecipesNew.R.layout.onboarding_viewpager, parent, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // On every resume, the activity's top and bottom bars are hidden, the app bar is collapsed
        // without animation and the up arrow is turned off. The app bar step has its own try, so a
        // failure there does not skip the action bar call.
        super.onResume();

        try {
            ((MainActivity) getActivity()).topBarView.setVisibility(View.GONE);
            ((MainActivity) getActivity()).bottomBarView.setVisibility(View.GONE);
            try {
                ((MainActivity) getActivity()).appBarLayout.setExpanded(false, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }catch (Exception e){e.printStackTrace();}

        // Kept in a separate try so a failure in the bar changes above does not skip it. The three
        // flags are passed as they stand.
        try {
            ((MainActivity)getActivity()).updateNavigationUi(true, true, true);
        }catch (Exception e){e.printStackTrace();}
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Kept if already set, so a recreated view reuses the same loader.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
        }catch (Exception e){e.printStackTrace();}

        try {
            try {
                // Built once per view from MainActivity's root layout. autoAdvance shows it while
                // the chip load is still running.
                snackbar=Snackbar.make(((MainActivity)getActivity()).rootLayout, com.garrivia.chineseRecipesNew.R.string.pls_wait_recomendations, Snackbar.LENGTH_INDEFINITE);
            }catch (Exception e){e.printStackTrace();}

            try {
                // Falls back to a new BaseValues both when the activity's field is null and when
                // reading the field throws, so the adapters and updateFollow have an instance
                // unless the constructor itself throws.
                baseValues = ((MainActivity) getActivity()).baseValues;
                if (baseValues==null)
                {
                    baseValues = new BaseValues(getActivity(), null, null);
                }
            }catch (Exception e){baseValues = new BaseValues(getActivity(), null, null);}

            try {
                // Images are cached in memory and on disk and fade in over 800 ms. The image view
                // is reset before each load, so a rebuilt page does not keep an earlier picture
                // while the new one loads.
                imageOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                        .resetViewBeforeLoading(true)
                        .build();
            }catch (Exception e){e.printStackTrace();}

            try {
                // Only the exact string "true" turns on sign-up mode. A missing bundle, a missing
                // key or any other value leaves onboarding mode, and the empty catch absorbs the
                // exception when there are no arguments.
                if (getArguments().containsKey("signUp")) {
                    if ((getArguments().getString("signUp")!=null)
                            && getArguments().getString("signUp").equals("true"))
                    {
                        isSignUp=true;
                    }
                }
            }catch (Exception e){}

            // Chips are requested only in onboarding mode. When the device is offline, the
            // connection dialog's retry starts the same task later.
            if (!isSignUp) {
                try {
                    if (BaseValues.isOnline(getContext(), true)) {
                        new LoadTopChipsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        createConnectionDialog().show();
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            try {
                // Created before the mode branch because the sign-up branch uses it as its
                // fallback adapter.
                onboardingAdapter = new OnboardingSlideFragment.OnboardingPagerAdapter(getContext());
            }catch (Exception e){e.printStackTrace();}

            try {
                BaseValues.logAnalytics("On boarding", "On boarding page shown", BaseValues.selected_language, true);
            }catch (Exception e){e.printStackTrace();}

            // If this lookup returns null, the pager calls below throw into the outer catch and
            // the rest of the setup is skipped.
            viewPager = view.findViewById(com.garrivia.chineseRecipesNew.R.id.viewpager);

            if (!isSignUp) {
                viewPager.setAdapter(onboardingAdapter);
                // Only the scroll state is used. On the first settle, a signed-out user is
                // prompted to sign in, and signUpPrompted stops later settles from prompting
                // again.
                viewPager.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // SCROLL_STATE_SETTLING is reported while the pager animates toward a
                        // target page, so the prompt comes with the first animated page change.
                        if (state == ViewPager.SCROLL_STATE_SETTLING) {
                            try {
                                if (!signUpPrompted) {
                                    if (!BaseValues.logged_in) {
                                        ((MainActivity) getActivity()).promptSignIn();
                                        signUpPrompted = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            else {
                try {
                    // One-page adapter. Building its page also prompts a signed-out user once.
                    signUpAdapter = new SignUpPagerAdapter(getContext());
                    viewPager.setAdapter(signUpAdapter);
                    viewPager.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int i) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) { }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    // If the sign-up adapter cannot be set up, the pager shows the onboarding
                    // pages instead. Chips were not requested in this mode, so page 1 keeps its
                    // progress wheel.
                    viewPager.setAdapter(onboardingAdapter);
                }
            }
            try {
                // Applied in both modes after the adapter is set. Page changes in this class come
                // from setCurrentItem in autoAdvance and in the page-1 next button.
                viewPager.setPagingEnabled(false);
            }catch (Exception e){e.printStackTrace();}
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Acts on chipLoadState after a 500 ms delay. At 1 it moves to the chips page, at 2 it ends
     * onboarding, and at 0 it shows the wait snackbar and re-arms itself every 500 ms until the
     * state changes. Any other value ends the loop silently.
     */
    void autoAdvance()
    {
        try {
            // A single 500 ms timer that does no work on ticks. onFinish reads chipLoadState at
            // that moment, so a state written in the meantime by the loader's callback is picked
            // up at the next check.
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    try {
                        // State 1 example: the load parsed two groups, so the snackbar is
                        // dismissed, the pager moves to page 1 (rebuilt with those groups), and a
                        // start event is logged.
                        if (chipLoadState == 1) {
                            try {
                                snackbar.dismiss();
                            }catch (Exception e){e.printStackTrace();}

                            try {
                                viewPager.setCurrentItem(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("On boarding", "get started clicked", BaseValues.selected_language, false);
                            }catch (Exception e){e.printStackTrace();}
                        }
                        else if (chipLoadState==2){
                            // State 2: the load failed or returned no groups. Onboarding then ends
                            // as signed up with isFollowed false, so no completion events are
                            // logged. In onboarding mode this restarts MainActivity.
                            try {
                                snackbar.dismiss();
                            }catch (Exception e){e.printStackTrace();}
                            finishOnboarding(true,false);
                        }
                        else if (chipLoadState==0) {
                            // Chips are still loading: keep waiting
                            try {
                                // State 0 example: a tap at 0 ms finds the load still running at
                                // 500 ms, so the snackbar is shown and another 500 ms timer
                                // starts. This repeats until the callback sets state 1 or 2.
                                snackbar.show();
                            }catch (Exception e){e.printStackTrace();}
                            // The repeat runs through a new timer rather than a direct call chain,
                            // so waiting does not grow the call stack.
                            autoAdvance();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Shared exit. isSignedup chooses between the skip path and the done path. isSignUp chooses
     * between going back (sign-up mode) and restarting MainActivity (onboarding mode). isFollowed
     * only decides whether completion events are logged on the done path. Example: skip on page 2
     * calls (false, true) in onboarding mode, which asks for confirmation first.
     */
    public void finishOnboarding(boolean isSignedup,boolean isFollowed) {
        try {
            // In sign-up mode, rebuilds that page so it reflects the current login flags before
            // the fragment leaves.
            refreshSignUpAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!isSignedup) {
                if (isSignUp) {
                    try {
                        // In sign-up mode, leaving without signing up just returns to the previous
                        // screen.
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // In On-boarding Screen
                    new AlertDialog.Builder(getContext())
                            .setMessage(com.garrivia.chineseRecipesNew.R.string.skip_signup)
                            .setPositiveButton(com.garrivia.chineseRecipesNew.R.string.skip, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        // Confirming the skip sets the "onboarding" preference to
                                        // true, then finishes this activity and starts
                                        // MainActivity again with target "none". Both skip events
                                        // are logged.
                                        baseValues.prefs.edit().putBoolean("onboarding", true).apply();
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("target", "none");
                                        // finish runs before startActivity. The fragment is still
                                        // attached at this point, so getActivity and the
                                        // fragment's startActivity still reach the activity.
                                        getActivity().finish();
                                        startActivity(intent);

                                        try {
                                            BaseValues.logAnalytics("On boarding", "completed", BaseValues.selected_language, false);
                                            BaseValues.logAnalytics("On boarding", "signup skipped", BaseValues.selected_language, false);
                                        }catch (Exception e){e.printStackTrace();}
                                    }catch (Exception e){e.printStackTrace();}
                                }
                            }).setNegativeButton(com.garrivia.chineseRecipesNew.R.string.signup2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the dialog leaves the user on the current page so they
                            // can sign in.
                            dialog.cancel();

                        }
                    }).show();
                }
            }
            else {
                if (isSignUp)
                {
                    try
                    {
                        // In sign-up mode, a completed sign-in returns to the previous screen.
                        getActivity().onBackPressed();
                    }catch (Exception e){e.printStackTrace();}
                }
                else {
                    try {
                        // The same preference write and restart as the skip path, but without a
                        // confirmation dialog.
                        baseValues.prefs.edit().putBoolean("onboarding", true).apply();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("target", "none");
                        getActivity().finish();
                        startActivity(intent);


                        // Example: the page-1 next button for a signed-in user passes isFollowed
                        // true, so both events are logged. autoAdvance after a failed load passes
                        // false and logs nothing.
                        if (isFollowed) {
                            try {
                                BaseValues.logAnalytics("On boarding", "completed", BaseValues.selected_language, false);
                                BaseValues.logAnalytics("On boarding", "signup completed", BaseValues.selected_language, false);
                            }catch (Exception e){e.printStackTrace();}
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds the three onboarding pages on demand: page 0 is the welcome page, page 1 the chip
     * picker and page 2 the sign-in page. Pages read the fragment's fields directly, so
     * notifyDataSetChanged together with POSITION_NONE rebuilds them from the current topChips and
     * selectedChips.
     */
    private class OnboardingPagerAdapter extends PagerAdapter
    {
        private Context context;

        public OnboardingPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }


        /**
         * Inflates the page for the given position, adds it to the pager itself and returns the
         * view as the page key. Positions other than 0 to 2 return null.
         */
        public Object instantiateItem(ViewGroup collection, int position)
        {
            ViewGroup layout = null;
            if (position==0)
            {
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflated with attachToRoot false and then added by hand, so the returned
                    // object is the page's own root view, which is what isViewFromObject compares.
                    layout = (ViewGroup) inflater.inflate(com.garrivia.chineseRecipesNew.R.layout.onbarding_layout0, collection, false);
                    collection.addView(layout);

                    try {
                        // The header image URL is the decoded base string, plus a page query, plus
                        // the parameters from append_UrlParameters.
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=home" + baseValues.append_UrlParameters(), (ImageView) layout.findViewById(com.garrivia.chineseRecipesNew.R.id.largeImg), imageOptions);
                    }catch (Exception e){e.printStackTrace();}


                    try {
                        TextView cookbooktxt=layout.findViewById(com.garrivia.chineseRecipesNew.R.id.cookbooktxt);
                        TextView textSmall1=layout.findViewById(com.garrivia.chineseRecipesNew.R.id.textSmall1);
                        TextView textSmall12=layout.findViewById(com.garrivia.chineseRecipesNew.R.id.textSmall12);
                        // The heading is replaced by the app_name string unless the package name
                        // equals the literal in this check.
                        if(!getContext().getPackageName().equals("com.example.recipeapp"))
                        {
                            cookbooktxt.setText(getContext().getString(R.string.app_name));
                        }
                        textSmall1.setPaintFlags(textSmall12.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        textSmall12.setPaintFlags(textSmall12.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        // The terms and privacy links open in MainActivity's web view, using this
                        // fragment's navigation controller. Each tap is logged after the attempt
                        // to open the page.
                        textSmall1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String title = getString(com.garrivia.chineseRecipesNew.R.string.termsofuse);
                                    String url = "http://app.example/openurl/http://app.example/terms.php" + baseValues.getUrlParameters();
                                    ((MainActivity) getActivity()).openWebView(url, title, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    BaseValues.logAnalytics("On boarding", "terms of use clicked", BaseValues.selected_language, false);
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });

                        textSmall12.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String title = getString(com.garrivia.chineseRecipesNew.R.string.privacy_policy);
                                    String url = "http://app.example/openurl/http://app.example/privacy.php" + baseValues.getUrlParameters();
                                    ((MainActivity) getActivity()).openWebView(url,title,false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                                }catch (Exception e){e.printStackTrace();}

                                try {
                                    BaseValues.logAnalytics("On boarding", "privacy policy clicked", BaseValues.selected_language, false);
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}


                    try {
                        CardView cardList = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.cardSingleList);
                        // The welcome card does not move pages itself. autoAdvance waits for the
                        // chip load, then moves to page 1 or ends onboarding.
                        cardList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    autoAdvance();
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}
                }catch (Exception e){e.printStackTrace();}
            }
            else if (position==1)
            {
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    layout = (ViewGroup) inflater.inflate(com.garrivia.chineseRecipesNew.R.layout.onbarding_layout1, collection, false);
                    // The scroll view and single-list row are final so the chip click handlers can
                    // scroll past the row on the first pick.
                    final ScrollView scrollViewChips = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.scrollViewChips);
                    final LinearLayout parentChipsLayout = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.banner_rel_main);
                    final LinearLayout linSingleList = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.linSingleList);
                    collection.addView(layout);

                    final TextView cattitletext1 = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.cattitletext1);
                    CardView cardList = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.cardSingleList);
                    // Example with minChipSelection 5: 0 picks shows the select-at-least text with
                    // 5; 2 picks shows please select 3 more; 5 or more clears the text and turns
                    // the title red. The chip tap handler applies the same rule again after each
                    // tap.
                    int chipLeft = minChipSelection - selectedChips.size();
                    final TextView subheader1 = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.subheader1);
                    if (selectedChips.size()==0)
                    {
                        subheader1.setText(getString(com.garrivia.chineseRecipesNew.R.string.select_atleast)+" "+minChipSelection+" "+getString(com.garrivia.chineseRecipesNew.R.string.collections_from_above));
                        cattitletext1.setBackgroundColor(Color.parseColor("#999999"));
                    }
                    else if (selectedChips.size()>(minChipSelection-1))
                    {
                        subheader1.setText("");
                        cattitletext1.setBackgroundColor(Color.parseColor("#FD525A"));
                    }
                    else
                    {
                        subheader1.setText(getString(com.garrivia.chineseRecipesNew.R.string.please_sel)+" "+chipLeft+" "+getString(com.garrivia.chineseRecipesNew.R.string.more_txt));
                        cattitletext1.setBackgroundColor(Color.parseColor("#999999"));

                    }
                    // With enough picks, the next button waits 500 ms and then either goes to page
                    // 2 for a signed-out user or finishes onboarding as signed up and followed.
                    // Otherwise a toast says how many more picks are needed.
                    cardList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                try {
                                    // Recomputed on each tap because the picks can change after
                                    // the page was built. With minChipSelection 3 and 1 pick, left
                                    // is 2 and the toast shows 2.
                                    int left = minChipSelection - selectedChips.size();
                                    if (left <= 0) {
                                        new CountDownTimer(500, 500) {
                                            @Override
                                            public void onTick(long l) {

                                            }

                                            @Override
                                            public void onFinish() {
                                                if (!BaseValues.logged_in) {
                                                    try {
                                                        viewPager.setCurrentItem(2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        BaseValues.logAnalytics("On boarding", "next clicked", BaseValues.selected_language, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    try {
                                                        finishOnboarding(true, true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }.start();
                                    } else {
                                        Toast.makeText(getContext(), getString(com.garrivia.chineseRecipesNew.R.string.please_sel) + " " + left + " " + getString(com.garrivia.chineseRecipesNew.R.string.more_txt), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });

                    // Chips are drawn only once the loader has filled topChips. When
                    // notifyDataSetChanged rebuilds this page after a load, this branch runs and
                    // hides the wheel.
                    if (topChips!=null && topChips.size()>0)
                    {
                        for (int i=0;i<topChips.size();i++)
                        {
                            try
                            {
                                // One wrapper per group, holding the group's title and a flexbox
                                // of its chips.
                                ViewGroup chipWrapper = (ViewGroup) inflater.inflate(com.garrivia.chineseRecipesNew.R.layout.onboard_topchip_wrap_view, layout, false);
                                CatList catList = topChips.get(i);
                                try {
                                    TextView top_chip_wrapTxt = chipWrapper.findViewById(com.garrivia.chineseRecipesNew.R.id.our_newTxt);
                                    top_chip_wrapTxt.setText(catList.getName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                FlexboxLayout flexibox = chipWrapper.findViewById(com.garrivia.chineseRecipesNew.R.id.flexibox);
                                // A failing chip drops the whole group
                                for (int z = 0; z < catList.getChildCatArrayList().size(); z++) {
                                    final Category category = catList.getChildCatArrayList().get(z);
                                    ViewGroup chipView = (ViewGroup) inflater.inflate(com.garrivia.chineseRecipesNew.R.layout.onboard_topchip_new_chips, flexibox, false);
                                    final TextView chipViewTxt = chipView.findViewById(com.garrivia.chineseRecipesNew.R.id.topchiptext);
                                    chipViewTxt.setText(category.getName());
                                    try {
                                        // A chip that the local store already marks as followed
                                        // starts selected. The contains check stops a rebuilt page
                                        // from adding the same name twice.
                                        if (!selectedChips.contains(category.getDbname()))
                                        {
                                            if (baseValues.db_sqlite_operations_clearables.isFollowing(category.getDbname()))
                                            {
                                                selectedChips.add(category.getDbname());
                                            }
                                        }
                                    }catch (Exception e){e.printStackTrace();}

                                    // Selected chips get a red background and white text.
                                    // Unselected chips keep the layout's colours until they are
                                    // tapped.
                                    if (selectedChips.contains(category.getDbname())) {
                                        chipViewTxt.setBackgroundColor(Color.parseColor("#FD525A"));
                                        chipViewTxt.setTextColor(Color.parseColor("#FFFFFF"));

                                    }
                                    CardView chip_card =chipView.findViewById(com.garrivia.chineseRecipesNew.R.id.topchipview);
                                    chip_card.setCardBackgroundColor(Color.parseColor("#e4e4e4"));
                                    // Tapping toggles the chip. Selecting adds it and sends a
                                    // follow; deselecting removes it and sends an unfollow. The
                                    // list and colours change immediately, before updateFollow's
                                    // request returns.
                                    chipView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try
                                            {
                                                if (!selectedChips.contains(category.getDbname()))
                                                {
                                                    selectedChips.add(category.getDbname());
                                                    chipViewTxt.setBackgroundColor(Color.parseColor("#FD525A"));
                                                    chipViewTxt.setTextColor(Color.parseColor("#FFFFFF"));
                                                    updateFollow(true, category.getDbname(),category.getName()); // follow
                                                    try {
                                                        BaseValues.logAnalytics("On boarding", "top chip selected", BaseValues.selected_language, false);
                                                    }catch (Exception e){e.printStackTrace();}

                                                    try {
                                                        // On phones, the first pick scrolls the chip list
                                                        // down by the height of the single-list row.
                                                        if (selectedChips.size() == 1 && BaseValues.isPhone) {
                                                            scrollViewChips.smoothScrollBy(0, linSingleList.getHeight());
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else
                                                {
                                                    // remove(Object) drops the single matching name,
                                                    // which appears only once in the list.
                                                    selectedChips.remove(category.getDbname());
                                                    chipViewTxt.setBackgroundColor(Color.parseColor("#DDDDDD"));
                                                    chipViewTxt.setTextColor(Color.parseColor("#5A5A5A"));
                                                    updateFollow(false, category.getDbname(),category.getName()); // unfollow

                                                    try {
                                                        BaseValues.logAnalytics("On boarding", "top chip removed", BaseValues.selected_language, false);
                                                    }catch (Exception e){e.printStackTrace();}
                                                }

                                                // The same subheader rule used when the page was
                                                // built, applied to the new count.
                                                int left = minChipSelection - selectedChips.size();
                                                if (selectedChips.size()==0)
                                                {
                                                    subheader1.setText(getString(com.garrivia.chineseRecipesNew.R.string.select_atleast)+" "+minChipSelection+" "+getString(com.garrivia.chineseRecipesNew.R.string.collections_from_above));
                                                    cattitletext1.setBackgroundColor(Color.parseColor("#999999"));
                                                }
                                                else if (selectedChips.size()>(minChipSelection-1))
                                                {
                                                    subheader1.setText("");
                                                    cattitletext1.setBackgroundColor(Color.parseColor("#FD525A"));
                                                }
                                                else
                                                {
                                                    subheader1.setText(getString(com.garrivia.chineseRecipesNew.R.string.please_sel)+" "+left+" "+getString(com.garrivia.chineseRecipesNew.R.string.more_txt));
                                                    cattitletext1.setBackgroundColor(Color.parseColor("#999999"));
                                                }
                                            }
                                            catch (Exception e){e.printStackTrace();}
                                        }
                                    });
                                    flexibox.addView(chipView);
                                }
                                parentChipsLayout.addView(chipWrapper);
                            }catch (Exception e){e.printStackTrace();}
                        }

                        // Loaded state: the wheel is made invisible but still takes its space in
                        // the layout.
                        ProgressWheel progress_wheel = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.progress_wheel);
                        progress_wheel.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        // Chips not loaded yet
                        ProgressWheel progress_wheel = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.progress_wheel);
                        // Stays visible until onPostExecute's rebuild finds topChips filled.
                        progress_wheel.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
            else if (position==2)
            {
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Sign-in page of the onboarding flow, reached from the page-1 next button
                    // when the user is signed out.
                    layout = (ViewGroup) inflater.inflate(com.garrivia.chineseRecipesNew.R.layout.onbarding_layout2, collection, false);
                    collection.addView(layout);

                    try {
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=signup" + baseValues.append_UrlParameters(), (ImageView) layout.findViewById(com.garrivia.chineseRecipesNew.R.id.largeImg), imageOptions);
                    }catch (Exception e){e.printStackTrace();}

                    try {

                        TextView skip = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.textSmall2);
                        // Skip calls finishOnboarding as not signed up. In onboarding mode, that
                        // asks for confirmation before restarting MainActivity.
                        skip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    finishOnboarding(false,true);
                                    BaseValues.logAnalytics("On boarding", "skip clicked", BaseValues.selected_language, false);
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}

                    // Facebook
                    try {
                        final CardView cardFacebook =  layout.findViewById(com.garrivia.chineseRecipesNew.R.id.cardFacebook);
                        try {
                            // The login button's read permissions are set here, and the final call
                            // passes the full list. The card's click is forwarded to this button,
                            // so the card acts as the visible login control.
                            final LoginButton loginButton = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.authButton);
                            try {
                                loginButton.setReadPermissions("email");
                                loginButton.setReadPermissions("user_friends");
                                loginButton.setReadPermissions("public_profile");
                                loginButton.setReadPermissions("user_birthday");
                                loginButton.setReadPermissions("user_location");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));
                                cardFacebook.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            loginButton.performClick();
                                            try {
                                                BaseValues.logAnalytics("On boarding", "fb signin clicked", BaseValues.selected_language, false);
                                            }catch (Exception e){e.printStackTrace();}
                                        }
                                        catch (Exception e){
                                            try{
                                                e.printStackTrace();
                                            }catch (Exception e1){e1.printStackTrace();}
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }catch (Exception e){e.printStackTrace();}

                    // Google
                    try
                    {
                        final TextView googleTxt =  layout.findViewById(com.garrivia.chineseRecipesNew.R.id.googleTxt);
                        final CardView cardGoogle =  layout.findViewById(com.garrivia.chineseRecipesNew.R.id.cardGoogle);
                        try {
                            cardGoogle.performClick();
                            // A card tap starts the Google sign-in through MainActivity and logs
                            // it.
                            cardGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        ((MainActivity)getActivity()).signInWithGoogle();
                                        try {
                                            BaseValues.logAnalytics("On boarding", "google sign in clicked", BaseValues.selected_language, false);
                                        }catch (Exception e){e.printStackTrace();}
                                    }catch (Exception e){e.printStackTrace();}
                                }
                            });
                        }catch (Exception e){e.printStackTrace();}

                    }catch (Exception e){e.printStackTrace();}
                }catch (Exception e){e.printStackTrace();}
            }
            return layout;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three branches in instantiateItem.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own root view, as returned by instantiateItem.
            return  view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild the pages. This
            // is how loaded chips reach a page that is already built.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added.
            container.removeView((View) object);
        }
    }
    /**
     * One-page sign-in screen for sign-up mode. refreshSignUpAdapter rebuilds it so the button
     * text and visibility follow the current login flags.
     */
    private  class SignUpPagerAdapter extends  PagerAdapter
    {
        private Context context;

        public SignUpPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }


        public Object instantiateItem(ViewGroup collection, int position)
        {
            ViewGroup layout = null;
            if (position==0)
            {
                try {
                    try {
                        // Building the page prompts a signed-out user once. Later rebuilds through
                        // POSITION_NONE find signUpPrompted set and do not prompt again.
                        if(!signUpPrompted) {
                            if (!BaseValues.logged_in) {
                                ((MainActivity) getActivity()).promptSignIn();
                                signUpPrompted = true;
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}

                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflated detached and added by hand, as in the onboarding adapter.
                    layout = (ViewGroup) inflater.inflate(com.garrivia.chineseRecipesNew.R.layout.new_onbarding_layout2, collection, false);
                    collection.addView(layout);

                    try {
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=signup" + baseValues.append_UrlParameters(), (ImageView) layout.findViewById(com.garrivia.chineseRecipesNew.R.id.largeImg), imageOptions);
                    }catch (Exception e){e.printStackTrace();}

                    try {

                        TextView skip = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.textSmall2);
                        // Skip in sign-up mode calls finishOnboarding as not signed up, which goes
                        // back to the previous screen.
                        skip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    finishOnboarding(false,true);
                                    BaseValues.logAnalytics("Sign in page", "skip clicked", BaseValues.selected_language, false);
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}

                    // Facebook
                    final TextView fbTxt = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.fbTxt);
                    final CardView cardFacebook =  layout.findViewById(com.garrivia.chineseRecipesNew.R.id.cardFacebook);


                    // Hidden here and again in each visibility branch below.
                    cardFacebook.setVisibility(View.GONE);
                    try {
                        final LoginButton loginButton = layout.findViewById(com.garrivia.chineseRecipesNew.R.id.authButton);
                        try {
                            loginButton.setReadPermissions("email");
                            loginButton.setReadPermissions("user_friends");
                            loginButton.setReadPermissions("public_profile");
                            loginButton.setReadPermissions("user_birthday");
                            loginButton.setReadPermissions("user_location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));
                        // Forwards the card's click to the login button and logs the tap under the
                        // sign-in page category.
                        cardFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    loginButton.performClick();
                                    try {
                                        BaseValues.logAnalytics("Sign in page", "fb signin clicked", BaseValues.selected_language, false);
                                    }catch (Exception e){e.printStackTrace();}
                                }
                                catch (Exception e){
                                    try{
                                        e.printStackTrace();
                                    }catch (Exception e1){e1.printStackTrace();}
                                }
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}

                    // Google
                    final TextView googleTxt =  layout.findViewById(com.garrivia.chineseRecipesNew.R.id.googleTxt);
                    final CardView cardGoogle =  layout.findViewById(com.garrivia.chineseRecipesNew.R.id.cardGoogle);
                    try {
                        cardGoogle.performClick();
                        cardGoogle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The same card signs in while Google is signed out and signs
                                    // out while it is signed in. Either way, the tap is logged.
                                    if (!baseValues.google_logged_in) {
                                        ((MainActivity) getActivity()).signInWithGoogle();
                                    } else {
                                        ((MainActivity) getActivity()).signOutFromGoogle();
                                    }

                                    try {
                                        BaseValues.logAnalytics("Sign in page", "google sign in clicked", BaseValues.selected_language, false);
                                    }catch (Exception e){e.printStackTrace();}
                                    // The Google flag is checked once, two seconds after the tap.
                                    // If it is set by then, the screen goes back; a sign-in that
                                    // finishes later does not trigger this.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (baseValues.google_logged_in) {
                                                getActivity().onBackPressed();
                                            }
                                        }
                                    }, 2000);
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}
                    // Visibility by login state. Neither signed in: the Google card is shown.
                    // Facebook signed in: the Google card is made invisible (keeping its space)
                    // and the Facebook text changes. Google signed in: the Google card is shown
                    // with its text set to the logout string.
                    if (!baseValues.google_logged_in && !baseValues.fb_logged_in) {
                        cardFacebook.setVisibility(View.GONE);
                        cardGoogle.setVisibility(View.VISIBLE);
                    } else {
                        if (baseValues.fb_logged_in) {
                            cardFacebook.setVisibility(View.GONE);
                            cardGoogle.setVisibility(View.INVISIBLE);
                            fbTxt.setText(com.garrivia.chineseRecipesNew.R.string.logout_fb);
                        } else if (baseValues.google_logged_in) {
                            cardFacebook.setVisibility(View.GONE);
                            cardGoogle.setVisibility(View.VISIBLE);
                            googleTxt.setText(com.garrivia.chineseRecipesNew.R.string.logout_fb);
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
            return layout;
        }

        @Override
        public int getCount() {
            // A single page, so position 0 is the only one instantiateItem builds.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return  view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Lets refreshSignUpAdapter rebuild the page with the current login state.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Rebuilds the sign-up page only in sign-up mode. In onboarding mode it does nothing.
     */
    public void refreshSignUpAdapter()
    {
        try
        {
            if (isSignUp)
            {
                signUpAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Returns a new, unshown dialog on each call. Retry checks the connection again and either
     * shows a fresh copy of this dialog or starts LoadTopChipsTask. Exit finishes the activity.
     * Cancelling with back or an outside touch calls the activity's back handling.
     */
    public AlertDialog createConnectionDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(com.garrivia.chineseRecipesNew.R.string.no_connection))
                .setMessage(getString(com.garrivia.chineseRecipesNew.R.string.no_internet))
                .setPositiveButton(getString(com.garrivia.chineseRecipesNew.R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Retrying while still offline builds a new dialog rather than reusing
                            // this one, so each retry shows a separate instance.
                            if (!BaseValues.isOnline(getActivity(), true))
                            {
                                createConnectionDialog().show();
                            }
                            else
                            {
                                new LoadTopChipsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                })
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            getActivity().finish();
                        }catch (Exception e){e.printStackTrace();}
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try
                        {
                            getActivity().onBackPressed();
                        }catch (Exception e){e.printStackTrace();}
                    }
                })
                .create();
        return alertDialog;
    }


    /**
     * Shown when a follow change is attempted offline or fails. Retry resends that same change
     * once the device is online, and otherwise falls back to the general connection dialog.
     */
    public AlertDialog createFollowRetryDialog(final boolean isFollow,final String category,final String displayname) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(com.garrivia.chineseRecipesNew.R.string.no_connection))
                .setMessage(getString(com.garrivia.chineseRecipesNew.R.string.no_internet))
                .setPositiveButton(getString(com.garrivia.chineseRecipesNew.R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            if (!BaseValues.isOnline(getActivity(), true))
                            {
                                // Still offline: the general connection dialog takes over, and its
                                // retry reloads the chips instead of resending this follow change.
                                createConnectionDialog().show();
                            }
                            else
                            {
                                // Resends with the same follow flag, category and display name
                                // that were captured when this dialog was built.
                                updateFollow(isFollow,category,displayname);
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                })
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            getActivity().finish();
                        }catch (Exception e){e.printStackTrace();}
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try
                        {
                            getActivity().onBackPressed();
                        }catch (Exception e){e.printStackTrace();}
                    }
                })
                .create();
        return alertDialog;
    }

    /**
     * Loads the chip groups and records the outcome in chipLoadState. onPostExecute refreshes the
     * onboarding pages so page 1 can show them.
     */
    public class LoadTopChipsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Builds the request and hands it to the shared client. Parsing and every chipLoadState
         * change after the reset happen in the handler's callbacks.
         */
        @Override
        protected Void doInBackground(Void... voids)
        {
            try {
                // The request URL is the decoded base string with fixed page and type parameters,
                // then append_UrlParameters. If appending throws, the request is sent without
                // those parameters.
                String categoryAPI = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) +"?page=home&type=onboard";
                try {
                    categoryAPI+=baseValues.append_UrlParameters();
                }catch (Exception e){e.printStackTrace();}
                // Reset to 0 before each request, so a retry after a failure puts autoAdvance back
                // into waiting.
                chipLoadState=0;
                // getActivity is passed as the request's context.
                baseValues.get_syncObj().get(getActivity(),categoryAPI, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody);

                            JSONObject jsonObject = new JSONObject(response);
                            // Expects an object with home.topChips: an array of groups, each with
                            // name and children, and each child with name and category. A missing
                            // key here or in a group throws to the outer catch, which sets state
                            // 2.
                            JSONArray jsonArray = jsonObject.getJSONObject("home").getJSONArray("topChips");
                            // A new list replaces any earlier one, so a retry does not add to old
                            // groups.
                            topChips = new ArrayList<>();
                            if (jsonArray != null) {
                                chipCount = 0;
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    CatList catList = new CatList();
                                    JSONObject catItem=jsonArray.getJSONObject(i);
                                    // The group name is used as both the display name and the
                                    // database name.
                                    catList.setName(catItem.getString("name"));
                                    catList.setDbName(catItem.getString("name"));
                                    ArrayList<Category> catMenuArrayList = new ArrayList<>();
                                    JSONArray menuArray = catItem.getJSONArray("children");
                                    for (int j = 0; j < menuArray.length(); j++) {
                                        // A malformed child is skipped on its own, and its group
                                        // is still kept.
                                        try {
                                            Category category = new Category();
                                            category.setName(menuArray.getJSONObject(j).getString("name"));
                                            category.setDbname(menuArray.getJSONObject(j).getString("category"));
                                            catMenuArrayList.add(category);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    catList.setChildCatArrayList(catMenuArrayList);
                                    try {
                                        // Example: groups of 4, 5 and 6 children give chipCount
                                        // 15.
                                        chipCount += catMenuArrayList.size();
                                    }catch (Exception e){e.printStackTrace();}
                                    topChips.add(catList);
                                    // Set after each group, so one parsed group is enough for
                                    // autoAdvance to move to page 1.
                                    chipLoadState=1;
                                }
                                // An empty topChips array ends onboarding like a failed load,
                                // instead of leaving autoAdvance() waiting at 0.
                                if (topChips.isEmpty()) {
                                    chipLoadState=2;
                                }
                            }
                            try {
                                // Example: chipCount 15 is under 16, so only 3 picks are needed.
                                // With 16 or more chips, the requirement stays at 5.
                                if (chipCount < 16) {
                                    minChipSelection = 3;
                                }
                            }catch (Exception e){e.printStackTrace();}
                        } catch (Exception e) {
                            chipLoadState=2;e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            // Any HTTP failure makes autoAdvance end onboarding at its next check.
                            chipLoadState=2;
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
            }catch (Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try
            {
                // Rebuilds the onboarding pages. Page 1 draws chips if topChips is filled by then
                // and shows the progress wheel otherwise.
                onboardingAdapter.notifyDataSetChanged();
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Sends one follow or unfollow for a category. Only if the response body contains "true" in
     * any case is the change written to the local store. When offline or on HTTP failure, it shows
     * the retry dialog for the same change.
     */
    private void updateFollow(final boolean isFollowing,final String category,final String displayname)
    {
        try
        {
            // The follow flag appears twice in the URL, once as followCat and once as follow, and
            // both match isFollowing.
            String urlParam = "&follow=true";
            if (!isFollowing)
            {
                urlParam = "&follow=false";
            }
            String apiUrl= "";
            if (isFollowing) {
                // Example: following a category named "a b" adds followCat=true, category=a+b and
                // follow=true, then the shared parameters.
                apiUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?followCat=true&category=" + URLEncoder.encode(category)+urlParam + baseValues.append_UrlParameters();
            }
            else {
                apiUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?followCat=false&category=" + URLEncoder.encode(category)+urlParam + baseValues.append_UrlParameters();
            }

            if (BaseValues.isOnline(getContext(), true)) {
                baseValues.get_asyncObj().get(apiUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart()
                    {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody);
                            // The check is a substring match on the lowercased body, so any body
                            // that contains "true" counts as success.
                            if (response.toLowerCase().contains("true".toLowerCase())) {
                                try {
                                    // The store is opened for writing just for this insert and
                                    // closed afterwards. insertFollowing receives isFollowing, so
                                    // follows and unfollows both go through it.
                                    baseValues.db_sqlite_operations_clearables.openWritable();
                                    baseValues.db_sqlite_operations_clearables.insertFollowing(category, displayname, isFollowing);
                                    baseValues.db_sqlite_operations_clearables.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                            error) {
                        // The follow was not stored: offer to resend it, as when offline.
                        try {
                            createFollowRetryDialog(isFollowing,category,displayname).show();
                        }catch (Exception e){e.printStackTrace();}
                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }
                });
            }
            else
            {
                // Offline: nothing is sent, and the retry dialog resends this change once the
                // device is online.
                createFollowRetryDialog(isFollowing,category,displayname).show();
            }
        }catch (Exception e){e.printStackTrace();}
    }
}
