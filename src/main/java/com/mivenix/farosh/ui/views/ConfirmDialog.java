/*
 * Built from the dialog_confirm layout. Its views are looked up once in the constructor and kept
 * in final fields, so every setter acts on the same views. Visibility follows the content: the
 * title appears only when it is non-empty, the message and cancel button hide when their text is
 * empty, and the image appears once it is set.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.mivenix.farosh.R;

/**
 * A question with cancel and confirm buttons, an optional title and an optional picture. Either
 * button closes the dialog; confirm then runs the given listener. An empty cancel text hides the
 * cancel button. The texts can be changed before or after show().
 */
public class ConfirmDialog extends AppCompatDialog {
    private final ImageView image;
    private final TextView title;
    private final TextView content;
    private final TextView cancel;
    private final TextView confirm;

    public ConfirmDialog(final @NonNull Context context, final @Nullable String message,
                         final @Nullable View.OnClickListener clickListener) {
        // With a null title, the title view keeps the visibility the layout gives it.
        this(context, null, message, clickListener);
    }

    public ConfirmDialog(final @NonNull Context context, final @Nullable String title, final @Nullable String message,
                         final @Nullable View.OnClickListener clickListener) {
        super(context, R.style.CoreMvvmDialog);
        setContentView(R.layout.dialog_confirm);
        this.image = findViewById(R.id.image);
        this.title = findViewById(R.id.title);
        this.content = findViewById(R.id.content);
        this.cancel = findViewById(R.id.cancel);
        this.confirm = findViewById(R.id.confirm);

        // An empty or null title leaves the view untouched, so the layout's visibility stands.
        if (!TextUtils.isEmpty(title)) {
            this.title.setText(title);
            this.title.setVisibility(View.VISIBLE);
        }
        this.content.setText(message);
        // A null or empty message hides the message view instead of leaving a blank gap.
        this.content.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        this.cancel.setOnClickListener(v -> dismiss());
        this.confirm.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closing.
            dismiss();
            if (clickListener != null) clickListener.onClick(v);
        });
    }

    public void setContentText(final @Nullable String text) {
        this.content.setText(text);
        this.content.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setContentSpannableText(final @Nullable SpannableString text) {
        // Same rule as setContentText, with any spans in the text kept.
        this.content.setText(text);
        this.content.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setConfirmText(final @Nullable String text) {
        // Unlike cancel, an empty confirm text leaves the button visible.
        this.confirm.setText(text);
    }

    /**
     * An empty text hides the cancel button.
     */
    public void setCancelText(final @Nullable String text) {
        this.cancel.setText(text);
        this.cancel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setImage(final @DrawableRes int resId) {
        this.image.setImageResource(resId);
        // Once shown, the image stays visible; nothing here hides it again.
        this.image.setVisibility(View.VISIBLE);
    }
}
