/*
 * Holds the string keys for values passed between components as Intent extras: record details and
 * ids, device and OTG connection data, translation settings, web page url and title, cache counts,
 * and the summary flag. Each value carries a package-style prefix, so these extras are unlikely to
 * clash with keys from other sources.
 */
package com.mivenix.farosh.ui;

public final class IntentKey {

  /**
   * Constants only; the private constructor stops instances from being created.
   */
  private IntentKey() {
  }

  public static final String RECORD_DETAIL = "com.mivenix.farosh.intent_record_detail";
  public static final String URL = "com.mivenix.farosh.intent_url";
  /**
   * UpdateFileService reads this extra as a Parcelable Record, so senders must put a Record under
   * it.
   */
  public static final String RECORD = "com.mivenix.farosh.intent_record";
  public static final String RECORDING = "com.mivenix.farosh.intent_recording";
  public static final String RECORDS = "com.mivenix.farosh.intent_records";

  public static final String RECORD_PARAMS = "com.mivenix.farosh.intent_record_params";

  /**
   * UpdateFileService reads this as an int and falls back to 0 when the extra is absent.
   */
  public static final String RECORD_ID = "com.mivenix.farosh.intent_record_id";

  public  static final String RECORD_TYPE = "com.mivenix.farosh.intent_record_type";
  public  static final String RECORD_STATUS = "com.mivenix.farosh.intent_record_status";

  public static final String DEVICE_UPDATE_MESSAGE = "com.mivenix.farosh.device.update_message";

  public static final String DEVICE_VERSION = "com.mivenix.farosh.device.device_version";


  public static final String DEVICE_SN = "com.mivenix.farosh.device.device_sn";

  public static final String DEVICE_TYPE = "com.mivenix.farosh.device.device_type";

  public static final String DEVICE_NAME = "com.mivenix.farosh.device_name";


  public static final String DEVICE_IS_FROM_OTG = "com.mivenix.farosh.is_from_otg";

  public static final String DEVICE_IS_SUPPORT_OTG = "com.mivenix.farosh.is_support_otg";

  public static final String DEVICE_OTG_PATH = "com.mivenix.farosh.device_otg_path";

  public static final String DEVICE_OTG_FILENAME = "com.mivenix.farosh.device_otg_filename";

  public static final String DEVICE_OTG_USBFILE= "com.mivenix.farosh.device_otg_usbfile";

  public static final String device_otg_message_event = "com.mivenix.farosh.device_otg_message_event";

  public static final String DEVICE_OTG_VERIFY_RESPONSE = "com.mivenix.farosh.device_otg_verify_response";

  public static final String RECORD_PREVIEW_CONTENT = "com.mivenix.farosh.record.preview.content";

  public static final String IS_TRANSLATE = "com.mivenix.farosh.device.translate.is_translate";

  public static final String TRANSLATE_RECORD = "com.mivenix.farosh.device.translate.record";

  public static final String TRANSLATE_IS_FROM = "com.mivenix.farosh.translate.is_from";

  public static final String TRANSLATE_CURRENT_FROM = "com.mivenix.farosh.translate.current_from";

  public static final String TRANSLATE_CURRENT_TO = "com.mivenix.farosh.translate.current_to";

  public static final String DEVICE_OTG_DEVICE_TYPE = "com.mivenix.farosh.device_otg_device_type";

  public static final String LOGIN_ACCOUNT = "com.mivenix.farosh.device.login.account";

  public static final String DEVICE_OTG_IS_ATTACHED = "com.mivenix.farosh.device_otg_is_attached";

  public static final String DEVICE_OTG_IS_NEED_ACTIVE = "com.mivenix.farosh.device_otg_is_need_active";

  public static final String DEVICE_LOCAL_FILE = "com.mivenix.farosh.local_file";

  public static final String DEVICE_LOCAL_FILE_CAHCE = "com.mivenix.farosh.local_file_cache";

  public static final String DEVICE_SUPPORT_FROM = "com.mivenix.farosh.device_support_from";

  public static final String RECORD_LIST_STRING = "com.mivenix.farosh.intent_record_list_string";

  public static final String DEVICE_SYNC_FILE_LIST = "com.mivenix.farosh.sync_file_list";

  /**
   * UpdateFileService reads this as a String and passes it on as the object id of the voice
   * upload.
   */
  public static final String RECORD_OBJECTID = "com.mivenix.farosh.device.record_objectid";

  public static final String WEB_URL = "com.mivenix.farosh.web_url";
  public static final String WEB_TITLE = "com.mivenix.farosh.web_title";

  public static final String CATEGORY_SORT = "com.mivenix.farosh.intent_category_sort";

  public static final String CACHE_TOTAL_NUMBER = "com.mivenix.farosh.intent_cache_total_number";
  public static final String CACHE_USED_NUMBER = "com.mivenix.farosh.intent_cache_used_number";

  /**
   * Its value starts with a different prefix from the other keys, so senders and readers match
   * only by using this constant rather than retyping the string.
   */
  public static final String CACHE_NUMBER = "com.anewsmy.farosh.intent_cache_number";

  public static final String CACHE_SYNC_COMPLETE = "com.mivenix.farosh.intent_cache_sync_complete";

  public static final String ISCUSTOM= "com.mivenix.farosh.intent_summary_iscustom";

}
