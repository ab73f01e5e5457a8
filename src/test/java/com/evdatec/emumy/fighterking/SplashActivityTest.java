/*
 * Tests SplashActivity's permission gate. With all three media permissions granted, it starts
 * MainActivity and finishes. Without them, it asks for them after a delay with request code 100,
 * and a result with any denial finishes it without starting the gallery.
 */
package com.evdatec.emumy.fighterking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * StartApp grants this same set, so both expect the same permissions.
     */
    static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO};

    @Test
    public void grantedPermissionsOpenTheGallery() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA_PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedAfterTheDelayAndADenialClosesTheSplash()
            throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertNull(shadow.getLastRequestedPermission());

        // The loop only sleeps and never idles the main looper, waiting up to 5 seconds of real
        // time in 50 ms steps for the request to be made.
        long deadline = System.currentTimeMillis() + 5000;
        while (shadow.getLastRequestedPermission() == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(MEDIA_PERMISSIONS, request.requestedPermissions);
        // The request also shows up as a started activity with the request-permissions action,
        // which this call consumes.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadow.getNextStartedActivity().getAction());

        // Only the first result is a denial, and that one is enough to close the splash.
        splash.onRequestPermissionsResult(100, MEDIA_PERMISSIONS, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        assertTrue(splash.isFinishing());
        // Nothing else is started after the denial.
        assertNull(shadow.getNextStartedActivity());
    }
}
