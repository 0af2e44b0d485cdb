/*
 * Backs a summary row holder. A click is relayed as an empty Optional on summaryBasicClicked. Each
 * search keyword is sent to the API client's getContacts, and the returned list is emitted on
 * contactList. Because keywords feed a switchMap, a new keyword drops the request still in flight
 * for the previous one, so contactList only carries the newest search's result.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.Contact;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.viewholders.SummaryBasicViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface SummaryBasicHolderViewModel {
    interface Inputs {
        void summaryBasicClick();

        void searchContact(String keyword);

        void updateContact(String[] contacts);
    }

    interface Outputs {
        Observable<List<Contact>> contactList();

        Observable<Optional> summaryBasicClicked();
    }

    final class ViewModel extends ActivityViewModel<SummaryBasicViewHolder> implements Inputs, Outputs {
        private final PublishSubject<Optional> summaryBasicClicked = PublishSubject.create();
        private final PublishSubject<String> contactChanged = PublishSubject.create();
        private final PublishSubject<List<Contact>> contacts = PublishSubject.create();
        /**
         * Receives each getContacts failure, so that one failed search does not end the keyword
         * pipeline.
         */
        private final PublishSubject<Throwable> error = PublishSubject.create();

        private final ApiClientType client;
        private final CurrentUserType currentUser;

        public ViewModel(@NonNull Environment environment) {
            super(environment);

            this.client = environment.apiClient();
            this.currentUser = environment.currentUser();

            contactChanged
                    .switchMap(__ -> client.getContacts(__).onErrorResumeNext(throwable -> {
                        this.error.onNext(throwable);
                        return observer -> {
                        };
                    }))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(contacts);
        }

        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @Override
        public void summaryBasicClick() {
            // The empty Optional is only a signal; subscribers react to the event, not to its
            // value.
            this.summaryBasicClicked.onNext(Optional.empty());

        }
        @Override public void searchContact(final String keyword) {
            // PublishSubject delivers the keyword synchronously to the switchMap set up in the
            // constructor, which starts the request at once.
            this.contactChanged.onNext(keyword);
        }

        @Override public void updateContact(final String[] keyword) { }

        @Override public Observable<Optional> summaryBasicClicked() {
            return this.summaryBasicClicked;
        }
        @Override public Observable<List<Contact>> contactList() {
            return this.contacts;
        }
    }
}
