/*
 * Turns each call the app makes to the backend into an RxJava Observable, or for two calls a
 * Retrofit Call, by delegating to the injected ApiService. Nearly every Observable method takes
 * the service Observable, lifts it through the operator built by apiErrorOperator from the
 * injected Gson, and sets subscribeOn to the IO scheduler. Callers therefore get lazy streams
 * whose subscription work starts off the calling thread; observeOn is never set here, so callers
 * choose the thread results arrive on. A few methods first build request bodies: multipart file
 * uploads, a record type chosen from the record, a speaker flag, or a category wrapper. The voice
 * upload streams its file through a custom RequestBody that reports progress to a
 * ProgressListener.
 */
package com.mivenix.farosh.services;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.rx.operators.ApiErrorOperator;
import com.mivenix.farosh.libs.rx.operators.Operators;
import com.mivenix.farosh.models.Avatar;
import com.mivenix.farosh.models.BindBody;
import com.mivenix.farosh.models.BindVerifyParams;
import com.mivenix.farosh.models.BindVerifyResult;
import com.mivenix.farosh.models.ChangeLimit;
import com.mivenix.farosh.models.Contact;
import com.mivenix.farosh.models.CooperationMessage;
import com.mivenix.farosh.models.CreateRecordRes;
import com.mivenix.farosh.models.CreateRecordSection;
import com.mivenix.farosh.models.DeleteLimit;
import com.mivenix.farosh.models.DevBindBody;
import com.mivenix.farosh.models.DeviceConfig;
import com.mivenix.farosh.models.DeviceUpgradeMessage;
import com.mivenix.farosh.models.Doa;
import com.mivenix.farosh.models.FaroshTranslateResult;
import com.mivenix.farosh.models.Feedback;
import com.mivenix.farosh.models.ForgotPassword;
import com.mivenix.farosh.models.GenerateBody;
import com.mivenix.farosh.models.InviteCooperation;
import com.mivenix.farosh.models.Login;
import com.mivenix.farosh.models.MarkRecordParams;
import com.mivenix.farosh.models.OfflineTranslateMessage;
import com.mivenix.farosh.models.OnlineFinishParams;
import com.mivenix.farosh.models.Password;
import com.mivenix.farosh.models.QRLogin;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.RecordRCategory;
import com.mivenix.farosh.models.RecordRevise;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.models.Signup;
import com.mivenix.farosh.models.StartRecordParams;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.models.TrackMessageRequest;
import com.mivenix.farosh.models.TranslateFinishParams;
import com.mivenix.farosh.models.TranslateParam;
import com.mivenix.farosh.models.UnbindDeviceParams;
import com.mivenix.farosh.models.UpdateVoiceFileRes;
import com.mivenix.farosh.models.UpdateVoiceFinishParams;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserConfigWrapper;
import com.mivenix.farosh.models.VerificationCode;
import com.mivenix.farosh.models.VerifyRes;
import com.mivenix.farosh.models.VoiceDurationSum;
import com.mivenix.farosh.models.VoiceUpdateParams;
import com.mivenix.farosh.services.apirequests.NoteBody;
import com.mivenix.farosh.services.apirequests.RecordParams;
import com.mivenix.farosh.services.apirequests.SummaryBody;
import com.mivenix.farosh.services.apiresponses.AccessTokenEnvelope;
import com.mivenix.farosh.services.apiresponses.RecordEnvelope;
import com.mivenix.farosh.services.apiresponses.SummaryMessage;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Holds no mutable state beyond its two injected collaborators, so one instance can be shared;
 * each method builds a new chain per call and does nothing until the result is subscribed or
 * executed.
 */
public final class ApiClient implements ApiClientType {
    /**
     * Retrofit-style service whose methods return the raw Observables or Calls that this class
     * decorates.
     */
    private final ApiService service;
    /**
     * Used only to build the error operator; updateVoiceFile serialises its params with a new
     * default Gson instead.
     */
    private final Gson gson;

    /**
     * Both collaborators come from the dependency graph; the field assignments have no ordering
     * dependency between them.
     */
    @Inject
    public ApiClient(final @NonNull ApiService service,
                     final @NonNull Gson gson) {
        this.gson = gson;
        this.service = service;
    }

