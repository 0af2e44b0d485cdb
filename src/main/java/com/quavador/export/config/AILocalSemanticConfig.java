package com.quavador.export.config;

/**
 * 本地语义识别配置类
 */
public class AILocalSemanticConfig {

    /**
     * Defaults differ by field: UseRefText starts off while VAD starts on, so a new config has VAD
     * on and UseRefText off.
     */
    private boolean useRefText = false;
    private boolean vadEnable = true;
    /**
     * Every resource path starts null and stays null until its setter runs; nothing here fills a
     * default path.
     */
    private String vadResource;
    private String acousticResources;
    private String netbinResource;
    private String semanticResourceFolder;
    private String semanticLuaFolder;

    public AILocalSemanticConfig() {
    }

    /**
     * 设置声学资源
     *
     * @param res 声学资源路径，如："assets:///am.0.0.1.bin"
     */
    public void setAcousticResources(String res) {
        // Each setter stores the value as given with no check for null, empty or duplicate calls;
        // the last call wins.
        acousticResources = res;
    }

    /**
     * 设置netbin资源
     *
     * @param res netbin资源路径，如："assets:///unisound.0.0.6.bin"
     */
    public void setNetbinResource(String res) {
        netbinResource = res;
    }

    /**
     * 设置语义资源目录
     *
     * @param dir 语义资源文件夹，如"assets:///csr/CNLM"
     */
    public void setSemanticResourceFolder(String dir) {
        semanticResourceFolder = dir;
    }

    /**
     * 设置语义lua脚本目录
     *
     * @param dir 语义lua脚本文件夹, 如"assets:///csr/lua"
     */
    public void setSemanticLuaFolder(String dir) {
        semanticLuaFolder = dir;
    }

    /**
     * 是否启用VAD功能
     *
     * @param enable 是否启用VAD功能，默认启用
     */
    public void setVadEnable(boolean enable) {
        // This flag and the VAD resource are held apart, so disabling VAD keeps any path already
        // set.
        vadEnable = enable;
    }

    /**
     * 设置VAD资源
     *
     * @param res vad资源路径，如："assets:///comm.v2.0.0.7.bin"
     */
    public void setVadResource(String res) {
        vadResource = res;
    }

    /**
     * 是否启用UseRefText功能
     *
     * @param enable 是否启用UseRefText功能，默认不启用
     */
    public void setUseRefText(boolean enable) {
        useRefText = enable;
    }

    /**
     * 获取声学模型资源
     *
     * @return
     */
    public String getAcousticResources() {
        return acousticResources;
    }

    /**
     * 获取netbin资源
     *
     * @return
     */
    public String getNetbinResource() {
        return netbinResource;
    }

    /**
     * 获取语义资源文件夹
     *
     * @return
     */
    public String getSemanticResourceFolder() {
        return semanticResourceFolder;
    }

    /**
     * 获取语义lua脚本文件夹
     *
     * @return
     */
    public String getSemanticLuaFolder() {
        return semanticLuaFolder;
    }

    /**
     * 是否启用VAD功能
     *
     * @return
     */
    public boolean isVadEnable() {
        return vadEnable;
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
     * 是否启用UseRefText
     *
     * @return
     */
    public boolean isUseRefText() {
        return useRefText;
    }

    @Override
    public String toString() {
        // Lists every field, so a field added later must be added here too for it to show up in
        // logs.
        return "AILocalSemanticConfig{" +
                "useRefText=" + useRefText +
                ", vadEnable=" + vadEnable +
                ", vadResource='" + vadResource + '\'' +
                ", acousticResources='" + acousticResources + '\'' +
                ", netbinResource='" + netbinResource + '\'' +
                ", semanticResourceFolder='" + semanticResourceFolder + '\'' +
                ", semanticLuaFolder='" + semanticLuaFolder + '\'' +
                '}';
    }
}
