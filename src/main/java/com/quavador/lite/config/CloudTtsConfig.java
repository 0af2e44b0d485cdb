package com.quavador.lite.config;

/**
 * 创建云端TTS引擎的配置类
 *
 */
public class CloudTtsConfig extends AIEngineConfig {
}
