/*
 * Checks that NormeZoExpandableHeghtGridView keeps within an AT_MOST height of 100 px when not
 * expanded, and grows past it to fit all twenty items once setExpanded(true) is called. Both
 * measures use the same specs, so the expanded flag is the only thing that changes between them.
 */
package com.normezo.view.util.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

import com.normezo.sdk.SdkTestBase;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NormeZoExpandableHeghtGridViewTest extends SdkTestBase {

    @Test
    public void anExpandedGridMeasuresAllItsRowsBeyondTheHeightOffered() {
        NormeZoExpandableHeghtGridView grid = new NormeZoExpandableHeghtGridView(RuntimeEnvironment.getApplication(), null);
        grid.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                Collections.nCopies(20, "channel")));
        int width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        int offered = MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST);
        grid.measure(width, offered);
        // Collapsed, the grid takes all of the offered height and no more.
        assertEquals(100, grid.getMeasuredHeight());
        grid.setExpanded(true);
        grid.measure(width, offered);
        assertTrue(grid.getMeasuredHeight() > 100);
    }
}
