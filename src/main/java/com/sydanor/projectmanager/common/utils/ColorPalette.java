/*
 * Loads two matching sets of 19 color ints from resources, a base set and a light set, so a color
 * picked by index from the base set can be paired with its lighter variant. The values are
 * resolved once, in the constructor, through the activity's resources.
 */
package com.sydanor.projectmanager.common.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.sydanor.projectmanager.R;

public class ColorPalette {

    private Activity activity;
    /**
     * Base colors in fixed order from red (0) through blue_grey (18); the index is what links a
     * color to its light variant.
     */
    private int[] colors;
    /**
     * Same order as colors: lightColors[i] is the light resource for colors[i]. For example, index
     * 5 holds blue_lite next to blue.
     */
    private int[] lightColors;

    /**
     * Each resource is resolved once here through the activity, so later changes to the resources
     * are not picked up by this instance.
     */
    public ColorPalette(Activity activity) {
        this.activity = activity;
        colors = new int[19];
        colors[0] = ContextCompat.getColor(this.activity, R.color.red);
        colors[1] = ContextCompat.getColor(this.activity, R.color.pink);
        colors[2] = ContextCompat.getColor(this.activity, R.color.purple);
        colors[3] = ContextCompat.getColor(this.activity, R.color.deep_purple);
        colors[4] = ContextCompat.getColor(this.activity, R.color.indigo);
        colors[5] = ContextCompat.getColor(this.activity, R.color.blue);
        colors[6] = ContextCompat.getColor(this.activity, R.color.light_blue);
        colors[7] = ContextCompat.getColor(this.activity, R.color.cyan);
        colors[8] = ContextCompat.getColor(this.activity, R.color.teal);
        colors[9] = ContextCompat.getColor(this.activity, R.color.green);
        colors[10] = ContextCompat.getColor(this.activity, R.color.light_green);
        colors[11] = ContextCompat.getColor(this.activity, R.color.lime);
        colors[12] = ContextCompat.getColor(this.activity, R.color.yellow);
        colors[13] = ContextCompat.getColor(this.activity, R.color.amber);
        colors[14] = ContextCompat.getColor(this.activity, R.color.orange);
        colors[15] = ContextCompat.getColor(this.activity, R.color.deep_orange);
        colors[16] = ContextCompat.getColor(this.activity, R.color.brown);
        colors[17] = ContextCompat.getColor(this.activity, R.color.grey);
        colors[18] = ContextCompat.getColor(this.activity, R.color.blue_grey);

        // Built in the same order as colors above; keep both lists aligned when adding or
        // reordering entries.
        lightColors = new int[19];
        lightColors[0] = ContextCompat.getColor(this.activity, R.color.red_lite);
        lightColors[1] = ContextCompat.getColor(this.activity, R.color.pink_lite);
        lightColors[2] = ContextCompat.getColor(this.activity, R.color.purple_lite);
        lightColors[3] = ContextCompat.getColor(this.activity, R.color.deep_purple_lite);
        lightColors[4] = ContextCompat.getColor(this.activity, R.color.indigo_lite);
        lightColors[5] = ContextCompat.getColor(this.activity, R.color.blue_lite);
        lightColors[6] = ContextCompat.getColor(this.activity, R.color.light_blue_lite);
        lightColors[7] = ContextCompat.getColor(this.activity, R.color.cyan_lite);
        lightColors[8] = ContextCompat.getColor(this.activity, R.color.teal_lite);
        lightColors[9] = ContextCompat.getColor(this.activity, R.color.green_lite);
        lightColors[10] = ContextCompat.getColor(this.activity, R.color.light_green_lite);
        lightColors[11] = ContextCompat.getColor(this.activity, R.color.lime_lite);
        lightColors[12] = ContextCompat.getColor(this.activity, R.color.yellow_lite);
        lightColors[13] = ContextCompat.getColor(this.activity, R.color.amber_lite);
        lightColors[14] = ContextCompat.getColor(this.activity, R.color.orange_lite);
        lightColors[15] = ContextCompat.getColor(this.activity, R.color.deep_orange_lite);
        lightColors[16] = ContextCompat.getColor(this.activity, R.color.brown_lite);
        lightColors[17] = ContextCompat.getColor(this.activity, R.color.grey_lite);
        lightColors[18] = ContextCompat.getColor(this.activity, R.color.blue_grey_lite);
    }

    /**
     * Valid indexes are 0 to 18; anything else throws ArrayIndexOutOfBoundsException. Pass the
     * position of the base color in getColors to get its light pair.
     */
    public int getLightColor(int index) {
        return lightColors[index];
    }

    /**
     * Returns the internal array itself, so changes a caller makes to it also change what later
     * calls see.
     */
    public int[] getColors() {
        return colors;
    }
}
