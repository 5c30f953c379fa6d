/*
 * Applies the server's purchases-enabled flag to the main screen. Every successful reply stores
 * the inverted flag as hide_menu. When purchases are disabled, the coin container is disabled and
 * nav_4 menu items are hidden; an enabled reply changes no views here.
 */
package com.bririlix.huetka;

import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import app.support.api.SupportServices;
import app.support.api.ApiError;
import app.support.api.response.PurchasesEnabledResponse;

class MainMenuVisibilityListener implements SupportServices.ResponseCallback<PurchasesEnabledResponse> {

    final MainActivity mainActivity;

    MainMenuVisibilityListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess(PurchasesEnabledResponse data) {
        SharedPreferences.Editor editor = mainActivity.prefs.edit();
        editor.putBoolean("hide_menu", !data.isEnabled());
        editor.apply();
        if (!data.isEnabled()) {
            mainActivity.coinContainer.setEnabled(false);
            Menu navMenu = mainActivity.navView.getMenu();
            // Walks every top-level menu item and hides any whose id is nav_4.
            for (int i = 0; i < navMenu.size(); i++) {
                MenuItem menuItem = navMenu.getItem(i);
                if (menuItem.getItemId() == R.id.nav_4) {
                    menuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onError(ApiError serverError) {
        System.out.println("SOCIAL: " + serverError);
    }

}
