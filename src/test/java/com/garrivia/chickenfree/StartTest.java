/*
 * Starts the main activity fresh and checks its first screen and the notification permission
 * request, both on a first run and after onboarding with the permission already granted.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chineseRecipesNew.R;

import org.junit.Test;

/**
 * The first run shows onboarding page 0; once onboarding is done, the home grid. The start asks
 * for the notification permission until it is granted.
 */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsOnboardingPageZero() throws Exception {
        MainActivity activity = start(null);
        assertEquals(R.id.onboardingFragmentDestination, currentDestination(activity));
        assertNotNull(findText(activity, "Get started"));
        // The home grid's recipes must not be showing yet.
        assertNull(findText(activity, "Kung Pao Chicken"));
        // Exactly POST_NOTIFICATIONS must have been requested, and nothing else.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void returningUserSeesTheHomeGrid() throws Exception {
        setOnboarded();
        // The permission is granted before the start, so no request at all is expected.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = start(null);
        assertEquals(R.id.homeFragmentDestination, currentDestination(activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(findText(activity, "Kung Pao Chicken"));
    }
}
