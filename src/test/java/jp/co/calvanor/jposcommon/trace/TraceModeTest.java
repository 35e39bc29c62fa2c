/*
 * Checks trace mode end to end. A trace.properties file naming a temporary log is written to the
 * working directory, and a simulated drawer entry is registered. Connecting through the loader
 * then returns a DrawerTraceService. The test opens the service, reads its state, makes a second
 * open fail, closes it, and finally searches the trace log for one line per step, including the
 * failed call's error codes.
 */
package jp.co.calvanor.jposcommon.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.co.calvanor.jpos152.JobTestSupport;
import jpos.JposConst;
import jpos.JposException;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.CashDrawerService15;

/**
 * Trace mode: with trace.properties in the working directory, the loader hands out the trace
 * service, which forwards to the real service and writes each call to the trace file.
 */
public class TraceModeTest {
	private static final File m_fileProperties = new File( EpsonTraceProperties.PROPERTY_FILE );
	private static File m_fileTrace;

	@BeforeClass
	public static void traceOn() throws Exception {
		// Stops before overwriting a trace.properties already in the working directory, since
		// traceOff deletes the file afterwards.
		assertTrue( "trace.properties already exists", !m_fileProperties.exists() );
		m_fileTrace = File.createTempFile( "trace", ".log" );
		// Backslashes become forward slashes, so a Windows path holds no characters that a
		// properties parser would read as escapes.
		Files.write( m_fileProperties.toPath(), ("Trace=" + m_fileTrace.getAbsolutePath().replace( '\\', '/' ) + "\n").getBytes( "UTF-8" ) );
		JobTestSupport.configure( new String[][] { { "TraceDrawer", "jp.co.calvanor.jpos152.drw.CashDrawerService", "CashDrawer",
			JobTestSupport.prop( "PortType", "3" ) + JobTestSupport.prop( "Uses", "sim" ) + JobTestSupport.prop( "PhysicalDevice", "standard" ) } } );
	}

	@AfterClass
	public static void traceOff() {
		m_fileProperties.delete();
		m_fileTrace.delete();
	}

	@Test
	public void callsGoThroughTraceServiceToRealService() throws Exception {
		JposServiceConnection conn = JposServiceLoader.findService( "TraceDrawer" );
		conn.connect();
		CashDrawerService15 service = (CashDrawerService15)conn.getService();
		// The exact class must be the trace wrapper, not the configured drawer class.
		assertEquals( DrawerTraceService.class, service.getClass() );

		service.open( "TraceDrawer", new JobTestSupport() );
		try {
			assertEquals( JposConst.JPOS_S_IDLE, service.getState() );
			try {
				// Opening an open service again must fail with JPOS_E_ILLEGAL. The trace must
				// still record the call and its exception.
				service.open( "TraceDrawer", null );
				fail( "second open" );
			}
			catch( JposException e ) {
				assertEquals( JposConst.JPOS_E_ILLEGAL, e.getErrorCode() );
			}
		}
		finally {
			// Close and disconnect run even when an assertion fails, so later tests find the
			// drawer closed.
			service.close();
			conn.disconnect();
		}

		// Read only after close, so every call traced above is in the file.
		String strTrace = new String( Files.readAllBytes( m_fileTrace.toPath() ), "UTF-8" );
		assertTrue( strTrace, strTrace.contains( "[TraceDrawer] setEntry: jp.co.calvanor.jpos152.drw.CashDrawerService" ) );
		// 2 is JPOS_S_IDLE, the state asserted after open.
		assertTrue( strTrace, strTrace.contains( "[TraceDrawer] getState() returns 2" ) );
		assertTrue( strTrace, strTrace.contains( "[TraceDrawer] open(TraceDrawer, null) JposException 106/1003" ) );
		assertTrue( strTrace, strTrace.contains( "[TraceDrawer] close() done" ) );
	}
}
