/*
 * Implements a JavaPOS magnetic stripe reader service: a swipe reaches MSRDataAvailable from a
 * register object that is created by reflection, and its data and status are stored per track.
 * Those values are checked against TracksToRead and turned into a queued DataEvent or ErrorEvent.
 * When those events come back through fireDataEvent and fireErrorEvent, the track, sentinel and
 * decoded-field properties are filled just before the event is handed to the application
 * callbacks. Exclusive access is tracked in a static per-port-type table of PortInfo entries that
 * every instance in the JVM shares. The calls must follow the order open, claim,
 * setDeviceEnabled(true); release and close undo them.
 */
package jp.co.calvanor.jpos152.msr;

import java.awt.Frame;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.HealthDialog;
import jp.co.calvanor.jpos152.msr.util.DecodeMSRData;
import jp.co.calvanor.jpos152.msr.util.MSRInfo;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonMSRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;
import jp.co.calvanor.jposcommon.hook.MSRDataEvent;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;




public class MSRService extends BaseMSRService implements EpsonMSRConst
{

	/**
	 * Claim table shared by all service instances, with one Vector of PortInfo per port type,
	 * indexed by m_iPortType (readJSD only produces 0, 1 or 4). An entry is added the first time a
	 * port name is claimed and is never removed; release only clears its claimed flag.
	 */
	protected static Vector[] msa_vClaimed = {new Vector(0), 
		                                            new Vector(0),
		                                            new Vector(0), 
		                                            new Vector(0),
		                                            new Vector(0)};
	private final static String DEVICE_SERVICE_DESCRIPTION = "Acme MSR JavaPOS Service Driver, Copyright(c) Acme Devices Ltd. 2000-2002";
	private final static int DEVICE_SERVICE_VERSION = 1005112;
	private final static int DEVICE_TYPE = 0;
	private final static String DEVICE_CLASSPATH = "jp.co.calvanor.jpos152.msr.util";

	/**
	 * Raw bytes of each track from the last swipe, without sentinels. They are reset to empty
	 * arrays per swipe and are filled only for tracks that were requested and read without error.
	 */
	private byte[] ma_nTempTrack1Data = null;
	private byte[] ma_nTempTrack2Data = null;
	private byte[] ma_nTempTrack3Data = null;
	private byte[] ma_nTempTrack4Data = null;

	/**
	 * Per-track text and status of the last swipe, indexed track 1 to 4. With JIS-II capability
	 * the event's third element goes to index 3 (track 4), and index 2 is left empty with status
	 * 0.
	 */
	private String[] ma_strMSRTempData = new String[4];
	private int[] ma_iMSRTempStatus = new int[4];

	/**
	 * Holds the concatenated text of a swipe that has not yet been delivered; MSRDataAvailable
	 * treats a size of 1 as a second swipe arriving before the first was consumed.
	 */
	private java.util.Vector m_vDataQ = new java.util.Vector();
	private KeylockMSRRegister m_MSRRegister = null;

	private MSRInfo m_MSRInfo = null;

	private boolean m_bCheckHealthMode = false;

	private HealthDialog m_HealthDialog = null;

	private String m_strLogicalName = null;

	private String m_strDeviceClass = "";

	private String m_strDeviceClasspath = "";

	private int m_iPortType = 0;

	private String m_strPortName = null;
	/**
	 * Start and end sentinel strings per track, taken from MSRInfo on open and wrapped around
	 * non-empty track data when TransmitSentinels is true.
	 */
	private String ma_strTrackSS[] = new String[4];
	private String ma_strTrackES[] = new String[4];

	public MSRService()
	{

		m_strDeviceServiceDescription = DEVICE_SERVICE_DESCRIPTION;
		m_iDeviceServiceVersion = DEVICE_SERVICE_VERSION;

	}



	/**
	 * Copies the temporary track bytes into the base-class track properties, wrapping each
	 * non-empty track in its sentinels; empty tracks stay empty and get no sentinels. For example,
	 * with start sentinel S and end sentinel E, track data 1234 becomes S1234E.
	 */
	private void AddHeaderAndFooter()
	{

		String strTemp;

		if (ma_nTempTrack1Data.length != 0)
		{

			strTemp = ma_strTrackSS[0];
			strTemp += new String(ma_nTempTrack1Data);
			strTemp += ma_strTrackES[0];
			super.ma_nTrack1Data = strTemp.getBytes();

		}	else
			super.ma_nTrack1Data = ma_nTempTrack1Data;

		if (ma_nTempTrack2Data.length != 0)
		{

			strTemp = ma_strTrackSS[1];
			strTemp += new String(ma_nTempTrack2Data);
			strTemp += ma_strTrackES[1];
			super.ma_nTrack2Data = strTemp.getBytes();

		}	else
			super.ma_nTrack2Data = ma_nTempTrack2Data;
		
		if (ma_nTempTrack3Data.length != 0) {
			strTemp = ma_strTrackSS[2];
			strTemp += new String(ma_nTempTrack3Data);
			strTemp += ma_strTrackES[2];
			super.ma_nTrack3Data = strTemp.getBytes();
		} else
			super.ma_nTrack3Data = ma_nTempTrack3Data;
			
		if (ma_nTempTrack4Data.length != 0) {
			strTemp = ma_strTrackSS[3];
			strTemp += new String(ma_nTempTrack4Data);
			strTemp += ma_strTrackES[3];
			super.ma_nTrack4Data = strTemp.getBytes();
		} else
			super.ma_nTrack4Data = ma_nTempTrack4Data;
			

	}



	/**
	 * Queues nothing itself; it runs the base-class callNotify and then notifyJposEvent, and every
	 * place that adds an event or changes delivery state uses it.
	 */
	protected void CallNotifyJposEvent()
	{

		super.callNotify();
		notifyJposEvent();

	}



