/*
 * Talks to one remote device over UDP with fixed-format request datagrams and polls for a matching
 * reply. create() must run first: it opens the socket, resolves the host and records the local
 * address, while shutdown() closes the socket and setClose() makes every wait loop give up. Each
 * query builds a request with a six-byte text header, sends it through send(), then calls
 * recieve() until a reply echoes request bytes 6 and 9 with zero in bytes 10 and 11, or until the
 * m_iTimeOut deadline passes; replies that don't match are dropped. Send errors are swallowed, so
 * a lost request shows up only as a timeout. Several public wrappers retry the private queries
 * with 200 ms pauses, and status results land in public fields that other code reads.
 */
package jp.co.calvanor.jpos152.comm;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class EnetUDPPort implements EnetConst {

	/**
	 * Null until create() succeeds and again after shutdown(); every query checks it before
	 * sending.
	 */
	public DatagramSocket m_DatagramSocket = null;

	private int m_iUDPPortNum;

	/**
	 * Milliseconds, used both as the socket receive timeout and as the deadline of each reply-wait
	 * loop.
	 */
	private int m_iTimeOut;

	private String m_strHostName;

	/**
	 * Resolved once in create() and used as the destination of every send.
	 */
	private InetAddress m_hostAddress;

	/**
	 * Built big-endian from bytes 15 to 18 of the last accepted status reply, and reset to 0 at
	 * the start of each checkStatusENPC call.
	 */
	public int m_iASB = 0;

	/**
	 * Keeps m_iASB from the previous accepted status reply so that a rising edge of mask 0x8000000
	 * can be detected; a failed call does not change it.
	 */
	private int m_iOldASB = 0;

	/**
	 * Set only by checkStatusENPC, and true only for the call in which mask 0x8000000 goes from
	 * clear to set.
	 */
	public boolean m_bFireEvent = false;

	public boolean m_bDeviceOnline = false;

	/**
	 * Cleared by getUIBInformationENPC when reply byte 15 is neither 4 nor 5; checkStatusENPC then
	 * reports the device offline while mask 0x8000000 is set.
	 */
	public boolean m_bUIBSupportFlowControl = true;

	/**
	 * Local host address, compared with the address in the checkConnectionIPENPC reply.
	 */
	private String m_strMyIPAddress;

	/**
	 * Polled by recieve() and by every wait loop so that setClose() can end them early; create()
	 * clears it again.
	 */
	boolean m_bClosing = false;
	
	public EnetUDPPort(String Host, int iPort, int iTout) {

		m_strHostName = Host;
		m_iUDPPortNum = iPort;
		m_iTimeOut = iTout;
		m_bClosing = false;
	}

	public int checkConnectionIPENPC() {
		byte[] sSendLog = new byte[14];
		sSendLog[0] = 'E';
		sSendLog[1] = 'P';
		sSendLog[2] = 'S';
		sSendLog[3] = 'O';
		sSendLog[4] = 'N';
		sSendLog[5] = 'Q';
		sSendLog[6] = 3;
		sSendLog[9] = 23;

		byte[] sReceivedLog = null;

		if (m_DatagramSocket != null) {

			try {
				send(sSendLog);
			} catch (IOException e) {
			}


			sReceivedLog = null;

			long lTimeout = System.currentTimeMillis() + m_iTimeOut;
			while (true) {
				if(m_bClosing)
				{
					return -1;
				}
				sReceivedLog = recieve();
				if (sReceivedLog != null) {
					if ((sReceivedLog[6] == 3)
							&& (sReceivedLog[9] == (byte) 23)
							&& (sReceivedLog[10] == 0)
							&& (sReceivedLog[11] == 0)) {
						if ((sReceivedLog[14] == 0)
								&& (sReceivedLog[14 + 1] == 0)
								&& (sReceivedLog[14 + 2] == 0)
								&& (sReceivedLog[14 + 3] == 0)) {
							return 1;
						}

						// bytes are signed; shift negative values into 0..255
						String sIP1 = "" + (((int)sReceivedLog[14] < 0) ? ((int)sReceivedLog[14]+256): sReceivedLog[14]);
						String sIP2 = "" + (((int)sReceivedLog[14 + 1] < 0) ? ((int)sReceivedLog[14+1]+256): sReceivedLog[14 + 1]);
						String sIP3 = "" + (((int)sReceivedLog[14 + 2] < 0) ? ((int)sReceivedLog[14+2]+256): sReceivedLog[14 + 2]);
						String sIP4 = "" + (((int)sReceivedLog[14 + 3] < 0) ? ((int)sReceivedLog[14+3]+256): sReceivedLog[14 + 3]);
						StringBuffer sRemoteIP = new StringBuffer(sIP1);
						sRemoteIP.append('.').append(sIP2).append('.').append(sIP3).append('.').append(sIP4);
						if (sRemoteIP.toString().equalsIgnoreCase(m_strMyIPAddress)) {
							return 2;
						} else {
							return 0;
						}
					}
				}

				// Checked only after a failed or unmatched receive, so a call can run past the
				// deadline by about one more recieve() wait.
				if (System.currentTimeMillis() > lTimeout)
					return -1;

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}

		}
		return -1;
	}

	/**
	 * Clears all three status fields first, so a failed call leaves the device reported offline
	 * with no event pending.
	 */
	public boolean checkStatusENPC() {
		byte[] sSendLog = new byte[14];

		sSendLog[0] = 'E';
		sSendLog[1] = 'P';
		sSendLog[2] = 'S';
		sSendLog[3] = 'O';
		sSendLog[4] = 'N';
		sSendLog[5] = 'Q';
		sSendLog[6] = 3;
		sSendLog[9] = 16;
		m_iASB = 0;
		m_bDeviceOnline = false;
		m_bFireEvent = false;

		byte[] sReceivedLog = null;

		if (m_DatagramSocket != null) {

			try {
				send(sSendLog);
			} catch (IOException e) {
			}

			sReceivedLog = null;
			byte[] sRt = new byte[2];
			long lTimeout = System.currentTimeMillis() + m_iTimeOut;
			while (true) {
				if(m_bClosing)
				{
					return false;
				}
				sReceivedLog = recieve();

				if (sReceivedLog != null) {
					sRt[0] = sReceivedLog[10];
					sRt[1] = sReceivedLog[11];

					if ((sReceivedLog[6] == 3)
							&& (sReceivedLog[9] == 16)
							&& (sRt[0] == 0) && (sRt[1] == 0)) {
						// Bit 0x10 of byte 14 set means offline.
						if ((sReceivedLog[14] & 0x10) == 0x10) {
							m_bDeviceOnline = false;
						} else {
							m_bDeviceOnline = true;
						}

						// Example: bytes 15 to 18 of 0x08, 0, 0, 0 give 0x08000000; if the
						// previous value lacked that mask, m_bFireEvent becomes true below.
						m_iASB = ((sReceivedLog[14 + 1] & 0xFF) << 24)
								| ((sReceivedLog[14 + 2] & 0xFF) << 16)
								| ((sReceivedLog[14 + 3] & 0xFF) << 8)
								| (sReceivedLog[14 + 4] & 0xFF);

						if (!m_bUIBSupportFlowControl && m_bDeviceOnline
								&& ((m_iASB & 0x8000000) != 0)) {

							m_bDeviceOnline = false;
						}

						if (((m_iOldASB & 0x8000000) == 0)
								&& ((m_iASB & 0x8000000) == 0x8000000)) {

							m_bFireEvent = true;
						}

						// Updated only on an accepted reply, so the edge test compares consecutive
						// successful reads.
						m_iOldASB = m_iASB;
						return true;
					}
				}

				if (System.currentTimeMillis() > lTimeout)
					return false;

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}

		}
		return false;
	}

	/**
	 * Makes at most six getUIBInformationENPC attempts and pauses 200 ms after each failure, the
	 * last one included; the flow-control flag ends as the final attempt left it.
	 */
	public boolean checkSuportFlowControlENPC() {
		boolean bRet = false;

		int i = 0;

		m_bUIBSupportFlowControl = true;

		while (true) {
			bRet = getUIBInformationENPC();
			if (bRet) {
				break;
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}

			i++;

			if (i <= 5) {
				continue;
			}

			break;
		}

		return bRet;
	}

	/**
	 * Retries the flush command with 200 ms pauses for up to 5 seconds and returns false if none
	 * was acknowledged.
	 */
	public boolean clearPortBufferENPC() {
		long lTimeout = System.currentTimeMillis() + 5000;

		boolean bRet = false;

		while (System.currentTimeMillis() < lTimeout) {
			bRet = setUIBBufferFlushENPC();

			if (bRet) {
				break;
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}

		return bRet;
	}

	/**
	 * Does nothing if a socket already exists, so in that case m_bClosing stays set after
	 * setClose(). If any step fails, the field is set back to null and the exception is rethrown.
	 */
	public synchronized void create() throws IOException, UnknownHostException {
		if (m_DatagramSocket == null) {
			try {
				m_DatagramSocket = new DatagramSocket();
				// Bounds each blocking receive so that recieve() regains control to check
				// m_bClosing and its deadline; in Java a timeout of 0 means no timeout at all.
				m_DatagramSocket.setSoTimeout(m_iTimeOut);
			} catch (IOException e) {
				m_DatagramSocket = null;
				throw e;
			}
			try {
				m_hostAddress = InetAddress.getByName(m_strHostName);
			} catch (UnknownHostException e) {
				m_DatagramSocket = null;
				throw e;
			}
			try {
				m_strMyIPAddress = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				m_DatagramSocket = null;
				throw e;
			}

			m_bClosing = false;
		}
	}

	/**
	 * Up to six setUIBFlowControlENPC attempts with 200 ms pauses, counted the same way as in
	 * checkSuportFlowControlENPC.
	 */
	public boolean forceSendDataModeOnENPC(boolean bOn) {
		boolean bRet = false;
		int i = 0;
		while (true) {
			bRet = setUIBFlowControlENPC(bOn);
			if (bRet) {
				break;
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}

			i++;
			if (i <= 5) {
				continue;
			}

			break;
		}

		return bRet;
	}

	/**
	 * Stores the buffered count in lpBuffered[0], which needs at least one element, and returns
	 * free minus buffered minus 1024. It returns -1 when there is no socket, the port is closing,
	 * the wait times out or the length field is wrong; callers treat any negative result as
	 * failure.
	 */
	private long getUIBBufferInfoENPC(long[] lpBuffered) {
		byte[] sBuffer = new byte[14];
		sBuffer[0] = 'E';
		sBuffer[1] = 'P';
		sBuffer[2] = 'S';
		sBuffer[3] = 'O';
		sBuffer[4] = 'N';
		sBuffer[5] = 'Q';
		sBuffer[6] = 3;
		sBuffer[9] = 0x14;

		if (m_DatagramSocket != null) {

			try {
				send(sBuffer);
			} catch (IOException e) {
			}

			sBuffer = null;

			long lTimeout = System.currentTimeMillis() + m_iTimeOut;
			while (true) {
				if(m_bClosing)
				{
					return -1;
				}
				sBuffer = recieve();

				if (sBuffer != null) {
					if ((sBuffer[6] == 3)
							&& (sBuffer[9] == 0x14)
							&& (sBuffer[10] == 0x00)
							&& (sBuffer[11] == 0x00)) {

						long lFree = 0;

						long lBuf = sBuffer[12];
						long lBuf2 = sBuffer[13];
						// Example: bytes 12 and 13 of 0 and 8 give 0*16+8 = 8, the only length
						// accepted; any other value leaves the loop at once and returns -1.
						lBuf2 = lBuf * 16 + lBuf2;
						if (lBuf2 != 0x08) {
							break;
						}

						int iSize[] = new int[4];

						for (int i = 18; i < 18 + 4; i++) {
							if (sBuffer[i] < 0) {
								lBuf2 = sBuffer[i];
								lBuf2 += 256;
								iSize[i - 18] = (int) lBuf2;
							} else {
								iSize[i - 18] = (int) sBuffer[i];
							}
						}

						// Bytes 18 to 21, read unsigned, form the big-endian free count; bytes 14
						// to 17 form the buffered count below.
						lFree = iSize[0] * 256 * 256 * 256 + iSize[1] * 256
								* 256 + iSize[2] * 256 + iSize[3];

						for (int i = 18 - 4; i < 18; i++) {
							if (sBuffer[i] < 0) {
								lBuf2 = sBuffer[i];
								lBuf2 += 256;
								iSize[i - (18 - 4)] = (int) lBuf2;
							} else {
								iSize[i - (18 - 4)] = (int) sBuffer[i];
							}
						}

						lpBuffered[0] = iSize[0] * 256 * 256 * 256 + iSize[1]
								* 256 * 256 + iSize[2] * 256 + iSize[3];

						// Example: free 4096 and buffered 1000 give 4096 - 1000 - 1024 = 2072.
						return lFree - lpBuffered[0] - 1024;
					}
				}

				if (System.currentTimeMillis() > lTimeout)
					break;

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}

		}

		return -1;
	}

	/**
	 * Up to five attempts with a 200 ms pause after each failure; if all five fail it returns 0,
	 * never a negative value.
	 */
	public long getUIBBufferSizeENPC(long[] lpSize) {
		long lSize;
		int i = 0;

		while (true) {
			lSize = getUIBBufferInfoENPC(lpSize);

			if (lSize < 0) {
				i++;

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}

				if (i < 5) {
					continue;
				}

				return 0;
			}

			break;
		}

		return lSize;
	}

	/**
	 * Sets the flow-control flag to true before asking, so a failed query leaves it true. Request
	 * byte 9 stays 0, and the reply must echo that value.
	 */
	private boolean getUIBInformationENPC() {

		byte[] sSendLog = new byte[14];
		sSendLog[0] = 'E';
		sSendLog[1] = 'P';
		sSendLog[2] = 'S';
		sSendLog[3] = 'O';
		sSendLog[4] = 'N';
		sSendLog[5] = 'Q';
		sSendLog[6] = 3;

		byte[] sReceivedLog = null;

		m_bUIBSupportFlowControl = true;
		if (m_DatagramSocket != null) {

			try {
				send(sSendLog);
			} catch (IOException e) {
			}

			sReceivedLog = null;
			byte[] sRt = new byte[2];

			long lTimeout = System.currentTimeMillis() + m_iTimeOut;
			while (true) {
				if(m_bClosing)
				{
					return false;
				}
				sReceivedLog = recieve();
				if (sReceivedLog != null) {
					sRt[0] = sReceivedLog[10];
					sRt[1] = sReceivedLog[11];
					if ((sReceivedLog[6] == 3)
							&& (sReceivedLog[9] == 0)
							&& ((sRt[0] == 0) && (sRt[1] == 0))) {

						if ((sReceivedLog[15] != 4)
								&& (sReceivedLog[15] != 5)) {
							m_bUIBSupportFlowControl = false;
						}

						return true;
					}
				}

				if (System.currentTimeMillis() > lTimeout)
					break;

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}

		}
		return false;
	}

	/**
	 * nMode is clamped to 0..4 and lCommTimeout is raised to at least 100 ms; with nMode 0 it
	 * returns false without sending anything. Example: with nMode 2 it tries
	 * getUIBInformationENPC, sleeps, tries checkStatusENPC, and sleeps once more before returning
	 * false if both fail.
	 */
	public boolean isPortAliveENPC(int nMode, int lCommTimeout) {
		if (nMode < 0) {
			nMode = 0;
		}

		if (nMode > 4) {
			nMode = 4;
		}

		if (lCommTimeout < 100) {
			lCommTimeout = 100;
		}

		long[] lpBuffered = new long[1];
		lpBuffered[0] = 1;
		boolean bAlive = false;
		// nMode is the number of probes to try, one kind of request per step
		for (int i = 0; i < nMode; ++i) {
			switch (i) {
			case 0:
				bAlive = getUIBInformationENPC();
				break;

			case 1:
				bAlive = checkStatusENPC();
				break;

			case 2:
				// A negative free-space result counts as not alive even though a reply arrived.
				bAlive = (getUIBBufferInfoENPC(lpBuffered) >= 0);
				break;

			case 3:
				// Any reply counts as alive, even 0 for a foreign address.
				bAlive = (checkConnectionIPENPC() >= 0);
				break;
			default:
				break;
			}

			if (bAlive) {
				return true;
			}
			try {
				Thread.sleep(lCommTimeout);
			} catch (InterruptedException e) {
			}
		}


		return false;
	}

	/**
	 * Reports only that a socket exists; it sends nothing.
	 */
	public boolean isWorking() {
		if (m_DatagramSocket != null)
			return true;
		else
			return false;
	}

	/**
	 * Uses the same lock as send, create and shutdown, so shutdown waits for a receive in
	 * progress, while the unsynchronized setClose can still stop it. It sleeps 50 ms before each
	 * attempt and returns null after the first failed receive that ends past m_iTimeOut.
	 */
	private synchronized byte[] recieve() {

		byte[] uOutRecieveData = new byte[498];
		DatagramPacket recievePacket = new DatagramPacket(uOutRecieveData,
				uOutRecieveData.length);

		long lTimeout = System.currentTimeMillis() + m_iTimeOut;
		boolean bRecieved = false;
		while (true) {
			if(m_bClosing)
			{
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}

			try {
				m_DatagramSocket.receive(recievePacket);
				bRecieved = true;
			} catch (InterruptedIOException e) {
				bRecieved = false;
			} catch (IOException e) {
				bRecieved = false;
			}

			if (bRecieved) {
				// Returns the whole 498-byte array rather than the received length; the array is
				// new on each call, so bytes past the datagram are zero.
				return recievePacket.getData();
			} else {
				if (System.currentTimeMillis() > lTimeout)
					break;
			}
		}

		return null;

	}

	/**
	 * Resends the request each time a per-send wait of m_iTimeOut expires, for up to 5 seconds in
	 * all, and returns true on the first matching reply.
	 */
	public boolean resetTimeoutENPC() {
		if (m_DatagramSocket != null) {
			long lTimeout = System.currentTimeMillis() + 5000;
			boolean bRet = false;
			byte[] sBuffer = null;
			while (lTimeout > System.currentTimeMillis()) {
				byte[] sSendLog = new byte[14];
				sSendLog[0] = 'E';
				sSendLog[1] = 'P';
				sSendLog[2] = 'S';
				sSendLog[3] = 'O';
				sSendLog[4] = 'N';
				sSendLog[5] = 'C';
				sSendLog[6] = 3;
				sSendLog[9] = 0x16;

				try {
					send(sSendLog);
				} catch (Exception e) {
				}

				long lTimeout2 = System.currentTimeMillis() + m_iTimeOut;

				while (true) {
					if(m_bClosing)
					{
						return false;
					}
					sBuffer = recieve();

					if ((sBuffer != null)
							&& (sBuffer[6] == 3)
							&& (sBuffer[9] == 0x16)
							&& ((sBuffer[10] == 0)
									&& (sBuffer[11] == 0))) {
						bRet = true;
						return bRet;
					}

					if (System.currentTimeMillis() > lTimeout2)
						break;

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
			}

		} else {
			return false;
		}
		return false;
	}

	/**
	 * Needs create() first for the socket, host and port; callers catch and ignore what it
	 * rethrows.
	 */
	private synchronized void send(byte[] sBuffer) throws IOException {
		DatagramPacket sendPacket = null;
		try {
			sendPacket = new DatagramPacket(sBuffer, sBuffer.length, m_hostAddress, m_iUDPPortNum);
			m_DatagramSocket.send(sendPacket);
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Only sets the flag; the socket stays open until shutdown().
	 */
	public void setClose() {
		m_bClosing = true;
	}
	
	/**
	 * Its wait loop has no pause of its own beyond the 50 ms inside recieve().
	 */
	private boolean setUIBBufferFlushENPC() {

		byte[] sSendLog = new byte[14];
		sSendLog[0] = 'E';
		sSendLog[1] = 'P';
		sSendLog[2] = 'S';
		sSendLog[3] = 'O';
		sSendLog[4] = 'N';
		sSendLog[5] = 'C';
		sSendLog[6] = 3;
		sSendLog[9] = 0x13;

		byte[] sReceivedLog = null;

		if (m_DatagramSocket != null) {

			try {
				send(sSendLog);
			} catch (IOException e) {
			}

			sReceivedLog = null;
			long lTimeout = System.currentTimeMillis() + m_iTimeOut;
			while (true) {
				if(m_bClosing)
				{
					return false;
				}
				sReceivedLog = recieve();
				if (sReceivedLog != null) {
					if ((sReceivedLog[6] == 3)
							&& (sReceivedLog[9] == 0x13)
							&& ((sReceivedLog[10] == 0)
									&& (sReceivedLog[11] == 0))) {

						return true;
					}
				}

				if (System.currentTimeMillis() > lTimeout)
					break;
			}
		}
		return false;
	}

	/**
	 * Sends 15 bytes with bytes 13 and 14 set to 1, and clears byte 14 when bOn is false. An
	 * accepted reply must have length 1 (byte12*16 + byte13) and repeat the requested value in
	 * byte 14; a matching reply with other content returns false at once instead of waiting
	 * further.
	 */
	private boolean setUIBFlowControlENPC(boolean bOn) {
		byte[] sSendLog = new byte[15];
		sSendLog[0] = 'E';
		sSendLog[1] = 'P';
		sSendLog[2] = 'S';
		sSendLog[3] = 'O';
		sSendLog[4] = 'N';
		sSendLog[5] = 'C';
		sSendLog[6] = 3;
		sSendLog[9] = 0x15;

		sSendLog[9 + 4] = 1;
		sSendLog[9 + 5] = 1;

		byte[] sReceivedLog = null;

		if (m_DatagramSocket != null) {

			int iOpCode = 1;
			if (!bOn) {
				sSendLog[9 + 5] = 0;
				iOpCode = 0;
			}

			try {
				send(sSendLog);
			} catch (Exception e) {
			}

			sReceivedLog = null;
			long lTimeout = System.currentTimeMillis() + m_iTimeOut;
			while (true) {
				if(m_bClosing)
				{
					return false;
				}
				sReceivedLog = null;

				sReceivedLog = recieve();

				if (sReceivedLog != null) {
					if ((sReceivedLog[6] == 3)
							&& (sReceivedLog[9] == 0x15)
							&& ((sReceivedLog[10] == 0)
									&& (sReceivedLog[11] == 0))) {

						long lBuf = (long) sReceivedLog[12];
						long lBuf2 = (long) sReceivedLog[13];
						lBuf2 = lBuf * 16 + lBuf2;

						if ((lBuf2 == 1)
								&& (iOpCode == sReceivedLog[14])) {
							return true;
						} else {
							return false;
						}
					}
				}

				if (System.currentTimeMillis() > lTimeout)
					break;
			}
		}
		return false;
	}

	/**
	 * Closes and clears the socket but leaves m_bClosing unchanged; create() can open a fresh
	 * socket afterwards.
	 */
	public synchronized void shutdown() {
		if (m_DatagramSocket != null) {
			try {
				m_DatagramSocket.close();
			} catch (Exception e) {
			}
			m_DatagramSocket = null;
		}
	}

}
