/*
 * Stand-in for the ImageListener of the com.synnapps.carouselview library, which no registry here
 * serves: the carousel asks it to fill the ImageView of each page.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
