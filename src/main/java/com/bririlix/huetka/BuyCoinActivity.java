/*
 * Shows a store screen that lists coin packs in a RecyclerView, with a navigation drawer whose
 * header holds the user's name, avatar, coin count and rank read from default SharedPreferences.
 * onCreate sets the locale and layout, wires the SkuAdapter, builds the drawer, fills the header,
 * then asks SupportServices.fetchInApps for the product list. queryInAppPurchases loads an
 * inventory through billingClient, and PurchasesListener sorts the returned SKUs before handing
 * them to the adapter. startPurchase and consume run the purchase and consume flows through
 * billingClient, each with its own listener object. Once onResume registers the activity with
 * DefaultApplication, DefaultApplication.saveCoins pushes new balances into onResult.
 */
package com.bririlix.huetka;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.support.api.SupportServices;
import app.support.api.response.BaseResponse;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

import com.bririlix.huetka.callbacks.ActionCallback;
import com.bririlix.huetka.callbacks.IntCallback;
import com.bririlix.huetka.dialog.HelloDialog;
import com.bririlix.huetka.dialog.SpinnerDialog;
import com.bririlix.huetka.services.UpdateAboutService;
import com.bririlix.huetka.services.UpdateMainService;
import com.bririlix.huetka.services.UpdateOrderService;
import com.bririlix.huetka.services.UpdateTopUsersService;
import com.bririlix.huetka.services.UpdateWinCoinService;
import com.bririlix.huetka.sku.SkuAdapter;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Coin-pack store screen. It receives balance updates through IntCallback once
 * onResume registers it with DefaultApplication.
 */
public class BuyCoinActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IntCallback, ActionCallback {
    private ProgressBar progressBar;
    private RecyclerView purchasesList;
    private SkuAdapter purchasesAdapter;
    /**
     * Set by PurchasesListener.onLoaded to the IN_APP product of the most recently loaded
     * inventory.
     */
    Inventory.Product purchases;
    SharedPreferences prefs;
    /**
     * Read from the "sNewUrl" preference in loadUserInfo; an empty string when that key is absent.
     */
    String newUrl;
    private CircleImageView userImage;
    /**
     * Read from the "user_id" preference; 0 when the key is absent.
     */
    private long userId;
    private NavigationView navView;
    private TextView toolbarTitle;
    private TextView coinsText;
    private TextView rankText;
    /**
     * Handles inventory loading, the purchase flow, consuming and activity results; onDestroy
     * stops it only when it is non-null.
     */
    ActivityCheckout billingClient;
    SpinnerDialog purchaseSpinner;

    /**
     * Each call returns a new BuyCoinErrorListener bound to this activity.
     */
    final RequestListener<Object> newConsumeListener() {
        return new BuyCoinErrorListener(this);
    }

    /**
     * Each purchase flow gets a fresh BuyCoinOrderListener, so no listener state carries over
     * between purchases.
     */
    private RequestListener<Purchase> newPurchaseCallback() {
        return new BuyCoinOrderListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the locale step.
        LocaleHelper.setAppLocale(getApplicationContext(), getResources());
        setContentView(R.layout.activity_buy_coin);
        purchasesList = findViewById(R.id.rvPurchases);
        purchasesAdapter = new SkuAdapter(new BuyCoinPurchaseListener(this));
        purchasesList.setAdapter(purchasesAdapter);

        // prefs must be assigned before setupDrawer and loadUserInfo, because both read from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // setupDrawer assigns navView, userImage and progressBar, and loadUserInfo uses all three.
        // Calling loadUserInfo first would dereference a null navView.
        setupDrawer();

        loadUserInfo();

        // The product list from this request is delivered to BuyCoinPurchasesListener.
        SupportServices.fetchInApps("https://server.example", new BuyCoinPurchasesListener(this));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // If the drawer is open, Back only closes it; otherwise it falls back to the default Back
        // behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each known item starts one update service, opens another screen or logs out. Any other
        // id matches no case and only closes the drawer.
        switch (item.getItemId()) {
            case R.id.nav_1: {
                Intent serviceIntent = new Intent(BuyCoinActivity.this, UpdateMainService.class);
                startService(serviceIntent);

                break;
            }
            case R.id.nav_2: {
                Intent serviceIntent = new Intent(BuyCoinActivity.this, UpdateOrderService.class);
                startService(serviceIntent);

                break;
            }
            case R.id.nav_3: {
                Intent serviceIntent = new Intent(BuyCoinActivity.this, UpdateWinCoinService.class);
                startService(serviceIntent);

                break;
            }
            case R.id.nav_5: {
                Intent serviceIntent = new Intent(BuyCoinActivity.this, UpdateAboutService.class);
                startService(serviceIntent);

                break;
            }
            case R.id.nav_6: {
                // Clears the Instagram session before logout, which finishes this activity.
                InstagramFetcher.clearSession();

                logout();

                break;
            }
            case R.id.yer_progress: {
                Intent intent = new Intent(this, ProgressActivity.class);
                startActivity(intent);

                break;
            }
            case R.id.nav_vk: {
                MainActivity.openPlayStore(this);

                break;
            }
            case R.id.top: {
                Intent serviceIntent = new Intent(BuyCoinActivity.this, UpdateTopUsersService.class);
                startService(serviceIntent);

                break;
            }
        }

        // The drawer is closed for every item, and true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title flag is set only when an action bar
        // exists.
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon into line with the drawer's current open or closed
        // state.
        toggle.syncState();

        toolbarTitle = findViewById(R.id.texttool);
        toolbarTitle.setText(R.string.action_buy_coin);

        // Shows the last stored balance and rank, with 0 when a key is missing. Later balances
        // arrive through onResult once saveCoins stores the same "myCoins" key.
        int coinValue = prefs.getInt("myCoins", 0);
        coinsText = findViewById(R.id.textcoin);
        coinsText.setText(String.valueOf(coinValue));
        int rankValue = prefs.getInt("myRank", 0);
        rankText = findViewById(R.id.textrank);
        rankText.setText(String.valueOf(rankValue));

        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        // Both the avatar and its spinner live in the first header view of the navigation drawer.
        userImage = navView.getHeaderView(0).findViewById(R.id.imageUser);
        progressBar = navView.getHeaderView(0).findViewById(R.id.progressBarProfile);
        // The avatar is hidden behind the spinner until hideProgress swaps them back.
        showProgress();
    }

