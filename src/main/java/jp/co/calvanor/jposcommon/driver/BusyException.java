package jp.co.calvanor.jposcommon.driver;

/**
 * The device is held by another user.
 */
public class BusyException extends Exception {

	public BusyException() {
		super();
	}

	/**
	 * The message is what getMessage() returns; the no-argument form leaves it null.
	 */
	public BusyException(String strMessage) {
		super(strMessage);
	}
}
