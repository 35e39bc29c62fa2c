package jp.co.calvanor.jposcommon.driver;

/**
 * No device is connected at the device path.
 */
public class NotConnectedException extends Exception {

	public NotConnectedException() {
		super();
	}

	/**
	 * PrinterDriver.open passes the device path it looked for as the message.
	 */
	public NotConnectedException(String strMessage) {
		super(strMessage);
	}
}
