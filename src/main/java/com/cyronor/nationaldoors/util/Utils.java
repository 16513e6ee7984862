package com.cyronor.nationaldoors.util;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.cyronor.nationaldoors.R;

/**
 * Fragment switching with slide animations, and a short vibration as touch feedback.
 */
public class Utils {

    public enum AnimationType {
        SLIDE_LEFT, SLIDE_RIGHT, SLIDE_UP, SLIDE_DOWN
    }

    /**
     * Shows the fragment in the container under the tag, off the back stack, so Back on Home leaves the app.
     */
    public static void switchFragmentWithAnimation(int id, Fragment fragment, FragmentActivity activity,
                                                   String tag, AnimationType transitionStyle) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // No case matches a null transitionStyle, because a switch on a null enum throws
        // NullPointerException.
        switch (transitionStyle) {
            case SLIDE_LEFT:
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case SLIDE_RIGHT:
                // Only SLIDE_RIGHT uses the platform's animations. The other styles use the app's
                // own.
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case SLIDE_UP:
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
            case SLIDE_DOWN:
                transaction.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down);
                break;
        }
        // replace removes whatever fragments are in the container. Nothing is added to the back
        // stack, so Back cannot return to them.
        transaction.replace(id, fragment, tag);
        // commit throws if the activity has already saved its state.
        transaction.commit();
    }

    /**
     * Goes back to the fragment held under the tag, if there is one.
     */
    public static void switchContent(int id, String tag, FragmentActivity activity, AnimationType transitionStyle) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Does nothing when no fragment carries the tag.
        if (fragment != null) {
            switchFragmentWithAnimation(id, fragment, activity, tag, transitionStyle);
        }
    }

    /**
     * Vibrates for 100 ms. This needs the VIBRATE permission.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }
}
