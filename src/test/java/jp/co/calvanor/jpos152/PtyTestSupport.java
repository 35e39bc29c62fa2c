package jp.co.calvanor.jpos152;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * For the serial job tests: a socat pseudo-terminal pair (the service's end PORT, the stand-in's
 * end DEVICE), a jpos.xml of entries on it for the config loader, and the events a service fires,
 * as text.
 */
class PtyTestSupport implements EventCallbacks {

	static String PORT;

	static String DEVICE;

	private static Process ms_socat;

	final List<String> m_events = new ArrayList<String>();

	/**
	 * Starts socat and points the config loader at a jpos.xml with the entries: {logicalName,
	 * service class below jp.co.calvanor.jpos152, props as "name=value;..."} each; PortType 0
	 * and PortName PORT unless given.
	 */
	static void start(String category, String[][] entries) throws Exception {
		File dir = Files.createTempDirectory("jpos-pty").toFile();
		dir.deleteOnExit();
		PORT = dir + "/port";
		DEVICE = dir + "/device";
		ms_socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + DEVICE).start();
		for (int i = 0; i < 50 && !new File(DEVICE).exists(); i++) {
			Thread.sleep(100);
		}
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<JposEntries>\n");
		for (int i = 0; i < entries.length; i++) {
			xml.append("<JposEntry logicalName=\"" + entries[i][0] + "\">\n"
					+ "<creation factoryClass=\"jp.co.calvanor.jpos152.util.EpsonJposServiceInstanceFactory\" serviceClass=\"jp.co.calvanor.jpos152."
					+ entries[i][1] + "\"/>\n<vendor name=\"test\" url=\"\"/><jpos category=\"" + category
					+ "\" version=\"1.5\"/><product name=\"test\" description=\"test\" url=\"\"/>\n");
			Map<String, String> props = new LinkedHashMap<String, String>();
			props.put("PortType", "0");
			props.put("PortName", PORT);
			String[] pairs = entries[i][2].split(";");
			for (int j = 0; j < pairs.length; j++) {
				props.put(pairs[j].split("=", 2)[0], pairs[j].split("=", 2)[1]);
			}
			for (Map.Entry<String, String> prop : props.entrySet()) {
				xml.append("<prop name=\"" + prop.getKey() + "\" type=\"String\" value=\"" + prop.getValue() + "\"/>\n");
			}
			xml.append("</JposEntry>\n");
		}
		File file = new File(dir, "jpos.xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.append("</JposEntries>\n").toString().getBytes("UTF-8"));
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile", file.getAbsolutePath());
	}

	static void stop() {
		ms_socat.destroy();
	}

	/**
	 * The service of a logical name, through the config loader.
	 */
	static Object service(String logicalName) throws Exception {
		JposServiceConnection connection = JposServiceLoader.findService(logicalName);
		connection.connect();
		return connection.getService();
	}

	/**
	 * The next event within 5 s, or null.
	 */
	String next() throws InterruptedException {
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

	void add(String event) {
		synchronized (m_events) {
			m_events.add(event);
		}
	}

	public void fireDataEvent(DataEvent e) {
		add("data " + e.getStatus());
	}

	public void fireDirectIOEvent(DirectIOEvent e) {
		add("directIO " + e.getEventNumber());
	}

	public void fireErrorEvent(ErrorEvent e) {
		add("error " + e.getErrorCode() + " " + e.getErrorCodeExtended());
	}

	public void fireOutputCompleteEvent(OutputCompleteEvent e) {
		add("outputComplete " + e.getOutputID());
	}

	public void fireStatusUpdateEvent(StatusUpdateEvent e) {
		add("status " + e.getStatus());
	}

	public BaseControl getEventSource() {
		return (BaseControl) Proxy.newProxyInstance(BaseControl.class.getClassLoader(), new Class[] { BaseControl.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
	}
}
