package com.mivenix.farosh.services;

import com.mivenix.farosh.models.Avatar;
import com.mivenix.farosh.models.BindBody;
import com.mivenix.farosh.models.BindVerifyParams;
import com.mivenix.farosh.models.BindVerifyResult;
import com.mivenix.farosh.models.ChangeLimit;
import com.mivenix.farosh.models.Contact;
import com.mivenix.farosh.models.CooperationMessage;
import com.mivenix.farosh.models.CreateRecordRes;
import com.mivenix.farosh.models.CreateRecordSection;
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
import com.mivenix.farosh.services.apirequests.NoteBody;
import com.mivenix.farosh.services.apirequests.SummaryBody;
import com.mivenix.farosh.services.apiresponses.AccessTokenEnvelope;
import com.mivenix.farosh.services.apiresponses.RecordEnvelope;
import com.mivenix.farosh.services.apiresponses.ResponseEnvelope;
import com.mivenix.farosh.services.apiresponses.SummaryMessage;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation at runtime from these annotations, so the methods hold no
 * code, and all behaviour lies in the annotations and return types. Paths without a scheme resolve
 * against the Retrofit base URL, which must end with a slash for these relative paths to be
 * appended to it. An Observable return type needs an RxJava call adapter on the Retrofit instance.
 * The returned Observable is cold: nothing is sent until subscription, and each new subscription
 * sends the request again.
 */
public interface ApiService {
    /**
     * 注册
     **/
    @POST("business/auth/account/register")
    Observable<ResponseEnvelope<Object>> signup(@Body Signup body);

    /**
     * 获取验证码
     **/
    @POST("business/auth/account/login/send/sms")
    Observable<ResponseEnvelope<String>> getVerificationCode(@Body VerificationCode body);

    /**
     * 密码登录
     **/
    @POST("business/auth/account/login")
    Observable<ResponseEnvelope<AccessTokenEnvelope>> login(@Body Login body);

    /**
     * 二维码登录
     **/
    @POST("business/account/login/qr/bind")
    Observable<ResponseEnvelope<String>> qrLogin(@Body QRLogin body);

    /**
     * 忘记密码
     **/
    @POST("business/auth/account/login/forget/pwd")
    Observable<ResponseEnvelope<AccessTokenEnvelope>> forgetPwd(@Body ForgotPassword body);

    /**
     * 获取用户信息
     **/
    @GET("business/account/info")
    Observable<ResponseEnvelope<User>> accountInfo();

    /**
     * 设置密码
     **/
    @PUT("business/account/pwd/set")
    Observable<ResponseEnvelope<Object>> setPwd(@Body Password body);

    /**
     * 修改密码
     **/
    @PUT("business/account/pwd/change")
    Observable<ResponseEnvelope<Object>> changePassword(@Body Password body);

    /**
     * 录音列表
     **/
    @GET("business/record/list")
    Observable<ResponseEnvelope<RecordEnvelope>> recordList(@QueryMap Map<String, String> body);

    /**
     * 录音搜索列表
     **/
    @GET("business/record/search")
    Observable<ResponseEnvelope<RecordEnvelope>> recordSearchList(@QueryMap Map<String, String> body);

    /**
     * 录音重命名
     **/
    @PUT("business/record/name")
    Observable<ResponseEnvelope<String>> recordRename(@Header("recordId") long recordId, @Query("name") String name);

    /**
     * 获取在线速记的模式
     **/
    @GET("business/record/online")
    Observable<ResponseEnvelope<CreateRecordRes>> createOnlineRecord(@Query("deviceType") int deviceType, @Query("recordName") String recordName);

    /**
     * 获取离线录音模式
     **/
    @GET("business/record/offline")
    Observable<ResponseEnvelope<CreateRecordRes>> createOfflineRecord(@Query("deviceType") int deviceType, @Query("recordName") String recordName, @Query("recordType") int recordType);

