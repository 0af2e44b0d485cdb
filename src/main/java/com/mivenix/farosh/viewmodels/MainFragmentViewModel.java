/*
 * Main record list screen logic: UI calls come in through Inputs and are pushed onto Rx subjects,
 * and the constructor wires each subject into a pipeline that calls the API client or the local
 * database DAOs. Results go back out through the Outputs observables the fragment subscribes to.
 * Server pages come from debounced fetches, while local lists merge device caches with bilingual
 * dialogue records for a time window. Input methods write mutable fields (sectionId, orderType,
 * filterType, the period, the last params) that pipelines read later, so these must be set before
 * the emission that uses them. Delete and rename choose a local or server path from the record's
 * offline flag and role 4.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.rxbus.MivenixCacheDeleteEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixSyncFileEvent;
import com.mivenix.farosh.libs.rx.rxbus.RecordRenameEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.models.BilingualDialogueRecord;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.OnlineFinishParams;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.TranslateFinishParams;
import com.mivenix.farosh.models.UpdateVoiceFinishParams;
import com.mivenix.farosh.models.UserConfig;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apirequests.RecordParams;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.ui.activities.MivenixCacheActivity;
import com.mivenix.farosh.ui.adapters.MainAdapter;
import com.mivenix.farosh.ui.fragments.MainFragment;

import io.reactivex.Observable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public interface MainFragmentViewModel {
    /**
     * Extends the adapter delegate, so row clicks, long clicks and selections from the list
     * adapter land in this view model.
     */
    interface Inputs extends MainAdapter.Delegate {
        void paramsSectionId(long sectionId, int page);
        void queryRecordListFromDeviceCache(long startTime, long endTime, long sectionId);
        void deleteRecordClick(Record record);
        void recordSelect(Record record, Boolean isSelect);
        void deleteOfflineRecordClick(Record record);
        void renameRecordClick(Pair<Record, String> recordStringPair);
        void renameOfflineClicked(Pair<Record, String> recordAndName);
        void onlineFinish(Record record, OnlineFinishParams onlineFinishParams);
        void updateVoiceFile(MivenixCacheActivity.UpdateParam updateParam);

        void translateFinish(Record record, TranslateFinishParams translateFinishParams);
        void orderAndFilter(int order, int filter);
    }

    /**
     * Every output is backed by a PublishSubject, so subscribers only see emissions made after
     * they subscribe; nothing is replayed.
     */
    interface Outputs {
        Observable<List<Record>> recordList();
        Observable<List<Record>> recordListFromDeviceCache();
        Observable<Pair<Record, Boolean>> notifyRecordSelect();
        Observable<Record> notifyRecordClicked();
        Observable<Record> notifyRecordLongClicked();
        Observable<Optional> notifyRecordDeleted();
        Observable<Optional> notifyRecordRenamed();
        Observable<Record> onlineFinishResult();
        Observable<Record> translateFinishResult();
        Observable<DeviceCache> notifySyncFile();
        Observable<ErrorEnvelope> apiError();
    }

    /**
     * Implements both Inputs and Outputs itself; the inputs and outputs fields at the end are
     * views of this same instance.
     */
    final class ViewModel extends FragmentViewModel<MainFragment> implements Inputs, Outputs {
        /**
         * endTime and statrTime hold the period of the latest device-cache query, so the later map
         * step can load dialogue records for the same window.
         */
        long endTime;
        long statrTime;
        private final String TAG = "MainFrgViewModel";
        /**
         * -1 means no section filter: both the device-cache query and loadDialogue2Record then
         * load across every section of the user.
         */
        private long sectionId = -1;
        /**
         * orderType and filterType start at -1 and change only through orderAndFilter;
         * paramsSectionId copies them into each request, and the device-cache pipeline reads
         * filterType when it maps.
         */
        public int orderType = -1;
        public int filterType = -1;
        private RedPlum plum;
        /**
         * Last request actually sent after the debounce; the recordListOffline handler reads its
         * page and section id.
         */
        private RecordParams params;
        private FaroshDatabase db;
        /**
         * Captured once from the current user at construction and used as the key for every local
         * query.
         */
        private long userId;

        @SuppressLint("CheckResult")
        public ViewModel(@NonNull Environment environment) {
            super(environment);
            client = environment.apiClient();
            plum = environment.redPlum();
            db = environment.faroshDatabase();
            userId = environment.currentUser().getUser().getUserId();

            // debounce keeps only the last request made within one second, so three quick page
            // requests lead to one fetch; switchMap then drops the response of an older fetch once
            // a newer request arrives.
            paramsSectionId.debounce(1000, TimeUnit.MILLISECONDS)
                    .switchMap(recordParams -> {
                        // Stored before the call so the offline fallback sees the same page and
                        // section as the failed request.
                        params = recordParams;
                        // API errors are sent to apiError instead of ending the stream, and
                        // neverError below keeps the chain alive for later requests.
                        return client.fetchRecordList(recordParams).compose(Transformers.pipeApiErrorsTo(apiError));
                    })
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .map(recordEnvelope -> {
                        for (int i = 0; recordEnvelope != null && recordEnvelope.records() != null && i < recordEnvelope.records().size(); i++) {
                            Record record = recordEnvelope.records().get(i);
                        }
                        return recordEnvelope.records();
                    })
                    .subscribe(envelope -> recordList.onNext(envelope));

            // switchMapMaybe drops a pending database query when a new period arrives; each DAO
            // Maybe is subscribed on the io scheduler.
            queryRecordListFromDeviceCache.switchMapMaybe(period -> {
                        Timber.e("ghb period 1 -- " + period.first);
                        Timber.e("ghb period 2 -- " + period.second);
                        // Saved to fields because the dialogue merge step below runs later and has
                        // no access to the pair.
                        statrTime = period.first;
                        endTime = period.second;
                        if (sectionId == -1) {
                            return db.mivenixCacheDao().getDeviceCachesByUserIdAndPeriod(userId, period.first, period.second)
                                    .subscribeOn(Schedulers.io());
                        } else {
                            return db.mivenixCacheDao().getDeviceCachesByUserIdAndSectionIdAndPeriod(userId, sectionId, period.first, period.second)
                                    .subscribeOn(Schedulers.io());
                        }
                    })
                    .map(this::convertRecords)
                    .map(localList -> {
                        // Appends dialogue records after the converted device caches; this DAO
                        // call is synchronous and runs on the thread the query emits on.
                        localList.addAll(loadDialogue2Record(statrTime, endTime));
                        return localList;
                    })
                    .map(localList -> {
                        List<Record> list = new ArrayList<>();
                        // With the share filter active the emitted list is empty; with any other
                        // filter every local record is passed through.
                        if (filterType != UserConfig.FILTER_TYPE_SHARE) {
                            list.addAll(localList);
                        }
                        return list;
                    })
                    .subscribe(recordListFromDeviceCache::onNext);

            // flatMap keeps every delete in flight, so a batch of clicks deletes each record on the
            // server and each success produces a notifyRecordDeleted emission.
            deleteClicked
                    .flatMap(record -> client.deleteRecord(record.getId())
                            .compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(Transformers.neverError())
                    .compose(bindToLifecycle())
                    .map(s -> Optional.empty())
                    .subscribe(deleteRecord);

            // Each request starts its own nested subscription, so concurrent finishes do not
            // cancel each other; the result emits the record passed in, not the server response.
            onlineFinishParams
                    .compose(bindToLifecycle())
                    .subscribe(parm -> client.onlineFinish(parm.first.getId(), parm.second)
                            .compose(Transformers.pipeApiErrorsTo(apiError))
                            .compose(Transformers.neverError())
                            .compose(bindToLifecycle())
                            .subscribe(aBoolean -> onlineFinishResult.onNext(parm.first)));

            // On success emits the record passed in; API failures go to apiError and neverError
            // swallows the rest.
            translateFinishParams.subscribe(recordTranslateFinishParamsPair -> client.finishTranslateRecord(recordTranslateFinishParamsPair.first.getId(), recordTranslateFinishParamsPair.second)
                    .compose(Transformers.pipeApiErrorsTo(apiError))
                    .compose(Transformers.neverError())
                    .compose(bindToLifecycle())
                    .subscribe(aBoolean -> translateFinishResult.onNext(recordTranslateFinishParamsPair.first)));

            deleteOfflineClicked
                    .compose(bindToLifecycle())
                    .subscribe(this::deleteCache);

            // switchMap means a newer rename replaces the wait for an older response, so only the
            // newest rename's success emits on renameRecord.
            renameClicked
                    .switchMap(stringRecord -> client.renameRecord(stringRecord.first.getId(), stringRecord.second)
                            .compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(Transformers.neverError())
                    .compose(bindToLifecycle())
                    .map(s -> Optional.empty())
                    .subscribe(renameRecord);
            // Local rename runs on the io scheduler: role 4 records update the bilingual dialogue
            // table, and every other record updates the device cache whose dir name is the session
            // id as a string.
            renameOfflineClicked
                    .compose(bindToLifecycle())
                    .observeOn(Schedulers.io())
                    .subscribe(param -> {
                        if (param.first.getRole() == 4) {
                            // Changes the passed record in place so the UI object shows the new
                            // name before the database write finishes.
                            param.first.setName(param.second);
                            db.bilingualDialogueRecordDao().loadDialogueRecordById(param.first.getId())
                                    .subscribe(dialogueRecord -> {
                                        dialogueRecord.setName(param.second);
                                        dialogueRecord.setUpdateTime(System.currentTimeMillis());
                                        db.bilingualDialogueRecordDao().updateDialogueRecord(dialogueRecord)
                                                .subscribe(aLong -> {
                                                    // A RefreshMainListEvent is posted only after the
                                                    // update succeeds, so the list reloads with the
                                                    // stored name.
                                                    RxBus.get().send(new RefreshMainListEvent());
                                                    Timber.i("[room] update " + "DialogueRecord :" + aLong);
                                                });
                                    });

                        } else {
                            db.mivenixCacheDao().loadDeviceCacheByDirName(String.valueOf(param.first.getSessionId()))
                                    .subscribe(deviceCache -> {
                                        deviceCache.setName(param.second);
                                        deviceCache.setUpdateTime(System.currentTimeMillis());
                                        // Renaming a device cache also marks it as read.
                                        deviceCache.setIsReaded(1);
                                        db.mivenixCacheDao().updateDeviceCache(deviceCache)
                                                .subscribe(aLong -> {
                                                    RxBus.get().send(new RefreshMainListEvent());
                                                    // Carries the new name and session id so other
                                                    // listeners can update their own copy of the cache.
                                                    RxBus.get().send(RecordRenameEvent.create(param.second, param.first.getSessionId()));
                                                    Timber.i("[room] update " + "device cache volume" + aLong);
                                                });
                                    });
                        }
                    });

            // Only a network error on page 1 falls back to local data: records loaded by the last
            // params' section id are reversed, and all dialogue records are put in front, since
            // the MIN/MAX bounds mean no time limit.
            recordListOffline.subscribe(errorEnvelope -> {
                if (errorEnvelope.getCode().equals("network error") && params.page == 1) {
                    db.recordDao().loadAllByIds(new long[]{params.getSectionId()})
                            .map(records -> {
                                Collections.reverse(records);
                                return records;
                            })
                            .map(localRecords -> {
                                localRecords.addAll(0, loadDialogue2Record(Long.MIN_VALUE, Long.MAX_VALUE));
                                return localRecords;
                            })
                            .subscribe(recordList::onNext);
                }
            });
            // Forwards each sync-file event's cache on the main thread to notifySyncFile.
            RxBusBuilder.create(MivenixSyncFileEvent.class)
                    .withMode(RxBusMode.Main)
                    .subscribe(mivenixSyncFileEvent -> notifySyncFile.onNext(mivenixSyncFileEvent.getCache()));
        }

        /**
         * Maps each device cache to an offline Record in list order; an empty input gives an empty
         * list. The name is copied only when the dir name is numeric, so "123" keeps the cache
         * name and "abc" leaves the Record's default. The Record id comes from the cache's record
         * id, not the cache's own key.
         */
        public List<Record> convertRecords(List<DeviceCache> deviceCaches) {
            List<Record> list = new ArrayList<>();
            for (DeviceCache cache : deviceCaches) {
                Record record = new Record();
                if (StringUtils.isNumeric(cache.getDirName())) {
                    record.setName(cache.getName());
                }
                record.setDuration(cache.getDuration());
                record.setCreateTime(cache.getCreateTime());
                record.setUpdateTime(cache.getUpdateTime());
                record.setSectionId(cache.getSectionId());
                record.setMivenixOffline(true);
                record.setDescription("");
                record.setMivenixSerialNumber(cache.getSerialNumber());
                record.setProgress(cache.getProgress());
                record.setId(cache.getRecordId());
                record.setSimultaneous(cache.isSimultaneous());
                record.setObjectId(cache.getObjectId());
                record.setRecording(cache.isRecording());
                record.setTranslate(cache.isTranslate());
                record.setSessionId(cache.getSessionId());
                record.setImporting(cache.isImporting());
                record.setIsReaded(cache.getIsReaded());
                record.setOtg(cache.isOtg());
                record.setDeviceModel(cache.getDeviceModel());
                list.add(record);
            }
            return list;
        }

        @Override
        public void recordViewHolderClicked(final Record record) {
            if (record == null) return;
            plum.trackHomeListView(record.getId());
            this.notifyRecordClicked.onNext(record);
        }

        @Override
        public void recordViewHolderSelected(Record record, Boolean isSelect) {
            this.notifyRecordSelected.onNext(new Pair<>(record, isSelect));
        }

        @Override
        public void recordViewHolderLongClicked(final Record record) {
            if (record == null) return;
            this.notifyRecordLongClicked.onNext(record);
        }

        @Override
        public Observable<List<Record>> recordList() {
            return recordList;
        }

        @Override
        public Observable<List<Record>> recordListFromDeviceCache() {
            return recordListFromDeviceCache;
        }

        @Override
        public Observable<Pair<Record, Boolean>> notifyRecordSelect() {
            return this.notifyRecordSelected;
        }

        @Override
        public Observable<Record> notifyRecordClicked() {
            return this.notifyRecordClicked;
        }

        @Override
        public Observable<Record> notifyRecordLongClicked() {
            return this.notifyRecordLongClicked;
        }

        @Override
        public Observable<Optional> notifyRecordDeleted() {
            return this.deleteRecord;
        }

        @Override
        public Observable<Optional> notifyRecordRenamed() {
            return this.renameRecord;
        }

        @Override
        public Observable<Record> onlineFinishResult() {
            return this.onlineFinishResult;
        }

        @Override
        public Observable<Record> translateFinishResult() {
            return translateFinishResult;
        }

        @Override
        public Observable<DeviceCache> notifySyncFile() {
            return this.notifySyncFile;
        }

        @Override
        public Observable<ErrorEnvelope> apiError() {
            return this.apiError;
        }

        @Override
        public void paramsSectionId(long id, int page) {
            RecordParams params = new RecordParams();
            params.size = 20;
            params.setSectionId(id);
            params.setPage(page);
            params.setOrderType(orderType);
            params.setFilterType(filterType);
            Timber.d("MainViewModel orderType " + orderType + "  filterType " + filterType);
            paramsSectionId.onNext(params);
        }

        @Override
        public void queryRecordListFromDeviceCache(long startTime, long endTime, long id) {
            sectionId = id;
            queryRecordListFromDeviceCache.onNext(Pair.create(startTime, endTime));
        }

        @Override
        public void deleteRecordClick(Record record) {
            if (record == null) return;
            plum.trackHomeListDelete(record.getId());
            this.deleteClicked.onNext(record);
        }

        @Override
        public void recordSelect(Record record, Boolean isSelect) {

        }

        @Override
        public void deleteOfflineRecordClick(Record record) {
            deleteCache(record);
        }

        @Override
        public void renameRecordClick(Pair<Record, String> recordStringPair) {
            if (recordStringPair.first.isMivenixOffline() || recordStringPair.first.getRole() == 4) {
                renameOfflineClicked(recordStringPair);
                if (recordStringPair.first.isRecording()) {
                    renameClicked.onNext(recordStringPair);
                }
                return;
            }
            plum.trackHomeListRename(recordStringPair.first.getId());
            this.renameClicked.onNext(recordStringPair);
        }

        @Override
        public void renameOfflineClicked(Pair<Record, String> recordAndName) {
            renameOfflineClicked.onNext(recordAndName);
        }

        @Override
        public void onlineFinish(Record record, OnlineFinishParams onlineFinishParams) {
            if (record == null) return;
            this.onlineFinishParams.onNext(Pair.create(record, onlineFinishParams));
        }

        @Override
        public void updateVoiceFile(MivenixCacheActivity.UpdateParam updateParam) {
            updateVoiceFileParams.onNext(updateParam);
        }

        @Override
        public void translateFinish(Record record, TranslateFinishParams translateFinishParams) {
            if (record == null) return;
            this.translateFinishParams.onNext(Pair.create(record, translateFinishParams));
        }

        @Override
        public void orderAndFilter(int order, int filter) {
            if (order > -1) {
                orderType = order;
            }
            if (filter > -1) {
                Timber.e("orderAndFilter filter " + filter);
                filterType = filter;
            }
        }

        /**
         * Null records are ignored. Role 4 records delete the dialogue record and its dialogue
         * entries; any other record deletes the device cache keyed by its session id.
         */
        private void deleteCache(Record record) {
            if (record == null) return;
            if (record.getRole() == 4) {
                // A single dummy item is emitted only to run the blocking DAO deletes on the io
                // scheduler and then post a refresh.
                Observable.just("")
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .subscribe(s -> {
                            db.bilingualDialogueRecordDao().deleteDialogueRecordById(record.getId());
                            db.bilingualDialogueDao().deleteByDialogueId(record.getId());
                            RxBus.get().send(new RefreshMainListEvent());
                        });
                return;
            }
            // The refresh is posted after the delete completes, but MivenixCacheDeleteEvent below
            // is sent right away, before the delete finishes.
            db.mivenixCacheDao().deleteCache(String.valueOf(record.getSessionId()))
                    .subscribeOn(Schedulers.io())
                    .subscribe(integer -> {
                        RxBus.get().send(new RefreshMainListEvent());
                    });
            RxBus.get().send(MivenixCacheDeleteEvent.create(record.getSessionId()));
        }

        /**
         * Loads the user's dialogue records in the given window synchronously, filtered by
         * sectionId unless it is -1, and reverses their order. Each becomes a Record with role 4
         * and the bilingual translation type, which is the role that rename and delete check to
         * use the dialogue tables.
         */
        private List<Record> loadDialogue2Record(long startTime, long endTime) {
            List<Record> recordList = new ArrayList<>();
            List<BilingualDialogueRecord> dialogueRecords;
            if (sectionId == -1) {
                dialogueRecords = db.bilingualDialogueRecordDao().loadDialogueRecordByUserId(String.valueOf(userId), startTime, endTime);
            } else {
                dialogueRecords = db.bilingualDialogueRecordDao().loadDialogueRecordByUserIdAndSectionId(String.valueOf(userId), sectionId, startTime, endTime);
            }
            Collections.reverse(dialogueRecords);
            for (BilingualDialogueRecord bilingualDialogueRecord : dialogueRecords) {
                Record record = new Record();
                record.setId(bilingualDialogueRecord.getId());
                record.setName(bilingualDialogueRecord.getName());
                record.setCreateTime(bilingualDialogueRecord.getCreateTime());
                record.setUpdateTime(bilingualDialogueRecord.getUpdateTime());
                record.setDeviceType(1);
                record.setDescription(bilingualDialogueRecord.getDescription());
                record.setRecordType(Record.RecordType.BILINGUAL_TRANSLATION);
                record.setMivenixOffline(false);
                record.setMivenixSerialNumber("");
                record.setSimultaneous(false);
                record.setRecording(false);
                record.setTranslate(false);
                record.setRole(4);
                record.setSectionId(bilingualDialogueRecord.getSectionId());
                recordList.add(record);
            }
            return recordList;
        }

        /**
         * Assigned in the constructor from the environment's API client.
         */
        private final ApiClientType client;
        /**
         * A processor rather than a subject, so the device-cache pipeline can use switchMapMaybe.
         */
        private final PublishProcessor<Pair<Long, Long>> queryRecordListFromDeviceCache = PublishProcessor.create();
        /**
         * Output for server pages and the page-1 offline fallback; both emit on this same subject.
         */
        private final PublishSubject<List<Record>> recordList = PublishSubject.create();
        private final PublishSubject<List<Record>> recordListFromDeviceCache = PublishSubject.create();
        /**
         * Input subjects from here on hold UI requests until the constructor pipelines handle
         * them.
         */
        private final PublishSubject<RecordParams> paramsSectionId = PublishSubject.create();
        private final PublishSubject<Record> deleteClicked = PublishSubject.create();
        private final PublishSubject<Record> deleteOfflineClicked = PublishSubject.create();
        private final PublishSubject<Pair<Record, String>> renameClicked = PublishSubject.create();
        private final PublishSubject<Pair<Record, String>> renameOfflineClicked = PublishSubject.create();

        /**
         * deleteRecord and renameRecord emit an empty Optional as a bare success signal.
         */
        private final PublishSubject<Optional> deleteRecord = PublishSubject.create();
        private final PublishSubject<Optional> renameRecord = PublishSubject.create();
        private final PublishSubject<Record> onlineFinishResult = PublishSubject.create();
        private final PublishSubject<Record> translateFinishResult = PublishSubject.create();
        private final PublishSubject<Record> notifyRecordClicked = PublishSubject.create();
        private final PublishSubject<Record> notifyRecordLongClicked = PublishSubject.create();

        private final PublishSubject<Pair<Record, Boolean>> notifyRecordSelected = PublishSubject.create();

        /**
         * Shared error output that the delete, rename, finish and list pipelines all feed.
         */
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> recordListOffline = PublishSubject.create();
        private final PublishSubject<DeviceCache> mivenixCache = PublishSubject.create();
        private final PublishSubject<DeviceCache> notifySyncFile = PublishSubject.create();
        private final PublishSubject<Pair<Record, OnlineFinishParams>> onlineFinishParams = PublishSubject.create();

        private final PublishSubject<Pair<Record, TranslateFinishParams>> translateFinishParams = PublishSubject.create();
        private final PublishSubject<MivenixCacheActivity.UpdateParam> updateVoiceFileParams = PublishSubject.create();

        private final PublishSubject<Pair<Long, UpdateVoiceFinishParams>> updateVoiceFinishParams = PublishSubject.create();

        /**
         * inputs and outputs are the same object, so callers can use vm.inputs for calls and
         * vm.outputs for observables.
         */
        public final Inputs inputs = this;
        public final Outputs outputs = this;
    }
}
