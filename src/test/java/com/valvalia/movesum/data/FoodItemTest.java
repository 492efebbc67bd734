/*
 * Builds food items from raw external models and checks the calories of a piece measured by volume
 * and the nutrient shares of a drink.
 */
package com.valvalia.movesum.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FoodItemTest {

    private static FoodItem piece(int id, float calories, float carbs, float fat, float protein, float pieceGrams, float mlInGram) {
        ExternalFoodModel model = new ExternalFoodModel();
        model.id = id;
        model.calories = calories;
        model.carbs = carbs;
        model.fat = fat;
        model.protein = protein;
        model.pcsingram = pieceGrams;
        model.mlingram = mlInGram;
        // The measurement type is 1 when a density is given and 0 otherwise.
        model.typeofmeasurement = mlInGram > 0 ? 1 : 0;
        return FoodItem.fromExternalModel(model);
    }

    /**
     * A 200 ml piece at 1.03 g per ml weighs 206 g, and at 40 kcal per 100 g that gives 82.4 kcal.
     */
    @Test
    public void aPieceInMlIsWeighedWithItsDensityAndADrinksPercentsShareItsStatedCalories() {
        // Volumes: pieces measured in ml are weighed with mlingram
        assertEquals(2 * 1.03 * 40, piece(1, 40, 10, 0, 0, 200, 1.03f).getCalories(), 0.01);

        // Drinks with alcohol: shares of the stated calories, so the alcohol's energy is left out
        FoodItem beer = piece(12276088, 43, 3.6f, 0, 0.5f, 330, 0);
        // Carbs give 4 × 3.6 = 14.4 of the 43 stated kcal, a share of about 0.335.
        assertEquals(4 * 3.6 / 43, beer.getCarbsPercent(), 1e-6);
        assertEquals(4 * 0.5 / 43, beer.getProteinPercent(), 1e-6);
        assertEquals(0, beer.getFatPercent(), 0);
    }
}
