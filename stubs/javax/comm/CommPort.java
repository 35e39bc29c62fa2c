/*
 * Stand-in for javax.comm.CommPort of the Java Communications API (javax.comm), which no package
 * registry serves: the members common to SerialPort and ParallelPort that the port classes call.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {

	public abstract OutputStream getOutputStream() throws IOException;

	/**
	 * null for a port that cannot receive.
	 */
	public InputStream getInputStream() throws IOException {
		return null;
	}

	/**
	 * Reads wait at most rcvTimeout ms for data.
	 */
	public void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException {
		// Always throws; javax.comm may support timeouts.
		throw new UnsupportedCommOperationException();
	}

	public abstract int getOutputBufferSize();

	public abstract void close();
}
