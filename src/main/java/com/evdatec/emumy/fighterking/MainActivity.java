/*
 * Runs the game list screen: on creation it asks for ad consent, binds the list and toolbar,
 * prepares the exit dialog and fills the list. The game data lives in MAMEROM under the app's
 * external files directory. If the marker file from an earlier unpack is missing, CopyAssetsTask
 * unpacks the bundled files.zip there on a background thread under a progress dialog, and
 * onCopyFinished then rebuilds the adapter from GameList/MAMEGame.xml. Banner ads load only after
 * consent allows ad requests, and the back key and menu items open the exit dialog.
 */
package com.evdatec.emumy.fighterking;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends AppCompatActivity {
    /**
     * Non-null only while the unpack dialog exists; onCopyFinished dismisses it and resets it to
     * null, so the next showProgressDialog builds a new one.
     */
    ProgressDialog progressDialog = null;

    private void updateGameAdapter() {
        // Rereads the XML from disk on each call and replaces the adapter, which also starts a new
        // interstitial load in GameListAdapter.
        List<Map<String, Object>> games = loadGameList();
        GameListAdapter gameListAdapter = new GameListAdapter(this, games);
        listView.setAdapter(gameListAdapter);
    }


    /**
     * The saves folder and the marker file inside it must both exist; the first check returns
     * early only when the folder is absent.
     */
    private boolean hasExtractedData() {
        String rompath = getRomDirectory();
        String dirSave = rompath + File.separator + "saves/";
        File f = new File(dirSave);
        if (!f.exists()) {
            return false;
        }

        String markerPath = rompath + File.separator + "saves/dont-delete-00001.bin";
        f = new File(markerPath);
        if (f.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Runs on the background thread of CopyAssetsTask. Any exception ends the unpack, is logged
     * and makes it return false.
     */
    private boolean extractAssets() {
        try {
            String romPath = getRomDirectory();
            File dir = new File(romPath + File.separator + "saves/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The marker file shows that the assets were already unpacked
            String markerPath = romPath + File.separator + "saves/dont-delete-00001.bin";
            File file = new File(markerPath);
            if (file.exists()) {
                // A marker that is already present means an earlier run finished, so the archive
                // is not opened again.
                return true;
            }


            InputStream is = getAssets().open("files.zip");
            try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
                ZipEntry ze;
                byte[] buffer = new byte[48 * 1024];

                while ((ze = zis.getNextEntry()) != null) {
                    // Directory entries only create folders. A file entry relies on its folder
                    // already existing; otherwise FileOutputStream throws and the whole unpack
                    // returns false.
                    if (ze.isDirectory()) {
                        File entryDir = new File(romPath + File.separator + ze.getName());
                        entryDir.mkdirs();
                        continue;
                    }

                    // Entry names are joined to the ROM directory as given, so the archive's
                    // folder layout is kept; for example, entry GameList/MAMEGame.xml lands where
                    // loadGameList looks for it.
                    String filename = romPath + File.separator + ze.getName();

                    FileOutputStream fout = new FileOutputStream(filename);
                    try (BufferedOutputStream bufferOut =
                                 new BufferedOutputStream(fout, 48 * 1024)) {
                        int count;
                        // read on the zip stream returns -1 at the end of the current entry, not
                        // of the archive, so this loop copies exactly one file.
                        while ((count = zis.read(buffer, 0, 48 * 1024)) != -1) {
                            bufferOut.write(buffer, 0, count);
                        }
                    }
                }
            }
            // Made only once every entry is written. Once this file exists, hasExtractedData()
            // reports true and later launches skip the archive entirely.
            file.createNewFile();
            return true;

        } catch (Exception e) {
            Log.i("UnZipMAME", e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A market: URI opens the store page for this app's own package; if no app can handle it, the
     * exception is swallowed and nothing happens.
     */
    private void openMarketPage() {
        String strMarketUrl = "market://details?id=" + getPackageName();
        Uri marketUri = Uri.parse(strMarketUrl);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Unpacks the assets off the main thread and hands the number of games found back to the main
     * thread; onPreExecute shows the progress dialog before the work starts.
     */
    class CopyAssetsTask extends AsyncTask<String, Integer, Integer> {
        public CopyAssetsTask() {
            super();
        }

        protected Integer doInBackground(String... args) {
            // The list is parsed here, on the background thread, only to count its entries;
            // onCopyFinished parses it again on the main thread when it builds the adapter.
            return extractAssets() ? loadGameList().size() : 0;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The count passed is the number of games read from the unpacked MAMEGame.xml, so the
            // snackbar reports how many were found; a failed unpack passes zero.
            onCopyFinished(result);
        }

        protected void onProgressUpdate(Integer... args) {
            super.onProgressUpdate(args);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }

    /**
     * Builds one map per parsed game, keyed gameName, gameDes and gameIcon, the names
     * GameListAdapter reads. A missing file or any parse error gives an empty list, since entries
     * are added only after the whole file has parsed.
     */
    private List<Map<String, Object>> loadGameList() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        String rompath = getRomDirectory();
        String gameListDir = rompath + File.separator + "GameList";
        String gameListPath = gameListDir + File.separator + "MAMEGame.xml";
        File f = new File(gameListPath);
        if (!f.exists()) return data;
        try (InputStream in = new FileInputStream(f)) {

            List<GameInfo> agList = GameListParser.parseGameList(in);
            if (agList == null) {
                Log.i("moregamelog", "agList is null!");
            } else {
                for (GameInfo game : agList) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("gameName", game.getName());
                    map.put("gameDes", game.getDescription());
                    // The icon name becomes a PNG path beside the XML; for example, IconName abc
                    // gives the ROM directory plus GameList/abc.png.
                    String iconPath = gameListDir + File.separator + game.getIconName() + ".png";
                    map.put("gameIcon", iconPath);
                    data.add(map);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Uses the app-specific external files directory plus MAMEROM. getExternalFilesDir returns
     * null when shared storage is unavailable, which throws here and switches to the fixed /sdcard
     * path built from the package name.
     */
    private String getRomDirectory() {
        String rompath = "";
        try {
            rompath = getExternalFilesDir(null)
                    .getAbsolutePath() + "/MAMEROM/";
        } catch (Exception e) {
            e.printStackTrace();
            //fall back
            rompath = "/sdcard/Android/data/" + getPackageName() + "/files/MAMEROM/";
        }


        return rompath;
    }

    /**
     * Set on the first initAds call, so the SDK start and the banner load happen at most once
     * however many consent callbacks arrive.
     */
    private final AtomicBoolean adInitStarted = new AtomicBoolean(false);
    private ConsentInformation consentInfo;

    private void initAds() {
        if (adInitStarted.getAndSet(true)) return;

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus s) {
            }
        });
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestFactory.createAdRequest();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private static final String TAG = "exhook";

    /**
     * initAds is tried here and again after the form, each time only when
     * consentInfo.canRequestAds() is true. adInitStarted stops a second run.
     */
    private void requestConsent() {
        // 建立同意資料要求參數
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);

        // The update runs asynchronously: on success the form is loaded and shown if required, and
        // on failure the error is only logged and no form appears.
        consentInfo.requestConsentInfoUpdate(this, params,
                () -> {
                    loadConsentForm();
                }, (formError) -> {
                    Log.w(TAG, String.format("%s: %s", formError.getErrorCode(),
                            formError.getMessage()));
                });

        // Checked right after the update is started, so it reflects consent already stored on the
        // device from an earlier run.
        if (consentInfo.canRequestAds()) {
            initAds();
        }
    }

    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, (formError) -> {
            onConsentFormResult(formError);
        });
    }

    private void onConsentFormResult(FormError formError) {
        if (formError != null) {
            Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        if (consentInfo.canRequestAds()) {
            initAds();
        }
    }

    /**
     * The cancel button reports zero games: the list is hidden and the dialog closed, but the
     * background task keeps running and calls onCopyFinished again with its own count when it
     * ends.
     */
    private void onProgressCancelled(DialogInterface dialog, int whichButton) {
        onCopyFinished(0);
    }

    private void startCopyTask() {
        CopyAssetsTask cpTask = new CopyAssetsTask();
        cpTask.execute("");
    }

    /**
     * Runs on the main thread both for a finished task and for a cancel. A positive count shows
     * the list and a snackbar; for example, 12 games fills the gallery_count_of_found_games text
     * with 12. Zero hides the list with no message, and the adapter is rebuilt from disk either
     * way.
     */
    private void onCopyFinished(int countFound) {
        if (countFound > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
        updateGameAdapter();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (countFound > 0) {
            final Snackbar snackbar = Snackbar.make(listView,
                    getString(R.string.gallery_count_of_found_games, countFound),
                    Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null).show();
        }
    }

    private void showExitDialog() {
        // Does nothing if setupExitDialog has not run or the dialog is already on screen.
        if ((exitDialog != null) && (!exitDialog.isShowing())) {
            exitDialog.show();
        }
    }

    private ExitDialog exitDialog;

    private void showProgressDialog() {
        // Built once and reused by later calls. Cancelable is false, so back and outside taps
        // cannot close it, leaving the Cancel button as the only way out before the task ends.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressNumberFormat("");
            progressDialog.setProgressPercentFormat(null);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel),
                    (dialog, which) -> {
                        onProgressCancelled(dialog, which);
                    });
        }

        progressDialog.setMessage(getString(R.string.gallery_zip_search_label));
        DialogHelper.showDialog(progressDialog, false);


    }

    private ListView listView = null;

    /**
     * Must run before initGameList, since updateGameAdapter and onCopyFinished use listView.
     */
    private void bindViews() {
        listView = findViewById(R.id.lv_gamecenter);
    }

    private void setupExitDialog() {

        final String title = getString(R.string.exit_title);
        final String exitLabel = getString(R.string.exit);
        final String cancelLabel = getString(R.string.cancel);
        final String rateLabel = getString(R.string.rate);

        exitDialog = new ExitDialog(this, title, exitLabel, cancelLabel, rateLabel);

        // Cancel and exit both dismiss the dialog; exit and rate also finish the activity, and
        // rate first opens the store page.
        exitDialog.setListener(new ExitDialog.ExitDialogListener() {
            @Override
            public void onCancel() {
                exitDialog.dismiss();
            }

            @Override
            public void onRate() {
                openMarketPage();
                finish();
            }

            @Override
            public void onExit() {
                exitDialog.dismiss();
                finish();
            }
        });
    }

    private void initGameList() {
        // The marker decides between listing straight from disk and unpacking first; only the
        // unpack path shows the progress dialog.
        if (hasExtractedData()) {
            updateGameAdapter();
        } else {
            startCopyTask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        requestConsent();

        bindViews();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupExitDialog();

        initGameList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.gallery_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Back toggles the exit dialog, creating it first if needed, and is always consumed; other
        // keys return false without reaching the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (exitDialog != null) {
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                } else {
                    showExitDialog();
                }
            } else {
                setupExitDialog();
                showExitDialog();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.gallery_menu_rate) {
            openMarketPage();
            return true;
        } else if (id == R.id.gallery_menu_exit) {
            showExitDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
