/*
 * Checked exception carrying an integer result code, such as a COMM_E_ value or -1 from
 * CommControl, along with a message and an optional underlying exception.
 */
package jp.co.calvanor.jpos152.comm;

//////////////////////////////////////////////////////////////////////
//
// COM Control Exception.
//
//////////////////////////////////////////////////////////////////////
public class CommControlException extends java.lang.Exception {
	protected int resultCode;
	private Exception origException;

	// Constractor
	public CommControlException(int code) {
		// The default message is "JPOS Exception=" followed by the code, so code 1009 gives "JPOS
		// Exception=1009".
		this(code, new StringBuffer("JPOS Exception=").append(Integer.toString(code)).toString());
	}

	public CommControlException(int code, String msg) {
		this(code, msg, null);
	}

	public CommControlException(int code, String msg, Exception e) {
		super(msg);
		this.resultCode = code; 
		this.origException = e;
	}

	public CommControlException(String code) {
		// Integer.parseInt throws NumberFormatException for a non-numeric string before this
		// exception is built.
		this(Integer.parseInt(code), new StringBuffer("JPOS Exception=").append(code).toString()); 
	}

	/**
	 * Null unless the three-argument constructor was given an exception.
	 */
	public Exception getOrigException(){
		return origException;
	}

	public int getResultCode(){
		return resultCode; 
	}
}
