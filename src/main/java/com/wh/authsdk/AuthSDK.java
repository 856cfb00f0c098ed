/*
 * Enforces the real-name and play-time rules while the host game runs. init registers lifecycle
 * callbacks that track open activities. On each resume, unless the VS flag is set, sync is
 * scheduled on the main thread; it may fetch server state and then run check, which picks a dialog
 * from the cached AuthInfoBean: a visitor tip, a third-party auth offer, the real-name form, or a
 * minor's remaining-time countdown. The countdown runs on a Timer and posts the time-over dialog
 * to the main handler, and that dialog's listener exits the process. After the first sync, later
 * resumes only reshow the last dialog recorded by DialogManager.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 用于提供给接入方调用的工具类
 */
public class AuthSDK {

    /**
     * Milliseconds in one second; also serves as the Timer period and converts the server's
     * millisecond time in RemainTimeBean.
     */
    public static final long SECOND = 1000;
    private static volatile AuthSDK mInstance;
    private Timer mTimer;
    private Handler mHandler;
    private Context mContext;
    /**
     * Seconds a minor has left, set from the server reply and decremented once per second by the
     * Timer thread.
     */
    private long mRemainingSeconds;
    /**
     * Activities in the order they were added; the last one hosts dialogs.
     */
    private List<Activity> mActivityList = new ArrayList<>();
    /**
     * True until the first sync task runs; after that, onResume calls resumeDlg instead of sync.
     */
    private boolean mNeedSync = true;
    /**
     * Set when sync schedules its task and not reset anywhere here, so sync posts that task at
     * most once.
     */
    private boolean mReq = false;
    /**
     * Stops startCountDown from creating a second Timer; cancelCountDown clears it.
     */
    private boolean mTimerRunning = false;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    //取消倒计时.
    private void cancelCountDown() {
        if (mTimer != null && mTimerRunning) {
            mTimerRunning = false;
            mTimer.cancel();
        }
    }

    private void check() {
        // The recorded dialog is cleared first, so resumeDlg does not bring back a stale one after
        // check picks a new path.
        DialogManager.getInstance().clearCurrentDialogClass();
        if (!needAuth()) {
            return;
        }
        // Order of cases: no cached auth leads to the third-party offer if one is available,
        // otherwise the visitor tip; a status that is not OK leads to the real-name form; an OK
        // minor leads to the time check; an OK adult needs nothing.
        AuthInfoBean authInfoBean = AuthInfoBean.fromJson(AuthPreferences.getInstance().getAuthInfo());
        if (authInfoBean == null) {
            if (supportThirdAuth()) {
                // queryAuthInfo writes the third-party info before returning, so the read on the
                // next line can see it.
                AuthProviderHelper.queryAuthInfo();
                AuthInfoBean thirdAuthInfoBean = AuthInfoBean.fromJson(AuthPreferences.getInstance().getThirdAuthInfo());
                if (thirdAuthInfoBean != null) {
                    showUseThirdAuthTipDlg(thirdAuthInfoBean);
                    return;
                }
            }
            showAuthTipDlg();
        } else if (!authInfoBean.isStatusOk()) {
            showAuthDlg();
        } else {
            if (!authInfoBean.isAdultByAuthOrAge()) {
                checkTeenagerGameTime();
            }
        }
    }

    private void checkRemainTime(RemainTimeBean remainTimeBean) {
        // A null reply and a time-over flag both end in the time-over dialog.
        if (remainTimeBean == null || remainTimeBean.isTimeOver()) {
            showAdultTimeOverDlg();
        } else {
            mRemainingSeconds = remainTimeBean.getRemainingSeconds();
            startCountDown();
        }
    }

    private Activity getContext() {
        LogUtil.log("AuthSDK", mActivityList);
        if (mActivityList.isEmpty()) {
            return null;
        }
        // The most recently added activity is the one used as dialog context.
        return mActivityList.get(mActivityList.size() - 1);
    }

    public static AuthSDK getInstance() {
        synchronized (AuthSDK.class) {
            if (mInstance == null) {
                mInstance = new AuthSDK();
            }
        }
        return mInstance;
    }

