/*
 * Switches the view pager along with the selected tab through the base listener. It sets the
 * win-coin title to likes for tab 0 and to follows for tab 1.
 */
package com.bririlix.huetka;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

class WinCoinTabTextListener extends TabLayout.ViewPagerOnTabSelectedListener {

    final WinCoinActivity winCoinActivity;

    WinCoinTabTextListener(WinCoinActivity winCoinActivity, ViewPager viewPager) {
        super(viewPager);
        this.winCoinActivity = winCoinActivity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        int tabPosition = tab.getPosition();
        // Positions other than 0 and 1 leave the previous title in place.
        if (tabPosition == 0) {
            winCoinActivity.titleText.setText(R.string.text_tab_likes);
        }
        if (tabPosition == 1) {
            winCoinActivity.titleText.setText(R.string.text_tab_follows);
        }
    }

}
