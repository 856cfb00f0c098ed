/*
 * Gate dialog for a user who has not verified a real name. Each of its two buttons closes the
 * dialog and then passes the choice to the listener.
 */
package com.wh.authsdk;

import android.content.Context;
import android.view.View;

/*
 * 游客(未实名)提示弹窗
 */
public class AuthTipDialog extends BaseDialog {
    /**
     * Must be set before a button is pressed, because both click handlers call it without a null
     * check.
     */
    private AuthTipListener mListener;

    public interface AuthTipListener {
        void onExit();

        void onAuth();
    }

    public AuthTipDialog(Context context, String content) {
        super(context);
        addText(content);
        addButton("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also removes the dialog from DialogManager through
                // BaseDialog.dismiss.
                dismiss();
                mListener.onExit();
            }
        });
        addButton("实名认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onAuth();
            }
        });
    }

    public void setListener(AuthTipListener listener) {
        mListener = listener;
    }
}
