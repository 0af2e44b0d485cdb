/*
 * Drives the collaborator screen for a record: loading recent collaborators, searching, inviting,
 * adding, changing a role and removing. Each input pushes its parameters into a dedicated subject.
 * That subject's switchMap issues the API call, and a new call of the same kind cancels the one
 * still in flight; neverError keeps the pipeline alive after a failure. changeLimit,
 * addCooperation and deleteCooperation first store the Cooperation, and for the first two the
 * target role, in fields. The success handler reads those fields to update and emit that row
 * without reloading the list.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.ChangeLimit;
import com.mivenix.farosh.models.ChangeLimitParams;
import com.mivenix.farosh.models.Cooperation;
import com.mivenix.farosh.models.DeleteLimit;
import com.mivenix.farosh.models.InviteCooperation;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.activities.SearchCooperationActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface SearchCooperationViewModel {
    interface Inputs {
        void recentCooperation(SearchCooperationActivity.CooperationParams cooperationParams);

        void inviteCooperation(long recordId, InviteCooperation inviteCooperation);

        void searchCooperation(long recordId, String key);

        void changeLimit(Cooperation cooperation, ChangeLimitParams param);

        void deleteCooperation(long recordId, Cooperation cooperation);

        void addCooperation(Cooperation cooperation, ChangeLimitParams param);

    }

    interface Outputs {
        Observable<List<Cooperation>> recentCooperationList();

        Observable<String> inviteCooperationResult();

        Observable<List<Cooperation>> searchCooperationList();

        Observable<String> changeLimitResult();

        Observable<Cooperation> deleteLimitResult();

        Observable<Cooperation> addCooperationResult();
    }

    final class ViewModel extends ActivityViewModel<SearchCooperationActivity> implements Outputs, Inputs {
        /**
         * Shared by the change, add and delete pipelines. The success handler uses whichever
         * cooperation was stored most recently, not necessarily the one its request was made for.
         */
        private Cooperation currentCooperation;
        private int targetRoleId;
        /**
         * A BehaviorSubject, so a re-subscribing view gets the last recent list again. Search
         * results are one-shot.
         */
        private final BehaviorSubject<List<Cooperation>> recentCooperationList = BehaviorSubject.create();
        private final PublishSubject<List<Cooperation>> searchCooperationList = PublishSubject.create();
        private final PublishSubject<SearchCooperationActivity.CooperationParams> recentCooperationParams = PublishSubject.create();
        private final PublishSubject<Pair<Long, String>> searchCooperationParams = PublishSubject.create();
        private final PublishSubject<ChangeLimitParams> changeLimitParams = PublishSubject.create();
        private final PublishSubject<Pair<Long, Long>> deleteLimitParams = PublishSubject.create();
        private final PublishSubject<String> changeLimitResult = PublishSubject.create();
        private final PublishSubject<Cooperation> deleteLimitResult = PublishSubject.create();
        private final PublishSubject<Cooperation> addCooperationResult = PublishSubject.create();
        private final PublishSubject<String> inviteCooperationResult = PublishSubject.create();
        private final PublishSubject<ChangeLimitParams> addCooperationParams = PublishSubject.create();
        private final PublishSubject<Pair<Long, InviteCooperation>> inviteCooperationParams = PublishSubject.create();

        private final ApiClientType client;
        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @SuppressLint("CheckResult")
        public ViewModel(@NonNull Environment environment) {
            super(environment);
            client = environment.apiClient();

            //加载最近协作人列表
            recentCooperationParams.switchMap(params ->
                    client.recentCooperationList(params.getRecordId(), params.getPage(), params.getSize()))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> recentCooperationList.onNext(__.getList()));

            //加载搜索协作人列表
            searchCooperationParams.switchMap(params ->
                    client.searchCooperationList(params.first, params.second))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> searchCooperationList.onNext(__.getList()));

            //更改最近协作人权限等级
            changeLimitParams.switchMap(params ->
                    client.changeCooperationLimit(params.getRecordId(),
                            ChangeLimit.create(params.getUserId(), params.getRoleId())))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(message -> {
                        // The role is set on the caller's own Cooperation object, so any list
                        // holding it shows the new role. For example, changeLimit with roleId 2
                        // leaves currentCooperation.getRoleId() == 2 once the server replies.
                        currentCooperation.setRoleId(targetRoleId);
                        changeLimitResult.onNext(message);
                    });

            //剔除最近协作人
            deleteLimitParams.switchMap(params ->
                    client.deleteCooperation(params.first, DeleteLimit.create(params.second)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> deleteLimitResult.onNext(currentCooperation));

            //添加搜索协作人
            addCooperationParams.switchMap(params ->
                    client.addCooperation(params.getRecordId(),
                            ChangeLimit.create(params.getUserId(), params.getRoleId())))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> {
                        currentCooperation.setRoleId(targetRoleId);
                        addCooperationResult.onNext(currentCooperation);
                    });

            //邀请协作人
            inviteCooperationParams.switchMap(params ->
                    client.inviteCooperation(params.first, params.second))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(message -> inviteCooperationResult.onNext(message));
        }


        @Override
        public Observable<List<Cooperation>> recentCooperationList() {
            return recentCooperationList;
        }

        @Override
        public Observable<List<Cooperation>> searchCooperationList() {
            return searchCooperationList;
        }

        @Override
        public Observable<String> changeLimitResult() {
            return changeLimitResult;
        }

        @Override
        public Observable<Cooperation> deleteLimitResult() {
            return deleteLimitResult;
        }

        @Override
        public void searchCooperation(long recordId, String key) {
            searchCooperationParams.onNext(Pair.create(recordId, key));
        }

        @Override
        public void changeLimit(Cooperation cooperation,ChangeLimitParams params) {
            // The fields must be set before onNext, because onNext synchronously starts the
            // request whose success handler reads them.
            currentCooperation=cooperation;
            targetRoleId=params.getRoleId();
            changeLimitParams.onNext(params);
        }

        @Override
        public void recentCooperation(SearchCooperationActivity.CooperationParams params) {
            recentCooperationParams.onNext(params);
        }

        @Override
        public void inviteCooperation(long recordId, InviteCooperation inviteCooperation) {
            inviteCooperationParams.onNext(Pair.create(recordId, inviteCooperation));
        }

        @Override
        public void addCooperation(Cooperation cooperation,ChangeLimitParams param) {
            // As in changeLimit, the role to apply on success comes from the params and not from
            // the cooperation.
            currentCooperation=cooperation;
            targetRoleId=param.getRoleId();
            addCooperationParams.onNext(param);
        }

        @Override
        public Observable<Cooperation> addCooperationResult() {
            return addCooperationResult;
        }

        @Override
        public Observable<String> inviteCooperationResult() {
            return inviteCooperationResult;
        }

        @Override
        public void deleteCooperation(long recordId, Cooperation cooperation) {
            // The cooperation must be non-null, since its user id is read here and the same object
            // is emitted on success.
            currentCooperation=cooperation;
            deleteLimitParams.onNext(Pair.create(recordId, cooperation.getUserId()));
        }
    }
}