	/**
	 * Entry point for swipe and power input from the register. Power statuses are handled first,
	 * so they are reported even while the device is disabled; swipes are ignored unless the device
	 * is enabled.
	 */
	public void MSRDataAvailable(MSRDataEvent objDataEvent)
	{

		switch (objDataEvent.getInpStatus())
		{

			// These two input statuses are power changes, not swipes; they queue a
			// StatusUpdateEvent only when power notification is enabled and are always consumed
			// here.
			case 2001:
			case 2004:
				if (m_iPowerNotify == JPOS_PN_ENABLED)
				{
					handlePowerStatus(objDataEvent.getInpStatus());
				}
				return;
		}

		if (!(m_bDeviceEnabled))
		{
			return;
		}

		// During an interactive health check, swipes go to the dialog and are not queued as
		// events.
		if(m_bCheckHealthMode)
		{
			ShowDataCheckHealthDialog(objDataEvent);
			return;
		}

		// A queued swipe that has not been delivered yet means this new swipe would overwrite it,
		// so input is cleared, failures of clearInput are ignored, and a failure ErrorEvent is
		// queued instead.
		if(m_vDataQ.size()==1)
		{
			try
			{
				clearInput();
			}
			catch(Exception e)
			{};
			m_iState = JPOS_S_ERROR;
			addEventObject(new ErrorEvent(m_EventSource,
									JPOS_E_FAILURE,
									0,
									JPOS_EL_INPUT,
									JPOS_ER_CLEAR));
			return;
		}
		switch (objDataEvent.getInpStatus())
		{

			case JPOS_SUCCESS:

				m_iState = JPOS_S_IDLE;

				// Statuses start at a nonzero value and track bytes at empty arrays, so a track
				// the device does not report counts as failed and has no data.
				initializeTempVariables();

				ma_strMSRTempData[0] = objDataEvent.getData()[0];
				ma_strMSRTempData[1] = objDataEvent.getData()[1];
				if(!m_bCapJISTwo)
				{
					ma_strMSRTempData[2] = objDataEvent.getData()[2];
					ma_strMSRTempData[3] = "";
				}
				else
				{
					ma_strMSRTempData[2] = "";
					ma_strMSRTempData[3] = objDataEvent.getData()[2];
				}

				// All four tracks are joined into one string only to mark that a swipe is pending;
				// the per-track strings are kept separately for decoding.
				String strTemp = ma_strMSRTempData[0].concat(
							ma_strMSRTempData[1].concat(
							ma_strMSRTempData[2].concat(
							ma_strMSRTempData[3])));

				m_vDataQ.insertElementAt(strTemp, 0);

				ma_iMSRTempStatus[0] = objDataEvent.getStatus()[0];
				ma_iMSRTempStatus[1] = objDataEvent.getStatus()[1];
				if(!m_bCapJISTwo)
				{
					ma_iMSRTempStatus[2] = objDataEvent.getStatus()[2];
					ma_iMSRTempStatus[3] = 0;
				}
				else
				{
					ma_iMSRTempStatus[2] = 0;
					ma_iMSRTempStatus[3] = objDataEvent.getStatus()[2];
				}

				// checkForError has already queued an error event when it returns false, so
				// nothing more is done here; on success a DisableThread is started with the
				// current AutoDisable setting.
				if (checkForError())
					new DisableThread(m_bAutoDisable, this).start();
				else
					return;


				break;

			// Any other input status becomes an extended error with that status as the extended
			// code.
			default:
				m_iState = JPOS_S_ERROR;
				addEventObject(new ErrorEvent(m_EventSource,
										JPOS_E_EXTENDED,
										objDataEvent.getInpStatus(),
										JPOS_EL_INPUT,
										JPOS_ER_CLEAR));
		}

	}



	/**
	 * Decodes tracks 1 and 2 into the account, name, expiration, service-code and
	 * discretionary-data properties, and decrements the pending data count. On a decode failure it
	 * queues an error event and returns before the properties are set, so they keep the empty
	 * values from initializeVariables.
	 */
	private void ParseMSRData()
	{

		int iCheckTrack1 = 0;
		int iCheckTrack2 = 0;

		DecodeMSRData objDecodeData = new DecodeMSRData();

		// Only non-empty tracks are decoded; an unread track keeps its check value at
		// JPOS_SUCCESS, so it never causes a decode error.
		if (ma_nTempTrack1Data.length != 0)
			iCheckTrack1 = objDecodeData.decodeTrack1Data(ma_strMSRTempData[0]);
		if (ma_nTempTrack2Data.length != 0)
			iCheckTrack2 = objDecodeData.decodeTrack2Data(ma_strMSRTempData[1]);

		m_iDataCount--;

		if((iCheckTrack1 != JPOS_SUCCESS) || (iCheckTrack2 != JPOS_SUCCESS))
		{
			// With error reporting type 0, track 1 codes are checked before track 2 and only the
			// first match is reported. Track-2 code 8006 is reported as 8011. A failure code not
			// listed here falls through and the properties are still filled.
			if(m_iErrorReportingType == 0)
			{
				switch(iCheckTrack1)
				{

					case 8011:
						addEventObject(new ErrorEvent(m_EventSource,
														JPOS_E_ILLEGAL,
														8011,
														JPOS_EL_INPUT,
														JPOS_ER_CLEAR));
						return;
					case 8012:
						addEventObject(new ErrorEvent(m_EventSource,
														JPOS_E_ILLEGAL,
														8012,
														JPOS_EL_INPUT,
														JPOS_ER_CLEAR));
						return;
					case 8013:
						addEventObject(new ErrorEvent(m_EventSource,
														JPOS_E_ILLEGAL,
														8013,
														JPOS_EL_INPUT,
														JPOS_ER_CLEAR));
						return;
				}

				switch(iCheckTrack2)
				{
					case 8006:
					case 8011:
						addEventObject(new ErrorEvent(m_EventSource,
														JPOS_E_ILLEGAL,
														8011,
														JPOS_EL_INPUT,
														JPOS_ER_CLEAR));
						return;
					case 8014:
						addEventObject(new ErrorEvent(m_EventSource,
														JPOS_E_ILLEGAL,
														8014,
														JPOS_EL_INPUT,
														JPOS_ER_CLEAR));
						return;
					case 8015:
						addEventObject(new ErrorEvent(m_EventSource,
														JPOS_E_ILLEGAL,
														8015,
														JPOS_EL_INPUT,
														JPOS_ER_CLEAR));
						return;
				}
			}
			else if(m_iErrorReportingType == 1)
			{
				// With error reporting type 1, both tracks are combined into one extended code:
				// 111 in the low byte for a track-1 failure, plus 28416 (111 shifted left by 8)
				// for a track-2 failure. Both failing gives 28527.
				int statuscode = 0;
				switch(iCheckTrack1)
				{
					case 8011:
					case 8012:
					case 8013:
						statuscode = 111;
						break;

					default:
						statuscode = 0;
				}

				switch(iCheckTrack2)
				{
					case 8006:
					case 8011:
					case 8014:
					case 8015:
						statuscode += 28416;
						break;

					default:
						statuscode += 0;
				}

				statuscode += 0;
				statuscode += 0;

        addEventObject(new ErrorEvent(
            m_EventSource,
            JPOS_E_EXTENDED,
            statuscode,
            JPOS_EL_INPUT,
            JPOS_ER_CLEAR));
				return;
			}
		}

		{
			m_strTitle = objDecodeData.getTitle();
			m_strSuffix = objDecodeData.getSuffix();
			m_strSurname = objDecodeData.getSurname();
			m_strFirstName = objDecodeData.getFirstName();
			m_strServiceCode = objDecodeData.getServiceCode();
		}

		{
			m_strMiddleInitial = objDecodeData.getMiddleInitial();
			m_strAccountNumber = objDecodeData.getAccountNumber();
			m_strExpirationDate = objDecodeData.getExpirationDate();
		}

		{

			ma_nTrack1DiscretionaryData = objDecodeData.getTrack1DiscretionaryData();
			ma_nTrack2DiscretionaryData = objDecodeData.getTrack2DiscretionaryData();


		}

	}



