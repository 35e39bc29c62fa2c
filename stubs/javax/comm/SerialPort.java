/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API (javax.comm), which no package
 * registry serves. The line is handed on to jSerialComm (com.fazecast:jSerialComm); the port name
 * is a device path, links included, so one end of a pseudo-terminal pair made with socat can stand
 * for a cable. A thread of this class polls every 10 ms and fires DATA_AVAILABLE while input waits
 * and CTS or DSR when that line changes. A pseudo-terminal has no modem lines: it stands for a cable
 * whose device end holds DSR and CTS high, and CD reads false. Overrun, parity and framing errors
 * are not reported.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class SerialPort extends CommPort {

	private final com.fazecast.jSerialComm.SerialPort m_port;
	private volatile SerialPortEventListener m_listener = null;
	private volatile boolean m_bNotifyData = false;
	private volatile boolean m_bNotifyCTS = false;
	private volatile boolean m_bNotifyDSR = false;
	/** A pseudo-terminal has no modem lines; it stands for a cable whose device end holds DSR and CTS high. */
	private final boolean m_bPty;

	SerialPort(String name) throws PortInUseException {
		m_port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		m_bPty = m_port.getSystemPortPath().startsWith("/dev/pts/");
		if (!m_port.openPort()) {
			throw new PortInUseException();
		}
	}

	public OutputStream getOutputStream() throws IOException {
		return m_port.getOutputStream();
	}

	public InputStream getInputStream() throws IOException {
		return m_port.getInputStream();
	}

	/**
	 * Reads wait at most rcvTimeout ms; writes block until done.
	 */
	public void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException {
		if (!m_port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING
				| com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, rcvTimeout, 0)) {
			throw new UnsupportedCommOperationException();
		}
	}

	/**
	 * Parity numbers are the same in both APIs; stop bits 2 means two, anything else one.
	 */
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		// STOPBITS_1_5 (3) gives one stop bit here, where the API sets one and a half.
		int iStopBits = (stopBits == 2) ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS
				: com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
		if (!m_port.setComPortParameters(baudrate, dataBits, iStopBits, parity)) {
			throw new UnsupportedCommOperationException();
		}
	}

	/**
	 * 0 none, bit 1 (RTSCTS_IN) RTS, bit 2 (RTSCTS_OUT) CTS.
	 */
	public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
		// The XON/XOFF bits (4 in, 8 out) are dropped here; the API turns on software flow control
		// for them.
		int iFlow = ((flowcontrol & 1) != 0 ? com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED : 0)
				| ((flowcontrol & 2) != 0 ? com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED : 0);
		if (!m_port.setFlowControl(iFlow)) {
			throw new UnsupportedCommOperationException();
		}
	}

	public void setDTR(boolean dtr) {
		if (dtr) {
			m_port.setDTR();
		} else {
			m_port.clearDTR();
		}
	}

	public void setRTS(boolean rts) {
		if (rts) {
			m_port.setRTS();
		} else {
			m_port.clearRTS();
		}
	}

	public boolean isDSR() {
		return m_bPty || m_port.getDSR();
	}

	public boolean isCTS() {
		return m_bPty || m_port.getCTS();
	}

	public boolean isCD() {
		return m_port.getDCD();
	}

	/**
	 * Starts the thread that fires the events to the listener.
	 *
	 * @exception TooManyListenersException when a listener is already added
	 */
	public void addEventListener(SerialPortEventListener lsnr) throws TooManyListenersException {
		if (m_listener != null) {
			throw new TooManyListenersException();
		}
		m_listener = lsnr;
		Thread thread = new EventThread(lsnr);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Ends the event thread.
	 */
	public void removeEventListener() {
		m_listener = null;
	}

	public void notifyOnDataAvailable(boolean enable) {
		m_bNotifyData = enable;
	}

	public void notifyOnCTS(boolean enable) {
		m_bNotifyCTS = enable;
	}

	public void notifyOnDSR(boolean enable) {
		m_bNotifyDSR = enable;
	}

	/** Not reported. */
	public void notifyOnOverrunError(boolean enable) {
	}

	/** Not reported. */
	public void notifyOnParityError(boolean enable) {
	}

	/** Not reported. */
	public void notifyOnFramingError(boolean enable) {
	}

	public int getOutputBufferSize() {
		return m_port.getDeviceWriteBufferSize();
	}

	public void close() {
		m_listener = null;
		m_port.closePort();
	}

	/**
	 * Runs while its listener is the port's listener.
	 */
	private class EventThread extends Thread {
		private final SerialPortEventListener m_lsnr;

		EventThread(SerialPortEventListener lsnr) {
			super("javax.comm event thread for " + m_port.getSystemPortPath());
			m_lsnr = lsnr;
		}

		public void run() {
			boolean bCTS = isCTS();
			boolean bDSR = isDSR();
			while (m_listener == m_lsnr) {
				if (m_bNotifyData && m_port.bytesAvailable() > 0) {
					m_lsnr.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
				}
				if (bCTS != isCTS()) {
					bCTS = !bCTS;
					if (m_bNotifyCTS) {
						m_lsnr.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.CTS));
					}
				}
				if (bDSR != isDSR()) {
					bDSR = !bDSR;
					if (m_bNotifyDSR) {
						m_lsnr.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DSR));
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
