package jp.co.calvanor.jposcommon.hook;

import java.util.EventListener;

/**
 * Receives one MSRDataEvent per card swipe.
 */
public interface MSRListener extends EventListener {

	/**
	 * Called after the loader releases its lock, from keyTyped() or from the time-out timer
	 * thread.
	 */
	public abstract void MSRDataAvailable(MSRDataEvent e);
}
