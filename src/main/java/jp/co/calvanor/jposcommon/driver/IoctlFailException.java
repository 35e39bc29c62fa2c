package jp.co.calvanor.jposcommon.driver;

/**
 * The driver refused an ioctl request.
 */
public class IoctlFailException extends Exception {

	public IoctlFailException() {
		super();
	}

	/**
	 * The message is what getMessage() returns; the no-argument form leaves it null.
	 */
	public IoctlFailException(String strMessage) {
		super(strMessage);
	}
}
