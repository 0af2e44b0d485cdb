/*
 * Turns chunks of 16-bit little-endian PCM into a loudness level: it sums sample magnitudes, takes
 * 10*log10(1 + sum/16000*2*0.02) and maps that onto 0–100 between the lowest and highest values
 * seen so far. State is static and shared by both methods: the sum, the call counter and a range
 * that starts at 15–30 and only widens. generateAvg accumulates across calls and returns a level
 * only when count reaches 25, else -1; generateAvg_1 returns one on every call, multiplied by 5.
 */
package com.mivenix.farosh.services.asr;

import timber.log.Timber;

public class WaveAlgorithmManager {

    private static int count = 1;
    private static double sum_volume = 0.0;
    private static double avg_max = 30;
    private static double avg_min = 15;

    public static int generateAvg(byte[] audioData) {
        for (int j = 0; j < audioData.length; j += 2) {
            // An odd trailing byte has no partner and is skipped.
            if (j + 1 <= audioData.length - 1) {
                int ch1 = audioData[j] & 0xff;
                int ch2 = audioData[j + 1] & 0xff;
                int audioDataValue = (ch2 << 8) + ch1;
                if (audioDataValue >= 0x8000) {
                    // 转为有符号整数
                    audioDataValue = 0xffff - audioDataValue;
                }
                sum_volume += Math.abs(audioDataValue);
            }
        }

        count++;
        // count starts at 1, so the first level comes after 24 calls, then one every 25 calls.
        if (count == 25) {
            // sampleRate 16000
            double avg_volume =   sum_volume /16000*2*0.02;
            //计算分贝值
            double avg_double = 10 * Math.log10(1 + avg_volume);
            if(avg_double > avg_max){
                avg_max = avg_double;
            }
            if(avg_double < avg_min){
                avg_min = avg_double;
            }
            // x - min     = y - 0
            // max - min     = 100 - 0
            //  y= (100/（max-min）)*(x-min)
            double  scale =  100.0 / ( avg_max  - avg_min );
            // The range was widened first, so the result lies in 0–100 and the divisor is never
            // zero; with the starting range 15–30, a value of 22.5 gives (100/15)*7.5 = 50.
            double  aboveMin = (avg_double - avg_min);
            double   avg =  ( scale * aboveMin) + 0.0 ;

            count = 0;
            sum_volume = 0.0;
            Timber.i("generateAvg::avg=" + avg);
            return (int) avg;
        }
        return -1;
    }

    public static int generateAvg_1(byte[] audioData) {

        for (int j = 0; j < audioData.length; j += 2) {
            if (j + 1 <= audioData.length - 1) {
                int ch1 = audioData[j] & 0xff;
                int ch2 = audioData[j + 1] & 0xff;
                int audioDataValue = (ch2 << 8) + ch1;
                if (audioDataValue >= 0x8000) {
                    // 转为有符号整数
                    audioDataValue = 0xffff - audioDataValue;
                }
                sum_volume += Math.abs(audioDataValue);
            }
        }

        count++;
        // sampleRate 16000
        double avg_volume =   sum_volume /16000*2*0.02;
        //计算分贝值
        double avg_double = 10 * Math.log10(1 + avg_volume);
        if(avg_double > avg_max){
            avg_max = avg_double;
        }
        if(avg_double < avg_min){
            avg_min = avg_double;
        }
        // x - min     = y - 0
        // max - min     = 100 - 0
        //  y= (100/（max-min）)*(x-min)
        double  scale =  100.0 / ( avg_max  - avg_min );
        double  aboveMin = (avg_double - avg_min);
        double   avg =  ( scale * aboveMin) + 0.0 ;
        // Resetting here also restarts generateAvg's 25-call window.
        count = 0;
        sum_volume = 0.0;
        Timber.i("generateAvg::avg=" + avg);
        return ((int) avg)*5;
    }

}
