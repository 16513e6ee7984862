/*
 * Builds the home screen: it inflates the category grid and starts a ProductCategoryLoaderTask
 * that fills it. The task gets a TitleVisibility callback that makes the grid's title visible when
 * the task calls show.
 */
package com.cyronor.nationaldoors.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.domain.api.ProductCategoryLoaderTask;

/**
 * Home: the category grid, with its title shown once the categories have loaded.
 */
public class HomeFragment extends Fragment {

    /**
     * Callback handed to the loader task; the only implementation here makes the title view
     * visible.
     */
    public interface TitleVisibility {
        void show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Final so the anonymous callback can reach it; until show runs, the title keeps the
        // visibility the layout gives it.
        final View title = view.findViewById(R.id.title);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.category_recycler);
        // A new task runs every time the view is created, so coming back to Home loads the
        // categories again.
        new ProductCategoryLoaderTask(recyclerView, getActivity(), new TitleVisibility() {
            @Override
            public void show() {
                title.setVisibility(View.VISIBLE);
            }
        }).execute();
        return view;
    }
}
