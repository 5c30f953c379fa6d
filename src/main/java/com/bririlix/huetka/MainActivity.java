package com.bririlix.huetka;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support.api.SupportServices;
import app.support.api.response.BaseResponse;

import com.bririlix.huetka.callbacks.ActionCallback;
import com.bririlix.huetka.callbacks.IntCallback;
import com.bririlix.huetka.dialog.BlockDialog;
import com.bririlix.huetka.dialog.HelloDialog;
import com.bririlix.huetka.dialog.SpinnerDialog;
import com.bririlix.huetka.services.UpdateAboutService;
import com.bririlix.huetka.services.UpdateBuyCoinService;
import com.bririlix.huetka.services.UpdateOrderService;
import com.bririlix.huetka.services.UpdateTopUsersService;
import com.bririlix.huetka.services.UpdateWinCoinService;
import com.bririlix.huetka.ui.OneHostFragment;
import com.bririlix.huetka.ui.TwoHostFragment;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

/**
 * Main screen: order likes (tab 1) or follows (tab 2) with the shared drawer, coin count and rank.
 * On create it syncs the Instagram profile and then the backend profile, under profileLoader.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IntCallback, ActionCallback, View.OnClickListener {

    SharedPreferences prefs;
    NavigationView navView;
    TextView toolbarTitle;
    RelativeLayout coinContainer;
    SpinnerDialog profileLoader;
    boolean isPrivate;
    long userId;
    String accountName;
    private TextView coinsText;
    private TextView rankText;
    private ViewPager viewPager;
    private CircleImageView profileImage;
    private ProgressBar progressBar;

    /**
     * Opens the app's store page in StartView.
     */
    static void openPlayStore(Activity activity) {
        Intent intent = new Intent(activity, StartView.class);
        intent.putExtra("url", "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Step 1: the signed-in user; MainProfileSyncListener stores it and calls loadPrivacy.
     */
    void loadProfile() {
        InstagramFetcher.refreshQueryHash(new MainProfileSyncListener(this));
    }

    /**
     * Step 2: the account's privacy; MainPrivacyListener stores it and calls syncWithServer.
     */
    void loadPrivacy() {
        InstagramFetcher.fetchUserDetails(accountName, new MainPrivacyListener(this));
    }

    /**
     * Step 3: without a stored server URL it is fetched first (MainNewUrlListener calls back here).
     */
    void syncWithServer() {
        if (!prefs.getBoolean("myNewUrl", false)) {
            SupportServices.fetchServerUrl(userId, new MainNewUrlListener(this));
            return;
        }
        String serverUrl = prefs.getString("sNewUrl", "");
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SupportServices.syncProfile(serverUrl, userId, versionCode, accountName, isPrivate,
                new MainStartupDataListener(this, prefs.getBoolean("first_launch_follows_sent", false)));
        SupportServices.fetchNavi(userId, new MainDataListener(this));
        SupportServices.fetchPurchasesEnabled(serverUrl, new MainMenuVisibilityListener(this));
    }

    /**
     * Shows the server's message, if any, in HelloDialog.
     */
    void showServerMessage(BaseResponse response) {
        final String message = response.getMessageText();
        if (!message.contains("null")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("imgurl", response.getImageUrl());
            editor.putString("imgstr", message);
            editor.apply();
            new HelloDialog(this).show();
        }
    }

    /**
     * Stores the rank under myRank, which the other screens show.
     */
    void setRank(int rank) {
        prefs.edit().putInt("myRank", rank).apply();
        rankText.setText(String.valueOf(rank));
    }

    void setProfileImage(String url) {
        ImageLoader.getInstance().displayImage(url, profileImage, new MainImageListener(this));
    }

    final void showAvatar() {
        progressBar.setVisibility(View.GONE);
        profileImage.setVisibility(View.VISIBLE);
    }

    void showError(int code) {
        new BlockDialog(this, code).show();
    }

    @Override
    public void onResult(int coins) {
        if (coinsText != null) {
            coinsText.setText(String.valueOf(coins));
        }
    }

    @Override
    public void onDone() {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_1) {
            // already on this screen
        } else if (id == R.id.nav_2) {
            startService(new Intent(this, UpdateOrderService.class));
        } else if (id == R.id.nav_3) {
            startService(new Intent(this, UpdateWinCoinService.class));
        } else if (id == R.id.nav_4) {
            startService(new Intent(this, UpdateBuyCoinService.class));
        } else if (id == R.id.nav_5) {
            startService(new Intent(this, UpdateAboutService.class));
        } else if (id == R.id.nav_6) {
            InstagramFetcher.clearSession();
            logout();
        } else if (id == R.id.nav_vk) {
            openPlayStore(this);
        } else if (id == R.id.top) {
            startService(new Intent(this, UpdateTopUsersService.class));
        } else if (id == R.id.yer_progress) {
            startActivity(new Intent(this, ProgressActivity.class));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void logout() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("myNewUrl", false);
        editor.apply();
        Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        toolbarTitle = findViewById(R.id.texttool2);
        toolbarTitle.setText(R.string.text_tab_likes);

        coinContainer = findViewById(R.id.coincontener);
        coinContainer.setOnClickListener(this);
        coinsText = findViewById(R.id.textcoin);
        coinsText.setText(String.valueOf(prefs.getInt("myCoins", 0)));
        rankText = findViewById(R.id.textrank);
        rankText.setText(String.valueOf(prefs.getInt("myRank", 0)));
        MainOpenProgressListener openProgressListener = new MainOpenProgressListener(this);
        rankText.setOnClickListener(openProgressListener);
        findViewById(R.id.imageView).setOnClickListener(openProgressListener);

        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        profileImage = navView.getHeaderView(0).findViewById(R.id.imageUser);
        progressBar = navView.getHeaderView(0).findViewById(R.id.progressBarProfile);
        // The spinner stays until showAvatar.
        profileImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new MainTabTextListener(this, viewPager));
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_avatar);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_subscribers);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only coinContainer registers this listener, and hide_menu disables it.
     */
    @Override
    public void onClick(View view) {
        startService(new Intent(this, UpdateBuyCoinService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setAppLocale(getApplicationContext(), getResources());
        DefaultApplication.setCurrentActivity(this);
        setContentView(R.layout.activity_order);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The pager gets its adapter before setupViews links the tabs to it.
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(),
                new OneHostFragment(), new TwoHostFragment()));
        setupViews();

        if (prefs.getBoolean("hide_menu", true)) {
            coinContainer.setEnabled(false);
            Menu navMenu = navView.getMenu();
            for (int i = 0; i < navMenu.size(); i++) {
                MenuItem menuItem = navMenu.getItem(i);
                if (menuItem.getItemId() == R.id.nav_4) {
                    menuItem.setVisible(false);
                }
            }
        }

        profileLoader = new SpinnerDialog(this);
        profileLoader.show();
        loadProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DefaultApplication.setCurrentActivity(this);
    }

    /**
     * Pages in the given order; OrderActivity uses it too.
     */
    static class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        TabsPagerAdapter(FragmentManager fm, Fragment... fragments) {
            super(fm);
            this.fragments = Arrays.asList(fragments);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
