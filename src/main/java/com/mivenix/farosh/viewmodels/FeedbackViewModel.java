/*
 * Turns the content and mobile text typed on the feedback screen into a submit button state and a
 * feedback request. Both text subjects feed one stream of content/mobile pairs. Mapping each pair
 * through isValid drives submitButtonIsEnabled, and a submit click takes the current pair, builds
 * a Feedback and sends it through the API client. A value from that request ends in success, which
 * signals submitSuccess. The activity pushes text and clicks through Inputs and listens on
 * Outputs.
 */
package com.mivenix.farosh.viewmodels;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.models.Feedback;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.activities.FeedbackActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public interface FeedbackViewModel {
    interface Inputs {
        /**
         * Call when user clicks submit button.
         */
        void submitButtonClick();

        /**
         * Call when user edits the content text
         */
        void content(final String content);

        /**
         * Call when user edits the mobile text
         */
        void mobile(final String mobile);
    }

    interface Outputs {
        /** Emits when feedback is submitted successfully. */
        Observable<Optional> submitSuccess();

        /** Emits a boolean value that determines if submit button is enabled or not. */
        Observable<Boolean> submitButtonIsEnabled();
    }

    final class ViewModel extends ActivityViewModel<FeedbackActivity> implements Inputs, Outputs {
        private final ApiClientType apiClient;

        public ViewModel(@NonNull final Environment environment) {
            super(environment);
            this.apiClient = environment.apiClient();

            // The subject fields are declared further down, but as field initializers they run
            // right after super(environment), so they already exist here. Each pair holds content
            // first and mobile second.
            final Observable<Pair<String, String>> contentAndMobile = this.contentEditTextChanged
                    .compose(Transformers.combineLatestPair(this.mobileEditTextChanged));

            final Observable<Boolean> isValid = contentAndMobile
                    .map(ep -> isValid(ep.first, ep.second));

            // Each submit click sends the latest pair; switchMap drops the reply of a request
            // still in flight when a newer click starts another one. The click itself is not
            // checked against isValid, so validity is enforced only through the enabled state of
            // the button.
            contentAndMobile
                    .compose(Transformers.takeWhen(this.submitButtonClicked))
                    .switchMap(ep -> submit(ep.first, ep.second))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> success());

            isValid
                    .compose(bindToLifecycle())
                    .subscribe(this.submitButtonIsEnabled);
        }

        /**
         * Needs a mobile that StringUtils.isMobile accepts and at least one character of content,
         * so empty content gives false whatever the mobile is.
         */
        private static boolean isValid(@NonNull final String content, @NonNull final String mobile) {
            return StringUtils.isMobile(mobile) && content.length() > 0;
        }

        /**
         * Wraps the two texts in a Feedback and returns the API client's submitFeedback stream
         * composed with neverError; the caller ignores the String it emits.
         */
        private Observable<String> submit(@NonNull final String content, @NonNull final String mobile) {
            Feedback feedback = new Feedback(content, mobile);
            return this.apiClient.submitFeedback(feedback)
                    .compose(Transformers.neverError());
        }

        /**
         * Optional.empty() carries no data, because subscribers only need the event itself.
         */
        private void success() {
            this.submitSuccess.onNext(Optional.empty());
        }

        private final PublishSubject<Optional> submitButtonClicked = PublishSubject.create();
        private final PublishSubject<String> contentEditTextChanged = PublishSubject.create();
        private final PublishSubject<String> mobileEditTextChanged = PublishSubject.create();
        private final PublishSubject<Optional> submitSuccess = PublishSubject.create();
        /**
         * A BehaviorSubject replays its latest value, so a view that subscribes after validation
         * has run still gets the current button state.
         */
        private final BehaviorSubject<Boolean> submitButtonIsEnabled = BehaviorSubject.create();

        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @Override
        public void submitButtonClick() {
            this.submitButtonClicked.onNext(Optional.empty());
        }

        @Override
        public void content(String content) {
            this.contentEditTextChanged.onNext(content);
        }

        @Override
        public void mobile(String mobile) {
            this.mobileEditTextChanged.onNext(mobile);
        }

        @Override
        public Observable<Optional> submitSuccess() {
            return this.submitSuccess;
        }

        @Override
        public Observable<Boolean> submitButtonIsEnabled() {
            return this.submitButtonIsEnabled;
        }
    }
}
