package com.evdatec.emumy.fighterking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /** The unpack tasks that MainActivity starts, held until a test runs them. */
    private final List<Runnable> background = new ArrayList<>();
    private File romDir;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        romDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MAMEROM");
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.lv_gamecenter);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays out unpacked data by hand: the marker file, and MAMEGame.xml when xml is given. */
    private void seed(String xml) throws IOException {
        new File(romDir, "saves").mkdirs();
        new File(romDir, "saves/dont-delete-00001.bin").createNewFile();
        if (xml != null) {
            new File(romDir, "GameList").mkdirs();
            try (FileWriter writer = new FileWriter(new File(romDir, "GameList/MAMEGame.xml"))) {
                writer.write("<MAMEGameList>" + xml + "</MAMEGameList>");
            }
        }
    }

    @Test
    public void firstRunUnpacksTheDataOnceAndListsItsGames() {
        MainActivity first = launch();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals(1, background.size());

        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(new File(romDir, "GameList/MAMEGame.xml").exists());
        assertEquals(View.VISIBLE, list(first).getVisibility());
        assertEquals(3, list(first).getCount());
        assertEquals("3 games found", ShadowToast.getTextOfLatestToast());

        MainActivity second = launch();
        assertTrue(background.isEmpty());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(3, list(second).getCount());
    }

    @Test
    public void cancelClosesTheProgressDialogAndHidesTheList() {
        MainActivity activity = launch();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void eachRowShowsItsGameWithIconAndStartButton() {
        MainActivity activity = launch();
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        View row = list(activity).getAdapter().getView(1, null, list(activity));
        assertEquals("Iron Kick", text(row, R.id.row_game_item_name));
        assertEquals("Kickboxers meet in the ring.", text(row, R.id.tv_desc));
        assertEquals("Start", text(row, R.id.btn_start));
        ImageView iconView = row.findViewById(R.id.game_item_bck);
        BitmapDrawable icon = (BitmapDrawable) iconView.getDrawable();
        assertEquals(0xFF1976D2, icon.getBitmap().getPixel(0, 0));
    }

    @Test
    public void theParserRulesDecideWhichGamesAreListed() throws IOException {
        seed("<MAMEGame id=\"1\"><GameName>Kept</GameName><IconName>a</IconName>"
                + "<GameDes>Has a description</GameDes></MAMEGame>"
                + "<MAMEGame id=\"2\"><GameName>Dropped</GameName><IconName>b</IconName></MAMEGame>");
        ListView games = list(launch());
        assertEquals(1, games.getCount());
        assertEquals("Kept", text(games.getAdapter().getView(0, null, games), R.id.row_game_item_name));

        seed("<MAMEGame id=\"one\"><GameName>A</GameName><IconName>a</IconName>"
                + "<GameDes>B</GameDes></MAMEGame>");
        assertEquals(0, list(launch()).getCount());

        new File(romDir, "GameList/MAMEGame.xml").delete();
        assertEquals(0, list(launch()).getCount());
        assertTrue(background.isEmpty());
    }
}
