/*
 * Shows the translation languages from a bundled JSON resource, with the one whose code equals the
 * caller's current code marked checked. Picking a language posts a `ChangeTranslateLanguageEvent`
 * with the side it is for, stores it as that side's language in the current user's extension, and
 * closes the screen. The side comes from the launching intent.
 */
package com.mivenix.farosh.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.ChangeTranslateLanguageEvent;
import com.mivenix.farosh.models.Languages;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.ui.adapters.LanguageAdapter;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.TranslateLanguageViewModel;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Lists the translation languages; choosing one sends a ChangeTranslateLanguageEvent for the
 * "from" or the "to" side, keeps it in the user's settings and closes the screen.
 */
@RequiresActivityViewModel(TranslateLanguageViewModel.ViewModel.class)
public final class TranslateLanguageActivity extends BaseActivity<TranslateLanguageViewModel.ViewModel> {
    /**
     * Intent key for whether the pick is for the source side; `onCreate` treats a missing value as
     * true.
     */
    private static final String IS_FROM = "com.mivenix.farosh.translate_is_from";
    private static final String CURRENT = "com.mivenix.farosh.translate_current";

    /**
     * `currentCode` may be null; no language is then marked checked.
     */
    public static void startActivity(final Context context, final boolean isFrom, @Nullable final String currentCode) {
        context.startActivity(new Intent(context, TranslateLanguageActivity.class)
                .putExtra(IS_FROM, isFrom).putExtra(CURRENT, currentCode));
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_language);
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(R.string.translate_language_title);
        final boolean isFrom = getIntent().getBooleanExtra(IS_FROM, true);
        final String current = getIntent().getStringExtra(CURRENT);
        // The language list is parsed with Gson from a raw resource on each creation; it is read
        // as UTF-8.
        final Languages languages = new Gson().fromJson(new InputStreamReader(
                getResources().openRawResource(R.raw.translate_languages), StandardCharsets.UTF_8), Languages.class);
        for (Languages.Language language : languages.getLanguages()) {
            // Exactly the entries whose code equals `current` are checked; with a null `current`
            // every entry is unchecked.
            language.setChecked(language.getCode().equals(current));
        }
        final LanguageAdapter adapter = new LanguageAdapter((language, from) -> {
            // The event is sent before the user is updated and is sent even when no user is signed
            // in.
            RxBus.get().send(ChangeTranslateLanguageEvent.create(language, from));
            final User user = environment().currentUser().getUser();
            if (user != null) {
                // A user without an extension gets a new one, so the chosen language is stored in
                // either case.
                final UserExtension extension = user.getExtension() != null ? user.getExtension() : new UserExtension();
                if (from) {
                    extension.setTranslateFromLanguage(language);
                } else {
                    extension.setTranslateToLanguage(language);
                }
                user.setExtension(extension);
                // The changed user is passed back to the current-user holder so the choice is kept
                // beyond this screen.
                environment().currentUser().refresh(user);
            }
            // The screen closes after every pick, whether or not a user was updated.
            finish();
        }, isFrom);
        // The complete list is set at once below, so the adapter is told there is nothing more to
        // load.
        adapter.setHasMore(false);
        final RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setData(languages.getLanguages());
    }
}
