/*
 * Stand-in for the CarouselView of the com.synnapps.carouselview library, which no registry here
 * serves: a ViewPager with one ImageView page per image, each filled by the ImageListener.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Unlike the library's CarouselView, this stub shows no page indicator and never advances pages on
 * its own; pages change only by swiping.
 */
public class CarouselView extends ViewPager {

    private ImageListener imageListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setPageCount(final int pageCount) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (imageListener != null) {
                    imageListener.setImageForPosition(position, image);
                }
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
