package com.garrivia.chickenfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.chickenfree.Activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

    /** The first visible view showing exactly this text. */
    protected static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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

    protected static int currentDestination(MainActivity activity) {
        return activity.navController.getCurrentDestination().getId();
    }
}
