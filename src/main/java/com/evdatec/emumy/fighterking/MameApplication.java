/*
 * An Application subclass whose onCreate only calls the superclass and adds no app-wide setup.
 */
package com.evdatec.emumy.fighterking;

import android.app.Application;

public class MameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
