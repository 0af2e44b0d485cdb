package com.torsatec.penblesdk;

public final class R {


    /**
     * 不可实例化
     */
    private R() {

    }


}
