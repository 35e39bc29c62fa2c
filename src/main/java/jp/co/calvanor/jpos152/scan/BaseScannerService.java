/*
 * Implements a JavaPOS scanner service on a serial port. open resets state and reads settings from
 * the JavaPOS entry. claim reserves the port name in a static table shared by every instance and
 * opens the port. setDeviceEnabled waits for the line and then registers this object as a
 * listener. Received bytes go through dataUpdateAvailable to the subclass checkInput; handleData
 * queues accepted strings and posts DataEvents, and fireDataEvent later hands the oldest string to
 * the subclass decode. release and close undo claim and open in reverse order.
 */
package jp.co.calvanor.jpos152.scan;

import java.awt.Frame;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.HealthDialog;
import jp.co.calvanor.jpos152.comm.CommControl;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.ICommControl;
import jp.co.calvanor.jpos152.comm.SerialComm;
import jp.co.calvanor.jpos152.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos152.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos152.comm.events.InputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.InputErrorListener;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonScanConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScannerConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService15;

/**
 * Base scanner service. Implements ScannerService on top of a communication
 * port. Each instance of this class may only open one scanner device at a
 * time.
 */
public abstract class BaseScannerService extends CommonService implements ScannerService15, JposConst, ScannerConst, EpsonScanConst, DataUpdateListener, InputErrorListener, LineStatusListener, PowerStatusListener {
	/* Physical term Communication Attribute */
	protected IComm m_BaseCommPort = null;
	/**
	 * Read from the "PortName" property; together with m_iPortType it is the key used to find this
	 * port's PortInfo entry in g_Claimed.
	 */
	protected String m_strPortName = null;
	/* Property PortName Space Manage */
	protected static Vector[] g_Claimed = { new Vector(0), new Vector(0), new Vector(0), new Vector(0) };

	/* Decode of Property */
	protected int m_iDataCount;
	/**
	 * Starts as an empty array in initializeVariables and is returned as-is by getScanData.
	 */
	protected byte[] ma_nScanData = null;
	protected String m_strStoredData = null;

	protected byte[] ma_nScanDataLabel;
	protected int m_iScanDataType;
	protected boolean m_bDecodeData = false;
	/**
	 * Stays -1 unless the port type is 0 and "BaudRate" parses; setDeviceEnabled uses it to choose
	 * its start-up delay.
	 */
	private int m_iBaudRate = -1;        // Comm Baud Rate
	
	/* CheckHealth screen */
	protected boolean m_bCheckHealthMode = false;
	/**
	 * Created only by checkHealth level 3; handleData and inputErrorAvailable write to it only
	 * while m_bCheckHealthMode is true.
	 */
	protected HealthDialog m_HealthDialog = null;
	
	/* Receive Data Q */
	protected Vector m_DataQ = new Vector(0);
	/**
	 * When true, handleData disables the device before queuing each accepted item, so only one
	 * item is taken per enable.
	 */
	protected boolean m_bAutoDisable = false;
	
	/* Header / Terminator */
	protected byte[] ma_nHead = new byte[1];
	/**
	 * A header byte of 0 means no header is expected: checkForHeader accepts any string and
	 * checkPrefix returns data unchanged.
	 */
	protected byte[] ma_nTerm = { 0x0D };
	
    
	/* Barcode data max length */
	protected static final int MAX_BARCODE_LENGTH = 255;
	protected boolean m_bDataLengthPresent = false;
	protected boolean m_bSymbologyIDPresent = true;
	
	protected boolean m_bLineHighOnTransmission = false;

	protected void actionCheckHealth() throws JposException {
	}

	 /**
	  * Throws error 102 only when this instance holds no claim but a PortInfo entry with the same
	  * type and name is marked claimed by another instance.
	  */
	 protected void checkExclusiveAccess() throws JposException {
	        int status = getPortNameIndex();

	        if (!m_bClaimed && (status != -1)) {
	            if (((PortInfo) g_Claimed[m_iPortType].elementAt(status))
	                        .getClaimed()) {
	                throw JposExceptionEx.getObject(102);
	            }
	        }
	
	}

