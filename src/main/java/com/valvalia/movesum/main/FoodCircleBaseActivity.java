/*
 * Activity base whose subclasses supply progress to hosted food fragments.
 */
package com.valvalia.movesum.main;

public abstract class FoodCircleBaseActivity extends BaseActivity implements ProgressListener {
}
