/*
 * Activity showing a ranked users list inside a navigation drawer screen. onCreate sets prefs and
 * serverUrl first. setupViews then binds the toolbar, drawer, coin and rank counters, list adapter
 * and header image views. loadUserHeader fills the header, and loadUsers finally asks the server
 * for the list. Each step uses fields set by the step before, so their order in onCreate matters.
 * The header shows a progress bar until ProfileImageListener calls onProfileImageLoaded, on
 * success or failure, and drawer items start update services, open other screens or log out.
 */
package com.bririlix.huetka;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support.api.SupportServices;

import com.bririlix.huetka.callbacks.IntCallback;
import com.bririlix.huetka.services.UpdateAboutService;
import com.bririlix.huetka.services.UpdateBuyCoinService;
import com.bririlix.huetka.services.UpdateMainService;
import com.bririlix.huetka.services.UpdateOrderService;
import com.bririlix.huetka.services.UpdateWinCoinService;
import com.bririlix.huetka.sku.TopUsersAdapter;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Screen listing top users, with the shared drawer header, coin count and rank. The coin count
 * shown here is updated through onResult.
 */
public class TopUsers extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, IntCallback {

    /**
     * Default shared preferences, set in onCreate before setupViews; every method that reads a
     * stored value depends on that having happened.
     */
    private SharedPreferences prefs;
    private NavigationView navigationView;
    private TextView titleText;
    private TextView coinsText;
    private TextView rankText;

    /**
     * Read from "sNewUrl" in onCreate, an empty string when the key is absent, and passed
     * unchanged to fetchTopUsers.
     */
    private String serverUrl;

    private RelativeLayout coinContainer;

    /**
     * Package-private, unlike the other view fields; created empty in setupViews and attached to
     * topUsersList there.
     */
    TopUsersAdapter adapter;
    private RecyclerView topUsersList;
    private CircleImageView profileImage;
    private ProgressBar progressBar;

    /**
     * Writes into profileImage, so setupViews must have bound it first; the listener swaps the
     * progress bar back for the image when loading ends.
     */
    private void loadProfilePic(String profilePicUrl) {
        ImageLoader.getInstance().displayImage(profilePicUrl, profileImage, new ProfileImageListener(this));
    }

    /**
     * The request result is delivered to TopUsersCallback, which holds this activity; nothing here
     * waits for it.
     */
    private void loadUsers() {
        SupportServices.fetchTopUsers(serverUrl, new TopUsersCallback(this));
    }

