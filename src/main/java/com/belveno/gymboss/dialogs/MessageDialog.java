/*
 * Dialog fragment showing an alert with a single OK button, configured through chained setters
 * before show. The message text and title are saved in instance state and restored when the dialog
 * is created again. The OK and dismiss listeners live only in fields, so a recreated dialog has
 * none. Pressing OK dismisses the dialog first and then calls the OK listener.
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

public class MessageDialog extends DialogFragment {

    private String messageText;
    private View.OnClickListener okListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * -1 means no title was set; any value of zero or below falls back to the app name.
     */
    private int title = -1;

    public MessageDialog() {
    }

    public void show(FragmentManager fragmentManager) {
        // Always uses the fixed tag "dialog".
        show(fragmentManager, "dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated by the system gets its text and title back from its saved state.
        if (savedInstanceState != null) {
            messageText = savedInstanceState.getString("message");
            title = savedInstanceState.getInt("title", -1);
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title <= 0 ? R.string.app_name : title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dismisses before calling the listener, which receives the fragment's
                        // view rather than the button.
                        dismiss();
                        if (okListener != null) {
                            okListener.onClick(getView());
                        }
                    }
                })
                .setMessage(messageText)
                .create();

        // A touch outside does not close the dialog; the back button is still governed by
        // cancelable.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", messageText);
        outState.putInt("title", title);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's listener runs before the fragment's own dismiss handling.
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
        super.onDismiss(dialog);
    }

    public MessageDialog title(int text) {
        title = text;
        return this;
    }

    public MessageDialog okListener(View.OnClickListener listener) {
        okListener = listener;
        return this;
    }

    public MessageDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public MessageDialog message(int text) {
        // Resolves the resource right away through the application's resources, so the text is
        // fixed when this is called.
        messageText = App.getInstance().getResources().getString(text);
        return this;
    }

    public MessageDialog message(String text) {
        messageText = text;
        return this;
    }

    public MessageDialog setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }
}
