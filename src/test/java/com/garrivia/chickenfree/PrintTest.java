/*
 * Covers the recipe Print button, which offers printing or saving as PDF; either choice passes
 * through a trial dialog. Using a trial lowers the count in memory and in preferences, then writes
 * the recipe as a PDF into the app's external Downloads folder. The tests read that PDF as
 * ISO-8859-1 text to find its title, headings, wrapped lines and page count. A ShadowPrintManager
 * records print job names and document adapters, so a test can call the last adapter's onWrite
 * itself. The last test presets zero trials and checks the disabled trial button and the upgrade
 * route to the premium page.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chineseRecipesNew.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shadows.ShadowPrintManager;

/** Print or save as PDF, behind the print trial. */
public class PrintTest extends AppTestBase {

    private MainActivity openRecipeAndPrint(String name) throws Exception {
        // Write access to external storage is granted on the application shadow before the recipe
        // opens and Print is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return tapPrint(openRecipe(name));
    }

    /** One tap: the button fades, then its listener runs again and asks print or PDF. */
    private MainActivity tapPrint(MainActivity activity) throws Exception {
        tap(activity, "Print");
        return activity;
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void savingAsPdfUsesATrialAndWritesTheRecipe() throws Exception {
        MainActivity activity = openRecipeAndPrint("Kung Pao Chicken");
        // The negative button chooses save as PDF. The trial dialog that follows shows 3 left,
        // built from two string resources around the number.
        latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(activity.getString(R.string.youHave) + " 3 " + activity.getString(R.string.youHave2),
                shadowOf(latest()).getMessage().toString());
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // Using one trial takes the count from 3 to 2, both in BaseValues and in the
        // trialLeftPrint preference.
        assertEquals(2, BaseValues.trialLeftPrint);
        assertEquals(2, BaseValues.prefs.getInt("trialLeftPrint", -1));
        File pdf = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Kung Pao Chicken.pdf");
        // ISO-8859-1 maps each byte to one char, so the binary PDF survives as a String and
        // offsets can be compared. The title must come before the Directions heading, and the
        // heading before the first step.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF"));
        int directions = text.indexOf("(Directions for Preparation)");
        assertTrue(text.indexOf("(Kung Pao Chicken)") < directions);
        assertTrue(directions < text.indexOf("(Toss the chicken"));

        assertEquals("Recipe Saved to Downloads.", shadowOf(latest()).getTitle().toString());
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Opening the saved file sends ACTION_VIEW with a content URI, and that URI must open as a
        // readable stream.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertNotNull(activity.getContentResolver().openInputStream(view.getData()));
    }

    @Test
    public void printingALongRecipeWrapsItsLinesOverSeveralPages() throws Exception {
        setOnboarded();
        // The long recipe opens straight from its URL. The two positive answers choose print and
        // then spend a trial, which also saves the PDF.
        tapPrint(start("http://recipes.example/recipe/etd"));
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2, BaseValues.trialLeftPrint);
        File pdf = new File(context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Eight Treasure Duck.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        // The first /Count in the file must be above 1, so the text spilled onto more than one
        // page.
        Matcher count = Pattern.compile("/Count (\\d+)").matcher(text);
        assertTrue(count.find() && Integer.parseInt(count.group(1)) > 1);
        // A word cut at a line end gets a trailing hyphen. Every string shown by a Tj operator
        // must be at most 71 characters long.
        assertTrue(text.contains("(Rub the boned duck inside and out with the soy sauces, the wine and th-)"));
        Matcher lines = Pattern.compile("\\((.*)\\) Tj").matcher(text);
        while (lines.find()) {
            assertTrue(lines.group(1), lines.group(1).length() <= 71);
        }

        // the print job hands the saved file to the print service
        assertEquals("Chinese Recipes Eight Treasure Duck", ShadowPrintManager.jobNames.get(ShadowPrintManager.jobNames.size() - 1));
        File printed = File.createTempFile("print", ".pdf");
        // The adapter reports all pages, and it writes bytes identical to the saved PDF.
        assertEquals(PageRange.ALL_PAGES, writeLastPrintJob(printed).get(0));
        assertEquals(text, new String(Files.readAllBytes(printed.toPath()), "ISO-8859-1"));

        // without the saved file the print service is told that the write failed
        assertTrue(pdf.delete());
        assertEquals(Arrays.asList("failed"), writeLastPrintJob(printed));
    }

    /** Has the last print job write into the file; returns the pages it reported, or "failed". */
    private static List<Object> writeLastPrintJob(File into) throws Exception {
        // The list is read as soon as onWrite returns, so this expects the adapter to call back
        // synchronously. If neither callback has run, the list comes back empty.
        List<Object> reported = new ArrayList<>();
        ShadowPrintManager.documents.get(ShadowPrintManager.documents.size() - 1).onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(into, ParcelFileDescriptor.MODE_READ_WRITE), new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        reported.addAll(Arrays.asList(pages));
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        reported.add("failed");
                    }
                });
        return reported;
    }

    @Test
    public void withNoTrialsLeftTryIsDisabledAndUpgradeOpensThePremiumPage() throws Exception {
        // commit writes the zero count synchronously into the package-named preferences before the
        // recipe screen opens.
        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit().putInt("trialLeftPrint", 0).commit();
        MainActivity activity = openRecipeAndPrint("Kung Pao Chicken");
        latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // With no trials left, the trial button is disabled. The negative button then acts as
        // upgrade and opens the premium page in the web view, titled by premium_title.
        assertFalse(latest().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(R.id.webViewFragmentDestination, currentDestination(activity));
        assertEquals(activity.getString(R.string.premium_title), activity.getTitle().toString());
    }
}
