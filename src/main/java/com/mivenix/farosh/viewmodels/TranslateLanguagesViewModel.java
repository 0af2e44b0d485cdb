/*
 * Drives one row of the language list. configureWith supplies a language, and its name and checked
 * flag are republished on from and isChecked. onItemClick re-emits that language to the delegate.
 * All state lives in PublishSubjects, so the holder must subscribe to the outputs before
 * configuring.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.models.Languages;
import com.mivenix.farosh.ui.viewholders.TranslateLanguagesViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import static com.mivenix.farosh.libs.rx.transformers.Transformers.takeWhen;

public interface TranslateLanguagesViewModel {

  final class ViewModel extends ActivityViewModel<TranslateLanguagesViewHolder>
          implements Inputs, Outputs {
    public ViewModel(final @NonNull Environment environment) {
      super(environment);

      // Each configured language is split into two streams, one for its label text and one for its
      // checked state.
      languageMessage.map(Languages.Language::getName).subscribe(from::onNext);
      languageMessage.map(Languages.Language::isChecked).subscribe(isChecked::onNext);
    }

    private final PublishSubject<Languages.Language> languageMessage = PublishSubject.create();
    private final PublishSubject<Optional> itemClicked = PublishSubject.create();
    private final PublishSubject<String> from = PublishSubject.create();
    private final PublishSubject<Boolean> isChecked = PublishSubject.create();

    public final Outputs outputs = this;
    public final Inputs inputs = this;

    /**
     * Declared after the subjects it uses because field initializers run in textual order, so both
     * subjects are non-null here. Each click is paired with the configured language.
     */
    private final Observable<Languages.Language> notifyDelegateOfItemClick = languageMessage.compose(takeWhen(itemClicked));

    @Override
    public void configureWith(final Languages.Language language) {
      languageMessage.onNext(language);
    }
    @Override
    public void onItemClick() { itemClicked.onNext(Optional.empty()); }
    @Override
    public Observable<Languages.Language> notifyDelegateOfItemClick() {
      return notifyDelegateOfItemClick;
    }
    @Override
    public Observable<String> from() {
      return from;
    }
    @Override
    public Observable<Boolean> isChecked() {
      return isChecked;
    }
  }

  interface Inputs {
    void configureWith(Languages.Language language);
    void onItemClick();
  }

  interface  Outputs {
    Observable<Languages.Language> notifyDelegateOfItemClick();
    Observable<String> from();
    Observable<Boolean> isChecked();
  }
}
