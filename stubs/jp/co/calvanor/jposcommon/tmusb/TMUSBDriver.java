/*
 * Stand-in for the Windows TM USB driver behind TMUSBPort. See the class comment.
 */
package jp.co.calvanor.jposcommon.tmusb;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the Windows TM USB driver behind TMUSBPort (a native library on Windows). A pipe is
 * opened, read and written as a file of that name. The driver's enumeration of TM USB devices
 * cannot be made from Java: no pipe is listed. The power is on while the pipe exists; flow control
 * cannot be asked of the device and is reported as not supported. Not run here (TMUSBComm is
 * chosen on Windows only).
 */
class TMUSBDriver {

	private String m_strPipeName;
	private RandomAccessFile m_objPipe;

	private TMUSBDriver(String strPipeName, RandomAccessFile objPipe) {
		m_strPipeName = strPipeName;
		m_objPipe = objPipe;
	}

	static String getPipeName(int iIndex) {
		return null;
	}

	static TMUSBDriver open(String strPipeName) {
		try {
			return new TMUSBDriver(strPipeName, new RandomAccessFile(strPipeName, "rw"));
		} catch (IOException e) {
			return null;
		}
	}

	void close() {
		try {
			m_objPipe.close();
		} catch (IOException e) {
		}
	}

	byte[] read(int iMaxLen) {
		byte[] btBuffer = new byte[iMaxLen];
		int iRead = 0;
		try {
			iRead = Math.max(m_objPipe.read(btBuffer), 0);
		} catch (IOException e) {
		}
		byte[] btResult = new byte[iRead];
		System.arraycopy(btBuffer, 0, btResult, 0, iRead);
		return btResult;
	}

	int write(byte[] btData, int iOffset, int iLength) {
		try {
			m_objPipe.write(btData, iOffset, iLength);
			return iLength;
		} catch (IOException e) {
			return 0;
		}
	}

	int getPower() {
		return new File(m_strPipeName).exists() ? 1 : 2;
	}

	void setTimeout(int iTimeout) {
	}

	boolean checkFlowControl() {
		return false;
	}

	void setFlowControl(int iMode) {
	}
}
