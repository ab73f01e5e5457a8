/*
 * Robolectric tests that drive MainActivity through its lifecycle and check the unpack step, the
 * game list, ads and the exit and options menus. setUp redirects AsyncTask work into the
 * background list, so an unpack runs only when a test calls run() on it, and idle() must follow to
 * deliver its result to the main thread. seed writes unpacked data by hand, so a launch skips the
 * unpack step. The ad and consent stubs post their callbacks to the main looper, so banners and
 * interstitials change only after idle().
 */
package com.evdatec.emumy.fighterking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.seleuco.mame4droid.MAME4droid;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics gives bitmaps real pixel data, which the icon test reads with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /** The unpack tasks that MainActivity starts, held until a test runs them. */
    private final List<Runnable> background = new ArrayList<>();
    private File romDir;

    @Before
    public void setUp() {
        // Each executed task is only added to the list, so the test controls when the unpack
        // happens and can check how many were started.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        romDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MAMEROM");
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume, so work started in any of
        // those has already been queued.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the main-looper messages that are due: AsyncTask results and the callbacks the ad
        // and consent stubs post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends both halves of a key press, as a real press would.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each check consumes one started
     * activity.
     */
    private static void assertOpensMarketPage(ShadowActivity shadow) {
        assertEquals(Uri.parse("market://details?id=com.evdatec.emumy.fighterking"),
                shadow.getNextStartedActivity().getData());
    }

    /**
     * Fails with a NullPointerException if nothing was started, since getNextStartedActivity then
     * returns null.
     */
    private static void assertOpensEmulator(ShadowActivity shadow) {
        assertEquals(MAME4droid.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.lv_gamecenter);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays out unpacked data by hand: the marker file and a MAMEGame.xml of these entries. */
    private void seed(String games) throws IOException {
        // The marker file alone is enough for a launch to skip unpacking: the parser test deletes
        // MAMEGame.xml and still sees no queued task.
        new File(romDir, "saves").mkdirs();
        new File(romDir, "saves/dont-delete-00001.bin").createNewFile();
        new File(romDir, "GameList").mkdirs();
        // FileWriter truncates, so a second seed replaces the earlier entries.
        try (FileWriter writer = new FileWriter(new File(romDir, "GameList/MAMEGame.xml"))) {
            writer.write("<MAMEGameList>" + games + "</MAMEGameList>");
        }
    }

    @Test
    public void firstRunUnpacksTheDataOnceAndListsItsGames() {
        MainActivity first = launch();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals(1, background.size());

        // Run the unpack and then idle: the dialog closes and the list fills only when the result
        // reaches the main thread.
        background.remove(0).run();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(new File(romDir, "GameList/MAMEGame.xml").exists());
        assertEquals(View.VISIBLE, list(first).getVisibility());
        assertEquals(3, list(first).getCount());
        assertEquals("3 games found", ShadowToast.getTextOfLatestToast());

        // A second launch queues no task and opens no new dialog, because the latest dialog is
        // still the first one, so the data is unpacked once.
        MainActivity second = launch();
        assertTrue(background.isEmpty());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(3, list(second).getCount());
    }

    @Test
    public void anUnpackThatFailsPartwayRunsAgainOnTheNextLaunch() throws IOException {
        // A plain file where the GameList folder belongs stops the copy at its first file.
        romDir.mkdirs();
        File blocker = new File(romDir, "GameList");
        blocker.createNewFile();
        MainActivity first = launch();
        background.remove(0).run();
        idle();
        // A failed unpack leaves the list hidden.
        assertEquals(View.GONE, list(first).getVisibility());

        // With the blocker gone, the next launch queues a new unpack, so the failed run was not
        // recorded as done.
        blocker.delete();
        MainActivity second = launch();
        assertEquals(1, background.size());
        background.remove(0).run();
        idle();
        assertEquals(3, list(second).getCount());
    }

    @Test
    public void cancelClosesTheProgressDialogAndHidesTheList() {
        MainActivity activity = launch();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();

        // Cancel is pressed while the unpack task is still unrun in the background list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void eachRowShowsItsGameWithIconAndStartButton() {
        MainActivity activity = launch();
        background.remove(0).run();
        idle();

        // Position 1 is the second entry in the unpacked list; a null convertView makes the
        // adapter inflate a fresh row.
        View row = list(activity).getAdapter().getView(1, null, list(activity));
        assertEquals("Iron Kick", text(row, R.id.row_game_item_name));
        assertEquals("Kickboxers meet in the ring.", text(row, R.id.tv_desc));
        assertEquals("Start", text(row, R.id.btn_start));
        ImageView iconView = row.findViewById(R.id.game_item_bck);
        BitmapDrawable icon = (BitmapDrawable) iconView.getDrawable();
        // The opaque ARGB colour of the icon's top-left pixel; reading it needs the native
        // graphics mode set on the class.
        assertEquals(0xFF1976D2, icon.getBitmap().getPixel(0, 0));
    }

    @Test
    public void theParserRulesDecideWhichGamesAreListed() throws IOException {
        // The second entry has no GameDes, so only the first is listed.
        seed("<MAMEGame id=\"1\"><GameName>Kept</GameName><IconName>a</IconName>"
                + "<GameDes>Has a description</GameDes></MAMEGame>"
                + "<MAMEGame id=\"2\"><GameName>Dropped</GameName><IconName>b</IconName>"
                + "</MAMEGame>");
        ListView games = list(launch());
        assertEquals(1, games.getCount());
        View row = games.getAdapter().getView(0, null, games);
        assertEquals("Kept", text(row, R.id.row_game_item_name));

        // A non-numeric id drops the entry, so nothing is listed.
        seed("<MAMEGame id=\"one\"><GameName>A</GameName><IconName>a</IconName>"
                + "<GameDes>B</GameDes></MAMEGame>");
        assertEquals(0, list(launch()).getCount());

        // With the marker kept but the XML gone, the list is empty and still no unpack is queued.
        new File(romDir, "GameList/MAMEGame.xml").delete();
        assertEquals(0, list(launch()).getCount());
        assertTrue(background.isEmpty());
    }

    @Test
    public void startOpensTheEmulatorAtOnceOrAfterTheLoadedInterstitialIsDismissed()
            throws IOException {
        seed("<MAMEGame id=\"1\"><GameName>A</GameName><IconName>a</IconName>"
                + "<GameDes>B</GameDes></MAMEGame>");
        // create() alone is used and nothing is idled yet, so no interstitial has loaded and the
        // first click opens the emulator at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        ShadowActivity shadow = shadowOf(activity);
        View start = list(activity).getAdapter().getView(0, null, list(activity))
                .findViewById(R.id.btn_start);

        start.performClick();
        assertOpensEmulator(shadow);

        // Once loaded, the ad is shown first; its dismissal opens the emulator and loads the next.
        idle();
        // Two rounds: the second click is held back again, which shows that the dismissal loaded a
        // new ad.
        for (int i = 0; i < 2; i++) {
            start.performClick();
            assertNull(shadow.getNextStartedActivity());
            idle();
            assertOpensEmulator(shadow);
        }

        // A loaded ad that fails to show still opens the emulator, and the next ad replaces it.
        InterstitialAd.nextShowError = new AdError();
        start.performClick();
        idle();
        assertOpensEmulator(shadow);
        // The click is held back again, so a replacement ad was loaded after the failed show.
        start.performClick();
        assertNull(shadow.getNextStartedActivity());
        idle();
        assertOpensEmulator(shadow);
    }

    @Test
    public void theBannerShowsOnceConsentLetsAdsBeRequested() {
        // Only create() is run and nothing is idled, so the consent update and the banner load are
        // still pending.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());

        // Idling delivers the consent success and then the banner's load, which makes the banner
        // visible.
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void theBackKeyTogglesTheExitDialogWhoseButtonsCancelExitOrRate() {
        MainActivity activity = launch();
        pressBack(activity);
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertEquals("Leave the game gallery?", text(content, R.id.dialog_exit_label));
        assertEquals("Exit", text(content, R.id.dialog_exit_game));
        assertEquals("Cancel", text(content, R.id.dialog_exit_cancel));
        assertEquals("Rate", text(content, R.id.dialog_exit_rate));
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adView_exit).getVisibility());

        // A second press hides the same dialog, so the back key toggles it.
        pressBack(activity);
        assertFalse(dialog.isShowing());

        pressBack(activity);
        dialog.findViewById(R.id.dialog_exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog and leaves the activity running.
        assertFalse(activity.isFinishing());

        pressBack(activity);
        dialog.findViewById(R.id.dialog_exit_game).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // A new activity is needed because the previous one is finishing.
        MainActivity rated = launch();
        pressBack(rated);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_rate).performClick();
        assertOpensMarketPage(shadowOf(rated));
        assertTrue(rated.isFinishing());
    }

    @Test
    public void theOptionsMenuRatesOrShowsTheExitDialog() {
        MainActivity activity = launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Rate", menu.findItem(R.id.gallery_menu_rate).getTitle().toString());
        assertEquals("Exit", menu.findItem(R.id.gallery_menu_exit).getTitle().toString());

        // The menu's Rate opens the store page without finishing the activity, unlike Rate in the
        // exit dialog.
        shadowOf(activity).clickMenuItem(R.id.gallery_menu_rate);
        assertOpensMarketPage(shadowOf(activity));
        assertFalse(activity.isFinishing());

        // The Exit item shows the exit dialog rather than finishing the activity at once.
        shadowOf(activity).clickMenuItem(R.id.gallery_menu_exit);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