	/**
	 * Builds the same four-slot status and data layout as MSRDataAvailable and shows either the
	 * joined track text or an error line in the health dialog. A nonzero status on any slot,
	 * including a slot filled with 0 by the JIS-II mapping, counts as an error.
	 */
	private void ShowDataCheckHealthDialog(MSRDataEvent objDataEvent)
	{
		int[] iStatus = new int[4];

		iStatus[0] = objDataEvent.getStatus()[0];
		iStatus[1] = objDataEvent.getStatus()[1];
		if(!m_bCapJISTwo)
		{
			iStatus[2] = objDataEvent.getStatus()[2];
			iStatus[3] = 0;
		}
		else
		{
			iStatus[2] = 0;
			iStatus[3] = objDataEvent.getStatus()[2];
		}

		switch(objDataEvent.getInpStatus())
		{
			case JPOS_SUCCESS:
				if( iStatus[0] != JPOS_SUCCESS ||
					iStatus[1] != JPOS_SUCCESS ||
					iStatus[2] != JPOS_SUCCESS ||
					iStatus[3] != JPOS_SUCCESS)
				{
					m_HealthDialog.setResultString("MSR Data Error: Status="+objDataEvent.getInpStatus());
					m_HealthDialog.setTextinText("MSR Data Error");
				}
				else
				{
					String[] strData = new String[4];

					strData[0] = objDataEvent.getData()[0];
					strData[1] = objDataEvent.getData()[1];
					if(!m_bCapJISTwo)
					{
						strData[2] = objDataEvent.getData()[2];
						strData[3] = "";
					}
					else
					{
						strData[2] = "";
						strData[3] = objDataEvent.getData()[2];
					}
					String strTemp;
					strTemp	= strData[0].concat(
							strData[1].concat(
							strData[2].concat(
							strData[3])));
					m_HealthDialog.setResultString("Complete");
					m_HealthDialog.setTextinText(strTemp);
				}
				break;

			default:
				m_HealthDialog.setResultString("MSR Data Error: Status="+objDataEvent.getInpStatus());
				m_HealthDialog.setTextinText("MSR Data Error");
		}

	}

	/**
	 * Empty; the interactive check in checkHealth does all of its work inline.
	 */
	public void actionCheckHealth()
	{
	}


	/**
	 * Throws JPOS_E_CLAIMED when this instance does not hold the claim but another instance has
	 * claimed the same port name and type in the shared table.
	 */
	protected void checkExclusiveAccess() throws JposException
	{
		int ind = getPortNameIndex();
		
		if ((!m_bClaimed) && (ind != -1))
		{
			if (((PortInfo) msa_vClaimed[m_iPortType].elementAt(ind)).getClaimed())
			{
				throw JposExceptionEx.getObject(JPOS_E_CLAIMED);
			}
		}
	}

	/**
	 * Copies each requested track whose status is 0 into its temporary byte array, then reports
	 * failure if any requested track has a nonzero status. Tracks that were not requested are
	 * ignored in both steps. On failure handleError queues the error event before this returns
	 * false.
	 */
	protected boolean checkForError()
	{
		if ((ma_iMSRTempStatus[0] == 0) &&
			((m_iTracksToRead & 1) != 0))
		{
			ma_nTempTrack1Data = ma_strMSRTempData[0].getBytes();
		}
		    
		if ((ma_iMSRTempStatus[1] == 0) &&
			((m_iTracksToRead & 2) != 0))
		{
			ma_nTempTrack2Data = ma_strMSRTempData[1].getBytes();
		}
		
		if ((ma_iMSRTempStatus[2] == 0) &&
			((m_iTracksToRead & 4) != 0))
		{
			ma_nTempTrack3Data = ma_strMSRTempData[2].getBytes();
		}
		
		if ((ma_iMSRTempStatus[3] == 0) &&
			((m_iTracksToRead & 8) != 0))
		{
			ma_nTempTrack4Data = ma_strMSRTempData[3].getBytes();
		}
		
		if (((ma_iMSRTempStatus[0] != 0) &&
			((m_iTracksToRead & 1) != 0)) ||
			((ma_iMSRTempStatus[1] != 0) &&
			((m_iTracksToRead & 2) != 0)) ||
			((ma_iMSRTempStatus[2] != 0) &&
			((m_iTracksToRead & 4) != 0)) ||
			((ma_iMSRTempStatus[3] != 0) &&
			((m_iTracksToRead & 8) != 0)))
		{
			handleError();
		    
			return false;
		}
		return true;
	}



