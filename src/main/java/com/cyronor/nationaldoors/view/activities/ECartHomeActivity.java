/*
 * Sets up the drawer, the toolbar and the first screen on create, then reacts as fragments attach
 * so the product-details page can use its own toolbar while this one hides. The toolbar menu shows
 * the cart count read from PreferenceHelper, and updateCartNumber can be called again later to
 * refresh it once the menu exists. Tapping the cart posts the stored user's id to the cart
 * endpoint; on a reply it starts CheckoutActivity with the raw response text and finishes this
 * activity. The progress bar and the drawer are exposed through getters.
 */
package com.cyronor.nationaldoors.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.domain.helper.Connectivity;
import com.cyronor.nationaldoors.domain.helper.HttpRequestVolley;
import com.cyronor.nationaldoors.domain.helper.NetworkConstants;
import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.view.fragment.HomeFragment;
import com.cyronor.nationaldoors.view.fragment.ProductDetailsFragment;
import com.cyronor.nationaldoors.view.fragment.RegisterFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher: sign-up when nobody is stored, else Home; a drawer with the profile, and the cart
 * in the toolbar menu.
 */
public class ECartHomeActivity extends AppCompatActivity {

    /**
     * Public and static, so any class can read or replace it; nothing in this class sets it.
     */
    public static JSONArray category;

    private DrawerLayout mDrawerLayout;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecart_home);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        useOwnToolbar();
        // Covers a restored product page, whose attach happened while toolbar was still null.
        if (getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof ProductDetailsFragment) {
            toolbar.setVisibility(View.GONE);
        }

        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // The drawer closes for every item, even when nothing is opened.
                        mDrawerLayout.closeDrawers();
                        // The profile needs a stored user; before sign-up the entry does nothing.
                        if (item.getItemId() == R.id.nav_profile
                                && PreferenceHelper.getPrefernceHelperInstace().getUserDetail(ECartHomeActivity.this) != null) {
                            startActivity(new Intent(ECartHomeActivity.this, ProfileActivity.class));
                        }
                        return true;
                    }
                });

        // Runs only on a fresh start; after a restore the fragment manager already holds the
        // screen, and replacing it would lose that state.
        if (savedInstanceState == null) {
            // Example: a first launch with nothing stored under "user" starts on RegisterFragment,
            // and once a user is saved, later launches start on HomeFragment.
            Fragment start = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this) == null
                    ? new RegisterFragment() : new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, start).commit();
        }
    }

    /**
     * Shows this activity's toolbar as the action bar, which makes its menu (and so the cart item)
     * anew and takes over its navigation click, so the drawer button is set up after it.
     */
    private void useOwnToolbar() {
        // Undoes the GONE set for the product page, so showing the toolbar again always goes
        // through here.
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * The product page makes its own toolbar the action bar, so this one hides while it shows and
     * comes back for the next screen. Fragments restored before onCreate found it are left to
     * onCreate.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // toolbar is still null for fragments attached during super.onCreate, so both branches
        // skip them.
        if (fragment instanceof ProductDetailsFragment && toolbar != null) {
            toolbar.setVisibility(View.GONE);
        } else if (toolbar != null && toolbar.getVisibility() == View.GONE) {
            useOwnToolbar();
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Kept so updateCartNumber can reach the cart item later; until this runs, menu is null
        // and updates are skipped.
        this.menu = menu;
        updateCartNumber();
        return true;
    }

    /**
     * Shows the stored cart count on the cart item of the toolbar menu.
     */
    public void updateCartNumber() {
        // A missing menu and a menu without the cart item are both treated as nothing to update.
        MenuItem cart = menu == null ? null : menu.findItem(R.id.action_cart);
        if (cart != null) {
            // The count fills the placeholder in the cart string resource; with nothing stored it
            // shows 0.
            cart.setTitle(getString(R.string.cart, PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(this)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cart) {
            openCart();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the cart's totals and opens checkout with them.
     */
    private void openCart() {
        User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this);
        // With no stored user, the cart tap does nothing, not even a toast.
        if (user == null) {
            return;
        }
        if (Connectivity.isConnected(this)) {
            progressBar.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();
            try {
                params.put("customer_id", user.getUserid());
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, NetworkConstants.URL_GET_ALL_PRODUCT_CART, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressBar.setVisibility(View.GONE);
                                startActivity(new Intent(ECartHomeActivity.this, CheckoutActivity.class)
                                        .putExtra("data", response.toString()));
                                // Finishing here means Back from checkout doesn't return to this
                                // activity.
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                // A 50-second timeout with zero retries, so the POST is sent once and not repeated
                // on a slow reply.
                request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(request);
                // Returning skips the offline toast below, which is reached both when there is no
                // network and when building the request throws.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }
}
