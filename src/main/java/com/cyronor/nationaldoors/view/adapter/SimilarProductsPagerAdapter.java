/*
 * Starts the product request in its constructor, so the pager has no pages until the reply arrives
 * and notifyDataSetChanged grows it. Each page is a centred TextView made on demand from the
 * collected names and removed when the pager lets it go. A failed request, or a reply without a
 * "product" array, leaves the adapter with no pages.
 */
package com.cyronor.nationaldoors.view.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.nationaldoors.domain.helper.HttpRequestVolley;
import com.cyronor.nationaldoors.domain.helper.NetworkConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per product of the given category, loaded from URL_GET_PRODUCT, each showing its name.
 */
public class SimilarProductsPagerAdapter extends PagerAdapter {

    private final Activity activity;
    /**
     * Filled only by the response callback, which Volley runs on the main thread, and only ever
     * appended to; getCount reads its size.
     */
    private final List<String> names = new ArrayList<>();

    public SimilarProductsPagerAdapter(Activity activity, String categoryKey) {
        this.activity = activity;
        JSONObject params = new JSONObject();
        try {
            params.put("category_id", categoryKey);
            HttpRequestVolley.getInstance(activity).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                    NetworkConstants.URL_GET_PRODUCT, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray list = response.getJSONArray("product");
                        // An entry that is not an object, or that lacks "name", throws and ends
                        // the loop; the names added so far stay, but the notify below is skipped.
                        for (int i = 0; i < list.length(); i++) {
                            names.add(list.getJSONObject(i).getString("name"));
                        }
                        // Without this call the ViewPager keeps the count of zero it read before
                        // the reply.
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(activity);
        page.setGravity(Gravity.CENTER);
        page.setText(names.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
