/*
 * Stand-in for javax.comm.ParallelPort of the Java Communications API (javax.comm), which no
 * package registry serves. Output goes straight to the named device file (/dev/lp0, or a plain
 * file standing for one, which is appended to); there is no input. Nothing is held back in a
 * buffer, so getOutputBufferFree() is the whole size of 8192 (LptComm caps each write at the free
 * space, so whole chunks go through) and PAR_EV_BUFFER (buffer empty) is fired inside write
 * itself, on the writing thread, which is where LptComm waits for it. A file has no status lines:
 * busy, paper out and printer error read false and PAR_EV_ERROR is never fired.
 */
package javax.comm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class ParallelPort extends CommPort {
	public static final int LPT_MODE_SPP = 1;

	private final FileOutputStream m_out;
	private volatile ParallelPortEventListener m_listener = null;
	private volatile boolean m_bNotifyBuffer = false;

	ParallelPort(String name) throws PortInUseException {
		try {
			m_out = new FileOutputStream(name, true);
		} catch (IOException e) {
			throw new PortInUseException();
		}
	}

	public OutputStream getOutputStream() throws IOException {
		return new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte)b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				m_out.write(b, off, len);
				ParallelPortEventListener lsnr = m_listener;
				if (m_bNotifyBuffer && lsnr != null) {
					lsnr.parallelEvent(new ParallelPortEvent(ParallelPort.this, ParallelPortEvent.PAR_EV_BUFFER));
				}
			}
		};
	}

	/**
	 * A device file has a single mode.
	 */
	public void setMode(int mode) {
	}

	public void addEventListener(ParallelPortEventListener lsnr) throws TooManyListenersException {
		if (m_listener != null) {
			throw new TooManyListenersException();
		}
		m_listener = lsnr;
	}

	public void removeEventListener() {
		m_listener = null;
	}

	public void notifyOnBuffer(boolean notify) {
		m_bNotifyBuffer = notify;
	}

	/** Never fired. */
	public void notifyOnError(boolean notify) {
	}

	public boolean isPrinterBusy() {
		return false;
	}

	public boolean isPaperOut() {
		return false;
	}

	public boolean isPrinterError() {
		return false;
	}

	public int getOutputBufferSize() {
		return 8192;
	}

	public int getOutputBufferFree() {
		return getOutputBufferSize();
	}

	public void close() {
		m_listener = null;
		try {
			m_out.close();
		} catch (IOException e) {
		}
	}
}
