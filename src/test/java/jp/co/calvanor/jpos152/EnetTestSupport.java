package jp.co.calvanor.jpos152;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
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
import standin.EnetPrinter;

/**
 * For the Ethernet job tests: a stand-in printer on free loopback ports, a jpos.xml of entries on
 * it for the config loader, and the events a service fires.
 */
class EnetTestSupport implements EventCallbacks {

	static final String HOST = "127.0.0.1";

	static int ms_iTcpPort;

	static int ms_iUdpPort;

	static final ByteArrayOutputStream ms_output = new ByteArrayOutputStream();

	static final EnetPrinter ms_printer = new EnetPrinter(new PrintStream(ms_output, true));

	final List<Object> m_events = new ArrayList<Object>();

	/**
	 * Starts the stand-in on free ports and points the config loader at a jpos.xml with the
	 * entries: {logicalName, serviceClass, category, host, extra props} each.
	 */
	static void start(String[][] entries) throws Exception {
		ServerSocket tcp = new ServerSocket(0, 1, InetAddress.getByName(HOST));
		DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName(HOST));
		ms_iTcpPort = tcp.getLocalPort();
		ms_iUdpPort = udp.getLocalPort();
		tcp.close();
		udp.close();
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<JposEntries>\n");
		for (int i = 0; i < entries.length; i++) {
			String[] e = entries[i];
			xml.append("<JposEntry logicalName=\"" + e[0] + "\">\n"
					+ "<creation factoryClass=\"jp.co.calvanor.jpos152.util.EpsonJposServiceInstanceFactory\" serviceClass=\"" + e[1] + "\"/>\n"
					+ "<vendor name=\"test\" url=\"\"/><jpos category=\"" + e[2] + "\" version=\"1.5\"/><product name=\"test\" description=\"test\" url=\"\"/>\n"
					+ prop("PortType", "3") + prop("PortName", e[3]) + prop("TcpSocketPort", "" + ms_iTcpPort)
					+ prop("UdpSocketPort", "" + ms_iUdpPort) + e[4] + "</JposEntry>\n");
		}
		File file = File.createTempFile("jpos", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.append("</JposEntries>\n").toString().getBytes("UTF-8"));
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile", file.getAbsolutePath());
		ms_printer.start(HOST, ms_iTcpPort, ms_iUdpPort);
	}

	static String prop(String name, String value) {
		return "<prop name=\"" + name + "\" type=\"String\" value=\"" + value + "\"/>\n";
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
	 * True once the stand-in has printed text, within 10 s.
	 */
	static boolean printed(String text) throws InterruptedException {
		for (int i = 0; i < 100 && ms_output.toString().indexOf(text) == -1; i++) {
			Thread.sleep(100);
		}
		return ms_output.toString().indexOf(text) != -1;
	}

	/**
	 * True once a StatusUpdateEvent with this status has come, within 15 s.
	 */
	boolean status(int iStatus) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			synchronized (m_events) {
				for (int j = 0; j < m_events.size(); j++) {
					if (m_events.get(j) instanceof StatusUpdateEvent && ((StatusUpdateEvent) m_events.get(j)).getStatus() == iStatus) {
						m_events.subList(0, j + 1).clear();
						return true;
					}
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	private void add(Object event) {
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
		return (BaseControl) Proxy.newProxyInstance(BaseControl.class.getClassLoader(), new Class[] { BaseControl.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
	}
}
