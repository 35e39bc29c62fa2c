package jp.co.calvanor.jpos152.ptr;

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

public class AsyncThread extends EpsonJposThread implements IAsyncThread {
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

	private void fireErrorEvent(int p_iErrorStation, int p_iErrorCode, int p_iErrorCodeExtended,
			String p_strErrorString) {
		try {
			Thread.sleep(50);
		} catch (Exception e) {
		}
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
				} catch (Exception e) {}
				if (super.m_bStopThread) {
					return;
				}
			} while (true);
		}
		if ((ev.getErrorResponse() == JposConst.JPOS_ER_CLEAR) || (m_bClearEvent == true)) {
			m_bClearData = true;
		}
	}

	private void fireOutputCompleteEvent(int p_iOutputID) {
		OutputCompleteEvent ev = new OutputCompleteEvent(m_EventSource, p_iOutputID);
		// call fireEvent method
		m_owner.addEventObject(ev);
	}

	public synchronized void getErrorResponse(boolean p_bClearEvent) {
		m_bGetErrorResponse = true;
		m_bClearEvent = p_bClearEvent;
		this.notify();
	}

	public void setEventSource(BaseControl p_EventSource) {
		m_EventSource = p_EventSource;
	}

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
		// if FlagWhenIdle is set, it fire the idle StatusUpdateEvent.
		if (m_owner.m_bFlagWhenIdle == true) {
			if ((((CommonService) m_owner).getState() == JposConst.JPOS_S_IDLE) && (m_owner.m_bIdleEvent == false)) {
				m_owner.m_bIdleEvent = true;
				StatusUpdateEvent ev = new StatusUpdateEvent(m_EventSource, POSPrinterConst.PTR_SUE_IDLE);
				// call fireEvent method
				m_owner.addEventObject(ev);
			}
		}
		try {
			// if the DeviceEnabled is true, get data from AsyncData.
			if (m_owner.getDeviceEnabled() == false) {
				synchronized (this) {
					try {
						wait(10);
					} catch (Exception e) {
					}
				}
				return;
			}
		} catch (Exception e) {
			return;
		}

		// get output data
		OutputInfo wInfo = m_owner.m_AsyncData.getOutputInfo();
		// if outputInfo is null, it return.
		if (wInfo == null) {
			return;
		}
		// get outputID
		int wOutputID = wInfo.getOutputID();

		// initial member
		m_bClearData = false;

		// invalid mode
		if ((m_owner.m_iCurrentStation == POSPrinterConst.PTR_S_SLIP)
				&& (wInfo.getStation() != POSPrinterConst.PTR_S_SLIP)) {
			fireErrorEvent(wInfo.getStation(), JposConst.JPOS_E_ILLEGAL, 0, "Invalid mode");
			// invalid mode
		} else if ((m_owner.m_iCurrentStation != POSPrinterConst.PTR_S_SLIP)
				&& (wInfo.getStation() == POSPrinterConst.PTR_S_SLIP)) {
			fireErrorEvent(wInfo.getStation(), JposConst.JPOS_E_ILLEGAL, 0, "Invalid mode");
			// check error
		} else {

			// store ErrorCode returned from checkError method.
			int[] wiarErrorCodeExtended = { 0 };

			// store error string returned from checkError method.
			String[] warErrorString = { new String() };

			// get the printer status. and if error status is detected, fire the
			// Error event.
			int wiErrorCode = m_owner.m_ErrorCheck.checkError(wInfo.getStation(), wiarErrorCodeExtended,
					warErrorString, 1);
			if (wiErrorCode != JposConst.JPOS_SUCCESS) {
				fireErrorEvent(wInfo.getStation(), wiErrorCode, wiarErrorCodeExtended[0], warErrorString[0]);
			} else {
				// output data
				try {
					m_owner.m_OutputData.output(wInfo, true, m_owner.m_iCurrentStation);
					fireOutputCompleteEvent(wOutputID);
					m_bClearData = true;
				} catch (JposException e) {
					fireErrorEvent(wInfo.getStation(), e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage());
				}
			}
		}
		// clear data of printer
		if (m_bClearData) {
			int iState = JposConst.JPOS_S_IDLE;
			synchronized (m_owner.m_AsyncData) {
				m_owner.m_AsyncData.removeAt(wOutputID);
				if (m_owner.m_AsyncData.getSize() == 0) {
					iState = JposConst.JPOS_S_IDLE;
				} else {
					iState = JposConst.JPOS_S_BUSY;
				}
			}
			// the AsncData size is over 0, it change the state of Printer to
			// POS_S_BUSY.
			m_owner.setState(iState);
			m_owner.m_iErrorLevel = 1;
			m_owner.m_strErrorString = "";
		} else {
			m_owner.m_AsyncData.resetPendingCount();
		}
	}
}
