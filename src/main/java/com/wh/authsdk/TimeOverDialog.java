/*
 * Single-button dialog that closes itself and tells the listener the play time is over.
 */
package com.wh.authsdk;

import android.content.Context;
import android.view.View;

/*
 * 游戏时间超限提示弹窗
 */
public class TimeOverDialog extends BaseDialog {
    /**
     * Must be set before the button is pressed.
     */
    private TimeOverListener mListener;

    public interface TimeOverListener {
        void onTimeOver();
    }

    public TimeOverDialog(Context context, String content) {
        super(context);
        addText(content);
        addButton("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onTimeOver();
            }
        });
    }

    public void setListener(TimeOverListener listener) {
        mListener = listener;
    }
}
