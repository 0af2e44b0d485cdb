/*
 * Recognised sentences arrive on RxBus as FaroshTranslateEvent values. They are kept in arrival
 * order with their translation, if there is one, and each event redraws the whole text from that
 * map, followed by every translation the view model's transferResult output has delivered. The
 * language buttons open TranslateLanguageActivity, and the chosen language returns as a
 * ChangeTranslateLanguageEvent. The screen closes on the stop button or on a
 * StopMivenixRecordEvent.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.rx.rxbus.ChangeTranslateLanguageEvent;
import com.mivenix.farosh.libs.rx.rxbus.FaroshTranslateEvent;
import com.mivenix.farosh.libs.rx.rxbus.StopMivenixRecordEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Languages;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.TransferResult;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.services.asr.RtEngine;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.MivenixTranslateViewModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Live translation of a pen recording: each recognised sentence, then its translation below it.
 * The from/to languages are chosen on the language screen; a new "from" language switches the
 * engine's language. Stop ends the pen's recording and the recognition; home then uploads the
 * translation.
 */
@RequiresActivityViewModel(MivenixTranslateViewModel.ViewModel.class)
public final class MivenixTranslateActivity extends BaseActivity<MivenixTranslateViewModel.ViewModel> {

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mivenix_translate);
        // The record is optional; without one the toolbar shows the generic translate title.
        final Record record = getIntent().getParcelableExtra("com.mivenix.farosh.intent_record");
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(record != null ? record.getName() : getString(R.string.translate_title));
        final TextView sentences = findViewById(R.id.translate_sentences);
        final Button fromButton = findViewById(R.id.from_language);
        final Button toButton = findViewById(R.id.to_language);
        final UserExtension extension = environment().currentUser().getUser().getExtension();
        // Each button keeps its language code in its tag so code can pass the current choice to
        // the language screen. With no extension or language, the button keeps its layout text and
        // its tag stays null.
        showLanguage(fromButton, extension != null ? extension.getTranslateFromLanguage() : null);
        showLanguage(toButton, extension != null ? extension.getTranslateToLanguage() : null);
        fromButton.setOnClickListener(v -> TranslateLanguageActivity.startActivity(this, true, code(fromButton)));
        toButton.setOnClickListener(v -> TranslateLanguageActivity.startActivity(this, false, code(toButton)));
        findViewById(R.id.stop_button).setOnClickListener(v -> {
            // Stops the pen's recording before recognition, then closes the screen.
            BleAgentManager.getInstance().stopRecord();
            BleAgentManager.getInstance().stopAsr();
            finish();
        });

        RxBusBuilder.create(ChangeTranslateLanguageEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(event -> {
            if (event.isFrom()) {
                showLanguage(fromButton, event.getLanguage());
                // Only a change to the from language reaches the running engine. With no engine,
                // only the button changes.
                final RtEngine engine = BleAgentManager.getInstance().getEngine();
                if (engine != null) {
                    engine.changeTransferLanguage(event.getLanguage().getCode());
                }
            } else {
                showLanguage(toButton, event.getLanguage());
                // A change to the to language updates the button and is reported through redPlum
                // tracking; the engine is left as it is.
                environment().redPlum().trackOnlineTranslateToChg(event.getLanguage().getCode());
            }
        });
        // A recording stopped elsewhere also closes this screen.
        RxBusBuilder.create(StopMivenixRecordEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(__ -> finish());

        // Keyed by TransferResult, so an event whose source equals an earlier one replaces that
        // sentence instead of adding a line. Insertion order keeps the sentences in arrival order.
        final Map<TransferResult, String> shown = new LinkedHashMap<>();
        final StringBuilder translations = new StringBuilder();
        RxBusBuilder.create(FaroshTranslateEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(event -> {
            // A translated event stores its translation. An untranslated source with text stores
            // null, so the sentence is shown alone. An event with neither changes nothing but
            // still triggers the redraw.
            if (event.translateResult != null) {
                shown.put(event.source, event.translateResult);
            } else if (event.source != null && !TextUtils.isEmpty(event.source.text)) {
                shown.put(event.source, null);
            }
            final StringBuilder text = new StringBuilder();
            for (Map.Entry<TransferResult, String> sentence : shown.entrySet()) {
                // A sentence "hi" translated as "salut" renders as hi, newline, salut and two
                // newlines; an untranslated one renders as hi and a single newline.
                text.append(sentence.getKey().text).append("\n").append(sentence.getValue() != null ? sentence.getValue() + "\n\n" : "");
            }
            // Translations from transferResult are added after the sentences so that a redraw
            // keeps them.
            text.append(translations);
            sentences.setText(text);
        });
        viewModel.outPuts.transferResult().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(translation -> {
                    // Kept in translations as well as appended to the view, because the next bus
                    // event rebuilds the whole text.
                    translations.append(translation).append("\n\n");
                    sentences.append(translation + "\n\n");
                });
        viewModel.outPuts.apiError().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(e -> ViewUtils.showToast(this, e.errorMessage()));
    }

    /**
     * A null language leaves both the text and the tag as they were.
     */
    private static void showLanguage(final Button button, @Nullable final Languages.Language language) {
        if (language != null) {
            button.setText(language.getName());
            button.setTag(language.getCode());
        }
    }

    /**
     * Null until a language has been shown on that button.
     */
    private static String code(final Button button) {
        return (String) button.getTag();
    }
}
