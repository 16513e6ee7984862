/*
 * Loads product categories from the server and shows them as a two-column grid, or shows an
 * offline view with a retry prompt when there is no connection. execute checks connectivity,
 * toggles the host activity's progress bar and offline view, and queues a single POST through the
 * shared Volley queue. On success the response's category array goes to postProcess. postProcess
 * fills the RecyclerView, stores the array on the activity, and wires item clicks to open the
 * product overview for the chosen category. Every UI step casts the stored context to
 * ECartHomeActivity, so the context passed in must be that activity.
 */
package com.cyronor.nationaldoors.domain.api;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.domain.helper.Connectivity;
import com.cyronor.nationaldoors.domain.helper.HttpRequestVolley;
import com.cyronor.nationaldoors.domain.helper.NetworkConstants;
import com.cyronor.nationaldoors.util.AppConstants;
import com.cyronor.nationaldoors.util.Utils;
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;
import com.cyronor.nationaldoors.view.adapter.CategoryListAdapter;
import com.cyronor.nationaldoors.view.fragment.HomeFragment;
import com.cyronor.nationaldoors.view.fragment.ProductOverviewFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryLoaderTask {
    /**
     * Grid width for postProcess; for example, 5 categories lay out as 3 rows, with the last row
     * holding one cell.
     */
    private static final int NUMBER_OF_COLUMNS = 2;

    private RecyclerView recyclerView;
    private Context context;
    private Snackbar snackbar = null;
    /**
     * Called through show() only after a successful load fills the grid, never on error or
     * offline.
     */
    private HomeFragment.TitleVisibility visibility;

    public ProductCategoryLoaderTask(RecyclerView recyclerView, Context context, HomeFragment.TitleVisibility visibility) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.visibility = visibility;
    }

    public void execute() {
        // The cast below sits outside the try block, so a context that is not an ECartHomeActivity
        // throws a ClassCastException straight out of execute.
        if (Connectivity.isConnected(context)) {
            if (((ECartHomeActivity) context).getProgressBar() != null) {
                ((ECartHomeActivity) context).getProgressBar().setVisibility(View.VISIBLE);
            }
            ((ECartHomeActivity) context).findViewById(R.id.offline).setVisibility(View.GONE);
            JSONObject params = new JSONObject();
            try {
                // The id is sent as the string "2", not a number, in the JSON request body.
                params.put("category_id", "2");
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, NetworkConstants.URL_CATEGORY, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without a "category" array throws here; the catch logs it
                            // and the finally still hides the progress bar, but the grid is left
                            // untouched.
                            JSONArray category = response.getJSONArray("category");
                            postProcess(category);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (((ECartHomeActivity) context).getProgressBar() != null) {
                                ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only hides the progress bar; it neither shows the
                        // offline view nor offers a retry.
                        if (((ECartHomeActivity) context).getProgressBar() != null) {
                            ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
                        }
                    }
                });
                // 50000 ms timeout with 0 retries, so a single attempt; the backoff multiplier
                // then has no effect.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Added with the queue's default tag, so
                // cancelPendingRequests(HttpRequestVolley.TAG) would also cancel this request.
                HttpRequestVolley.getInstance(context).addToRequestQueue(jsObjRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (((ECartHomeActivity) context).getProgressBar() != null) {
                ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
            }
            ((ECartHomeActivity) context).findViewById(R.id.offline).setVisibility(View.VISIBLE);
            // LENGTH_INDEFINITE keeps the bar visible until its action is used or it is dismissed
            // some other way.
            snackbar = Snackbar.make(((ECartHomeActivity) context).findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field before calling execute again lets a still-offline retry
                    // build and show a fresh snackbar rather than reuse the dismissed one.
                    snackbar.dismiss();
                    snackbar = null;
                    execute();
                }
            });
            snackbar.show();

        }
    }

    private void postProcess(final JSONArray category) {
        // With a null RecyclerView nothing below runs, so the title is not shown and the
        // activity's category array is not updated.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, NUMBER_OF_COLUMNS));
            CategoryListAdapter simpleRecyclerAdapter = new CategoryListAdapter(context, category, true);
            recyclerView.setAdapter(simpleRecyclerAdapter);
            visibility.show();
            // Shares the loaded array with other code through a static field on the activity; each
            // successful load replaces it.
            ECartHomeActivity.category = category;
            simpleRecyclerAdapter.SetOnItemClickListener(new CategoryListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // The clicked position indexes the same array the adapter was built from,
                        // so position 0 gives the first category's entity_id; that id is stored in
                        // the shared static before the fragment switch.
                        AppConstants.CURRENT_CATEGORY = category.getJSONObject(position).getInt("entity_id");
                        Utils.switchFragmentWithAnimation(R.id.frag_container, new ProductOverviewFragment(),((ECartHomeActivity) context),null,Utils.AnimationType.SLIDE_LEFT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

}
