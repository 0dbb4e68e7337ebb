/*
 * Carries three counters (in progress, requests and finished) read from JSON by Gson.
 */
package com.telvevel.logocore.models.multiplayer;

import com.google.gson.annotations.SerializedName;

public class GroupCounts {

    /**
     * The annotations map the capitalised JSON keys Progress, Requests and Finished to these
     * fields; a missing key leaves its field at zero.
     */
    @SerializedName("Progress")
    private int progress;

    @SerializedName("Requests")
    private int requests;

    @SerializedName("Finished")
    private int finished;

    public int getFinished() {
        return finished;
    }

    public int getProgress() {
        return progress;
    }

    public int getRequests() {
        return requests;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRequests(int requests) {
        this.requests = requests;
    }
}
