// Stand-in for the unserved speech SDK: config of AICloudTTSEngine (nothing to set).
package com.quavador.export.config;

public class AICloudTTSConfig {
}
