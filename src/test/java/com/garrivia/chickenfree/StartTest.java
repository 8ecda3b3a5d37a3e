package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chineseRecipesNew.R;

import org.junit.Test;

/** J1: the first run shows onboarding page 0; once onboarding is done, the home grid. */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsOnboardingPageZero() throws Exception {
        MainActivity activity = start(null);
        assertEquals(R.id.onboardingFragmentDestination, currentDestination(activity));
        assertNotNull(findText(activity, "Get started"));
        assertNull(findText(activity, "Kung Pao Chicken"));
    }

    @Test
    public void returningUserSeesTheHomeGrid() throws Exception {
        setOnboarded();
        MainActivity activity = start(null);
        assertEquals(R.id.homeFragmentDestination, currentDestination(activity));
        assertNotNull(findText(activity, "Kung Pao Chicken"));
    }
}