	/**
	 * Compares only the first character with the single header byte; an empty string with a
	 * nonzero header makes charAt throw StringIndexOutOfBoundsException.
	 */
	private boolean checkForHeader(String strData)
	  {
	    if ((ma_nHead[0] != 0) && (strData.charAt(0) != (char) ma_nHead[0])) {
	      return false;
	    }

	    return true;
	  }
	  
    /**
     * Only level 3 (interactive) is handled; levels 1 and 2 fail with extended code 1006 and any
     * other level fails with 7001.
     */
    public synchronized void checkHealth(int level)
            throws JposException {
        checkOpenClaimEnable();
        if (level == 1 || level == 2) {
            throw JposExceptionEx.getObject(106, 1006);
        } else if (level == 3) {
                Frame frame = new Frame();
                m_HealthDialog = new HealthDialog(this, frame, "POS Scanner CheckHealth", null);
                m_HealthDialog.setString("Scan Barcode");
                m_HealthDialog.setLocation(40, 40);           
                // Set before show so that scans arriving while the dialog is up are sent to it
                // instead of the data queue.
                m_bCheckHealthMode = true;
                m_HealthDialog.show();
                
                m_bCheckHealthMode = false;
                // A dialog exception is recorded in the health text and then rethrown; otherwise
                // the dialog's string becomes the result.
                JposException ex = m_HealthDialog.getJposException();
                if(ex != null) {
                    m_strCheckHealthText = "Interactive HCheck: Error - " + ex.getMessage(); 
                    throw ex;
                }
                m_strCheckHealthText = "Interactive HCheck: " + m_HealthDialog.getString();
                 
        } else {
            throw JposExceptionEx.getObject(106, 7001);
        }
    }
    
    protected abstract void checkInput(String strData);
    
    /**
     * Keeps the text from the last header occurrence onward. With header "H", "xyHabc" gives i = 2
     * and returns "Habc" but also reports error 6002. "Habc" gives i = 0 and is returned with no
     * error. Text with no header is returned whole.
     */
    protected String checkPrefix(String strData)
    {
      int i = 0;
      if (this.ma_nHead[0] == 0)
      {
        return strData;
      }

      i = strData.lastIndexOf(new String(this.ma_nHead));
      if (i == -1)
      {
        return strData;
      }

      String strRet = strData.substring(i);
      if (i != 0)
      {
        handleError(6002);
      }

      return strRet;
    }

