package com.bririlix.huetka;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

class WinCoinTabTextListener extends TabLayout.h {

    final WinCoinActivity winCoinActivity;

    WinCoinTabTextListener(WinCoinActivity winCoinActivity, ViewPager viewPager) {
        super(viewPager);
        this.winCoinActivity = winCoinActivity;
    }

    @Override
    public void c(TabLayout.e tab) {
        super.c(tab);
        // Tab 0 shows the likes title and tab 1 the follows title. Any other index keeps the
        // previous title.
        int tabPosition = tab.d();
        if (tabPosition == 0) {
            winCoinActivity.titleText.setText(R.string.text_tab_likes);
        }
        if (tabPosition == 1) {
            winCoinActivity.titleText.setText(R.string.text_tab_follows);
        }
    }

}
