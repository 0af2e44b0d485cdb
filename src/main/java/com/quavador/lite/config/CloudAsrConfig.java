package com.quavador.lite.config;

/**
 * 创建云端ASR引擎的配置类
 *
 */
public class CloudAsrConfig extends AIEngineConfig {
}
