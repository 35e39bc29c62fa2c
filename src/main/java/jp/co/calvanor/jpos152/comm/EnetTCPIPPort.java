package jp.co.calvanor.jpos152.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

//////////////////////////////////////////////////////////////////////
//
// Enetport class.
//
//////////////////////////////////////////////////////////////////////
public class EnetTCPIPPort {
	/*--------------------------------
	 * public field TCP/IP communication class
	 *--------------------------------*/
	public Socket	m_tcpSocket = null;

	DataOutputStream	m_outputStream = null;
	DataInputStream		m_inputStream = null;
	
	/*--------------------------------
	 * private field
	 *--------------------------------*/	
	private String m_strHostName = null;	// host name
	private int m_iPortNum = 0;				// port number
	/**
	 * Passed to setSoTimeout in milliseconds. A value of 0 makes reads block with no limit.
	 */
	private int m_iTimeOut = 0;				// socket read timeout
	
	/*------------------------------------------------------
	 * public method
	 *------------------------------------------------------*/
	//------------------------------
	// Constructor
	//------------------------------
	public EnetTCPIPPort(String strHostName, int iPort, int iTimeOut) {
		m_strHostName = strHostName;
		m_iPortNum = iPort;
		m_iTimeOut = iTimeOut;
	}
	
	//------------------------------
	// Name : void connect () throws java.net.UnknownHostException, java.io.IOException
	// Description :
	//   Opens the socket if it is not open yet
	// Parameters:
	// Return : none
	//------------------------------
	public void connect () throws UnknownHostException, IOException {
		// A second call does nothing while a socket object exists, even if the connection has
		// dropped. The timeout applies to reads only, not to the connect itself.
		if (m_tcpSocket == null) {
			try {
				// The Socket constructor both resolves the host and connects. A host that cannot
				// be resolved throws UnknownHostException.
				m_tcpSocket = new Socket(m_strHostName, m_iPortNum);
				m_tcpSocket.setSoTimeout(m_iTimeOut);
			} catch (UnknownHostException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}
		}
	}

	//------------------------------
	// Name : java.io.InputStream getInputStream () throws java.io.IOException
	// Description :
	//		Returns the socket's InputStream
	// Parameters :
	//		none
	// Return : InputStream
	//------------------------------
	public InputStream getInputStream () throws IOException {
		try	{
			// connect() must run first, or the null socket throws NullPointerException. Each call
			// wraps a new stream and replaces m_inputStream, which is the one shutdown closes.
			m_inputStream = new DataInputStream(m_tcpSocket.getInputStream());
			return m_inputStream;
		}
		catch (IOException e)
		{
			throw e;
		}
	}
	
	//------------------------------
	// Name : OutputStream getOutputStream()
	// Description : Returns the socket's OutputStream
	// Parameters : none
	// Return : OutputStream
	//------------------------------
	public OutputStream getOutputStream() throws IOException {
		try	{
			// connect() must run first. Each call replaces m_outputStream, which is the one
			// shutdown closes.
			m_outputStream = new DataOutputStream(m_tcpSocket.getOutputStream());
			return m_outputStream;
		}
		catch (IOException e)
		{
			throw e;
		}
	}
	
	//------------------------------
	// Name : void shutdown()
	// Description :
	//	Discards pending input and closes the streams and the socket
	// Parameters :
	//	none
	// Return : none
	//------------------------------
	public void shutdown() {
		if (m_tcpSocket != null)	{
			try	{
				// Pending input is discarded before closing, in a single read. If getInputStream
				// was never called, the null stream throws here and the catch skips straight to
				// the output close. Each close has its own try, so one failure does not stop the
				// others.
				if (m_inputStream.available() > 0) {
					byte[] inputBytes = new byte[m_inputStream.available()];
					m_inputStream.read(inputBytes);
				}
				m_inputStream.close();
			} catch (Exception e) {	}
			try	{
				m_outputStream.close();
			} catch (Exception e) {}
			try	{
				m_tcpSocket.close();
			} catch (Exception e) {}
			// The fields are cleared so that the next connect() opens a fresh socket.
			m_inputStream	= null;
			m_outputStream	= null;	
			m_tcpSocket = null;
		}
	}
};
