package jp.co.calvanor.jpos152.ptr.util;

import jpos.POSPrinterConst;

//----------------------------------------------------------------------------
/**
 *	This class is the base class of the printer status class.
 */
//----------------------------------------------------------------------------
public class BasePrinterCondition implements PrinterCondition {
	//
	// Common status
	//
	// Cover Open status.
	private boolean m_bCoverOpen;
	// OffLine status.
	private boolean m_bOffLine;
	// Paper-feeding status.
	private boolean m_bPaperFeed;
	// Mechanical Error status.
	private boolean m_bMechanicalError;
	// Auto Cutter Error status.
	private boolean m_bAutoCutterError;
	// Auto Recoverable Error status.
	private boolean m_bRecoverableError;
	// UnRecoverable Error status.
	private boolean m_bUnRecoverableError;

	//
	// Station status
	//
	// R-EmptyStatus status.
	private boolean m_bRecEmpty;
	// J-Empty status.
	private boolean m_bJrnEmpty;
	// Slip select status.
	private boolean m_bSlipSelect;
	// Slip Insertion standby status.
	private boolean m_bSlipStandby;

	//
	// Internal status
	//
	// Original status (does not use the property) of the actual power supply.
	private boolean m_bActualPowerOff;
	// Original status of the virtual power supply.
	private boolean m_bPowerOff;
	// Cartridge Removed status.
	private boolean m_bInkRemoved;
	// Cartridge Nearend status.
	private boolean m_bInkEnd;
	// Cartridge Cleaning status.
	private boolean m_bInkCleaning;
	// The status of the pending data clear.
	private boolean m_bClearBuffer;
	// ASB data.
	private int m_iASB;
	// Abort status.
	private boolean m_bMustPowerOff;

	/** ASB Journal Paper Empty flag */
	private static final int JOURNAL_EMPTY_FLAG = 0x00000400;
	/** ASB Receipt Paper Empty flag */
	private static final int RECEIPT_EMPTY_FLAG = 0x00000800;
	/** ASB Slip Select flag */
	private static final int SLIP_SELECT = 0x00000001;
	/** ASB Slip Standby flag */
	private static final int SLIP_NOTREADY_FLAG = 0x00000002;
	/** ASB Recoverable Error flag */
	private static final int RECOVERABLE_ERROR = 0x00400000;
	/** ASB UnRecoverable Error flag */
	private static final int UNRECOVERABLE_ERROR = 0x00200000;
	/** ASB Auto Cutter Error flag */
	private static final int AUTOCUTTER_ERROR = 0x00080000;
	/** ASB Mechanical Error flag */
	private static final int MECHANICAL_ERROR = 0x00040000;
	/** ASB Auto feed flag */
	private static final int PAPER_FEED_FLAG = 0x40000000;
	/** ASB Cover Open flag */
	private static final int COVEROPEN_FLAG = 0x20000000;
	/** ASB offline flag */
	private static final int OFFLINE_FLAG = 0x08000000;


	//----------------------------------------------------------------------------
	//
	// Function name  : BasePrinterCondition
	//
	// Description    : Constructor of BasePrinterCondition.
	//
	// Arguments      : none
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	public BasePrinterCondition() {
		//
		// The default value is set.
		//
		// Cover Open status.
		// > OPOS_PTR_COVER_CLOSED
		m_bCoverOpen = false;
		// OffLine status.
		// > OPOS_PTR_ONLINE
		m_bOffLine = false;
		// Paper-feeding status.
		// > OPOS_PTR_PF_IDLE
		m_bPaperFeed = false;
		// Mechanical Error status.
		// > false.
		m_bMechanicalError = false;
		// Auto Cutter Error status.
		// > false.
		m_bAutoCutterError = false;
		// Auto Recoverable Error status.
		// > false.
		m_bRecoverableError = false;
		// UnRecoverable Error status.
		// > false.
		m_bUnRecoverableError = false;
		// R-EmptyStatus status.
		// > false;
		m_bRecEmpty = false;
		// J-Empty status.
		// > false.
		m_bJrnEmpty = false;
		// Slip select status.
		// > false.
		m_bSlipSelect = false;
		// Slip Insertion standby status.
		// > false.
		m_bSlipStandby = false;
		// Original status (does not use the property) of the actual power supply.
		// > false.
		m_bActualPowerOff = false;
		// Original status (does not use the property) of the virtual power supply.
		// > false.
		m_bPowerOff = false;

		// Cartridge Removed status.
		// > false.
		m_bInkRemoved = false;
		// Cartridge Nearend status.
		// > false.
		m_bInkEnd = false;
		// Cartridge Cleaning status.
		// > false.
		m_bInkCleaning = false;
		// The status of the pending data clear.
		// > false.
		m_bClearBuffer = false;
		// ASB data.
		// > -1.
		m_iASB = -1;
		// Abort status.
		// > false.
		m_bMustPowerOff = false;
	}
	

