package com.norneria.smagara;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (not a test): `mvn -q test -Dtest=AppStart` launches acMain on the Robolectric host,
 * shows each tab, prints the texts it shows and saves a screenshot of it as target/tab-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        acMain a = AppHost.launch().get();
        Globals g = (Globals) a.getApplication();
        for (int i = 0; i < g.GarageList.size(); i++)   // the controllers of the stored garages
            new GarageDevice(String.format("AA:BB:CC:DD:EE:%02X", i), g.GarageList.get(i).sec_key,
                    g.GarageList.get(i).passCode, 10000, 0).advertise();
        TabLayout tabs = a.findViewById(R.id.tabL);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            ShadowLooper.idleMainLooper();
            View root = a.getWindow().getDecorView();
            System.out.println("== tab " + i + ": " + tabs.getTabAt(i).getText());
            print(root);
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("target/tab-" + i + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("   screenshot: target/tab-" + i + ".png");
        }
    }

    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("   " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
