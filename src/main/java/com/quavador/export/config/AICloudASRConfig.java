package com.quavador.export.config;

/**
 * 在线识别配置类
 */
public class AICloudASRConfig {

    /**
     * Local VAD is on unless turned off; a new config needs no call to get it.
     */
    private boolean localVadEnable = true;
    private String vadResource;

    public AICloudASRConfig() {
    }

    /**
     * 设置VAD资源
     *
     * @param res 资源路径，如 "assets:///mobile.0.0.6.bin"
     */
    public void setVadResource(String res) {
        // Stored as given, with no check; null leaves the resource unset.
        this.vadResource = res;
    }

    /**
     * 获取VAD资源
     *
     * @return
     */
    public String getVadResource() {
        return vadResource;
    }

    /**
     * 是否开启VAD功能
     *
     * @param localVadEnable 是否启用VAD功能，默认开启
     */
    public void setLocalVadEnable(boolean localVadEnable) {
        this.localVadEnable = localVadEnable;
    }

    /**
     * VAD功能是否启用
     *
     * @return
     */
    public boolean isLocalVadEnable() {
        return localVadEnable;
    }

    @Override
    public String toString() {
        // Prints the resource path as text, so a null path shows as 'null'.
        return "AICloudASRConfig{" +
                "localVadEnable=" + localVadEnable +
                ", vadResource='" + vadResource + '\'' +
                '}';
    }
}
