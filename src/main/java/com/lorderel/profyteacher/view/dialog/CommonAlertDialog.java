/*
 * Builds an AppCompat alert dialog from values collected by a fluent Builder. Callers chain
 * setters on CommonAlertDialog.Builder, call build(), then show(); BaseDialog.show invokes
 * onCreateDialog once, which copies the title, message, cancelable flag, button labels and
 * optional custom view into an AlertDialog.Builder. Button clicks are forwarded to the caller's
 * ClickListener objects held by the same Builder.
 */
package com.lorderel.profyteacher.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class CommonAlertDialog extends BaseDialog {

    private Builder builder;

    /**
     * Only the context reaches BaseDialog, so the theme id is always 0; onCreateDialog does not
     * read themeResId anyway.
     */
    private CommonAlertDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected Dialog onCreateDialog(Context context, int themeResId) {
        // The local builder is an AlertDialog.Builder and shadows the field; this.builder and
        // CommonAlertDialog.this.builder name the caller's Builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(this.builder.title)
                .setMessage(this.builder.message)
                .setCancelable(this.builder.cancelable)
                .setPositiveButton(this.builder.positiveBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is looked up at click time; a null listener just means no
                        // callback for this button.
                        if (CommonAlertDialog.this.builder.positiveClickListener != null) {
                            CommonAlertDialog.this.builder.positiveClickListener.onClick();
                        }
                    }
                })
                .setNegativeButton(this.builder.negativeBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CommonAlertDialog.this.builder.negativeClickListener != null) {
                            CommonAlertDialog.this.builder.negativeClickListener.onClick();
                        }
                    }
                });
        // Without a custom view the dialog shows only the title, message and buttons.
        if (this.builder.view != null) {
            builder.setView(this.builder.view);
        }

        return builder.create();
    }

    public interface ClickListener {
        void onClick();
    }

    public static final class Builder {
        private Context context;
        private String title;
        private String message;
        private String negativeBtn;
        private String positiveBtn;
        /**
         * Defaults to false, so unless setCancelable(true) is called the back key and outside
         * touches do not close the dialog.
         */
        private boolean cancelable;
        private View view;

        private ClickListener negativeClickListener;
        private ClickListener positiveClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resource-id overloads resolve the string through context at call time, so the Builder
         * stores only plain strings.
         */
        public Builder setTitle(int resId) {
            this.title = context.getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setNegativeButton(String btn, ClickListener clickListener) {
            negativeBtn = btn;
            this.negativeClickListener = clickListener;
            return this;
        }

        public Builder setNegativeButton(int resId, ClickListener clickListener) {
            negativeBtn = context.getString(resId);
            this.negativeClickListener = clickListener;
            return this;
        }

        public Builder setPositiveButton(String btn, ClickListener clickListener) {
            positiveBtn = btn;
            this.positiveClickListener = clickListener;
            return this;
        }

        public Builder setPositiveButton(int resId, ClickListener clickListener) {
            positiveBtn = context.getString(resId);
            this.positiveClickListener = clickListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Each call wraps this same Builder, so setters called after build() but before the first
         * show() still take effect.
         */
        public CommonAlertDialog build() {
            return new CommonAlertDialog(this);
        }
    }
}
