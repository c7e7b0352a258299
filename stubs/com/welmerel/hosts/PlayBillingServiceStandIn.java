/*
 * Stand-in for the Play Store's billing service (com.android.vending, interface
 * com.android.vending.billing.IInAppBillingService), which the served Play Billing library binds
 * to and which no test machine has. It answers the library's calls the way the store does for an
 * account that bought nothing: it lists the products it was given with their prices, reports no
 * purchases, and cannot take a payment, so a purchase request is answered "billing unavailable"
 * (recorded, so a test can see the flow was started). Only a test's own call (recordPurchase)
 * puts a purchase on the account. Only the calls the library makes to set up,
 * read products and purchases, and start a purchase are answered.
 */
package com.welmerel.hosts;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayBillingServiceStandIn extends Binder {

    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    // transaction codes of the service interface as the library's client calls them
    static final int IS_BILLING_SUPPORTED = 1;
    static final int GET_BUY_INTENT = 3;
    static final int GET_PURCHASES = 4;
    static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    static final int IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10;
    static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    static final int GET_PRODUCT_DETAILS = 901;

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final Map<String, String> mProducts = new LinkedHashMap<>();
    private final List<String> mBuyRequests = new CopyOnWriteArrayList<>();
    private final List<String> mPurchasedIds = new CopyOnWriteArrayList<>();
    private final List<String> mPurchases = new CopyOnWriteArrayList<>();

    /** A one-time product ("inapp") with its price, e.g. 4990000 micros, "EUR", "€4.99". */
    public void addOneTimeProduct(String productId, String title, long priceMicros, String currency, String formattedPrice) {
        mProducts.put(productId, "{\"productId\":" + q(productId) + ",\"type\":\"inapp\",\"title\":" + q(title)
                + ",\"name\":" + q(title) + ",\"description\":" + q(title) + ",\"skuDetailsToken\":\"token-" + productId + "\""
                + ",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":" + priceMicros + ",\"priceCurrencyCode\":" + q(currency)
                + ",\"formattedPrice\":" + q(formattedPrice) + ",\"offerIdToken\":\"offer-" + productId + "\"}}");
    }

    /** A subscription ("subs") with one base plan and its recurring price, e.g. billing period "P1M". */
    public void addSubscription(String productId, String title, String basePlanId, String billingPeriod,
                                long priceMicros, String currency, String formattedPrice) {
        String plan = "{\"basePlanId\":" + q(basePlanId) + ",\"offerIdToken\":\"offer-" + basePlanId + "\",\"offerTags\":[]"
                + ",\"pricingPhases\":[{\"priceAmountMicros\":" + priceMicros + ",\"priceCurrencyCode\":" + q(currency)
                + ",\"formattedPrice\":" + q(formattedPrice) + ",\"billingPeriod\":" + q(billingPeriod)
                + ",\"recurrenceMode\":1,\"billingCycleCount\":0}]}";
        String existing = mProducts.get(productId);
        if (existing != null && existing.contains("\"subscriptionOfferDetails\":[")) {
            mProducts.put(productId, existing.replace("\"subscriptionOfferDetails\":[", "\"subscriptionOfferDetails\":[" + plan + ","));
            return;
        }
        mProducts.put(productId, "{\"productId\":" + q(productId) + ",\"type\":\"subs\",\"title\":" + q(title)
                + ",\"name\":" + q(title) + ",\"description\":" + q(title) + ",\"skuDetailsToken\":\"token-" + productId + "\""
                + ",\"subscriptionOfferDetails\":[" + plan + "]}");
    }

    /**
     * A purchase a test made of a one-time product: from now on the account owns it (purchased,
     * acknowledged) and the store reports it.
     */
    public void recordPurchase(String productId) {
        long now = System.currentTimeMillis();
        mPurchasedIds.add(productId);
        mPurchases.add("{\"orderId\":\"GPA.test-" + now + "\",\"packageName\":\"\",\"productId\":" + q(productId)
                + ",\"purchaseTime\":" + now + ",\"purchaseState\":0,\"purchaseToken\":\"token-purchase-" + productId
                + "\",\"quantity\":1,\"acknowledged\":true}");
    }

    /** The products a purchase was asked for, in order. */
    public List<String> getBuyRequests() {
        return new ArrayList<>(mBuyRequests);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case IS_BILLING_SUPPORTED:
            case IS_BILLING_SUPPORTED_EXTRA_PARAMS:
                reply.writeNoException();
                reply.writeInt(RESULT_OK);
                return true;
            case GET_PRODUCT_DETAILS: {
                data.readInt();
                data.readString();
                String type = data.readString();
                Bundle request = readBundle(data);
                ArrayList<String> details = new ArrayList<>();
                ArrayList<String> ids = request != null ? request.getStringArrayList("ITEM_ID_LIST") : null;
                if (ids != null) {
                    for (String id : ids) {
                        String json = mProducts.get(id);
                        if (json != null && json.contains("\"type\":\"" + type + "\"")) {
                            details.add(json);
                        }
                    }
                }
                Bundle answer = result(RESULT_OK);
                answer.putStringArrayList("DETAILS_LIST", details);
                writeBundle(reply, answer);
                return true;
            }
            case GET_PURCHASES:
            case GET_PURCHASES_EXTRA_PARAMS: {
                data.readInt();
                data.readString();
                boolean oneTime = "inapp".equals(data.readString());
                ArrayList<String> items = new ArrayList<>();
                ArrayList<String> purchases = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                if (oneTime) {
                    items.addAll(mPurchasedIds);
                    purchases.addAll(mPurchases);
                    for (int i = 0; i < purchases.size(); i++) {
                        signatures.add("");
                    }
                }
                Bundle answer = result(RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                writeBundle(reply, answer);
                return true;
            }
            case GET_BUY_INTENT:
            case GET_BUY_INTENT_EXTRA_PARAMS: {
                data.readInt();
                data.readString();
                mBuyRequests.add(data.readString());
                Bundle answer = result(RESULT_BILLING_UNAVAILABLE);
                answer.putString("DEBUG_MESSAGE", "The billing stand-in takes no payments.");
                writeBundle(reply, answer);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static Bundle result(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private static void writeBundle(Parcel reply, Bundle bundle) {
        reply.writeNoException();
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
    }

    private static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
