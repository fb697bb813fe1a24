package com.syrarex.kidproject.mapUtils;

/**
 * The first and last time (seconds since the epoch) a history point was occupied.
 */
public class SEtimeBean {
    /**
     * Fixed at construction; there are no setters.
     */
    private long start;
    private long end;

    public SEtimeBean(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
