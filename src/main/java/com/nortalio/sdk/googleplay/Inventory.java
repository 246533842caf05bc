package com.nortalio.sdk.googleplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What queryInventoryAsync found: the verified purchases the user owns and the product details, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /** null when the SKU is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** null when Play gave no details for the SKU. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.mSku, d);
    }

    /** SKUs owned with purchases of the given item type ("inapp" or "subs"). */
    List<String> ownedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.mItemType.equals(itemType)) {
                skus.add(p.getSku());
            }
        }
        return skus;
    }
}