	/**
	 * Only interactive health checks are supported; internal and external levels throw
	 * JPOS_E_ILLEGAL, and any other level throws too.
	 */
	public synchronized void checkHealth(int iLevel) throws JposException
	{

		checkOpenClaimEnable();

		switch (iLevel)
		{
			case JPOS_CH_INTERNAL:
			case JPOS_CH_EXTERNAL:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);

			case JPOS_CH_INTERACTIVE:
				Frame frame = new Frame("");
				m_HealthDialog = new HealthDialog(this, frame, "POS MSRService: CheckHealth", null);
				m_HealthDialog.setString("Swipe the card");
				m_HealthDialog.setLocation(40,40);
				// The flag is set only around show(), so swipes route to the dialog only while
				// show() is running; the text is read from the dialog after show() returns.
				m_bCheckHealthMode = true;
				m_HealthDialog.show();
				m_bCheckHealthMode = false;
				m_strCheckHealthText = "Interactive HCheck: "+m_HealthDialog.getString();

				break;
			default:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

	}



	/**
	 * Claims this instance's port name in the shared table, polling every 10 ms until it is free.
	 * A timeout of -1 waits forever, and 0 makes exactly one attempt because the do-while body
	 * runs before the test. A repeat claim by the current holder returns at once.
	 */
	public synchronized void claim(int iTimeout) throws JposException
	{

		checkOpened();

		if (m_bClaimed)
		{
			return ;
		}

		if (iTimeout < -1)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		long lBegin = System.currentTimeMillis();

		do
		{

			int ind = getPortNameIndex();

			// The first claim of a port name creates its PortInfo entry, and the index is then
			// looked up again.
			if (ind == -1)
			{
				PortInfo objPortInfo = new PortInfo(m_strPortName);
				msa_vClaimed[m_iPortType].addElement(objPortInfo);
				ind = getPortNameIndex();
			}

			if (!((PortInfo) msa_vClaimed[m_iPortType].elementAt(ind)).getClaimed())
			{
				// The register is connected before the port is marked claimed, so if connect
				// throws, the port stays unclaimed.
				m_MSRRegister.connect(m_strLogicalName, m_JposEntry );

				((PortInfo) msa_vClaimed[m_iPortType].elementAt(ind)).setClaimed(true);
				m_bClaimed = true;
				return ;
			}

			try
			{
				CommonService.sleep(10L);
			}
			catch (Exception exception)
			{
			}
		}
		while ((System.currentTimeMillis() - lBegin < iTimeout) || (iTimeout == -1));

		throw JposExceptionEx.getObject(JPOS_E_TIMEOUT);

	}



	/**
	 * Rejects a caller whose port another instance holds with JPOS_E_CLAIMED, and an unclaimed
	 * caller with JPOS_E_NOTCLAIMED. It then drops the pending swipe and queued input events and
	 * returns to idle with a data count of 0.
	 */
	public synchronized void clearInput() throws JposException
	{

		checkOpened();

		int pi = getPortNameIndex();
		
		if ((!m_bClaimed) && (pi != -1))
		{
			if(((PortInfo) msa_vClaimed[m_iPortType].elementAt(pi)).getClaimed())
			{
				throw JposExceptionEx.getObject(JPOS_E_CLAIMED);
			}
		}
		if (!m_bClaimed)
		{
			throw JposExceptionEx.getObject(JPOS_E_NOTCLAIMED);
		}
		if (m_iDataCount > 0)
		{
			m_vDataQ.removeAllElements();
		}
		m_JposEventQueue.clearInput();

		m_iState = JPOS_S_IDLE;
		m_iDataCount = 0;
	}



	/**
	 * Releases first if claimed, so the port entry is freed and the register disconnected before
	 * the register and info objects are dropped and the base class closes.
	 */
	public synchronized void close() throws JposException
	{
		checkOpened();
		if (m_bClaimed)
		{
			release();
		}
		m_MSRRegister = null;
		m_MSRInfo = null;
		super.close();
		m_iState = JPOS_S_CLOSED;

		m_bOpened = false;

	}






	/**
	 * Instantiates the MSRInfo class named by readJSD through its no-arg constructor and takes its
	 * register object from it. Any failure leaves both fields null and returns false, which makes
	 * open fail.
	 */
	private boolean createMSRObject()
	{

		try
		{

			m_MSRInfo = (MSRInfo) Class.forName(m_strDeviceClasspath).newInstance();
			m_MSRRegister = m_MSRInfo.getMSRRegisterObject();
			return true;
		}
		catch (Exception exception)
		{
			m_MSRInfo = null;
			m_MSRRegister = null;
			return false;
		}

	}





	/**
	 * directIO is not supported: after the open check it always throws JPOS_E_ILLEGAL.
	 */
	public synchronized void directIO(int iCommand, int[] inData, Object inString) throws JposException
	{

		checkOpened();
		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
	}



