/*
 * Translates text for the translate activity. transferSource keeps the given TransferResult and
 * pushes it into a pipeline that builds a TranslateParam from its from, to and text fields and
 * calls the translate API. Each translated segment of the response is emitted separately on
 * transferResult. Because of switchMap, a newer source replaces a request still pending.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.FaroshTranslateResult;
import com.mivenix.farosh.models.TransferMessage;
import com.mivenix.farosh.models.TransferResult;
import com.mivenix.farosh.models.TranslateParam;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.ui.activities.MivenixTranslateActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface MivenixTranslateViewModel {

    interface Outputs {

        Observable<String> transferResult();
        Observable<ErrorEnvelope> apiError();
    }

    interface Inputs {
        void transferSource(TransferResult transferResult);
    }

    final class ViewModel extends ActivityViewModel<MivenixTranslateActivity> implements Inputs, Outputs {


        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            this.db=environment.faroshDatabase();
            transferSource
                    .switchMap(data->environment.apiClient()
                            .translate(TranslateParam.create(data.from,data.to,data.text))
                            .compose(Transformers.pipeApiErrorsTo(this.apiError))
                            .compose(Transformers.neverError()))
                    .compose(bindToLifecycle())
                    .subscribe(data->{
                        // Guards each level, so a response without data or transResults emits
                        // nothing. For example, three transResults entries give three separate dst
                        // emissions in list order.
                        if(data!=null&&data.data!=null&&data.data.transResults!=null) {
                            for (FaroshTranslateResult.TransResults res : data.data.transResults) {
                                transferResult.onNext(res.dst);
                            }
                        }
                    });


        }

        /**
         * The last TransferResult passed to transferSource; null until the first call.
         */
        private TransferResult result;
        private FaroshDatabase db;
        /** Inputs **/
        public final Inputs inputs = this;
        public final Outputs outPuts = this;

        private final PublishSubject<TransferResult> transferSource = PublishSubject.create();
        /**
         * A PublishSubject, so translations emitted before a view subscribes are not replayed.
         */
        private final PublishSubject<String> transferResult = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
        private final PublishSubject<List<TransferMessage>> localMessageList = PublishSubject.create();


        @Override
        public void transferSource(TransferResult transferResult) {
            // Set before onNext so getResult already returns this source while its translation
            // request runs.
            setResult(transferResult);
            this.transferSource.onNext(transferResult);
        }

        /** Outputs **/
        @Override
        public Observable<String> transferResult() {
            return transferResult;
        }


        @Override
        public Observable<ErrorEnvelope> apiError() {
            return this.apiError;
        }

        public TransferResult getResult() {
            return result;
        }

        public void setResult(TransferResult result) {
            this.result = result;
        }

    }
}
