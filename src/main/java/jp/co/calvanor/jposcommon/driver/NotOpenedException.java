package jp.co.calvanor.jposcommon.driver;

/**
 * The device is not open.
 */
public class NotOpenedException extends Exception {

	public NotOpenedException() {
		super();
	}

	/**
	 * PrinterDriver.open passes the IOException's message; device() uses the no-argument form.
	 */
	public NotOpenedException(String strMessage) {
		super(strMessage);
	}
}
