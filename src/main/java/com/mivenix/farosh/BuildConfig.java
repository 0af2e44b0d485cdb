package com.mivenix.farosh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.mivenix.farosh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "farosh";
  public static final String MAIN_ENDPOINT = "https://main.example";
  public static final String ENV = "release";
  public static final String LOG_BUS = "https://log.quavador.com/busng";
  public static final String ASR_OFFLINE = "https://main.example/asr/offline/";
  public static final String AUDIO_STEAM_IO = "wss://main.example/audio/stream/websocket";
  public static final String OT_WEB_SOCKET = "wss://main.example";
  public static final String MQTT = "tcp://iot-hub.duiopen.com:1883";
  public static final int VERSION_CODE = 22040602;
  public static final String VERSION_NAME = "1.5.6";
  public static final String BUILD_DATE = "2022-04-06 11:28:07";
  public static final int DATABASE_VERSION = 4;
}