    /**
     * 获取OTG离线录音记录
     **/
    @GET("business/record/offline/otg")
    Observable<ResponseEnvelope<CreateRecordRes>> createOtgOfflineRecord(@Query("deviceType") int deviceType, @Query("recordName") String recordName);


    /**
     * 开始OTG离线识别
     **/
    @POST("business/record/offline/otg/start")
    Observable<ResponseEnvelope<String>> startOtgAsrOffline(@Header("recordId") long recordId, @Body Doa body);

    /**
     * 获取翻译模式
     **/
    @GET("business/record/translate")
    Observable<ResponseEnvelope<CreateRecordRes>> createTranslateRecord(@Query("deviceType") int deviceType, @Query("recordName") String recordName);

    /**
     * 手动离线状态检查
     **/
    @GET("business/record/online/offline/man/check")
    Observable<ResponseEnvelope<Boolean>> manualCheck(@Header("recordId") long recordId);

    /**
     * 设置说话人
     **/
    @PUT("business/record/speaker")
    Observable<ResponseEnvelope<String>> speaker(@Header("recordId") long recordId, @Query("speaker") int speaker);

    /**
     * 上传录音图片
     **/
    @POST("business/record/picture")
    @Multipart
    Observable<ResponseEnvelope<String>> recordPicture(@Part MultipartBody.Part file);

    /**
     * 获取翻译结果
     **/
    @POST("business/translation/translate")
    Observable<FaroshTranslateResult> translate(@Body TranslateParam param);

    /**
     * 完成翻译
     **/
    @POST("business/record/translate/finish")
    Observable<ResponseEnvelope<String>> finishTranslateRecord(@Header("recordId") long recordId, @Body TranslateFinishParams param);

    /**
     * 上传离线文件
     **/
    @POST("audio/stream/v1")
    Observable<UpdateVoiceFileRes> updateVoiceFile(@Query("objectId") String objectId, @Body RequestBody body);

    /**
     * 完成离线文件的上传
     **/
    @POST("business/record/offline/upload/finish")
    Observable<ResponseEnvelope<String>> updateVoiceFinish(@Header("recordId") long recordId, @Header("deviceModel")String deviceModel, @Body UpdateVoiceFinishParams params);

    /**
     *  开始离线识别
     **/
    @POST("business/record/offline/start")
    Observable<ResponseEnvelope<String>> startAsrOffline(@Header("recordId") long recordId, @Body Doa item);

    /**
     * 结束在线识别
     **/
    @POST("business/record/online/finish")
    Observable<ResponseEnvelope<String>> onlineFinish(@Header("recordId") long recordId, @Body OnlineFinishParams params);

    /**
     * 设置在线转离线
     **/
    @POST("business/record/online/offline")
    Observable<ResponseEnvelope<String>> onlineOffline(
            @Header("recordId") long recordId, @Query("deviceId") String deviceId, @Query("taskType") int taskType);

    /**
     * 获取offline离线结果
     **/
    @GET("asr/offline/progress")
    Observable<ResponseEnvelope<OfflineTranslateMessage>> offlineTranslateProgress(@Header("recordId") long recordId);

    /**
     * 通过设备ID、版本和机型名称，获取设备可用升级版本信息
     **/
    @GET("business/ota/app/device/optional/polling")
    Observable<ResponseEnvelope<DeviceUpgradeMessage>> devicePolling(@Query("deviceId") String deviceId, @Query("version") String version, @Query("modelName") String modelName);

    /**
     * Unbinds the MQTT speech device; body {deviceId, from}, from being this app's MQTT client id.
     **/
    @POST("business/mqtt/device/unbind")
    Observable<ResponseEnvelope<String>> unbindDevice(@Body UnbindDeviceParams body);

    @HEAD
    Call<Void> getFileInfo(@Url String url);

    /**
     * The annotation holds an absolute URL, so this request goes to that host whatever the base
     * URL is. It still carries the recording id in the recordId header and expects the usual
     * envelope.
     */
    @GET("https://asr-service.example/asr/offline/status")
    Observable<ResponseEnvelope<String>> getAsrOfflineStatus(@Header("recordId") long recordId);