	/**
	 * Runs only while a data event is pending (data count above 0). It clears the old properties,
	 * decodes if ParseDecodeData is set, and fills the track properties with or without sentinels.
	 * Then it turns DataEventEnabled off as the event is delivered, removes the pending swipe and
	 * calls the application callback.
	 */
	public void fireDataEvent(DataEvent objDataEvent)
	{

		if (m_iDataCount > 0)
		{

			initializeVariables();

			if (m_bParseDecodeData) 
			{
				ParseMSRData();
			}

			if (!m_bTransmitSentinels)
			{

				super.ma_nTrack1Data = ma_nTempTrack1Data;
				super.ma_nTrack2Data = ma_nTempTrack2Data;
				super.ma_nTrack3Data = ma_nTempTrack3Data;
				super.ma_nTrack4Data = ma_nTempTrack4Data;

			}
			else
			{
				AddHeaderAndFooter();
			}

			try
			{

				setDataEventEnabled(false);

			}
			catch (JposException e) {}

			m_vDataQ.removeElementAt(0);
			cb.fireDataEvent(objDataEvent);

		}

	}



	/**
	 * Before forwarding an error, the pending swipe is removed. With extended reporting (type 1),
	 * the properties are filled from whatever tracks were read, so the application can inspect
	 * partial data. The filling decodes without checking the result, unlike ParseMSRData.
	 */
	public void fireErrorEvent(ErrorEvent objErrorEvent)
	{

		if(m_vDataQ.size()>0)
		{
			m_vDataQ.removeElementAt(0);
			if (m_iErrorReportingType == 1)
			{
				initializeVariables();

				if (m_bParseDecodeData) 
				{
					DecodeMSRData objDecodeData = new DecodeMSRData();
					if (ma_nTempTrack1Data.length != 0)
					{
						objDecodeData.decodeTrack1Data(ma_strMSRTempData[0]);
					}

					if (ma_nTempTrack2Data.length != 0)
					{
						objDecodeData.decodeTrack2Data(ma_strMSRTempData[1]);
					}

					{
						m_strTitle = objDecodeData.getTitle();
						m_strSuffix = objDecodeData.getSuffix();
						m_strSurname = objDecodeData.getSurname();
						m_strFirstName = objDecodeData.getFirstName();
						m_strServiceCode = objDecodeData.getServiceCode();
					}

					{
						m_strMiddleInitial = objDecodeData.getMiddleInitial();
						m_strAccountNumber = objDecodeData.getAccountNumber();
						m_strExpirationDate = objDecodeData.getExpirationDate();
					}

					{
						ma_nTrack1DiscretionaryData = objDecodeData.getTrack1DiscretionaryData();
						ma_nTrack2DiscretionaryData = objDecodeData.getTrack2DiscretionaryData();
					}
				}

				if (!m_bTransmitSentinels)
				{
					super.ma_nTrack1Data = ma_nTempTrack1Data;
					super.ma_nTrack2Data = ma_nTempTrack2Data;
					super.ma_nTrack3Data = ma_nTempTrack3Data;
					super.ma_nTrack4Data = ma_nTempTrack4Data;
				}
				else
				{
					String strTemp;

					if (ma_nTempTrack1Data.length != 0)
					{
						strTemp = ma_strTrackSS[0];
						strTemp += new String(ma_nTempTrack1Data);
						strTemp += ma_strTrackES[0];
						ma_nTrack1Data = strTemp.getBytes();
					}
					else
						ma_nTrack1Data = ma_nTempTrack1Data;

					if (ma_nTempTrack2Data.length != 0)
					{
						strTemp = ma_strTrackSS[1];
						strTemp += new String(ma_nTempTrack2Data);
						strTemp += ma_strTrackES[1];
						ma_nTrack2Data = strTemp.getBytes();
					}
					else
						ma_nTrack2Data = ma_nTempTrack2Data;

					if (ma_nTempTrack3Data.length != 0)
					{
						strTemp = ma_strTrackSS[2];
						strTemp += new String(ma_nTempTrack3Data);
						strTemp += ma_strTrackES[2];
						ma_nTrack3Data = strTemp.getBytes();
					}
					else
						ma_nTrack3Data = ma_nTempTrack3Data;

					if (ma_nTempTrack4Data.length != 0)
					{
						strTemp = ma_strTrackSS[3];
						strTemp += new String(ma_nTempTrack4Data);
						strTemp += ma_strTrackES[3];
						ma_nTrack4Data = strTemp.getBytes();
					}
					else
						ma_nTrack4Data = ma_nTempTrack4Data;
				}
			}
		}
		cb.fireErrorEvent(objErrorEvent);
		
		// Input is cleared after delivery when the error is at the input locus or asks for a
		// clear. Every error built in this class uses both values, so this runs for each of them.
		if((objErrorEvent.getErrorLocus()==JPOS_EL_INPUT)
			|| (objErrorEvent.getErrorResponse()==JPOS_ER_CLEAR))
		{
			try
			{
				clearInput();
			}
			catch (JposException e) {}
		}
	}



	/**
	 * Packs each requested track's length into one byte of the DataEvent status, track 1 lowest.
	 * Reading tracks 1 and 2 with lengths 20 and 15 gives 20 + 15*256 = 3860. It sets the data
	 * count to 1 so fireDataEvent will deliver the event.
	 */
	void fireMSREvent()
	{
		// Track data lengths are packed one byte per track into the event status
		int iData = 0;

		if ((m_iTracksToRead & 1) != 0)
		{
			iData+=ma_nTempTrack1Data.length;
		}

		if ((m_iTracksToRead & 2) != 0)
		{
			iData+=(ma_nTempTrack2Data.length * 256);
		}

		if ((m_iTracksToRead & 4) != 0)
		{
			iData+=(ma_nTempTrack3Data.length * 65536);
		}
		if ((m_iTracksToRead & 8) != 0)
		{
			iData+=(ma_nTempTrack4Data.length * 16777216);
		}

		m_iDataCount = 1;
		addEventObject(new DataEvent(m_EventSource,iData));

		CallNotifyJposEvent();

	}



