/*
 * Runs a subclass's repetitionRun over and over on one background-priority thread, until stop
 * clears isRunning or repetitionRun returns false. start and stop lock on this, so each acts only
 * once per state change. The Thread is built once in the constructor, and a Java Thread can be
 * started only once, so a stopped instance cannot be started again.
 */
package com.ixtanix.core;

import android.os.Process;

public abstract class ServiceThread implements Runnable {

    protected volatile boolean isRunning;

    protected Thread thread;

    public ServiceThread() {
        thread = new Thread(this);
    }

    public void start() {
        synchronized (this) {
            if (!isRunning) {
                isRunning = true;
                thread.start();
            }
        }
    }


    public void stop() {
        synchronized (this) {
            if (isRunning) {
                isRunning = false;
                thread.interrupt();
            }
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (isRunning) {
            try {
                if (!repetitionRun()) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 返回false时线程退出
     */
    protected abstract boolean repetitionRun();

    public boolean isRunning() {
        return isRunning;
    }
}
