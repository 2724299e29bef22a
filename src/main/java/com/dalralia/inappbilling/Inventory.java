/*
 * Keeps purchases in a map keyed by SKU that only package code fills, through addPurchase; callers
 * look purchases up by SKU, and getPurchase gives null for an unknown one.
 */
package com.dalralia.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU.
 */
public class Inventory {

    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        // A second purchase with the same SKU replaces the first.
        mPurchaseMap.put(p.getSku(), p);
    }
}
