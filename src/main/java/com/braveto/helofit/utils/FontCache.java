/*
 * Typefaces must be loaded through putAll, or through put for each path, before any getter or
 * apply method runs; until then every getter returns null. The public apply methods pick a
 * typeface and pass it to one of two applyFont overloads: one sets the typeface on the given
 * TextViews, the other looks each id up under a root view first. There is one shared instance,
 * created on first use.
 */
package com.braveto.helofit.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.braveto.helofit.App;

import java.util.HashMap;

/**
 * Typefaces loaded once from the assets, keyed by asset path. Roboto stands in for Neo Sans Pro,
 * which is not shipped: regular, bold and light cover every font the screens ask for.
 */
public class FontCache {
    private static final String BOLD = "fonts/roboto_bold.ttf";
    private static final String LIGHT = "fonts/roboto_light.ttf";
    private static FontCache instance;
    /**
     * Keyed by asset path, so a second put with the same path replaces the Typeface loaded
     * earlier.
     */
    private final HashMap<String, Typeface> fonts = new HashMap<>();

    public static synchronized FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    /**
     * Loads the three paths the getters read; a getter for a path that was never put returns null.
     */
    public void putAll(AssetManager assets) {
        put(App.fontPath, assets);
        put(BOLD, assets);
        put(LIGHT, assets);
    }

    public void put(String path, AssetManager assets) {
        fonts.put(path, Typeface.createFromAsset(assets, path));
    }

    public Typeface getdeaultfont() {
        return fonts.get(App.fontPath);
    }

    public Typeface getdeaultBoldfont() {
        return fonts.get(BOLD);
    }

    /**
     * Returns the same bold typeface as getdeaultBoldfont, and getneosansRegularfont returns the
     * same as getdeaultfont.
     */
    public Typeface getneosansProBoldfont() {
        return fonts.get(BOLD);
    }

    public Typeface getneosansRegularfont() {
        return fonts.get(App.fontPath);
    }

    /**
     * Sets the typeface on each view in argument order; a null entry among the views throws
     * NullPointerException.
     */
    public void applyFont(Typeface typeface, TextView... views) {
        for (TextView view : views) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Ids not found under root, or found on a view that is not a TextView, are skipped without
     * error; a Button is styled because it extends TextView, while an ImageView is left alone.
     */
    private void applyFont(Typeface typeface, View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
        }
    }

    public void applyDefaultFont(TextView... views) {
        applyFont(getdeaultfont(), views);
    }

    public void applyDefaultFont(View root, int... ids) {
        applyFont(getdeaultfont(), root, ids);
    }

    public void applyDefaultBoldFont(TextView... views) {
        applyFont(getdeaultBoldfont(), views);
    }

    public void applyDefaultBoldFont(View root, int... ids) {
        applyFont(getdeaultBoldfont(), root, ids);
    }

    /** Titles and buttons. */
    public void applyDefaultFont1(TextView... views) {
        applyFont(getdeaultBoldfont(), views);
    }

    /** The PIN field. */
    public void applyDefaultFont3(TextView... views) {
        // The light typeface, which is also what both applyNeoSansProLight methods use.
        applyFont(fonts.get(LIGHT), views);
    }

    public void applyNeoSansProRegular(TextView... views) {
        applyFont(getneosansRegularfont(), views);
    }

    public void applyNeoSansProLight(TextView... views) {
        applyFont(fonts.get(LIGHT), views);
    }

    public void applyNeoSansProLight1(TextView... views) {
        applyFont(fonts.get(LIGHT), views);
    }
}