    private boolean isInstall(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        try {
            Context context = getContext();
            // If getContext returned null, the call throws, and the catch reports the package as
            // not installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    private boolean needAuth() {
        String respStr = AuthPreferences.getInstance().getGameNeedAuth();
        // Any stored value other than NO_NEED_AUTH, including null, means auth is required.
        return respStr == null || !TextUtils.equals(respStr, AuthInfoBean.NO_NEED_AUTH);
    }

    //onResume监听回调，用来判断再次回到接入方游戏时的处理逻辑.
    private void onResume(final Activity activity) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mNeedSync) {
                    sync();
                } else {
                    resumeDlg();
                }
            }
        };
        // Delayed 600 ms on the main handler; sync then waits a further 500 ms before reading the
        // cache.
        HandlerUtils.postDelayed(mHandler, runnable, 600);
    }

    private void onUseThird(Context context, final AuthInfoBean authInfoBean) {
        DialogManager.getInstance().clearCurrentDialogClass();
        ToastUtil.show(context, String.format("%s%s", "虫虫助手", "快速认证成功，正在开始游戏~"));
        // The third-party result is stored as the main auth info, so later checks treat the user
        // as authenticated.
        AuthPreferences.getInstance().setAuthInfo(authInfoBean.toJson());
        if (!authInfoBean.isAdultByAuthOrAge()) {
            checkTeenagerGameTime();
        }
    }

    //再次回到接入方游戏从而触发dialog的展示.
    private void resumeDlg() {
        // Only a recorded dialog that is no longer showing is rebuilt; one still on screen is left
        // alone.
        Class lastDialog = DialogManager.getInstance().getCurrentDialogClass();
        if (lastDialog != null) {
            Dialog dialog = DialogManager.getInstance().getDialogByClass(getContext(), lastDialog);
            if (dialog != null && dialog.isShowing()) {
                return;
            }

            DialogManager.getInstance().clearCurrentDialogClass();
            if (lastDialog == RealNameDialog.class) {
                showAuthDlg();
            } else if (lastDialog == AuthTipDialog.class) {
                showAuthTipDlg();
            } else if (lastDialog == TimeOverDialog.class) {
                showAdultTimeOverDlg();
            } else if (lastDialog == ThirdAuthDialog.class) {
                AuthInfoBean authInfoBean = AuthInfoBean.fromJson(AuthPreferences.getInstance().getThirdAuthInfo());
                if (authInfoBean != null) {
                    showUseThirdAuthTipDlg(authInfoBean);
                } else {
                    // Without cached third-party info, the real-name form opens without the
                    // third-party option.
                    showAuthDlg(null);
                }
            }
        }
    }

    //显示游戏时间超限提示.
    private void showAdultTimeOverDlg() {
        final Activity context = getContext();
        // With no live activity to host the dialog, the process exits at once.
        if (context == null || context.isFinishing()) {
            System.exit(-1);
            return;
        }

        String teenagerNotice = AuthPreferences.getInstance().getTeenagerNotice();
        if (TextUtils.isEmpty(teenagerNotice)) {
            teenagerNotice = "根据未成年人防沉迷保护法，您今日不允许进行登陆，您可在周五，周六，周日及节假日20:00-21:00进行游戏。";
        }
        DialogManager.getInstance().showSimpleDialog(context, teenagerNotice, new TimeOverDialog.TimeOverListener() {
            @Override
            public void onTimeOver() {
                System.exit(-1);
            }
        });
    }

    //显示实名认证弹窗.
    private void showAuthDlg() {
        AuthInfoBean useThirdAuthInfo = supportThirdAuth() ? AuthInfoBean.fromJson(AuthPreferences.getInstance().getThirdAuthInfo()) : null;
        showAuthDlg(useThirdAuthInfo);
    }

    private void showAuthDlg(final AuthInfoBean authInfoBean) {
        final Activity context = getContext();
        if (context == null || context.isFinishing()) {
            return;
        }
        // The boolean turns on the third-party option only when a bean was supplied, and its click
        // handler passes that bean to onUseThird.
        DialogManager.getInstance().showRealNameDialog(context, authInfoBean != null, new RealNameDialog.AdultResultListener() {
            @Override
            public void onResult(boolean adult) {
                DialogManager.getInstance().clearCurrentDialogClass();
                // A minor result starts the remaining-time check; an adult result only clears the
                // dialog record.
                if (!adult) {
                    checkTeenagerGameTime();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUseThird(context, authInfoBean);
            }
        });
    }

    //显示暂未实名提示.
    private void showAuthTipDlg() {
        Activity context = getContext();
        if (context == null || context.isFinishing()) {
            return;
        }

        String visitAuthNotice = AuthPreferences.getInstance().getVisitorNotice();
        if (TextUtils.isEmpty(visitAuthNotice)) {
            visitAuthNotice = "游客（未实名用户）请完成实名认证才可游戏。";
        }
        DialogManager.getInstance().showContentDialog(context, visitAuthNotice, new AuthTipDialog.AuthTipListener() {
            @Override
            public void onExit() {
                System.exit(-1);
            }

            @Override
            public void onAuth() {
                // Goes through showAuthDlg() so the third-party option is offered again when
                // supported.
                showAuthDlg();
            }
        });
    }

    private void showTeenagerGameTimeByAuthForNotAdult() {
        if (!needAuth()) {
            return;
        }

        AuthInfoBean authInfoBean = AuthInfoBean.fromJson(AuthPreferences.getInstance().getAuthInfo());
        if (authInfoBean != null && authInfoBean.isStatusOk() && !authInfoBean.isAdultByAuthOrAge()) {
            checkTeenagerGameTime();
        }
    }

    //显示使用第三方认证提示.
    private void showUseThirdAuthTipDlg(final AuthInfoBean authInfoBean) {
        final Activity context = getContext();
        if (context == null || context.isFinishing()) {
            return;
        }

        DialogManager.getInstance().showTwoButtonDialog(context,
                String.format("游客（未实名用户）请完成实名认证才可游戏。\n当前游戏已接入%s快速认证服务。如果您%s通过了国家网络防沉迷实名认证系统的真实认证，此服务可帮助您:", "虫虫助手", TextUtils.isEmpty("虫虫助手") ? "" : "已经在虫虫助手"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAuthDlg(authInfoBean);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUseThird(context, authInfoBean);
                    }
                });
    }

    //开始倒计时.
    private void startCountDown() {
        if (mTimerRunning) {
            return;
        }

        mTimerRunning = true;
        mTimer = new Timer();
        // The first run has delay 0, so one second is taken off at once; with 3 remaining the
        // count goes 2, 1, 0 at 0, 1 and 2 seconds, and the dialog is posted at about 2 seconds.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mRemainingSeconds--;
                if (mRemainingSeconds < 1) {
                    HandlerUtils.post(mHandler, new Runnable() {
                        @Override
                        public void run() {
                            showAdultTimeOverDlg();
                        }
                    });
                    // Cancelling from inside the task stops all further runs of this Timer.
                    cancelCountDown();
                }
            }
        }, 0, SECOND);
    }

    //是否支持第三方认证.
    private boolean supportThirdAuth() {
        // Needs both the preference flag and the recorded package to be installed.
        return AuthPreferences.getInstance().isUseThird() && isInstall(AuthPreferences.getInstance().getFramePkg());
    }

    //进入前台同步本地认证缓存与服务器数据.
    private void sync() {
        try {
            //检查弹窗的显示情况.
            BaseDialog firstDialog = DialogManager.getInstance().getFirstDialog(getContext());
            LogUtil.log("AuthSDK", firstDialog);
            if (firstDialog.isShowing()) {
                return;
            }
        } catch (Exception e) {
        }

        if (mReq) {
            return;
        }

        mReq = true;

        HandlerUtils.postDelayed(mHandler, new Runnable() {
            @Override
            public void run() {
                AuthInfoBean authInfoBean = AuthInfoBean.fromJson(AuthPreferences.getInstance().getAuthInfo());
                // The server is asked only when the cache is missing, not OK, or belongs to a
                // minor; an authenticated adult only turns off further syncs.
                if (authInfoBean == null || !authInfoBean.isStatusOk() || !authInfoBean.isAdultByAuthOrAge()) {
                    mNeedSync = false;
                    syncGameAuthInfo();
                } else {
                    mNeedSync = false;
                }
            }
        }, 500);
    }

    //同步服务端防沉迷信息.
    private void syncGameAuthInfo() {
        SyncAuthRequest request = new SyncAuthRequest(mContext);
        request.setCallback(new BaseRequest.RequestCallback() {
            @Override
            public void onFailure(int resultCode, String resultMsg) {
                ToastUtil.show(mContext, resultMsg);
                // On failure the message is shown and check still runs against whatever is cached.
                check();
            }

            @Override
            public void onSuccess(Object response) {
                check();
            }
        });
        request.request();
    }

    //请求防沉迷倒计时.
    public void checkTeenagerGameTime() {
        // Built with the stored application context, not the current activity.
        RemainTimeRequest requestRemainTime = new RemainTimeRequest(mContext);
        requestRemainTime.setCallback(new BaseRequest.RequestCallback() {
            @Override
            public void onFailure(int resultCode, String resultMsg) {
                showAdultTimeOverDlg();
            }

            @Override
            public void onSuccess(Object response) {
                checkRemainTime((RemainTimeBean) response);
            }
        });
        requestRemainTime.request();
    }

    //返回接入方游戏当前Activity的Context，用来为AuthSDK内的dialog提供Context上下文.
    public Context getCurrentContext() {
        Context context = getContext();
        if (context == null) {
            // Falls back to the application context when no activity is tracked.
            context = mContext;
        }
        return context;
    }

    //初始化AuthSDK以监听OnResume方法.
    public void init(Context context) {
        mContext = context;
        // A main-looper handler, so Timer and delayed tasks post their dialog work onto the main
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added on creation and again on resume if missing, so one created
                // before init is picked up when it resumes.
                if (!mActivityList.contains(activity)) {
                    mActivityList.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                if (!mActivityList.contains(activity)) {
                    mActivityList.add(activity);
                }

                // In VS mode the activity is still tracked, but no checks run.
                if (AuthApplication.getIns().isVs()) {
                    return;
                }

                onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivityList.remove(activity);
                // Dialogs tied to the destroyed activity are dismissed so none outlives its
                // window.
                DialogManager.getInstance().dismissForContext(activity);
            }
        };

        // Registration happens only when the application context is an Application; otherwise no
        // activity is tracked and getContext returns null.
        if (context.getApplicationContext() instanceof Application) {
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }
}
