/*
 * Drives a two-language dialogue screen. UI calls are pushed into RxJava subjects. Speech
 * recognition starts only after the pen recorder's state has been checked. Each dialogue item goes
 * out for Chinese/English translation, the result is saved to the local database, and saved items
 * are paged back out. Translation runs through one long-lived chain that answers items in order
 * and is rebuilt after an error. currentDialogueId, set from the launching intent, ties new items,
 * paging queries and the saved dialogue record together. firstLoad must run before loadMoreByPage,
 * because paging continues from the id cursor that the first load records.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.managers.TTSManeger;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.BilingualDialogueItem;
import com.mivenix.farosh.models.BilingualDialogueRecord;
import com.mivenix.farosh.models.FaroshTranslateResult;
import com.mivenix.farosh.models.TranslateParam;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.ui.activities.BilingualDialogueActivity;
import com.lansalix.SpsAgent;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.core.IBleAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.UUID;

public interface BilingualDialogueViewModel {

    /**
     * Most inputs only push a value into a subject, and the work happens in the pipelines the
     * constructor builds. stopRecognize and the TTS calls act directly instead.
     */
    interface Inputs {

        /**
         * 开始识别 语言
         */
        void startRecognize(String language);

        /**
         * 停止识别
         */
        void stopRecognize();

        /**
         * 翻译
         */
        void startTranslate(BilingualDialogueItem dialogueItem);

        /**
         * tts 播放
         */
        void ttsSpeak(String text, String utteranceId);

        /**
         * tts 停止
         */
        void ttsShutUp();

        /**
         * 创建对话条目
         */
        void createDialogueItem(int type);

        /**
         * 第一次加载
         */
        void firstLoad();

        /**
         * 分页加载
         */
        void loadMoreByPage();
    }

    /**
     * These are PublishSubjects, which keep no last value, so a view must subscribe before the
     * matching input fires or it misses the emission. The two load results arrive on an IO thread.
     */
    interface Outputs {

        /**
         * 开始识别后发出的语言
         */
        PublishSubject<String> startRecognizeResult();

        /**
         * api 出错
         */
        Observable<ErrorEnvelope> apiError();

        /**
         * 翻译结果
         */
        PublishSubject<BilingualDialogueItem> translateResult();

        /**
         * tts 播放状态
         */
        PublishSubject<Integer> ttsPlayStatus();

        /**
         * 创建的对话Item
         */
        PublishSubject<BilingualDialogueItem> dialogueItemCreateResult();

        /**
         * 第一次加载的对话结果
         */
        PublishSubject<List<BilingualDialogueItem>> firstLoadDialogueResult();

        /**
         * 分页加载的对话结果
         */
        PublishSubject<List<BilingualDialogueItem>> loadMoreDialogueResult();
    }

    final class ViewModel extends ActivityViewModel<BilingualDialogueActivity> implements Inputs, Outputs {

        /**
         * Null until onCreate runs initTTS, and it stays null if the singleton getter returns
         * null. Every TTS call checks for that.
         */
        private TTSManeger ttsManeger;

        private ApiClientType client;

        private FaroshDatabase db;

        /**
         * Read once at construction from the current user, and written into saved records as a
         * string.
         */
        private long userId;

        /**
         * Row limit for the first load and for each later page.
         */
        private final int PAGE_SIZE = 10;

        /**
         * The item the translation handlers and createRecored act on.
         */
        private BilingualDialogueItem currentDialogue;

        /**
         * Identifies the whole conversation. It is stamped on new items, used as the paging key,
         * and reused as the record id and timestamps.
         */
        private long currentDialogueId;

        /**
         * Held so that initTranslate can dispose the old chain before subscribing again.
         */
        private Disposable startTranslateDisposable;

        /**
         * Starts true, so a stopRecognize before any startRecognize does nothing. startRecognize
         * writes it without the lock that stopRecognize holds, and volatile keeps that write
         * visible.
         */
        private volatile boolean mStopping = true;

        public final Inputs inputs = this;
        private PublishSubject<Integer> createDialogueItem = PublishSubject.create();
        private PublishSubject<String> startRecognize = PublishSubject.create();
        private PublishSubject<BilingualDialogueItem> startTranslate = PublishSubject.create();
        private PublishSubject<Long> loadFirst = PublishSubject.create();
        private PublishSubject<Long> loadMoreByPage = PublishSubject.create();
        /**
         * Paging cursor: the id of the last row of the latest non-empty page. It is 0 until a load
         * finds rows, and it is written on the IO thread.
         */
        private volatile long lastQueryId;


        public final Outputs outputs = this;
        private PublishSubject<BilingualDialogueItem> dialogueItemCreateResult = PublishSubject.create();
        private PublishSubject<List<BilingualDialogueItem>> firstLoadDialogueResult = PublishSubject.create();
        private PublishSubject<List<BilingualDialogueItem>> loadMoreDialogueResult = PublishSubject.create();
        private PublishSubject<String> recognizeResult = PublishSubject.create();
        private PublishSubject<BilingualDialogueItem> translateResult = PublishSubject.create();
        private PublishSubject<Integer> ttsPlayStatusResult = PublishSubject.create();
        /**
         * Shared by the recognition checks, translation failures and TTS errors.
         */
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

        @SuppressLint("CheckResult")
        public ViewModel(@NonNull final Environment environment) {
            super(environment);
            client = environment.apiClient();
            db = environment.faroshDatabase();
            userId = environment.currentUser().getUser().getUserId();

            // -1 means the intent carried no id, so a new conversation gets the current time in
            // milliseconds as its id.
            intent().subscribe(intentEvent -> {
                currentDialogueId = intentEvent.getLongExtra("dialogueId", -1);
                if (currentDialogueId == -1) {
                    currentDialogueId = System.currentTimeMillis();
                }
            });

            //创建条目
            createDialogueItem.compose(bindToLifecycle()).subscribe(index -> {
                // Types 0 and 1 give an empty item with a fresh UUID, this conversation's id and
                // cursor 0. Type 2 gives a prefilled welcome item. Any other value still emits a
                // bare item with nothing set.
                BilingualDialogueItem dialogueEntry = new BilingualDialogueItem();
                switch (index) {
                    case 0:
                        dialogueEntry.setType(0);
                        dialogueEntry.setUuid(UUID.randomUUID().toString());
                        dialogueEntry.setDialogueId(currentDialogueId);
                        dialogueEntry.setLastPosition(0);
                        break;
                    case 1:
                        dialogueEntry.setType(1);
                        dialogueEntry.setUuid(UUID.randomUUID().toString());
                        dialogueEntry.setDialogueId(currentDialogueId);
                        dialogueEntry.setLastPosition(0);
                        break;
                    case 2:
                        String welcome = "点击下方按钮即可说话。";
                        dialogueEntry.setOriginalText(welcome);
                        dialogueEntry.setTranslationText("Click the button to speak.");
                        dialogueEntry.setUuid(UUID.randomUUID().toString());
                        dialogueEntry.setType(0);
                        // The welcome item's cursor sits at the end of its text, as finished
                        // translations do with their original text length.
                        dialogueEntry.setLastPosition(welcome.length());
                        break;
                    default:
                        break;
                }
                dialogueItemCreateResult.onNext(dialogueEntry);
            });

            //首次加载
            loadFirst.observeOn(Schedulers.io())
                    .subscribe(id -> {
                                List<BilingualDialogueItem> items = db.bilingualDialogueDao().getLimitData(id, PAGE_SIZE);
                                if (items != null && !items.isEmpty()) {
                                    // Remembers the last row's id so that loadMoreByPage continues
                                    // after it.
                                    lastQueryId = items.get(items.size() - 1).getId();
                                }
                                firstLoadDialogueResult.onNext(items);
                            }
                    );

            //分页加载
            loadMoreByPage.observeOn(Schedulers.io())
                    .subscribe(id -> {
                        // Passes the cursor from the previous page. An empty page keeps the
                        // cursor, so asking again repeats the same query.
                        List<BilingualDialogueItem> items = db.bilingualDialogueDao().getDataLessThanId(id, lastQueryId, PAGE_SIZE);
                        if (items != null && !items.isEmpty()) {
                            lastQueryId = items.get(items.size() - 1).getId();
                        }
                        loadMoreDialogueResult.onNext(items);
                    });


            //开始识别 转文字
            startRecognize.compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(language -> {
                        // There are two device paths: when BleAgentManager reports that device
                        // online, its state comes from SpsAgent; otherwise it comes from TntAgent.
                        // The return keeps the first path from also running the second.
                        if (BleAgentManager.getInstance().isDeviceXinOnline()) {
                            SpsAgent.getBleAgent().getDeviceState(stateRsp -> {
                                // A recording or disk-mode device blocks the start and sends a
                                // hint through apiError with an empty code. Only otherwise is
                                // recording started and the language echoed on
                                // startRecognizeResult.
                                if (stateRsp.isRecording() || stateRsp.isDisk()) {
                                    String hintMsg;
                                    if (stateRsp.isRecording()) {
                                        hintMsg = "正在录音中，请结束后再试";
                                    } else {
                                        hintMsg = "录音笔正处于U盘模式，请稍后再试";
                                    }
                                    ErrorEnvelope errorEnvelope = new ErrorEnvelope("", hintMsg);
                                    apiError.onNext(errorEnvelope);
                                } else {
                                    BleAgentManager.getInstance().startImmediateRecord(language);
                                    recognizeResult.onNext(language);
                                }
                            });
                            return;
                        }
                        IBleAgent bleAgent = TntAgent.getBleAgent();
                        // With no agent nothing happens, so the view gets neither a result nor an
                        // error.
                        if (bleAgent == null) {
                            return;
                        }
                        // The first callback is left empty; only the state reply is handled.
                        bleAgent.getState(msg -> {
                        }, getStateRsp -> {
                            // USB state is checked before the state code, and recording starts
                            // only when both checks pass.
                            if (getStateRsp.isUsbState()) {
                                String hintMsg = "录音笔正处于U盘模式，请稍后再试";
                                ErrorEnvelope errorEnvelope = new ErrorEnvelope("", hintMsg);
                                apiError.onNext(errorEnvelope);
                            } else {
                                // 4099: 录音中
                                if (getStateRsp != null
                                        && getStateRsp.getState() != null &&
                                        getStateRsp.getState().getCode() == 4099L) {
                                    String hintMsg = "正在录音中，请结束后再试";
                                    ErrorEnvelope errorEnvelope = new ErrorEnvelope("", hintMsg);
                                    apiError.onNext(errorEnvelope);
                                } else {
                                    BleAgentManager.getInstance().startImmediateRecord(language);
                                    recognizeResult.onNext(language);
                                }
                            }
                        });
                    });
            // Builds the translation chain once the subjects above exist.
            initTranslate();
        }

        /**
         * 建立翻译链路，出错后重新建立，保持链路可用。
         */
        @SuppressLint("CheckResult")
        private void initTranslate() {
            // Drops any previous chain so that, after a rebuild, only the new subscription handles
            // items.
            if (startTranslateDisposable != null && !startTranslateDisposable.isDisposed()) {
                startTranslateDisposable.dispose();
                startTranslateDisposable = null;
            }
            startTranslateDisposable = startTranslate.compose(bindToLifecycle())
                    .concatMap(dialogueEntry -> {
                        // Type 1 goes from English to Chinese; type 0 and every other type go from
                        // Chinese to English.
                        String from = "zh";
                        String to = "en";
                        if (dialogueEntry.getType() == 1) {
                            from = "en";
                            to = "zh";
                        }
                        return client.translate(TranslateParam.create(from, to, dialogueEntry.getOriginalText()))
                                .doOnNext(r -> currentDialogue = dialogueEntry)
                                .doOnError(e -> currentDialogue = dialogueEntry);
                    })
                    .compose(bindToLifecycle())
                    .subscribe(result -> {
                                // A null result, or any errId other than "0", is a failure. The
                                // item is saved untranslated with its cursor at the end of the
                                // original text, the record check runs, and error_translat is
                                // emitted.
                                if (result == null || !TextUtils.equals(result.errId, "0")) {
                                    currentDialogue.setLastPosition(currentDialogue.getOriginalText().length());
                                    currentDialogue.setTranslate(false);
                                    db.bilingualDialogueDao().insertDialogueItem(currentDialogue).subscribe();
                                    createRecored();
                                    ErrorEnvelope envelope = new ErrorEnvelope("error_translat", "翻译错误");
                                    apiError.onNext(envelope);
                                    return;
                                }
                                // A success reply with no data or no result list is dropped, and
                                // nothing is saved or emitted.
                                if (result.data == null || result.data.transResults == null) {
                                    return;
                                }
                                // Each result entry overwrites the translation, then saves and
                                // emits the same item again. With two entries, the item is
                                // inserted and emitted twice and ends up holding the second dst.
                                for (FaroshTranslateResult.TransResults transResults : result.data.transResults) {
                                    currentDialogue.setTranslationText(transResults.dst);
                                    currentDialogue.setLastPosition(currentDialogue.getOriginalText().length());
                                    currentDialogue.setTranslate(true);
                                    db.bilingualDialogueDao().insertDialogueItem(currentDialogue).subscribe();
                                    createRecored();
                                    translateResult.onNext(currentDialogue);
                                }
                            }, thr -> {
                                // A thrown error terminates the Rx chain. The item is handled like
                                // a failed reply, and the chain is rebuilt below so that later
                                // startTranslate calls are still answered.
                                currentDialogue.setLastPosition(currentDialogue.getOriginalText().length());
                                currentDialogue.setTranslate(false);
                                db.bilingualDialogueDao().insertDialogueItem(currentDialogue).subscribe();
                                createRecored();
                                ErrorEnvelope envelope = new ErrorEnvelope("error_translat", "翻译错误");
                                apiError.onNext(envelope);
                                initTranslate();
                            }
                    );
        }

        @Override
        protected void onCreate(@NonNull final Context context, @Nullable final Bundle savedInstanceState) {
            super.onCreate(context, savedInstanceState);
            // TTS setup needs a context, which this view model first receives here rather than in
            // its constructor.
            initTTS(context);
        }

        /**
         * 初始化tts
         */
        private void initTTS(final Context context) {
            // The listener maps playback to ttsPlayStatus codes: 0 on start, 1 on completion and 2
            // on error. On error it also forwards the engine's code and message to apiError.
            ttsManeger = TTSManeger.getInstance();
            if (ttsManeger != null) {
                ttsManeger.auth(context, new TTSManeger.TTSListener() {
                    @Override
                    public void onInit(int status) {

                    }

                    @Override
                    public void onStart(String ttsId) {
                        ttsPlayStatusResult.onNext(0);
                    }

                    @Override
                    public void onCompletion(String ttsId) {
                        ttsPlayStatusResult.onNext(1);
                    }

                    @Override
                    public void onProgress(int currentTime, int totalTime, boolean isRefTextTTSFinished) {

                    }

                    @Override
                    public void onError(String utteranceId, String errorMsg, String errorCode) {
                        ttsPlayStatusResult.onNext(2);
                        apiError.onNext(new ErrorEnvelope(errorCode, errorMsg));
                    }
                });
            }
        }


        @Override
        protected void onDestroy() {
            super.onDestroy();
            if (ttsManeger != null) {
                ttsManeger.release();
            }
        }


        /**
         * 开始识别 语言
         */
        @Override
        public void startRecognize(String language) {
            // Clearing the flag before emitting arms the next stopRecognize, whether or not the
            // device check later lets recording start.
            mStopping = false;
            startRecognize.onNext(language);
        }

        @Override
        public synchronized void stopRecognize() {
            // mStopping: 有可能出现重复调用 stopRecognize()。
            // 确保一次 "录音生命周期" 过程，只调用一次 stopAsr()、stopRecord()
            if (!mStopping) {
                mStopping = true;
                BleAgentManager.getInstance().stopRecord();
                BleAgentManager.getInstance().stopAsr();
            }
        }

        /**
         * 翻译
         */
        @Override
        public void startTranslate(BilingualDialogueItem dialogueItem) {
            // The result handlers read currentDialogue, not the emitted item; each reply sets it
            // back to its own item before they run.
            currentDialogue = dialogueItem;
            startTranslate.onNext(dialogueItem);
        }

        @Override
        public void ttsSpeak(String text, String utteranceId) {
            // A call made before onCreate has set the manager is ignored.
            if (ttsManeger != null) {
                ttsManeger.stop();
                ttsManeger.speak(text, utteranceId);
            }
        }

        @Override
        public void ttsShutUp() {
            if (ttsManeger != null) {
                ttsManeger.stop();
            }
        }

        /**
         * 创建一条新消息
         */
        @Override
        public void createDialogueItem(int type) {
            // The value selects the item template in the constructor's switch (0, 1 or 2).
            createDialogueItem.onNext(type);
        }

        @Override
        public void firstLoad() {
            // Reads currentDialogueId at call time, so it queries whichever id the intent
            // subscription has set by then.
            loadFirst.onNext(currentDialogueId);
        }

        @Override
        public void loadMoreByPage() {
            // Continues from lastQueryId, so it gives the page after the first load's rows only
            // once firstLoad has set the cursor.
            loadMoreByPage.onNext(currentDialogueId);
        }

        @Override
        public PublishSubject<String> startRecognizeResult() {
            return recognizeResult;
        }

        @Override
        public Observable<ErrorEnvelope> apiError() {
            // Typed as a plain Observable, unlike the other outputs.
            return apiError;
        }

        @Override
        public PublishSubject<BilingualDialogueItem> translateResult() {
            return translateResult;
        }

        @Override
        public PublishSubject<Integer> ttsPlayStatus() {
            return ttsPlayStatusResult;
        }

        /**
         * 创建的对话Item
         */
        @Override
        public PublishSubject<BilingualDialogueItem> dialogueItemCreateResult() {
            return dialogueItemCreateResult;
        }

        /**
         * 第一次加载的对话结果
         */
        @Override
        public PublishSubject<List<BilingualDialogueItem>> firstLoadDialogueResult() {
            return firstLoadDialogueResult;
        }

        /**
         * 分页加载的对话结果
         */
        @Override
        public PublishSubject<List<BilingualDialogueItem>> loadMoreDialogueResult() {
            return loadMoreDialogueResult;
        }

        /**
         * 首条对话时，提交记录到库
         */
        private void createRecored() {
            // Only the conversation's first item writes the record; later items leave it alone.
            if (currentDialogue.isFirstItem()) {
                BilingualDialogueRecord dialogueRecord = new BilingualDialogueRecord();
                // Id, creation time and update time all reuse the conversation id, which for a new
                // conversation is its start time in milliseconds. The name is that time formatted
                // plus a fixed suffix.
                dialogueRecord.setId(currentDialogueId);
                dialogueRecord.setCreateTime(currentDialogueId);
                dialogueRecord.setUpdateTime(currentDialogueId);
                dialogueRecord.setName(TimeUtils.getDateAndTimeFromMillisecond(currentDialogueId) + "_双语对话");
                dialogueRecord.setUserId(String.valueOf(userId));
                // The description is the original text followed by the translation with no
                // separator; for example, Hi and Hello give HiHello. If both are empty, no record
                // is written and no refresh is sent.
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(currentDialogue.getOriginalText())) {
                    builder.append(currentDialogue.getOriginalText());
                }
                if (!TextUtils.isEmpty(currentDialogue.getTranslationText())) {
                    builder.append(currentDialogue.getTranslationText());
                }
                if (!TextUtils.isEmpty(builder.toString())) {
                    dialogueRecord.setDescription(builder.toString());
                    db.bilingualDialogueRecordDao().insertDialogueRecord(dialogueRecord).subscribe();
                    // Tells the main list to reload so that the new conversation shows there.
                    RxBus.get().send(new RefreshMainListEvent());
                }
            }
        }
    }
}