	/**
	 * DeviceEnabled can be read only while claimed; otherwise it throws JPOS_E_NOTCLAIMED.
	 */
	public boolean getDeviceEnabled() throws JposException
	{

		checkOpened();


		if (!m_bClaimed)
		{
			throw JposExceptionEx.getObject(JPOS_E_NOTCLAIMED);
		}

		return m_bDeviceEnabled;

	}



	/**
	 * Searches this instance's port-type vector by port name and returns -1 when no entry exists;
	 * a NullPointerException during the search is also reported as -1.
	 */
	private int getPortNameIndex()
	{
		try {
			int tiSize = msa_vClaimed[m_iPortType].size();
			for (int ind = 0; ind < tiSize ; ind++)
			{
				if (((PortInfo) msa_vClaimed[m_iPortType].elementAt(ind))
					.getPortName().equals(m_strPortName))
					return ind;
			}
		} catch(NullPointerException npe) {
			return -1;
		}
		return -1;
	}



	/**
	 * Queues the error event for a failed swipe and sets the state to error. Type 0 reports the
	 * first nonzero track status in track order, as an extended code if it is 201 to 204 and as a
	 * plain failure otherwise. Type 1 builds an extended code with one byte per track, track 1
	 * lowest.
	 */
	private void handleError()
	{
   Object eventObject;
		m_iState = JPOS_S_ERROR;

		int statuscode=0;

		if(m_iErrorReportingType == 0)
		{
			int i=0;
			int temp;

			if(ma_iMSRTempStatus[0] != 0)
			{
				temp = ma_iMSRTempStatus[0];
			}
			else if (ma_iMSRTempStatus[1] != 0)
			{
				temp = ma_iMSRTempStatus[1];
			}
			else if (ma_iMSRTempStatus[2] != 0)
			{
				temp = ma_iMSRTempStatus[2];
			}
			else if (ma_iMSRTempStatus[3] != 0)
			{
				temp = ma_iMSRTempStatus[3];
			} else {
				temp = 0;
			}

			switch(temp)
			{
				case 201:
				case 202:
				case 203:
				case 204:
					eventObject = new ErrorEvent(m_EventSource,
												 JPOS_E_EXTENDED,
												 temp,
												 JPOS_EL_INPUT,
												 JPOS_ER_CLEAR);
					break;
				default:
					eventObject = new ErrorEvent(m_EventSource,
												 JPOS_E_FAILURE,
												 0,
												 JPOS_EL_INPUT,
												 JPOS_ER_CLEAR);
			}
		}
		else
		{
			// When decoding is on, a failed decode replaces that track's byte with the decode
			// code: 111 for track 1, 28416 for track 2. Tracks with nonzero status are not
			// decoded, so their status byte is kept.
			if(m_bParseDecodeData)
			{
				int iCheckTrack1 = 0;
				int iCheckTrack2 = 0;

				DecodeMSRData objDecodeData = new DecodeMSRData();

				if (ma_nTempTrack1Data.length != 0 && ma_iMSRTempStatus[0] == 0)
					iCheckTrack1 = objDecodeData.decodeTrack1Data(ma_strMSRTempData[0]);
				if (ma_nTempTrack2Data.length != 0 && ma_iMSRTempStatus[1] == 0)
					iCheckTrack2 = objDecodeData.decodeTrack2Data(ma_strMSRTempData[1]);

				if((iCheckTrack1 != JPOS_SUCCESS) || (iCheckTrack2 != JPOS_SUCCESS))
				{
					switch(iCheckTrack1)
					{
						case 8011:
						case 8012:
						case 8013:
							statuscode = 111;
							break;

						default:
							statuscode = ma_iMSRTempStatus[0];
					}

					switch(iCheckTrack2)
					{
						case 8006:
						case 8011:
						case 8014:
						case 8015:
							statuscode += 28416;
							break;

						default:
							statuscode += (ma_iMSRTempStatus[1]<<8);
					}

					statuscode += (ma_iMSRTempStatus[2]<<16);
					statuscode += (ma_iMSRTempStatus[3]<<24);
				}
				else
				{
					statuscode = ma_iMSRTempStatus[3]*0x01000000
									+ ma_iMSRTempStatus[2]*0x00010000
									+ ma_iMSRTempStatus[1]*0x00000100
									+ ma_iMSRTempStatus[0]*0x00000001;

				}
			}
			else {
				// Without decoding, the code is the four statuses packed into bytes: statuses 0,
				// 5, 0, 0 for tracks 1 to 4 give 5*256 = 1280.
				statuscode = ma_iMSRTempStatus[3]*0x01000000
								+ ma_iMSRTempStatus[2]*0x00010000
								+ ma_iMSRTempStatus[1]*0x00000100
								+ ma_iMSRTempStatus[0];
			}

			eventObject =new ErrorEvent(m_EventSource,
				JPOS_E_EXTENDED,
				statuscode,
				JPOS_EL_INPUT,
				JPOS_ER_CLEAR);
		}

		addEventObject((ErrorEvent)eventObject);
		CallNotifyJposEvent();
	}



	/**
	 * Maps input status 2001 to online with the matching status update; every other value is
	 * treated as off or offline and reported as 2004.
	 */
	private void handlePowerStatus(int iInpStatus)
	{
		int iStatus = 2004;

		if(iInpStatus == 2001)
		{
			iStatus = 2001;
			m_iPowerState = JPOS_PS_ONLINE;
		}
		else
		{
			m_iPowerState = JPOS_PS_OFF_OFFLINE;
		}

		addEventObject(new StatusUpdateEvent(m_EventSource,iStatus));
		CallNotifyJposEvent();

	}



