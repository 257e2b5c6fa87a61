package com.lanrato.riversdk.core.jobservice;

/**
 * Work for the RiverJobScheduler. run() may finish later on another thread; it then tells the
 * scheduler through getListener().onFinished().
 */
public abstract class RiverJob implements Runnable {

    /**
     * Told when a job has finished its work.
     */
    public interface Listener {
        void onFinished();
    }

    private final String name;
    /**
     * Volatile because the scheduler sets it on the calling thread, while run() and a later
     * onFinished call read it on other threads.
     */
    private volatile Listener listener;

    public RiverJob(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Listener getListener() {
        return listener;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }
}
