/*
 * Holds counters for free audio plays and point thresholds, plus boolean flags, of which only all
 * defaults to true.
 */
package com.hm.poetry.recite.data;

import java.util.Date;

public class UserConfig {

    public static final int COMMENT_POINT = 51;
    /**
     * 音频相关
     */
    public static final int FREE_AUDIO_NUM = 2;
    public int freeAudio;

    public static final int DELETE_AD_POINT = 150;
    public int deleteAdPoint;
    public static final int DELETE_OPEN_POINT = 100;

    public int openAudioPoint;


    public boolean baidu;
    public boolean qq;
    public boolean hiapk;
    public boolean all = true;
    public boolean showAd;
    public boolean waps;
    public boolean app360;
    public boolean mumayi;
    public boolean gfan;
    public boolean eoe;
    public boolean goapk;
    public boolean appChina;

    public UserConfig() {
        // showAd is true only when the current time is strictly after a fixed cutoff built with
        // the deprecated Date setters, where the year counts from 1900 and the month from 0.
        // Seconds and milliseconds keep their values from construction time.
        Date d = new Date();
        d.setYear(113);
        d.setMonth(11);
        d.setDate(30);
        d.setHours(0);
        d.setMinutes(0);
        Date now = new Date();

        if(now.getTime() > d.getTime()){
            showAd = true;
        }else {
            showAd = false;

        }

        // Counters start from the constants: 2 free plays, 150 points and 100 points.
        freeAudio = FREE_AUDIO_NUM;
        deleteAdPoint = DELETE_AD_POINT;
        openAudioPoint = DELETE_OPEN_POINT;
    }

}
