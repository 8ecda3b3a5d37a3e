package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chineseRecipesNew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen's bottom bar on a 360dp screen: each label reads whole on one line. Native graphics measure
 * the text as a screen does (the other tests' default graphics give every text the same width).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BottomBarTest {

    @Test
    public void labelsFitOnOneLine() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("onboarding", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        for (int button : new int[] {R.id.homeButton, R.id.shoppingButton, R.id.collectionsButton}) {
            assertEquals(1, ((TextView) activity.findViewById(button)).getLineCount());
        }
    }
}
