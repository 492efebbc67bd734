/*
 * Gson mapping of one food record from the bundled food JSON, each field filled from the key named
 * in its annotation; a key absent from the JSON leaves the field at its Java default of 0 or null.
 * FoodItem.fromExternalModel reads only the id, calories, carbs, fat, protein and the three
 * scaling fields.
 */
package com.valvalia.movesum.data;

import com.google.gson.annotations.SerializedName;

public class ExternalFoodModel {

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("serving_version")
    public int serving_version;

    @SerializedName("carbs")
    public float carbs;

    @SerializedName("fiber")
    public float fiber;

    @SerializedName("calories")
    public float calories;

    @SerializedName("sugar")
    public float sugar;

    @SerializedName("protein")
    public float protein;

    @SerializedName("saturatedfat")
    public float saturatedfat;

    @SerializedName("unsaturatedfat")
    public float unsaturatedfat;

    @SerializedName("cholesterol")
    public float cholesterol;

    @SerializedName("potassium")
    public float potassium;

    @SerializedName("pcstext")
    public String pcstext;

    /**
     * Value 1, together with a positive mlingram, makes FoodItem multiply its scale factor by
     * mlingram.
     */
    @SerializedName("typeofmeasurement")
    public int typeofmeasurement;

    @SerializedName("fat")
    public float fat;

    @SerializedName("mlingram")
    public float mlingram;

    @SerializedName("sodium")
    public float sodium;

    /**
     * FoodItem scales every nutrient it keeps by this value times 0.01, e.g. 150 gives a factor of
     * 1.5.
     */
    @SerializedName("pcsingram")
    public float pcsingram;
}
