/*
 * Counts milliseconds fed in through advance until they exceed a target, then latches as ready and
 * stops counting until resetTimeCounter. Example: target 1000 and advance(600) twice gives 1200,
 * so isReady is true and getRemainder returns 200.
 */
package com.welrolio.android.utils;

public class TimeCounter {
	private boolean ready = false;
	private float amountToWait = 0;
	private int currentTime = 0;
	private int remainder = 0;

	public TimeCounter(int amountToWait) {
		this.amountToWait = amountToWait;
		this.currentTime = 0;
	}

	public float getAmountToWait() {
		return amountToWait;
	}

	public int getTimeLeft() {
		return (int) amountToWait - currentTime;
	}

	/**
	 * The count must be strictly greater, so a count equal to the target is not ready yet. The
	 * remainder is only refreshed here, so getRemainder reflects the last isReady call.
	 */
	public boolean isReady() {
		if (currentTime > amountToWait) {
			ready = true;
		}

		remainder = currentTime - (int) amountToWait;

		return ready;
	}

	public int getRemainder() {
		return remainder;
	}

	public void advance(int timeDelta) {
		if (!ready) {
			currentTime += timeDelta;
		}
	}

	public void resetTimeCounter(float interval) {

		this.amountToWait = interval;
		this.ready = false;
		this.currentTime = 0;
	}

	public int getCurrentTime() {
		return this.currentTime;
	}

}
