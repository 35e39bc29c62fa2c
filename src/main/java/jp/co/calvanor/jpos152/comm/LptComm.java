package jp.co.calvanor.jpos152.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.ParallelPort;
import javax.comm.ParallelPortEvent;
import javax.comm.ParallelPortEventListener;
import javax.comm.PortInUseException;

import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;

import jpos.config.JposEntry;

/**
 * Parallel port communication class
 */
public class LptComm extends Comm implements ILptComm, CommConst, ParallelPortEventListener{
	
	private ParallelPort m_ParallelPort=null;		    //ParallelPort:To use communication

	private boolean m_bOutputBufferEmpty;		    //output buffer is empty or not
	private boolean m_bOutputError;		            //occurred output error or not
	
	private int m_iThreshold = 8;					// an output buffer empty event threshold
	private int m_iOutMaxLen = 10;					//the maximum number of bytes of one output
	
	private boolean m_bClosing = false;				//in closing process
    private int m_iMode = ParallelPort.LPT_MODE_SPP;
	

	/**
	 * Constructor
	 * 
	 * Notes: this method opens parallel port device according to port name
	 * 
	 * @param strPortName Port name to open
	 * @param JposEntry m_JposEntry
	 */
	public LptComm(String strPortName, JposEntry JposEntry) throws CommControlException
	{
		super(strPortName, JposEntry);
			
        try {
            openCommPort(strPortName);
            // The entry is only needed while openCommPort reads its properties, so it is dropped
            // on both success and failure.
            super.m_JposEntry = null;
        }catch (CommControlException e) {
       	    super.m_JposEntry = null;
        	throw e;
        }
		
		// The port name and type are set only after the port opened; a failed open leaves them
		// unset.
		super.m_strPortName = strPortName;
		super.m_iPortType = 1;							//parallel port connection
	}

	/**
	 * Not supported for the parallel port; does nothing.
	 * 
	 * @param listener LineStatusListener object
	 * @param line the lineID interested in
	 */
	public void addLineStatusListener(LineStatusListener listener, int line){};
	
	/**
	 * Not supported for the parallel port; does nothing.
	 * 
	 * @param listener LineStatusListener object
	 * @param line the lineID uninterested in
	 */
	public void removeLineStatusListener(LineStatusListener listener, int line){};
	
	/**
	 * Not supported for the parallel port; does nothing.
	 * 
	 * @param listener PowerStatusListener object
	 */
	public void addPowerStatusListener(PowerStatusListener listener){};
	
	/**
	 * Not supported for the parallel port; does nothing.
	 * 
	 * @param listener PowerStatusListener object
	 */
	public void removePowerStatusListener(PowerStatusListener listener){};
	
	
	/**
	 * Check if the communication line conforms before sending a frame.
	 * 
	 * @param flowControl not used
	 * @return status true=output ready false=output not ready
	 */
	protected boolean checkFlowControl(int flowControl)
	{
        // Any one of busy, paper out or printer error means not ready, so the order of the checks
        // does not change the result.
        boolean	status = true;

        if (this.m_ParallelPort.isPrinterBusy()) {
        	status = false;
        }
        else if (this.m_ParallelPort.isPaperOut()) {
        	status = false;
        }
        else if (this.m_ParallelPort.isPrinterError()) {
        	status = false;
        }
        return status;
	}
			

	/**
	 * Not supported for the parallel port; does nothing.
	 *
	 */
	public void clearPortBuffer(){};

	/**
	 * Process the release opened resources if any.
	 *
	 */
	protected void closeCommPort()
	{
		// Set first so the retry loop in outputData stops waiting on a not-ready printer and the
		// queue can drain.
		m_bClosing = true;
		//wait for the output thread to exit
		while((super.m_outputInfo.getSize() != 0) || (super.m_bOutputData))
		{
			try{
				Thread.sleep(10);
			}
			catch(InterruptedException e){};
		}
		// Notifications are switched off and this listener removed before close, so no port event
		// reaches this object after the port is gone.
		m_ParallelPort.notifyOnBuffer(false);
		m_ParallelPort.notifyOnError(false);
		m_ParallelPort.removeEventListener();
		m_ParallelPort.close();
		m_bClosing = false;
	}
	
	/**
	 * Baud rate does not apply to the parallel port.
	 * 
	 * @return always -1
	 */
	public int getBaudRate()
	{
		return -1;
	}
	

