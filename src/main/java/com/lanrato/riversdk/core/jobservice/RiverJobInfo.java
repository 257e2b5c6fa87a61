/*
 * Pairs a job with the network it waits for, and is built only through its Builder, whose build()
 * refuses a missing job. The network type is not checked here; the scheduler treats every value
 * other than NETWORK_TYPE_UNMETERED like NETWORK_TYPE_ANY.
 */
package com.lanrato.riversdk.core.jobservice;

/**
 * A job and the network it needs before it may run.
 */
public class RiverJobInfo {

    /**
     * Runs on any connected network.
     */
    public static final int NETWORK_TYPE_ANY = 0;
    /**
     * Runs only on an unmetered (Wi-Fi) network.
     */
    public static final int NETWORK_TYPE_UNMETERED = 1;

    private final RiverJob job;
    private final int networkType;

    private RiverJobInfo(RiverJob job, int networkType) {
        this.job = job;
        this.networkType = networkType;
    }

    public RiverJob getJob() {
        return job;
    }

    public int getNetworkType() {
        return networkType;
    }

    public static class Builder {
        private RiverJob job;
        /**
         * Stays NETWORK_TYPE_ANY unless setNetWorkType is called, so by default a job runs on any
         * connected network.
         */
        private int networkType = NETWORK_TYPE_ANY;

        public Builder setJob(RiverJob job) {
            this.job = job;
            return this;
        }

        public Builder setNetWorkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        public RiverJobInfo build() {
            if (job == null) {
                throw new IllegalStateException("RiverJobInfo needs a job");
            }
            return new RiverJobInfo(job, networkType);
        }
    }
}
