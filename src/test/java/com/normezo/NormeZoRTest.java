/*
 * Uses reflection to check that every constant in each nested class of the SDK's R equals the
 * same-named field of the app's R.
 */
package com.normezo;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The SDK ships its R by hand; public.xml must give each of its names the same id in the app.
 */
public class NormeZoRTest {

    @Test
    public void everyFieldIsTheAppResourceOfThatNameAndId() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // Class.forName and getField throw when the app lacks that nested class or name, so a
            // missing resource also fails the test.
            Class<?> app = Class.forName("com.valvalia.movesum.R$" + type.getSimpleName());
            for (Field field : type.getFields()) {
                assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), app.getField(field.getName()).getInt(null));
            }
        }
    }
}