	/**
	 * Flow control does not apply to the parallel port.
	 * 
	 * @return always -1
	 */
	protected int getFlowControl()
	{
		return -1;
	}

	/**
	 * Get status of communication line corresponding to lineID
	 * 
	 * @param lineID
	 * @return true if the printer is ready for output
	 */
	public boolean getLineStatus(int lineID)
	{
        boolean	status = true;
        
        status = checkFlowControl(lineID);
        
        return status;	
	}
	

	/**
	 * Open parallel port to communication
	 * <p>
	 *	
	 * @param strPortName the communication port name
	 */
	private void openCommPort(String strPortName) throws CommControlException
	{		
		CommPortIdentifier serialPortID = null;
		String strPortName1 = null;
		
		if (strPortName == null)
		{
			throw new CommControlException(1001);
		}
		
		//Set default value
		super.m_iRetryWait = 10; 
		super.m_iTimeout = 5000;
		m_iOutMaxLen = 10;
		
		try {
			// The entry's PortName takes priority over the argument; any exception falls back to
			// the argument.
			strPortName1 = (String) (super.m_JposEntry.getPropertyValue("PortName"));
		}
		catch (Exception ep)
		{
			strPortName1  = strPortName;
		}
		if (strPortName1 == null)
		{
			strPortName1 = strPortName;
		}
		
		try {
			super.m_iRetryWait = Integer.parseInt((String) (super.m_JposEntry.getPropertyValue("RetryTime")));
		}
		catch (Exception ep){}		
			
		try {
			super.m_iTimeout = Integer.parseInt((String) (super.m_JposEntry.getPropertyValue("TimeoutTime")));
		}
		catch (Exception ep){}
		
			
		try {
			m_iOutMaxLen = Integer.parseInt((String) (super.m_JposEntry.getPropertyValue("OutputLength")));
		}
		catch (Exception ep){}
		
		try
		{			
			serialPortID = CommPortIdentifier.getPortIdentifier(strPortName1);
			try
			{
				// A timeout of 0 means the open does not wait for another owner to release the
				// port.
				m_ParallelPort = (ParallelPort)serialPortID.open("JavaPOS Parallel Port", 0);
			}
			catch (PortInUseException e1)
			{
				throw new CommControlException(1002);
			}			
		}
		catch (NoSuchPortException e9)
		{
			throw new CommControlException(1001);
		}	
		if (m_ParallelPort == null) {
			throw new CommControlException(1001);
		}	

		try	{
			super.m_objOutstream = m_ParallelPort.getOutputStream();		
		}
		catch (IOException e2) {
			// The port is closed before throwing so a failed setup does not leave it held.
			m_ParallelPort.close();
			throw new CommControlException(10002);
		}
		
		try
		{
			m_ParallelPort.setMode(m_iMode);
		}
		catch (Exception e9)
		{
			m_ParallelPort.close();
			throw new CommControlException(1001);
		}
		
		// An already registered listener is ignored; the port stays usable.
		try {
			m_ParallelPort.addEventListener(this);
		}catch (TooManyListenersException e2) {
		}

		m_ParallelPort.notifyOnBuffer(true);
		m_ParallelPort.notifyOnError(true);
		m_bClosing = false;
		// Nothing is being sent yet, so closeCommPort will not wait on a send.
		super.m_bOutputData = false;				//no data in buffer
	}


