/*
 * Holds device state and settings in a nested Data object reached through the public data field.
 * Data is a plain mutable holder with one private field per value, and each getter and setter
 * stores and returns its value without checks or conversion.
 */
package com.lansalix.pen_sdk.entity.response;

/**
 * 设备信息
 */
public class DeviceStatsAndMessageRsp {
  /**
   * This field starts null and has no setter or constructor here, so callers must check it before
   * reading.
   */
  public Data data;

  /**
   * Accessor names keep the fields' underscores, as in getAvailable_storage, so rename a field and
   * its accessor pair together.
   */
  public static class Data {
    private int battery;
    /**
     * Flag-like values such as bound, charging, recording and privacy are stored as int. Any
     * integer is kept as given, unlike the booleans of DeviceStatsRsp.
     */
    private int bound;
    private int charging;
    /**
     * The storage figures and the record time are long, and this class does not fix their units.
     */
    private long storage;
    private long available_storage;
    private long available_record_time;
    private int support_wifi_p2p;
    /**
     * The String fields lang, sn, firm_ver and wifi_p2p_address stay null until their setters run.
     */
    private String lang;
    private int time_zone;
    /**
     * time is a long and time_zone is an int, kept as separate values with no conversion between
     * them.
     */
    private long time;
    private int audio_channel;
    private int del_after_sync;
    private int record_led;
    private int usb_mode;
    private int recording;
    /**
     * ble_protocol_ver is a plain int; nothing here compares it or chooses behaviour from it.
     */
    private int ble_protocol_ver;
    private String sn;
    private String firm_ver;
    private int privacy;
    private String wifi_p2p_address;
    /**
     * app_aec and app_agc are ints with no range check.
     */
    private int app_aec;
    private int app_agc;

    public int getBattery() {
      return battery;
    }

    public void setBattery(int battery) {
      this.battery = battery;
    }

    public int getBound() {
      return bound;
    }

    public void setBound(int bound) {
      this.bound = bound;
    }

    public int getCharging() {
      return charging;
    }

    public void setCharging(int charging) {
      this.charging = charging;
    }

    public long getStorage() {
      return storage;
    }

    public void setStorage(long storage) {
      this.storage = storage;
    }

    public long getAvailable_storage() {
      return available_storage;
    }

    public void setAvailable_storage(long available_storage) {
      this.available_storage = available_storage;
    }

    public long getAvailable_record_time() {
      return available_record_time;
    }

    public void setAvailable_record_time(long available_record_time) {
      this.available_record_time = available_record_time;
    }

    public int getSupport_wifi_p2p() {
      return support_wifi_p2p;
    }

    public void setSupport_wifi_p2p(int support_wifi_p2p) {
      this.support_wifi_p2p = support_wifi_p2p;
    }

    public String getLang() {
      return lang;
    }

    public void setLang(String lang) {
      this.lang = lang;
    }

    public int getTime_zone() {
      return time_zone;
    }

    public void setTime_zone(int time_zone) {
      this.time_zone = time_zone;
    }

    public long getTime() {
      return time;
    }

    public void setTime(long time) {
      this.time = time;
    }

    public int getAudio_channel() {
      return audio_channel;
    }

    public void setAudio_channel(int audio_channel) {
      this.audio_channel = audio_channel;
    }

    public int getDel_after_sync() {
      return del_after_sync;
    }

    public void setDel_after_sync(int del_after_sync) {
      this.del_after_sync = del_after_sync;
    }

    public int getRecord_led() {
      return record_led;
    }

    public void setRecord_led(int record_led) {
      this.record_led = record_led;
    }

    public int getUsb_mode() {
      return usb_mode;
    }

    public void setUsb_mode(int usb_mode) {
      this.usb_mode = usb_mode;
    }

    public int getRecording() {
      return recording;
    }

    public void setRecording(int recording) {
      this.recording = recording;
    }

    public int getBle_protocol_ver() {
      return ble_protocol_ver;
    }

    public void setBle_protocol_ver(int ble_protocol_ver) {
      this.ble_protocol_ver = ble_protocol_ver;
    }

    public String getSn() {
      return sn;
    }

    public void setSn(String sn) {
      this.sn = sn;
    }

    public String getFirm_ver() {
      return firm_ver;
    }

    public void setFirm_ver(String firm_ver) {
      this.firm_ver = firm_ver;
    }

    public int getPrivacy() {
      return privacy;
    }

    public void setPrivacy(int privacy) {
      this.privacy = privacy;
    }

    public String getWifi_p2p_address() {
      return wifi_p2p_address;
    }

    public void setWifi_p2p_address(String wifi_p2p_address) {
      this.wifi_p2p_address = wifi_p2p_address;
    }

    public int getApp_aec() {
      return app_aec;
    }

    public void setApp_aec(int app_aec) {
      this.app_aec = app_aec;
    }

    public int getApp_agc() {
      return app_agc;
    }

    public void setApp_agc(int app_agc) {
      this.app_agc = app_agc;
    }
  }
}
