/*
 * Activity with two swipeable tabs inside a navigation drawer screen, plus the same coin counter,
 * rank counter and profile header as the other drawer screens. onCreate first gives the ViewPager
 * an adapter, picking the second tab's fragment from the "is_account_private" preference.
 * setupViews then binds the toolbar, drawer, counters and header and links the TabLayout to that
 * pager, and loadUserHeader fills the header. Coin updates arrive through onResult, and rank
 * updates through updateRank, which also stores the rank. The nested TabsPagerAdapter serves its
 * fragments in the order they were added.
 */
package com.bririlix.huetka;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.bririlix.huetka.callbacks.ActionCallback;
import com.bririlix.huetka.callbacks.IntCallback;
import com.bririlix.huetka.services.UpdateAboutService;
import com.bririlix.huetka.services.UpdateBuyCoinService;
import com.bririlix.huetka.services.UpdateMainService;
import com.bririlix.huetka.services.UpdateOrderService;
import com.bririlix.huetka.services.UpdateTopUsersService;
import com.bririlix.huetka.services.UpdateWinCoinService;
import com.bririlix.huetka.ui.FollowFragment;
import com.bririlix.huetka.ui.NoWallFragment;
import com.bririlix.huetka.ui.WinOneFragment;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class WinCoinActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IntCallback, ActionCallback, View.OnClickListener {

    /**
     * Default shared preferences, set in onCreate before the pager setup and setupViews, both of
     * which rely on it.
     */
    private SharedPreferences prefs;
    private NavigationView navigationView;
    /**
     * Package-private, unlike the other view fields; set to the tab title text in setupViews.
     */
    TextView titleText;
    private TextView coinsText;
    private TextView rankText;
    private RelativeLayout coinContainer;
    /**
     * Found and given its adapter in onCreate before setupViews, because setupViews links
     * tabLayout to it.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CircleImageView profileImage;
    private ProgressBar progressBar;

    //-------------------------navigation menu----------------------

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;

        // Same handling as on the top users screen, except that top starts UpdateTopUsersService
        // rather than leaving the branch empty.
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
            intent = new Intent(this, UpdateTopUsersService.class);
            startService(intent);
        } else if (id == R.id.yer_progress) {
            Intent i = new Intent(WinCoinActivity.this,ProgressActivity.class);
            startActivity(i);
        }

        // The drawer closes for every id, including unmatched ones, and true marks the item as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Stores the rank under "myRank" so the next setupViews on any drawer screen shows it, then
     * displays it at once; unlike onResult there is no null check, so rankText must already be
     * bound.
     */
    public void updateRank(int rank)
    {

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("myRank", rank);
        editor.apply();

        rankText.setText(String.valueOf(rank));
    }

    @Override
    public void onResult(int coin) {
        // The null check means a coin result that arrives before setupViews binds coinsText is
        // simply dropped; the value is not kept anywhere.
        if (coinsText != null){
            coinsText.setText(String.valueOf(coin));
        }
    }

    @Override
    public void onDone() {

    }





    /**
     * Writes into profileImage, so setupViews must have bound it; WinCoinImageLoadListener
     * receives the outcome of the load.
     */
    private void loadProfilePic(String profilePicUrl) {
        ImageLoader.getInstance().displayImage(profilePicUrl, profileImage, new WinCoinImageLoadListener(this));
    }

    /**
     * Shows a spinner in place of the avatar; run in setupViews as soon as both header views are
     * found.
     */
    private void showLoading() {
        profileImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Package-private and final so code outside the class, such as the load listener, can call it;
     * it reverses showLoading.
     */
    final void onProfileImageLoaded() {
        progressBar.setVisibility(View.GONE);
        profileImage.setVisibility(View.VISIBLE);
    }

    /**
     * Absent keys give empty strings, so a fresh install shows a blank name and passes an empty
     * URL to the image loader.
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
     * Saves false under "myNewUrl" in the background with apply, then opens StartingActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen so back cannot return to it.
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


    /**
     * getTabAt returns null for an index past the tab count, so this relies on the pager holding
     * two pages, which both pager setups add.
     */
    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_avatar);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_subscribers);
    }

    /**
     * Must run after the pager has its adapter and after prefs is set, and before loadUserHeader,
     * which needs navigationView and profileImage bound here.
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer, and syncState matches its icon
        // to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        titleText  = findViewById(R.id.texttool2);
        titleText.setText(R.string.text_tab_likes);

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
        WinCoinOpenProgressListener openProgressListener = new WinCoinOpenProgressListener(WinCoinActivity.this);
        rankText.setOnClickListener(openProgressListener);
        findViewById(R.id.imageView).setOnClickListener(openProgressListener);
        //--------------------------------------------
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        profileImage = navigationView.getHeaderView(0).findViewById(R.id.imageUser);
        progressBar = navigationView.getHeaderView(0).findViewById(R.id.progressBarProfile);
        showLoading();
        //-----------------------------------------------
        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager builds one tab for each adapter page, which is why onCreate sets the
        // adapter before calling setupViews.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new WinCoinTabTextListener(WinCoinActivity.this,viewPager));
        // Icons can only be set after the line above has created the tabs.
        setTabIcons();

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

    @Override
    public void onClick(View view) {
        // Taps on the coin container start UpdateBuyCoinService, unless "hide_menu" has left the
        // container disabled.
        Intent intent = new Intent(this, UpdateBuyCoinService.class);
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setAppLocale(getApplicationContext(), getResources());
        // The activity is registered as current both here, before its layout exists, and again in
        // each onResume.
        DefaultApplication.setCurrentActivity(this);
        // This layout must supply the viewpager, tabs and texttool2 ids as well as the drawer,
        // toolbar and counter ids looked up later.
        setContentView(R.layout.activity_order);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());



        viewPager = findViewById(R.id.viewpager);
        // The default false picks FollowFragment for the second tab. is_account_private true puts
        // NoWallFragment there instead. WinOneFragment is always first.
        boolean isPrivate = prefs.getBoolean("is_account_private", false);
        if (isPrivate){
            setupPrivateAccountPager(viewPager);
        }else {
            setupPublicAccountPager(viewPager);
        }
        setupViews();
        loadUserHeader();


        // Defaults to true, so unless "hide_menu" is stored as false the coin counter is disabled
        // and the nav_4 item is hidden.
        boolean hideMenu = prefs.getBoolean("hide_menu", true);

        if (hideMenu)
        {
            coinContainer.setEnabled(false);
            Menu navMenu = navigationView.getMenu();
            // Walks the top-level menu items by index; only nav_4 is hidden, and items inside
            // submenus are not visited.
            for (int i = 0; i< navMenu.size(); i++) {
                MenuItem item = navMenu.getItem(i);
                int id = item.getItemId();
                if (id == R.id.nav_4) {
                    item.setVisible(false);
                }
            }

        }

        //------------------------------------------------------


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so this screen is the registered current
        // activity whenever it is visible.
        DefaultApplication.setCurrentActivity(this);
    }

    /**
     * Each call builds a fresh adapter with new fragment instances and replaces the adapter the
     * pager held before.
     */
    private void setupPublicAccountPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new WinOneFragment());
        adapter.addFragment(new FollowFragment());
        viewPager.setAdapter(adapter);
    }

    /**
     * Built the same way as the public setup; only the second fragment differs, so tab positions
     * and icons stay the same.
     */
    private void setupPrivateAccountPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new WinOneFragment());
        adapter.addFragment(new NoWallFragment());
        viewPager.setAdapter(adapter);
    }


    /**
     * Inner adapter backed by a list: page position equals the order of addFragment calls, and
     * getItem returns the stored instance rather than creating a new one.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The pager reads this count when the adapter is set, so fragments are added first, as
            // both setup methods do.
            return this.fragments.size();
        }

        void addFragment(Fragment fragment) {
            this.fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions are 0 to count minus one, which is 0 and 1 for the two pages added;
            // any other position makes List.get throw IndexOutOfBoundsException.
            return this.fragments.get(position);
        }
    }
}
