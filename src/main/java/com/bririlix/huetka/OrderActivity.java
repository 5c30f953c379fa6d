package com.bririlix.huetka;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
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
import app.support.api.model.OrderItem;
import app.support.api.model.OrderTwoItem;

import com.bririlix.huetka.callbacks.IntCallback;
import com.bririlix.huetka.services.UpdateAboutService;
import com.bririlix.huetka.services.UpdateBuyCoinService;
import com.bririlix.huetka.services.UpdateMainService;
import com.bririlix.huetka.services.UpdateTopUsersService;
import com.bririlix.huetka.services.UpdateWinCoinService;
import com.bririlix.huetka.ui.OrderListFragment;
import com.bririlix.huetka.ui.OrderTwoFragment;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The user's orders: like orders (tab 1) and follow orders (tab 2), with the shared drawer, coin
 * count and rank. The tabs read the lists below, which loadData fills.
 */
public class OrderActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IntCallback, View.OnClickListener {

    public static List<OrderItem> likeOrders;
    public static List<OrderTwoItem> followOrders;

    private SharedPreferences prefs;
    private NavigationView navigationView;
    private TextView coinsText;
    private RelativeLayout coinContainer;
    private CircleImageView profileImage;
    private ProgressBar progressBar;

    /**
     * With setup true the pager and tabs are set up once the orders arrive.
     */
    public void loadData(boolean setup) {
        SupportServices.fetchOrders(prefs.getString("sNewUrl", ""), prefs.getLong("user_id", 0),
                new OrderDataListener(this, setup));
    }

    final void setupPager() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MainActivity.TabsPagerAdapter(getSupportFragmentManager(),
                new OrderListFragment(), new OrderTwoFragment()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_avatar);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_subscribers);
    }

    final void refreshTabs() {
        for (Fragment tab : getSupportFragmentManager().getFragments()) {
            if (tab instanceof OrderListFragment) ((OrderListFragment) tab).refreshOrders();
            if (tab instanceof OrderTwoFragment) ((OrderTwoFragment) tab).refreshOrders();
        }
    }

    final void showAvatar() {
        progressBar.setVisibility(View.GONE);
        profileImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(int coins) {
        if (coinsText != null) {
            coinsText.setText(String.valueOf(coins));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_1) {
            startService(new Intent(this, UpdateMainService.class));
        } else if (id == R.id.nav_2) {
            // already on this screen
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
            MainActivity.openPlayStore(this);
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

        ((TextView) findViewById(R.id.texttool2)).setText(R.string.bar2);

        coinContainer = findViewById(R.id.coincontener);
        coinContainer.setOnClickListener(this);
        coinsText = findViewById(R.id.textcoin);
        coinsText.setText(String.valueOf(prefs.getInt("myCoins", 0)));
        TextView rankText = findViewById(R.id.textrank);
        rankText.setText(String.valueOf(prefs.getInt("myRank", 0)));
        OpenProgressClickListener openProgressListener = new OpenProgressClickListener(this);
        rankText.setOnClickListener(openProgressListener);
        findViewById(R.id.imageView).setOnClickListener(openProgressListener);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        profileImage = header.findViewById(R.id.imageUser);
        progressBar = header.findViewById(R.id.progressBarProfile);
        profileImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ((TextView) header.findViewById(R.id.textUser)).setText(prefs.getString("user_name", ""));
        ImageLoader.getInstance().displayImage(prefs.getString("user_profile_pic", ""), profileImage,
                new ImageLoadListener(this));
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
        setupViews();

        if (prefs.getBoolean("hide_menu", true)) {
            coinContainer.setEnabled(false);
            Menu navMenu = navigationView.getMenu();
            for (int i = 0; i < navMenu.size(); i++) {
                MenuItem menuItem = navMenu.getItem(i);
                if (menuItem.getItemId() == R.id.nav_4) {
                    menuItem.setVisible(false);
                }
            }
        }

        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DefaultApplication.setCurrentActivity(this);
    }
}
