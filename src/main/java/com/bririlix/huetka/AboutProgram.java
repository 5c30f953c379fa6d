/*
 * Shows the about screen, with the app version and contact links, inside a navigation-drawer
 * layout. onCreate applies the app locale, inflates the layout and reads the default
 * SharedPreferences. It then builds the toolbar, drawer, coin and rank views and the profile
 * header before filling in the profile and the about text. The coin and rank values come from
 * preferences, and onResult can update the coin count later. Most drawer items start update
 * services; logout resets a preference flag and returns to the starting screen.
 */
package com.bririlix.huetka;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlix.huetka.callbacks.IntCallback;
import com.bririlix.huetka.services.UpdateBuyCoinService;
import com.bririlix.huetka.services.UpdateMainService;
import com.bririlix.huetka.services.UpdateOrderService;
import com.bririlix.huetka.services.UpdateTopUsersService;
import com.bririlix.huetka.services.UpdateWinCoinService;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class AboutProgram extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        IntCallback {

    private TextView coinsView;
    private RelativeLayout coinContainer;
    private TextView rankView;
    private TextView toolbarTitle;
    private CircleImageView profileImage;
    private ProgressBar progressBar;
    /**
     * The default shared preferences, assigned in onCreate before setupViews and loadUserProfile
     * read them.
     */
    private SharedPreferences prefs;

    private NavigationView navigationView;

    private void loadProfilePic(String url) {
        // Loads asynchronously; an empty stored URL is still passed to the loader, and the header
        // keeps showing the progress bar until hideProgressBar runs.
        ImageLoader.getInstance().displayImage(url, profileImage, new AboutImageLoadListener(this));
    }

    private void showProgressBar() {
        // Hides the avatar and shows the spinner in its place until the image load is handled.
        profileImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void loadUserProfile() {
        // With the empty defaults, a missing name shows as blank text.
        final String user = prefs.getString("user_name", "");
        final String pic = prefs.getString("user_profile_pic", "");

        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.textUser)).setText(user);

        loadProfilePic(pic);
    }

    private void logout() {
        SharedPreferences.Editor edit = prefs.edit();
        // apply writes to disk asynchronously, but the in-memory value is already false when the
        // next activity reads it.
        edit.putBoolean("myNewUrl", false);
        edit.apply();

        // CLEAR_TOP removes any activities above an existing StartingActivity in the task; finish
        // closes this screen in either case.
        startActivity(new Intent(getApplicationContext(), StartingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        finish();
    }

    private void setupViews() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is shown in the custom toolbarTitle view instead of the action bar's own
            // title.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current state.
        toggle.syncState();

        toolbarTitle = findViewById(R.id.texttool);
        toolbarTitle.setText(R.string.bar5);

        coinContainer = findViewById(R.id.coincontener);
        coinContainer.setOnClickListener(this);

        // Shows 0 when no coin count is stored.
        final int coinCount = prefs.getInt("myCoins", 0);
        coinsView = findViewById(R.id.textcoin);
        coinsView.setText(String.valueOf(coinCount));

        final int lvlRank = prefs.getInt("myRank", 0);
        rankView = findViewById(R.id.textrank);
        rankView.setText(String.valueOf(lvlRank));
        // One listener is shared by the rank text and the image next to it.
        final AboutOpenProgressListener openProgressListener = new AboutOpenProgressListener(this);
        rankView.setOnClickListener(openProgressListener);
        findViewById(R.id.imageView).setOnClickListener(openProgressListener);

        // Navigation
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        profileImage = navigationView.getHeaderView(0).findViewById(R.id.imageUser);
        progressBar = navigationView.getHeaderView(0).findViewById(R.id.progressBarProfile);
        // Must run after profileImage and progressBar are looked up just above, because it changes
        // both views.
        showProgressBar();
    }

    private void loadAboutText() {
        String version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Shown as the version if the package lookup fails.
            version = "0.0";
        }

        final TextView aboutText = findViewById(R.id.aboutDescription);
        // Loaded from the assets on each call; a missing helvetica.ttf asset throws at runtime.
        final Typeface helvetica = Typeface.createFromAsset(getAssets(), "helvetica.ttf");
        aboutText.setTypeface(helvetica);
        // With auto-link off, only the anchors in the HTML become links, and LinkMovementMethod
        // makes them respond to taps.
        aboutText.setAutoLinkMask(0);
        aboutText.setClickable(true);
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
        // Fills msg_about_program with eight values in this order; the link and the email are each
        // passed twice, so the format string can use each one at two positions.
        String text = String.format(
                getString(R.string.msg_about_program),
                getString(R.string.app_name),
                version,
                getString(R.string.contacts_vk_link),
                getString(R.string.contacts_vk_link),
                getString(R.string.contacts_instagram_admin_link),
                getString(R.string.contacts_instagram_admin_name),
                getString(R.string.contacts_admin_email),
                getString(R.string.contacts_admin_email)
        );
        aboutText.setText(Html.fromHtml(text));
    }

    /**
     * Reverses showProgressBar; it is package-visible rather than private, so other classes in the
     * package can call it.
     */
    final void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        profileImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(int value) {
        // The null check covers a result that arrives before setupViews has found the view.
        if (coinsView != null) {
            coinsView.setText(String.valueOf(value));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;

        int id = item.getItemId();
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

        } else if (id == R.id.nav_6) {
            // The fetcher session is cleared before logout resets the flag and leaves this screen.
            InstagramFetcher.clearSession();
            logout();
        } else if (id == R.id.nav_vk) {
            MainActivity.openPlayStore(this);
        } else if (id == R.id.top) {
            intent = new Intent(this, UpdateTopUsersService.class);
            startService(intent);
        } else if (id == R.id.yer_progress) {
            startActivity(new Intent(this, ProgressActivity.class));
        }

        // Runs for every item, including unmatched ids; returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // With the drawer closed, back leaves this screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the coin container registers this listener, so any click here starts the buy-coins
        // update service.
        startService(new Intent(this, UpdateBuyCoinService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so that the locale is set before any views are inflated.
        LocaleHelper.setAppLocale(getApplicationContext(), getResources());

        setContentView(R.layout.activity_about);

        // Must be assigned before setupViews and loadUserProfile, which both read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setupViews();

        loadUserProfile();

        // hide_menu defaults to true, so if the flag was never stored, the coin container is
        // disabled and nav_4 is hidden.
        if (prefs.getBoolean("hide_menu", true)) {
            coinContainer.setEnabled(false);
            Menu menu = navigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if(menuItem.getItemId() == R.id.nav_4){
                    menuItem.setVisible(false);
                }
            }
        }

        loadAboutText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity on every resume, not only when it is created.
        DefaultApplication.setCurrentActivity(this);
    }
}