	/**
	 * Send data to outputstream
	 */
	protected void outputData()
	{
		int 		ilen = 0;
		long 		waittime = 0;						//wait time
		long 		stime = 0;					        //start time
		// Blocks until the queue holds an entry.
		OutputDataStructure odata = super.m_outputInfo.getData();
		// Set so closeCommPort keeps waiting while this entry is being sent.
		super.m_bOutputData = true;				        //has data to send
    	Object 		pobj = odata.m_Obj;
		PortData 	portdata = (PortData)(odata.m_PortData);

		byte[]		byteData = portdata.getByteData(); 
		int 		outputID = portdata.getOutputID();
		int       	flowControl = 0;					//no flow control on the parallel port
		boolean 	bResponse = portdata.getResponse();
		int			datalen = byteData.length;
		
		// Sends in chunks; ilen is the offset of the next chunk and datalen the bytes still
		// unsent.
		while(datalen > 0)						//send data in outputlist one by one
		{
			stime = System.currentTimeMillis();
			waittime = 0;		
			// Polls until the printer is ready, the port is closing, or m_iTimeout ms have passed,
			// sleeping m_iRetryWait ms between checks.
			do 
			{
				try
				{
					if(checkFlowControl(flowControl))		//already can send data
					{
						break;
					}
					else
					{
						if (m_bClosing)
						{
							break;
						}
						else
						{
							Thread.sleep(super.m_iRetryWait);
						}
					}
				}
				catch(InterruptedException e){
					waittime = super.m_iTimeout;
				}
				waittime = System.currentTimeMillis() - stime;
			}
			while (!(waittime >= super.m_iTimeout));

			if (m_bClosing) {
				break;
			}
			else if (waittime >= super.m_iTimeout) {
				// On timeout no bytes are consumed, so the same chunk is tried again whether or
				// not an error event was sent.
				if (!(super.m_vOutputErrorListener.contains(pobj))) 
					{
						continue;
					}
				OutputErrorEvent oet = new OutputErrorEvent(this, outputID, ilen);
				OutputErrorListener oel = (OutputErrorListener)pobj;
				oel.outputErrorAvailable(oet);
			}
			else 
			{
				// Chunk is at most m_iOutMaxLen bytes; for 25 bytes with the default 10 the chunks
				// are 10, 10, 5.
				int iNum = (datalen < m_iOutMaxLen ? datalen : m_iOutMaxLen);
				// Further capped by the free space in the output buffer.
				iNum = (iNum < m_ParallelPort.getOutputBufferFree()) ? iNum : m_ParallelPort.getOutputBufferFree();
				try 
				{		
					// Cleared before writing so that only port events after this write can set
					// them.
					m_bOutputBufferEmpty = false;
					m_bOutputError = false;
					super.m_objOutstream.write(byteData, ilen, iNum);
					ilen += iNum;
					datalen -= iNum;
				}
				catch(IOException e){
					if (!(super.m_vOutputErrorListener.contains(pobj))) 
						{
						}
					else
					{
						OutputErrorEvent oet = new OutputErrorEvent(this, outputID, ilen);
						OutputErrorListener oel = (OutputErrorListener)pobj;
						oel.outputErrorAvailable(oet);
					}
				}
			}
		}
		
		// Waits for the buffer-empty event; leaves early only when closing while the printer is
		// not ready.
		synchronized (this)
		{
			while (!m_bOutputBufferEmpty)
			{
				try
				{
					wait(10);
				}
				catch (InterruptedException e) {};
				if (!checkFlowControl(flowControl)&& m_bClosing){
					break;
				}
			}
		}
		
		try 
		{
			// The empty event goes only to a registered listener that asked for a response;
			// exceptions from it are swallowed so m_bOutputData is still cleared.
			if((super.m_vOutputEmptyListener.contains(pobj)) && bResponse){	
				OutputEmptyEvent oee = new OutputEmptyEvent(this, outputID);
				((OutputEmptyListener)pobj).outputEmptyAvailable(oee);
			}
		}
		catch (Exception e1) {}
		
		super.m_bOutputData = false;
	}
	
	/**
	 * Called by the port on its own thread; flags change under this object's lock so outputData
	 * sees them.
	 */
	public void parallelEvent(ParallelPortEvent ev)
	{
		switch (ev.getEventType())
		{
		case ParallelPortEvent.PAR_EV_ERROR:		
			synchronized (this)
			{
				m_bOutputError = true;
				notify();
			}
			if (super.m_vOutputErrorListener != null && !super.m_vOutputErrorListener.isEmpty())
			{
				Enumeration enum0 = super.m_vOutputErrorListener.elements();
				// Port-level errors carry output ID -1 and length 0 and go to every registered
				// error listener.
				OutputErrorEvent oet = new OutputErrorEvent(this, -1, 0);
				while (enum0.hasMoreElements()) {
					OutputErrorListener oel = (OutputErrorListener)enum0.nextElement();
					oel.outputErrorAvailable(oet);
				}
			}		
			break;		
			
		case ParallelPortEvent.PAR_EV_BUFFER:
			synchronized (this)
			{
				m_bOutputBufferEmpty = true;
				notify();
			}
			break;

		}
	}
}
