package com.valvalia.movesum.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Per-food energy and macronutrient amounts, built from an ExternalFoodModel and used to report
 * what share of the food's energy comes from carbs, protein and fat. The shares divide macro
 * energy at 4, 4 and 9 kcal per gram by a total that is the macro sum for most foods but the
 * stated calories for drinks whose ids are in alcoholIds.
 */
public class FoodItem implements Serializable {

    /**
     * Codes of the alcoholic drinks in FoodType.
     */
    private static List<Integer> alcoholIds = Arrays.asList(FoodType.BEER.code, FoodType.WINE.code, FoodType.WHISKEY.code, FoodType.MARTINI.code, FoodType.CHAMPAGNE.code);

    private int id;
    private double calories;
    private double carbs;
    private double protein;
    private double fat;

    public FoodItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public double getCalories() {
        return calories;
    }

    public void setCarbs(float carbs) {
        this.carbs = carbs;
    }

    public void setProtein(float protein) {
        this.protein = protein;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    private boolean isAlcoholic() {
        return alcoholIds.contains(id);
    }

    /**
     * Returns a fraction, not a percentage; for a non-alcoholic item the three shares sum to 1,
     * e.g. carbs 10, protein 5, fat 2 give energy 78 and a carbs share of 40/78 ≈ 0.51.
     */
    public double getCarbsPercent() {
        return 4 * carbs / getEnergy();
    }

    public double getProteinPercent() {
        return 4 * protein / getEnergy();
    }

    public double getFatPercent() {
        return 9 * fat / getEnergy();
    }

    /**
     * For alcoholic drinks the stated calories are used, since the macro sum leaves out energy
     * from alcohol, so their three shares add up to less than 1. A non-alcoholic item with all
     * macros 0 gives energy 0 and every share is NaN.
     */
    private double getEnergy() {
        if (isAlcoholic()) {
            return calories;
        } else {
            return 4 * carbs + 4 * protein + 9 * fat;
        }
    }

    public static FoodItem fromExternalModel(ExternalFoodModel model) {
        FoodItem foodItem = new FoodItem(model.id);
        // Example: pcsingram 150 gives factor 1.5, so 52 calories become 78; with
        // typeofmeasurement 1 and mlingram 1.03 the factor becomes about 1.545.
        float factor = model.pcsingram * 0.01f;
        if (model.typeofmeasurement == 1 && model.mlingram > 0) {
            factor = model.mlingram * factor;
        }

        foodItem.setCalories(model.calories * factor);
        foodItem.setCarbs(model.carbs * factor);
        foodItem.setFat(model.fat * factor);
        foodItem.setProtein(model.protein * factor);

        return foodItem;
    }

}
