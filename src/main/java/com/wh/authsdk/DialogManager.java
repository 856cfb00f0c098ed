/*
 * Keeps one shared record of the SDK's dialogs, grouped per Context under the context's
 * toString(). Each public show method builds a specific dialog, attaches its listeners and passes
 * it to showDialog. showDialog skips finishing Activities, lists the dialog once for its context,
 * shows it and remembers its class as the current one. The lookup methods read those lists, while
 * dismissAll, dismissForContext and removeDialog take entries out again.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DialogManager {

    /**
     * Keys are Context toString() strings, even though the map is declared with Object keys. Each
     * list holds its dialogs in the order they were shown.
     */
    private Map<Object, List<Dialog>> dialogsByKey = new HashMap<>();

    /**
     * Holds the class of the last dialog passed to showDialog, even one that was already listed.
     * dismissAll and clearCurrentDialogClass reset it to null.
     */
    private Class currentDialogClass;

    private static volatile DialogManager instance;

    private DialogManager() { }

    private void showDialog(Context context, BaseDialog alertDialog) {
        // Shows and records nothing for a finishing Activity.
        if (isActivityFinishing(context))
            return;

        List<Dialog> dialogs = getDialogList(context);
        // The contains check stops a dialog instance that is already listed from being added or
        // shown twice. The current class is still updated either way.
        if (!dialogs.contains(alertDialog)) {
            dialogs.add(alertDialog);
            alertDialog.show();
        }
        currentDialogClass = alertDialog.getClass();
    }

    private List<Dialog> getDialogList(Context context) {
        // Lookups with the same Context object reach the same list. When no list exists, an empty
        // one is created and stored, so even read-only lookups leave an entry in the map.
        String key = context.toString();
        List<Dialog> dialogs = dialogsByKey.get(key);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            dialogsByKey.put(key, dialogs);
        }
        return dialogs;
    }

    public static DialogManager getInstance() {

        // Double-checked locking on the volatile field creates exactly one instance, even when
        // threads race.
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }

        return instance;
    }

    public static boolean isActivityFinishing(Context context) {
        // Activity is itself a ContextWrapper, hence the exclusion. Any other wrapper is unwrapped
        // exactly one level so that a wrapped Activity can still be detected. A context that is
        // not an Activity counts as not finishing.
        if (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isFinishing();

    }

    public void dismissAll() {
        Collection<List<Dialog>> dialogLists = dialogsByKey.values();
        for (List<Dialog> dialogs : dialogLists) {
            if (dialogs != null) {
                try {
                    Iterator<Dialog> iterator = dialogs.iterator();
                    while (iterator.hasNext()) {
                        Dialog dialog = iterator.next();
                        if (dialog != null) {
                            try {
                                // BaseDialog instances are closed through dismissWithoutNotify,
                                // and every other Dialog type uses plain dismiss.
                                if (dialog instanceof BaseDialog) {
                                    ((BaseDialog) dialog).dismissWithoutNotify();
                                } else {
                                    dialog.dismiss(); // also dismiss other type of dialogs
                                }
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                        // Removing through the iterator empties each list during the loop without
                        // a ConcurrentModificationException. A failed dismiss is swallowed, so the
                        // entry is still removed. The emptied lists stay in the map.
                        iterator.remove();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        clearCurrentDialogClass();
    }

    public void dismissForContext(Context context) {
        String key = context.toString();
        List<Dialog> dialogs = dialogsByKey.get(key);
        if (dialogs != null) {
            Iterator<Dialog> iterator = dialogs.iterator();
            while (iterator.hasNext()) {
                Dialog dialog = iterator.next();
                try {
                    // The entry is removed before dismiss is called. Afterwards the whole key is
                    // dropped from the map, unlike in dismissAll.
                    iterator.remove();
                    dialog.dismiss();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        dialogsByKey.remove(key);
    }

    public <Dlg extends BaseDialog> Dlg getFirstDialog(Context context) {
        List<Dialog> dialogs = getDialogList(context);
        // Returns the earliest-shown dialog still listed, or null if there is none. The cast is
        // unchecked, so a mismatched type fails with ClassCastException where the result is
        // assigned.
        for (Dialog dialog : dialogs) {
                return (Dlg) dialog;
        }
        return null;
    }

    public <Dlg extends BaseDialog> Dlg getDialogByClass(Context context, Class dialogClass) {
        List<Dialog> dialogs = getDialogList(context);
        for (Dialog dialog : dialogs) {
            // The class must match exactly, so instances of subclasses of dialogClass are not
            // returned.
            if (dialog.getClass().equals(dialogClass)) {
                return (Dlg) dialog;
            }
        }
        return null;
    }

    public Class getCurrentDialogClass() {
        return this.currentDialogClass;
    }


    public void removeDialog(BaseDialog dialog) {
        Collection<List<Dialog>> dialogLists = dialogsByKey.values();
        for (List<Dialog> dialogs : dialogLists) {
            // Takes the dialog out of every context's list. Lists left empty stay in the map.
            dialogs.remove(dialog);
        }
    }

    public void clearCurrentDialogClass() {
        currentDialogClass = null;
    }



    /**
     * Each show method constructs a fresh dialog, so repeated calls show new instances. The
     * contains check in showDialog guards only against re-showing the same instance.
     */
    public void showSimpleDialog(Context ctx, String content, TimeOverDialog.TimeOverListener listener) {
        TimeOverDialog dialog = new TimeOverDialog(ctx, content);
        dialog.setListener(listener);
        showDialog(ctx, dialog);
    }

    public void showRealNameDialog(Context ctx, boolean showUseThird, RealNameDialog.AdultResultListener listener , View.OnClickListener sure){
        RealNameDialog dialog = new RealNameDialog(ctx, showUseThird);
        dialog.setResultListener(listener);
        dialog.setUseThirdListener(sure);
        showDialog(ctx, dialog);
    }

    public void showContentDialog(Context ctx, String content, AuthTipDialog.AuthTipListener listener) {
        AuthTipDialog dialog = new AuthTipDialog(ctx, content);
        dialog.setListener(listener);
        showDialog(ctx, dialog);
    }

    public void showTwoButtonDialog(Context ctx, String content, View.OnClickListener cancel, View.OnClickListener sure){
        ThirdAuthDialog dialog = new ThirdAuthDialog(ctx, content);
        dialog.setCancelListener(cancel);
        dialog.setSureListener(sure);
        showDialog(ctx, dialog);
    }
}
