/*
 * Tests that the JavaPOS loader builds services from registry entries. A configured logical name
 * gives a CashDrawerService that holds the very entry object from the loader's registry. An entry
 * that names only a factory class makes connect throw error 104.
 */
package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jp.co.calvanor.jpos152.drw.CashDrawerService;
import jp.co.calvanor.jpos152.util.EpsonJposServiceInstanceFactory;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;

import org.junit.Test;

/**
 * The factory job: the config loader reads jpos.xml and asks the factory for the service.
 */
public class ServiceFactoryTest {

	@Test
	public void configuredEntryGivesItsServiceClassWithTheEntrySet() throws Exception {
		JposServiceConnection connection = JposServiceLoader.findService( "CashDrawerService" );
		connection.connect();
		Object service = connection.getService();
		assertTrue( service instanceof CashDrawerService );
		// The cast assumes the returned service extends CommonService, whose m_JposEntry field is
		// read directly.
		JposEntry entry = ((CommonService)service).m_JposEntry;
		assertEquals( "CashDrawerService", entry.getLogicalName() );
		// assertSame tests identity, so the service must keep the registry's own entry object and
		// not an equal copy.
		assertSame( entry, JposServiceLoader.getManager().getEntryRegistry().getJposEntry( "CashDrawerService" ) );
		connection.disconnect();
	}

	@Test
	public void entryWithoutServiceClassGives104() throws Exception {
		SimpleEntry entry = new SimpleEntry();
		entry.addProperty( JposEntry.LOGICAL_NAME_PROP_NAME, "NoServiceClass" );
		// Only the logical name and factory class are set, with no service class property, so the
		// factory has no class to create.
		entry.addProperty( JposEntry.SI_FACTORY_CLASS_PROP_NAME, EpsonJposServiceInstanceFactory.class.getName() );
		JposServiceLoader.getManager().getEntryRegistry().addJposEntry( entry );
		try {
			JposServiceLoader.findService( "NoServiceClass" ).connect();
			fail();
		}
		catch( JposException e ) {
			// 104 is JPOS_E_NOSERVICE in JposConst.
			assertEquals( 104, e.getErrorCode() );
		}
	}
}
