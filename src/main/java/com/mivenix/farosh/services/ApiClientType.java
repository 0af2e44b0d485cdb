package com.mivenix.farosh.services;

import androidx.annotation.NonNull;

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

import java.io.File;
import java.util.List;

import retrofit2.Call;

/**
 * Implementations perform network requests and return the resulting data types.
 */
@SuppressWarnings("LineLength")
public interface ApiClientType {

    /**
     * 转录码生成
     *
     * @param generateBody params
     * @return generate response
     */
    @NonNull Observable<String> activeGenerate(GenerateBody generateBody);


    /**
     * 转录码绑定
     *
     * @param bindBody params
     * @return bind response
     */
    @NonNull Observable<String> activeBind(BindBody bindBody);

    /**
     * 转录码解绑
     *
     * @param bindBody params
     * @return unbind response
     */
    @NonNull Observable<String> activeUnbind(BindBody bindBody);

    /**
     * 转录码验证
     *
     * @return verify response
     */
    @NonNull Observable<VerifyRes> activeVerify();

    /**
     * Logs in the user and returns the user's credentials.
     *
     * @param login login params
     * @return access token envelope
     */
    @NonNull Observable<AccessTokenEnvelope> login(@NonNull Login login);


    /**
     * 二维码登录
     *
     * @param qrLogin qr params
     */
    @NonNull Observable<String> qrLogin(@NonNull QRLogin qrLogin);

    /**
     * 忘记密码
     *
     * @param login login params
     * @return access token envelope
     */
    @NonNull Observable<AccessTokenEnvelope> forgetPassword(@NonNull ForgotPassword login);


    /**
     * 注册
     *
     * @param signup signup params
     */
    @NonNull Observable<Object> signup(@NonNull Signup signup);


    /**
     * 录音列表
     *
     * @return Record list
     */
    @NonNull Observable<RecordEnvelope> fetchRecordList(@NonNull RecordParams recordParams);


    /**
     * 搜索录音列表
     *
     * @return Record list
     */
    @NonNull Observable<RecordEnvelope> fetchSearchRecordList(@NonNull RecordParams recordParams);

    /**
     * 查询所有的分组
     */
    @NonNull Observable<List<RecordSection>> fetchRecordSection();

    /**
     * Add new classification
     */
    @NonNull Observable<Long> createRecordSection(@NonNull CreateRecordSection recordSection);


    /**
     * Delete classification
     */
    @NonNull Observable<String> deleteRecordSection(long sectionId);


    /**
     * Rename classification
     */
    @NonNull Observable<String> renameRecordSection(@NonNull RecordSection recordSection);

    /**
     * Change classification of audio records
     */
    @NonNull Observable<String> moveRecordsToSection(long[] recordIds, long sectionId);


    /**
     * Move record into a section
     */
    @NonNull Observable<String> moveRecordToSection(long recordId,long sectionId);

    /**
     * Update the order of audio group
     */
    @NonNull Observable<String> updateRecordSectionsOrder(@NonNull List<Long> sectionIds);


    /**
     * 获取录音详情
     *
     * @param recordId params
     * @return recordDetail
     */
    @NonNull Observable<RecordDetail> fetchRecordDetail(long recordId);


    /*
     * 修改录音
     */
    @NonNull Observable<String> reviseRecord(long recordId, @NonNull RecordRevise recordRevise);

    /*
     * 新建在线录音
     */
    @NonNull Observable<CreateRecordRes> createOnlineRecord(int deviceId,String title);



    /*
     * 新建离线录音
     */
    @NonNull Observable<CreateRecordRes> createOfflineRecord(int deviceId, Record file);

    /*
     * 新建OTG离线录音
     */
    @NonNull Observable<CreateRecordRes> createOtgOfflineRecord(int deviceId, String title);


    /*
     * 新建翻译录音
     */
    @NonNull Observable<CreateRecordRes> createTranslateRecord(int deviceId, String title);

    /**
     * 设备在线录音，结束录音时调用
     *
     * @param recordId, render
     * @return 状态码
     */
    @NonNull Observable<String> onlineFinish(long recordId, OnlineFinishParams render);

    /*
     * 离线录音完成
     * @param recordId，renderId, duration
     * @return 状态码
     */
    @NonNull Observable<String> onlineOffline(long recordId, String renderId ,int duration);

    /**
     * 设备录音，结束录音时调用
     *
     * @param recordId, deviceID
     * @return 状态码
     */
    @NonNull Observable<String> startAsrOffline(long recordId, int deviceID);

    /**
     * 应用录音，结束录音时调用
     *
     * @param recordId, phoneId
     * @return 状态码
     */
    @NonNull Observable<String> startOtgAsrOffline(long recordId, int phoneId);

