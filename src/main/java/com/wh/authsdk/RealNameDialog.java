/*
 * Collects a real name and an ID number, sends them with AddSdkAuthRequest and reports whether the
 * verified user is an adult. The dialog stays open, showing a toast, on empty input, a rejected
 * verification or a network error. Only an accepted result dismisses it and calls the result
 * listener. An optional extra button closes the dialog and hands control to the third-party
 * listener instead.
 */
package com.wh.authsdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/*
 * 实名认证弹窗: 输入真实姓名与身份证号
 */
public class RealNameDialog extends BaseDialog {
    /**
     * Must be set before a verification can succeed, because onSuccess calls it without a null
     * check.
     */
    private AdultResultListener mResultListener;
    /**
     * Used only when showUseThird was true at construction, and must be set before that button is
     * clicked.
     */
    private View.OnClickListener mUseThirdListener;
    private final EditText mNameEdit;
    private final EditText mIdCardEdit;

    public interface AdultResultListener {
        void onResult(boolean adult);
    }

    public RealNameDialog(Context context, boolean showUseThird) {
        super(context);
        addText("根据国家相关规定，游戏用户需进行实名认证");
        float radius = DisplayUtils.getInstance().dpToPx(4);
        mNameEdit = ViewFactory.createEditText(context, false, "请输入真实姓名", 0xFFCACACA, 0xFF3F8CFF, radius);
        mIdCardEdit = ViewFactory.createEditText(context, false, "请输入身份证号", 0xFFCACACA, 0xFF3F8CFF, radius);
        mContentLayout.addView(mNameEdit);
        mContentLayout.addView(mIdCardEdit);
        addButton("提交认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        if (showUseThird) {
            addButton("快速认证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mUseThirdListener.onClick(v);
                }
            });
        }
    }

    private void submit() {
        // Input made only of whitespace trims to empty and is rejected below without sending a
        // request.
        String realName = mNameEdit.getText().toString().trim();
        String idCardNumber = mIdCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCardNumber)) {
            ToastUtil.show(getContext(), "请输入真实姓名和身份证号");
            return;
        }
        AddSdkAuthRequest request = new AddSdkAuthRequest(getContext(), realName, idCardNumber);
        request.setCallback(new BaseRequest.RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                // On success the callback data is expected to be an AuthInfoBean or null.
                AuthInfoBean authInfoBean = (AuthInfoBean) response;
                if (authInfoBean == null || !authInfoBean.isStatusOk()) {
                    // A null bean or a blank message falls back to the generic failure text.
                    String msg = authInfoBean == null ? null : authInfoBean.getAuthMsg();
                    ToastUtil.show(getContext(), TextUtils.isEmpty(msg) ? "实名认证失败" : msg);
                    return;
                }
                dismiss();
                mResultListener.onResult(authInfoBean.isAdultByAuthOrAge());
            }

            @Override
            public void onFailure(int resultCode, String resultMsg) {
                // Also covers ERROR_RESULT, whose data is the network error message.
                ToastUtil.show(getContext(), resultMsg);
            }
        });
        request.request();
    }

    public void setResultListener(AdultResultListener listener) {
        mResultListener = listener;
    }

    public void setUseThirdListener(View.OnClickListener listener) {
        mUseThirdListener = listener;
    }
}
