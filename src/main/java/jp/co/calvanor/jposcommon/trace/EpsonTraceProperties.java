package jp.co.calvanor.jposcommon.trace;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jpos.JposConst;
import jpos.JposException;

/**
 * The trace settings: the file trace.properties in the working directory, whose key "Trace" names
 * the file that the trace is written to. Without the file or the key, tracing is off.
 */
public class EpsonTraceProperties {
	/** The settings file. */
	public static final String PROPERTY_FILE = "trace.properties";
	/** The key that names the trace output file. */
	public static final String KEY_TRACE = "Trace";

	private String m_strTraceFile = null;

	public EpsonTraceProperties() {
	}

	/**
	 * Reads the settings; throws JposException when tracing is off.
	 */
	public void getTraceProperties() throws JposException {
		Properties prop = new Properties();
		try {
			// The relative name resolves against the process working directory, so the same setup
			// can find or miss the file depending on where the program starts.
			InputStream in = new FileInputStream( PROPERTY_FILE );
			try {
				prop.load( in );
			}
			finally {
				// Closing in finally releases the file even when load throws. An IOException from
				// close is caught below too and turns tracing off.
				in.close();
			}
		}
		catch( IOException e ) {
			// Both failures use JPOS_E_NOEXIST, so a caller can tell a missing file from a missing
			// key only by the message.
			throw new JposException( JposConst.JPOS_E_NOEXIST, "Trace is off: " + PROPERTY_FILE + " is not readable." );
		}
		// trim makes a blank value count as missing; for example "Trace =  trace.log  " yields
		// "trace.log".
		String strFile = prop.getProperty( KEY_TRACE, "" ).trim();
		if( strFile.length() == 0 ) {
			throw new JposException( JposConst.JPOS_E_NOEXIST, "Trace is off: no " + KEY_TRACE + " setting." );
		}
		// Set only after both checks pass, so a later failed read leaves any earlier value in
		// place.
		m_strTraceFile = strFile;
	}

	/**
	 * The trace output file, or null before the settings are read.
	 */
	public String getTraceFile() {
		return m_strTraceFile;
	}
}
