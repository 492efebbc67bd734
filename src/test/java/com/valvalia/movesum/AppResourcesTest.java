/*
 * Collects every R.type.name reference in the app's sources, then loads each named resource in a
 * way that suits its type, inside a context themed with AppTheme. Failures are collected in a list
 * rather than stopping the test at the first one. Next it checks that every FontFace yields a
 * typeface, and that the two food asset files cover each known FoodType exactly once with positive
 * values. A single assertion at the end reports all problems together.
 */
package com.valvalia.movesum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.valvalia.movesum.data.ExternalFoodModel;
import com.valvalia.movesum.data.FoodType;
import com.valvalia.movesum.fonts.FontCache;
import com.valvalia.movesum.fonts.FontFace;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every resource the app's code names (R.type.name in its sources) exists and loads with the app's
 * theme: layouts inflate, preferences inflate; the fonts and food lists the code reads are there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

    @Test
    public void everyResourceTheCodeNamesLoads() throws Exception {
        // The theme wrapper lets layouts resolve the attributes of AppTheme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        Resources res = context.getResources();
        // A sorted set, so each name is checked once and failures come out in order.
        TreeSet<String> names = new TreeSet<>();
        // The path is relative to the working directory, so the test must run from the module
        // root.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java/com/valvalia"))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The lookbehind rejects a word character or dot before R, which skips
                // android.R.x.y. For example, R.string.app_name becomes string/app_name.
                Matcher m = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)").matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) {
                    names.add(m.group(1) + "/" + m.group(2));
                }
            }
        }
        List<String> failed = new ArrayList<>();
        for (String name : names) {
            if (name.startsWith("styleable/")) continue; // int arrays, checked by the font views
            try {
                // With a null type the name is read as type/name, and 0 means no such resource
                // exists.
                int id = res.getIdentifier(name, null, context.getPackageName());
                if (id == 0) throw new Resources.NotFoundException("missing");
                // Types without a case, such as id, only need to exist.
                switch (name.substring(0, name.indexOf('/'))) {
                    case "layout": LayoutInflater.from(context).inflate(id, new FrameLayout(context), false); break;
                    case "xml": new PreferenceManager(context).inflateFromResource(context, id, null); break;
                    case "anim": AnimationUtils.loadAnimation(context, id); break;
                    case "drawable": assertNotNull(context.getDrawable(id)); break;
                    case "plurals": res.getQuantityString(id, 2); break;
                    case "string": res.getString(id); break;
                    case "color": res.getColor(id, null); break;
                    case "dimen": res.getDimension(id); break;
                    case "integer": res.getInteger(id); break;
                }
            } catch (Exception | LinkageError e) {
                failed.add(name + ": " + e);
            }
        }
        for (FontFace face : FontFace.values()) {
            if (FontCache.getTypeface(context, face) == null) failed.add(face.toString());
        }
        TreeSet<Integer> codes = new TreeSet<>();
        for (String file : new String[] {"foods.json", "pack_1_foods.json"}) {
            // Each food must map to a known FoodType and appear only once across both files. It
            // must also have positive calories and a positive pcsingram.
            for (ExternalFoodModel food : new Gson().fromJson(new InputStreamReader(context.getAssets().open(file)), ExternalFoodModel[].class)) {
                if (FoodType.fromCode(food.id) == FoodType.UNKNOWN || !codes.add(food.id) || food.calories <= 0 || food.pcsingram <= 0) failed.add(file + ": " + food.id);
            }
        }
        // UNKNOWN never enters codes, so every other value must be covered. For example, ten
        // FoodType values need nine distinct ids.
        assertEquals(FoodType.values().length - 1, codes.size());
        // Comparing against an empty list puts every failure into the assertion message.
        assertEquals(new ArrayList<String>(), failed);
    }
}
