/*
 * Backs the OTG activation screen with two request pipelines. checkActive triggers an activation
 * verify call whose VerifyRes goes to checkActiveResult. activeBind sends an activation code as a
 * bind body, and the String reply goes to activeBindResult. Each pipeline has its own error
 * subject, so the screen can tell a failed check from a failed bind. The two inputs do not depend
 * on each other and can be called in any order.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.BindBody;
import com.mivenix.farosh.models.VerifyRes;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.MivenixCacheActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface MivenixOtgActiveViewModel {

  interface Inputs {

    //点击激活按钮
    void activeBind(final String activeCode);

    //开始抓取信息
    void checkActive();
  }

  interface Outputs {

    Observable<String> activeBindResult();

    Observable<VerifyRes> checkActiveResult();

    Observable<ErrorEnvelope> activeApiError();

    Observable<ErrorEnvelope> apiError();

    Observable<ErrorEnvelope> checkActiveApiError();
  }

  final class ViewModel extends ActivityViewModel<MivenixCacheActivity> implements Inputs, Outputs {

    public ViewModel(@NonNull final Environment environment) {
      super(environment);


      this.client = environment.apiClient();

      // The trigger carries no data, and each checkActive starts a fresh verify while switchMap
      // drops one still pending. API errors are copied to checkActiveApiError, and the chain is
      // bound to the activity lifecycle.
      this.checkActiveParams
          .switchMap(
              __ -> this.client
                  .activeVerify()
                  .compose(Transformers.pipeApiErrorsTo(this.checkActiveApiError))
          )
          .compose(this.bindToLifecycle())
          .compose(Transformers.neverError())
          .subscribe(this.checkActiveResult);

      // Each code is wrapped by BindBody.create and posted. The inner neverError keeps a failed
      // bind from ending the outer chain, so the user can retry with another code. switchMap keeps
      // only the newest bind's reply, and API errors are copied to activeApiError.
      this.activeBindParams
          .switchMap(
              __ -> this.client
                  .activeBind(BindBody.create(__))
                  .compose(Transformers.pipeApiErrorsTo(this.activeApiError))
                  .compose(Transformers.neverError())
          )
          .compose(this.bindToLifecycle())
          .compose(Transformers.neverError())
          .subscribe(this.activeBindResult);

    }

    private final PublishSubject<String> activeBindParams = PublishSubject.create();
    private final PublishSubject<String> activeBindResult = PublishSubject.create();

    /**
     * Carries only a signal: Optional.empty() stands for "run the check", because activeVerify
     * takes no arguments.
     */
    private final PublishSubject<Optional> checkActiveParams = PublishSubject.create();
    private final PublishSubject<VerifyRes> checkActiveResult = PublishSubject.create();

    private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
    private final PublishSubject<ErrorEnvelope> activeApiError = PublishSubject.create();
    private final PublishSubject<ErrorEnvelope> checkActiveApiError = PublishSubject.create();

    public final Outputs outputs = this;
    public final Inputs inputs = this;

    private final ApiClientType client;

    @Override
    public Observable<String> activeBindResult() {
      return this.activeBindResult;
    }

    @Override
    public void activeBind(final String activeCode) {
      // Subscribers to activeBindResult must already be attached, since a PublishSubject does not
      // replay a reply that came earlier.
      this.activeBindParams.onNext(activeCode);
    }

    @Override
    public void checkActive() {
      this.checkActiveParams.onNext(Optional.empty());
    }

    @Override
    public Observable<VerifyRes> checkActiveResult() {
      return this.checkActiveResult;
    }

    @Override
    public Observable<ErrorEnvelope> activeApiError() {
      return this.activeApiError;
    }

    @Override
    public Observable<ErrorEnvelope> apiError() {
      return this.apiError;
    }

    @Override
    public Observable<ErrorEnvelope> checkActiveApiError() {
      return this.checkActiveApiError;
    }


  }

}
