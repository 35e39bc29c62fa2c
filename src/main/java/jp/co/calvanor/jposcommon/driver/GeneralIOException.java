package jp.co.calvanor.jposcommon.driver;

/**
 * A read or write on the device file failed.
 */
public class GeneralIOException extends Exception {

	public GeneralIOException() {
		super();
	}

	/**
	 * PrinterDriver passes the message of the IOException that failed.
	 */
	public GeneralIOException(String strMessage) {
		super(strMessage);
	}
}
