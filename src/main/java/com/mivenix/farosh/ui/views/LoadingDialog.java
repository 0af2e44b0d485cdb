/*
 * Shows the dialog_loading layout and ignores outside touches. insShow schedules the dialog's own
 * dismissal on the main looper.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.mivenix.farosh.R;

/**
 * A spinner over the screen. insShow shows it for a short while only and then closes it by
 * itself.
 */
public class LoadingDialog extends AppCompatDialog {
    private static final int DEFAULT_SHOW_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = this::dismiss;

    public LoadingDialog(final @NonNull Context context) {
        super(context, R.style.CoreMvvmLoadingDialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog for one second.
     */
    public void insShow() {
        insShow(DEFAULT_SHOW_MILLIS);
    }

    /**
     * Shows the dialog for the given time, then closes it.
     */
    public void insShow(final int millis) {
        show();
        // A repeat call restarts the timer. For example, insShow(1000) followed by insShow(500)
        // 300 ms later closes at 800 ms, not at 1000 ms.
        this.handler.removeCallbacks(this.dismissRunnable);
        this.handler.postDelayed(this.dismissRunnable, millis);
    }

    @Override
    public void dismiss() {
        // Dropping the pending close here stops a timer from firing after a manual dismiss, and
        // the isShowing check makes extra calls do nothing.
        this.handler.removeCallbacks(this.dismissRunnable);
        if (isShowing()) {
            super.dismiss();
        }
    }
}
