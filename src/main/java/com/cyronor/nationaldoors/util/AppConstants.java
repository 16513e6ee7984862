package com.cyronor.nationaldoors.util;

/**
 * Values shared between screens while the app runs.
 */
public class AppConstants {
    /**
     * The entity_id of the category last tapped on Home; ProductOverviewFragment lists it.
     */
    public static int CURRENT_CATEGORY;
}
