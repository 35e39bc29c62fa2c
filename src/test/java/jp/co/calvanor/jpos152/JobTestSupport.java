package jp.co.calvanor.jpos152;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jpos.BaseControl;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

/**
 * For the job tests: a jpos.xml of entries for the config loader, the services it gives, and the
 * events a service fires.
 */
public class JobTestSupport implements EventCallbacks {

	final List<Object> m_events = new ArrayList<Object>();

	/**
	 * Points the config loader at a jpos.xml with the entries: {logicalName, serviceClass,
	 * category, props as prop() gives them} each.
	 */
	public static void configure(String[][] entries) throws Exception {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<JposEntries>\n");
		for (String[] e : entries) {
			xml.append("<JposEntry logicalName=\"" + e[0] + "\">\n<creation factoryClass=\"jp.co.calvanor.jpos152.util.EpsonJposServiceInstanceFactory\" serviceClass=\""
					+ e[1] + "\"/>\n<vendor name=\"test\" url=\"\"/><jpos category=\"" + e[2]
					+ "\" version=\"1.5\"/><product name=\"test\" description=\"test\" url=\"\"/>\n" + e[3] + "</JposEntry>\n");
		}
		File file = File.createTempFile("jpos", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.append("</JposEntries>\n").toString().getBytes("UTF-8"));
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile", file.getAbsolutePath());
	}

	public static String prop(String name, String value) {
		return "<prop name=\"" + name + "\" type=\"String\" value=\"" + value + "\"/>\n";
	}

	/** The connections made, kept: the loader's connection closes its service when finalized. */
	private static final List<JposServiceConnection> ms_connections = new ArrayList<JposServiceConnection>();

	/**
	 * The service of a logical name, through the config loader.
	 */
	static Object service(String logicalName) throws Exception {
		JposServiceConnection connection = JposServiceLoader.findService(logicalName);
		ms_connections.add(connection);
		connection.connect();
		return connection.getService();
	}

	/**
	 * The next event within 5 s, or null.
	 */
	Object next() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			synchronized (m_events) {
				if (!m_events.isEmpty()) {
					return m_events.remove(0);
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	void add(Object event) {
		synchronized (m_events) {
			m_events.add(event);
		}
	}

	public void fireDataEvent(DataEvent e) {
		add(e);
	}

	public void fireDirectIOEvent(DirectIOEvent e) {
		add(e);
	}

	public void fireErrorEvent(ErrorEvent e) {
		add(e);
	}

	public void fireOutputCompleteEvent(OutputCompleteEvent e) {
		add(e);
	}

	public void fireStatusUpdateEvent(StatusUpdateEvent e) {
		add(e);
	}

	public BaseControl getEventSource() {
		return (BaseControl) Proxy.newProxyInstance(BaseControl.class.getClassLoader(), new Class[] { BaseControl.class }, (proxy, method, args) -> null);
	}
}