    /**
     * A timeout below JPOS_FOREVER (-1) is rejected. The loop polls every 10 ms until the port
     * entry is free or the time is up. With a timeout of 0 the body runs once, so a busy port
     * fails at once with error 112.
     */
    public synchronized void claim(int iTimeout) throws JposException {
        checkOpened(); // error check
        if (iTimeout < JPOS_FOREVER) {
            throw JposExceptionEx.getObject(106, 7001);
        }
        if (m_bClaimed == true) {
            return;
        }
        long start_time = System.currentTimeMillis();
        do {
            int status = getPortNameIndex();
            // The first claim of a port name adds its PortInfo entry; the lookup then repeats to
            // get the new index.
            if (status == -1) {
                PortInfo instance = new PortInfo(m_strPortName);
                g_Claimed[m_iPortType].addElement(instance);
                status = getPortNameIndex();
            }
            // The entry is marked claimed before the port is opened so other instances see it as
            // busy. If the open fails, the mark is undone and the CommControl result code becomes
            // the extended code.
            if (!((PortInfo) g_Claimed[m_iPortType].elementAt(status)).getClaimed()) {
                ((PortInfo) g_Claimed[m_iPortType].elementAt(status)).setClaimed(true);
                try {
                    // Flow control stays off until setDeviceEnabled(true) turns it on.
                    m_BaseCommPort = (SerialComm)((ICommControl) CommControl.instance()).portOpen(m_iPortType, m_strPortName, m_JposEntry);
                    ((SerialComm)m_BaseCommPort).setFlowControl(false);
                } catch (CommControlException e) {
                    ((PortInfo) g_Claimed[m_iPortType].elementAt(status)).setClaimed(false);
                    throw JposExceptionEx.getObject(106, e.getResultCode());
                }
                m_bClaimed = true;
                break;
            } else {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
        } while (((System.currentTimeMillis() - start_time) < iTimeout) || (iTimeout == JPOS_FOREVER));
        if (m_bClaimed == true)
        	return;

        // Error 112 is reached only when the loop timed out without the port entry becoming free.
        throw JposExceptionEx.getObject(112);
    }
    
    /**
     * A failure to clear the port buffer is ignored; queued data, pending input events and the
     * count are still cleared. The state returns to 2 (JPOS_S_IDLE), which also leaves the error
     * state set by handleError.
     */
    public synchronized void clearInput() throws JposException {
        checkOpenClaim(); // error check
        try {
            m_BaseCommPort.clearReadData();
        } catch (CommControlException e) {
        }
        // m_DataQ and m_iDataCount move together in handleData and fireDataEvent, so a zero count
        // means the queue is already empty.
        if (m_iDataCount > 0)
        	m_DataQ.removeAllElements();
        // clear queued input events
        m_JposEventQueue.clearInput();
        m_iDataCount = 0;
        m_iState = 2;        
    }
    
    /**
     * Releases the device if claimed and closes the service.
     *
     * @exception JposException
     */
    public synchronized void close() throws JposException {
    	// A claimed device is released first, so the port is closed and its g_Claimed entry freed
    	// before the base close runs.
    	checkOpened();
    	if (m_bClaimed) {
    		release();
    	}
    	super.close();
    	m_bOpened = false;
    	m_iState = 1;
    	m_BaseCommPort = null;
    	m_HealthDialog = null;
    	
        m_DataQ.removeAllElements();
        // After close the queue reference is null; open does not recreate it.
        m_DataQ = null;    
    }
    
    /**
     * Input is dropped while the state is 4 (JPOS_S_ERROR) or the device is disabled. Bytes are
     * turned into a string with the platform default charset.
     */
    public void dataUpdateAvailable(DataUpdateEvent event) {
    	String strValue;
    	
    	if (m_iState == 4 || !m_bDeviceEnabled) {
    		return;
    	}

    	byte[] b = event.getData();
    	strValue = new String(b);
        checkInput(strValue);
        
        return;
    }

    protected abstract void decode(String strData);

    /**
     * Does nothing when no data is queued. Otherwise it dequeues and decodes the oldest string,
     * lowers the count, and turns off DataEventEnabled as JavaPOS requires after each data event,
     * all before calling the application's callback.
     */
    protected void fireDataEvent(DataEvent event)
    {
      if (this.m_iDataCount == 0)
      {
        return;
      }

      decode((String)this.m_DataQ.elementAt(0));
      this.m_DataQ.removeElementAt(0);

      this.m_iDataCount -= 1;
      try
      {
        setDataEventEnabled(false);
      } catch (JposException exception) {
      }
      this.cb.fireDataEvent(event);
    }
    
    /**
     * An input-locus (2) error is queued again while data is still pending, so it comes after the
     * data. An input-data (3) error with nothing left becomes an input error with response 12
     * (JPOS_ER_CLEAR). The response is read after the callback, so a value the application sets is
     * honoured; locus 2 or a clear response then clears input.
     */
    protected void fireErrorEvent(ErrorEvent event){
    if ((event.getErrorLocus() == 2) && (this.m_iDataCount >= 1))
	{
	  addEventObject(event);
	}
    else
    	{
    		if ((event.getErrorLocus() == 3) && (this.m_iDataCount == 0))
    		{
    	      	event = new ErrorEvent(this.m_EventSource, event.getErrorCode(), event.getErrorCodeExtended(), 2, 12);
    		}

    		this.cb.fireErrorEvent(event);
		if ((event.getErrorLocus() == 2) || (event.getErrorResponse() == 12))
		{
		  try
		  {
		      clearInput();
		  }catch (JposException exception){}
		}
    	}
    }

    protected void fireOutputCompleteEvent(OutputCompleteEvent event){}
    
    public boolean getAutoDisable() throws JposException {
      checkOpened();
      return this.m_bAutoDisable;
    }

    /**
     * Gets the number of data items in DataList.
     *
     * 
    */
    public int getDataCount() throws JposException {
        checkOpened();
        return m_iDataCount;
    }

    /**
     * Gets DataEventEnabled Status.
     * 
     * @return
     * @exception JposException
     */
    public boolean getDataEventEnabled() throws JposException {
        checkOpened();
        return m_bDataEventEnabled;
    }

    public boolean getDecodeData() throws JposException {
      checkOpened();
      return this.m_bDecodeData;
    }
    
    public boolean getDeviceEnabled() throws JposException {
        // Unlike the other getters, this one also requires the device to be claimed.
        checkOpenClaim();
        return m_bDeviceEnabled;
    }

    /**
     * Linear search of the static table for this port type. It returns -1 when no entry matches or
     * when an entry has a null name. A port type outside 0..3 throws
     * ArrayIndexOutOfBoundsException instead.
     */
    protected int getPortNameIndex() {
        try {
            for (int i = 0; i < g_Claimed[m_iPortType].size(); i++) {
                if (((PortInfo) g_Claimed[m_iPortType].elementAt(i)).getPortName().equals(m_strPortName)) {
                    return i;
                }
            }
            return -1;
        } catch (NullPointerException crx) {
        }
        return -1;
    }
    
    /**
     * Gets ScanData.
     * 
     * @return
     * @exception JposException
     */
    public byte[] getScanData() throws JposException {
        checkOpened();
        return ma_nScanData;
    }

    /**
     * Gets ScanDataLabel.
     * 
     * @return
     * @exception JposException
     */
    public byte[] getScanDataLabel() throws JposException {
        checkOpened();
        return ma_nScanDataLabel;
    }

    /**
     * Gets ScanDataType.
     * 
     * @return
     * @exception JposException
     */
    public int getScanDataType() throws JposException {
        checkOpened();
        return m_iScanDataType;
    }
     
	protected void handleData(String strData) {
        int iLen = 0;
        // A bad header ends up in the dialog during a health check; otherwise it goes to
        // handleError, which sets the error state and drops the string.
        if (checkForHeader(strData) != true) {
            if (m_bCheckHealthMode) {
              m_HealthDialog.setResultString("Error - Scanner Read Error");
              m_HealthDialog.setTextinText("Scanner Read Error");
              return;
            } 
            
            handleError(6002);
            return;
        }

        if (m_bCheckHealthMode) {
            // The header is one byte, so a nonzero header strips one character before the text is
            // shown; with no header nothing is stripped.
            if (ma_nHead[0] != 0x00)
                iLen = ma_nHead.length;
            strData = strData.substring(iLen);
            m_HealthDialog.setResultString("Complete");
            m_HealthDialog.setTextinText(strData);
            return;
        }

        // Auto-disable runs before queuing, so the current item is still queued and announced.
        if (m_bAutoDisable == true) {
            try {
              setDeviceEnabled(false);
            } catch (JposException exception) {
            }
	  }
	  
	  /* Enqueue the data received */
	  m_DataQ.addElement(strData);

	  /* Increase one item to JposScannerData */
	  m_iDataCount += 1;
	  // The DataEvent carries status 0; the data itself stays in m_DataQ until fireDataEvent takes
	  // it out.
	  addEventObject(new DataEvent(m_EventSource, 0));		  
	}
    
	/**
	 * Sets state 4 (JPOS_S_ERROR), which makes dataUpdateAvailable drop input until clearInput or
	 * release. With data pending, it posts an input-data error with continue-input response, then
	 * an input error 6003 with clear response. With no data, it posts one input error with clear
	 * response.
	 */
	protected void handleError(int errorcode) {
		m_iState = 4;
		byte[] nargs = null;
		if (m_iDataCount > 0) {
			addEventObject(new ErrorEvent(m_EventSource, JPOS_E_FAILURE, errorcode, JPOS_EL_INPUT_DATA, JPOS_ER_CONTINUEINPUT));
			addEventObject(new ErrorEvent(m_EventSource, JPOS_E_FAILURE, 6003, JPOS_EL_INPUT, JPOS_ER_CLEAR));
		} else {
			addEventObject(new ErrorEvent(m_EventSource, JPOS_E_FAILURE, errorcode, JPOS_EL_INPUT, JPOS_ER_CLEAR));
		}
	}
    
    /**
     * Called by open before readJSD, so any property that fails to read keeps these defaults, for
     * example port type 0.
     */
    private void initializeVariables() {
      this.m_iPortType = 0;
      this.m_bOpened = false;
      this.m_bClaimed = false;
      this.m_iState = 2;
      this.m_bAutoDisable = false;
      this.m_bDeviceEnabled = false;
      this.m_bDataEventEnabled = false;
      this.m_bFreezeEvents = false;
      this.m_strCheckHealthText = "";
      this.m_bCheckHealthMode = false;
      this.m_iDataCount = 0;
      this.m_bDecodeData = false;

      this.ma_nScanData = new byte[0];
      this.ma_nScanDataLabel = new byte[0];
      this.m_iScanDataType = 0;
      this.m_bDataLengthPresent = false;
      m_bLineHighOnTransmission = false;
      m_bSymbologyIDPresent = true;
      
    }
    
    /**
     * During a health check the error is only shown in the dialog; otherwise it becomes error
     * 6001.
     */
    public void inputErrorAvailable(InputErrorEvent event) {
        if ( m_bCheckHealthMode == true) {
            m_HealthDialog.setResultString("Error - Input Error");
            m_HealthDialog.setTextinText("Input Error");
            return;
        }
        handleError(6001);

    }    

	public void lineStatusAvailable(LineStatusEvent event) {
		boolean bRetVal = event.getValue();
		int powerState = 0;
		boolean stateChange = false;

		if (bRetVal) {
			if (m_iPowerState == JPOS_PS_OFF_OFFLINE) {
				stateChange = true;
			}
			m_iPowerState = JPOS_PS_ONLINE;
			powerState = JPOS_SUE_POWER_ONLINE;
		} else {
			if (m_iPowerState == JPOS_PS_ONLINE) {
				stateChange = true;
			}
			m_iPowerState = JPOS_PS_OFF_OFFLINE;
			powerState = JPOS_SUE_POWER_OFF_OFFLINE;
		}

		if (stateChange) {
			addEventObject(new StatusUpdateEvent(m_EventSource, powerState));
		}

		return;
	}

	/**
	 * A second open on an opened service fails with extended code 1003.
	 */
	public synchronized void open(String strLogicalDeviceName, EventCallbacks eventcb) throws JposException {
		if (m_bOpened == true) {
			throw JposExceptionEx.getObject(106, 1003);
		}

		initializeVariables();

		// Each property is read in its own try block, so one missing or malformed entry does not
		// stop the rest from being read.
		readJSD(strLogicalDeviceName);
		// Initialise state variables
		m_bCheckedDataEventEnabled = true;
		// Start device state & data monitoring threads
		startJposEventThread(eventcb);
		m_bOpened = true;
	}
	
	public void outputEmptyAvailable(OutputEmptyEvent event) {
        //NO supported
        return;
        
    }
    
    public void outputErrorAvailable(OutputErrorEvent event) {
        //NO supported
        return;
        
    }


    public void powerStatusAvailable(PowerStatusEvent event) {
       // NO used Actually
        return;
    }
   
    private void readJSD(String strLogicalDeviceName) throws JposException {
		Exception exception = null;

		try {
			String str = null;
			int iTemp;

			// Read Property
			str = strLogicalDeviceName;
			try { // [PortType]
				iTemp = Integer.parseInt((String) m_JposEntry.getPropertyValue("PortType"));
				m_iPortType = iTemp;
			} catch (Exception e) {
				exception = e;
			}
			m_iBaudRate = -1;
			// The baud rate is read only for port type 0; any other type keeps -1.
			if (m_iPortType == 0) {
				try { // [BaudRate]
					m_iBaudRate = Integer.parseInt((String) m_JposEntry.getPropertyValue("BaudRate"));
				} catch (Exception e) {
					exception = e;
				}
			}
			try { // [LogicalName]
				String dev = (String) m_JposEntry.getPropertyValue("LogicalDevice");
			} catch (Exception e) {
				exception = e;
			}
			try { // [PortName]
				m_strPortName = (String) m_JposEntry.getPropertyValue("PortName");
			} catch (Exception e) {
				exception = e;
			}
			try { // [PhysicalName]
				String physicalName = (String) m_JposEntry.getPropertyValue("PhysicalDevice");
				if (!physicalName.equals(m_strPhysicalDeviceName)) {
					throw JposExceptionEx.getObject(109);
				}
			} catch (Exception e) {
				exception = e;
			}
			try { // [CheckDeviceEnabled]
				m_bCheckedDeviceEnabled = Integer.parseInt((String) m_JposEntry.getPropertyValue("CheckDeviceEnabled")) == 0 ? false : true;
			} catch (Exception e) {
				exception = e;
			}
			try { // [DataLengthPresent]
				m_bDataLengthPresent = Integer.parseInt((String) m_JposEntry.getPropertyValue("DataLengthPresent")) == 0 ? false : true;
			} catch (Exception e) {
				exception = e;
			}
			try { // [LineHighOnTransmission]
				m_bLineHighOnTransmission = Integer.parseInt((String) m_JposEntry.getPropertyValue("LineHighOnTransmission")) == 0 ? true : false;
			} catch (Exception e) {
				exception = e;
			}
			// The subclass sets power capability here, after the line and length flags are read
			// and before symbologies are set.
			setCapPowerReporting();

			try { // [SymbologyIDPresent]
				m_bSymbologyIDPresent = Integer.parseInt((String) m_JposEntry.getPropertyValue("SymbologyIDPresent")) == 0 ? false : true;
			} catch (Exception e) {
				exception = e;
			}
			// Set Support Symbology Data
			readSymbologies();
		} catch (Exception e) {
			exception = e;
		}
	}
	
	protected abstract void readSymbologies();
	
	/**
	 * Disabling first removes the listeners before the port closes. If portClose fails, error
	 * 106/1101 is thrown while m_bClaimed is still true and the table entry is still marked
	 * claimed.
	 */
	public synchronized void release() throws JposException
	{
	  checkOpened();

	  if (!this.m_bClaimed)
	    throw JposExceptionEx.getObject(106, 1004);

	  if (this.m_bDeviceEnabled)
	    setDeviceEnabled(false);
	  try
	  {
	    this.m_BaseCommPort.portClose();
	  } catch (CommControlException commcontrolexception) {
	    throw new JposException(106, 1101);
	  }

	  int status = getPortNameIndex();
	  if (status != -1) {
	    ((PortInfo)this.g_Claimed[this.m_iPortType].elementAt(status)).setClaimed(false);
	  }
	  this.m_bClaimed = false;
	  try
	  {
	    this.m_BaseCommPort.clearReadData();
	  } catch (CommControlException exception) {
	  }
	  this.m_DataQ.removeAllElements();
	  // Unlike clearInput, this clears every pending event, output and status included.
	  this.m_JposEventQueue.clearAll();

	  this.m_iDataCount = 0;
	  this.m_iState = 2;        
	}
	
    public void setAutoDisable(boolean bAuDis)
            throws JposException {
        checkOpened(); 
        // The event thread is notified only when the value actually changes.
        if ( m_bAutoDisable != bAuDis) {
            m_bAutoDisable = bAuDis;
            notifyJposEvent();
        }
    }
    
    abstract protected void setCapPowerReporting();


    /**
     * Sets DataEventEnabled Status.
     * 
     * @param btmp
     * @exception JposException
     */
    public synchronized void setDataEventEnabled(boolean btmp) throws JposException {
        checkOpened(); // error check
        if (m_bDataEventEnabled != btmp) {
            m_bDataEventEnabled = btmp;
            notifyJposEvent();
        }
    }
	    
    public void setDecodeData(boolean bDeCoDat) throws JposException
   {
    checkOpened();
    this.m_bDecodeData = bDeCoDat;
	}
    
    /**
     * Enabling turns on flow control, checks the line, waits, attaches listeners and reads the
     * power state. Disabling turns off flow control, removes the listeners and sets the power
     * state to unknown when power notification was active.
     */
    public synchronized void setDeviceEnabled( boolean bDevEnab) throws JposException
  {
    checkOpenClaim();
    if (this.m_bDeviceEnabled == bDevEnab)
      return;

    try
    {
      ((SerialComm)this.m_BaseCommPort).setFlowControl(bDevEnab);
    } catch (CommControlException e) {
      throw JposExceptionEx.getObject(111, "Unable to set Flow control");
    }
    if(!bDevEnab) {
    	this.m_BaseCommPort.removeDataUpdateListener(this);
    	this.m_BaseCommPort.removeInputErrorListener(this);
    	if(m_iCapPowerReporting != JPOS_PR_NONE && m_iPowerNotify == JPOS_PN_ENABLED) {
    		this.m_BaseCommPort.removeLineStatusListener(this, 3);
    		m_iPowerState = JPOS_PS_UNKNOWN;
        }
        m_bDeviceEnabled = false;
        notifyJposEvent();
    	return;
    }

    // The line-3 check fails with error 108 both when the line is low and when it cannot be read.
    if(!m_bLineHighOnTransmission) {
    	try {
    		if(!m_BaseCommPort.getLineStatus(3)) {
    			throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
    		}
    	} catch (CommControlException res) {
    		throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
    	}
    }

    long lngWaitTime = 1000L;
    
    // The wait is 110 × (64 >> rate) ms, capped at 1000 ms. Rate 1 gives 3520 and rate 2 gives
    // 1760, both capped to 1000; 3 gives 880, 4 gives 440, 5 gives 220, 6 gives 110. Rates of 7 or
    // more give 55, and 0 or the unread -1 give 1000.
    if (m_iBaudRate > 0 && m_iBaudRate < 7) {
    	lngWaitTime = 110 * (64 >> m_iBaudRate); // Calculate time for wait
    	if (lngWaitTime > 1000)
    		lngWaitTime = 1000;
    } else if (m_iBaudRate >= 7)
    	lngWaitTime = 55;
    
    try {
    	Thread.sleep(lngWaitTime);
    } catch (InterruptedException exception) {
    }

    this.m_BaseCommPort.addDataUpdateListener(this);
    this.m_BaseCommPort.addInputErrorListener(this);
    int powerState = 0; // only assigned
    if ((m_iCapPowerReporting != JPOS_PR_NONE) && m_iPowerNotify == JPOS_PN_ENABLED) {
    	this.m_BaseCommPort.addLineStatusListener(this, 3);
    	try {
    		if(this.m_BaseCommPort.getLineStatus(3)) {
    			this.m_iPowerState = JPOS_PS_ONLINE;
    			powerState = JPOS_SUE_POWER_ONLINE;
    		} else {
    			this.m_iPowerState = JPOS_PS_OFF_OFFLINE;
    			powerState = JPOS_SUE_POWER_OFF_OFFLINE;
    		}
    	} catch (CommControlException e) {
    		m_iPowerState = JPOS_PS_UNKNOWN;
    	}
    }
    m_bDeviceEnabled = true;
    notifyJposEvent();
    
    // No event is posted when the state is unknown, which covers a failed line read where
    // powerState would still be 0.
    if(m_iPowerState != JPOS_PS_UNKNOWN ) {
    	addEventObject(new StatusUpdateEvent(m_EventSource, powerState));
    }
  }    
}
