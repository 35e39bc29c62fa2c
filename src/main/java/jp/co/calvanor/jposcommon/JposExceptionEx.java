package jp.co.calvanor.jposcommon;

import jpos.JposException;

/**
 * Builds the JposExceptions that the services throw: the error code, the extended code (0 where
 * none is given) and a message that is never null.
 */
public final class JposExceptionEx {

	/**
	 * No instances; only the static factories are used.
	 */
	private JposExceptionEx() {
	}

	public static JposException getObject(int iErrorCode) {
		return getObject( iErrorCode, 0, null );
	}

	public static JposException getObject(int iErrorCode, int iErrorCodeExtended) {
		return getObject( iErrorCode, iErrorCodeExtended, null );
	}

	public static JposException getObject(int iErrorCode, String strMessage) {
		return getObject( iErrorCode, 0, strMessage );
	}

	public static JposException getObject(int iErrorCode, int iErrorCodeExtended, String strMessage) {
		// A message the caller gives is kept as given; only null is replaced.
		if( strMessage == null ) {
			strMessage = getMessage( iErrorCode, iErrorCodeExtended );
		}
		return new JposException( iErrorCode, iErrorCodeExtended, strMessage );
	}

	/**
	 * The text for a code pair without a message: by the extended code where it has one meaning
	 * for all devices, else "JPOS Exception=" followed by the codes.
	 */
	private static String getMessage(int iErrorCode, int iErrorCodeExtended) {
		// Only 7001 to 7007 give this text: 7003 gives "Parameter 3 is invalid.", while 7000 and
		// 7008 fall through to the switch.
		if( iErrorCodeExtended > 7000 && iErrorCodeExtended < 7008 ) {
			return "Parameter " + ( iErrorCodeExtended - 7000 ) + " is invalid.";
		}
		switch( iErrorCodeExtended ) {
			case 1003:
				return "The device is already opened.";
			case 1004:
				return "The device is not claimed.";
			case 1006:
				return "The function is not supported.";
			case 1007:
				return "The station or capability is not supported.";
			case 1008:
				return "Output to the device failed.";
			case 1009:
				return "The device is offline.";
			case 1010:
				return "Operation could not be completed within the timeout period.";
			default:
				break;
		}
		// Codes 111 and 0 give "JPOS Exception=111"; codes 111 and 5 give "JPOS Exception=111,5".
		StringBuffer buf = new StringBuffer( "JPOS Exception=" ).append( iErrorCode );
		if( iErrorCodeExtended != 0 ) {
			buf.append( "," ).append( iErrorCodeExtended );
		}
		return buf.toString();
	}
}
