package jp.co.calvanor.jposcommon.hook;

import java.util.EventListener;

/**
 * Receives the keylock position keys: data is the character code of the key.
 */
public interface KeylockListener extends EventListener {

	/**
	 * data is the typed character, widened to int.
	 */
	public abstract void keylockDataAvailable(int data);
}
