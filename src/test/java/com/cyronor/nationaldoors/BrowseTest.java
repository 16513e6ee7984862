/*
 * Robolectric tests for browsing in ECartHomeActivity: the offline retry, the category grid and
 * product list, back navigation, the slide-down handle, the product page with sizes, quantity and
 * add to cart, and a refused add. The activity field is replaced by openHome and by recreate,
 * which stands in for a screen rotation. The helpers shown and openDoors always read the latest
 * instance. Several tests recreate the activity mid-load to check that lists and pages rebuild
 * from saved state.
 */
package com.cyronor.nationaldoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.AppConstants;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.util.Utils;
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;
import com.cyronor.nationaldoors.view.fragment.HomeFragment;
import com.cyronor.nationaldoors.view.fragment.ProductDetailsFragment;
import com.cyronor.nationaldoors.view.fragment.ProductListFragment;
import com.cyronor.nationaldoors.view.fragment.ProductOverviewFragment;
import com.synnapps.carouselview.CarouselView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private User user;
    /**
     * Replaced by openHome and recreate; after recreate, the old instance's views must not be
     * used.
     */
    private ECartHomeActivity activity;

    @Before
    public void signIn() throws Exception {
        StandIn.start();
        user = StandIn.signIn(RuntimeEnvironment.getApplication());
    }

    private RecyclerView openHome() throws Exception {
        activity = StandIn.openHome();
        return (RecyclerView) activity.findViewById(R.id.category_recycler);
    }

    /**
     * The fragment now in the main container; tests poll it to see where navigation has gone.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /** Rotates the screen: the activity is made anew from its saved state. */
    private void recreate() {
        // Robolectric keeps the activity's controller in a private field of the shadow, so
        // reflection fetches it to recreate the activity.
        ActivityController<ECartHomeActivity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        activity = controller.recreate().get();
    }

    private RecyclerView openDoors() throws Exception {
        // Taps the first grid cell, waits for the overview, then waits until its list has bound
        // both products of that category.
        openHome().getChildAt(0).performClick();
        StandIn.waitUntil(() -> shown() instanceof ProductOverviewFragment);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.product_list_recycler_view);
        StandIn.waitUntil(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void offlineHomeShowsRetryThatLoadsOnceConnected() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Keeps the real network info, then clears it so the activity starts offline; it is put
        // back before Retry is tapped.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity = Robolectric.setupActivity(ECartHomeActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Looks up the view showing the text "Retry" anywhere in the window.
        View retry = StandIn.findText(activity.getWindow().getDecorView(), "Retry");

        shadowOf(manager).setActiveNetworkInfo(network);
        retry.performClick();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.category_recycler);
        // Once online again, Retry loads the grid's three categories and hides the offline view.
        StandIn.waitUntil(() -> grid.getChildCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.offline).getVisibility());
    }

    @Test
    public void categoryShowsItsProductsAndBackReturnsHome() throws Exception {
        RecyclerView list = openDoors();
        // The first grid cell set the current category to 3.
        assertEquals(3, AppConstants.CURRENT_CATEGORY);
        assertEquals("Teak Panel Door", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("₹ 4200.50", ((TextView) list.getChildAt(1).findViewById(R.id.price)).getText().toString());
        // With the static category reset to 0, the list still shows two products after recreate.
        // That only holds if the restored list keeps its own category instead of being re-added.
        AppConstants.CURRENT_CATEGORY = 0; // as after a process restore
        recreate();
        StandIn.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.product_list_recycler_view)).getChildCount() == 2);

        View listView = ((ProductOverviewFragment) shown()).getChildFragmentManager()
                .findFragmentById(R.id.product_overview_container).getView();
        // A back key-up sent to the list's own view returns to Home. On Home, a down and up pair
        // on the activity then finishes it.
        listView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StandIn.waitUntil(() -> shown() instanceof HomeFragment);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shoppingListSlideDownReturnsHome() throws Exception {
        openHome();
        // Opens the list with the no-argument constructor and a slide-up, the case where the
        // slide-down handle is shown.
        Utils.switchFragmentWithAnimation(R.id.frag_container, new ProductListFragment(), activity, null, Utils.AnimationType.SLIDE_UP);
        StandIn.waitUntil(() -> shown() instanceof ProductListFragment);
        View handle = activity.findViewById(R.id.slide_down);
        assertEquals(View.VISIBLE, handle.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the handle is enough to go back to Home.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        StandIn.waitUntil(() -> shown() instanceof HomeFragment);
    }

    @Test
    public void productDetailsChooseSizeAndAddToCart() throws Exception {
        // Runs the pending transaction so the details page exists before the recreate while its
        // sizes are still loading.
        openDoors().getChildAt(0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        recreate(); // while the page's sizes load
        final ViewGroup sizes = (ViewGroup) activity.findViewById(R.id.size_view);
        StandIn.waitUntil(() -> sizes.getChildCount() == 2);
        assertEquals("Solid teak door with four raised panels.\nTeak, four panels",
                ((TextView) activity.findViewById(R.id.product_description)).getText().toString());
        assertEquals("₹ 12500.00", ((TextView) activity.findViewById(R.id.category_discount)).getText().toString());
        CarouselView carousel = (CarouselView) activity.findViewById(R.id.product_image);
        assertEquals(2, carousel.getAdapter().getCount());
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        carousel.getChildAt(0).draw(canvas); // the stand-in serves no image, so the page shows its placeholder tile
        // The placeholder tile draws one piece of text onto the canvas, and the count checks
        // exactly that.
        assertEquals(1, shadowOf(canvas).getTextHistoryCount());

        Toolbar home = (Toolbar) activity.findViewById(R.id.toolbar);
        // On the product page the home toolbar is hidden, and the drawer is opened from the page's
        // own htab_toolbar.
        assertFalse(home.isShown());
        openDrawerWith((Toolbar) activity.findViewById(R.id.htab_toolbar));

        // Two adds and one remove leave the quantity at 2 - 1 = 1.
        activity.findViewById(R.id.add_item).performClick();
        activity.findViewById(R.id.add_item).performClick();
        activity.findViewById(R.id.remove_item).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.iteam_amount)).getText().toString());
        assertEquals(View.VISIBLE, sizes.getVisibility());
        // Choosing a size updates the size label and shows final_view, which holds the add-to-cart
        // button.
        StandIn.findText(sizes, "7 x 3.5 ft").performClick();
        assertEquals("Size : 7 x 3.5 ft", ((TextView) activity.findViewById(R.id.size)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.final_view).getVisibility());

        // Adding goes back to the overview. The server cart now holds size 32 with quantity 1, the
        // local count is 1 and the menu reads "Cart (1)".
        activity.findViewById(R.id.cart_btn).performClick();
        StandIn.waitUntil(() -> shown() instanceof ProductOverviewFragment);
        JSONArray cart = StandIn.state().getJSONObject("carts").getJSONArray(user.getUserid());
        assertEquals("32", cart.getJSONObject(0).getString("size_id"));
        assertEquals(1, cart.getJSONObject(0).getInt("qty"));
        assertEquals(1, PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(activity));
        assertEquals("Cart (1)", home.getMenu().findItem(R.id.action_cart).getTitle().toString());
        // Back on the overview, the home toolbar is shown again and opens the drawer.
        openDrawerWith(home);
    }

    /** Taps the toolbar's drawer button, which must be on the one toolbar shown, and waits for the drawer. */
    private void openDrawerWith(Toolbar toolbar) throws Exception {
        // Fails if this toolbar is not the visible one, so the click below reaches the shown
        // toolbar.
        assertTrue(toolbar.isShown());
        final DrawerLayout drawer = activity.getmDrawerLayout();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child, which includes the navigation button that opens the
            // drawer.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // computeScroll moves the drawer animation forward on each poll. The drawer is closed
        // afterwards so a later call starts from closed.
        StandIn.waitUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
        drawer.closeDrawers();
    }

    @Test
    public void refusedAddToastsTheStandInsMessage() throws Exception {
        openHome();
        // A simple product with id 999 and only the fields the details page reads; its gallery is
        // empty, and StandIn holds no such product.
        JSONObject unknown = new JSONObject().put("entity_id", 999).put("type_id", "simple").put("name", "Gone")
                .put("description", "").put("short_description", "").put("price", 1).put("media_gallery", new JSONArray());
        Utils.switchFragmentWithAnimation(R.id.frag_container, new ProductDetailsFragment(unknown, false, false), activity, null, Utils.AnimationType.SLIDE_LEFT);
        StandIn.waitUntil(() -> shown() instanceof ProductDetailsFragment);
        activity.findViewById(R.id.add_item).performClick();
        activity.findViewById(R.id.cart_btn).performClick();
        // The server's message is toasted, the page stays open, and the cart count stays 0.
        StandIn.waitUntil(() -> "Product not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof ProductDetailsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.final_view).getVisibility());
        assertEquals(0, PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(activity));

        // With the server unreachable, the generic error toast appears. Afterwards the add button
        // is shown again and the loading bar hidden, so the user can retry.
        StandIn.unreachable(true);
        activity.findViewById(R.id.cart_btn).performClick();
        StandIn.waitUntil(() -> "Error! Please try again".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.unreachable(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.final_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar).getVisibility());
    }
}
