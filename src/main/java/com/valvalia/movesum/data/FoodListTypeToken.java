package com.valvalia.movesum.data;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures the generic type List<ExternalFoodModel> so Gson builds each element as
 * ExternalFoodModel rather than a map.
 */
class FoodListTypeToken extends TypeToken<List<ExternalFoodModel>> {

    final FoodRepository repository;

    FoodListTypeToken(FoodRepository repository) {
        this.repository = repository;
    }
}
