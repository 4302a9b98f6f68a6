/*
 * Shows a two-button logout confirmation in a transparent dialog; either button dismisses the
 * dialog first and then reports the choice to an optional listener.
 */
package com.dornero.tv.personcenter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dornero.tv.R;

/**
 * 退出登录对话框
 */
public class LogoutDialog extends Dialog {
    public interface LogoutDialogListener {
        void onConfirmClick();

        void onNegativeClick();
    }

    /**
     * Read at click time, so it can be set after construction; when it is null, a click only
     * dismisses the dialog.
     */
    private LogoutDialogListener mListener;

    private Button mConfirm;
    private Button mNegative;

    public void setListener(LogoutDialogListener listener) {
        mListener = listener;
    }

    /**
     * Inflates the layout and wires both buttons in the constructor, so they work as soon as the
     * dialog exists.
     */
    public LogoutDialog(Context context) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.logout_dialog);

        mConfirm = (Button) findViewById(R.id.logout_confirm);
        mNegative = (Button) findViewById(R.id.logout_negative);

        mConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogoutDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onConfirmClick();
                }
            }
        });

        mNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogoutDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onNegativeClick();
                }
            }
        });
    }

}
