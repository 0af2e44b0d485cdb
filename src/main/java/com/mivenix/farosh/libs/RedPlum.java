/*
 * Turns user actions in the app into analytics events and passes each one to the client given to
 * the constructor, with one public method per action. Each track method follows the same path. It
 * may first fill a fresh HashMap with string parameters. It then runs a Message.Builder to set a
 * literal page, category and event triple, builds the Message and calls client.track exactly once.
 * Numbers are turned into text before they go into the map, so the only values are strings or
 * null. The only shared state is the final client reference, so the methods can be called in any
 * order.
 */
package com.mivenix.farosh.libs;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no mutable fields of its own. Each call builds its own Message and map, so one instance can
 * serve every screen. Whatever happens inside track is up to the client.
 */
public final class RedPlum {
    /**
     * Integer codes pairing success with 1 and error with 0. The int status parameters below take
     * any int as given and do not check it against these values.
     */
    public static final int STATUS_SUCESS = 1;
    public static final int STATUS_ERROR = 0;

    /**
     * Receives every Message built here. It is set once in the constructor and never replaced, so
     * all calls on one instance go to the same client.
     */
    @NonNull
    private final TrackingClientType client;

    public RedPlum(@NonNull final TrackingClientType client) {
        this.client = client;
    }

    @NonNull
    public TrackingClientType client() {
        return this.client;
    }

    public void trackConnectWifi(String status, int way) {
        // A new map is created on every call, so parameters never leak from one event into the
        // next.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", status);
        // Concatenating with an empty string gives the same decimal text as String.valueOf, so way
        // 3 becomes "3". status is stored unchanged, and a null status stays null because HashMap
        // accepts null values.
        custom.put("way", way + "");
        // The client tells events apart by the page, category and event strings. Here the category
        // and the event are both connectWifi.
        Message message = new Message.Builder().page("deviceManage").category("connectWifi").event("connectWifi").custom(custom).build();
        this.client.track(message);
    }

    public void trackActive(String status) {
        // Only the caller's status text is recorded, under page deviceManage, the same page as the
        // Wi-Fi and device-settings events.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", status);
        Message message = new Message.Builder().page("deviceManage").category("activate").event("activate").custom(custom).build();
        this.client.track(message);
    }

    public void trackRecordSpeechRecog(long recordId, String objectId, String language) {
        // recordId is a primitive long, so String.valueOf always gives digits, for example 42
        // becomes "42".
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        // Because objectId is a String, String.valueOf turns a null argument into the text "null"
        // rather than a null map value. language is stored directly, so a null language stays
        // null.
        custom.put("objectId", String.valueOf(objectId));
        custom.put("language", language);
        Message message = new Message.Builder().page("onlineRecord").category("speechRecog").event("start").custom(custom).build();
        this.client.track(message);
    }

