package jp.co.calvanor.jpos152;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/**
 * For the serial job tests: a socat pseudo-terminal pair (the service's end PORT, the stand-in's
 * end DEVICE) with jpos.xml entries on it, and the events a service fires as text.
 */
class PtyTestSupport extends JobTestSupport {

	/**
	 * Set by start, and null until then.
	 */
	static String PORT;

	static String DEVICE;

	private static Process ms_socat;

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
		// Waits up to 5 s (50 × 100 ms) for socat's link; if the link never appears, start goes on
		// without it.
		for (int i = 0; i < 50 && !new File(DEVICE).exists(); i++) {
			Thread.sleep(100);
		}
		String[][] full = new String[entries.length][];
		for (int i = 0; i < entries.length; i++) {
			Map<String, String> props = new LinkedHashMap<String, String>();
			// The defaults go in first so that the entry's own pairs override them; LinkedHashMap
			// keeps this order in the written props.
			props.put("PortType", "0");
			props.put("PortName", PORT);
			for (String pair : entries[i][2].split(";")) {
				// The split is at the first '=' only, so a value may hold '='; "PhysicalDevice="
				// gives an empty value, and a pair with no '=' throws.
				props.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
			}
			String strProps = "";
			for (Map.Entry<String, String> prop : props.entrySet()) {
				strProps += prop(prop.getKey(), prop.getValue());
			}
			full[i] = new String[] { entries[i][0], "jp.co.calvanor.jpos152." + entries[i][1], category, strProps };
		}
		configure(full);
	}

	static void stop() {
		ms_socat.destroy();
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
}
