/*
 * Backs the OTG import screen with the same two request flows as the activation screen.
 * checkActive starts a verify call whose VerifyRes goes to checkActiveResult. activeBind posts an
 * activation code, and the String reply goes to activeBindResult. Verify and bind errors land on
 * separate subjects, checkActiveApiError and activeApiError. Subscribe before calling the inputs,
 * because the PublishSubject outputs do not replay earlier results.
 */
package com.mivenix.farosh.viewmodels;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.BindBody;
import com.mivenix.farosh.models.VerifyRes;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.MivenixCacheActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface MivenixOtgImportViewModel {

  interface Inputs {

    //点击激活按钮
    void activeBind(final String activeCode);

    //开始抓取信息
    void checkActive(final long userId, final String deviceType);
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

      // switchMap replaces a pending verify with the newest one. API errors are copied to
      // checkActiveApiError before they reach the screen, and the subscription is bound to the
      // activity lifecycle.
      this.checkActiveParams
          .switchMap(
              __ -> this.client
                  .activeVerify()
                  .compose(Transformers.pipeApiErrorsTo(this.checkActiveApiError))
          )
          .compose(this.bindToLifecycle())
          .compose(Transformers.neverError())
          .subscribe(this.checkActiveResult);

      // Bind failures go to activeApiError and the next code can still be bound; switchMap keeps
      // only the newest bind.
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
     * Each entry pairs a user id with a device type, built by checkActive.
     */
    private final PublishSubject<Pair<Long,String>> checkActiveParams = PublishSubject.create();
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
      this.activeBindParams.onNext(activeCode);
    }

    @Override
    public void checkActive(final long userId, final String deviceType) {
      // The long is boxed into the Pair, and each call fires one verify through the chain in the
      // constructor.
      this.checkActiveParams.onNext(Pair.create(userId, deviceType));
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
