/*
 * Process-wide source of FoodItem lists, read from JSON files in the app's assets when the
 * singleton is first created. loadFoods parses the base file, appends the pack file when the pack
 * product is unlocked, and shuffles the result; each file passes through readAsset, readStream,
 * Gson and FoodItem.fromExternalModel. Callers read the list through getFoods, which hands out
 * copies.
 */
package com.valvalia.movesum.data;

import android.content.Context;

import com.google.gson.Gson;
import com.valvalia.movesum.billing.ProductEnum;
import com.valvalia.movesum.packs.PackManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class FoodRepository {

    private static FoodRepository instance;

    /**
     * Synchronized so two threads calling at once cannot build two instances; the context passed
     * on the first call is the only one used.
     */
    public static synchronized FoodRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FoodRepository(context);
        }
        return instance;
    }

    private Context appContext;
    private List<FoodItem> foods;

    private FoodRepository(Context context) {
        // Keeps the application context, not the caller's, so the long-lived singleton does not
        // hold on to an Activity.
        appContext = context.getApplicationContext();
        loadFoods();
    }

    /**
     * Replaces the whole list, so calling it again after the pack is unlocked picks up the pack
     * foods; the base foods are parsed anew each time.
     */
    public void loadFoods() {
        foods = loadFoodList("foods.json");

        if (PackManager.getInstance(appContext).isUnlocked(ProductEnum.PACK)) {
            // add the pack foods to the normal food
            List<FoodItem> foodItems = loadFoodList("pack_1_foods.json");
            foods.addAll(foodItems);
        }

        // Shuffling gives a fresh random order on every load; getFoods returns that order until
        // the next load.
        Collections.shuffle(foods);
    }

    private List<FoodItem> loadFoodList(String fileName) {
        String json = readAsset(fileName);
        Type listType = new FoodListTypeToken(this).getType();
        List<ExternalFoodModel> externalFoodModels = new Gson().fromJson(json, listType);
        return toFoodItems(externalFoodModels);
    }

    private List<FoodItem> toFoodItems(List<ExternalFoodModel> externalFoodModels) {
        List<FoodItem> items = new ArrayList<>(externalFoodModels.size());
        for (ExternalFoodModel externalFoodModel : externalFoodModels) {
            items.add(FoodItem.fromExternalModel(externalFoodModel));
        }

        return items;
    }

    /**
     * Logs and returns null when the asset can't be opened.
     */
    private String readAsset(String path) {
        String result = null;
        try {
            InputStream jsonStream = appContext.getResources().getAssets().open(path);
            result = readStream(jsonStream);
        } catch (IOException e) {
            Timber.e("Couldn't read path in assets: " + path);
        }

        return result;
    }

    /**
     * Joins the lines with no separator, since readLine strips line endings; a read error is
     * logged and whatever was read so far is returned. Closing the reader in finally also closes
     * the wrapped stream.
     */
    private String readStream(InputStream inputStream) {
        StringBuilder stringBuilder = new StringBuilder();

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            Timber.e("Error reading inputstream", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Timber.e("Error closing inputstream", e);
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Returns a copy so callers can reorder or edit their list without changing the shared one;
     * the FoodItem objects themselves are shared.
     */
    public List<FoodItem> getFoods() {
        return new ArrayList<>(foods);
    }
}
