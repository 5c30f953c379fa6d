/*
 * Keeps the view pager in step with the selected tab through the base listener. It also sets the
 * main toolbar title by tab position: 0 shows likes, 1 shows follows, and any other position
 * clears the title.
 */
package com.bririlix.huetka;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

class MainTabTextListener extends TabLayout.ViewPagerOnTabSelectedListener {

    final MainActivity mainActivity;

    MainTabTextListener(MainActivity mainActivity, ViewPager pager) {
        super(pager);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The base call switches the pager to the selected page; without it, tabs and pages would
        // drift apart.
        super.onTabSelected(tab);
        int tabPosition = tab.getPosition();
        switch (tabPosition) {
            case 0:
                mainActivity.toolbarTitle.setText(R.string.text_tab_likes);
                break;
            case 1:
                mainActivity.toolbarTitle.setText(R.string.text_tab_follows);
                break;
            default:
                mainActivity.toolbarTitle.setText("");
                break;
        }
    }

}
