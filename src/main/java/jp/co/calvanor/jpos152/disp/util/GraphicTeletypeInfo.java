package jp.co.calvanor.jpos152.disp.util;

import java.util.Vector;

/**
 *
 *  Display Image Information
 *
 */

public class GraphicTeletypeInfo {

	  // Cursor position (row position)
	  private int m_iRowPosition;

	  // Cursor position (column position)
	  private int m_iColumnPosition;

	  // Number of rows displayable in one scene
	  private int m_iRows;

	  // Number of columns displayable in one scene
	  private int m_iColumns;
	  
	  // Number of rows of the current View Port
	  private int m_iViewportRows;

	  // Number of columns of the current View Port
	  private int m_iViewportColumns;
	  
	  // Character attribute (bright blink blink reverse)
	  // 0 = Bright
	  // 1 = Half-tone
	  // 2 = Blink bright
	  // 3 = Blink 1/2 lightness
	  // 4 = Reverse
	  private int m_iAttribute = 0;
	  
	  // Data to be returned to an application
	  private Vector m_vDisplayData;
	  
	  // Data within the LogicalWindow (data drawn in the ViewPort)
	  private Vector m_vLogicalWindowData = new Vector(0);

	// Image data of actual display (bitmap)
	private byte[] ma_byteViewData = new byte[0];

	/**
    * Gets attribute.
    *
    * @return Attribute acquired
    * <BR>			 0 = Bright
    * <BR>			 1 = Half-tone
    * <BR>			 2 = Blink bright
    * <BR>			 3 = Blink 1/2 lightness
    * <BR>			 4 = Reverse
    */
	public int getAttribute() {
		return m_iAttribute;
	}
	
	/**
    * Get data which should display next (text).
    *
    * @param bOption true to return all remaining display data at once
    * @return Data for display. If there is no data, null is returned.
    */
	public Vector getNextTeletype(boolean bOption) {
	
		// setData must be called before this, because m_vDisplayData has no initial value.
		if(m_vDisplayData.size() == 0){
			return null;
		}else{
			CharacterElement   objElement;			// Object for acquiring original data
			Vector			   vToSendToApp = new Vector(0);	// Container for sending to application
			boolean 		   bPrinted = false;		// Whether a character was printed actually

			// If parameter is true
			if(bOption == true){
				// Hand over the whole display data as it is.
				// The logical window data is not updated here.
				vToSendToApp = m_vDisplayData;
				// The display data should be emptied
				m_vDisplayData = new Vector(0);
				
				// Returns the same Vector that was passed to setData, and no CharacterElement is
				// added to the logical window data in this mode.
				return vToSendToApp;
				
			}else{
				// If the parameter is false
				do{
					// Take the element from the top
					objElement = (CharacterElement)m_vDisplayData.elementAt(0);
					// Delete the element which has been taken out
					m_vDisplayData.removeElementAt(0);
					
					// Only elements within the output range (ViewPort) are returned to the application
					if(objElement.m_iStartRow >= m_iRowPosition && objElement.m_iStartColumn >= m_iColumnPosition){
						// The element must fit entirely inside the ViewPort. Example: row position
						// 0 and 2 ViewPort rows; an element at row 1 with height 1 ends at 2 and
						// is kept, while height 2 ends at 3 and is skipped.
						if((objElement.m_iStartRow + objElement.getCharHeight() ) <= (m_iRowPosition + m_iViewportRows) && (objElement.m_iStartColumn + objElement.getCharWidth()) <= (m_iColumnPosition + m_iViewportColumns)){
							// Stop after the last element
							if(m_vDisplayData.size() == 0){
								// Taking the last element ends the loop even if it is a carriage
								// return or line feed.
								bPrinted = true;
							}
							// A carriage return is neither drawn nor moves the rows
							if(objElement.ma_byteData[0] != (byte)13){
								// If it's a line feed
								if(isLineFeed(objElement)){
									// A row is updated in case a line feed is received
									updateRowPosition(objElement);
								}else{
								    // Only drawn characters are kept for refresh. Carriage returns
								    // and line feeds go to the application only.
								    m_vLogicalWindowData.addElement(objElement);
								    bPrinted = true;
								}
							}
							// Add the element for sending to an application
							vToSendToApp.addElement(objElement);
						}
					}
				} while (bPrinted == false && m_vDisplayData.size() > 0);
				
				// Holds every in-range element taken in this call, in order, ending with the first
				// drawn character.
				return vToSendToApp;
			}
		}		
	}
	
	/**
    * Periodical refresh data acquisition.
    *
    * @return Data to be drawn
    */	
	public byte[] getRefreshBytes(){
		// Returns the array given to setRefreshBytes itself, not a copy.
		return ma_byteViewData;
	}
	
	public Vector getRefreshData(){
	   	
		// This is the live Vector, so later line feeds shift and remove its elements.
		return m_vLogicalWindowData;
	}
   
