package com.lanrira.popthecondom;

/**
 * One row of the nights screen: its header, pop count and time as shown, and the position it was
 * last bound at.
 */
public class NightDataPG {
    private String header;
    private String count;
    private String time;
    private int position;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
