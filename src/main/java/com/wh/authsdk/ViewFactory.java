/*
 * Builds TextView and EditText widgets in code, styled from the arguments. The two TextView
 * builders differ only in how textSize is read: createTextViewSp treats it as sp, and
 * createTextViewPx treats it as raw pixels. createEditText takes its padding and stroke width from
 * DisplayUtils, so DisplayUtils.init must run first for those dp values to scale.
 */
package com.wh.authsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

public class ViewFactory {
    // 创建TextView
    public static TextView createTextViewSp(Context context, String text, int textColor, int gravity, boolean isBold, float textSize) {
        TextView textView = new TextView(context);
        // Using the object's hashCode gives each view built in code an id without any resource.
        // Ids are not checked for collisions.
        textView.setId(textView.hashCode());
        textView.setText(text);
        textView.setTextColor(textColor);
        // The one-argument setTextSize interprets the value as sp.
        textView.setTextSize(textSize);
        textView.setGravity(gravity);
        if (isBold) {
            // Fake bold thickens the glyphs as the paint draws them, instead of switching to a
            // bold typeface.
            textView.getPaint().setFakeBoldText(true);
        }

        return textView;
    }

    // 创建TextView
    public static TextView createTextViewPx(Context context, String text, int textColor, int gravity, boolean isBold, float textSize) {
        TextView textView = new TextView(context);
        textView.setId(textView.hashCode());
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(gravity);
        if (isBold) {
            textView.getPaint().setFakeBoldText(true);
        }

        return textView;
    }
    
    // 创建EditText
    @SuppressLint("ResourceAsColor")
    public static EditText createEditText(Context context, boolean isLandscape, String hint, int normalStrokeColor, int focusStrokeColor, final float radius) {
        int paddingSpace = DisplayUtils.getInstance().dpToPxWithContext(context, 10);
        int paddingLandSpace = DisplayUtils.getInstance().dpToPxWithContext(context, 13);
        int paddingPortraitSpace = DisplayUtils.getInstance().dpToPxWithContext(context, 15);

        EditText editText = new EditText(context);
        editText.setId(editText.hashCode());
        // Landscape uses 13 dp of top and bottom padding, portrait 15 dp, and left and right stay
        // at 10 dp. At density 2 that gives 26 or 30 px vertically and 20 px horizontally.
        int verticalPadding = isLandscape ? paddingLandSpace : paddingPortraitSpace;
        editText.setPadding(paddingSpace , verticalPadding, paddingSpace , verticalPadding);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the focused entry must come
        // before the empty state set, which matches every state. Both entries are transparent
        // fills with a 1 dp stroke and the given corner radius.
        drawable.addState(new int[] { android.R.attr.state_focused }, DrawableUtil.createStrokeDrawable(Color.TRANSPARENT, radius, DisplayUtils.getInstance().dpToPxWithContext(context, 1), focusStrokeColor));
        drawable.addState(new int[] { }, DrawableUtil.createStrokeDrawable(Color.TRANSPARENT, radius, DisplayUtils.getInstance().dpToPxWithContext(context, 1), normalStrokeColor));
        editText.setBackgroundDrawable(drawable);
        editText.setSingleLine();
        // The color literals are ARGB with full alpha.
        editText.setHintTextColor(0xFFCACACA);
        editText.setHint(hint);
        editText.setTextColor(0xFF333333);
        editText.setTextSize(12);
        editText.setGravity(Gravity.CENTER_VERTICAL);

        return editText;
    }    
}