    private void logout() {
        // Resets the "myNewUrl" flag, then opens StartingActivity with CLEAR_TOP and finishes this
        // screen. If StartingActivity is already in the task, the activities above it are removed.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("myNewUrl", false);
        editor.apply();

        Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void loadUserInfo() {
        // A missing picture key gives an empty URL, and the image loader then shows the no_photo
        // drawable that DefaultApplication sets for empty URIs.
        String userName = prefs.getString("user_name", "");
        String profilePicture = prefs.getString("user_profile_pic", "");
        userId = prefs.getLong("user_id", 0);
        newUrl = prefs.getString("sNewUrl", "");
        ((TextView) navView.getHeaderView(0).findViewById(R.id.textUser)).setText(userName);
        loadImage(profilePicture);
    }

    /**
     * Receives the loaded inventory and feeds the sorted SKU list to the adapter on this activity.
     */
    class PurchasesListener implements Inventory.Callback {
        final BuyCoinActivity buyCoinActivity = BuyCoinActivity.this;

        @Override
        public void onLoaded(Inventory.Products result) {
            purchases = result.get(ProductTypes.IN_APP);

            // Sorting a copy leaves the inventory's own SKU order untouched. The raw List type
            // lets the copy be passed to the comparator and the adapter.
            List items = new ArrayList<>(purchases.getSkus());
            Collections.sort(items, new BuyCoinOrderComparator(this));
            purchasesAdapter.setItems(items);
        }
    }

    final void queryInAppPurchases() {
        // Requests every existing purchase plus the details of each SKU id in inAppSkus, so
        // inAppSkus must be filled before this is called.
        Inventory.Request request = Inventory.Request.create();
        request.loadAllPurchases();
        request.loadSkus(ProductTypes.IN_APP, inAppSkus);
        billingClient.loadInventory(request, new PurchasesListener());
    }

    /**
     * SKU ids passed to the IN_APP inventory request in queryInAppPurchases.
     */
    List<String> inAppSkus = new ArrayList<>();

    void startPurchase(Sku sku) {
        RequestListener<Purchase> listener = newPurchaseCallback();
        // Starts the flow with no developer payload; its outcome goes to the BuyCoinOrderListener
        // built just above.
        billingClient.startPurchaseFlow(sku, null, listener);
    }

    void consume(Purchase purchase) {
        // The consume step is deferred until the billing client reports ready, then
        // BuyCoinPurchaseDetailsListener handles this purchase.
        billingClient.whenReady(new BuyCoinPurchaseDetailsListener(this, purchase));
    }

    @Override
    public void onResult(int coins) {
        // coinsText stays null until setupDrawer runs, so a balance update that arrives earlier is
        // dropped.
        if (coinsText!= null) {
            coinsText.setText(String.valueOf(coins));
        }
    }

    @Override
    public void onDone() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checkout library must see the activity result before the purchase flow can report to
        // its listener.
        billingClient.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the current one, and because it implements IntCallback,
        // saveCoins will call its onResult.
        DefaultApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (billingClient != null) billingClient.stop();

        super.onDestroy();
    }

    void showServerMessage(BaseResponse response) {
        SharedPreferences.Editor editor = prefs.edit();

        final String message = response.getMessageText();
        // Any message containing the substring "null" is skipped. For example, "Welcome" shows the
        // dialog, while "null" or "nullified" shows nothing.
        if (!message.contains("null")) {
            final String imageUrl = response.getImageUrl();

            // The URL and text are stored, and apply is called, before the dialog is created.
            editor.putString("imgurl", imageUrl);
            editor.putString("imgstr", message);
            editor.apply();

            HelloDialog dialog = new HelloDialog(BuyCoinActivity.this);
            dialog.show();
        }
    }

    /**
     * Uses the same ImageLoader.getInstance() target that DefaultApplication.initImageLoader configures, so
     * the placeholder drawables set there apply here.
     */
    private void loadImage(String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, userImage, new BuyCoinImageLoadListener(this));
    }

    int getSkuOrder(String input) {
        // Returns the integer before the first underscore. For example, "25_coins" gives 25 and
        // "7" gives 7. "_" splits to an empty array and gives 0. A non-numeric lead such as
        // "abc_x", or an empty input that splits to [""], makes parseInt throw
        // NumberFormatException.
        int parsed = 0;

        String[] parts = input.split("_");
        if (parts.length > 0)
            parsed = Integer.parseInt(parts[0]);

        return parsed;
    }

    private void showProgress() {
        // The avatar and spinner are kept mutually exclusive: exactly one of them is visible at a
        // time.
        userImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        userImage.setVisibility(View.VISIBLE);
    }
}
