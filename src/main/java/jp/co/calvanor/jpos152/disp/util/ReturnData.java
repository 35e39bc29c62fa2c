package jp.co.calvanor.jpos152.disp.util;

import jp.co.calvanor.jpos152.util.ByteArrayForDisplay;

/**
 * <P>Return Data in EscapeSequenceCommand class basic command analysis process
 */
public class ReturnData {
	
	/**
	 * Cursor column position
	 */
	public int m_iCursorColumn = 0;
	/**
	 * Cursor row position
	 */
	public int m_iCursorRow = 0;
	/**
	 * Data to send
	 */
	public ByteArrayForDisplay ma_byteData = null;

	/**
	 * Class constructor
	 *  Initialize property
	 * @param data: Result data
	 * @param iColumn: Cursor column position
	 * @param iRow: Cursor row position
	 */
	public ReturnData(ByteArrayForDisplay data, int iColumn, int iRow){
		// The buffer is stored without copying, so the append methods add to the caller's
		// ByteArrayForDisplay. If data is null, those methods throw.
		ma_byteData = data;
		m_iCursorColumn = iColumn;
		m_iCursorRow = iRow;
	}
	
	public void append( byte byteData ){
		ma_byteData.append( byteData );
	}

	public void append( byte[] byteData ){
		ma_byteData.append( byteData );
	}

	public void append( int intData ){
		ma_byteData.append( intData );
	}
}
