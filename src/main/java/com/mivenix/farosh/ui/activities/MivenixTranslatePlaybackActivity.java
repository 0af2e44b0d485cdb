/*
 * Loads a record's detail through the view model. Its stored sentence list is shown as editable
 * original text, one sentence per line, next to the read-only translation. When the detail names a
 * voice object, an ExoPlayer instance streams it and the view model is asked for the waveform and
 * audio info. Play and pause go through the recordPlayPause output, which is the only place where
 * the player and the button label change. Saving writes the edited lines back into the sentence
 * objects by position and sends them as JSON inside a RecordRevise.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.reflect.TypeToken;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.ApiEndpoint;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordRevise;
import com.mivenix.farosh.models.TransferData;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.MivenixPlayBackViewModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Plays back a TRANSLATION record: its original text and its translation, with play/pause and
 * saving the revised original.
 */
@RequiresActivityViewModel(MivenixPlayBackViewModel.ViewModel.class)
public final class MivenixTranslatePlaybackActivity extends BaseActivity<MivenixPlayBackViewModel.ViewModel> {
    /**
     * Mirrors the last recordPlayPause value; the button asks for its opposite.
     */
    private boolean playing;
    /**
     * Created only when the detail has a voice object; null before that and after onDestroy.
     */
    private SimpleExoPlayer player;
    /**
     * The parsed original sentences. Save edits these objects in place, so every field other than
     * txt is sent back unchanged.
     */
    private List<TransferData> sentences = new ArrayList<>();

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
        // Without a record there is nothing to load, so the screen closes before anything is
        // subscribed.
        if (record == null) {
            finish();
            return;
        }
        toolbar.setTitle(record.getName());

        viewModel.outputs.recordDetail().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(detail -> {
                    // Replaced on every detail emission, along with the text in the field, so
                    // edits not yet saved are lost.
                    sentences = sentences(detail.getContent());
                    original.setText(texts(sentences));
                    translation.setText(texts(sentences(detail.getTranslateContent())));
                    if (detail.getRecordVoice() != null && detail.getRecordVoice().getObjectId() != null) {
                        player = ExoPlayerFactory.newSimpleInstance(this);
                        player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, "app-farosh")))
                                .createMediaSource(MediaItem.fromUri(Uri.parse(ApiEndpoint.PRODUCTION.local(HttpUrl.get(
                                        "https://media.example/audio/stream/v1?objectId=" + detail.getRecordVoice().getObjectId())).toString()))));
                        player.addListener(new Player.Listener() {
                            @Override
                            public void onPlaybackStateChanged(int state) {
                                if (state == Player.STATE_ENDED) {
                                    // When playback ends, the view model is told to pause, so the
                                    // button goes back to play.
                                    viewModel.inputs.playPauseClick(false);
                                }
                            }
                        });
                        viewModel.inputs.getWaveform(detail.getRecordVoice().getObjectId());
                        // Both requests use the same voice object id the player streams.
                        viewModel.inputs.getAudioInfo(detail.getRecordVoice().getObjectId());
                    }
                });
        viewModel.outputs.recordPlayPause().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(isPlaying -> {
                    playing = isPlaying;
                    if (player != null) {
                        // An ended player does not restart on play-when-ready alone, so playing
                        // again first seeks back to the start.
                        if (isPlaying && player.getPlaybackState() == Player.STATE_ENDED) {
                            player.seekTo(0);
                        }
                        player.setPlayWhenReady(isPlaying);
                    }
                    // The label changes even without a player, so a record with no voice still
                    // toggles the button.
                    playPause.setText(isPlaying ? R.string.pause : R.string.play);
                });
        viewModel.outputs.saveSuccess().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> ViewUtils.showToast(this, getString(R.string.save_success)));

        // Sends the opposite of playing; nothing changes until recordPlayPause answers.
        playPause.setOnClickListener(v -> viewModel.inputs.playPauseClick(!playing));
        save.setOnClickListener(v -> {
            // Each line of the original is the text of its sentence; the sentences are saved as stored.
            final String[] lines = original.getText().toString().split("\n", -1);
            for (int i = 0; i < sentences.size() && i < lines.length; i++) {
                sentences.get(i).txt = lines[i];
            }
            // The sentence list is serialised with the same Gson instance that parsed it.
            viewModel.inputs.saveClick(record.getId(), new RecordRevise(environment().gson().toJson(sentences)));
        });
        // Sent last, after every output is subscribed, to start loading the detail.
        viewModel.inputs.recordParams(record);
    }

    /** The sentences stored as JSON (none for an empty record). */
    private List<TransferData> sentences(@Nullable final String json) {
        // A null or empty string, or JSON that parses to null, gives a new empty list, so callers
        // never get null.
        final List<TransferData> list = json == null || json.isEmpty() ? null
                : environment().gson().fromJson(json, new TypeToken<List<TransferData>>() { }.getType());
        return list != null ? list : new ArrayList<>();
    }

    /** One sentence's text a line. */
    private static String texts(final List<TransferData> sentences) {
        final StringBuilder text = new StringBuilder();
        for (TransferData sentence : sentences) {
            // The separator goes before every sentence except the first, so the text has no
            // trailing newline. Splitting it again gives one line per sentence, as long as no
            // sentence text contains a newline.
            text.append(text.length() > 0 ? "\n" : "").append(sentence.txt);
        }
        return text.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's resources and clears the field, so no later callback uses a
        // released player.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
