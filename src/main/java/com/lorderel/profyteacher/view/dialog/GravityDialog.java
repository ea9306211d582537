package com.lorderel.profyteacher.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A Dialog that shows a custom view at a given gravity (for example a bottom sheet), with the
 * window size, animation and cancel behaviour set through BaseBuilder. The window has no title and
 * a transparent background without padding, so the view's own background is what shows.
 */
public class GravityDialog extends Dialog {

    /**
     * Instances come only from BaseBuilder.build(Context).
     */
    private GravityDialog(Context context, BaseBuilder<?> builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.dialogView);
        // Order matters: Dialog.setCanceledOnTouchOutside(true) also turns cancelable back on,
        // so cancelable(false) with cancelOnTouchOutside(true) closes on an outside touch (and on
        // back). With both false, only dismiss() closes it.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelOnTouchOutside);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = builder.layoutWidth;
        params.height = builder.layoutHeight;
        params.gravity = builder.gravity;
        window.setAttributes(params);
        // 0 means no animation style was given, so the theme's default window animation stays.
        if (builder.animation != 0) {
            window.setWindowAnimations(builder.animation);
        }
    }

    /**
     * The type parameter lets a subclass builder keep its own type through the chained setters.
     * Defaults: WRAP_CONTENT in both directions, centred, no animation style, and cancelable by
     * back press and by an outside touch, as a plain Dialog is.
     */
    public static class BaseBuilder<T extends BaseBuilder<T>> {
        private View dialogView;
        private int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int gravity = Gravity.CENTER;
        private int animation;
        private boolean cancelable = true;
        private boolean cancelOnTouchOutside = true;

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        public T dialogView(View dialogView) {
            this.dialogView = dialogView;
            return self();
        }

        /**
         * A size in px, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT.
         */
        public T layoutWidth(int layoutWidth) {
            this.layoutWidth = layoutWidth;
            return self();
        }

        public T layoutHeight(int layoutHeight) {
            this.layoutHeight = layoutHeight;
            return self();
        }

        /**
         * A Gravity constant such as Gravity.BOTTOM.
         */
        public T gravity(int gravity) {
            this.gravity = gravity;
            return self();
        }

        /**
         * A style resource holding the window's enter and exit animations.
         */
        public T animation(int animation) {
            this.animation = animation;
            return self();
        }

        public T cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return self();
        }

        public T cancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return self();
        }

        /**
         * Builds the dialog without showing it. dialogView must be set.
         */
        public Dialog build(Context context) {
            return new GravityDialog(context, this);
        }
    }
}
