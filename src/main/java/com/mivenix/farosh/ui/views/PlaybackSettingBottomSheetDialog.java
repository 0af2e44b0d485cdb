/*
 * A bottom sheet whose three controls only forward to the OperationListener. Taps on the
 * cooperation and share rows call cooperate() and share(), and the switch calls doa(checked). The
 * switch gets its listener only inside setDoaState, so that method must run before any user toggle
 * is reported.
 */
package com.mivenix.farosh.ui.views;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivenix.farosh.R;
import com.mivenix.farosh.models.RecordDetail;

/**
 * The playback settings sheet: cooperation, share, and the speaker (doa) switch. Each choice goes
 * to the listener, which decides whether the sheet closes.
 */
public class PlaybackSettingBottomSheetDialog extends BottomSheetDialog {

    public interface OperationListener {
        void cooperate();

        void share();

        void doa(boolean open);
    }

    private final SwitchCompat doaSwitch;
    private final View shareView;
    private final OperationListener listener;

    public PlaybackSettingBottomSheetDialog(final @NonNull Activity activity, final @NonNull OperationListener listener) {
        super(activity);
        this.listener = listener;
        setContentView(R.layout.dialog_playback_setting);
        findViewById(R.id.setting_cooperation).setOnClickListener(v -> listener.cooperate());
        shareView = findViewById(R.id.setting_share);
        shareView.setOnClickListener(v -> listener.share());
        doaSwitch = findViewById(R.id.setting_doa);
    }

    public void setShareVisibility(final boolean visible) {
        // GONE rather than INVISIBLE, so the sheet closes up the space of a hidden share row.
        shareView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the speaker state without telling the listener; only the user's later changes reach it.
     * The record's saved setting wins; {@code open} serves when the detail has none.
     */
    public void setDoaState(final @Nullable RecordDetail recordDetail, final boolean open) {
        // A saved speaker value of 0 means off and any other value means on. A missing detail,
        // voice or speaker falls back to open.
        final Integer saved = recordDetail == null || recordDetail.getRecordVoice() == null ? null : recordDetail.getRecordVoice().getSpeaker();
        // Detached first so the setChecked below does not call doa().
        doaSwitch.setOnCheckedChangeListener(null);
        doaSwitch.setChecked(saved == null ? open : saved != 0);
        doaSwitch.setOnCheckedChangeListener((button, checked) -> listener.doa(checked));
    }
}
