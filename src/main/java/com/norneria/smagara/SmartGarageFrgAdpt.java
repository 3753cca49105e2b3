package com.norneria.smagara;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class SmartGarageFrgAdpt extends FragmentStateAdapter {

    /**
     * Sizes both sFrgs and getItemCount, so it must cover every PAGE_ index.
     */
    final private int   PAGE_MAX_SIZ = 2;//The MAX size of page

    public static final int    PAGE_MAIN   =0 ;
    public static final int    PAGE_MAINTENANCE =1 ;

    public String  STR_PAGE_MAIN        ="Main";
    public String  STR_PAGE_MAINTENANCE ="Maintenance";

    /**
     * Both fragments are built once in the constructor, so each position always gets the same
     * instance; after a recreation these are the pages that the fragment manager restored.
     */
    private final Fragment[] sFrgs = new Fragment[PAGE_MAX_SIZ];

    public SmartGarageFrgAdpt(FragmentActivity fa, TabCallbacks callback) {
        super(fa);
        STR_PAGE_MAIN = fa.getString(R.string.tab_main);
        STR_PAGE_MAINTENANCE = fa.getString(R.string.tab_setting);

        // Init fragments
        sFrgs[PAGE_MAIN] = frgMain.newInst();
        sFrgs[PAGE_MAINTENANCE] = frgMaintenance.newInst(callback);
        // The adapter's pages carry the tag "f" + item id.
        for (int i = 0; i < PAGE_MAX_SIZ; i++) {
            Fragment restored = fa.getSupportFragmentManager().findFragmentByTag("f" + getItemId(i));
            if (restored != null) sFrgs[i] = restored;
        }
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment tmpFragment = null;
        switch (position) {
            case PAGE_MAIN:
                tmpFragment = sFrgs[PAGE_MAIN];
                break;
            case PAGE_MAINTENANCE:
                tmpFragment = sFrgs[PAGE_MAINTENANCE];
                break;
            // Any position other than 0 or 1 yields null.
            default:
                break;
        }
        return tmpFragment;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for positions outside 0 to 1.
     */
    public Fragment getFragment(int position) {
        return sFrgs[position];
    }

    @Override
    public int getItemCount() {
        return  PAGE_MAX_SIZ;
    }
}
