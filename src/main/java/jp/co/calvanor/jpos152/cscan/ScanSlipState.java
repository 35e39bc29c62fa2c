/*
 * Holds slip-path and scan-status flags decoded from printer status, and offers boolean checks
 * that combine them for insertion, removal and scan decisions. setASB decodes an integer status
 * word, setASBEx an extended status byte and setScanState a response packet. Every access is
 * synchronized on this object. The two received flags record that an extended status or a scan
 * response has come in. They stay set until resetASBEx, resetScanState or reset clears them.
 */
package jp.co.calvanor.jpos152.cscan;

public class ScanSlipState {
	protected boolean m_bCheckAtBOF;
	protected boolean m_bCheckAtTOF;
	protected boolean m_bSelectSlp;
	protected boolean m_bStandbySlp;
	protected boolean m_bSelectValid;
	protected boolean m_bCheckEject;

	protected boolean m_bSlipSide1;
	protected boolean m_bScanMode;
	protected boolean m_bPreScan;
	protected boolean m_bBinary;

	protected boolean m_bScanStateFlag;
	protected boolean m_bASBExFlag;
	
	public ScanSlipState() {
		m_bCheckAtBOF = false;
		m_bCheckAtTOF = false;
		m_bSelectSlp = false;
		m_bStandbySlp = false;
		m_bSelectValid = false;
		m_bCheckEject = false;
		
		m_bSlipSide1 = true;
		m_bScanMode = false;
		m_bPreScan = false;
		m_bBinary = false;
		
		m_bScanStateFlag = false;
		m_bASBExFlag = false;
	}

	public synchronized boolean checkPreScanResult() {
		return m_bPreScan;
	}

	public synchronized boolean checkScanMode() {
		return m_bScanMode;
	}
	
	public synchronized boolean checkSendByte() {
		return m_bBinary;
	}

	public synchronized boolean checkWaitInsert() {
		return (m_bSelectSlp && !m_bStandbySlp && !m_bCheckAtTOF);
	}

	/**
	 * Example: an ASB of 0 sets both position flags, so this returns true; it is also true
	 * whenever the eject flag is clear.
	 */
	public synchronized boolean detectSlip() {
		return (m_bCheckAtTOF || m_bCheckAtBOF || !m_bCheckEject);
	}
	
	/**
	 * This is the exact negation of readyBeginRemoval.
	 */
	public synchronized boolean isEmpty() {
		return !(m_bSelectSlp && m_bStandbySlp);
	}

	public synchronized boolean isReceiveASBEx() {
		return m_bASBExFlag;
	}

	public synchronized boolean isReceiveScanState() {
		return m_bScanStateFlag;
	}

	public synchronized boolean isSlipSide1() {
		return m_bSlipSide1;
	}
	
	public synchronized boolean readyBeginInsertion() {
		return !m_bSelectSlp;
	}

	public synchronized boolean readyBeginRemoval() {
		return (m_bSelectSlp && m_bStandbySlp);
	}

	public synchronized boolean readyEndInsertion() {
		return (!m_bSelectSlp && m_bCheckAtTOF && m_bCheckAtBOF && !m_bStandbySlp);
	}

	public synchronized boolean readyEndRemoval() {
		return !m_bSelectSlp;
	}

	public synchronized void reset() {
		m_bCheckAtBOF = false;
		m_bCheckAtTOF = false;
		m_bSelectSlp = false;
		m_bStandbySlp = false;
		m_bSelectValid = false;
		m_bCheckEject = false;
		
		m_bScanMode = false;
		m_bPreScan = false;
		m_bBinary = false;
		
		m_bSlipSide1 = true;
		m_bScanStateFlag = false;
		m_bASBExFlag = false;
	}
	
	public synchronized void resetASBEx() {
		m_bASBExFlag = false;
	}
	
	public synchronized void resetScanState() {
		m_bScanMode = false;
		m_bPreScan = false;
		m_bBinary = false;
		m_bScanStateFlag = false;
	}
	
	public synchronized boolean selectSlip() {
		return m_bSelectSlp;
	}
	
	/**
	 * Every bit except eject is active-low. A clear bit sets the flag. Example: 0x6000 clears
	 * AtBOF and AtTOF but sets select, standby and select-valid. Eject is the one bit where a set
	 * 0x40 sets m_bCheckEject.
	 */
	public synchronized void setASB(int iASB) {
		if ((iASB & 0x4000) != 0) {	// AtBOF
			m_bCheckAtBOF = false;
		} else {
			m_bCheckAtBOF = true;
		}
		
		if ((iASB & 0x2000) != 0) {	// AtTOF
			m_bCheckAtTOF = false;
		} else {
			m_bCheckAtTOF = true;
		}
		
		if ((iASB & 0x1) != 0) {	// Select
			m_bSelectSlp = false;
		} else {
			m_bSelectSlp = true;
		}

		if ((iASB & 0x2) != 0) {	// Standby
			m_bStandbySlp = false;
		} else {
			m_bStandbySlp = true;
		}

		if ((iASB & 0x4) != 0) {	// Select Valid
			m_bSelectValid = false;
		} else {
			m_bSelectValid = true;
		}
		
		if ((iASB & 0x40) != 0) {	// Eject
			m_bCheckEject = true;
		} else {
			m_bCheckEject = false;
		}
	}
	
	/**
	 * Only bit 0x20 is read, and the received flag is set whatever the value is.
	 */
	public synchronized void setASBEx(byte bASBEx) {
		if ((bASBEx & 0x20) != 0) {	// Side
			m_bSlipSide1 = false;
		} else {
			m_bSlipSide1 = true;
		}
		
		m_bASBExFlag = true;
	}

	public synchronized void setScanState(byte[] byStat) {
		// Packets shorter than four bytes leave every flag, including the received flag,
		// unchanged; byte 1 selects the response kind.
		if (byStat.length < 4) {
			return;
		}
		
		switch(byStat[1]) {
		case ':':	// Scan Mode
			// Scan mode is on only when bit 0x40 is set and 0x04 is clear in byte 2: 0x40 gives
			// true, 0x44 gives false.
			m_bScanMode = ((byStat[2] & 0x44) == 0x40);
			m_bScanStateFlag = true;
			break;

		case '>':	// Send Interface Information
			int i=0;
			for (i=0; i<byStat.length; i++) {
				if (byStat[i] == 0x1f) {	// Data Separator
					break;
				}
			}
			// If no 0x1f separator is found, i equals the length and this exits without setting
			// the received flag. Two bytes must follow the separator.
			if ((i+2) >= byStat.length) {
				break;
			}
			
			// Binary mode needs the ASCII characters '4' then '8' right after the separator;
			// anything else clears it.
			if ((byStat[i+1] == '4') && (byStat[i+2] == '8')) {	// 4,8
				m_bBinary = true;
			} else {
				m_bBinary = false;
			}
			m_bScanStateFlag = true;
			break;
		case '@':	// Pre Scan Mode
			m_bPreScan = ((byStat[5] & 0x40) == 0x40);
			m_bScanStateFlag = true;
			break;
		default:
			break;
		}
	}
}
