/*
 * Launches acMain on the Robolectric host and checks its starting state: the two tabs and their
 * titles, a remote list of fourteen entries and no stored garages. A second case denies the camera
 * permission, answers the activity's permission request and then pauses and resumes it, so a
 * repeated request after resume would show up.
 */
package com.norneria.smagara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The app starts with both tabs and the remote list of raw/s_remo. */
    @Test
    public void startsWithBothTabsAndTheRemoteList() {
        acMain a = AppHost.launch().get();
        TabLayout tabs = a.findViewById(R.id.tabL);
        assertEquals(2, tabs.getTabCount());
        assertEquals(a.getString(R.string.tab_main), tabs.getTabAt(0).getText().toString());
        assertEquals(a.getString(R.string.tab_setting), tabs.getTabAt(1).getText().toString());
        Globals g = (Globals) a.getApplication();
        // Index 13 is the last of the 14 entries, so the list ends with the
        // REMO_UNIQ_ID_EXT_BOARD_1B remote.
        assertEquals(14, g.RemoList.size());
        assertEquals(RemoUniqID.REMO_UNIQ_ID_EXT_BOARD_1B, g.RemoList.get(13).remo_dat.radio.uniqID);
        assertEquals(0, g.GarageList.size());
    }

    /** A denied permission is told once; coming back to the app asks no more. */
    @Test
    public void deniedPermissionIsNotAskedAgain() {
        // prepare rather than launch, so CAMERA, which prepare grants, can be denied before the
        // activity is built.
        AppHost.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        ActivityController<acMain> c = Robolectric.buildActivity(acMain.class).setup();
        ShadowActivity.PermissionsRequest ask = shadowOf(c.get()).getLastRequestedPermission();
        // A new int array holds zeros, which is PERMISSION_GRANTED, so only the last requested
        // permission comes back denied.
        int[] results = new int[ask.requestedPermissions.length];
        results[results.length - 1] = PackageManager.PERMISSION_DENIED;
        c.get().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
        // Pausing and resuming runs onResume again, where a second request would be made.
        c.pause().resume();
        // The same request object means that no request was made after the resume.
        assertSame(ask, shadowOf(c.get()).getLastRequestedPermission());
    }
}