    /**
     * Makes a HEAD request for the audio stream resource named by objectId, on the same absolute
     * host as getAsrOfflineStatus. updateVoiceFile posts to the same path but relative to the base
     * URL, so both reach one resource only when the base URL points at that host. The result is
     * headers only, read through a Call<Void>.
     */
    @HEAD("https://asr-service.example/audio/stream/v1")
    Call<Void> getAudioInfo(@Query("objectId") String objectId);

    /**
     * Also goes to that absolute host. Unlike most calls here, its body is read as a plain list of
     * integers rather than a ResponseEnvelope, so the response must parse directly as a list.
     */
    @GET("https://asr-service.example/audio/wave/v1")
    Observable<List<Integer>> getWaveform(@Query("objectId") String objectId);

    /**
     * 开启录音
     **/
    @POST("business/mqtt/record/start")
    Observable<ResponseEnvelope<String>> startRecord(@Body StartRecordParams body);

    /**
     * 录音继续
     **/
    @POST("business/mqtt/record/continue")
    Observable<ResponseEnvelope<String>> palyRecord(@Header("recordId") long recordId, @Body StartRecordParams body);

    /**
     * 结束录音
     **/
    @POST("business/mqtt/record/finish")
    Observable<ResponseEnvelope<String>> finishRecord(@Header("recordId") long recordId, @Body StartRecordParams body);

    /**
     * 录音暂停
     **/
    @POST("business/mqtt/record/pause")
    Observable<ResponseEnvelope<String>> pauseRecord(@Header("recordId") long recordId, @Body StartRecordParams body);

    /**
     * 录音重启
     **/
    @POST("business/mqtt/record/restart")
    Observable<ResponseEnvelope<String>> restartRecord(@Header("recordId") long recordId, @Body StartRecordParams body);

    /**
     * 录音删除
     **/
    @DELETE("business/record")
    Observable<ResponseEnvelope<String>> recordDelete(@Header("recordId") long recordId);

    /**
     * 翻译详情
     **/
    @GET("business/record/translate/detail")
    Observable<ResponseEnvelope<RecordDetail>> translateDetail(@Header("recordId") long recordId);

    /**
     * 普通记录详情
     **/
    @GET("business/record/detail")
    Observable<ResponseEnvelope<RecordDetail>> recordDetail(@Header("recordId") long recordId);

    /**
     * 生成协作邀请邀请码
     **/
    @GET("business/record/share/encrypt")
    Observable<ResponseEnvelope<String>> recordShareEncrypt(@Header("recordId") long recordId, @Query("timestamp") long timestamp);

    /**
     * 添加协作用户
     **/
    @POST("business/cooperate/user")
    Observable<ResponseEnvelope<String>> addCooperation(@Header("recordId") long recordId, @Body ChangeLimit changeLimit);

    /**
     * 修改协作权限
     **/
    @PUT("business/cooperate/user")
    Observable<ResponseEnvelope<String>> changeCooperationLimit(@Header("recordId") long recordId, @Body ChangeLimit changeLimit);

    /**
     * 获取协作用户列表
     **/
    @GET("business/cooperate/user/list")
    Observable<ResponseEnvelope<CooperationMessage>> fetchCooperationList(@Header("recordId") long recordId, @Query("page") int page, @Query("size") int size);

    /**
     * 获取最近协作用户列表
     **/
    @GET("business/cooperate/user/recent/list")
    Observable<ResponseEnvelope<CooperationMessage>> recentCooperationList(@Header("recordId") long recordId, @Query("page") int page, @Query("size") int size);
    /**
     * 搜索协作用户列表
     **/
    @GET("business/cooperate/user/search")
    Observable<ResponseEnvelope<CooperationMessage>> searchCooperationList(@Header("recordId") long recordId, @Query("key") String key);

