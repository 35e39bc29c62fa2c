package jp.co.calvanor.jpos152;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

import jpos.events.StatusUpdateEvent;
import standin.EnetPrinter;

/**
 * For the Ethernet job tests: a stand-in printer on free loopback ports, with jpos.xml entries on
 * it.
 */
class EnetTestSupport extends JobTestSupport {

	static final String HOST = "127.0.0.1";

	static int ms_iTcpPort;

	static int ms_iUdpPort;

	static final ByteArrayOutputStream ms_output = new ByteArrayOutputStream();

	static final EnetPrinter ms_printer = new EnetPrinter(new PrintStream(ms_output, true));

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
		String[][] full = new String[entries.length][];
		for (int i = 0; i < entries.length; i++) {
			String[] e = entries[i];
			// PortType, PortName and the two ports come first, and the entry's own props last.
			full[i] = new String[] { e[0], e[1], e[2], prop("PortType", "3") + prop("PortName", e[3])
					+ prop("TcpSocketPort", "" + ms_iTcpPort) + prop("UdpSocketPort", "" + ms_iUdpPort) + e[4] };
		}
		configure(full);
		ms_printer.start(HOST, ms_iTcpPort, ms_iUdpPort);
	}

	/**
	 * True once the stand-in has printed text, within 10 s.
	 */
	static boolean printed(String text) throws InterruptedException {
		// ms_output is never reset here, so text printed earlier in the run matches too.
		for (int i = 0; i < 100 && ms_output.toString().indexOf(text) == -1; i++) {
			Thread.sleep(100);
		}
		return ms_output.toString().indexOf(text) != -1;
	}

	/**
	 * Types a line at the stand-in 300 ms from now, while the caller waits in a service call.
	 */
	static void typeSoon(final String strLine) {
		Thread thread = new Thread() {
			public void run() {
				try {
					// An interrupt is ignored; the line is still typed.
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				ms_printer.command(strLine);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * True once a StatusUpdateEvent with this status has come, within 15 s.
	 */
	boolean status(int iStatus) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			synchronized (m_events) {
				for (int j = 0; j < m_events.size(); j++) {
					if (m_events.get(j) instanceof StatusUpdateEvent && ((StatusUpdateEvent) m_events.get(j)).getStatus() == iStatus) {
						// Drops the match and every event before it, so asking again for the same
						// status needs a new event.
						m_events.subList(0, j + 1).clear();
						return true;
					}
				}
			}
			Thread.sleep(100);
		}
		return false;
	}
}