	/**
	 * Resets the properties to their open-time defaults, with tracks 1, 2 and 3 read (mask 7), and
	 * loads the capabilities and sentinels from MSRInfo. It needs createMSRObject to have run
	 * first, or the capabilities and sentinels are left unset.
	 */
	private void initializeOnOpen()
	{

		m_bParseDecodeData = true;
		m_bDecodeData = true;
		m_bAutoDisable = false;
		m_bDataEventEnabled = false;
		m_bTransmitSentinels = false;
		m_iTracksToRead = (1 | 2 | 4);
		m_iErrorReportingType = 0;
		m_iDataCount = 0;
		m_iState = JPOS_S_IDLE;
		m_bClaimed = false;
		m_bFreezeEvents = false;

		initializeTempVariables();
		initializeVariables();

		if(m_MSRInfo != null)
		{
			m_bCapISO = m_MSRInfo.getCapISO();
			m_bCapJISOne = m_MSRInfo.getCapJISOne();
			m_bCapJISTwo = m_MSRInfo.getCapJISTwo();
			m_iCapPowerReporting = m_MSRInfo.getCapPowerReporting();
			m_strPhysicalDeviceDescription = m_MSRInfo.getPhysicalDeviceDescription();
			m_strPhysicalDeviceName = m_MSRInfo.getPhysicalDeviceName();
			m_bCapTransmitSentinels = m_MSRInfo.getCapTransmitSentinels();

			ma_strTrackSS[0] = m_MSRInfo.getMSRTrack1StartSentinel();
			ma_strTrackSS[1] = m_MSRInfo.getMSRTrack2StartSentinel();
			ma_strTrackSS[2] = m_MSRInfo.getMSRTrack3StartSentinel();
			ma_strTrackSS[3] = m_MSRInfo.getMSRTrack4StartSentinel();

			ma_strTrackES[0] = m_MSRInfo.getMSRTrack1EndSentinel();
			ma_strTrackES[1] = m_MSRInfo.getMSRTrack2EndSentinel();
			ma_strTrackES[2] = m_MSRInfo.getMSRTrack3EndSentinel();
			ma_strTrackES[3] = m_MSRInfo.getMSRTrack4EndSentinel();
		}

	}



	/**
	 * Clears the per-swipe buffers: statuses are set to 111 so a track that is not reported counts
	 * as failed, and track bytes are set to empty arrays, which the length checks elsewhere rely
	 * on.
	 */
	private void initializeTempVariables()
	{

		ma_strMSRTempData = new String[4];
		ma_iMSRTempStatus[0] = 111;
		ma_iMSRTempStatus[1] = 111;
		ma_iMSRTempStatus[2] = 111;
		ma_iMSRTempStatus[3] = 111;
		ma_nTempTrack1Data = new byte[0];
		ma_nTempTrack2Data = new byte[0];
		ma_nTempTrack3Data = new byte[0];
		ma_nTempTrack4Data = new byte[0];

	}



	/**
	 * Empties every decoded and track property, so a failed or partial decode never shows data
	 * from an earlier swipe.
	 */
	private void initializeVariables()
	{

		m_strAccountNumber = "";
		m_strExpirationDate = "";
		m_strTitle = "";
		m_strFirstName = "";
		m_strMiddleInitial = "";
		m_strSurname = "";
		m_strSuffix = "";
		m_strServiceCode = "";
		ma_nTrack1DiscretionaryData = new byte[0];
		ma_nTrack2DiscretionaryData = new byte[0];
		ma_nTrack1Data = new byte[0];
		ma_nTrack2Data = new byte[0];
		ma_nTrack3Data = new byte[0];
		ma_nTrack4Data = new byte[0];

	}




