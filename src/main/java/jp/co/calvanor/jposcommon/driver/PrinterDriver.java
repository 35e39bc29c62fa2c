package jp.co.calvanor.jposcommon.driver;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Java side of the Linux usbtm printer driver (/dev/usb/usbtmN): open, read and write work on the
 * device file; the driver's ioctl requests (endpoint select, status, config, ID, time-out) go to
 * UsbtmIoctl, as Java cannot make them.
 */
public class PrinterDriver {

	private String m_strDevicePath = null;
	private RandomAccessFile m_objDevice = null;

	public PrinterDriver() {
	}

	/**
	 * Opens the device file; NotConnectedException when no device is at the path.
	 */
	public void open(String strDevicePath) throws NotConnectedException, NotOpenedException {
		if (!new File(strDevicePath).exists())
			throw new NotConnectedException(strDevicePath);
		try {
			m_objDevice = new RandomAccessFile(strDevicePath, "rw");
		} catch (IOException e) {
			throw new NotOpenedException(e.getMessage());
		}
		m_strDevicePath = strDevicePath;
	}

	public void close() throws GeneralIOException {
		try {
			if (m_objDevice != null)
				m_objDevice.close();
		} catch (IOException e) {
			throw new GeneralIOException(e.getMessage());
		} finally {
			m_objDevice = null;
		}
	}

	/**
	 * Reads at most iMaxBytes; the driver ends the read after its time-out, and the result is then
	 * empty.
	 */
	public byte[] read(int iMaxBytes) throws NotOpenedException, GeneralIOException {
		byte[] btBuffer = new byte[iMaxBytes];
		int iRead;
		try {
			iRead = device().read(btBuffer);
		} catch (IOException e) {
			throw new GeneralIOException(e.getMessage());
		}
		byte[] btResult = new byte[iRead > 0 ? iRead : 0];
		System.arraycopy(btBuffer, 0, btResult, 0, btResult.length);
		return btResult;
	}

	public int write(byte[] btData) throws NotOpenedException, GeneralIOException {
		try {
			device().write(btData);
		} catch (IOException e) {
			throw new GeneralIOException(e.getMessage());
		}
		return btData.length;
	}

	public void ioCtl(int iRequest, Object data) throws NotOpenedException, IoctlFailException {
		device();
		UsbtmIoctl.ioctl(m_strDevicePath, iRequest, data);
	}

	private RandomAccessFile device() throws NotOpenedException {
		if (m_objDevice == null)
			throw new NotOpenedException();
		return m_objDevice;
	}
}