	/**
	 * <P>Checks if a specified character is a line feed code or not.
	 */
	protected boolean isLineFeed(CharacterElement objElement){
		boolean bResult = false;
		
		// Expects ma_byteData to hold at least one byte.
		if(objElement.ma_byteData[0] == (byte)0x0a){
			bResult = true;
		}else{
			// The line feed may also be placed in the third byte of the data
			try{
				// Data shorter than three bytes throws here, and the catch turns that into false.
				if(objElement.ma_byteData[2] == (byte)0x0a){
					bResult = true;
				}
			}catch(Exception e){
				bResult = false;
			}
		}
		return bResult;
	}
	
	/**
    * Set attribute.
    *
    * @param attribute Set attribute
    * <BR>			 0 = Bright
    * <BR>			 1 = Half-tone
    * <BR>			 2 = Blink bright
    * <BR>			 3 = Blink 1/2 lightness
    * <BR>			 4 = Reverse
    */
	public void setAttribute(int attribute) {
		m_iAttribute = attribute;
	}
	
	/**
	 * <P>Sets character data.
	 *
	 * @param vData	Data
	 */
	public void setData(Vector vData) {
		// Stored without copying. getNextTeletype removes elements from this Vector, so the
		// caller's Vector is emptied as it is read.
		m_vDisplayData = vData;
	}
	
	/**
	 *  <P>Set starting cursor position of a logical view (print intial position).
	 *
	 * @param iRow  Cursor position (row)
	 * @param iColumn Cursor position (column)
	 */
	public void setLogicalWindowPosition(int iRow, int iColumn){
		// This offset is used both for the bounds check in getNextTeletype and for indexing in
		// setWindowData, so it must be set before setWindowData.
		m_iRowPosition = iRow;
		m_iColumnPosition = iColumn;
	}
	
	/**
	 * <P>Sets image information bitmap.
	 *
	 * @param bData Image information bitmap
	 */
	public void setRefreshBytes( byte[] bData){
		ma_byteViewData = bData;
	}
	
	/**
	 *  <P>Sets view-port size (size of a scope to draw).
	 *
	 * @param iRow  Number of rows
	 * @param iColumn Number of columns
	 */
	public void setViewportSize(int iRow, int iColumn) {
		// Must be set before setWindowData, which only walks this many rows and columns.
		m_iViewportRows = iRow;				// Number of rows
		m_iViewportColumns = iColumn;		// Number of columns
	}
	
	/**
	 * <P>Sets image information.
	 * <BR>		Set number of rows, columns of logical window, information of character elements in logical windows.
	 * 
	 * @param iRows  Number of rows
	 * @param iColumns Number of columns
	 * @param elements Information of character elements
	 */
	public void setWindowData(int iRows, int iColumns, CharacterElement[][] elements) {
		
		m_iRows = iRows;	// Number of rows
		m_iColumns = iColumns;	// Number of columns
		int iRow;
		int iColumn;

		// Only the data within the rectangle of the ViewPort
		for(iRow = 0; iRow < m_iViewportRows; iRow++){
			// elements needs at least m_iRowPosition + m_iViewportRows rows and m_iColumnPosition
			// + m_iViewportColumns columns, or indexing throws. Results are appended to the
			// existing data without clearing it.
			for(iColumn = 0; iColumn < m_iViewportColumns; iColumn++){
				
				// Element at the ViewPort position of the logical window
				CharacterElement element = elements[(iRow + m_iRowPosition)][(iColumn + m_iColumnPosition)];
				
				// Only elements with a single NUL byte mean that no display data is present,
				// so space data is registered as well.
				if(!(element.ma_byteData.length == 1 && element.ma_byteData[0] == (byte)0x00)){
					// A copy is stored so that later row shifts do not change the caller's array.
					m_vLogicalWindowData.addElement(new CharacterElement(element)); 
				}
			}
		}
	}
	
	/**
	 * <P>Advances the rows of the logical window data by the line spacing of a received line feed.
	 */
	protected void updateRowPosition(CharacterElement element){
		
		// Initial
		int iElementMaxSize = m_vLogicalWindowData.size();
		// Every stored element moves down by the line spacing of the received line feed.
		int iAddSpace = element.m_iLineSpacing;
		Vector vIncompleteData = new Vector(0);
		
		// Specific operation for a line feed.
		// Increase the line spacing of all elements, and cleanse those which cannot be drawn
		for(int i = 0; i < iElementMaxSize; i++){
			
			// Advance the start row.
			((CharacterElement)(m_vLogicalWindowData.elementAt(i))).updateStartRow(iAddSpace);
			
			// Example: with 4 ViewPort rows, an element at row 3 moved by a spacing of 1 reaches
			// row 4 and is removed.
			if(((CharacterElement)(m_vLogicalWindowData.elementAt(i))).m_iStartRow >= (m_iRowPosition + m_iViewportRows)){	// If it hits the maximum
				// Delete the data
				m_vLogicalWindowData.removeElementAt(i);
				
				// Reduce the index because the size decreased
				i--;
				// Update the size
				iElementMaxSize = m_vLogicalWindowData.size();
			}
		}
	}
} // end of GraphicTeleTypeInfo