    /**
     * 删除协作用户
     **/
    @DELETE("business/cooperate/user")
    Observable<ResponseEnvelope<String>> deleteCooperation(@Header("recordId") long recordId, @Query("userId") long userId);

    /**
     * 离开协作用户
     **/
    @DELETE("business/cooperate/user/leave")
    Observable<ResponseEnvelope<String>> exitCooperation(@Header("recordId") long recordId);

    /**
     * 绑定验证码
     **/
    @POST("business/activationCode/app/dev/bind/verify")
    Observable<ResponseEnvelope<BindVerifyResult>> bindVerify(@Body BindVerifyParams param);

    /**
     * 绑定接口
     **/
    @POST("business/activationCode/app/dev/bind")
    Observable<ResponseEnvelope<String>> devBind(@Body DevBindBody body);

    /**
     * 工号绑定接口
     **/
    @POST("business/activationCode/app/bind")
    Observable<ResponseEnvelope<String>> activeBind(@Body BindBody body);

    /**
     * 工号生成接口
     **/
    @POST("business/activationCode/admin/generate")
    Observable<ResponseEnvelope<String>> activeGenerate(@Body GenerateBody body);

    /**
     * 工号解绑接口
     **/
    @POST("business/activationCode/admin/unbind")
    Observable<ResponseEnvelope<String>> activeUnbind(@Body BindBody body);

    /**
     * 工号验证接口
     **/
    @POST("business/activationCode/app/verify")
    Observable<ResponseEnvelope<VerifyRes>> activeVerify();

    /**
     * 意见反馈
     **/
    @POST("business/user/feedback")
    Observable<ResponseEnvelope<String>> userFeedback(@Body Feedback feedback);

    /**
     * 用户头像
     **/
    @POST("business/user/info/avatar")
    @Multipart
    Observable<ResponseEnvelope<Avatar>> userInfoAvatar(@Part MultipartBody.Part file);

    /**
     * 修改用户信息
     **/
    @PUT("business/user/info/update")
    Observable<ResponseEnvelope<String>> updateUserInfo(@Body User user);

    /**
     * 录音划重点
     **/
    @POST("business/mqtt/record/mark")
    Observable<ResponseEnvelope<String>> markRecord(@Header("recordId") long recordId, @Body MarkRecordParams body);

    /**
     * 用户信息
     **/
    @GET("business/user/info/get")
    Observable<ResponseEnvelope<User>> getUserInfo();

    /**
     * 新增代办
     **/
    @POST("business/todo")
    Observable<ResponseEnvelope<String>> createTodo(@Body SummaryTodo summaryTodo);

    /**
     * 修改代办
     **/
    @PUT("business/todo/batch")
    Observable<ResponseEnvelope<String>> updateTodo(@Body List<SummaryTodo> summaryTodo);

    /**
     * 代办详情
     **/
    @GET("business/todo")
    Observable<ResponseEnvelope<SummaryTodo>> getTodo(@Query("id") long id);

    /**
     * 删除代办
     **/
    @DELETE("business/todo")
    Observable<ResponseEnvelope<String>> deleteTodo(@Query("id") long id);

    /**
     * 代办列表
     **/
    @GET("business/todo/list")
    Observable<ResponseEnvelope<List<SummaryTodo>>> getTodos(@Query("beginDate") long beginDate, @Query("endDate") long endDate);

    /**
     * 通讯录
     **/
    @POST("business/contact/list")
    Observable<ResponseEnvelope<String>> updateContacts(@Body String[] contacts);

    /**
     * 通讯录返回列表
     **/
    @GET("business/contact/list")
    Observable<ResponseEnvelope<List<Contact>>> getContacts(@Query("name")String name);

    /**
     * 埋点日志上报
     **/
    @POST("https://log.quavador.com/busng")
    Observable<ResponseEnvelope<String>> trackMessage(@Body TrackMessageRequest request);

    /**
     * 用户语音信息
     **/
    @GET("business/user/voice/info")
    Observable<ResponseEnvelope<VoiceDurationSum>> voiceDurationSum();

