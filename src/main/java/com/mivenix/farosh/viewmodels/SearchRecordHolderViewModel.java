/*
 * Turns one search result record into display text for a list row and relays clicks on that row
 * back as the record itself. configureWith feeds a single record stream. The three text outputs
 * are filtered and mapped views of that stream, and the two delegate outputs combine it with the
 * click subjects through Transformers.takeWhen. Every source is a PublishSubject, so a subscriber
 * sees only values pushed after it subscribes, and the view holder has to subscribe to the outputs
 * before calling configureWith or the click methods.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.viewholders.RecordViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface SearchRecordHolderViewModel {

  interface Inputs {
    /** Configure with the current record. */
    void configureWith(@NonNull Record record);

    /** Call when the record is clicked. */
    void recordClicked();

    /** Call when the record is long clicked. */
    void recordLongClicked();
  }

  interface Outputs {
    /** Emits a description text to show in a text view. */
    Observable<String> descTextViewText();

    /** Emits a duration text to show in a text view. */
    Observable<String> durationTextViewText();

    /** Emits a name text to show in a text view. */
    Observable<String> nameTextViewText();

    /** Emits the record when it is clicked. */
    Observable<Record> notifyDelegateOfRecordClick();

    /** Emits the record when it is long clicked. */
    Observable<Record> notifyDelegateOfRecordLongClick();
  }

  final class ViewModel extends ActivityViewModel<RecordViewHolder> implements Inputs, Outputs {
    /**
     * Receives each record passed to configureWith and is the one source behind all five outputs.
     */
    private final PublishSubject<Record> recordSubject = PublishSubject.create();
    /**
     * Click signals carry no data of their own; the record they report comes from recordSubject.
     */
    private final PublishSubject<Optional> recordClicked = PublishSubject.create();
    private final PublishSubject<Optional> recordLongClicked = PublishSubject.create();

    private final Observable<String> descTextViewText;
    private final Observable<String> durationTextViewText;
    private final Observable<String> nameTextViewText;
    private final Observable<Record> notifyDelegateOfRecordClick;
    private final Observable<Record> notifyDelegateOfRecordLongClick;

    public ViewModel(final @NonNull Environment environment) {
      super(environment);

      final Observable<Record> record =
          this.recordSubject;

      // Records with a null description push nothing here, so no description text is emitted for
      // them.
      this.descTextViewText = record.filter(r -> r.getDescription() != null).map(Record::getDescription);
      // Only a positive duration is formatted by TimeUtils.getDurationFromMillisecond, so a record
      // whose duration is 0 or below produces no duration text at all.
      this.durationTextViewText = record.filter(r -> r.getDuration() > 0).map(Record::getDuration).map(
        TimeUtils::getDurationFromMillisecond);
      // The same null rule as the description applies to the name.
      this.nameTextViewText = record.filter(r -> r.getName() != null).map(Record::getName);
      // The click outputs come from the record stream combined with the click subject, so they
      // carry a Record rather than the empty Optional the click itself emits.
      this.notifyDelegateOfRecordClick = record.compose(Transformers.takeWhen(this.recordClicked));
      this.notifyDelegateOfRecordLongClick = record.compose(Transformers.takeWhen(this.recordLongClicked));

    }

    public final Inputs inputs = this;
    public final Outputs outputs = this;

    @Override public void configureWith(final @NonNull Record record) {
      this.recordSubject.onNext(record);
    }
    @Override public void recordClicked() {
      this.recordClicked.onNext(Optional.empty());
    }

    @Override public void recordLongClicked() {
      this.recordLongClicked.onNext(Optional.empty());
    }

    @Override public @NonNull Observable<String> descTextViewText() {
      return this.descTextViewText;
    }
    @Override public @NonNull Observable<String> durationTextViewText() {
      return this.durationTextViewText;
    }
    @Override public @NonNull Observable<String>  nameTextViewText() {
      return this.nameTextViewText;
    }

    @Override public @NonNull Observable<Record> notifyDelegateOfRecordClick() {
      return this.notifyDelegateOfRecordClick;
    }

    @Override public @NonNull Observable<Record> notifyDelegateOfRecordLongClick() {
      return this.notifyDelegateOfRecordLongClick;
    }

  }
}
