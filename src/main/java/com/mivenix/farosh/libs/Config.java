/*
 * Holds one set of device and app settings: countryCode, btName, wifiName, firmwareVersion,
 * volume, mute and macAddress as strings, cacheNumber as an int, and a group of booleans that say
 * whether each guide should be shown. Plain getters and setters read and change each value. The
 * object can also be passed between Android components as a Parcelable. For that, writeToParcel
 * and the Parcel constructor must walk the fields in one shared order.
 */
package com.mivenix.farosh.libs;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {

  private String countryCode;
  private String btName;
  private String wifiName;
  private String firmwareVersion;
  private int cacheNumber;
  private String volume;
  private String mute;
  private String macAddress;
  /**
   * All guide flags start true, so a Config made by the no-arg constructor shows every guide until
   * a setter clears it. Gson also uses that constructor, so a flag that is missing from stored
   * JSON stays true.
   */
  private boolean ifShowGuidePages = true;

  private boolean ifShowNoteGuide = true;
  private boolean ifShowSummaryGuide = true;
  private boolean ifShowRecordGuide = true;
  private boolean ifShowPlaybackGuide = true;
  private boolean ifShowArticleGuide = true;

  public Config() {
  }

  public boolean ifShowGuidePages() {
    return ifShowGuidePages;
  }

  public void setShowGuidePages(boolean isShow) {
    ifShowGuidePages = isShow;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public String getBtName() {
    return btName;
  }

  public void setBtName(String btName) {
    this.btName = btName;
  }

  public String getWifiName() {
    return wifiName;
  }

  public void setWifiName(String wifiName) {
    this.wifiName = wifiName;
  }

  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public int getCacheNumber() {
    return cacheNumber;
  }

  public void setCacheNumber(int cacheNumber) {
    this.cacheNumber = cacheNumber;
  }

  public String getVolume() {
    return volume;
  }

  public void setVolume(String volume) {
    this.volume = volume;
  }

  public String getMute() {
    return mute;
  }

  public void setMute(String mute) {
    this.mute = mute;
  }

  /**
   * Returns 0 because no field is a file descriptor.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes fields in exactly the order the Parcel constructor reads them. Adding or moving a field
   * here without the same change there shifts every later read onto the wrong data. Each boolean
   * is written as a single byte, 1 for true and 0 for false.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (ifShowGuidePages ? 1 : 0));
    dest.writeString(countryCode);
    dest.writeString(btName);
    dest.writeString(wifiName);
    dest.writeString(firmwareVersion);
    dest.writeInt(cacheNumber);
    dest.writeString(volume);
    dest.writeString(mute);
    dest.writeString(macAddress);
    dest.writeByte((byte) (ifShowNoteGuide ? 1 : 0));
    dest.writeByte((byte) (ifShowSummaryGuide ? 1 : 0));
    dest.writeByte((byte) (ifShowRecordGuide ? 1 : 0));
    dest.writeByte((byte) (ifShowPlaybackGuide ? 1 : 0));
    dest.writeByte((byte) (ifShowArticleGuide ? 1 : 0));
  }

  /**
   * Android looks up this static field by name to rebuild a Config from a Parcel; newArray only
   * allocates an empty array of the given size.
   */
  public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
    @Override public Config createFromParcel(Parcel in) {
      return new Config(in);
    }

    @Override public Config[] newArray(int size) {
      return new Config[size];
    }
  };

  /**
   * Reads back in writeToParcel's order: ifShowGuidePages first, then the strings, with
   * cacheNumber as the only int among them. Any non-zero byte becomes true, and a string written
   * as null reads back as null.
   */
  protected Config(Parcel in) {
    ifShowGuidePages = in.readByte() != 0;
    countryCode = in.readString();
    btName = in.readString();
    wifiName = in.readString();
    firmwareVersion = in.readString();
    cacheNumber = in.readInt();
    volume = in.readString();
    mute = in.readString();
    macAddress = in.readString();
    ifShowNoteGuide = in.readByte() != 0;
    ifShowSummaryGuide = in.readByte() != 0;
    ifShowRecordGuide = in.readByte() != 0;
    ifShowPlaybackGuide = in.readByte() != 0;
    ifShowArticleGuide = in.readByte() != 0;
  }

  /**
   * Each guide flag has its own getter and setter, and the flags do not depend on ifShowGuidePages
   * or on each other.
   */
  public boolean isIfShowNoteGuide() {
    return ifShowNoteGuide;
  }

  public void setIfShowNoteGuide(boolean ifShowNoteGuide) {
    this.ifShowNoteGuide = ifShowNoteGuide;
  }

  public boolean isIfShowSummaryGuide() {
    return ifShowSummaryGuide;
  }

  public void setIfShowSummaryGuide(boolean ifShowSummaryGuide) {
    this.ifShowSummaryGuide = ifShowSummaryGuide;
  }

  public boolean isIfShowRecordGuide() {
    return ifShowRecordGuide;
  }

  public void setIfShowRecordGuide(boolean ifShowRecordGuide) {
    this.ifShowRecordGuide = ifShowRecordGuide;
  }

  public boolean isIfShowPlaybackGuide() {
    return ifShowPlaybackGuide;
  }

  public void setIfShowPlaybackGuide(boolean ifShowPlaybackGuide) {
    this.ifShowPlaybackGuide = ifShowPlaybackGuide;
  }

  public boolean isIfShowArticleGuide() {
    return ifShowArticleGuide;
  }

  public void setIfShowArticleGuide(boolean ifShowArticleGuide) {
    this.ifShowArticleGuide = ifShowArticleGuide;
  }
}
