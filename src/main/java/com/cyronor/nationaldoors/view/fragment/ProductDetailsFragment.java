/*
 * Shows one product held as a JSON object: its name, description, price, an image carousel, a
 * quantity stepper and an add-to-cart button. Configurable products first POST for their size
 * options and build one selectable chip per size. Simple products are filled in straight away.
 * Choosing a size, or adding quantity to a simple product, reveals the confirm view. Its cart
 * button POSTs customer, product, quantity and size, raises the stored cart count and leaves the
 * screen on success. The click handlers share qty, size_id and curSize, and the cart request reads
 * them. The isFromCart and isFromSearch flags decide where back navigation returns.
 */
package com.cyronor.nationaldoors.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.cyronor.nationaldoors.util.ColorGenerator;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.util.Utils;
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;
import com.cyronor.nationaldoors.view.adapter.SimilarProductsPagerAdapter;
import com.cyronor.nationaldoors.view.customview.ClickableViewPager;
import com.cyronor.nationaldoors.view.customview.TextDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment{

    private Toolbar mToolbar;
    private View rootView;
    private ClickableViewPager similarProductsPager,topSellingPager;
    private TextView itemSellPrice;
    private TextDrawable.IBuilder mDrawableBuilder;
    private TextDrawable drawable;
    private CarouselView itemImage;
    /**
     * Set by the recommendation pager clicks; fillProductData does not read it.
     */
    private int productListNumber;
    private TextView itemName,itemdescription,quanitity;
    private Button cartBtn;

    private ColorGenerator mColorGenerator=ColorGenerator.MATERIAL;
    /**
     * Quantity chosen with the stepper; it never goes below zero and is sent as the cart quantity.
     */
    private int qty=0;
    /**
     * Size chip currently highlighted, so the next selection can reset its background; null until
     * a size is tapped.
     */
    private View curSize=null;
    /**
     * Empty string means no size chosen yet, which the add handler checks to decide whether to
     * show the size picker; set from the tapped chip's tag.
     */
    private String size_id="";
    /**
     * Kept in a field so the Retry action can dismiss this same snackbar before calling getDetails
     * again.
     */
    private Snackbar snackbar=null;

    private  boolean isFromCart,isFromSearch;

    /**
     * Passed as a string to the recommendation adapter; nothing in the shown code assigns it, so
     * it stays 0.
     */
    private int subcategoryKey;

    private JSONObject product;

    /**
     * Android recreates fragments through the no-argument constructor, so in that case the fields
     * are rebuilt from the arguments bundle in onCreateView.
     */
    public ProductDetailsFragment(){}

    /**
     * Keeps the values in fields for immediate use and copies them into the arguments bundle, with
     * the product as a JSON string, so a recreated instance can restore them.
     */
    public ProductDetailsFragment(JSONObject product,boolean isFromCart,boolean isFromSearch){
        this.product=product;
        this.isFromCart=isFromCart;
        this.isFromSearch=isFromSearch;
        Bundle args=new Bundle();
        args.putString("product",product.toString());
        args.putBoolean("isFromCart",isFromCart);
        args.putBoolean("isFromSearch",isFromSearch);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null product means this instance came from the no-argument constructor. If the stored
        // string fails to parse, product stays null and the later getString call fails.
        if(product==null) {
            try {
                product=new JSONObject(getArguments().getString("product"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isFromCart=getArguments().getBoolean("isFromCart");
            isFromSearch=getArguments().getBoolean("isFromSearch");
        }
        rootView=inflater.inflate(R.layout.frag_product_detail, container, false);
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) rootView.findViewById(R.id.htab_toolbar);
        if (mToolbar != null) {
            ((ECartHomeActivity) getActivity()).setSupportActionBar(mToolbar);
        }

        if (mToolbar != null)
        {
            ((ECartHomeActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        }
        mToolbar.setTitleTextColor(Color.WHITE);
        // The navigation icon is the drawer icon, so tapping it opens the activity's drawer from
        // the start edge instead of going up.
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ECartHomeActivity)getActivity()).getmDrawerLayout().openDrawer(Gravity.START);
            }
        });

        ((ECartHomeActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        similarProductsPager=(ClickableViewPager)rootView.findViewById(R.id.similar_products_pager);
        topSellingPager=(ClickableViewPager)rootView.findViewById(R.id.top_selleing_pager);
        itemSellPrice=(TextView)rootView.findViewById(R.id.category_discount);
        quanitity=(TextView)rootView.findViewById(R.id.iteam_amount);
        // When opened from the cart the quantity stepper is hidden, so qty stays at zero unless
        // changed elsewhere.
        if(isFromCart)
        {
            rootView.findViewById(R.id.remove_item).setVisibility(View.GONE);
            quanitity.setVisibility(View.GONE);
            rootView.findViewById(R.id.add_item).setVisibility(View.GONE);
        }
        itemName=(TextView)rootView.findViewById(R.id.product_name);
        itemdescription=(TextView)rootView.findViewById(R.id.product_description);
        itemImage=(CarouselView)rootView.findViewById(R.id.product_image);
        cartBtn=(Button)rootView.findViewById(R.id.cart_btn);

        // Configurable products need their size list from the server, so getDetails fills the
        // views once the response arrives. Other types are filled at once from the JSON already
        // held.
        try {
            if(product.getString("type_id").equals("configurable"))
                getDetails();
            else
                fillProductData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rootView.findViewById(R.id.add_item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment changes the field before display, so the first press goes from 0
                // to 1 and shows "1". Each press then shows the size picker, or the confirm view
                // once a size is known or the product is simple.
                quanitity.setText(String.valueOf(++qty));
                try {
                    if(product.getString("type_id").equals("configurable") && size_id.equals(""))
                        rootView.findViewById(R.id.size_view).setVisibility(View.VISIBLE);
                    else
                        rootView.findViewById(R.id.final_view).setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        rootView.findViewById(R.id.remove_item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at zero: pressing at 1 gives 0 and hides the size and confirm views.
                // Pressing again at 0 keeps 0 and hides them again.
                qty=qty==0?0:--qty;
                quanitity.setText(String.valueOf(qty));
                try {
                    if(qty==0)
                    {
                        if(product.getString("type_id").equals("configurable"))
                            rootView.findViewById(R.id.size_view).setVisibility(View.GONE);
                        rootView.findViewById(R.id.final_view).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        cartBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps skip the request and only reach the toast at the end of this
                // handler.
                if (Connectivity.isConnected(getContext())) {
                    // The confirm view and stepper are hidden and the loading bar shown while the
                    // request is in flight, so the request cannot be sent twice. Every failure
                    // path below restores them.
                    rootView.findViewById(R.id.final_view).setVisibility(View.GONE);
                    rootView.findViewById(R.id.qty_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("customer_id", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext()).getUserid());
                        jsonObject.put("product_id",product.getInt("entity_id"));
                        jsonObject.put("quantity",qty);

                        String url="";

                        // Configurable products go to one endpoint with the chosen size id string;
                        // simple products go to the other endpoint with a size id of 0.
                        if(product.getString("type_id").equals("configurable")) {
                            url=NetworkConstants.URL_ADD_TO_CART;
                            jsonObject.put("size_id",size_id);
                        }
                        else {
                            url=NetworkConstants.URL_ADD_TO_CART_SIMPLE;
                            jsonObject.put("size_id",0);
                        }
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A status of "1" means success: the stored cart count grows
                                    // by qty. For example, 3 stored plus qty 2 gives 5. The
                                    // activity badge is refreshed and the screen navigates away.
                                    if (response.getString("status").equals("1")) {
                                        int num = PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(getContext());
                                        num += qty;
                                        PreferenceHelper.getPrefernceHelperInstace().setCartNumbers(getContext(), num);
                                        ((ECartHomeActivity) getActivity()).updateCartNumber();
                                        rootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                                        switchFragment();
                                    } else {
                                        rootView.findViewById(R.id.final_view).setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.qty_layout).setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                                        Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                rootView.findViewById(R.id.final_view).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.qty_layout).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                                Toast.makeText(rootView.getContext(), "Error! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("Content-Type", "application/json; charset=utf-8");
                                return params;
                            }
                        };
                        // 50000 ms timeout with zero retries, so a slow add-to-cart POST is not
                        // sent again by Volley.
                        request.setRetryPolicy(new DefaultRetryPolicy(
                                50000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        HttpRequestVolley.getInstance(getContext()).addToRequestQueue(request);
                        // Returning here skips the "No Internet Connection!" toast that follows
                        // the connectivity block.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        rootView.findViewById(R.id.final_view).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.qty_layout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Error! Please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(getContext(),"No Internet Connection!",Toast.LENGTH_SHORT).show();
            }
        });
        // Back from the confirm view returns to the size picker so a different size can be chosen.
        rootView.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.final_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.size_view).setVisibility(View.VISIBLE);
            }
        });

        // The root view must be focusable and focused to receive key events. The listener returns
        // true for every key, so all keys are consumed here and a released Back key navigates via
        // switchFragment.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    switchFragment();
                }
                return true;
            }
        });

        // Both recommendation pagers are hidden on this screen.
        similarProductsPager.setVisibility(View.GONE);
        topSellingPager.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Menu creation also refreshes the activity's cart count badge.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((ECartHomeActivity)getActivity()).updateCartNumber();

    }

    /**
     * Fetches details for a configurable product by entity_id, then fills the common views and
     * builds one size chip per entry. The activity progress bar is shown while loading. When
     * offline, or when the request cannot be built, an offline marker and an indefinite snackbar
     * with Retry are shown instead.
     */
    private void getDetails()
    {
        if(Connectivity.isConnected(getContext())){

            if(((ECartHomeActivity) getActivity()).getProgressBar()!=null)
                ((ECartHomeActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.offline).setVisibility(View.GONE);

            JSONObject jsonObject=new JSONObject();
            try {
                // entity_id is sent as a string here, while the cart request reads it with getInt.
                jsonObject.put("product_id",product.getString("entity_id"));
                System.out.println(jsonObject);
                JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, NetworkConstants.URL_GET_PRODUCT_DETAILS_SIMPLE, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Common fields come from the JSON held in product, not from the
                            // response. If this throws, no size chips are built, but the finally
                            // block still hides the progress bar.
                            fillProductData();

                            LinearLayout ll=(LinearLayout)rootView.findViewById(R.id.size_view);
                            // Sizes are read only from the first inner array of
                            // product_data.size_data. An empty or missing array throws and is
                            // caught below.
                            JSONArray jsonArray=response.getJSONObject("product_data").getJSONArray("size_data").getJSONArray(0);

                            for (int i=0;i<jsonArray.length();i++){
                                // Each size is inflated from its own layout. The chip's text is
                                // the size name and its tag carries the size id read back on tap.
                                View v=getLayoutInflater().inflate(R.layout.size_layout,null);
                                final TextView t=(TextView)v.findViewById(R.id.size_text);
                                t.setText(jsonArray.getJSONObject(i).getString("sizename"));
                                t.setTag(jsonArray.getJSONObject(i).getString("sizeids"));
                                ll.addView(v);
                                t.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Single selection: the previous chip is reset to the
                                        // plain background before the tapped one is highlighted.
                                        if(curSize!=null)
                                            curSize.setBackgroundResource(R.drawable.size_bg);
                                        TextView t=(TextView) v;
                                        t.setBackgroundResource(R.drawable.size_bg_selected);
                                        curSize=t;
                                        // Picking a size stores its id, swaps the picker for the
                                        // confirm view and shows the chosen size with a back
                                        // option.
                                        size_id=(String)t.getTag();
                                        rootView.findViewById(R.id.size_view).setVisibility(View.GONE);
                                        rootView.findViewById(R.id.final_view).setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.back).setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.size).setVisibility(View.VISIBLE);
                                        ((TextView)rootView.findViewById(R.id.size)).setText("Size : "+t.getText().toString());
                                    }
                                });
                            }

                        }
                        catch (Exception e){e.printStackTrace();}
                        finally {
                            // Runs on success and on parse failure alike, so the progress bar
                            // never stays visible after a response. The root view's context is
                            // cast to ECartHomeActivity.
                            if(((ECartHomeActivity) rootView.getContext()).getProgressBar()!=null)
                                ((ECartHomeActivity) rootView.getContext()).getProgressBar().setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    // A failed request only hides the progress bar; no message or retry is
                    // offered.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(((ECartHomeActivity) rootView.getContext()).getProgressBar()!=null)
                            ((ECartHomeActivity) rootView.getContext()).getProgressBar().setVisibility(View.GONE);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params=new HashMap<String, String>();
                        params.put("Content-Type","application/json; charset=utf-8");
                        return params;
                    }
                };
                // Same policy as the cart request: 50000 ms timeout and no retries.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(request);
                // On a successful enqueue this return skips the offline handling. An exception
                // above falls through to it instead.
                return;
            }
            catch (Exception e){e.printStackTrace();}
        }
        // Each Retry dismisses and clears this snackbar and calls getDetails again, which shows a
        // fresh snackbar if still offline.
        getActivity().findViewById(R.id.offline).setVisibility(View.VISIBLE);
        snackbar=Snackbar.make(getActivity().findViewById(android.R.id.content),"No Internet Connection.",Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                snackbar=null;
                getDetails();
            }
        });
        snackbar.show();
    }

    /**
     * The cart origin takes precedence over search. Both return to a fragment by tag name, while
     * the default case creates a new ProductOverviewFragment with a slide-right animation.
     */
    private void switchFragment() {
        if(isFromCart)
            Utils.switchContent(R.id.frag_container,"SHoppingListFragment", getActivity(), Utils.AnimationType.SLIDE_UP);
        else if(isFromSearch)
            Utils.switchContent(R.id.frag_container,"SearchFragment", getActivity(), Utils.AnimationType.SLIDE_UP);
        else
            Utils.switchFragmentWithAnimation(R.id.frag_container, new ProductOverviewFragment(),
                    getActivity(), null, Utils.AnimationType.SLIDE_RIGHT);
    }

    /**
     * One adapter instance, keyed by subcategoryKey, backs both pagers. A click on either records
     * the position, refills the views from product and vibrates.
     */
    private void showRecomondation() {
        SimilarProductsPagerAdapter mCustomPagerAdapter = new SimilarProductsPagerAdapter(getActivity(), String.valueOf(subcategoryKey));


        similarProductsPager.setAdapter(mCustomPagerAdapter);
        similarProductsPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                productListNumber = position;
                try {
                    fillProductData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utils.vibrate(getActivity());
            }
        });

        topSellingPager.setAdapter(mCustomPagerAdapter);
        topSellingPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                productListNumber = position;
                try {
                    fillProductData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utils.vibrate(getActivity());
            }
        });
    }


    /**
     * Fills name, description, price and the image carousel from product; any missing key throws
     * JSONException to the caller. The description is the full description, a newline, then the
     * short one.
     */
    public void fillProductData() throws JSONException {

        itemName.setText(product.getString("name"));
        String itemDesc=product.getString("description")+"\n"+product.getString("short_description");
        itemdescription.setText(itemDesc);

        // Price is formatted to two decimals and placed into the rupee string resource; for
        // example 1299.5 becomes "1299.50".
        String sellCostString = getString(R.string.rupee, String.format("%.2f", product.getDouble("price")));
        itemSellPrice.setText(sellCostString);

        // A rounded letter tile with a border, built from the name's first character and a colour
        // derived from the name. It is used as both placeholder and error image for every carousel
        // page.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .withBorder(4)
                .endConfig()
                .roundRect(10);

        drawable = mDrawableBuilder.build(String.valueOf(product.getString("name").charAt(0)),
                mColorGenerator.getColor(product.getString("name")));

        // Declared final because the image listener below captures it. Each entry's url field is
        // loaded for the matching carousel position.
        final JSONArray array=product.getJSONArray("media_gallery");
        itemImage.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(final int position, final ImageView imageView) {
                // Try the cached image first, fall back to loading it from the network
                try{
                    // The first load is restricted to the offline cache. Its onError callback
                    // repeats the same load without that restriction, so cached images appear
                    // without a network hit.
                    Picasso.with(getActivity())
                            .load(array.getJSONObject(position).getString("url"))
                            .placeholder(drawable)
                            .error(drawable)
                            .fit()
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    try {
                                        Picasso.with(getActivity())
                                                .load(array.getJSONObject(position).getString("url"))
                                                .placeholder(drawable)
                                                .error(drawable)
                                                .fit()
                                                .into(imageView);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }catch (JSONException e){e.printStackTrace();}

            }
        });
        // Setting the page count after the listener means each of the array.length() positions,
        // from 0 up to length minus 1, asks the listener for its image. An empty gallery gives
        // zero pages.
        itemImage.setPageCount(array.length());
    }

}