    /**
     * 监听离线进度
     *
     * @param recordId
     * @return 状态码
     */
    @NonNull Observable<String> getAsrOfflineStatus(long recordId);


    /**
     * 开始录音
     *
     * @param startRecordParams
     * @return 状态码
     */
    @NonNull Observable<String> startRecord(@NonNull StartRecordParams startRecordParams);

    /**
     * 监听离线翻译进度
     */
    @NonNull Observable<OfflineTranslateMessage> offlineTranslateProgress(long recordId);


    /**
     * 重新录音
     *
     * @param recordId, recordParams
     * @return 状态码
     */
    @NonNull Observable<String> restartRecord(@NonNull long recordId, @NonNull StartRecordParams recordParams);


    /**
     * 继续录音
     *
     * @param recordId, recordParams
     * @return 状态码
     */
    @NonNull Observable<String> playRecord(@NonNull long recordId, @NonNull StartRecordParams recordParams);


    /**
     * 暂停录音
     *
     * @param recordId, recordParams
     * @return 状态码
     */
    @NonNull Observable<String> pauseRecord(@NonNull long recordId, @NonNull StartRecordParams recordParams);

    /**
     * 保存并结束录音
     *
     * @param recordId, recordParams
     * @return 状态码
     */
    @NonNull Observable<String> finishRecord(@NonNull long recordId, @NonNull StartRecordParams recordParams);

    /**
     * 翻译录音结束
     */
    @NonNull Observable<String> finishTranslateRecord(long recordId, TranslateFinishParams finishParams);

    /**
     * 上传标记图片
     *
     * @return 状态码
     */
    @NonNull Observable<String> uploadImage(@NonNull File file);

    /**
     * 提交反馈
     */
    @NonNull Observable<String> submitFeedback(@NonNull Feedback feedback);

    /**
     * 标记录音
     *
     * @param recordId, recodMarkParams
     * @return 状态码
     */
    @NonNull Observable<String> markRecord(@NonNull long recordId, @NonNull MarkRecordParams recodMarkParams);

    /**
     * 获取笔记
     */
    @NonNull Observable<String> fetchNote(long recordId);

    /**
     * 更改名称
     */
    @NonNull Observable<String> renameRecord(long recordId, @NonNull String name);

    /**
     * 删除
     */
    @NonNull Observable<String> deleteRecord( long recordId);


    /**
     * Takes the same Password body as setPassword, so the body type alone does not tell the two
     * calls apart and the caller picks one by choosing the method. Like signup, it emits a value
     * typed only as Object, so a subscriber gets no typed result model. What it learns is mainly
     * whether the call emitted or failed.
     */
    @NonNull Observable<Object> changePassword(@NonNull Password password);

    /**
     * 设置密码
     */
    @NonNull Observable<Object> setPassword(@NonNull Password password);


    /**
     * 更新笔记
     */
    @NonNull Observable<String> updateNote(@NonNull long recordId, @NonNull NoteBody note);

    /**
     * 纪要详情
     */
    @NonNull Observable<SummaryMessage> fetchSummaryList(long recordId);


    /**
     * 更新纪要
     */
    @NonNull Observable<String> updateSummaryList(@NonNull long recordId,@NonNull SummaryBody summaryBody);


    /**
     * 获取账户信息
     */
    @NonNull Observable<User> fetchAccountInfo();


    /**
     * 获取用户信息
     */
    @NonNull Observable<User> fetchUserInfo();


    /**
     * 添加待办
     */
    @NonNull Observable<String> createTodo(@NonNull SummaryTodo summaryTodo);

    /**
     * 更新待办列表
     */
    @NonNull Observable<String> updateTodo(@NonNull List<SummaryTodo> summaryTodos);

    /**
     * 删除待办
     */
    @NonNull Observable<String> deleteTodo(long summaryTodoId);


    /**
     * 获取待办
     */
    @NonNull Observable<SummaryTodo> getTodo(long summaryTodoId);

    /**
     * 获取待办列表
     */
    @NonNull Observable<List<SummaryTodo>> getTodos(long recordId, long mode);

    /**
     * 删除合作人
     */
    @NonNull Observable<String> deleteCooperation(@NonNull long recordId, @NonNull DeleteLimit limit);

    /**
     * 修改合作人权限
     */
    @NonNull Observable<String> changeCooperationLimit(@NonNull long recordId, @NonNull ChangeLimit player);


    /**
     * 添加合作人
     */
    @NonNull Observable<String> addCooperation(@NonNull long recordId, @NonNull ChangeLimit player);

    /**
     * Set user info
     */
    @NonNull Observable<String> updateUserInfo(@NonNull User player);

