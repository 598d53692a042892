/*
 * Builds a small waiting dialog from the WaitingAlertDialog style and dialog_loading layout,
 * centered with the background dimmed to 0.2. The two createLoadingDialog factories return it
 * unshown, while show() fills the message and displays it at once; setLoadingText can fill the
 * message later.
 */
package com.peltanix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralalin.desafinado.R;

public class LoadingDialog extends Dialog {
    public static LoadingDialog createLoadingDialog(Context context) {

        LoadingDialog waittingAlert = new LoadingDialog(context, R.style.WaitingAlertDialog);
        waittingAlert.setTitle("");
        // The layout must contain view152, which every text method looks up.
        waittingAlert.setContentView(R.layout.dialog_loading);
        waittingAlert.setCancelable(false);
        waittingAlert.setOnCancelListener(null);
        // getAttributes() returns the window's live parameters, and setAttributes() applies the
        // gravity and dim changes to the window.
        waittingAlert.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = waittingAlert.getWindow().getAttributes();
        lp.dimAmount=0.2f;
        waittingAlert.getWindow().setAttributes(lp);
        return waittingAlert;
    }

    /**
     * Although setCancelable(false) is called, setCanceledOnTouchOutside(true) makes the dialog
     * cancelable again, so the back key or a touch outside cancels it and calls listener.
     */
    public static LoadingDialog createLoadingDialog(Context context,DialogInterface.OnCancelListener listener) {

        LoadingDialog waittingAlert = new LoadingDialog(context, R.style.WaitingAlertDialog);
        waittingAlert.setTitle("");
        waittingAlert.setContentView(R.layout.dialog_loading);
        waittingAlert.setCancelable(false);
        waittingAlert.setCanceledOnTouchOutside(true);
        waittingAlert.setOnCancelListener(listener);
        waittingAlert.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = waittingAlert.getWindow().getAttributes();
        lp.dimAmount=0.2f;
        waittingAlert.getWindow().setAttributes(lp);

        return waittingAlert;
    }

    private LoadingDialog(Context context) {
        super(context);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * A null or empty text leaves the view as it was; a non-empty one also makes view152 visible,
     * which matters after show() hid it.
     */
    public void setLoadingText(String content) {
        if (content != null && content.length() > 0) {
            findViewById(R.id.view152).setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.view152);
            textView.setText(content);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * setContentView must come before findViewById; an empty message hides view152 so no blank
     * line takes space.
     */
    public static LoadingDialog show(Context context, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.WaitingAlertDialog);
        dialog.setTitle("");
        dialog.setContentView(R.layout.dialog_loading);
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.view152).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.view152);

            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        return dialog;
    }

}
