/*
 * Shows one subcategory's products in a list loaded from the server, and lets the user pick a size
 * and quantity and add a product to the cart. onCreateView builds the RecyclerView and adapter
 * over productList, then calls loadProducts, whose POST response appends each product object to
 * that list and refreshes the adapter. showAddDialog takes a list position and fills a dialog. For
 * "configurable" products it first runs getSize to fetch and show the sizes, and both paths reach
 * showQuantityDialog, whose add button calls addToCart. The selected size is kept in the size_id
 * and curSize fields, so the size buttons, showAddDialog and addToCart all read and write the same
 * state.
 */
package com.cyronor.nationaldoors.view.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import com.cyronor.nationaldoors.util.Utils;
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;
import com.cyronor.nationaldoors.view.adapter.ProductListAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends Fragment {
    /**
     * Backing list for the adapter. loadProducts appends to it, and every position used by the
     * item click listener, showAddDialog and showQuantityDialog indexes into it.
     */
    private List<JSONObject> productList = new ArrayList<>();
    private ProductListAdapter adapter;
    private AVLoadingIndicatorView loadingIndicatorView;
    /**
     * True only when the fragment has no arguments bundle. In that mode onCreateView shows the
     * slide_down handle that leads back to HomeFragment.
     */
    private boolean isShoppingList;
    private int subcategoryKey;
    /**
     * The size TextView that currently has the selected background. A size click resets its
     * background before selecting the new view.
     */
    private View curSize = null;
    /**
     * Holds "" while sizes are loading for a configurable product and "0" for a simple one.
     * addToCart sends it only on the configurable path.
     */
    private String size_id = "";
    private Snackbar snackbar = null;

    /**
     * Sets no arguments bundle, so onCreateView stays in shopping-list mode and subcategoryKey
     * keeps its default of 0, which loadProducts sends as category_id.
     */
    public ProductListFragment() {
        this.isShoppingList = true;
    }

    /**
     * The key is also stored in the arguments bundle, so a fragment that the framework recreates
     * through the no-arg constructor gets it back in onCreateView.
     */
    public ProductListFragment(int subcategoryKey) {
        this.isShoppingList = false;
        this.subcategoryKey = subcategoryKey;
        Bundle args = new Bundle();
        args.putInt("subcategoryKey", subcategoryKey);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any arguments bundle switches to subcategory mode and overrides the fields the
        // constructor set.
        if (getArguments() != null) {
            isShoppingList = false;
            subcategoryKey = getArguments().getInt("subcategoryKey");
        }
        final View view = inflater.inflate(R.layout.frag_product_list_fragment, container, false);
        if (isShoppingList) {
            view.findViewById(R.id.slide_down).setVisibility(View.VISIBLE);
            // Runs on every touch event, not only on a tap. It returns false, so the touch is not
            // consumed.
            view.findViewById(R.id.slide_down).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.switchFragmentWithAnimation(R.id.frag_container, new HomeFragment(), (ECartHomeActivity) getContext(), "HomeFragment", Utils.AnimationType.SLIDE_DOWN);
                    return false;
                }
            });
        }

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.product_list_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);

        adapter = new ProductListAdapter(this, productList);
        recycler.setAdapter(adapter);
        adapter.SetOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Utils.switchFragmentWithAnimation(R.id.frag_container, new ProductDetailsFragment(productList.get(pos), false, false), (ECartHomeActivity) getContext(), null, Utils.AnimationType.SLIDE_LEFT);
            }
        });
        loadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.loading_bar);
        // The root view takes focus so that its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Utils.switchFragmentWithAnimation(R.id.frag_container, new HomeFragment(), (ECartHomeActivity) getContext(), "HomeFragment", Utils.AnimationType.SLIDE_UP);
                    }
                }
                // Returns true for every key and every action, so this listener consumes all key
                // events for the view. Only a back key on ACTION_UP navigates to HomeFragment.
                return true;
            }
        });
        loadProducts();
        return view;
    }

    /**
     * Posts the cart line with the user id from PreferenceHelper and shows a non-cancelable
     * spinner. The spinner is dismissed on a response, on a network error, or when building the
     * request throws. When the status is "1", qty is added to the stored cart count, for example 3
     * + 2 = 5, and the activity refreshes its badge.
     */
    public void addToCart(int product_id, final int qty, String product_type) {
        if (Connectivity.isConnected(getContext())) {
            final ProgressDialog pDialog = new ProgressDialog(getContext());
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage("Adding To Cart...");
            pDialog.show();

            JSONObject jsonBody = new JSONObject();
            String url;
            try {
                User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext());
                jsonBody.put("customer_id", user.getUserid());
                jsonBody.put("product_id", product_id);
                jsonBody.put("quantity", qty);
                // Configurable products go to URL_ADD_TO_CART with the current size_id field. Any
                // other type goes to URL_ADD_TO_CART_SIMPLE with a literal size_id of 0.
                if (product_type.equals("configurable")) {
                    url = NetworkConstants.URL_ADD_TO_CART;
                    jsonBody.put("size_id", size_id);
                } else {
                    url = NetworkConstants.URL_ADD_TO_CART_SIMPLE;
                    jsonBody.put("size_id", 0);
                }
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            // Status is compared as the string "1". Any other status leaves the
                            // count unchanged and shows no message.
                            if (response.getString("status").equals("1")) {
                                int cartNumbers = PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(getContext()) + qty;
                                PreferenceHelper.getPrefernceHelperInstace().setCartNumbers(getContext(), cartNumbers);
                                ((ECartHomeActivity) getActivity()).updateCartNumber();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                    }
                }) {

                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                // Sets a 50000 ms timeout and zero retries, so each POST is sent only once.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonRequest);
                // Returning here skips the offline toast below, which is reached only when there
                // is no connection.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                pDialog.dismiss();
                Toast.makeText(getContext(), "Error! Please try again", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(getContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }

    /**
     * When connected, this hides the offline view, shows the loading indicator and posts
     * category_id. When there is no connection, or building the request throws, it falls through
     * to show the offline view and a Retry snackbar that calls this method again.
     */
    private void loadProducts() {
        if (Connectivity.isConnected(getContext())) {
            JSONObject jsonBody = new JSONObject();
            loadingIndicatorView.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.offline).setVisibility(View.GONE);
            try {
                jsonBody.put("category_id", subcategoryKey);
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, NetworkConstants.URL_GET_PRODUCT, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray list = response.getJSONArray("product");
                            // Each bad entry is skipped on its own. Entries are appended without
                            // clearing productList, so every successful load adds to the products
                            // already held.
                            for (int i = 0; i < list.length(); i++) {
                                try {
                                    JSONObject obj = list.getJSONObject(i);
                                    productList.add(obj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block hides the indicator both after a successful parse
                            // and after a parse failure.
                            loadingIndicatorView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only hides the indicator. It shows neither the offline
                        // view nor a snackbar.
                        loadingIndicatorView.setVisibility(View.GONE);
                    }
                });
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getActivity().findViewById(R.id.offline).setVisibility(View.VISIBLE);
        snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared before retrying, so if the device is still offline the
                // retry builds and shows a fresh snackbar.
                snackbar.dismiss();
                snackbar = null;
                loadProducts();
            }
        });
        snackbar.show();
    }

    /**
     * Fills the dialog with the product's name, sku and price. The price is formatted to two
     * decimals, so 1250.5 becomes "1250.50", and then placed in R.string.rupee. It throws
     * JSONException if any of these keys is missing.
     */
    public void showAddDialog(final int pos) throws JSONException {
        final View view = getLayoutInflater().inflate(R.layout.add_cart_dialog, null);
        ((TextView) view.findViewById(R.id.name)).setText(productList.get(pos).getString("name"));
        ((TextView) view.findViewById(R.id.code)).setText(productList.get(pos).getString("sku"));
        ((TextView) view.findViewById(R.id.price)).setText(getString(R.string.rupee, String.format("%.2f", productList.get(pos).getDouble("price"))));

        // For configurable products size_id is reset to "" until getSize preselects the first
        // size. Simple products get "0" and go straight to the quantity dialog.
        if (productList.get(pos).getString("type_id").equals("configurable")) {
            size_id="";
            getSize(view, productList.get(pos).getString("entity_id"), pos);
        } else {
            size_id="0";
            showQuantityDialog(view, pos);
        }
    }

        /**
         * Wires the plus and minus buttons to the integer text in iteam_amount, for example "2"
         * becomes "3" after a plus. Minus stops at 0. The add button acts only when the quantity
         * is above 0: it dismisses the dialog and calls addToCart with the product's entity_id and
         * type_id.
         */
        private void showQuantityDialog(final View view,final int pos) {
            final TextView qty = (TextView) view.findViewById(R.id.iteam_amount);
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(true);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            view.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expects the text to parse as an int. Otherwise parseInt throws
                    // NumberFormatException.
                    int q = Integer.parseInt(qty.getText().toString());
                    qty.setText(String.valueOf(q + 1));
                }
            });

            view.findViewById(R.id.remove_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int q = Integer.parseInt(qty.getText().toString());
                    if (q > 0)
                        qty.setText(String.valueOf(q - 1));
                }
            });

            view.findViewById(R.id.add_cart_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int q = Integer.parseInt(qty.getText().toString());
                    // A quantity of 0 leaves the dialog open and adds nothing.
                    if (q > 0) {
                        try {
                            alertDialog.dismiss();
                            addToCart(productList.get(pos).getInt("entity_id"), q, productList.get(pos).getString("type_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            alertDialog.show();
        }

    /**
     * Posts product_id and adds one size_layout view per size into size_view. On any response the
     * spinner is dismissed and the quantity dialog opens. On a network error only the spinner is
     * dismissed. With no connection, or if building the request throws, it shows a toast.
     */
    private void getSize(final View view, String product_id, final int pos) {
        if (Connectivity.isConnected(getContext())) {
            final ProgressDialog pDialog = new ProgressDialog(getContext());
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage("Please Wait...");
            pDialog.show();

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("product_id", product_id);
                System.out.println(jsonBody);
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, NetworkConstants.URL_GET_PRODUCT_DETAILS_SIMPLE, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LinearLayout sizes = (LinearLayout) view.findViewById(R.id.size_view);
                            // Only the first inner array of product_data.size_data is read. Each
                            // of its items supplies sizename as the label and sizeids as the tag.
                            JSONArray list = response.getJSONObject("product_data").getJSONArray("size_data").getJSONArray(0);
                            for (int i = 0; i < list.length(); i++) {
                                View sLayout = getLayoutInflater().inflate(R.layout.size_layout, null);
                                TextView sizeV = (TextView) sLayout.findViewById(R.id.size_text);
                                sizeV.setText(list.getJSONObject(i).getString("sizename"));
                                sizeV.setTag(list.getJSONObject(i).getString("sizeids"));

                                // The first size is preselected so that size_id is not empty
                                // whenever at least one size exists.
                                if (i == 0) {
                                    sizeV.setBackgroundResource(R.drawable.size_bg_selected);
                                    size_id = list.getJSONObject(i).getString("sizeids");
                                    curSize = sizeV;
                                }
                                sizes.addView(sLayout);
                                sizes.setVisibility(View.VISIBLE);

                                // Moves the selected background from curSize to the clicked view
                                // and copies that view's tag into size_id.
                                sizeV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (curSize != null) {
                                            curSize.setBackgroundResource(R.drawable.size_bg);
                                        }
                                        v.setBackgroundResource(R.drawable.size_bg_selected);
                                        curSize = v;
                                        size_id = (String) curSize.getTag();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            pDialog.dismiss();
                            // This runs even when parsing failed, in which case no sizes are shown
                            // and size_id can remain "".
                            showQuantityDialog(view,pos);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                    }
                }) {

                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }
}