    @Override
    public @NonNull Observable<List<RecordSection>> fetchRecordSection() {
        // Pattern for the methods below: lift applies the operator to the service's stream, and
        // subscribeOn(Schedulers.io()) moves the subscription, and so the work the service stream
        // starts on subscribe, onto RxJava's IO pool.
        return this.service.recordSection()
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> deleteRecord(long recordId) {
        return service.recordDelete(recordId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> renameRecord(long recordId, @NonNull String newName) {
        return service.recordRename(recordId, newName)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> updateRecordSectionsOrder(@NonNull List<Long> newOrder) {
        return service.recordSectionOrder(newOrder)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> moveRecordToSection(long recordId, long sectionId) {
        return service.recordSectionMove(recordId, sectionId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> moveRecordsToSection(long[] recordIds, long sectionId) {
        // The section id and the id array are packed into one RecordRCategory body, so the whole
        // batch goes out as a single request; an empty array is passed through unchanged.
        return service.recordsSectionMove(new RecordRCategory(sectionId, recordIds))
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }


    @Override
    public @NonNull Observable<Long> createRecordSection(@NonNull CreateRecordSection newCategory) {
        return service.createRecordSection(newCategory)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> renameRecordSection(@NonNull RecordSection recordSection) {
        return service.renameRecordSection(recordSection)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> deleteRecordSection(long sectionId) {
        return service.deleteRecordSection(sectionId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<RecordDetail> fetchRecordDetail(long recordId) {
        return service.recordDetail(recordId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<RecordEnvelope> fetchRecordList(@NonNull RecordParams recordParams) {
        // Only the map produced by queryParams() reaches the service, so any RecordParams field
        // not put into that map is not sent.
        return service.recordList(recordParams.queryParams())
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<RecordEnvelope> fetchSearchRecordList(@NonNull RecordParams recordParams) {
        // Uses the same queryParams() conversion as fetchRecordList and differs only in the
        // service endpoint it calls.
        return service.recordSearchList(recordParams.queryParams())
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<SummaryMessage> fetchSummaryList(long recordId) {
        return service.recordSummary(recordId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> updateSummaryList(@NonNull long recordId, @NonNull SummaryBody summaryBody) {
        // Same service method name as fetchSummaryList, but this overload also sends the
        // SummaryBody, so the argument list picks the call.
        return service.recordSummary(recordId, summaryBody)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> updateNote(@NonNull long recordId, @NonNull NoteBody noteBody) {
        return service.recordNote(recordId, noteBody)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> fetchNote(long recordId) {
        return service.recordNote(recordId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> uploadImage(@NonNull File file) {
        // The whole file becomes the part body with content type multipart/form-data; the file is
        // read when the request is written, not here, so a missing file fails at send time.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part is sent under the form field name "file" with the file's own name as the
        // filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return service.recordPicture(body)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<Avatar> uploadAvatar(@NonNull File file) {
        // Builds the upload exactly as uploadImage does; only the target service method and the
        // Avatar result type differ.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return service.userInfoAvatar(body)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<User> fetchUserInfo() {
        return service.getUserInfo()
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> updateUserInfo(@NonNull User user) {
        return service.updateUserInfo(user)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> qrLogin(@NonNull QRLogin qrLogin) {
        return service.qrLogin(qrLogin)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<User> fetchAccountInfo() {
        return service.accountInfo()
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> reviseRecord(long recordId, @NonNull RecordRevise recordRevise) {
        return service.recordRevise(recordId, recordRevise)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> submitFeedback(@NonNull Feedback feedback) {
        return service.userFeedback(feedback)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> getVerificationCode(@NonNull VerificationCode verificationCode) {
        return service.getVerificationCode(verificationCode)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns the token envelope as the service emits it; storing the token is left to the
     * subscriber.
     */
    @Override
    public @NonNull Observable<AccessTokenEnvelope> login(@NonNull Login login) {
        return service.login(login)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<Object> signup(@NonNull Signup signup) {
        return service.signup(signup)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<Object> changePassword(@NonNull Password password) {
        return service.changePassword(password)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<Object> setPassword(@NonNull Password password) {
        return service.setPwd(password)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<AccessTokenEnvelope> forgetPassword(@NonNull ForgotPassword password) {
        return service.forgetPwd(password)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> getShareCode(long recordId, long timestamp) {
        return service.recordShareEncrypt(recordId, timestamp)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> createTodo(@NonNull SummaryTodo todo) {
        return service.createTodo(todo)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> deleteTodo(long id) {
        return service.deleteTodo(id)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> updateTodo(@NonNull List<SummaryTodo> todos) {
        return service.updateTodo(todos)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<SummaryTodo> getTodo(long id) {
        return service.getTodo(id)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<List<SummaryTodo>> getTodos(long start, long end) {
        // start and end are passed straight through as a range; no ordering check is made here, so
        // start greater than end reaches the service unchanged.
        return service.getTodos(start, end)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<List<Contact>> getContacts(String name) {
        return service.getContacts(name)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> updateContacts(String[] names) {
        return service.updateContacts(names)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> getAsrOfflineStatus(long recordId) {
        return service.getAsrOfflineStatus(recordId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> startAsrOffline(long recordId, int speakerNum) {
        // The second Doa argument is true only when speakerNum is at least 2, e.g. 1 gives false
        // and 3 gives true; speakerNum itself is passed as the first argument either way.
        return service.startAsrOffline(recordId, Doa.create(speakerNum, speakerNum>=2))
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<List<Integer>> getWaveform(String objectId) {
        // Unlike most methods, this chain is not lifted through apiErrorOperator, so the service's
        // emissions and errors reach the subscriber without that operator.
        return service.getWaveform(objectId)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> trackMessage(TrackMessageRequest request) {
        return service.trackMessage(request)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Call<Void> getAudioInfo(String objectId) {
        // Returns the Retrofit Call unexecuted: nothing is sent until the caller runs execute or
        // enqueue, and neither the error operator nor a scheduler applies.
        return service.getAudioInfo(objectId);
    }

    @Override
    public @NonNull Observable<String> setDeviceConfig(DeviceConfig deviceConfig) {
        return service.setDeviceConfig(deviceConfig)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> getDeviceConfig() {
        return service.getDeviceConfig()
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> setUserConfig(UserConfigWrapper userConfig) {
        return service.setUserConfig(userConfig)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<CooperationMessage> fetchCooperationList(@NonNull long recordId, @NonNull int page, @NonNull int size) {
        return service.fetchCooperationList(recordId, page, size)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<CooperationMessage> searchCooperationList(@NonNull long recordId, @NonNull String searchStr) {
        return service.searchCooperationList(recordId, searchStr)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> inviteCooperation(@NonNull long recordId, @NonNull InviteCooperation inviteCooperation) {
        return service.inviteCooperation(recordId, inviteCooperation)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> deleteCooperation(@NonNull long recordId, @NonNull DeleteLimit deleteLimit) {
        // Only the user id taken from DeleteLimit is sent; any other fields of that object are
        // ignored here.
        return service.deleteCooperation(recordId, deleteLimit.getUserId())
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> changeCooperationLimit(@NonNull long recordId, @NonNull ChangeLimit changeLimit) {
        return service.changeCooperationLimit(recordId, changeLimit)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> addCooperation(@NonNull long recordId, @NonNull ChangeLimit changeLimit) {
        return service.addCooperation(recordId, changeLimit)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<CooperationMessage> recentCooperationList(@NonNull long recordId, @NonNull int page, @NonNull int size) {
        return service.recentCooperationList(recordId, page, size)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> exitCooperation(@NonNull long recordId) {
        return service.exitCooperation(recordId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> startRecord(@NonNull StartRecordParams startRecordParams) {
        return service.startRecord(startRecordParams)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> markRecord(@NonNull long recordId, @NonNull MarkRecordParams markRecordParams) {
        return service.markRecord(recordId, markRecordParams)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> pauseRecord(@NonNull long recordId, @NonNull StartRecordParams startRecordParams) {
        return service.pauseRecord(recordId, startRecordParams)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> restartRecord(@NonNull long recordId, @NonNull StartRecordParams startRecordParams) {
        return service.restartRecord(recordId, startRecordParams)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> playRecord(@NonNull long recordId, @NonNull StartRecordParams startRecordParams) {
        return service.palyRecord(recordId, startRecordParams)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> finishRecord(@NonNull long recordId, @NonNull StartRecordParams startRecordParams) {
        return service.finishRecord(recordId, startRecordParams)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> unbindDevice(@NonNull UnbindDeviceParams unbindDeviceParams) {
        return service.unbindDevice(unbindDeviceParams)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<DeviceUpgradeMessage> devicePolling(String deviceId, String oldVersion, String modelName) {
        return service.devicePolling(deviceId, oldVersion, modelName)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<OfflineTranslateMessage> offlineTranslateProgress(long recordId) {
        return service.offlineTranslateProgress(recordId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<UpdateVoiceFileRes>  updateVoiceFile(File voiceFile, String objectId, VoiceUpdateParams params, ProgressListener progressListener) {
        // Params become a JSON string with a newly created default Gson, not the injected
        // instance, and the string is sent as a plain form field.
        String json = new Gson().toJsonTree(params).getAsJsonObject().toString();
        // Calls voiceFile.length() for the log, so a null file throws here before any request is
        // built.
        Timber.i("updateVoiceFile="+json+"--file="+voiceFile.length());
        // Wraps the file in the streaming body below, so progress callbacks fire while the request
        // body is written, on whichever thread writes it.
        RequestBody requestBodyFileBytes = createCustomRequestBody(
                MediaType.parse("multipart/form-data"), voiceFile, progressListener);

        // The streamed body goes into a part named "file" carrying the file's name, like the other
        // uploads.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", voiceFile.getName(), requestBodyFileBytes);
        // The form is built by hand rather than from service parameters so the file part and the
        // JSON params travel in one FORM-type multipart body.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addPart(filePart);
        // Added after the file part, so "params" is the second part of the body.
        builder.addFormDataPart("params", json);

        MultipartBody multiBody = builder.build();

        // No apiErrorOperator here, so the subscriber gets UpdateVoiceFileRes and errors exactly
        // as the service emits them.
        return service.updateVoiceFile(objectId,multiBody)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Request body that streams the file in 2 KB chunks and reports the remaining byte count to the listener.
     */
    public static RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        // Anonymous body that reads the file from disk while writing instead of loading it whole;
        // contentType and contentLength only report values and do not touch the stream.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Reads the file size from disk on every call, so the value writeTo uses is the
                // size at the moment it starts writing.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                Timber.i("writeTo---------------");
                Source source = null;
                try {
                    // Opens a new source on each writeTo call, so every write streams the file
                    // from its start.
                    source = Okio.source(file);
                    // Scratch buffer reused for each chunk; sink.write moves the bytes out of it,
                    // which leaves it empty for the next read.
                    Buffer buf = new Buffer();
                    // Countdown of bytes still expected; it is seeded once from the size at the
                    // start of the write.
                    long remaining = contentLength();
                    // Reads up to 2048 bytes per pass and stops when the source reports end of
                    // file with -1; e.g. a 5000-byte file normally arrives as 2048, 2048, then
                    // 904.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1;) {
                        // Once the expected length has been sent, any further bytes read are
                        // dropped and the loop ends, so at most the bytes counted at the start are
                        // written unless a single chunk overshoots.
                        if (remaining == 0) {
                            break;
                        }
                        // Writes exactly the bytes just read, draining them from buf into the
                        // request.
                        sink.write(buf, readCount);
                        // Decrements inside the call, so the listener gets the bytes still left
                        // after this chunk: for 5000 bytes, 2952, 904, then 0 with isFinish true;
                        // the total is passed first, and both longs widen to float.
                        listener.onProgress(contentLength(), remaining-=readCount, remaining == 0);
                        Timber.i("readCount="+readCount+"--"+remaining);
                    }
                } catch (Exception e) {
                    Timber.i("createCustomRequestBody Exception="+e);
                    e.printStackTrace();
                    // Any read or write failure, including IOException, is logged and rethrown
                    // unchecked, which aborts this write of the request body.
                    throw new RuntimeException(e);
                } finally {
                    // Guards the case where Okio.source itself threw, leaving source null.
                    if (source != null) {
                        try {
                            // A failure while closing is ignored so it cannot replace an exception
                            // already thrown from the try block.
                            source.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        };
    }

    @Override
    public @NonNull Observable<CreateRecordRes> createOfflineRecord(int deviceType, Record record) {
        int recordType;
        // An OTG record maps to VOICE_OTG_RECORD; every other record, whatever its origin, is
        // created as IMPORTED_FILE.
        if (record.isOtg()){
            recordType =  Record.RecordType.getRecordTypeInt(Record.RecordType.VOICE_OTG_RECORD);
        } else {
            recordType =  Record.RecordType.getRecordTypeInt(Record.RecordType.IMPORTED_FILE);
        }
        Timber.i("createOfflineRecord::recordType="+recordType);
        // Only the record's name and the computed type go to the service along with deviceType;
        // the other fields of the Record are not sent.
        return service.createOfflineRecord(deviceType, record.getName(), recordType)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> updateVoiceFinish(String deviceType, long recordId, UpdateVoiceFinishParams params) {
        // The service takes recordId before deviceType, the reverse of this method's parameter
        // order, so keep the two aligned when editing either signature.
        return service.updateVoiceFinish(recordId,deviceType,params)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<CreateRecordRes> createOnlineRecord(int deviceType, String recordName) {
        return service.createOnlineRecord(deviceType, recordName)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<FaroshTranslateResult> translate(TranslateParam translateParam) {
        // Not lifted through apiErrorOperator, so FaroshTranslateResult and its errors arrive as
        // the service emits them.
        return service.translate(translateParam)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> onlineFinish(long recordId, OnlineFinishParams params) {
        return service.onlineFinish(recordId,params)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Call<Void> getFileInfo(@NonNull String fileUrl){
        // Like getAudioInfo, the Call is handed back unexecuted, with no scheduler and no error
        // operator; the caller owns running and cancelling it.
        return service.getFileInfo(fileUrl);
    }

    @Override
    public @NonNull Observable<CreateRecordRes> createTranslateRecord(int deviceType, String recordName) {
        return service.createTranslateRecord(deviceType,recordName)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> finishTranslateRecord(long recordId, TranslateFinishParams params) {
        return service.finishTranslateRecord(recordId, params)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<RecordDetail> translateDetail(long recordId) {
        return service.translateDetail(recordId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<VoiceDurationSum> voiceDurationSum() {
        return service.voiceDurationSum()
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> onlineOffline(long recordId, String deviceId, int taskType) {
        // taskType and deviceId are forwarded unchecked; what values are accepted is decided by
        // the service.
        return service.onlineOffline(recordId, deviceId, taskType)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<Boolean> manualCheck(long recordId) {
        return service.manualCheck(recordId)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> speaker(long recordId, int speakerCnt) {
        return service.speaker(recordId, speakerCnt)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> activeGenerate(GenerateBody generateBody) {
        return service.activeGenerate(generateBody)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> activeBind(BindBody bindBody) {
        return service.activeBind(bindBody)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<VerifyRes> activeVerify() {
        return service.activeVerify()
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> activeUnbind(BindBody bindBody) {
        return service.activeUnbind(bindBody)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<CreateRecordRes> createOtgOfflineRecord(int deviceType, String recordName) {
        return service.createOtgOfflineRecord(deviceType, recordName)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> startOtgAsrOffline(long recordId, int speakerNum) {
        // Builds Doa with the same rule as startAsrOffline, true from two speakers up, but calls
        // the OTG endpoint.
        return service.startOtgAsrOffline(recordId, Doa.create(speakerNum, speakerNum>=2))
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<BindVerifyResult> bindVerify(BindVerifyParams params) {
        return service.bindVerify(params)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public @NonNull Observable<String> devBind(DevBindBody devBindBody) {
        return service.devBind(devBindBody)
                .lift(apiErrorOperator())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Generic helper so one line fits every response type; the type argument is inferred from the
     * lift call that uses it.
     */
    private @NonNull <T> ApiErrorOperator<T> apiErrorOperator() {
        // A new operator is created on every call, built with the injected Gson rather than a
        // default instance.
        return Operators.apiError(this.gson);
    }

    /**
     * Callback used by createCustomRequestBody; it is invoked once per chunk written, on the
     * thread that writes the request body.
     */
    public interface ProgressListener {
        /**
         * fileSize is the full length, readCount receives the bytes still left after the chunk,
         * and isFinish is true when that count reaches zero.
         */
        void onProgress(float fileSize, float readCount, boolean isFinish);
    }
}
