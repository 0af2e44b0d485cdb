/*
 * Wraps a platform AlertDialog built once around a single-line EditText; show, dismiss and
 * isShowing pass straight through to it.
 */
package com.mivenix.farosh.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for one line of text. On confirm the entered text is put in the tag of the view handed to
 * the listener.
 */
public class EditDialog {
    private final AlertDialog dialog;
    private final EditText editText;

    public EditDialog(Context context, String title, String hint, View.OnClickListener listener) {
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(hint);
        // Both buttons close the dialog through AlertDialog's default handling; the negative
        // button has no handler of its own.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    // The tag carries the text to the listener, which receives the EditText as its
                    // view. Empty input gives an empty string, not null.
                    editText.setTag(editText.getText().toString());
                    if (listener != null) {
                        listener.onClick(editText);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
