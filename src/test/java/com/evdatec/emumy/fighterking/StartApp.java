/*
 * Starts the app as its launcher would and prints what the gallery shows. It grants the media
 * permissions, resolves the package's launch intent, builds that activity, and follows the intent
 * it starts into MainActivity. It then idles until the list has an adapter and prints the toolbar
 * title, the latest toast, each row, the menu items and whether the banner is visible.
 */
package com.evdatec.emumy.fighterking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as a user would, from its launcher, and prints what the
 * gallery shows. Not part of the test suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(SplashActivityTest.MEDIA_PERMISSIONS);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent, so whichever activity the manifest marks as the
        // launcher is the one built.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent()
                .getClassName()).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Launcher: " + splash.getClass().getSimpleName());

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The gallery receives the intent the splash started, just as it would in a real launch.
        Activity gallery = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = gallery.findViewById(R.id.lv_gamecenter);
        // No executor is replaced here, so the unpack runs on its own; the loop waits up to 100 ×
        // 50 ms = 5 s, idling each time so a posted result can set the adapter.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        System.out.println("Screen: " + gallery.getClass().getSimpleName()
                + ", toolbar: " + toolbar.getTitle());
        // The label says Snackbar but reads the latest Toast, because the Snackbar stub shows its
        // text as a Toast.
        System.out.println("Snackbar: " + ShadowToast.getTextOfLatestToast());
        // If no adapter ever appeared, a ListView counts 0 items, so no rows are printed.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("Game: "
                    + ((TextView) row.findViewById(R.id.row_game_item_name)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.tv_desc)).getText() + " ["
                    + ((TextView) row.findViewById(R.id.btn_start)).getText() + "]");
        }
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        // Read after the idling loop, so the consent and banner callbacks have had the chance to
        // run.
        System.out.println("Banner visible: "
                + (gallery.findViewById(R.id.adView).getVisibility() == View.VISIBLE));
    }
}