    public void trackTranslateSpeechRecog(long recordId, String objectId, String language) {
        // Same parameters and conversions as trackRecordSpeechRecog, with page onlineTranslate in
        // place of onlineRecord. trackOnlineTranslateStart emits the same triple but has no
        // language entry and stores objectId without String.valueOf.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        custom.put("objectId", String.valueOf(objectId));
        custom.put("language", language);
        Message message = new Message.Builder().page("onlineTranslate").category("speechRecog").event("start").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceConnectDeviceList(String source) {
        // source is recorded as raw text, so the caller decides what the value means.
        Map<String, String> custom = new HashMap<>();
        custom.put("source", source);
        Message message = new Message.Builder().page("deviceConnect").category("deviceList").event("deviceList").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceConnectSearchStart(String deviceType, String deviceId, int num) {
        // num is converted with String.valueOf, so 0 becomes "0". deviceType and deviceId are
        // stored as given.
        Map<String, String> custom = new HashMap<>();
        custom.put("deviceType", deviceType);
        custom.put("deviceId", deviceId);
        custom.put("num", String.valueOf(num));
        Message message = new Message.Builder().page("deviceConnect").category("deviceSearch").event("searchStart").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceConnectBind(String status, String deviceType, String deviceId) {
        // The three values go in under separate keys, so the order of the put calls does not
        // change the map's contents.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", status);
        custom.put("deviceType", deviceType);
        custom.put("deviceId", deviceId);
        Message message = new Message.Builder().page("deviceConnect").category("deviceBind").event("bind").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceManageDeviceManage(String deviceType) {
        // Page and category are both deviceManage. The event names of the methods below are what
        // separate the individual settings actions.
        Map<String, String> custom = new HashMap<>();
        custom.put("deviceType", deviceType);
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("deviceManage").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceManageDeviceConnect(String status) {
        // The status text is stored unchanged. Event deviceConnect keeps this apart from
        // trackDeviceConnectBind, which uses page deviceConnect.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", status);
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("deviceConnect").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceManageStorageManage() {
        // There is no custom call, so the built Message keeps custom as null rather than an empty
        // map. Code that reads getCustom has to handle null for every event without parameters.
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("storageManage").build();
        this.client.track(message);
    }

    public void trackDeviceManageAutoClear(int status) {
        // The int status becomes text, so 1 becomes "1" and 0 becomes "0". This is the same coding
        // as STATUS_SUCESS and STATUS_ERROR, if the caller uses those constants.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", String.valueOf(status));
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("autoClear").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceManageLightOff(int status) {
        // Same shape as trackDeviceManageAutoClear. Only the event name, lightOff, differs.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", String.valueOf(status));
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("lightOff").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceManageFirmwareUpdate() {
        // Has no parameters. It records only that the firmware-update entry was reached; the
        // actual update run is covered by updateStart and updateFinish below.
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("firmwareUpdate").build();
        this.client.track(message);
    }

    public void trackDeviceManageUpdateStart(String toFirm, String fromFirm) {
        // The target firmware comes first in the argument list. Since both values go in by key,
        // passing them the wrong way round would silently swap what is recorded.
        Map<String, String> custom = new HashMap<>();
        custom.put("toFirm", toFirm);
        custom.put("fromFirm", fromFirm);
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("updateStart").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceManageUpdateFinish(String status) {
        // Pairs with trackDeviceManageUpdateStart. The outcome arrives as a free-form string, not
        // as the int codes.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", status);
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("updateFinish").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceManagePrivateSetting(int status) {
        // The int status is converted with String.valueOf, for example 1 becomes "1".
        Map<String, String> custom = new HashMap<>();
        custom.put("status", String.valueOf(status));
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("privateSetting").custom(custom).build();
        this.client.track(message);
    }

    public void trackDeviceManageFAQ() {
        // The event name is the upper-case text FAQ, sent exactly as written.
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("FAQ").build();
        this.client.track(message);
    }

    public void trackDeviceManageUnbind() {
        // The unbind event carries no device identifiers, unlike trackDeviceConnectBind.
        Message message = new Message.Builder().page("deviceManage").category("deviceManage").event("unbind").build();
        this.client.track(message);
    }

    public void trackLoginLoginShow() {
        // This is the first of the login-page events. Each one uses page login and takes its
        // category from the sub-flow: login, pwdForget or signup.
        Message message = new Message.Builder().page("login").category("login").event("loginShow").build();
        this.client.track(message);
    }

    public void trackLoginLoginConfirm(String type, String status, String phoneModel, String osVer, String appVer) {
        // All five values are strings stored as given. Phone model and version details are
        // supplied by the caller and are not read from the system here.
        Map<String, String> custom = new HashMap<>();
        custom.put("type", type);
        custom.put("status", status);
        custom.put("phoneModel", phoneModel);
        custom.put("osVer", osVer);
        custom.put("appVer", appVer);
        Message message = new Message.Builder().page("login").category("login").event("loginConfirm").custom(custom).build();
        this.client.track(message);
    }

    public void trackLoginPwdForget() {
        // Category and event are both pwdForget. trackLoginPwdConfirm below shares the category
        // and differs only in event.
        Message message = new Message.Builder().page("login").category("pwdForget").event("pwdForget").build();
        this.client.track(message);
    }

    public void trackLoginPwdConfirm() {
        // Records the confirm step of the password-reset flow with no parameters.
        Message message = new Message.Builder().page("login").category("pwdForget").event("pwdConfirm").build();
        this.client.track(message);
    }

    public void trackLoginSignupShow() {
        // There is no custom map here, so getCustom on this Message returns null.
        Message message = new Message.Builder().page("login").category("signup").event("signupShow").build();
        this.client.track(message);
    }

    public void trackLoginSignupConfirm(String status) {
        // The status text is stored unchanged. A null status stays null.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", status);
        Message message = new Message.Builder().page("login").category("signup").event("signupConfirm").custom(custom).build();
        this.client.track(message);
    }

    public void trackHomeHomeShow() {
        // Records the home screen being shown. The home actions below are grouped by category:
        // tab, add, search, listCategory and listList.
        Message message = new Message.Builder().page("home").category("home").event("homeShow").build();
        this.client.track(message);
    }

    public void trackHomeDeviceManage(String status) {
        // Under page home, category tab. Not to be confused with trackDeviceManageDeviceManage or
        // trackSidebarDeviceManage, which use other pages.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", status);
        Message message = new Message.Builder().page("home").category("tab").event("deviceManage").custom(custom).build();
        this.client.track(message);
    }

    public void trackHomeSidebarOpen() {
        // A tab-category event with no parameters.
        Message message = new Message.Builder().page("home").category("tab").event("sidebarOpen").build();
        this.client.track(message);
    }

    public void trackHomeTodoOpen() {
        Message message = new Message.Builder().page("home").category("tab").event("todoOpen").build();
        this.client.track(message);
    }

    public void trackHomeListAdd(String status) {
        // Category add groups the creation actions. This is the only one of them that carries a
        // status.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", status);
        Message message = new Message.Builder().page("home").category("add").event("listAdd").custom(custom).build();
        this.client.track(message);
    }

    public void trackHomeOnlineRecord() {
        // One of several home add events with no parameters, told apart only by the event name.
        Message message = new Message.Builder().page("home").category("add").event("onlineRecord").build();
        this.client.track(message);
    }

    public void trackHomeAudioImport() {
        // Event audioImport under category add.
        Message message = new Message.Builder().page("home").category("add").event("audioImport").build();
        this.client.track(message);
    }

    public void trackHomeOnlineTranslate() {
        // Event onlineTranslate under category add.
        Message message = new Message.Builder().page("home").category("add").event("onlineTranslate").build();
        this.client.track(message);
    }

    public void trackHomeForeignDialog() {
        // Event foreignDialog under category add.
        Message message = new Message.Builder().page("home").category("add").event("foreignDialog").build();
        this.client.track(message);
    }

    public void trackHomeListSearch() {
        // Records that search was opened. The search query itself is recorded by
        // trackHomeListSearchGo.
        Message message = new Message.Builder().page("home").category("search").event("listSearch").build();
        this.client.track(message);
    }

    public void trackHomeListSearchGo(String searchContent, int itemNum) {
        // The search text is stored verbatim. itemNum becomes text, so a search with no hits
        // records "0".
        Map<String, String> custom = new HashMap<>();
        custom.put("searchContent", searchContent);
        custom.put("itemNum", String.valueOf(itemNum));
        Message message = new Message.Builder().page("home").category("search").event("listSearchGo").custom(custom).build();
        this.client.track(message);
    }

    public void trackHomeListSearchCancel() {
        Message message = new Message.Builder().page("home").category("search").event("listSearchCancel").build();
        // Category search, event listSearchCancel, with no parameters.
        this.client.track(message);
    }

    public void trackHomeListCategoryManage(int categoryNum) {
        // categoryNum is converted with String.valueOf, for example 4 becomes "4".
        Map<String, String> custom = new HashMap<>();
        custom.put("categoryNum", String.valueOf(categoryNum));
        Message message = new Message.Builder().page("home").category("listCategory").event("categoryManage").custom(custom).build();
        this.client.track(message);
    }

    public void trackHomeListCategoryAdd(String categoryName) {
        // The category name is stored exactly as the caller passes it.
        Map<String, String> custom = new HashMap<>();
        custom.put("categoryName", categoryName);
        Message message = new Message.Builder().page("home").category("listCategory").event("categoryAdd").custom(custom).build();
        this.client.track(message);
    }

    public void trackHomeListView(long recordId) {
        // The listList events all carry one recordId converted from a long. Only the event name
        // tells them apart.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("home").category("listList").event("listView").custom(custom).build();
        this.client.track(message);
    }

    public void trackHomeListRename(long recordId) {
        // Same conversion as trackHomeListView, with event listRename.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("home").category("listList").event("listRename").custom(custom).build();
        this.client.track(message);
    }

    public void trackHomeListDelete(long recordId) {
        // Same conversion, with event listDelete.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("home").category("listList").event("listDelete").custom(custom).build();
        this.client.track(message);
    }

    public void trackHomeListMovcateg(long recordId) {
        // Same conversion, with event listMovcateg.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("home").category("listList").event("listMovcateg").custom(custom).build();
        this.client.track(message);
    }

    //在线会议埋点
    public void trackOnlineRecordRename(String recordId) {
        // Here recordId arrives as a String and is stored without conversion. A null argument
        // therefore becomes a null map value, not the text "null".
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", recordId);
        Message message = new Message.Builder().page("onlineRecord").category("edit").event("rename").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordDetailShow(long recordId) {
        // Takes a long recordId, unlike trackOnlineRecordRename, so the stored text is always
        // digits.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("onlineRecord").event("detailShow").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordRecExit(long recordId) {
        // Category recordOn groups the events sent while recording is running. This one takes a
        // long id.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("recordOn").event("recExit").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordRecFinish(String recordId) {
        // The recordId String is stored as given, with no numeric conversion.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", recordId);
        Message message = new Message.Builder().page("onlineRecord").category("recordOn").event("recFinish").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordRecMark(String recordId) {
        // Same shape as trackOnlineRecordRecFinish, with event recMark.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", recordId);
        Message message = new Message.Builder().page("onlineRecord").category("recordOn").event("recMark").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordTxtModify(long recordId) {
        // Uses a long recordId, converted with String.valueOf.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("recordOn").event("txtModify").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordMinsAdd(String recordId) {
        // The String recordId is stored unchanged.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", recordId);
        Message message = new Message.Builder().page("onlineRecord").category("recordOn").event("minsAdd").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordNotesAdd(String recordId) {
        // Same as trackOnlineRecordMinsAdd, with event notesAdd.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", recordId);
        Message message = new Message.Builder().page("onlineRecord").category("recordOn").event("notesAdd").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordRecordOffDetailShow(long recordId) {
        // Uses the same event name, detailShow, as trackOnlineRecordDetailShow. Only the category
        // (recordOff here, onlineRecord there) tells the two events apart.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("recordOff").event("detailShow").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordRecordOffPreviousmark(String recordId) {
        // Under category recordOff, with a String recordId stored raw.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", recordId);
        Message message = new Message.Builder().page("onlineRecord").category("recordOff").event("previousMark").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordRecordOffNextmark(String recordId) {
        // Mirror of the previousMark method, with event nextMark.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", recordId);
        Message message = new Message.Builder().page("onlineRecord").category("recordOff").event("nextMark").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordAccePlay(int playTimes) {
        // Records only playTimes, with no recordId. For example 2 becomes "2".
        Map<String, String> custom = new HashMap<>();
        custom.put("playTimes", String.valueOf(playTimes));
        Message message = new Message.Builder().page("onlineRecord").category("recordOff").event("accePlay").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordAudioPlay(long recordId) {
        // The audioPlay and audioPause events both convert a long recordId under recordOff.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("recordOff").event("audioPlay").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordAudioPause(long recordId) {
        // Pair of trackOnlineRecordAudioPlay, with event audioPause.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("recordOff").event("audioPause").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordTxtModiSave(long recordId) {
        // Records saving a text change. A long recordId becomes digits.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("recordOff").event("txtModiSave").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordShow(String recordId, String objectId) {
        // Both ids are Strings stored unchanged. The later reRecog methods take recordId as a
        // long.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", recordId);
        custom.put("objectId", objectId);
        Message message = new Message.Builder().page("onlineRecord").category("reRecog").event("show").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordMachineClick(long recordId, String objectId) {
        // recordId is converted from a long, while objectId is stored raw, so a null objectId
        // stays null here. In trackRecordSpeechRecog it would become "null".
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        custom.put("objectId", objectId);
        Message message = new Message.Builder().page("onlineRecord").category("reRecog").event("machineClick").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordManualClick(long recordId) {
        // One long recordId under category reRecog.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("reRecog").event("manualClick").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordMachineConfirm(long recordId) {
        // Same shape as trackOnlineRecordManualClick, with event machineConfirm.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("reRecog").event("machineConfirm").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordManualConfirm(long recordId) {
        // Same shape, with event manualConfirm.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("reRecog").event("manualConfirm").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordCooperate(long recordId) {
        // Category listCooperate, converted recordId.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("listCooperate").event("cooperate").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordShare(long recordId) {
        // Category listShare, converted recordId.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineRecord").category("listShare").event("share").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineRecordWhoSearch() {
        // Has no parameters. trackCooperateWhoSearch uses the same category and event under page
        // cooperate and adds a recordId.
        Message message = new Message.Builder().page("onlineRecord").category("listCooperate").event("whoSearch").build();
        this.client.track(message);
    }

    // 在线翻译埋点
    public void trackOnlineTranslateDetailShow(long recordId) {
        // Event detailShow under page onlineTranslate and category onlineTranslate, with a long
        // recordId.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineTranslate").category("onlineTranslate").event("detailShow").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineTranslateStart(long recordId, String objectId) {
        // Emits the same triple as trackTranslateSpeechRecog but stores objectId as given and has
        // no language key. The client can get two parameter layouts for one event name.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        custom.put("objectId", objectId);
        Message message = new Message.Builder().page("onlineTranslate").category("speechRecog").event("start").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineTranslateRename(long recordId, int status) {
        Map<String, String> custom = new HashMap<>();
        // status is put before recordId, but keys decide the map's contents. For example status 1
        // and record 7 give {"status":"1","recordId":"7"}.
        custom.put("status", String.valueOf(status));
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineTranslate").category("edit").event("rename").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineTranslateFromChg(String language) {
        Map<String, String> custom = new HashMap<>();
        // The language text goes in unchanged. The fromChg and toChg events differ only in their
        // event name.
        custom.put("language", language);
        Message message = new Message.Builder().page("onlineTranslate").category("edit").event("fromChg").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineTranslateToChg(String language) {
        Map<String, String> custom = new HashMap<>();
        // Event toChg. The argument is the new target language, stored as given.
        custom.put("language", language);
        Message message = new Message.Builder().page("onlineTranslate").category("edit").event("toChg").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineTranslateAudioPlay(long recordId) {
        Map<String, String> custom = new HashMap<>();
        // Category edit under onlineTranslate, with a long recordId converted to text.
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineTranslate").category("edit").event("audioPlay").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineTranslateAudioPause(long recordId) {
        Map<String, String> custom = new HashMap<>();
        // Pair of trackOnlineTranslateAudioPlay.
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineTranslate").category("edit").event("audioPause").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineTranslateCooperate(long recordId) {
        Map<String, String> custom = new HashMap<>();
        // Same triple layout as trackOnlineRecordCooperate but with page onlineTranslate.
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineTranslate").category("listCooperate").event("cooperate").custom(custom).build();
        this.client.track(message);
    }

    public void trackOnlineTranslateShare(long recordId) {
        Map<String, String> custom = new HashMap<>();
        // Same triple layout as trackOnlineRecordShare but with page onlineTranslate.
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("onlineTranslate").category("listShare").event("share").custom(custom).build();
        this.client.track(message);
    }

    // AudioImport埋点方法
    public void trackAudioImportDetailShow(long recordId) {
        // Starts the audioImport group, where the page and the category are both audioImport for
        // detail and playback events.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("audioImport").category("audioImport").event("detailShow").custom(custom).build();
        this.client.track(message);
    }

    public void trackAudioImportAccePlay(int playTimes) {
        // Only playTimes is recorded, converted from an int.
        Map<String, String> custom = new HashMap<>();
        custom.put("playTimes", String.valueOf(playTimes));
        Message message = new Message.Builder().page("audioImport").category("audioImport").event("accePlay").custom(custom).build();
        this.client.track(message);
    }

    public void trackAudioImportMachineClick(long recordId) {
        // Overloaded by the int version further down. A call with an int, such as 5, picks that
        // overload and records isUploaded. A long, such as 5L, picks this one and records
        // recordId. Both send the same triple.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("audioImport").category("speechRecog").event("machineClick").custom(custom).build();
        this.client.track(message);
    }

    public void trackAudioImportRename(long recordId, String status) {
        // status is a String here, while trackOnlineTranslateRename takes an int.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        custom.put("status", status);
        Message message = new Message.Builder().page("audioImport").category("edit").event("rename").custom(custom).build();
        this.client.track(message);
    }

    // foreignDialog使用方法
    public void trackForeignDialogLangChg(String language) {
        Map<String, String> custom = new HashMap<>();
        // The language is stored unchanged under category dialogOn.
        custom.put("language", language);
        Message message = new Message.Builder().page("foreignDialog").category("dialogOn").event("langChg").custom(custom).build();
        this.client.track(message);
    }

    public void trackForeignDialogStart() {
        // Has no parameters, so custom stays null.
        Message message = new Message.Builder().page("foreignDialog").category("dialogOn").event("start").build();
        this.client.track(message);
    }

    public void trackForeignDialogDialogStop(int time, long duration) {
        // Both numbers become text. For example time 3 and duration 120000L give "3" and "120000".
        Map<String, String> custom = new HashMap<>();
        custom.put("time", String.valueOf(time));
        custom.put("duration", String.valueOf(duration));
        Message message = new Message.Builder().page("foreignDialog").category("dialogOn").event("dialogStop").custom(custom).build();
        this.client.track(message);
    }

    public void trackForeignDialogDialogView() {
        // Category dialogOff, with no parameters.
        Message message = new Message.Builder().page("foreignDialog").category("dialogOff").event("dialogView").build();
        this.client.track(message);
    }

    //协作人名单埋点
    public void trackCooperateWhoSearch(long recordId) {
        // Page cooperate, with the same category and event as trackOnlineRecordWhoSearch plus a
        // recordId.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("cooperate").category("listCooperate").event("whoSearch").custom(custom).build();
        this.client.track(message);
    }

    //share埋点
    public void trackShare(int withaudio, String type, String whereShare, String whatShare) {
        // withaudio is an int converted to text. The other three values are Strings stored
        // unchanged.
        Map<String, String> custom = new HashMap<>();
        custom.put("withaudio", String.valueOf(withaudio));
        custom.put("type", type);
        custom.put("whereShare", whereShare);
        custom.put("whatShare", whatShare);
        Message message = new Message.Builder().page("share").category("urlShare").event("share").custom(custom).build();
        this.client.track(message);

    }

    //minsDetail
    public void trackMinsDetailMinBasic(long recordId, int recordStatus) {
        // Both values are numeric and converted with String.valueOf.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        custom.put("recordStatus", String.valueOf(recordStatus));
        Message message = new Message.Builder().page("minsDetail").category("minsCateg").event("minBasic").custom(custom).build();
        this.client.track(message);
    }

    public void trackMinsDetailMinsDecision(long recordId) {
        // The minsCateg events each carry one converted recordId.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("minsDetail").category("minsCateg").event("minsDecision").custom(custom).build();
        this.client.track(message);
    }

    public void trackMinsDetailMinsTodo(long recordId) {
        // Event minsTodo, same layout.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("minsDetail").category("minsCateg").event("minsTodo").custom(custom).build();
        this.client.track(message);
    }

    public void trackMinsDetailMinsAddcateg(long recordId) {
        // Event minsAddcateg, same layout.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("minsDetail").category("minsCateg").event("minsAddcateg").custom(custom).build();
        this.client.track(message);
    }

    public void trackMinsDetailOriginRefer(long recordId) {
        // Category minsEdit. Event originRefer also appears under notesDetail, and the page tells
        // them apart.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("minsDetail").category("minsEdit").event("originRefer").custom(custom).build();
        this.client.track(message);
    }

    public void trackMinsDetailMinsPreview(long recordId) {
        // Event minsPreview under minsEdit.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("minsDetail").category("minsEdit").event("minsPreview").custom(custom).build();
        this.client.track(message);
    }

    public void trackMinsDetailMinsExit(long recordId) {
        // Event minsExit under minsEdit.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("minsDetail").category("minsEdit").event("minsExit").custom(custom).build();
        this.client.track(message);
    }

    public void trackMinsDetailMinsSave(long recordId) {
        // Event minsSave under minsEdit.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("minsDetail").category("minsEdit").event("minsSave").custom(custom).build();
        this.client.track(message);
    }

    //NotesDetail埋点
    public void trackNotesDetailGetFullText(long recordId) {
        // The notesEdit events mirror the minsEdit layout: page notesDetail, one converted
        // recordId each.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("notesDetail").category("notesEdit").event("getFullText").custom(custom).build();
        this.client.track(message);
    }

    public void trackNotesDetailOriginRefer(long recordId) {
        // Same event name as trackMinsDetailOriginRefer, with page notesDetail.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("notesDetail").category("notesEdit").event("originRefer").custom(custom).build();
        this.client.track(message);
    }

    public void trackNotesDetailNotesExit(long recordId) {
        // Event notesExit.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("notesDetail").category("notesEdit").event("notesExit").custom(custom).build();
        this.client.track(message);
    }

    public void trackNotesDetailNotesSave(long recordId) {
        // Event notesSave.
        Map<String, String> custom = new HashMap<>();
        custom.put("recordId", String.valueOf(recordId));
        Message message = new Message.Builder().page("notesDetail").category("notesEdit").event("notesSave").custom(custom).build();
        this.client.track(message);
    }

    //todoList埋点
    public void trackTodoListAdd() {
        // Has no parameters.
        Message message = new Message.Builder().page("todoList").category("todoAdd").event("add").build();
        this.client.track(message);
    }

    public void trackTodoListChooseDate(String date) {
        Map<String, String> custom = new HashMap<>();
        // The date text is stored verbatim, so its format is whatever the caller supplies.
        custom.put("date", date);
        Message message = new Message.Builder().page("todoList").category("calendar").event("chooseDate").custom(custom).build();
        this.client.track(message);
    }

    public void trackTodoListTodoView() {
        Message message = new Message.Builder().page("todoList").category("list").event("todoView").build();
        this.client.track(message);
    }

    //todoDetail埋点
    public void trackTodoDetailDelete() {
        Message message = new Message.Builder().page("todoDetail").category("edit").event("delete").build();
        this.client.track(message);
    }

    public void trackTodoDetailRemindtime(long time) {
        Map<String, String> custom = new HashMap<>();
        // The long is converted with String.valueOf, for example 90 becomes "90". No unit or
        // formatting is applied.
        custom.put("time", String.valueOf(time));
        Message message = new Message.Builder().page("todoDetail").category("edit").event("remindTime").custom(custom).build();
        this.client.track(message);
    }

    public void trackTodoDetailDeadline(String date) {
        Map<String, String> custom = new HashMap<>();
        // Stored verbatim, like the date in trackTodoListChooseDate.
        custom.put("date", date);
        Message message = new Message.Builder().page("todoDetail").category("edit").event("deadline").custom(custom).build();
        this.client.track(message);
    }

    public void trackTodoDetailTodoTextEdit(int tabNum, int leftNum, int rightNum, int picNum, int cameraNum, int foldNum) {
        // Six ints, each converted separately under its own key. For example all zeros give six
        // "0" values.
        Map<String, String> custom = new HashMap<>();
        custom.put("tabNum", String.valueOf(tabNum));
        custom.put("leftNum", String.valueOf(leftNum));
        custom.put("rightNum", String.valueOf(rightNum));
        custom.put("picNum", String.valueOf(picNum));
        custom.put("cameraNum", String.valueOf(cameraNum));
        custom.put("foldNum", String.valueOf(foldNum));
        Message message = new Message.Builder().page("todoDetail").category("edit").event("todoTextEdit").custom(custom).build();
        this.client.track(message);
    }

    public void trackTodoDetailSave() {
        // Has no parameters.
        Message message = new Message.Builder().page("todoDetail").category("edit").event("save").build();
        this.client.track(message);
    }

    //sidebar埋点
    public void trackSidebarNicknameChange() {
        // The nicknameChange and pwdChange events share category profileEdit.
        Message message = new Message.Builder().page("sidebar").category("profileEdit").event("nicknameChange").build();
        this.client.track(message);
    }
    public void trackSidebarNicknamePwdChange() {
        // Sends event pwdChange under category profileEdit.
        Message message = new Message.Builder().page("sidebar").category("profileEdit").event("pwdChange").build();
        this.client.track(message);
    }
    public void trackSidebarNicknamePlayBackgrd(int status) {
        // The category Settings starts with a capital letter and is sent exactly as written, like
        // Mydevice below.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", String.valueOf(status));
        Message message = new Message.Builder().page("sidebar").category("Settings").event("playBackgrd").custom(custom).build();
        this.client.track(message);
    }
    public void trackSidebarNicknameCacheClear() {
        // Event cacheClear under Settings, with no parameters.
        Message message = new Message.Builder().page("sidebar").category("Settings").event("cacheClear").build();
        this.client.track(message);
    }
    public void trackSidebarNicknameFeedback() {
        // Category and event are both feedback.
        Message message = new Message.Builder().page("sidebar").category("feedback").event("feedback").build();
        this.client.track(message);
    }
    public void trackSidebarDeviceManage(int status) {
        // The int status is converted. The page sidebar keeps this apart from the home and
        // deviceManage events with the same event name.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", String.valueOf(status));
        Message message = new Message.Builder().page("sidebar").category("Mydevice").event("deviceManage").custom(custom).build();
        this.client.track(message);
    }
    public void trackSidebarLogout() {
        // Has no parameters.
        Message message = new Message.Builder().page("sidebar").category("logout").event("logout").build();
        this.client.track(message);
    }
    public void trackSidebarScanLogin(int status) {
        // Takes an int status, while trackHomeScanLogin takes a String.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", String.valueOf(status));
        Message message = new Message.Builder().page("sidebar").category("scanLogin").event("scanLogin").custom(custom).build();
        this.client.track(message);
    }

    public void trackSidebarOtgImpt(String photoModel, int isSupported, String status, int isVIP, String nmType,
                                    int isNm) {
        // The ints isSupported, isVIP and isNm are converted to text. photoModel, status and
        // nmType are stored as given.
        Map<String, String> custom = new HashMap<>();
        custom.put("photoModel", photoModel);
        custom.put("isSupported", String.valueOf(isSupported));
        custom.put("status", status);
        custom.put("isVIP", String.valueOf(isVIP));
        custom.put("nmType", nmType);
        custom.put("isNm", String.valueOf(isNm));
        Message message = new Message.Builder().page("sidebar").category("otgImpt").event("otgImpt").custom(custom).build();
        this.client.track(message);
    }
    public void trackSidebarVipView(int status) {
        // The int status is converted, for example 0 becomes "0".
        Map<String, String> custom = new HashMap<>();
        custom.put("status", String.valueOf(status));
        Message message = new Message.Builder().page("sidebar").category("vipView").event("vipView").custom(custom).build();
        this.client.track(message);
    }

    /**
     * vip、会员相关统计
     */
    public void trackVipVipActivate(String status) {
        // The status String is stored unchanged.
        Map<String, String> custom = new HashMap<>();
        custom.put("status", status);
        Message message = new Message.Builder().page("vip").category("vipActivate").event("activate").custom(custom).build();
        this.client.track(message);
    }

    // OTG相关统计
    public void trackOtgImportOtgImport(String status){
          // Calls client.track without the this. prefix, which refers to the same field.
          Map<String,String> custom =new HashMap<>();
          custom.put("status",status);
          Message message = new Message.Builder().page("otgImport").category("otgImport").event("Import").custom(custom).build();
          client.track(message);
      }

    public void trackOtgImportOtgUpload(int isUploaded){
        // isUploaded is an int, so 1 becomes "1".
        Map<String,String> custom =new HashMap<>();
        custom.put("isUploaded",String.valueOf(isUploaded));
        Message message = new Message.Builder().page("otgImport").category("otgUpload").event("Upload").custom(custom).build();
        client.track(message);
    }

    // 更多模块
    public void trackHomeMore(){
        // Category tab, event moreOpen.
        Message message = new Message.Builder().page("home").category("tab").event("moreOpen").build();
        this.client.track(message);
    }

    // tab排序
    public void trackMoreSortByUpdateTime(){
        // The sort events differ only in their event name: sortByUpdate, sortByCreate or
        // sortByName.
        Message message = new Message.Builder().page("moreTab").category("sort").event("sortByUpdate").build();
        this.client.track(message);
    }

    public void trackMoreSortByCreateTime(){
        // Event sortByCreate.
        Message message = new Message.Builder().page("moreTab").category("sort").event("sortByCreate").build();
        this.client.track(message);
    }

    public void trackMoreSortByName(){
        // Event sortByName.
        Message message = new Message.Builder().page("moreTab").category("sort").event("sortByName").build();
        this.client.track(message);
    }

    // more-tab筛选
    public void trackMoreFilterAll(){
        // The filter events use the event names all, fromSelf and fromOthers.
        Message message = new Message.Builder().page("moreTab").category("filter").event("all").build();
        this.client.track(message);
    }

    public void trackMoreFilterMine(){
        // The event name is fromSelf.
        Message message = new Message.Builder().page("moreTab").category("filter").event("fromSelf").build();
        this.client.track(message);
    }
    public void trackMoreFilterShare(){
        // The event name is fromOthers.
        Message message = new Message.Builder().page("moreTab").category("filter").event("fromOthers").build();
        this.client.track(message);
    }

    // more-tab多选
    public void trackMoreSelectBatch(){
        // Category and event are both multiSelect.
        Message message = new Message.Builder().page("moreTab").category("multiSelect").event("multiSelect").build();
        this.client.track(message);
    }

    // audioImport
    public void trackAudioImportMachineClick(int isUploaded){
        Map<String, String> custom = new HashMap<>();
        // Chosen for int arguments, as described for the long overload above. It records
        // isUploaded instead of recordId.
        custom.put("isUploaded", String.valueOf(isUploaded));

        Message message = new Message.Builder().page("audioImport").category("speechRecog").event("machineClick").custom(custom).build();
        this.client.track(message);
    }

    public void trackAudioImportUpload(){
        // Has no parameters, under category speechRecog.
        Message message = new Message.Builder().page("audioImport").category("speechRecog").event("upload").build();
        this.client.track(message);
    }

    /**
     *
     * @param speakNum  speaker的个数
     */
    public void trackAudioImportAsrConfirm(int speakNum){
        Map<String,String> custom =new HashMap<>();
        // speakNum is converted, for example 2 becomes "2".
        custom.put("speakNum",String.valueOf(speakNum));
        Message message = new Message.Builder().page("audioImport").category("speechRecog").event("asrConfirm").custom(custom).build();
        client.track(message);
    }




    public void trackHomeScan(){
        // Sends the same home/tab/scanLogin triple as trackHomeScanLogin, but with custom left
        // null.
        Message message = new Message.Builder().page("home").category("tab").event("scanLogin").build();
        this.client.track(message);
    }

    public void trackHomeScanLogin(String status){
        Map<String, String> custom = new HashMap<>();
        // The status String is stored unchanged.
        custom.put("status", status);
        Message message = new Message.Builder().page("home").category("tab").event("scanLogin").custom(custom).build();
        this.client.track(message);
    }


    public void trackSidebarScan(){
        // Page sidebar, category tab, event scan.
        Message message = new Message.Builder().page("sidebar").category("tab").event("scan").build();
        this.client.track(message);
    }


    /**
     * Holds a single event. The Builder and the copy constructor write its fields, and the getters
     * only read them.
     */
    static class Message {
        private String page;
        private String category;
        private String event;
        private String key;
        private String value;
        /**
         * Holds the map passed to Builder.custom by reference. It is null when custom was never
         * called.
         */
        private Map<String, String> custom;

        /**
         * Leaves every field null. The Builder uses it to create its working copy.
         */
        public Message() {
        }

        /**
         * Copies field by field, so build can hand out an object separate from the builder's
         * working copy. custom is copied as a reference, so both objects point to the same map.
         */
        private Message(Message target) {
            this.page = target.page;
            this.category = target.category;
            this.event = target.event;
            this.key = target.key;
            this.value = target.value;
            this.custom = target.custom;
        }

        public String getPage() {
            return page;
        }

        public String getCategory() {
            return category;
        }

        public String getEvent() {
            return event;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns the stored map itself, not a copy. It is null for events built without custom.
         */
        public Map<String, String> getCustom() {
            return custom;
        }


        public static class Builder {
            /**
             * The working Message that the setters change in place. It is created once per
             * Builder.
             */
            private Message target;

            public Builder() {
                // Creates the working copy up front, so every setter can write to it without a
                // null check.
                this.target = new Message();
            }

            public Builder page(String page) {
                // Overwrites any earlier value. If page is called twice, the last value wins.
                target.page = page;
                return this;
            }

            public Builder category(String category) {
                // Each setter returns the same builder, so calls can be chained in any order
                // before build.
                target.category = category;
                return this;
            }

            public Builder event(String event) {
                // Sets the event name on the working copy.
                target.event = event;
                return this;
            }

            public Builder custom(Map<String, String> custom) {
                // Stores the map reference directly. A null argument simply leaves custom null.
                target.custom = custom;
                return this;
            }

            public Message build() {
                // Returns a new snapshot on each call. The builder can then be changed and built
                // again without altering earlier Messages, except through the shared custom map.
                return new Message(this.target);
            }
        }
    }
}
