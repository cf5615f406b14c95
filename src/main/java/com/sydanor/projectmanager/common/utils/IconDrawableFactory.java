package com.sydanor.projectmanager.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

/**
 * Icon drawables from the icon fonts, and the app restart that follows a restore.
 */
public class IconDrawableFactory {

    public static Drawable create(Context context, IIcon icon, int color, int sizeDp) {
        return new IconicsDrawable(context).icon(icon).color(color).sizeDp(sizeDp);
    }

    public static Drawable createIcon(Context context, IIcon icon, int color, int sizeDp) {
        return create(context, icon, color, sizeDp);
    }

    /**
     * Starts the app again from its launcher activity in a new task, so every screen reads the
     * database anew.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
