package jp.co.calvanor.jposcommon.trace;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes trace lines to the file that the trace settings name; a line written before the stream
 * is open, or while tracing is off, is dropped.
 */
public class BaseTraceOutput {
	private static EpsonTraceProperties m_Properties = null;
	private static PrintWriter m_Writer = null;

	public static synchronized void setProperties(EpsonTraceProperties properties) {
		m_Properties = properties;
	}

	/**
	 * Opens the trace file for appending.
	 */
	public static synchronized void openStream() throws IOException {
		// A second call keeps the open stream, so a later setProperties() does not change the file
		// being written.
		if( m_Writer != null ) {
			return;
		}
		if( m_Properties == null || m_Properties.getTraceFile() == null ) {
			throw new IOException( "No trace settings." );
		}
		// Appending keeps the earlier trace; auto-flush sends each println to the file at once.
		m_Writer = new PrintWriter( new FileWriter( m_Properties.getTraceFile(), true ), true );
	}

	/**
	 * Writes one line, preceded by the time and the calling thread's name.
	 */
	public static synchronized void write(String strLine) {
		// Lines written before openStream() are dropped, not buffered.
		if( m_Writer == null ) {
			return;
		}
		// A new formatter per call; the method is synchronized anyway, so the formatter is never
		// shared.
		String strTime = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss.SSS" ).format( new Date() );
		m_Writer.println( strTime + " [" + Thread.currentThread().getName() + "] " + strLine );
	}
}