    /**
     * Reads the device configuration as a String inside the envelope. setDeviceConfig below writes
     * the same path with PUT and a typed DeviceConfig body, so the two sides use different shapes.
     */
    @GET("business/user/device/config")
    Observable<ResponseEnvelope<String>> getDeviceConfig();

    /**
     * Makes a PUT to the same path as getDeviceConfig. The DeviceConfig object is serialized as
     * the whole request body, and the reply carries only a String payload.
     */
    @PUT("business/user/device/config")
    Observable<ResponseEnvelope<String>> setDeviceConfig(@Body DeviceConfig config);

    /**
     * Sends user settings inside a UserConfigWrapper body. The path differs from the device-config
     * endpoints, so user and device settings go through separate calls.
     */
    @PUT("business/user/config/update")
    Observable<ResponseEnvelope<String>> setUserConfig(@Body UserConfigWrapper config);

    /**
     * This method and the next share the name recordSummary and differ only in their parameters.
     * This overload POSTs a SummaryBody for the recording named in the recordId header, and the
     * reply has only a String payload.
     */
    @POST("business/record/summary")
    Observable<ResponseEnvelope<String>> recordSummary(@Header("recordId") long recordId, @Body SummaryBody summaryBody);

    /**
     * This is the GET overload on the same path: it takes no body and reads the summary back as a
     * SummaryMessage. The annotation's verb, not the method name, decides which request is sent.
     */
    @GET("business/record/summary")
    Observable<ResponseEnvelope<SummaryMessage>> recordSummary(@Header("recordId") long recordId);

    /**
     * POSTs a NoteBody for the recording in the recordId header. It is overloaded with the GET
     * form below on the same path.
     */
    @POST("business/record/note")
    Observable<ResponseEnvelope<String>> recordNote(@Header("recordId") long recordId, @Body NoteBody noteBody);
    /**
     * This is the GET form of recordNote: it sends no body, and the note comes back as a plain
     * String inside the envelope, unlike the typed NoteBody that the POST form sends.
     */
    @GET("business/record/note")
    Observable<ResponseEnvelope<String>> recordNote(@Header("recordId") long recordId);

    /**
     * 获取目录列表
     **/
    @GET("business/record/section")
    Observable<ResponseEnvelope<List<RecordSection>>> recordSection();

    /**
     * 新增目录
     **/
    @POST("business/record/section")
    Observable<ResponseEnvelope<Long>> createRecordSection(@Body CreateRecordSection createRecordSection);

    /**
     * 修改目录命名
     **/
    @PUT("business/record/section")
    Observable<ResponseEnvelope<String>> renameRecordSection(@Body RecordSection recordSection);

    /**
     * 删除目录
     **/
    @DELETE("business/record/section")
    Observable<ResponseEnvelope<String>> deleteRecordSection(@Query("sectionId")long sectionId);

    /**
     * 录音移动目录
     **/
    @PUT("business/record/section/move")
    Observable<ResponseEnvelope<String>> recordSectionMove(@Header("recordId") long recordId, @Query("sectionId") long sectionId);

    /**
     * 录音批量移动目录
     **/
    @PUT("business/record/section/batch/move")
    Observable<ResponseEnvelope<String>> recordsSectionMove(@Body RecordRCategory category);

    /**
     * 修改分组列表顺序
     * @param list 分组排序列表
     */
    @PUT("business/record/section/order")
    Observable<ResponseEnvelope<String>> recordSectionOrder(@Body List<Long> list);

    /**
     * 录音深度修订
     **/
    @PUT("business/record/revise")
    Observable<ResponseEnvelope<String>> recordRevise(@Header("recordId")long recordId, @Body RecordRevise recordRevise);

    /**
     * 邀请协作用户
     **/
    @POST("business/cooperate/user/invite")
    Observable<ResponseEnvelope<String>> inviteCooperation(@Header("recordId")long recordId, @Body InviteCooperation inviteCooperation);
}