    /**
     * Hides the avatar behind a spinner; run at the end of setupViews, right after both header
     * views are found.
     */
    private void showLoading() {
        profileImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Package-private and final so the image listener can reach it; it reverses showLoading.
     */
    final void onProfileImageLoaded() {
        progressBar.setVisibility(View.GONE);
        profileImage.setVisibility(View.VISIBLE);
    }

    /**
     * Absent keys give empty strings, so a fresh install shows a blank name and hands an empty URL
     * to the image loader.
     */
    private void loadUserHeader() {
        String username = prefs.getString("user_name", "");
        String profilePicUrl = prefs.getString("user_profile_pic", "");

        View header = navigationView.getHeaderView(0);

        TextView nameText = header.findViewById(R.id.textUser);
        nameText.setText(username);

        loadProfilePic(profilePicUrl);
    }

    /**
     * Writes false to "myNewUrl" with apply, which saves in the background, then opens
     * StartingActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen so back does not
     * return here.
     */
    private void logout() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("myNewUrl", false);
        editor.apply();
        Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    //-------------------------navigation menu----------------------

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;

        // Items nav_1 to nav_5 each start one service and stay on this screen; nav_6 clears the
        // fetcher session before logging out; nav_vk opens the store page and yer_progress opens
        // ProgressActivity.
        if (id == R.id.nav_1) {
            intent = new Intent(this, UpdateMainService.class);
            startService(intent);
        } else if (id == R.id.nav_2) {
            intent = new Intent(this, UpdateOrderService.class);
            startService(intent);
        } else if (id == R.id.nav_3) {
            intent = new Intent(this, UpdateWinCoinService.class);
            startService(intent);
        } else if (id == R.id.nav_4) {
            intent = new Intent(this, UpdateBuyCoinService.class);
            startService(intent);
        } else if (id == R.id.nav_5) {
            intent = new Intent(this, UpdateAboutService.class);
            startService(intent);
        } else if (id == R.id.nav_6) {

            InstagramFetcher.clearSession();
            logout();

        } else if (id == R.id.nav_vk) {
            MainActivity.openPlayStore(this);
        } else if (id == R.id.top) {
            // already on this screen
        }else if (id == R.id.yer_progress) {
            Intent i = new Intent(TopUsers.this,ProgressActivity.class);
            startActivity(i);
        }

        // The drawer closes for every id, including ids matched by no branch, and true marks the
        // item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Writes the new coin count only to coinsText; the "myCoins" preference that setupViews reads
     * is not updated here.
     */
    @Override
    public void onResult(int coin) {
        coinsText.setText(String.valueOf(coin));
    }


    /**
     * Must run after prefs is set, since it reads "myCoins" and "myRank", and before
     * loadUserHeader, which needs navigationView and profileImage bound here.
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer, and syncState sets its icon to
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        titleText  = findViewById(R.id.texttool);
        titleText.setText(R.string.top);




        //-----------INCTALL COINER----------

        coinContainer = findViewById(R.id.coincontener);
        coinContainer.setOnClickListener(this);
        // Coins and rank both default to 0 when their keys are absent.
        int coins = prefs.getInt("myCoins", 0);
        coinsText = findViewById(R.id.textcoin);
        coinsText.setText(String.valueOf(coins));

        //-----------------INSTALL RANK----------------
        int rank = prefs.getInt("myRank", 0);
        rankText = findViewById(R.id.textrank);
        rankText.setText(String.valueOf(rank));
        // One listener instance serves both the rank text and the image beside it, so tapping
        // either runs the same handler.
        TopUsersOpenProgressListener openProgressListener = new TopUsersOpenProgressListener(TopUsers.this);
        rankText.setOnClickListener(openProgressListener);
        findViewById(R.id.imageView).setOnClickListener(openProgressListener);

        //INSTALL NAVIGATIONVIEW

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //---------LIST----------

        topUsersList = findViewById(R.id.rvTopUsers);
        adapter = new TopUsersAdapter();
        topUsersList.setAdapter(adapter);
        // profileImage and progressBar are looked up inside the view that navigationView.getHeaderView(0)
        // returns. loadUserHeader fills in the user name from that same view.
        profileImage = navigationView.getHeaderView(0).findViewById(R.id.imageUser);
        progressBar = navigationView.getHeaderView(0).findViewById(R.id.progressBarProfile);
        showLoading();


    }

    @Override
    public void onBackPressed() {
        // If drawer.isDrawerOpen(START) is false, super.onBackPressed() leaves this screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Left empty, although setupViews registers this activity as coinContainer's click listener,
     * so taps on the coin counter do nothing here.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setAppLocale(getApplicationContext(), getResources());
        setContentView(R.layout.activity_top_users);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        serverUrl = prefs.getString("sNewUrl","");

        setupViews();
        loadUserHeader();

       // Defaults to true, so unless "hide_menu" is stored as false the coin counter is disabled
       // and the nav_4 item is hidden.
       boolean hideMenu = prefs.getBoolean("hide_menu", true);

        if (hideMenu)
        {
            coinContainer.setEnabled(false);
            Menu navMenu = navigationView.getMenu();
            // Walks the top-level menu items by index; only the item with id nav_4 is hidden, and
            // items inside submenus are not visited.
            for (int i = 0; i< navMenu.size(); i++) {
                MenuItem item = navMenu.getItem(i);
                int id = item.getItemId();
                if (id == R.id.nav_4) {
                    item.setVisible(false);
                }
            }

        }
        //--------------------------------------------------------
        loadUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so this screen is registered as current whenever
        // it is visible.
        DefaultApplication.setCurrentActivity(this);
    }
}
