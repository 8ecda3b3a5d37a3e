/*
 * Drives the meal planner reached from Kung Pao Chicken's recipe screen. openPlanner starts the
 * app onboarded, signs in if asked, then taps the recipe and its Meal plan button. savePlan grants
 * the notification permission, picks a date three days on at 20:30, names the plan and saves it.
 * The tests then check the planner table, the two reminder alarms, the request sent to the stub
 * server, the refusals of bad input and the notification a fired alarm posts.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chineseRecipesNew.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.time.Duration;
import java.util.List;

import stubserver.RecipeServer;

/** The meal planner from the recipe screen, and its reminder notification. */
public class MealPlannerTest extends AppTestBase {

    /** Onboarded start, Kung Pao Chicken from the home grid, then its meal plan button. */
    private static MainActivity openPlanner(boolean signedIn) throws Exception {
        setOnboarded();
        MainActivity activity = start(null);
        if (signedIn) activity.signInWithGoogle();
        // The home grid fills from the server, so the recipe name may not show yet after start's
        // own settle.
        waitFor(activity, "Kung Pao Chicken");
        tap(activity, "Kung Pao Chicken");
        tapMealPlan(activity);
        return activity;
    }

    /** Lets the server's answer arrive on a busy machine. */
    private static void waitFor(MainActivity activity, String text) throws Exception {
        // Each settle sleeps 15 × 60 ms, so 50 rounds wait about 45 seconds at most; if the text
        // never shows this returns quietly and the following tap fails.
        for (int i = 0; i < 50 && findText(activity, text) == null; i++) settle();
    }

    /**
     * Waits for the recipe to load, then taps its meal plan button: the tap fades the button and
     * the fade's end clicks it a second time, which opens the next screen.
     */
    private static void tapMealPlan(MainActivity activity) throws Exception {
        waitFor(activity, "Meal plan");
        tap(activity, "Meal plan");
        // lets the screen change's fade end, so the screen left behind is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void typeName(MainActivity activity, String name) throws Exception {
        ((EditText) activity.findViewById(R.id.event_name_edittext)).setText(name);
        settle();
    }

    /** The card opens the date picker, whose choice opens the time picker. */
    private static Calendar pickDateAndTime(MainActivity activity, int hour) throws Exception {
        // Three days ahead keeps the earlier reminder, a day before the meal, in the future.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 3);
        tap(activity, "Pick date and time");
        DatePickerDialog date = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Calls the listener as the picker's OK would, passing Calendar's zero-based month
        // unchanged.
        date.getOnDateSetListener().onDateSet(date, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.dismiss();
        settle();
        // Same tag as the date picker; that one was dismissed and settled away, so the tag now
        // finds the time picker.
        TimePickerDialog time = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Always minute 30, so hour 20 gives 20:30, the eventtime the server request is checked
        // for.
        time.getOnTimeSetListener().onTimeSet(time, hour, 30, 0);
        time.dismiss();
        settle();
        // Seconds and milliseconds keep the current time's values, which is why the alarm checks
        // allow up to 60 000 ms of difference.
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, 30);
        return when;
    }

    private static int cover(MainActivity activity) {
        // The cover follows the chosen hour and the typed name.
        return shadowOf(((ImageView) activity.findViewById(R.id.planner_cover_image)).getDrawable()).getCreatedFromResId();
    }

    /** The scheduled alarms, earliest first. */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>(
                shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
        // sort(null) uses the alarms' natural ordering.
        alarms.sort(null);
        return alarms;
    }

    private static Calendar savePlan(MainActivity activity, String name) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A plain name first: a 20:30 time gives the dinner cover, then this plan's name swaps it
        // for planner_bday_shadow.
        typeName(activity, "Sunday");
        Calendar when = pickDateAndTime(activity, 20);
        assertEquals(R.drawable.planner_dinner, cover(activity));
        typeName(activity, name);
        assertEquals(R.drawable.planner_bday_shadow, cover(activity));
        tap(activity, "Save meal plan");
        return when;
    }

    @Test
    public void loggedOutMealPlanOpensSignIn() throws Exception {
        MainActivity activity = openPlanner(false);
        // Signed out, Meal plan opens the onboarding screen instead of the planner.
        assertEquals(R.id.onboardingFragmentDestination, currentDestination(activity));
    }

    @Test
    public void savedPlanIsStoredRemindedTrackedAndLeft() throws Exception {
        MainActivity activity = openPlanner(true);
        assertEquals(R.id.addtomealPlanFragmentDestination, currentDestination(activity));
        Calendar when = savePlan(activity, "Birthday lunch");

        mealplanner_SqlOperations db = new mealplanner_SqlOperations(activity);
        db.open();
        assertTrue(db.checkPlannerExist("Birthday lunch"));
        db.close();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // For a meal at day+3 20:30, one alarm at day+2 20:30 and one at day+3 19:30.
        long hour = 3600_000L;
        assertEquals(when.getTimeInMillis() - 24 * hour, alarms.get(0).getTriggerAtMs(), 60_000d);
        assertEquals(when.getTimeInMillis() - hour, alarms.get(1).getTriggerAtMs(), 60_000d);
        // The upload follows the save, so this polls up to 50 settles for a mealplanner request;
        // the assert message lists every request received if none matches.
        for (int i = 0; i < 50 && RecipeServer.received().stream().noneMatch(q -> q.contains("mealplanner")); i++) settle();
        assertTrue(RecipeServer.received().toString(), RecipeServer.received().stream().anyMatch(q -> q.contains("mealplanner&event=Birthday") && q.contains("eventtime=20:30&code=kpc")));
        // A saved plan returns to the recipe screen.
        assertEquals(R.id.recipeFragmentDestination, currentDestination(activity));
    }

    @Test
    public void missingDateEmptyNameAndExistingNameAreRefused() throws Exception {
        MainActivity activity = openPlanner(true);
        typeName(activity, "Family lunch");
        tap(activity, "Save meal plan");
        // A name but no date is refused with a toast.
        assertEquals("Please select a date and time", ShadowToast.getTextOfLatestToast());

        // A date with an empty name is refused with the planner_name_empty text; 09:30 shows the
        // morning cover.
        typeName(activity, "");
        pickDateAndTime(activity, 9);
        assertEquals(R.drawable.planner_morning, cover(activity));
        tap(activity, "Save meal plan");
        assertNotNull(findText(activity, activity.getString(R.string.planner_name_empty)));

        // Family lunch is saved; opening the planner again with the same name must be refused and
        // stay on the planner.
        typeName(activity, "Family lunch");
        tap(activity, "Save meal plan");
        assertEquals(R.id.recipeFragmentDestination, currentDestination(activity));
        tapMealPlan(activity);
        typeName(activity, "Family lunch");
        pickDateAndTime(activity, 12);
        // Otherwise the planner_exists snackbar would be queued behind the empty-name one.
        letSnackbarGo();
        tap(activity, "Save meal plan");
        assertNotNull(findText(activity, activity.getString(R.string.planner_exists)));
        assertEquals(R.id.addtomealPlanFragmentDestination, currentDestination(activity));
    }

    @Test
    public void reminderAlarmPostsItsNotification() throws Exception {
        MainActivity activity = openPlanner(true);
        savePlan(activity, "Birthday lunch");
        // Fires the earlier reminder's PendingIntent directly, as the alarm would at its time;
        // exactly one notification must follow, titled with the plan's name.
        alarms().get(0).operation.send();
        settle();
        List<Notification> posted = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Birthday lunch", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Prepare for your planned meal", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
