/*
 * Validates that the text field inside a TextInputLayout is filled. It shows a string-resource
 * error on the layout when the field is empty and clears the error otherwise.
 */
package com.belveno.gymboss.utils;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.belveno.gymboss.R;
import com.belveno.gymboss.app.App;

public class TextValidator {

    /**
     * Check for empty error and set error if needed.
     *
     * @param inputLayout TextInputLayout that will be validated
     * @return <code>true</code> if error occured, <code>false</code> otherwise
     */
    public static boolean checkForEmpty(TextInputLayout inputLayout) {
        EditText editText = getEditText(inputLayout);
        // Only null or zero-length text counts as empty, so a field of spaces passes.
        if (TextUtils.isEmpty(editText.getText())) {
            inputLayout.setError(getString(R.string.error_field_cant_be_empty));
            return true;
        } else {
            disableError(inputLayout);
            return false;
        }
    }

    private static void disableError(TextInputLayout inputLayout) {
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
    }

    private static EditText getEditText(TextInputLayout inputLayout) {
        EditText editText = inputLayout.getEditText();
        if (editText == null) {
            throw new IllegalArgumentException("TextInputLayout must contain EditText");
        }
        return editText;
    }

    private static String getString(int resId) {
        // Strings come from the App instance, so this needs the application to be set up.
        return App.getInstance().getString(resId);
    }
}
