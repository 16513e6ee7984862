/*
 * Exercises the quick-add dialog opened from a product row, checking what reaches the backend
 * cart, the stored cart count and the toolbar badge. Setup registers a customer, opens home, taps
 * the first category and waits until its product list shows two rows. openDialog then taps a row's
 * add button and returns the dialog that appears. Tests click the dialog's quantity and
 * add-to-cart buttons and read outcomes from preferences, the toolbar menu and StandIn.state.
 */
package com.cyronor.nationaldoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickAddTest {
    private User user;
    private ECartHomeActivity activity;
    private RecyclerView list;

    @Before
    public void openDoors() throws Exception {
        StandIn.start();
        user = StandIn.signIn(RuntimeEnvironment.getApplication());
        activity = StandIn.openHome();
        ((RecyclerView) activity.findViewById(R.id.category_recycler)).getChildAt(0).performClick();
        // The product list exists only after the category's screen is added, so the view is
        // awaited before it is cast.
        StandIn.waitUntil(() -> activity.findViewById(R.id.product_list_recycler_view) != null);
        list = (RecyclerView) activity.findViewById(R.id.product_list_recycler_view);
        // The backend is expected to return two products for this category.
        StandIn.waitUntil(() -> list.getChildCount() == 2);
    }

    private AlertDialog openDialog(int row) throws Exception {
        list.getChildAt(row).findViewById(R.id.add_item).performClick();
        // Waiting until a dialog exists also covers one that opens only after a request returns.
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void configurableAddWithChosenSizeFillsCartAndBadge() throws Exception {
        AlertDialog dialog = openDialog(0);
        assertEquals("DR-TEAK", ((TextView) dialog.findViewById(R.id.code)).getText().toString());
        ViewGroup sizes = (ViewGroup) dialog.findViewById(R.id.size_view);
        assertEquals(2, sizes.getChildCount());
        // Picks the size by its label; findText searches the size view's children for the matching
        // TextView.
        StandIn.findText(sizes, "7 x 3.5 ft").performClick();
        // Starting from 0, three adds and one remove leave a quantity of 2, which the count, badge
        // and qty field below all expect.
        dialog.findViewById(R.id.add_item).performClick();
        dialog.findViewById(R.id.add_item).performClick();
        dialog.findViewById(R.id.add_item).performClick();
        dialog.findViewById(R.id.remove_item).performClick();
        dialog.findViewById(R.id.add_cart_btn).performClick();

        StandIn.waitUntil(() -> PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(activity) == 2);
        assertFalse(dialog.isShowing());
        assertEquals("Cart (2)", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getTitle().toString());
        String cart = StandIn.state().getJSONObject("carts").getJSONArray(user.getUserid()).toString();
        // The chosen size is sent by its id, expected to be 32; the cart JSON is the failure
        // message.
        assertTrue(cart, cart.contains("\"size_id\":\"32\"") && cart.contains("\"qty\":2"));
    }

    @Test
    public void quantityZeroPostsNothing() throws Exception {
        AlertDialog dialog = openDialog(1);
        dialog.findViewById(R.id.remove_item).performClick();
        // From the starting 0, remove does not go below zero.
        assertEquals("0", ((TextView) dialog.findViewById(R.id.iteam_amount)).getText().toString());
        dialog.findViewById(R.id.add_cart_btn).performClick();
        // Nothing visible changes here, so settle gives any request time to go out instead of
        // waiting on a condition.
        StandIn.settle();
        assertTrue(dialog.isShowing());
        // No cart is created for this user at all.
        assertFalse(StandIn.state().getJSONObject("carts").has(user.getUserid()));
        assertEquals(0, PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(activity));

        dialog.findViewById(R.id.add_item).performClick();
        // With quantity 1 but no stored user, the add is expected to close the dialog and show the
        // error toast.
        activity.getSharedPreferences("nationaldoors", 0).edit().remove("user").commit(); // no stored user
        dialog.findViewById(R.id.add_cart_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error! Please try again", ShadowToast.getTextOfLatestToast());
    }
}
