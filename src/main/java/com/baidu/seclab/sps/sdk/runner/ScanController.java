/*
 * Holds the flags of one scan; each field is volatile, so a flag set on one thread is seen by
 * tasks reading it on others, without locking.
 */
package com.baidu.seclab.sps.sdk.runner;

/**
 * The state of one scan, shared by its tasks.
 */
public class ScanController {
    private volatile boolean finished;
    private volatile int errorCode;
    private volatile boolean riskFound;
    private volatile boolean stopped;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isRiskFound() {
        return riskFound;
    }

    public void setRiskFound(boolean riskFound) {
        this.riskFound = riskFound;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * FileScanTask checks this before each file, so setting it ends a running task after its
     * current file.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
