package jp.co.calvanor.jposcommon.driver;

import java.io.File;
import java.io.FileInputStream;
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
	private FileInputStream m_objInput = null;
	private int m_iTimeout = 0;

	public PrinterDriver() {
	}

	/**
	 * Opens the device file, in the directory of the system property jposcommon.driver.usbtmDir
	 * when it is set; NotConnectedException when no device is at the path.
	 */
	public void open(String strDevicePath) throws NotConnectedException, NotOpenedException {
		// With the property set, only the file name is kept: "/dev/usb/usbtm0" with the property
		// "/tmp/x" becomes "/tmp/x/usbtm0".
		strDevicePath = new File(System.getProperty("jposcommon.driver.usbtmDir", new File(strDevicePath).getParent()), new File(strDevicePath).getName()).getPath();
		if (!new File(strDevicePath).exists())
			throw new NotConnectedException(strDevicePath);
		try {
			m_objDevice = new RandomAccessFile(strDevicePath, "rw");
			// The stream shares the device's descriptor, so available() sees bytes waiting on the
			// same open file, and closing m_objDevice also ends the stream.
			m_objInput = new FileInputStream(m_objDevice.getFD());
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
			// Cleared even when close fails, so later calls throw NotOpenedException.
			m_objDevice = null;
			m_objInput = null;
		}
	}

	/**
	 * Reads at most iMaxBytes; the driver ends the read after its time-out, and the result is then
	 * empty.
	 */
	public byte[] read(int iMaxBytes) throws NotOpenedException, GeneralIOException {
		byte[] btBuffer = new byte[iMaxBytes];
		int iRead;
		RandomAccessFile objDevice = device();
		try {
			// Polls every 10 ms for up to m_iTimeout ms. With 0, no wait takes place, and read
			// returns data only if some is already waiting.
			for (long lEnd = System.currentTimeMillis() + m_iTimeout; m_objInput.available() == 0 && System.currentTimeMillis() < lEnd;)
				Thread.sleep(10);
			// Reads only when bytes are waiting, so the read does not block past the time-out.
			iRead = m_objInput.available() == 0 ? 0 : objDevice.read(btBuffer);
		} catch (InterruptedException e) {
			// An interrupt ends the wait with an empty result.
			iRead = 0;
		} catch (IOException e) {
			throw new GeneralIOException(e.getMessage());
		}
		// A read of -1 at end of file also gives an empty array.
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
		// Checks first, so a closed driver throws NotOpenedException before any ioctl.
		device();
		UsbtmIoctl.ioctl(m_strDevicePath, iRequest, data);
		// Set only after the ioctl returns, so a failed request keeps the old wait. The data for
		// request 0x715 must be an Integer, and it becomes read()'s wait in ms.
		if (iRequest == 0x715)
			m_iTimeout = ((Integer) data).intValue();
	}

	private RandomAccessFile device() throws NotOpenedException {
		if (m_objDevice == null)
			throw new NotOpenedException();
		return m_objDevice;
	}
}
