/*
 * Wraps an android Dialog that a subclass builds lazily: the first show() calls onCreateDialog
 * with the stored context and theme, and every later show() reuses that same Dialog. Until then
 * dialog is null, so isShowing returns false and dismiss does nothing.
 */
package com.lorderel.profyteacher.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class BaseDialog {
    protected Dialog dialog;
    private Context mContext;
    private int mThemeResId;
    /**
     * Set after the first creation so later show() calls skip onCreateDialog.
     */
    private boolean mCreated;
    private DialogInterface.OnDismissListener mDismissListener;

    public BaseDialog(Context context) {
        this(context, 0);
    }

    public BaseDialog(Context context, int themeResId) {
        mContext = context;
        mThemeResId = themeResId;
    }

    protected abstract Dialog onCreateDialog(Context context, int themeResId);

    public void show() {
        if (!mCreated) {
            dialog = onCreateDialog(mContext, mThemeResId);
            if (mDismissListener != null) {
                dialog.setOnDismissListener(mDismissListener);
            }
            mCreated = true;
        }
        dialog.show();
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (dialog != null) {
            // Any exception thrown by Dialog.dismiss is caught and dropped here.
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Before creation the listener is held in mDismissListener and attached in show(); afterwards
     * it goes straight onto the Dialog.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (dialog != null) {
            dialog.setOnDismissListener(dismissListener);
        } else {
            mDismissListener = dismissListener;
        }
    }
}