	//----------------------------------------------------------------------------
	//
	// Function name  : checkCustom1InkASB
	//
	// Description    : The ASB state is analyzed and it is checked on the information on 
	//					the ink cartridge of PS ESC Busy Option A.
	//
	// Arguments      : iASB :	The ASB to analyze.
	//
	// Return Value   : Cartridge information.
	//					1	:	Removed		(bit 0x08 of the high byte)
	//					2	:	Ink end		(bit 0x02 of the low byte)
	//					8	:	Cleaning	(bit 0x20 of the high byte)
	//					4	:	Normal		(bit 0x01 of the low byte)
	//					0	:	None of the above.
	//
	//----------------------------------------------------------------------------
	protected int checkCustom1InkASB( int iASB ) {
		final int RECEIPT_REMOVED = 0x08;
		final int RECEIPT_INK_END = 0x02;
		final int RECEIPT_CLEANING = 0x20;
		final int RECEIPT_NORMAL = 0x01;

		int iNotReady = 0;
		boolean bNear = false;

		// Receipt Cartridge
		boolean bRecCover=false;
		boolean bRecNormal=false;
		boolean bRecNear=false;
		boolean bRecError=false;

		int iRecASB = (iASB & 0xff00) >> 8;
		int iReCartrendge = (iASB & 0x00ff);

		if ((iRecASB & RECEIPT_REMOVED) !=0 ) {
			bRecCover = true;
		}
		if ((iReCartrendge & RECEIPT_INK_END) !=0 ) {
			bRecNear = true;
		}
		if ((iRecASB & RECEIPT_CLEANING) !=0 ) {
			bRecError = true;
		}
		if ((iReCartrendge & RECEIPT_NORMAL) !=0 ) {
			bRecNormal = true;
		}
		if (bRecCover || bRecNear || bRecNormal || bRecError) {
			iNotReady |= 1;
		}

		if (bRecCover) {
			return 1;
		}
		else if (bRecNear) {
			return 2;
		}
		else if (bRecError) {
			return 8;
		}
		else if (bRecNormal) {
			return 4;
		}

		return 0;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : checkError
	//
	// Description    : Regarding the information of status, error numbers and
	//					an JavaPOS error message are confirmed.
	//
	// Arguments      : station			:	Station information.
	//										JOURNAL		: 1
	//										RECEIPT		: 2
	//										SLIP		: 4
	//					&error_code		:	The error code of JavaPOS.
	//					&error_msg		:	The error message of JavaPOS.
	//
	// Return Value   : The inside error code.
	//
	//----------------------------------------------------------------------------
	synchronized public int checkError( int station, int[] error_code, String[] error_msg ) {
		return checkError( station, error_code, error_msg, 1 );
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : checkError
	//
	// Description    : Regarding the information of status, error numbers and 
	//					an JavaPOS error message are confirmed.
	//
	// Arguments      : station			:	Station information.
	//										JOURNAL		: 1
	//										RECEIPT		: 2
	//										SLIP		: 4
	//					&error_code		:	The error code of JavaPOS.
	//					&error_msg		:	The error message of JavaPOS.
	//					type			:	Call check.(The currently unused)
	//
	// Return Value   : The inside error code.
	//
	//----------------------------------------------------------------------------
	synchronized public int checkError( int station, int[] error_code, String[] error_msg, int type ) {
		int inside_code = 0;

		// No ASB has been received yet.
		if( m_iASB == -1 ) {
			return inside_code;
		}

		//
		// Check the printer errors in the following priority.
		//
		if( m_bActualPowerOff ) {
			inside_code = 107;
			error_code[0] = 5006;
			error_msg[0] = "The printer is disconnected or is not powered on.";
		}
		else if( m_bMustPowerOff ) {
			inside_code = 108;
			error_code[0] = 5008;
			error_msg[0] = "Turn off the POSPrinter";
		}
		else if( m_bPowerOff ) {
			inside_code = 108;
			error_code[0] = 5006;
			error_msg[0] = "The printer is initializing.";
		}
		else if( m_bUnRecoverableError ) {
			inside_code = 111;
			error_code[0] = 5001;
			error_msg[0] = "An unrecoverable error has occurred.";
		}
		else if( m_bMechanicalError ) {
			inside_code = 111;
			error_code[0] = 5003;
			error_msg[0] = "A mechanical error has occurred.";
		}
		else if( m_bAutoCutterError ) {
			inside_code = 111;
			error_code[0] = 5002;
			error_msg[0] = "A cutter error has occurred.";
		}
		else if( m_bInkRemoved ) {
			// Any station other than slip is reported as receipt.
			if( station == POSPrinterConst.PTR_S_SLIP ) {
				inside_code = 114;
				error_code[0] = 214;
				error_msg[0] = "A slip cartridge is removed.";
			}
			else {
				inside_code = 114;
				error_code[0] = 211;
				error_msg[0] = "A receipt cartridge is removed.";
			}
		}
		else if( m_bInkEnd ) {
			// Any station other than slip is reported as receipt.
			if( station == POSPrinterConst.PTR_S_SLIP ) {
				inside_code = 114;
				error_code[0] = 215;
				error_msg[0] = "A slip cartridge is out of ink.";
			}
			else {
				inside_code = 114;
				error_code[0] = 212;
				error_msg[0] = "A receipt cartridge is out of ink.";
			}
		}
		else if( m_bInkCleaning ) {
			// Any station other than slip is reported as receipt.
			if( station == POSPrinterConst.PTR_S_SLIP ) {
				inside_code = 114;
				error_code[0] = 216;
				error_msg[0]  = "The printer is cleaning slip-printing head.";
			}
			else {
				inside_code = 114;
				error_code[0] = 213;
				error_msg[0]  = "The printer is cleaning receipt-printing head.";
			}
		}
		else if( m_bCoverOpen ) {
			inside_code = 114;
			error_code[0] = 201;
			error_msg[0] = "The printer cover is open.";
		}
		else if( m_bRecEmpty && ( station == POSPrinterConst.PTR_S_RECEIPT ) ) {
			inside_code = 114;
			error_code[0] = 203;
			error_msg[0] = "The receipt station is out of paper.";
		}
		else if( m_bJrnEmpty && ( station == POSPrinterConst.PTR_S_JOURNAL ) ) {
			inside_code = 114;
			error_code[0] = 202;
			error_msg[0] = "The journal station is out of paper.";
		}
		else if( ( m_bSlipSelect )
			&& ( !m_bSlipStandby )
			&& ( station == POSPrinterConst.PTR_S_SLIP ) ) {
			inside_code = 114;
			error_code[0] = 204;
			error_msg[0] = "A form is not inserted in the slip station.";
		}
		else if( ( !m_bSlipSelect ) && ( station == POSPrinterConst.PTR_S_SLIP ) ) {
			inside_code = 106;
			error_code[0] = 0;
			error_msg[0] = "Invalid Mode.";
		}
		else if( m_bRecEmpty ) {
			inside_code = 114;
			error_code[0] = 203;
			error_msg[0] = "The receipt station is out of paper.";
		}
		else if( m_bJrnEmpty ) {
			inside_code = 114;
			error_code[0] = 202;
			error_msg[0] = "The journal station is out of paper.";
		}
		else if( ( m_bSlipSelect )
			&& ( !m_bSlipStandby )
			&& ( station != -1 ) ) {
			inside_code = 114;
			error_code[0] = 204;
			error_msg[0] = "A form is not inserted in the slip station.";
		}
		else if( m_bClearBuffer ) {
			inside_code = 108;
			error_code[0] = 5007;
			error_msg[0] = "The printer is being reset.";
		}
		else if( m_bPaperFeed ) {
			inside_code = 108;
			error_code[0] = 0;
			error_msg[0] = "The printer is feeding paper.";
		}
		else if( m_bRecoverableError ) {
			inside_code = 111;
			error_code[0] = 5005;
			error_msg[0] = "An auto recoverable error has occurred.";
		}
		else if( m_bOffLine ) {
			inside_code = 108;
			error_code[0] = 0;
			error_msg[0] = "The printer is offline.";
		}

		return inside_code;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : checkPrimaryInkASB
	//
	// Description    : The ASB state is analyzed and it is checked on the information on 
	//					the ink cartridge of PS ESC Busy Option A.
	//
	// Arguments      : iASB :	The ASB to analyze.
	//
	// Return Value   : Cartridge information (bits of the high byte).
	//					1	:	Removed		(0x04)
	//					2	:	Ink end		(0x02)
	//					8	:	Cleaning	(0x20)
	//					4	:	Normal		(0x01)
	//					0	:	None of the above.
	//
	//----------------------------------------------------------------------------
	protected int checkPrimaryInkASB( int iASB ) {
		final int JOURNAL_REMOVED = 0x04;
		final int JOURNAL_INK_END = 0x02;
		final int JOURNAL_CLEANING = 0x20;
		final int JOURNAL_NORMAL = 0x01;

		int iNotReady = 0;
		boolean bNear = false;

		// Journal Cartridge
		boolean bJrnCover=false;
		boolean bJrnNormal=false;
		boolean bJrnNear=false;
		boolean bJrnError=false;

		int iJrnASB = (iASB & 0xff00) >> 8;
		int iJrnCartrendge = (iASB & 0x00ff);

		if ((iJrnASB & JOURNAL_REMOVED) !=0 ) {
			bJrnCover = true;
		}
		if ((iJrnASB & JOURNAL_INK_END) !=0 ) {
			bJrnNear = true;
		}
		if ((iJrnASB & JOURNAL_CLEANING) !=0 ) {
			bJrnError = true;
		}
		if ((iJrnASB & JOURNAL_NORMAL) !=0 ) {
			bJrnNormal = true;
		}
		if ((bJrnCover)||(bJrnNear)||(bJrnError)||(bJrnNormal)) {
			iNotReady |= 1;
		}

		if (bJrnCover) {
			return 1;
		}
		else if (bJrnNear) {
			return 2;
		}
		else if (bJrnError) {
			return 8;
		}
		else if (bJrnNormal) {
			return 4;
		}

		return 0;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : getErrorString
	//
	// Description    : The JavaPOS error string is acquired.
	//
	// Arguments      : status			:	JavaPOS error.
	//					base			:	Base value.
	//
	// Return Value   : Always an empty string.
	//
	//----------------------------------------------------------------------------
	public String getErrorString( int status, int base ) {
		String err_str = "";

		return err_str;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : resetState
	//
	// Description    : The state is reset.
	//
	// Arguments      : none
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	synchronized public void resetState() {
		m_iASB = -1;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : setASB
	//
	// Description    : Set the ASB status.
	//
	// Arguments      : iASB			:	ASB data.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	synchronized public void setASB( int iASB ) {
		m_iASB = iASB;

		if( OFFLINE_FLAG == ( m_iASB & OFFLINE_FLAG ) ) {
			m_bOffLine = true;
		}
		else {
			m_bOffLine = false;
		}
		if( COVEROPEN_FLAG == ( m_iASB & COVEROPEN_FLAG ) ) {
			m_bCoverOpen = true;
		}
		else {
			m_bCoverOpen = false;
		}
		if( PAPER_FEED_FLAG == ( m_iASB & PAPER_FEED_FLAG ) ) {
			m_bPaperFeed = true;
		}
		else {
			m_bPaperFeed = false;
		}
		if( MECHANICAL_ERROR == ( m_iASB & MECHANICAL_ERROR ) ) {
			m_bMechanicalError = true;
		}
		else {
			m_bMechanicalError = false;
		}
		if( AUTOCUTTER_ERROR == ( m_iASB & AUTOCUTTER_ERROR ) ) {
			m_bAutoCutterError = true;
		}
		else {
			m_bAutoCutterError = false;
		}
		if( RECOVERABLE_ERROR == ( m_iASB & RECOVERABLE_ERROR ) ) {
			m_bRecoverableError = true;
		}
		else {
			m_bRecoverableError = false;
		}
		if( UNRECOVERABLE_ERROR == ( m_iASB & UNRECOVERABLE_ERROR ) ) {
			m_bUnRecoverableError = true;
		}
		else {
			m_bUnRecoverableError = false;
		}
		if( JOURNAL_EMPTY_FLAG == ( m_iASB & JOURNAL_EMPTY_FLAG ) ) {
			m_bJrnEmpty = true;
		}
		else {
			m_bJrnEmpty = false;
		}
		if( RECEIPT_EMPTY_FLAG == ( m_iASB & RECEIPT_EMPTY_FLAG ) ) {
			m_bRecEmpty = true;
		}
		else {
			m_bRecEmpty = false;
		}
		if( SLIP_SELECT == ( m_iASB & SLIP_SELECT ) ) {
			m_bSlipSelect = false;
		}
		else {
			m_bSlipSelect = true;
		}
		if( SLIP_NOTREADY_FLAG == ( m_iASB & SLIP_NOTREADY_FLAG ) ) {
			m_bSlipStandby = false;
		}
		else {
			m_bSlipStandby = true;
		}
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : setASBEx
	//
	// Description    : Extended ASB analysis.
	//					*Not implemented in this class.
	//
	// Arguments      : iASB : ASB data.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	synchronized public void setASBEx( int iASB ) {
		return;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : setASBInk
	//
	// Description    : The ASB state is analyzed and it is checked on the information on
	//					the ink cartridge of PS ESC Busy Option A.
	//					The state is analyzed in the following statuses.
	//					Journal / Receipt Cartridge  Cartridge Cleaning
	//					Journal / Receipt Cartridge  Cartridge Removed
	//					Journal / Receipt Cartridge  Cartridge Near end
	//
	// Arguments      : iASB : ASB data.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	synchronized public void setASBInk( int iASB ) {
		int step = checkPrimaryInkASB( iASB );
		int step2 = checkCustom1InkASB( iASB );

		if( ( step == 1 ) || ( step2 == 1 ) ) {
			m_bInkRemoved = true;
			m_bInkEnd = true;
			m_bInkCleaning = false;
		}
		else if( ( step == 2 ) || ( step2 == 2 ) ) {
			m_bInkRemoved = false;
			m_bInkEnd = true;
			m_bInkCleaning = false;
		}
		else if( ( step == 8 ) || ( step2 == 8 ) ) {
			m_bInkRemoved = false;
			m_bInkEnd = false;
			m_bInkCleaning = true;
		}
		else {
			m_bInkRemoved = false;
			m_bInkEnd = false;
			m_bInkCleaning = false;
		}
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : setClearBuffer
	//
	// Description    : According to values whether to delete the print buffer, 
	//					the internal field is changed.
	//					When the clear ends, the abort status is reset too.
	//
	// Arguments      : clear_buffer	:	The status of the pending data clear.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	synchronized public void setClearBuffer( boolean clear_buffer ) {
		m_bClearBuffer = clear_buffer;
		if( !clear_buffer ) {
			m_bMustPowerOff = false;
		}
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : setPower
	//
	// Description    : Contents of the DirectIo command are analyzed and 
	//					the power supply state is changed.
	//
	// Arguments      : data			:	The data given to DirectIo.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	synchronized public void setPower( byte[] data ) {
		if( ( null == data ) || ( data.length < 2 ) ) {
			m_bActualPowerOff = false;
			m_bPowerOff = false;
			m_bClearBuffer = false;
			m_bMustPowerOff = false;
			return;
		}

		if( ( ';' == data[0] ) && ( '0' == data[1] ) ) {
			//
			// POWER OFF
			//
			m_bActualPowerOff = true;
			m_bClearBuffer = false;
			m_bMustPowerOff = false;
		}
		else if( ( ';' == data[0] ) && ( '1' == data[1] ) ) {
			//
			// POWER ON
			//
			m_bActualPowerOff = false;
			m_bPowerOff = true;
		}
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : stopReset
	//
	// Description    : Abort is notified.
	//
	// Arguments      : none
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	synchronized public void stopReset() {
		m_bMustPowerOff = true;
	}
}
