package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordRevise;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.MivenixPlayBackViewModel;

/**
 * Plays back a TRANSLATION record: its original text and its translation, with play/pause and
 * saving the revised original.
 */
@RequiresActivityViewModel(MivenixPlayBackViewModel.ViewModel.class)
public final class MivenixTranslatePlaybackActivity extends BaseActivity<MivenixPlayBackViewModel.ViewModel> {
    private boolean playing;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_playback);
        final FaroshToolbar toolbar = findViewById(R.id.toolbar);
        final EditText original = findViewById(R.id.original_text);
        final TextView translation = findViewById(R.id.translate_text);
        final Button playPause = findViewById(R.id.play_pause_button);
        final Button save = findViewById(R.id.save_button);
        final Record record = getIntent().getParcelableExtra("com.mivenix.farosh.intent_record");
        if (record == null) {
            finish();
            return;
        }
        toolbar.setTitle(record.getName());

        viewModel.outputs.recordDetail().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(detail -> {
                    original.setText(detail.getContent());
                    translation.setText(detail.getTranslateContent());
                    if (detail.getRecordVoice() != null && detail.getRecordVoice().getObjectId() != null) {
                        viewModel.inputs.getWaveform(detail.getRecordVoice().getObjectId());
                        viewModel.inputs.getAudioInfo(detail.getRecordVoice().getObjectId());
                    }
                });
        viewModel.outputs.recordPlayPause().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(isPlaying -> {
                    playing = isPlaying;
                    playPause.setText(isPlaying ? R.string.pause : R.string.play);
                });
        viewModel.outputs.saveSuccess().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> ViewUtils.showToast(this, getString(R.string.save_success)));

        playPause.setOnClickListener(v -> viewModel.inputs.playPauseClick(!playing));
        save.setOnClickListener(v -> viewModel.inputs.saveClick(record.getId(), new RecordRevise(original.getText().toString())));
        viewModel.inputs.recordParams(record);
    }
}
