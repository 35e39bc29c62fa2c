/*
 * Runs once in the background to position a slip for the owning MICR service. After a 10 ms pause
 * it writes the owner's validation data, first marking the paired printer as positioning when the
 * owner has a validation device. It then calls slipPositioned on the owner and polls the ASB
 * value. At the end it releases the write lock and sets the stop flag, except when the write
 * fails, which returns before both.
 */
package jp.co.calvanor.jpos152.micr;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.ptr.BasePrinterService;
import jp.co.calvanor.jposcommon.EpsonJposThread;

public class SelectSlipThread extends EpsonJposThread {

	/************************************************
	 *
	 * Instance Fields
	 *
	 ************************************************/

	protected BaseMICRService m_owner = null;

	/************************************************
	 *
	 * Constructor
	 *
	 ************************************************/

	public SelectSlipThread(BaseMICRService owner) {
		m_owner = owner;
	}

	/************************************************
	 *
	 * Class Methods
	 *
	 ************************************************/

	// start the thread's activity

	protected void threadAction() {

		try {
			Thread.sleep(10);
		} catch (Exception ie) {
		}

		IComm comm = m_owner.m_BaseCommPort;
		BasePrinterService slipDevice;
		// With auto-eject on and the cover open, nothing is written; only the unlock and the stop
		// flag below run.
		if (m_owner.m_bAutoEject && m_owner.m_bCoverOpen)
			;
		else {
			slipDevice = (BasePrinterService) comm.getPairDevice();
			if (m_owner.m_bCapValidationDevice && slipDevice != null)
				slipDevice.setSlipPositioningFlag(true);
			try {
				comm.writeData(m_owner, m_owner.m_ValidationData.getBytes(), 1);
			} catch (CommControlException ce) {
				// The positioning flag is reset on failure so the paired printer is not left
				// marked.
				if (m_owner.m_bCapValidationDevice && slipDevice != null)
					slipDevice.setSlipPositioningFlag(false);
				return;
			}
			m_owner.slipPositioned();
			long loopTime = System.currentTimeMillis();
			// wait up to 4 seconds for the slip status bits to clear
			do {
				try {
					Thread.sleep(5L);
				} catch (InterruptedException e) {
				}
			} while ((m_owner.m_InputControl.getASBData() & 3) != 0 && System.currentTimeMillis() - loopTime < 4000L);
		}

		try {
			comm.unlockWriteData(m_owner);
		} catch (CommControlException e) {
		}
		m_bStopThread = true;
	}
}
