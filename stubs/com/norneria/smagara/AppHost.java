package com.norneria.smagara;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Instant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device that hosts the app: it does what the system does before and
 * while acMain runs (the manifest's Firebase provider installed, Bluetooth LE present and on, the
 * permissions granted, media info for the app's sounds, the back camera of QrCamera, the real
 * time on its clock; FcmTokenService issues its FCM token) and then starts acMain as the launcher
 * would.
 */
public final class AppHost {
    private AppHost() {}

    public static void prepare() {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA");
        // The host's audio: every sound the app opens plays for 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        QrCamera.install();
        // The device's clock shows the real time (Robolectric's starts at 1970).
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norneria.smagara.firebaseinitprovider");
    }

    /** Launches acMain as the launcher does, and lets the main looper settle. */
    public static ActivityController<acMain> launch() {
        return launch(null);
    }

    /** Launches acMain with an intent, as a link opens it. */
    public static ActivityController<acMain> launch(Intent intent) {
        prepare();
        ActivityController<acMain> c = Robolectric.buildActivity(acMain.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }
}
