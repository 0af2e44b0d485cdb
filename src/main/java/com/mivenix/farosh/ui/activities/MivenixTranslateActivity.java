package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.FaroshTranslateEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.MivenixTranslateViewModel;

/**
 * Live translation of a pen recording: each recognised sentence, then its translation below it.
 * The from/to languages are chosen on the language screen.
 */
@RequiresActivityViewModel(MivenixTranslateViewModel.ViewModel.class)
public final class MivenixTranslateActivity extends BaseActivity<MivenixTranslateViewModel.ViewModel> {

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mivenix_translate);
        final Record record = getIntent().getParcelableExtra("com.mivenix.farosh.intent_record");
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(record != null ? record.getName() : getString(R.string.translate_title));
        final TextView sentences = findViewById(R.id.translate_sentences);
        findViewById(R.id.from_language).setOnClickListener(v -> TranslateLanguageActivity.startActivity(this, true, null));
        findViewById(R.id.to_language).setOnClickListener(v -> TranslateLanguageActivity.startActivity(this, false, null));

        RxBusBuilder.create(FaroshTranslateEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(event -> {
            if (event.translateResult != null) {
                sentences.append(event.translateResult + "\n\n");
            } else if (event.source != null) {
                sentences.append(event.source.text + "\n");
            }
        });
        viewModel.outPuts.transferResult().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(translation -> sentences.append(translation + "\n\n"));
        viewModel.outPuts.apiError().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(e -> ViewUtils.showToast(this, e.errorMessage()));
    }
}
