/*
 * Application subclass whose onCreate only defers to the superclass, adding no startup work.
 */
package com.cyronor.nationaldoors;

import android.app.Application;

public class AppController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
