/*
 * Offers a choice between manual auth and quick auth. Either button closes the dialog and then
 * calls its own listener.
 */
package com.wh.authsdk;

import android.content.Context;
import android.view.View;

/*
 * 第三方快速认证提示弹窗
 */
public class ThirdAuthDialog extends BaseDialog {
    /**
     * Both listeners must be set before the dialog is shown, because the click handlers call them
     * without null checks.
     */
    private View.OnClickListener mCancelListener;
    private View.OnClickListener mSureListener;

    public ThirdAuthDialog(Context context, String content) {
        super(context);
        addText(content);
        addButton("手动实名认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCancelListener.onClick(v);
            }
        });
        addButton("快速认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mSureListener.onClick(v);
            }
        });
    }

    public void setCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    public void setSureListener(View.OnClickListener listener) {
        mSureListener = listener;
    }
}
