/*
 * Hosts the product list for the category chosen last, shown in its own child container. The list
 * is added only on a first creation, so after a restore the list fragment that was already there
 * stays in place.
 */
package com.cyronor.nationaldoors.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.util.AppConstants;

/**
 * Holds the product list of the current category.
 */
public class ProductOverviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_product_overview, container, false);
        if (savedInstanceState == null) { // a restored list keeps its own category
            // The child fragment manager places the list inside this fragment's view. The category
            // is read from the static AppConstants.CURRENT_CATEGORY at this moment.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.product_overview_container, new ProductListFragment(AppConstants.CURRENT_CATEGORY))
                    .commit();
        }
        return view;
    }
}
