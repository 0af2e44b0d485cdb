/*
 * Holds the settings for a local semantic recognition session as mutable fields with getters and
 * setters, plus a caller-supplied engine reference. No setter validates or derives anything; each
 * stores its argument as given. The two one-shot setters always set the one-shot flag and the
 * audio gap together. toString prints every setting except the engine.
 */
package com.quavador.export.intent;

import com.quavador.base.IFespxEngine;

public class AILocalSemanticIntent {
    /**
     * Null until setFespxEngine is called; nothing in this class reads it apart from its getter.
     */
    private IFespxEngine fespxEngine;
    private boolean useCustomFeed = false;
    /**
     * Audio gap in milliseconds paired with one-shot mode; both one-shot setters overwrite it.
     */
    private int intervalTimeThresh = 600;//ms(音频间隔)
    private boolean useOneShot = false;//是否开启OneShot
    private boolean useConf = true;
    private boolean useXbnfRec = false;
    private boolean usePinyin = false;
    private int noSpeechTimeOut = 5000;
    /**
     * Maximum recognition time, default 60, returned unchanged by getMaxSpeechTimeS.
     */
    private int maxSpeechTimeS = 60;//最大识别时间
    /**
     * Null until setSaveAudioPath is called, in which case toString prints 'null' inside the
     * quotes.
     */
    private String saveAudioPath;
    private int pauseTime = 300;//pause 和 resume 的时间间隔
	
	public IFespxEngine getFespxEngine() {
		return fespxEngine;
	}

	public void setFespxEngine(IFespxEngine fespxEngine) {
		this.fespxEngine = fespxEngine;
	}
    
	/**
     * 设置 是否使用 OneShot。 默认 false，音频间隔为 600ms
     *
     * @param useOneShot
     */
    public void setUseOneShot(boolean useOneShot) {
    	
    	// Delegates with a fixed 600, so this call also discards any gap set earlier; a previous
    	// 800, for example, becomes 600.
    	setUseOneShot(useOneShot , 600);
    	
    }
    

    
    /**
     * 设置 是否使用 OneShot。 默认 false
     *
     * @param useOneShot
     * @param intervalTimeThresh OneShot 音频间隔
     */
    public void setUseOneShot(boolean useOneShot, int intervalTimeThresh) {
        // Both fields are written even when useOneShot is false, so turning one-shot off still
        // replaces the stored gap.
        this.useOneShot = useOneShot;
        this.intervalTimeThresh = intervalTimeThresh;
    }

    public void setUseConf(boolean useConf) {
        this.useConf = useConf;
    }

    public void setUseXbnfRec(boolean useXbnfRec) {
        this.useXbnfRec = useXbnfRec;
    }

    public void setUsePinyin(boolean usePinyin) {
        this.usePinyin = usePinyin;
    }

    public void setNoSpeechTimeOut(int noSpeechTimeOut) {
        this.noSpeechTimeOut = noSpeechTimeOut;
    }

    /**
     * 最大识别时间
     * @param maxSpeechTimeS
     */
    public void setMaxSpeechTimeS(int maxSpeechTimeS) {
        this.maxSpeechTimeS = maxSpeechTimeS;
    }

    /**
     * 设置保存识别音频。
     *
     * @param saveAudioPath
     */
    public void setSaveAudioPath(String saveAudioPath) {
        this.saveAudioPath = saveAudioPath;
    }

    public int getIntervalTimeThresh() {
        return intervalTimeThresh;
    }

    public boolean isUseOneShot() {
        return useOneShot;
    }

    public boolean isUseConf() {
        return useConf;
    }

    public boolean isUseXbnfRec() {
        return useXbnfRec;
    }

    public boolean isUsePinyin() {
        return usePinyin;
    }

    public int getNoSpeechTimeOut() {
        return noSpeechTimeOut;
    }

    public int getMaxSpeechTimeS() {
        return maxSpeechTimeS;
    }

    public String getSaveAudioPath() {
        return saveAudioPath;
    }
    /**
    * 获取pause和resume的时间间隔
    */
    public int getPauseTime() {
        return pauseTime;
    }
    
    /**
     * 设置 pause 和 resume 的时间间隔
     */
    public void setPauseTime(int pauseTime) {
        // No range check is made, so zero or negative values are stored as given.
        this.pauseTime = pauseTime;
    }


    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    public boolean isUseCustomFeed() {
        return useCustomFeed;
    }
    
    

	@Override
	public String toString() {
		// The engine field is left out of the output, and only saveAudioPath is wrapped in quotes.
		return "AILocalSemanticIntent{useCustomFeed=" + useCustomFeed + ", intervalTimeThresh=" + intervalTimeThresh
				+ ", useOneShot=" + useOneShot + ", useConf=" + useConf + ", useXbnfRec=" + useXbnfRec + ", usePinyin="
				+ usePinyin + ", noSpeechTimeOut=" + noSpeechTimeOut + ", maxSpeechTimeS=" + maxSpeechTimeS
				+ ", saveAudioPath='" + saveAudioPath + "', pauseTime=" + pauseTime + "}";
	}
    
    
}
