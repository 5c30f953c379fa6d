// Stand-in for the Play billing service Checkout binds to: skus from their ids, no purchases, and
// every purchase flow ends cancelled (unpaid).
package stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingStandIn extends IInAppBillingService.Stub {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3;
    /** token to sku of every purchase marked paid; owned ones until consumed. */
    private static final Map<String, String> paid = new LinkedHashMap<>(), owned = new LinkedHashMap<>();
    /** Skus whose purchase flow was started, for tests. */
    public static final List<String> buyRequests = new ArrayList<>();

    public static synchronized void reset() {
        paid.clear();
        owned.clear();
        buyRequests.clear();
    }

    /** For tests only: an owned paid purchase of sku, signed with no key of the app's. Returns its token. */
    public static synchronized String markPaid(String sku) {
        String token = "token-" + sku + "-" + (paid.size() + 1);
        paid.put(token, sku);
        owned.put(token, sku);
        return token;
    }

    /** The coins a sku id leads with ("500_coins": 500). */
    static int coins(String sku) {
        String n = sku.replaceAll("\\D.*", "");
        return n.isEmpty() ? 0 : Integer.parseInt(n);
    }

    static synchronized String paidSku(String token) {
        return paid.get(token);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any type but "inapp", "subs" included, gets BILLING_UNAVAILABLE here, while Play Billing
        // also supports subscriptions.
        return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extra) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (!"inapp".equals(type)) break;
            int coins = coins(sku);
            // Prices come from the sku id, always in USD, with a floor of $0.99; "500_coins" gives
            // 500 * 10000 - 10000 = 4990000 micros, "$4.99". Play gives the price set for the
            // product in the user's currency. Types other than "inapp" get an empty list.
            long micros = Math.max(coins * 10000L - 10000, 990000);
            try {
                details.add(new JSONObject().put("productId", sku).put("type", type)
                        .put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1e6))
                        .put("price_amount_micros", micros).put("price_currency_code", "USD")
                        .put("title", coins + " coins").put("description", coins + " coins for orders").toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle b = response(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        synchronized (BillingStandIn.class) {
            buyRequests.add(sku);
        }
        // Play answers OK with a BUY_INTENT to open its purchase screen, but here every flow ends
        // as USER_CANCELED with no intent, so paid purchases come only from markPaid.
        return response(USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extra) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        synchronized (BillingStandIn.class) {
            for (Map.Entry<String, String> p : owned.entrySet()) {
                // All owned purchases come in one answer with no INAPP_CONTINUATION_TOKEN, and
                // continuationToken is ignored; Play may split them into pages.
                if (!"inapp".equals(type)) break;
                try {
                    data.add(new JSONObject().put("orderId", "GPA.0000-" + p.getKey()).put("packageName", packageName)
                            .put("productId", p.getValue()).put("purchaseTime", 1L).put("purchaseState", 0)
                            .put("developerPayload", "").put("purchaseToken", p.getKey()).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                skus.add(p.getValue());
                // 256 zero bytes instead of an RSA signature over the purchase data, so a check
                // against the app's public key fails.
                signatures.add(Base64.getEncoder().encodeToString(new byte[256])); // made with no key
            }
        }
        Bundle b = response(OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extra) {
        // Only purchases still owned are returned, while Play's history also lists consumed ones.
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String token) {
        synchronized (BillingStandIn.class) {
            owned.remove(token);
        }
        // Unknown or already consumed tokens still get OK, where Play answers an error for an item
        // not owned.
        return OK;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return OK;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
