package com.garrivia.chickenfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RecipeServer;

/**
 * Starts the app for a person: the stub server, then MainActivity under Robolectric. Prints the
 * visible texts and writes target/screenshots/app-N.png after the start and after each tap.
 * -Ddeeplink=URL opens a link, -Donboarded=true starts as a returning user, -Dclicks=a,b taps
 * views by id name or, as text:Label, by their text (in an open dialog first, scrolling lists down
 * to find it). Not run by surefire (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        RecipeServer.start(Integer.parseInt(System.getProperty("app.api").split(":")[1]));
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "App ran OK" : "App FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("onboarded")) {
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("onboarding", true).commit();
        }
        Intent intent = new Intent(context, MainActivity.class);
        String deeplink = System.getProperty("deeplink", "");
        if (!deeplink.isEmpty()) {
            intent.putExtra("deeplinkURL", deeplink);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        int step = 0;
        snapshot(a, step);
        for (String id : System.getProperty("clicks", "").split(",")) {
            if (id.isBlank()) continue;
            System.out.println(">>> tap " + id);
            View root = a.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View target = null;
            if (id.startsWith("text:")) {
                if (dialog != null && dialog.isShowing()) target = AppTestBase.findText(dialog.getWindow().getDecorView(), id.substring(5).trim());
                for (int i = 0; target == null && i < 40; i++) {
                    target = AppTestBase.findText(root, id.substring(5).trim());
                    if (target == null) scrollDown(root);
                }
            } else {
                target = root.findViewById(a.getResources().getIdentifier(id.trim(), "id", a.getPackageName()));
            }
            while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (target == null) {
                System.out.println("no such view: " + id);
                continue;
            }
            target.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent restart = shadowOf(a).getNextStartedActivity();
            if (a.isFinishing() && restart != null && MainActivity.class.getName().equals(restart.getComponent().getClassName())) {
                System.out.println(">>> MainActivity restarted");
                a = Robolectric.buildActivity(MainActivity.class, restart).setup().visible().get();
            }
            snapshot(a, ++step);
        }
    }

    private static void scrollDown(View v) {
        if (v instanceof RecyclerView && v.getVisibility() == View.VISIBLE) {
            v.scrollBy(0, v.getHeight() / 2);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollDown(((ViewGroup) v).getChildAt(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets two seconds pass (timers run, requests answer), then saves and prints the screen and any dialog. */
    private static void snapshot(MainActivity a, int step) throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = a.getWindow().getDecorView();
        dump(root, "");
        if (ShadowToast.shownToastCount() > 0) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/app-" + step + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
