/*
 * Shows a first-use dialog built from a layout with cancel and agree buttons plus two protocol
 * links. BaseDialog.show triggers onCreateDialog, which inflates the layout and wires the clicks:
 * cancel and agree dismiss the dialog before calling the matching ProtocolClickListener method,
 * while the links open TextActivity with 1 or 2 and leave the dialog open. show then resizes the
 * window.
 */
package com.lorderel.profyteacher.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.login.TextActivity;
import com.lorderel.profyteacher.utils.ScreenUtils;

/**
 * 首次使用弹窗，隐私政策和用户服务协议
 */

public class ProtocolDialog extends BaseDialog {

    private View rootView;
    private ProtocolClickListener mProtocolClickListener;

    /**
     * protocolClickListener must be non-null, since both buttons call it without checking.
     */
    public ProtocolDialog(Context context, ProtocolClickListener protocolClickListener) {
        super(context);
        this.mProtocolClickListener = protocolClickListener;
    }

    @Override
    protected Dialog onCreateDialog(final Context context, int themeResId) {
        rootView = LayoutInflater.from(context).inflate(R.layout.first_hint_private_dialog, null);
        rootView.findViewById(R.id.first_hint_private_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mProtocolClickListener.onCancelClick();
            }
        });
        rootView.findViewById(R.id.first_hint_private_ok_2_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mProtocolClickListener.onAgreedClick();
            }
        });
        rootView.findViewById(R.id.first_hint_private_protocol_1_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextActivity.start(context, 1);
            }
        });
        rootView.findViewById(R.id.first_hint_private_protocol_2_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextActivity.start(context, 2);
            }
        });

        // Not cancelable, so back and outside touches cannot close it; only the two buttons do.
        return new AlertDialog.Builder(context).setCancelable(false).setView(rootView).create();
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show() because dialog is null until the first show creates it; the
        // width becomes 300 dp in pixels and the height wraps the content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtils.dp2Px(dialog.getContext(), 300);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    public interface ProtocolClickListener {
        void onAgreedClick();

        void onCancelClick();
    }
}
