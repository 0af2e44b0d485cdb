/*
 * Holds app-wide constants in nested static classes: external app ids, two key strings, service
 * endpoints and client environment labels. Nothing here is computed; every value is a compile-time
 * String constant, so code in other classes gets the value inlined at build time and must be
 * rebuilt when one changes.
 */
package com.mivenix.farosh.libs.utils;

public final class Secrets {
  private Secrets() {
  }

  /**
   * Each nested class of this kind groups the app id for one external service.
   */
  public static final class WEIXIN {
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
  }

  public static final class QQ {
    public static final String APP_ID = "YOUR_QQ_APP_ID";
  }

  public static final class KEY {
    /**
     * Stored with embedded newline escapes, unlike the following key, which is a single unbroken
     * line.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5DK6Gz/KhcfcHUND5rxBqtbhk\nPaDgOGuACeWfDVM7nscTElVcB2acuHX2rBOjuWsjn1/ytILhV7amQ0KmkeH73994\nq89M/uXn83P3LN7gnYUwEJgI3FcxhHUIdvFrJVoo4QkTJV9lGzgWZUMpp4/l1Ur0\nWAJ+9lJhTRigRpM0nQIDAQAB";
    public static final String PUBLIC_MIVENIX_TRANSFER_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqebjE6dcgJErkfp9tBzGWw1nW5rakDeXoqh1HFFgxsGOrOWF3K3/FogMl2/QY3GmwY/q0sj367DFqTVjVz4+uhio6flPpDPcGPRgFkWpCyzGl/lzqTAwtPFatY+p8IPsCF1JsN/8yVjGfjC+tGpnhgjHMHFC7bT4oCJUnuV46S8eFvT3B2ddbkZ2/r+Pe7bZTQWTo5nO2NkikeM+IFgPPMhrcEhG/EwU01KxsDVIneYVVmK7jAZn3fvxWMy3ew2CFst/26PF8aNnO6lLKxz9VvWsdlw7/l046DwIpNncPdIVcSHbPRaWHYK9CucSt5dAvLTt6q5gsFQhw0xpGBlDmQIDAQAB";
  }

  public final static class Api {
    /**
     * Most values here share one host; the log, help page and tcp entries use other hosts, and the
     * base page is a local asset URL that already carries a query string.
     */
    public static final class Endpoint {
      public static final String LOG_BUS = "https://log.quavador.com/busng";
      /**
       * 生产环境域名
       */
      public static final String MAIN_ENDPOINT = "https://api.voicenote.example";

      /**
       * 图文合成浏览地址
       */
      public static final String WEB_URL_BASE = "file:///android_asset/dist/index.html?platform=android";

      /**
       * 用户协议
       */
      public static final String WEB_URL_USER_AGREEMENT = "https://api.voicenote.example/assets/pages/agreement/index.html";

      /**
       * 隐私协议
       */
      public static final String WEB_URL_AGREEMENT = "https://api.voicenote.example/assets/pages/privacy/index.html";

      /**
       * 离线语音转文本功能 异步转换功能
       */
      public static final String ASR_OFFLINE = "https://api.voicenote.example/asr/offline/";

      /**
       * 配置帮助页
       */
      public static final String HELP_URL = "https://meeting.duiopen.com/#/mobile/instruction/";

      /**
       * 长通讯端口
       */
      public static final String OT_WEB_SOCKET = "wss://api.voicenote.example";

      /**
       * 文件转文本通讯端口
       */
      public static final String AUDIO_STREAM_WAVE = "https://api.voicenote.example/audio/wave/v1";

      /**
       * 音频流  异步转换
       */
      public static final String AUDIO_STREAM_MEDIA = "https://api.voicenote.example/audio/stream/v1";

      /**
       * Uses a plain tcp scheme with an explicit port, unlike the other endpoints.
       */
      public static final String MQTT = "tcp://iot-hub.duiopen.com:1883";
    }


    /**
     * String labels naming the production and staging environments.
     */
    public static final class Client {

      public static final String PRODUCTION = "production";

      public static final String STAGING = "staging";
    }
  }

  /**
   * Another app id, kept apart like the other external ids.
   */
  public static final class DINGDING {
    public static final String APP_ID = "YOUR_DINGDING_APP_ID";
  }
}
