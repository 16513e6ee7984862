/*
 * Checks what ECartHomeActivity opens with: the category grid from the backend when a customer is
 * stored, or the registration form when none is, where the drawer's profile entry then starts
 * nothing.
 */
package com.cyronor.nationaldoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;
import com.cyronor.nationaldoors.view.fragment.RegisterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    @Test
    public void withUserTheLauncherShowsTheCategoryGrid() throws Exception {
        StandIn.signIn(RuntimeEnvironment.getApplication());
        ECartHomeActivity activity = StandIn.openHome();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.category_recycler);
        // The grid's children are TextViews; the first and third of the three categories are
        // expected to be Doors and Locks.
        assertEquals("Doors", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("Locks", ((TextView) grid.getChildAt(2)).getText().toString());
        // Two columns in the category grid.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());
        // The progress bar is hidden once the categories have loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void withoutUserTheLauncherShowsRegister() {
        // No signIn in this test, so no user is stored.
        ECartHomeActivity activity = Robolectric.setupActivity(ECartHomeActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof RegisterFragment);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Without a user, the profile entry starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