    /**
     * 退出合作
     */
    @NonNull Observable<String> exitCooperation(@NonNull long recordId);


    /**
     * 上传录音完成
     */
    @NonNull Observable<String> updateVoiceFinish(String url, long type, UpdateVoiceFinishParams params);

    /**
     * 上传录音文件
     */
    @NonNull Observable<UpdateVoiceFileRes> updateVoiceFile(File file, String filename, VoiceUpdateParams params, ApiClient.ProgressListener progressListener);


    /**
     * 翻译详情
     */
    @NonNull Observable<RecordDetail> translateDetail(long id);

    /**
     * 获取验证码
     */
    @NonNull Observable<String> getVerificationCode(@NonNull VerificationCode verificationCode);


    /**
     * 邀请合作人
     */
    @NonNull Observable<String> inviteCooperation(@NonNull long id, @NonNull InviteCooperation inviteCooperation);

    /**
     * 合作人列表
     */
    @NonNull Observable<CooperationMessage> fetchCooperationList(@NonNull long recordId, @NonNull int page, @NonNull int pageSize);

    /**
     * 最新合作人
     */
    @NonNull Observable<CooperationMessage> recentCooperationList(@NonNull long recordId, @NonNull int page, @NonNull int pageSize);

    /**
     * 搜索合作人
     */
    @NonNull Observable<CooperationMessage> searchCooperationList(@NonNull long recordId, @NonNull String query);


    /**
     * 上传邮箱
     *
     */

    @NonNull Observable<String> updateContacts(String[] emails);


    /**
     * 获取联系人
     *
     */

    @NonNull Observable<List<Contact>> getContacts(String email);


    /**
     * 上传头像
     *
     */

    @NonNull Observable<Avatar> uploadAvatar(@NonNull File file);



    /*
     *设备绑定
     */
    @NonNull Observable<String> devBind(DevBindBody body);

    /*
     *设备解绑
     */
    @NonNull Observable<String> unbindDevice(@NonNull UnbindDeviceParams params);


    /*
     *设置设备配置参数
     */
    @NonNull Observable<String> setDeviceConfig(DeviceConfig body);

    /*
     *拉取设备配置参数
     */
    @NonNull Observable<String> getDeviceConfig();

    /*
     *更新app的配置参数
     */
    @NonNull Observable<String> setUserConfig(UserConfigWrapper body);

    /*
     *获取设备升级轮询状态
     */
    @NonNull Observable<DeviceUpgradeMessage> devicePolling(String sn, String uuid, String authorization);

    /*
     *AI翻译
     */
    @NonNull Observable<FaroshTranslateResult> translate(TranslateParam param);

    /*
     *绑定验证
     */
    @NonNull Observable<BindVerifyResult> bindVerify(BindVerifyParams body);

    /*
     *埋点上报
     */
    @NonNull Observable<String> trackMessage(TrackMessageRequest body);


    /**
     * Takes the record id and an int flag rather than a boolean, so the caller chooses the exact
     * integer sent. The result comes back as raw String text, as with many record calls here, and
     * any parsing is left to the subscriber.
     */
    @NonNull Observable<String> speaker(long recordId, int isSpeaker);
    /**
     * Unlike the Observable methods, this returns a Retrofit Call. A Call sends nothing until the
     * caller runs execute() synchronously or enqueue() with a callback, and it can be run only
     * once; clone() gives a fresh copy for a retry. Because the body type is Void, the useful
     * information is the HTTP response itself, such as its status code and headers, not any
     * decoded content. The caller passes the full URL instead of a record id.
     */
    @NonNull Call<Void> getAudioInfo(String url);
    Call<Void> getFileInfo(@NonNull String url);
    /**
     * Pairs a record id with a long type selector, the same id-plus-long-type pattern that
     * updateVoiceFinish uses, and emits its result as a String. Nothing here checks which type
     * values are accepted; that is decided by the implementation.
     */
    @NonNull Observable<String> getShareCode(long recordId, long type);
    /**
     * Emits a Boolean for the given record, so a subscriber gets a true or false value directly
     * instead of text to parse. The request takes nothing besides the record id.
     */
    @NonNull Observable<Boolean> manualCheck(long recordId);
    /**
     * Takes no arguments, so the scope that the emitted VoiceDurationSum covers is fixed by the
     * implementation, not chosen by the caller.
     */
    @NonNull Observable<VoiceDurationSum> voiceDurationSum();
    /**
     * Takes a URL rather than a record id and emits a List of Integer, so callers get numbers
     * without parsing text. The interface sets no length or range for the list, so drawing code
     * has to cope with any size, including an empty list.
     */
    @NonNull Observable<List<Integer>> getWaveform(String url);

}
