package com.zalvanor.games.bubbles.tools;

import android.util.Log;

/**
 * Counts whole seconds on its own thread and reports each new count to the listener from that
 * thread.
 */
public class Timer extends Thread {

    public interface ITimerListener {
        public void valueChanged(int value);
    }
    
    private volatile int value_ = 0;
    private volatile boolean running_ = false;
    private volatile boolean paused_;
    
    private ITimerListener listener_;

    /**
     * Constructor
     */
    public Timer(ITimerListener listener) {
        listener_ = listener;
    }
    
    
    /**
     * (re)init the timer
     */
    public void reset() {
        // Only the count is changed; a running timer keeps going and the next tick reports 1.
        setValue(0);
    }
    
    
    /**
     * Every second, increment a counter by one.
     */
    public void run() {
        
        running_ = true;
        // Starting the thread always clears any pause requested before it ran.
        paused_ = false;
        
        try {
            while (running_) {
                
                // The sleep comes before the check, so stopping or pausing takes effect up to one
                // second late.
                Thread.sleep(1000); // sleep during 1 sec.
                
                // wait if paused
                if (! isPaused()) {
                    synchronized (this) {
                        value_++;
                    }
                    // Called on the timer thread, so the listener must hand any UI update to the
                    // UI thread.
                    listener_.valueChanged(value_);
                }
                else {
                    yield();
                }
            }
        }
        catch (InterruptedException e) {
            // An interrupt ends the loop for good; the thread cannot be restarted.
            Log.e("Timer", "", e);
        }
    }
    

    /**
     * Returns the current timer's value
     * @return Integer
     */
    public int getValue() {
        return value_;
    }

    
    /**
     * Set the current value to the timer
     * @param value new value
     */
    public synchronized void setValue(int value) {
        value_ = value;
    }
    
    
    /**
     * stop the timer
     */
    public void stopTimer() {
        // The loop ends after the current sleep, with no further tick reported.
        running_ = false;
    }
    
    
    public void pauseTimer() {
        paused_ = true;
    }
    
    
    public void resumeTimer() {
        paused_ = false;
    }


    /**
     * @return true if paused
     */
    public boolean isPaused() {
        return paused_;
    }
        
}
