/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API (javax.comm), which no
 * package registry serves. A port name is a device path: a file whose name starts with "lp"
 * (/dev/lp0, or a plain file standing for one) is a parallel port, anything else a serial line
 * (/dev/ttyS0, /dev/ttyUSB0, a pseudo-terminal or a link to one).
 */
package javax.comm;

import java.io.File;

public class CommPortIdentifier {

	private final String m_strName;

	private CommPortIdentifier(String name) {
		m_strName = name;
	}

	/**
	 * @exception NoSuchPortException when no file has that path
	 */
	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		if (!new File(portName).exists()) {
			throw new NoSuchPortException();
		}
		return new CommPortIdentifier(portName);
	}

	/**
	 * Opens the port; appname and timeout are not used.
	 */
	public CommPort open(String appname, int timeout) throws PortInUseException {
		if (new File(m_strName).getName().startsWith("lp")) {
			return new ParallelPort(m_strName);
		}
		return new SerialPort(m_strName);
	}
}
