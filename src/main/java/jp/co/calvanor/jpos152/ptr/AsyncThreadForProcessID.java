package jp.co.calvanor.jpos152.ptr;

import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

public class AsyncThreadForProcessID extends EpsonJposThread implements IAsyncThread {
	private BasePrinterService m_owner; // BasePrinterService
	private BaseControl m_EventSource = null; // the eventsorce of event
	private volatile boolean m_bClearData = false; // flag which clear position
													// data of Printer
	private volatile boolean m_bGetErrorResponse = false; // flag which observe
															// that
															// printer_can get
															// the ErrorResponse
	private volatile boolean m_bClearEvent = false; // flag which observe that
													// ErrorEvent clear
	protected Vector m_vPendingDataInfo = new Vector(0); // Vector which control
															// the processID
															// for compare
															// with last
															// responseID
	protected int m_iLastOutputID = 0;

	/**
	 * <p>
	 * check completed
	 * </p>
	 */
	private void checkCompleted() {
		int wLastResponse = m_owner.m_TransmitResponse.getLastResponseID();
		synchronized (m_vPendingDataInfo) {
			// Pending data's processID is compared with last responseID.
			// When processID is less than the response, the OutputCompleteEvent
			// is fired.
			PendingDataInfo wPendingData;
			for (int exam = 0; exam < m_vPendingDataInfo.size(); exam++) {
				// PendingData Read
				wPendingData = (PendingDataInfo) m_vPendingDataInfo.elementAt(exam);
				if (wLastResponse >= wPendingData.m_iProcessID) {
					// set the lastOutputID
					m_iLastOutputID = wPendingData.m_iOutputID;
					// The OutputCompleteEvent's outputID
					fireOutputCompleteEvent(wPendingData.m_iOutputID);
					// remove PendingDataElement
					m_vPendingDataInfo.removeElementAt(exam);
					exam--;
					m_owner.m_AsyncData.removeAt(wPendingData.m_iOutputID);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * <p>
	 * fire the error event
	 * </p>
	 * 
	 * @param p_iErrorStation
	 * @param p_iErrorCode
	 * @param p_iErrorCodeExtended
	 * @param p_strErrorString
	 * @param p_iOutputID
	 */
	private void fireErrorEvent(int p_iErrorStation, int p_iErrorCode, int p_iErrorCodeExtended,
			String p_strErrorString, int p_iOutputID) {
		if (m_owner.m_AsyncData.getSize() == 0) {
			m_vPendingDataInfo.removeAllElements();
			m_owner.m_AsyncData.resetPendingCount();
			return;
		}
		try {
			Thread.sleep(50);
		} catch (Exception e) {
		}
		// fire OutputCompleteEvent for data already answered
		checkCompleted();
		if (m_iLastOutputID >= p_iOutputID) {
			return;
		}
		m_vPendingDataInfo.removeAllElements();
		m_owner.m_AsyncData.resetPendingCount();
		m_owner.m_iAsyncErrorStation = p_iErrorStation;

		// set the error level
		if (p_iErrorCodeExtended == 5001) {
			m_owner.m_iAsyncErrorLevel = 3;
		} else {
			m_owner.m_iAsyncErrorLevel = 2;
		}
		// set the error string
		m_owner.m_strAsyncErrorString = p_strErrorString;

		// change the state of Printer to POS_S_ERROR
		m_owner.setState(JposConst.JPOS_S_ERROR);

		// initial flag
		m_bGetErrorResponse = false;
		m_bClearEvent = false;

		// create the ErrorEvent object
		ErrorEvent ev = new ErrorEvent(m_EventSource, p_iErrorCode, p_iErrorCodeExtended, JposConst.JPOS_EL_OUTPUT,
				JposConst.JPOS_ER_RETRY);

		// call fireEvent method
		m_owner.addEventObject(ev);

		// wait until the error response is received or the thread is stopped.
		synchronized (this) {
			do {
				if (m_bGetErrorResponse == true) {
					break;
				}
				try {
					wait();
				} catch (Exception e) {
				}
				if (super.m_bStopThread) {
					return;
				}
			} while (true);
		}
		if ((ev.getErrorResponse() == JposConst.JPOS_ER_CLEAR) || (m_bClearEvent == true)) {
			int iState;
			synchronized (m_owner.m_AsyncData) {
				m_owner.m_AsyncData.removeAt(p_iOutputID);
				if (m_owner.m_AsyncData.getSize() == 0) {
					iState = JposConst.JPOS_S_IDLE;
				} else {
					iState = JposConst.JPOS_S_BUSY;
				}
			}
			m_owner.setState(iState);
			m_owner.m_iErrorLevel = 1;
			m_owner.m_strErrorString = "";
		}
	}

	/**
	 * <p>
	 * fire OutputCompleteEvent
	 * </p>
	 */
	private void fireOutputCompleteEvent(int p_iOutputID) {
		if (((CommonService) m_owner).getState() == JposConst.JPOS_S_ERROR) {
			m_owner.setState(JposConst.JPOS_S_BUSY);
			m_owner.m_iErrorLevel = 1;
			m_owner.m_strErrorString = "";
		}

		OutputCompleteEvent ev = new OutputCompleteEvent(m_EventSource, p_iOutputID);
		m_owner.addEventObject(ev);
	}

	/**
	 * <p>
	 * the method for checking the errorResponse.
	 * </p>
	 */
	public synchronized void getErrorResponse(boolean p_bClearEvent) {
		m_bGetErrorResponse = true;
		m_bClearEvent = p_bClearEvent;
		this.notify();
	}

	public void setEventSource(BaseControl p_EventSource) {
		m_EventSource = p_EventSource;
	}

	/**
	 * <p>
	 * Set up the service that is associated with this thread.
	 * </p>
	 * 
	 * @param p_owner the service that is associated with this thread
	 */
	public void setService(BasePrinterService p_owner) {
		m_owner = p_owner;
	}

	public void stopThread() {
		super.stopThread(5000L);
		m_owner = null;
	}

	/**
	 * thread contents
	 */
	public void threadAction() {
		if (m_owner.m_AsyncData.getSize() == 0) {
			m_owner.setState(JposConst.JPOS_S_IDLE);
		}
		// if FlagWhenIdle is set, it fire the idle StatusUpdateEvent.
		if (m_owner.m_bFlagWhenIdle == true) {
			if ((((CommonService) m_owner).getState() == JposConst.JPOS_S_IDLE) && (m_owner.m_bIdleEvent == false)) {
				m_owner.m_bIdleEvent = true;
				StatusUpdateEvent ev = new StatusUpdateEvent(m_EventSource, POSPrinterConst.PTR_SUE_IDLE);
				// call fireEvent method
				m_owner.addEventObject(ev);
			}
		}
		OutputInfo wInfo = null;
		try {
			// if the DeviceEnabled is true, get data from AsyncData.
			if ((m_owner.getDeviceEnabled() == false)
					|| ((m_owner.m_AsyncData.getSize() != 0)
							&& (((m_owner.m_AsyncData.getSize() >= m_owner.m_AsyncData.getMaxPendingSize())
									&& (m_owner.m_AsyncData.getMaxPendingSize() <= m_owner.m_AsyncData.getPendingCount()))
									|| ((m_owner.m_AsyncData.getSize() < m_owner.m_AsyncData.getMaxPendingSize()) && (m_owner.m_AsyncData
											.getSize() <= m_owner.m_AsyncData.getPendingCount()))))) {
				synchronized (this) {
					try {
						wait(10);
					} catch (Exception e) {
					}
					// if pending data exists, wait for its completion.
					if (m_vPendingDataInfo.size() > 0) {
						waitCompleted();
					}
				}
				return;
			}
			// get output data
			wInfo = m_owner.m_AsyncData.getOutputInfo();
		} catch (Exception e) {
			return;
		}
		// if output data is null, it return.
		if (wInfo == null) {
			return;
		}

		// invalid mode
		if ((m_owner.m_iCurrentStation == POSPrinterConst.PTR_S_SLIP)
				&& (wInfo.getStation() != POSPrinterConst.PTR_S_SLIP)) {
			if (m_owner.m_AsyncData.getPendingCount() == 1) {
				fireErrorEvent(wInfo.getStation(), JposConst.JPOS_E_ILLEGAL, 0, "Invalid mode", wInfo
						.getOutputID());
			}
			return;
			// invalid mode
		} else if ((m_owner.m_iCurrentStation != POSPrinterConst.PTR_S_SLIP)
				&& (wInfo.getStation() == POSPrinterConst.PTR_S_SLIP)) {
			if (m_owner.m_AsyncData.getPendingCount() == 1) {
				fireErrorEvent(wInfo.getStation(), JposConst.JPOS_E_ILLEGAL, 0, "Invalid mode", wInfo
						.getOutputID());
			}
			return;
		}
		// initial member
		m_bClearData = false;
		// store ErrorCode returned from checkError method.
		int[] wiarErrorCodeExtended = { 0 };
		// store error string returned from checkError method.
		String[] warErrorString = { new String() };
		// get the printer status. and if error status is detected, fire the
		// Error event.
		int wiErrorCode = m_owner.m_ErrorCheck.checkError(wInfo.getStation(), wiarErrorCodeExtended, warErrorString,
				1);
		if (wiErrorCode != JposConst.JPOS_SUCCESS) {
			if (m_owner.m_AsyncData.getPendingCount() == 1) {
				fireErrorEvent(wInfo.getStation(), wiErrorCode, wiarErrorCodeExtended[0], warErrorString[0], wInfo
						.getOutputID());
			} else if (m_owner.m_AsyncData.getPendingCount() > 1) {
				PendingDataInfo wTempPendingDataInfo = null;
				wTempPendingDataInfo = (PendingDataInfo) m_vPendingDataInfo.firstElement();
				fireErrorEvent(wTempPendingDataInfo.m_iStation, wiErrorCode, wiarErrorCodeExtended[0],
						warErrorString[0], wTempPendingDataInfo.m_iOutputID);
			}
		} else {
			// output data
			try {
				if ((m_vPendingDataInfo.size() != 0)
						&& (m_owner.m_TransmitResponse.getLastResponseID() >= ((PendingDataInfo) m_vPendingDataInfo
								.firstElement()).m_iProcessID)) {
					checkCompleted();
				}
				int iProcessID = m_owner.m_OutputData.output(wInfo, false, m_owner.m_iCurrentStation);
				synchronized (m_vPendingDataInfo) {

					if (m_iLastOutputID < wInfo.getOutputID()) {
						PendingDataInfo wPendingDataInfo = new PendingDataInfo();
						wPendingDataInfo.m_iProcessID = iProcessID;
						wPendingDataInfo.m_iOutputID = wInfo.getOutputID();
						wPendingDataInfo.m_iStation = wInfo.getStation();
						wPendingDataInfo.m_lTimeout = m_owner.m_OutputData.getTimeout();
						m_vPendingDataInfo.addElement(wPendingDataInfo);
					}
				}
				if ((m_owner.m_AsyncData.getPendingCount() == m_owner.m_AsyncData.getMaxPendingSize())
						|| (m_owner.m_AsyncData.getSize() == m_owner.m_AsyncData.getPendingCount())) {
					waitCompleted();
				}
			} catch (JposException e) {
				if (m_owner.m_AsyncData.getPendingCount() == 1) {
					fireErrorEvent(wInfo.getStation(), e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage(),
							wInfo.getOutputID());
				} else if (m_owner.m_AsyncData.getPendingCount() > 1) {
					checkCompleted();
					PendingDataInfo wTempPendingDataInfo = null;
					wTempPendingDataInfo = (PendingDataInfo) m_vPendingDataInfo.firstElement();
					fireErrorEvent(wTempPendingDataInfo.m_iStation, e.getErrorCode(), e.getErrorCodeExtended(), e
							.getMessage(), wTempPendingDataInfo.m_iOutputID);
				}
			}
		}
	}

	/**
	 * <p>
	 * wait for waitResponseID call.
	 * </p>
	 */
	private void waitCompleted() {
		PendingDataInfo wPendingDataInfo = null;
		synchronized (m_vPendingDataInfo) {
			if (m_vPendingDataInfo.size() == 0) {
				return;
			}
			wPendingDataInfo = (PendingDataInfo) m_vPendingDataInfo.firstElement();
		}
		// wait until timeout
		int[] processID = { wPendingDataInfo.m_iProcessID };
		int res = m_owner.m_TransmitResponse.waitResponseIDforAsync(processID, wPendingDataInfo.m_lTimeout);
		int[] iECE = { 0 };
		String[] erMsg = { new String() };
		if (res != 3) { // the response is not completed
			res = m_owner.m_ErrorCheck.checkError(wPendingDataInfo.m_iStation, iECE, erMsg, 1);
			// DLE EOT Support
			if (wPendingDataInfo.m_iStation == POSPrinterConst.PTR_S_SLIP && iECE[0] == 0xCC
					&& m_owner.m_PrinterInfo.getSupportDLE_DC4()) {
				m_owner.sendBufferClearForUSB(true);
				m_owner.m_bPrintingSlip = false;
			}
			// DLE EOT Support Finish
			if (res != JposConst.JPOS_SUCCESS) {
				// if error is detected, the printer fire the error event.
				fireErrorEvent(wPendingDataInfo.m_iStation, res, iECE[0], erMsg[0], wPendingDataInfo.m_iOutputID);
			} else {
				// no error status is detected, fire the failure error event.
				fireErrorEvent(wPendingDataInfo.m_iStation, JposConst.JPOS_E_FAILURE, 0, "", wPendingDataInfo.m_iOutputID);
			}
			// if transmit response is success, check completed.
		} else {
			checkCompleted();
		}
	}
}
