package com.syrarex.kidproject.serverdataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the remote-monitor list: either a date header (dateOnly 1, only the date set) or a
 * log entry with its title, positions and recordings.
 */
public class MonitorLogInfo {

    private int id;
    /**
     * 1 marks a date header row.
     */
    private int dateOnly;
    /**
     * A date header row fills only date. Time, t, c and both lists stay null, so check dateOnly
     * before reading them.
     */
    private String date;
    private String time;
    private int tk;
    /**
     * Title of the entry.
     */
    private String t;
    /**
     * Content (reminder text) of the entry.
     */
    private String c;
    /**
     * Kept as an ArrayList, the type Intent's parcelable list extras take, because the positions
     * go to the map screen in an Intent.
     */
    private ArrayList<GPS> gpsList;
    private List<AudioRec> audioList;

    public void setId(int id) {
        this.id = id;
    }

    public int getDateOnly() {
        return dateOnly;
    }

    public void setDateOnly(int dateOnly) {
        this.dateOnly = dateOnly;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTk() {
        return tk;
    }

    public void setTk(int tk) {
        this.tk = tk;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setC(String c) {
        this.c = c;
    }

    public ArrayList<GPS> getGpsList() {
        return gpsList;
    }

    public void setGpsList(ArrayList<GPS> gpsList) {
        this.gpsList = gpsList;
    }

    public List<AudioRec> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<AudioRec> audioList) {
        this.audioList = audioList;
    }
}