  /**
   * readJSD must run before createMSRObject because it builds the class path that is instantiated.
   * A second open on the same instance throws JPOS_E_ILLEGAL before anything changes.
   */
  public synchronized void open(String logicalName, EventCallbacks cb)
    throws JposException
  {
		if (m_bOpened)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1003);
		}
		m_strLogicalName = logicalName;
		readJSD(logicalName);

	  if (!createMSRObject())
		   throw JposExceptionEx.getObject(JPOS_E_NOEXIST, "Unable to find KeylockMSRRegister class");

	  initializeOnOpen();
	  m_bCheckedClaimed = false;
	  m_bCheckedDataEventEnabled = true;

	  super.startJposEventThread(cb);
	  m_bOpened = true;


	}



	/**
	 * Reads the MSRInfo class name, the CheckDeviceEnabled flag and the port settings from the
	 * JposEntry; each property is optional and a missing or bad value keeps its default. Port
	 * types other than 0, 1 and 4 are forced to 4 (KeyBoard). An explicit PortName is read only
	 * for non-keyboard ports, and it replaces the COM1 or LPT1 default.
	 */
	private void readJSD(String strLogicalName)
	{
		String MSR_INFO = "MSRInfo";
		String PORT_TYPE = "PortType";
		String PORT_NAME = "PortName";
		String CHECK_DEVICE_ENABLED = "CheckDeviceEnabled";
		m_iPortType = 4;
		try
		{
			String logicalName = null;
			try {
				logicalName = (String) m_JposEntry.getPropertyValue("LogicalDevice");
			} catch(Exception ex) {}
			
			try {
				m_strDeviceClass = (String) m_JposEntry.getPropertyValue(MSR_INFO);
			} catch(Exception ex) {}

			try {
				String strCheckDeviceEnabled = (String) m_JposEntry.getPropertyValue(CHECK_DEVICE_ENABLED);
				m_bCheckedDeviceEnabled = Integer.parseInt(strCheckDeviceEnabled) != 0;
			} catch(Exception ex) {}

			try {
				String strPortType = (String) m_JposEntry.getPropertyValue(PORT_TYPE);
				m_iPortType = Integer.parseInt(strPortType);
				switch(m_iPortType) {
					case 0: m_strPortName = "COM1"; break;
					case 1: m_strPortName = "LPT1"; break;
					case 4: m_strPortName = "KeyBoard"; break;
					default:
						m_strPortName = "KeyBoard";
						m_iPortType = 4;
						break;
				}
			} catch(Exception ex) {
				m_strPortName = "KeyBoard";
			}

			if(m_iPortType != 4) {
				try {
					m_strPortName = (String) m_JposEntry.getPropertyValue(PORT_NAME);
				} catch(Exception ex) {}
			}
		} catch(Exception ex) {
			return;
		}

		m_strDeviceClasspath = DEVICE_CLASSPATH.concat(".").concat(m_strDeviceClass);

		return;
	}



	/**
	 * Disables the device if it is enabled, drops pending data and every queued event, frees the
	 * shared port entry, and disconnects the register. An unclaimed caller gets JPOS_E_ILLEGAL.
	 */
	public synchronized void release() throws JposException
	{

		checkOpened();

		if (!m_bClaimed)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1004);
		}
		if (m_bDeviceEnabled)
		{
			setDeviceEnabled(false);
		}

		m_vDataQ.removeAllElements();
		m_JposEventQueue.clearAll();
		m_iDataCount = 0;



		int ind = getPortNameIndex();

		if (ind != -1)
		{
			((PortInfo) msa_vClaimed[m_iPortType].elementAt(ind)).setClaimed(false);
		}

		m_bClaimed = false;
		m_MSRRegister.disconnect();
	}



	/**
	 * Callbacks run only on an actual change and only when AutoDisable is switched off.
	 */
	public synchronized void setAutoDisable(boolean bAutoDisable)  throws JposException
	{
		checkOpened();

		if (m_bAutoDisable != bAutoDisable)
		{
			m_bAutoDisable = bAutoDisable;
			if (bAutoDisable==false)
			{
				super.callNotify();
			}
		}

	}



	/**
	 * Notification runs only when the value actually changes; setting the same value again does
	 * nothing.
	 */
	public synchronized void setDataEventEnabled(boolean bDataEventEnabled)
		throws JposException
	{

		checkOpened();

		if (m_bDataEventEnabled != bDataEventEnabled)
		{
			m_bDataEventEnabled = bDataEventEnabled;
			CallNotifyJposEvent();
		}

	}



	/**
	 * DecodeData is fixed: after the open check, any set attempt throws JPOS_E_ILLEGAL.
	 */
	public synchronized void setDecodeData(boolean bDecodeData)
		throws JposException
	{

		checkOpened();

		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);

	}



	/**
	 * The claim checks match clearInput. Enabling registers this service as a listener on the
	 * register and, with power notification on, queues an online status update. Disabling removes
	 * the listener and sets the power state to unknown. A listener failure is rethrown and leaves
	 * the enabled flag unchanged.
	 */
	public synchronized void setDeviceEnabled(boolean bDeviceEnabled)
		throws JposException
	{

		checkOpened();
		int pi = getPortNameIndex();
		
		if ((!m_bClaimed) && (pi != -1))
		{
			if(((PortInfo) msa_vClaimed[m_iPortType].elementAt(pi)).getClaimed())
			{
				throw JposExceptionEx.getObject(JPOS_E_CLAIMED);
			}
		}
		if (!m_bClaimed)
		{
			throw JposExceptionEx.getObject(JPOS_E_NOTCLAIMED);
		}
		if (bDeviceEnabled == m_bDeviceEnabled)
		{
			return ;
		}
		if (m_MSRRegister == null)
		{
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		if (bDeviceEnabled)
		{
			try
			{
				m_MSRRegister.addListener(DEVICE_TYPE, this);
			}
			catch(JposException je)
			{
				System.err.println("addListener failed.");
				throw je ;
			}

			m_bDeviceEnabled = true;
			if (m_iPowerNotify == JPOS_PN_ENABLED) {
				m_iPowerState = JPOS_PS_ONLINE;
				addEventObject(new StatusUpdateEvent(m_EventSource,
						JPOS_SUE_POWER_ONLINE));
			}

		}
		else
		{
			try
			{
				m_MSRRegister.removeListener(DEVICE_TYPE, this);
			}
			catch(JposException ex1)
			{
				System.err.println("removeListener failed.");
				throw ex1;
			}
			m_bDeviceEnabled = false;
			m_iPowerState = JPOS_PS_UNKNOWN;
		}
		CallNotifyJposEvent();
	}



	public synchronized void setErrorReportingType(int iErrorReportingType)
		throws JposException
	{

		checkOpened();

		switch(iErrorReportingType)
		{

			case 0:
			case 1:
				break;
			default:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}
		m_iErrorReportingType = iErrorReportingType;

	}



	public synchronized void setParseDecodeData(boolean bParseDecodeData)
		throws JposException
	{

		checkOpened();
		m_bParseDecodeData = bParseDecodeData;

	}



	/**
	 * Accepts a four-bit mask from 1 to 15, stores it, and passes a three-bit mask to the
	 * register. With JIS-II support the track-4 bit moves into the third bit: 9 (tracks 1 and 4)
	 * becomes 1 | 4 = 5; without it, 9 becomes 1.
	 */
	public synchronized void setTracksToRead(int iTracksToRead)
		throws JposException
	{
		int iData = 0;
		checkOpened();

		if (((iTracksToRead < 1) || (iTracksToRead > 15)))
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}
		else
		{
			m_iTracksToRead = iTracksToRead;
		}

		iData = iTracksToRead;
		// With JIS-II support, the track 4 bit is passed to the register as the third track
		if (!m_bCapJISTwo)
		{
			iData = iTracksToRead & 0x07;
		}
		else
		{
			iData = (iTracksToRead & 0x07) | ((iTracksToRead & 0x08) >> 1);
		}

		m_MSRRegister.setTracksToRead(iData);

	}



	/**
	 * True is refused when the device cannot transmit sentinels; false is always accepted.
	 */
	public synchronized void setTransmitSentinels(boolean bTransmitSentinels) throws JposException
	{

		checkOpened();

		if((bTransmitSentinels)&&(!m_bCapTransmitSentinels))
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Device does not support transmit sentinels");
		}

		m_bTransmitSentinels = bTransmitSentinels;

	}



}
