package com.pf.common.utility;

public class Stopwatch2 {
	
	// The time the stop watch was last started.
	public long startTimeMillis;
	
	// The total number of elapsed millis when the stop watch is stopped.
	public long elapsedMillis;
	
	// Whether the stop watch is running or not.
	public boolean running;
	
	public Stopwatch2() {
		startTimeMillis = elapsedMillis = 0;
		running = false;
		// Timing starts at construction, so elapsed time counts from creation unless reset() and
		// start() are called.
		start();
	}
	
	/**
	 * Stops the stopwatch (if running) and returns the elapsed time.
	 */
	public long getElapsedMillis() {
		// Reading the time also stops the watch. Call start() again to keep adding to the total.
		updateElapsed();
		return elapsedMillis;
	}
	
	/**
	 * Adds the time since the last start to the elapsed time and stops the stopwatch.
	 */
	public void updateElapsed() {
		if( running ) {
			// This is wall-clock time, so a change to the system clock while running shifts the
			// result and can even make delta negative.
			long now = System.currentTimeMillis();
			long delta = now - startTimeMillis;
			elapsedMillis += delta;
			running = false;
		}
	}	
	
	/**
	 * Stops the stopwatch (if running) and resets the elapsed time back to 0.
	 */
	public void reset() {
		// startTimeMillis is left stale; the next start() overwrites it.
		running = false;
		elapsedMillis = 0;
	}
	
	/**
	 * Starts the stopwatch unless it is already running.
	 */
	public void start() {
		if( !running ) {			
			startTimeMillis = System.currentTimeMillis();
			running = true;
		}
	}
}
