package com.norneria.smagara;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** J1: the app starts with both tabs and the remote list of raw/s_remo. */
    @Test
    public void startsWithBothTabsAndTheRemoteList() {
        acMain a = AppHost.launch().get();
        TabLayout tabs = a.findViewById(R.id.tabL);
        assertEquals(2, tabs.getTabCount());
        assertEquals(a.getString(R.string.tab_main), tabs.getTabAt(0).getText().toString());
        assertEquals(a.getString(R.string.tab_setting), tabs.getTabAt(1).getText().toString());
        Globals g = (Globals) a.getApplication();
        assertEquals(14, g.RemoList.size());
        assertEquals(RemoUniqID.REMO_UNIQ_ID_EXT_BOARD_1B, g.RemoList.get(13).remo_dat.radio.uniqID);
        assertEquals(0, g.GarageList.size());
    }
}
