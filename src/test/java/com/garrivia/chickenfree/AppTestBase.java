package com.garrivia.chickenfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chineseRecipesNew.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.RecipeServer;

/** Starts the stub server on the app.api port and MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    private static boolean serverStarted;

    @BeforeClass
    public static void startServer() throws Exception {
        if (!serverStarted) {
            RecipeServer.start(Integer.parseInt(System.getProperty("app.api").split(":")[1]));
            serverStarted = true;
        }
    }

    @Before
    public void resetServer() {
        RecipeServer.reset();
    }

    /** Each test is a new start of the app, but Material keeps its snackbar queue in a static: it is emptied. */
    @Before
    public void emptySnackbarQueue() throws Exception {
        Object manager = ReflectionHelpers.callStaticMethod(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
        ReflectionHelpers.setField(manager, "currentSnackbar", null);
        ReflectionHelpers.setField(manager, "nextSnackbar", null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setOnboarded() {
        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("onboarding", true).commit();
    }

    protected static MainActivity start(String deeplink) throws Exception {
        Intent intent = new Intent(context(), MainActivity.class);
        if (deeplink != null) intent.putExtra("deeplinkURL", deeplink);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(activity).getNextStartedActivity(); // the system's notification prompt, left unanswered
        settle();
        return activity;
    }

    /** Runs the main looper until the app's background requests have answered. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(60);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the shown snackbar has timed out, as a user reads it before the next step. A
     * snackbar made while another shows is queued under a weak reference only, and a garbage
     * collection in that moment drops it; the tests that look for the next one wait first.
     */
    protected static void letSnackbarGo() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The first visible view, this one or one inside it, that matches. */
    protected static View first(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first visible view showing exactly this text. */
    protected static View findText(View v, String text) {
        return first(v, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    protected static View findText(MainActivity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view showing this text, or its nearest clickable parent, and lets it settle. */
    protected static void tap(View root, String text) throws Exception {
        View v = findText(root, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\"");
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    protected static void tap(MainActivity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Opens a recipe from the home grid as a returning user, scrolling the grid to it. */
    protected static MainActivity openRecipe(String name) throws Exception {
        setOnboarded();
        MainActivity activity = start(null);
        RecyclerView grid = activity.findViewById(R.id.gridRecycler);
        for (int i = 0; findText(grid, name) == null && i < grid.getAdapter().getItemCount(); i++) {
            scrollTo(grid, i);
        }
        tap(activity, name);
        return activity;
    }

    protected static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Every row of the recipe screen, laid out by scrolling down to it. */
    protected static List<View> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recipeRecycler);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** Installs an app that takes shared text, as a phone has. */
    protected static void addShareTarget(Context context, String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    protected static int currentDestination(MainActivity activity) {
        return activity.navController.getCurrentDestination().getId();
    }
}
