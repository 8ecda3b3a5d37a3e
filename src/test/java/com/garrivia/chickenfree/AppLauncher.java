package com.garrivia.chickenfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shadows.ShadowPrintManager;
import stubserver.RecipeServer;

/**
 * Starts the app for a person: the stub server, then MainActivity under Robolectric. Prints the
 * visible texts and writes target/screenshots/app-N.png after the start and after each step, with
 * what the app did outside the screen: activities started, notifications posted, print jobs,
 * alarms set and the URL of a shown web view. The system's notification prompt is answered as a
 * user who allows it, and the device has two apps that take shared text (mail and a messenger).
 * -Ddeeplink=URL opens a link, -Donboarded=true starts as a returning user, -Doffline=true starts
 * without a connection, and -Dclicks=a,b runs steps: an id name or text:Label taps that view (in
 * an open dialog first, scrolling lists down to find it; a list's item gets the item click),
 * type:TEXT types into the focused field or the first visible empty one, back presses back,
 * offline and online switch the connection, and alarms lets time run until the set alarms go off.
 * Not run by surefire (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private static final Set<Object> printed = new HashSet<>();
    private static NetworkInfo network;
    private static int printJobs;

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
        network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (Boolean.getBoolean("offline")) connectivity().setActiveNetworkInfo(null);
        AppTestBase.addShareTarget(context, "com.example.mail", "Mail");
        AppTestBase.addShareTarget(context, "com.example.messenger", "Messenger");
        Intent intent = new Intent(context, MainActivity.class);
        String deeplink = System.getProperty("deeplink", "");
        if (!deeplink.isEmpty()) {
            intent.putExtra("deeplinkURL", deeplink);
        }
        MainActivity a = launch(intent);
        int step = 0;
        a = snapshot(a, step);
        for (String id : System.getProperty("clicks", "").split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            System.out.println(">>> " + id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (id.equals("back")) {
                if (dialogRoot != null) dialog.onBackPressed();
                else a.getOnBackPressedDispatcher().onBackPressed();
            } else if (id.equals("offline") || id.equals("online")) {
                connectivity().setActiveNetworkInfo(id.equals("online") ? network : null);
            } else if (id.equals("alarms")) {
                runAlarms(context);
            } else if (id.startsWith("type:")) {
                if (!type(dialogRoot, a.getWindow().getDecorView(), id.substring(5))) {
                    System.out.println("no field to type in");
                    continue;
                }
            } else if (!tap(a, dialogRoot, id)) {
                System.out.println("no such view: " + id);
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            a = snapshot(a, ++step);
        }
    }

    /** Starts MainActivity and answers the system's permission prompt as a user who allows it. */
    private static MainActivity launch(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request != null) {
            shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            shadowOf(a).getNextStartedActivity(); // the system's prompt, answered here
            System.out.println("[permission prompt] " + String.join(", ", request.requestedPermissions) + ": allowed");
        }
        return a;
    }

    private static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Taps a view by id name or text:Label, in the dialog first, scrolling lists down to reach it. */
    private static boolean tap(MainActivity a, View dialogRoot, String id) {
        View root = a.getWindow().getDecorView();
        View target = dialogRoot == null ? null : find(a, dialogRoot, id);
        for (int i = 0; target == null && i < 40; i++) {
            target = find(a, root, id);
            if (target == null) scrollDown(root);
        }
        if (target == null) return false;
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return true;
            }
            target = (View) target.getParent();
        }
        target.performClick();
        return true;
    }

    /** The first visible view with this id name, or showing this text:Label. */
    private static View find(MainActivity a, View root, String id) {
        if (id.startsWith("text:")) return AppTestBase.findText(root, id.substring(5).trim());
        int viewId = a.getResources().getIdentifier(id, "id", a.getPackageName());
        return AppTestBase.first(root, v -> v.getId() == viewId);
    }

    /** Types into the focused field, else the first visible empty one, of the dialog first. */
    private static boolean type(View dialogRoot, View root, String text) {
        for (View r : new View[] {dialogRoot, root}) {
            if (r == null) continue;
            View field = r.findFocus() instanceof EditText ? r.findFocus()
                    : AppTestBase.first(r, v -> v instanceof EditText && ((EditText) v).length() == 0);
            if (field != null) {
                ((EditText) field).append(text);
                return true;
            }
        }
        return false;
    }

    /** Lets the clock run to each alarm that is set, earliest first, and lets it go off. */
    private static void runAlarms(Context context) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> set = new ArrayList<>(alarms.getScheduledAlarms());
        set.sort(null);
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
            if (wait > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
            if (alarms.getScheduledAlarms().contains(alarm)) alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            printNotifications(context);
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

    /**
     * Lets two seconds pass (timers run, requests answer), prints what the app did outside the
     * screen (following a restarted MainActivity), then saves and prints the screen and any dialog.
     */
    private static MainActivity snapshot(MainActivity a, int step) throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        List<Intent> startedActivities = new ArrayList<>();
        for (Intent started; (started = shadowOf(a).getNextStartedActivity()) != null; ) startedActivities.add(0, started);
        for (Intent started : startedActivities) {
            printStarted(started);
            if (a.isFinishing() && started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                System.out.println(">>> MainActivity restarted");
                a = launch(started);
                return snapshot(a, step);
            }
        }
        printOutsideTheScreen(a);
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
        return a;
    }

    /** An activity that the app started; for a chooser, its title and each entry's label. */
    private static void printStarted(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            List<String> labels = new ArrayList<>();
            List<Parcelable> entries = new ArrayList<>();
            entries.add(intent.getParcelableExtra(Intent.EXTRA_INTENT));
            Parcelable[] more = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            if (more != null) entries.addAll(Arrays.asList(more));
            for (Parcelable entry : entries) {
                labels.add(entry instanceof LabeledIntent ? String.valueOf(((LabeledIntent) entry).getNonLocalizedLabel()) : String.valueOf(entry));
            }
            System.out.println("[chooser] " + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + ": " + String.join(", ", labels));
            return;
        }
        StringBuilder line = new StringBuilder("[activity started]");
        if (intent.getComponent() != null) line.append(" ").append(intent.getComponent().getClassName());
        if (intent.getAction() != null) line.append(" action=").append(intent.getAction());
        if (intent.getData() != null) line.append(" data=").append(intent.getData());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                line.append(" ").append(key).append("=").append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        System.out.println(line);
    }

    /** Notifications posted since they were last printed. */
    private static void printNotifications(Context context) {
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!printed.add(n)) continue;
            System.out.println("[notification] " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT)
                    + " | " + new NotificationCompat.WearableExtender(n).getPages().size() + " wearable pages");
        }
    }

    /** Notifications, print jobs and alarms since the last step, and the URL of a shown web view. */
    private static void printOutsideTheScreen(MainActivity a) {
        printNotifications(a);
        for (; printJobs < ShadowPrintManager.jobNames.size(); printJobs++) {
            System.out.println("[print job] " + ShadowPrintManager.jobNames.get(printJobs));
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (!printed.add(alarm)) continue;
            System.out.println("[alarm set] " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(alarm.getTriggerAtMs())));
        }
        WebView page = (WebView) AppTestBase.first(a.getWindow().getDecorView(), v -> v instanceof WebView);
        if (page != null) System.out.println("[web view] " + shadowOf(page).getLastLoadedUrl());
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
