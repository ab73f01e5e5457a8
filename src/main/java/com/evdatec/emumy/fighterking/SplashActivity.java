/*
 * An entry screen that checks runtime permissions before opening MainActivity. onCreate picks the
 * permission set for the SDK level, and checkPermissions collects the ones not yet granted. If any
 * remain, it asks for them after an 800 ms delay, and onRequestPermissionsResult then opens
 * MainActivity or closes this screen. With everything already granted it goes straight to
 * MainActivity.
 */
package com.evdatec.emumy.fighterking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    /**
     * onCreate replaces this array with a set suited to the running SDK level before
     * checkPermissions reads it.
     */
    private String[] permissions =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
    /**
     * Filled by checkPermissions and sent as a single request with code 100.
     */
    private ArrayList<String> pendingPermissions = new ArrayList<>();

    private void checkPermissions() {
        Log.i("exhook", "checkPermission");
        for (String value : permissions) {
            if (ContextCompat.checkSelfPermission(this, value) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(value);
            }
        }

        if (pendingPermissions.size() > 0) {
            Timer timer = new Timer();
            // The TimerTask runs on the Timer's own thread, not the main thread; cancelling inside
            // run stops that thread after this single request.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestPermissions();
                    timer.cancel();
                }
            }, 800);
        } else {
            gotoMain();
        }
    }

    private void gotoMain() {
        Log.i("exhook", "gotoMain 1");
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // finish closes the splash so it is not left beneath MainActivity.
        finish();
    }

    private void requestPermissions() {
        Log.i("exhook", "requestPermission");
        if (pendingPermissions.size() > 0) {
            try {
                String[] permissionsToRequest = new String[pendingPermissions.size()];
                ActivityCompat.requestPermissions(this, pendingPermissions.toArray(permissionsToRequest), 100);
            } catch (Exception e) {
                Log.i("exhook", e.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Below API 33 storage read and write are requested; from API 33 the media read
        // permissions are requested instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        }

        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (permsRequestCode) {
            case 100:
                // Only the first result decides. For example, on API 33 with images already
                // granted, the request holds video and audio, and granting video alone opens
                // MainActivity. A denial finishes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("exhook", "onRequestPermissionsResult 1");
                    gotoMain();
                } else {
                    Log.i("exhook", "onRequestPermissionsResult 2");
                    finish();
                }
                break;
            default:
                Log.i("exhook", "onRequestPermissionsResult 3");
                super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        }
    }
}
