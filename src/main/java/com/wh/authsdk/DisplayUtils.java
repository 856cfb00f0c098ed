/*
 * Converts between dp, sp and pixels, and reads colors and drawables, through one eagerly created
 * shared instance whose values come from init. Before init runs, density and scaledDensity are 1,
 * so conversions return values unchanged, and getColor and getDrawable throw on the null
 * resources.
 */
package com.wh.authsdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {
    private static final DisplayUtils INSTANCE = new DisplayUtils();
    private DisplayMetrics displayMetrics = null;
    private float density = 1;
    private float scaledDensity = 1;
    private Resources resources = null;

    public static DisplayUtils getInstance(){
        return INSTANCE;
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        return  (int) (density * dp + 0.5f);
    }

    /**
     * The context argument is not read here, nor in getDensity, pxToDp, pxToSp or spToPx. All of
     * them use the values cached by init.
     */
    public int dpToPxWithContext(Context context, float dp) {
        return  (int) (density * dp + 0.5f);
    }

    public float dpToPxFloat(float dp) {
        return  density * dp;
    }

    public int getColor(int id) {
        return  resources.getColor(id);
    }

    public float getDensity(Context context) {
        return density;
    }

    public final DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public Drawable getDrawable(int id) {
        return  resources.getDrawable(id);
    }

    public void init(Context context) {
        resources = context.getResources();
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The default display's metrics supply the density used for dp and the scaledDensity used
        // for sp, which also reflects the user's font scale.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
        scaledDensity = displayMetrics.scaledDensity;
    }

    public int pxToDp(Context context, float px) {
        return (int) (px / density + 0.5f);
    }

    public float pxToSp(Context context, float pxValue) {
        return pxValue / scaledDensity;
    }

    public float spToPx(Context context, float spValue) {
        return spValue * scaledDensity;
    }
}
