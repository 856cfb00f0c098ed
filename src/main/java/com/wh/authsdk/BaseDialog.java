/*
 * Base for the SDK's popups. It builds a white, rounded, vertical panel with an icon at the top,
 * and subclasses append text and buttons in the order they call addText and addButton. The back
 * key and taps outside cannot cancel it, so it closes only through code such as a button handler.
 * dismiss also tells DialogManager to drop the dialog, while dismissWithoutNotify closes it
 * without that step.
 */
package com.wh.authsdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * 防沉迷弹窗基类: 不可通过返回键或点击外部取消
 */
public class BaseDialog extends Dialog {
    protected final LinearLayout mContentLayout;

    public BaseDialog(Context context) {
        super(context);
        // Has to run before setContentView, which is why the content view is set last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        int padding = DisplayUtils.getInstance().dpToPx(16);
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mContentLayout.setPadding(padding, padding, padding, padding);
        // Corner radius of 8dp and a stroke width of 0, so the stroke colour draws nothing.
        mContentLayout.setBackgroundDrawable(DrawableUtil.createStrokeDrawable(Color.WHITE, DisplayUtils.getInstance().dpToPx(8), 0, Color.WHITE));
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(ImageAssets.getInstance().getIconDrawable());
        mContentLayout.addView(icon);
        setContentView(mContentLayout);
    }

    protected TextView addText(String text) {
        TextView textView = ViewFactory.createTextViewSp(getContext(), text, 0xFF333333, Gravity.CENTER, false, 14);
        mContentLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    protected Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        mContentLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every subclass button handler ends up here, which keeps DialogManager's record in step
        // with what is on screen.
        DialogManager.getInstance().removeDialog(this);
    }

    //关闭弹窗但不通知DialogManager.
    public void dismissWithoutNotify() {
        super.dismiss();
    }
}
