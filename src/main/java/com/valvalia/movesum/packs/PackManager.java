/*
 * Keeps the set of unlocked pack product ids in memory, loaded once from private shared
 * preferences when the singleton is created. unlockPack changes only the in-memory set, so a
 * caller must call saveUnlockedPacks for the change to survive a restart.
 */
package com.valvalia.movesum.packs;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvalia.movesum.billing.ProductEnum;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is to manage what packs the user has access to.
 */
public class PackManager {

    private static final String PREFS_NAME = "key_pack_manager_prefs";
    private static final String KEY_UNLOCKED_PACKS = "key_unlocked_packs";
    private static PackManager instance = null;
    private Set<String> unlockedPacks;
    private SharedPreferences prefs;

    private PackManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadUnlockedPacks();
    }

    /**
     * synchronized so concurrent first calls create only one instance; the context matters only on
     * that first call.
     */
    public static synchronized PackManager getInstance(Context context) {
        if (null == instance) {
            instance = new PackManager(context);
        }

        return instance;
    }

    private void loadUnlockedPacks() {
        // copy, since the set returned by the preferences must not be modified
        unlockedPacks = new HashSet<String>(prefs.getStringSet(KEY_UNLOCKED_PACKS, new HashSet<String>()));
    }

    public void saveUnlockedPacks() {
        // apply writes in the background, with no result returned to the caller.
        prefs.edit().putStringSet(KEY_UNLOCKED_PACKS, unlockedPacks).apply();
    }

    public boolean isUnlocked(ProductEnum product) {
        // Matches by product id string, so a pack counts as unlocked only if unlockPack was given
        // exactly that id.
        return unlockedPacks.contains(product.getProductId());
    }

    public void unlockPack(String productId) {
        unlockedPacks.add(productId);
    }
}
