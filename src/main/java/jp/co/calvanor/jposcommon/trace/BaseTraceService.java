package jp.co.calvanor.jposcommon.trace;

import java.util.Arrays;

import jp.co.calvanor.jposcommon.EpsonJposServiceInstance;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Base of the trace services that the factory creates in trace mode. setEntry creates the real
 * service that the entry's "serviceClass" names; every call is forwarded to it and written as one
 * trace line (method, arguments, then the result or the JposException codes). Array arguments are
 * written after the call, so they show what the service filled in.
 */
public abstract class BaseTraceService<S extends BaseService & JposServiceInstance>
	implements EpsonJposServiceInstance, BaseService {
	/** Result text of a call that returns nothing. */
	private static final Object VOID = new Object();

	/** The real service. */
	protected S m_Service = null;
	/** The logical device name, written at the start of each line. */
	protected String m_strName = "";

	/**
	 * A forwarded call that returns a value.
	 */
	protected interface Call<T> {
		T run() throws JposException;
	}

	/**
	 * A forwarded call that returns nothing.
	 */
	protected interface VoidCall {
		void run() throws JposException;
	}

	/**
	 * Creates the real service (public no-argument constructor) and hands it the entry. A failure
	 * is thrown on, and the factory turns it into its error 104.
	 */
	@SuppressWarnings("unchecked")
	public void setEntry(JposEntry entry) {
		// Set first, so the failure line already carries the device name.
		m_strName = entry.getLogicalName();
		String strClass = (String)entry.getPropertyValue( "serviceClass" );
		try {
			// Erasure makes this cast check only BaseService. A class without the device interface
			// fails later, at its first device call, with a ClassCastException. A null
			// serviceClass makes forName throw, and that exception lands in the catch below.
			m_Service = (S)Class.forName( strClass ).getConstructor().newInstance();
		}
		catch( Exception e ) {
			BaseTraceOutput.write( "[" + m_strName + "] setEntry: cannot create " + strClass + ": " + e );
			throw new IllegalStateException( "Cannot create " + strClass, e );
		}
		((EpsonJposServiceInstance)m_Service).setEntry( entry );
		BaseTraceOutput.write( "[" + m_strName + "] setEntry: " + strClass );
	}

	/**
	 * Forwards a call, writes its trace line and returns its result.
	 */
	protected <T> T call(String strMethod, Call<T> call, Object... args) throws JposException {
		try {
			T result = call.run();
			// VOID is compared by identity, so no real result can pass for it; a null result is
			// traced as "returns null".
			write( strMethod, args, result == VOID ? "done" : "returns " + text( result ) );
			return result;
		}
		catch( JposException e ) {
			// Only JposException is traced; a runtime exception passes through without a line.
			write( strMethod, args, "JposException " + e.getErrorCode() + "/" + e.getErrorCodeExtended() + " " + e.getMessage() );
			throw e;
		}
	}

	/**
	 * Forwards a call without result and writes its trace line.
	 */
	protected void run(String strMethod, VoidCall call, Object... args) throws JposException {
		// Wraps the call so that both kinds of call share one trace path; "done" marks a call
		// without a result.
		call( strMethod, () -> { call.run(); return VOID; }, args );
	}

	private void write(String strMethod, Object[] args, String strResult) {
		// A line reads like "[CheckScanner] claim(1000) done".
		StringBuilder line = new StringBuilder( "[" + m_strName + "] " + strMethod + "(" );
		for( int i = 0; i < args.length; i++ ) {
			line.append( i == 0 ? "" : ", " ).append( text( args[i] ) );
		}
		BaseTraceOutput.write( line.append( ") " ).append( strResult ).toString() );
	}

	private static String text(Object obj) {
		// deepToString on a one-element array renders nulls and nested arrays; stripping its
		// brackets gives "abc" for "abc", "null" for null and "[1, 2]" for int[]{1, 2}.
		String str = Arrays.deepToString( new Object[] { obj } );
		return str.substring( 1, str.length() - 1 );
	}

	/* JposServiceInstance */
	public void deleteInstance() throws JposException { run( "deleteInstance", () -> m_Service.deleteInstance() ); }

	/* BaseService */
	public String getCheckHealthText() throws JposException { return call( "getCheckHealthText", () -> m_Service.getCheckHealthText() ); }
	/**
	 * A primitive result is boxed through Call<T> and unboxed again on return.
	 */
	public boolean getClaimed() throws JposException { return call( "getClaimed", () -> m_Service.getClaimed() ); }
	public boolean getDeviceEnabled() throws JposException { return call( "getDeviceEnabled", () -> m_Service.getDeviceEnabled() ); }
	/**
	 * The arguments after the lambda are only what the trace shows; the lambda does its own
	 * forwarding.
	 */
	public void setDeviceEnabled(boolean b) throws JposException { run( "setDeviceEnabled", () -> m_Service.setDeviceEnabled( b ), b ); }
	public String getDeviceServiceDescription() throws JposException { return call( "getDeviceServiceDescription", () -> m_Service.getDeviceServiceDescription() ); }
	public int getDeviceServiceVersion() throws JposException { return call( "getDeviceServiceVersion", () -> m_Service.getDeviceServiceVersion() ); }
	public boolean getFreezeEvents() throws JposException { return call( "getFreezeEvents", () -> m_Service.getFreezeEvents() ); }
	public void setFreezeEvents(boolean b) throws JposException { run( "setFreezeEvents", () -> m_Service.setFreezeEvents( b ), b ); }
	public String getPhysicalDeviceDescription() throws JposException { return call( "getPhysicalDeviceDescription", () -> m_Service.getPhysicalDeviceDescription() ); }
	public String getPhysicalDeviceName() throws JposException { return call( "getPhysicalDeviceName", () -> m_Service.getPhysicalDeviceName() ); }
	public int getState() throws JposException { return call( "getState", () -> m_Service.getState() ); }
	public void claim(int i) throws JposException { run( "claim", () -> m_Service.claim( i ), i ); }
	public void close() throws JposException { run( "close", () -> m_Service.close() ); }
	public void checkHealth(int i) throws JposException { run( "checkHealth", () -> m_Service.checkHealth( i ), i ); }
	/**
	 * ai2 is the same array the service gets, so the line shows the values directIO left in it.
	 */
	public void directIO(int i1, int[] ai2, Object obj3) throws JposException { run( "directIO", () -> m_Service.directIO( i1, ai2, obj3 ), i1, ai2, obj3 ); }
	/**
	 * cb is traced by its toString().
	 */
	public void open(String str, EventCallbacks cb) throws JposException { run( "open", () -> m_Service.open( str, cb ), str, cb ); }
	public void release() throws JposException { run( "release", () -> m_Service.release() ); }
}
