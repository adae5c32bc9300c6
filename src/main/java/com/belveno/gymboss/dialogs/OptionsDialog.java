/*
 * Dialog fragment showing a two-button confirmation, configured through chained setters before
 * show. Each button dismisses the dialog and then calls its own listener, if one is set. Unset
 * button labels fall back to the system OK and Cancel strings, and an unset title falls back to
 * the app name. Nothing is saved to instance state, so a dialog recreated by the system comes back
 * without its message, custom labels or listeners.
 */
package com.belveno.gymboss.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belveno.gymboss.R;
import com.belveno.gymboss.app.App;

public class OptionsDialog extends DialogFragment {

    private String messageText;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private int title = -1;
    private String textBtnOk;
    private String textBtnCancel;

    public OptionsDialog() {
    }

    public void show(FragmentManager fragmentManager) {
        // An IllegalStateException from the fragment manager, such as showing after the state was
        // saved, is printed and swallowed, so in that case the dialog simply does not appear.
        try {
            show(fragmentManager, "dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title <= 0 ? R.string.app_name : title)
                .setPositiveButton(textBtnOk == null ? App.getInstance().getString(android.R.string.ok) : textBtnOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        if (okListener != null) {
                            okListener.onClick(getView());
                        }

                    }
                })
                .setNegativeButton(textBtnCancel == null ? App.getInstance().getString(android.R.string.cancel) : textBtnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // As with OK, the dialog is dismissed before the cancel listener receives
                        // the fragment's view.
                        dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(getView());
                        }
                    }
                })
                .setMessage(messageText)
                .create();

        // Only the buttons, or back when cancelable, can close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's listener runs before the fragment's own dismiss handling.
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
        super.onDismiss(dialog);
    }

    public OptionsDialog textBtnOk(int text) {
        // Resolves the string immediately, so the label is fixed when this is called.
        textBtnOk = App.getInstance().getString(text);
        return this;
    }
    public OptionsDialog textBtnCancel(int text) {
        textBtnCancel = App.getInstance().getString(text);
        return this;
    }

    public OptionsDialog title(int text) {
        title = text;
        return this;
    }

    public OptionsDialog okListener(View.OnClickListener listener) {
        okListener = listener;
        return this;
    }

    public OptionsDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public OptionsDialog message(int text) {
        messageText = App.getInstance().getString(text);
        return this;
    }

    public OptionsDialog message(String text) {
        messageText = text;
        return this;
    }

    public OptionsDialog setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }
}
