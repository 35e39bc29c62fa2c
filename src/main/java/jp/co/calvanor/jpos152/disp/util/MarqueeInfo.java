/*
 * Precomputes the frames of a horizontally scrolling marquee for a line display and hands them out
 * one call at a time. After setWindowData and setViewportSize fix the logical window and viewport
 * sizes, setMarqueeOutput lays the logical window's cells into one viewport-sized frame per
 * logical column. It then inserts code page, kanji and optional bold or reverse commands through
 * addCodePageBytes, and wraps each viewport row in cursor-move and overwrite commands through
 * setbyteMarqueeOutput. getNextMarqueeOutput walks m_iIndex through those frames and raises
 * isFinish when it wraps to the first frame. A direction change, handled by checkReverseMarquee,
 * can keep the old frames and replay them backward from m_byteMarqueeOutputBackData before the new
 * frames take over.
 */
package jp.co.calvanor.jpos152.disp.util;

import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.ByteArrayForDisplay;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

/**
 * setWindowData and setViewportSize must be called before setMarqueeOutput, since the frame arrays
 * are sized from their fields. setMarqueeOutput must run before any getter, since the frame store
 * stays null until then.
 */
public class MarqueeInfo implements LineDisplayConst,
		JposConst,EpsonExtendedConst{
	
	/**
	 * Viewport size; each frame holds m_iViewportRows rows of m_iViewportColumns cells.
	 */
	protected int m_iViewportRows;
	protected int m_iViewportColumns;
	/**
	 * Logical window size; m_iColumns also sets how many frames are built, one per scroll step.
	 */
	protected int m_iRows;
	protected int m_iColumns;

	/**
	 * Any value above zero makes the code page passes add kanji or Chinese select and release
	 * commands.
	 */
	protected int m_iSupportKanji;
	
	// 0: walk, 1: place
	protected int m_iMarqueeFormat=0;
	// 0: none, 1: up, 2: down, 3: left, 4: right
	protected int m_iMarqueeType=0;
	/**
	 * Zero-based viewport origin; setbyteMarqueeOutput adds 1 when it writes these into the
	 * cursor-move command.
	 */
	protected int m_iRowPosition;
	protected int m_iColumnPosition;
	/**
	 * Copy of the viewport row count, used by setbyteMarqueeOutput as the number of rows per
	 * frame.
	 */
	protected int iHeight;
	/**
	 * Index of the next frame getNextMarqueeOutput will return.
	 */
	protected int m_iIndex;
	/**
	 * Index of the frame last returned, which getNowMarqueeOutput repeats.
	 */
	protected int m_iNowIndex;
	/**
	 * Finished command stream for each frame, indexed by frame.
	 */
	protected byte[][] m_byteMarqueeOutputData;
	/**
	 * Working cell bytes indexed [frame][viewport row], into which command bytes are inserted
	 * before the rows are assembled.
	 */
	protected ByteArrayForDisplay[][] m_byteMarqueeOutput;
	/**
	 * Old frames replayed in reverse after a direction change; read only while m_bGoBackMarquee is
	 * true.
	 */
	protected byte[][] m_byteMarqueeOutputBackData;
	
	/**
	 * Set when the last frame has been handed out and the index has wrapped to zero.
	 */
	protected boolean m_bFinish=false;
	/**
	 * When false, bold and reverse commands are neither inserted into frames nor appended after
	 * them.
	 */
	protected boolean m_bStyleChange=false;
	/**
	 * True while frames come from m_byteMarqueeOutputBackData and m_iIndex counts down.
	 */
	protected boolean m_bGoBackMarquee=false;

	/**
	 * Logical window cells indexed [row][column], kept from the last setMarqueeOutput call.
	 */
	protected CellData[][] m_LogicalWindowData;
	
	/**
	 * Inserts code page bytes before every cell of every frame row, without checking whether the
	 * code page changed. When kanji support is on, kanji or Chinese select and release commands go
	 * in as well. indexKanji counts the bytes already inserted in the row, so i3+indexKanji is the
	 * current position of the cell.
	 */
	protected void addCharStyleBytes(int[][][] iCodePage,int iKanji[][][],
			boolean bBoldMode[][][],boolean bReverseMode[][][]){
		
		
		int innerRows=m_iViewportRows;
		int innerColumns=m_iViewportColumns;
		int indexKanji=-1;
		byte[] data;
		boolean bKanji=false;
		
		for(int x=0;x<m_iColumns;x++){
			indexKanji=0;
			bKanji=false;
			
			for (int i2 = 0; i2 < innerRows; i2++) {
				indexKanji=0;
				for (int i3 = 0; i3 < innerColumns; i3++) {
					data=getCodePageBytes(iCodePage[x][i2][i3]);
					
					if(m_iSupportKanji>0){
						
						// Code page 6 appends the kanji select after the code page bytes, and 7
						// and 8 append the Chinese select. Any other page prepends both release
						// commands, but only when leaving a kanji run or at the start of a row.
						switch(iCodePage[x][i2][i3]){
							//漢字モード
							case 6:
								//i3 == 0のときも対応
								if(!bKanji||i3==0){
									data=ByteData.jointByte(data, DisplayCommand.KANJI_SELECT_MODE);
									bKanji=true;
								}
								break;
								//中国語モード
							case 7:
							case 8:
								data=ByteData.jointByte(data, DisplayCommand.CHINESE_SELECT_MODE);
								bKanji=true;
								break;
							default:
								//i3 == 0のときも対応
								if(bKanji||i3==0){
									data=ByteData.jointByte(DisplayCommand.KANJI_RELEASE_MODE, data);
									data=ByteData.jointByte(DisplayCommand.CHINESE_RELEASE_MODE, data);
									bKanji=false;
								}
								break;
						}
					}
					// Each inserted byte pushes the cell right, so indexKanji grows with it. With
					// 3 bytes in front of cell 0, cell 0 sits at 3 and the bytes for cell 1 go in
					// at 1+3.
					for (int i4 = 0; i4 < data.length; i4++){
						
						m_byteMarqueeOutput[x][i2].insert(i3+indexKanji, data[i4]);
						indexKanji++;
					}
				}
			}
		}
	}
	
	/**
	 * Walks every frame row from left to right. It inserts code page commands only where the code
	 * page changes, and bold or reverse commands only where those attributes change. Each row is
	 * sent after its own cursor move, so at i3 == 0 the code page and, when styles are on, both
	 * attributes are always restated. index counts the bytes inserted so far in the row, so
	 * i3+index is where the current cell now sits.
	 */
	protected void addCodePageBytes(int[][][] iCodePage,int iKanji[][][],
			boolean bBoldMode[][][],boolean bReverseMode[][][]) {
		int iCpTmp=-1;
		int iRows=m_iViewportRows;
		int iColumns=m_iViewportColumns;
		byte[] data;
		boolean bKanji=false;
		boolean bRMode=false;
		boolean bPrintMode=false;
		byte[] printModeByte=new byte[0];
		byte[] reverseByte=new byte[0];
		int index=-1;
		
		for(int x=0;x<m_iColumns;x++){
			index=0;
			bKanji=false;
			bPrintMode=false;
			bRMode=false;
					
			for (int i2 = 0; i2 < iRows; i2++) {
				index=0;
				for (int i3 = 0; i3 < iColumns; i3++) {
					
					
					
					// iCpTmp carries over between rows, so the i3 == 0 test is what forces a fresh
					// code page at the start of each row.
					if((iCpTmp!=iCodePage[x][i2][i3])||i3==0){
						iCpTmp=iCodePage[x][i2][i3];
						
						data=getCodePageBytes(iCpTmp);
						if(m_iSupportKanji>0){
							// Kanji page 6 appends the kanji select after the code page bytes, and
							// 7 and 8 append the Chinese select. Other pages prepend both release
							// commands when a kanji run ends or at the start of a row.
							switch(iCodePage[x][i2][i3]){
								//漢字モード
								case 6:
									if(!bKanji||i3==0){
										data=ByteData.jointByte(data, DisplayCommand.KANJI_SELECT_MODE);
										bKanji=true;
									}
									
									
									break;
									//中国語モード
								case 7:
								case 8:
									data=ByteData.jointByte(data, DisplayCommand.CHINESE_SELECT_MODE);
										bKanji=true;
									break;
								default:
									if(bKanji||i3==0){
										data=ByteData.jointByte(DisplayCommand.KANJI_RELEASE_MODE, data);
										data=ByteData.jointByte(DisplayCommand.CHINESE_RELEASE_MODE, data);
										bKanji=false;
									}
									break;
							}
						}
							
						// Worked example: a 3-byte code page command goes in at positions 0 to 2,
						// index becomes 3 and the first cell moves to position 3.
						for (int i4 = 0; i4 < data.length; i4++){
							m_byteMarqueeOutput[x][i2].insert(i3+index, data[i4]);
							index++;
						}
							
					}
					
					// Style bytes go in after any code page bytes and before the cell. Continuing
					// the example, a bold command of b bytes leaves the first cell at position
					// 3+b.
					if(m_bStyleChange){
						if(bBoldMode[x][i2][i3]!=bPrintMode||i3==0){
							bPrintMode=bBoldMode[x][i2][i3];
							printModeByte=getBoldBytes(bPrintMode);
							for (int i4 = 0; i4 < printModeByte.length; i4++){
								m_byteMarqueeOutput[x][i2].insert(i3+index, printModeByte[i4]);
								index++;
							}
							
						}
					
						if(bReverseMode[x][i2][i3]!=bRMode||i3==0){
							bRMode=bReverseMode[x][i2][i3];
							reverseByte=getReverseBytes(bRMode);
							for (int i4 = 0; i4 < reverseByte.length; i4++){
								m_byteMarqueeOutput[x][i2].insert(i3+index, reverseByte[i4]);
								index++;
							}
						}
					}
				}
				
			}
		}
		
	  }

	/**
	 * Acts only when iNewType is the opposite of the current m_iMarqueeType. Reversing during a
	 * backward replay cancels the replay. Otherwise, an index past the viewport extent is mirrored
	 * onto the new direction's frames. An index within the extent either replays the old frames
	 * backward in walk format (0) or restarts at frame 0 in place format.
	 */
	protected void checkReverseMarquee(int iNewType){
		
		boolean bReverse=false;
		int iEndPos=0;
		int iLength=0;
		
		switch(iNewType){
			// up, reversing a down marquee
			case	1 :
				if(m_iMarqueeType==2) bReverse=true;
				// iEndPos is the viewport extent along the scroll axis and iLength the logical
				// extent; both feed the mirroring below.
				iEndPos = m_iViewportRows;
				iLength = m_iRows;
				break;
			// down, reversing an up marquee
			case	2 :
				if(m_iMarqueeType==1) bReverse=true;
				iEndPos = m_iViewportRows;
				iLength = m_iRows;
				break;
			// left, reversing a right marquee
			case	3 :
				if(m_iMarqueeType==4) bReverse=true;
				iEndPos = m_iViewportColumns;
				iLength = m_iColumns;
				break;
			// right, reversing a left marquee
			case	4 :
				if(m_iMarqueeType==3) bReverse=true;
				iEndPos = m_iViewportColumns;
				iLength = m_iColumns;
				break;
			default :
		}
		
		if(bReverse){
			// Reversing again during a replay drops the copy, and the index stays where the replay
			// reached, now counting through the rebuilt frames.
			if(m_bGoBackMarquee){
				m_byteMarqueeOutputBackData=null;
				m_bGoBackMarquee=false;
			}else{
				if(m_iIndex>iEndPos){
					// Example: 40 logical columns, a 20-column viewport and index 25. That is 5
					// frames past the edge, so the index becomes 40-5 = 35. A result of 40 or more
					// falls back to 0.
					m_iIndex=iLength - (m_iIndex - iEndPos);
					if(iLength<=m_iIndex) m_iIndex=0;
				}else{
					if(m_iMarqueeFormat==0){
						// This must run while m_byteMarqueeOutputData still holds the old
						// direction's frames, which is why setMarqueeOutput calls this method
						// before rebuilding them.
						setReverseData();
					}else{
						m_iIndex=0;
						m_iNowIndex=0;
					}
				}
			}
		}
	}
	
	

	//#####################################
	//### JavaPOS         MarqueeInfo
	//### Method          dataChanged
	//### 
	/**表示データが変更されました*/
	//#####################################
	public void dataChanged() {
		
		// Restarts at frame 0 so the next call shows the data from its start; the backward replay
		// state is left as it is.
		m_iIndex=0;
		m_iNowIndex=0;
	  }
	
	/**
	 * Returns an empty array when styles are off; otherwise returns the bold command with its
	 * on/off flag written to byte 6. The array written is the one held by the DisplayCommand
	 * field, so its flag byte reflects the latest call.
	 */
	protected byte[] getBoldBytes(boolean bBold){
		byte[] printModeCmd;
		if(!m_bStyleChange) return new byte[0];
		printModeCmd = DisplayCommand.SPECIFY_BOLD_CHAR;
		if(bBold) printModeCmd[6] = (byte) 0x01;
		else	printModeCmd[6] = (byte) 0x00;
		
		return printModeCmd;
	}

	//***********************************************************************
	//
	// protected getCodePageBytes
	//
	//***********************************************************************
	protected byte[] getCodePageBytes(int iCodePage){
		
		return DisplayCommand.getCharcterSet(iCodePage);
	}

	public byte[] getMarqueeOutputData (int i) {
		// Reads the backward replay copy while m_bGoBackMarquee is set, and the current frames
		// otherwise.
		if(m_bGoBackMarquee){
			return m_byteMarqueeOutputBackData[i];
		}else{
			return m_byteMarqueeOutputData[i];
		}
		
	}

	//#####################################
	//### 
	//### Method          getNextMarqueeOutput
	//### 
	//### Return 　　　　　バイト配列
	//#####################################
	public synchronized byte[] getNextMarqueeOutput(){
		
		// Returns the frame at m_iIndex and advances the index, then appends bold-off and
		// reverse-off commands, which are empty when styles are off. Example for a left marquee
		// over 3 logical columns: successive calls return frames 0, 1 and 2, and the third call
		// sets m_bFinish and wraps m_iIndex to 0.
		byte[] tmpData=new byte[0];
		byte[] tmpDateBoldFlag=new byte[0];
		byte[] tmpDateReverseFlag=new byte[0];
		
		
		if(m_bGoBackMarquee){
			
			
			// Backward replay decrements the index before reading. Right after setReverseData
			// moves the index from 5 to 4, the next call shows frame 3, the one before the frame
			// already on screen. This path returns early and leaves m_bFinish unchanged.
			if(m_iIndex>0){
				m_iIndex--;
				tmpData=getMarqueeOutputData(m_iIndex);
				tmpData=ByteData.jointByte(tmpDateBoldFlag, tmpData);
				m_iNowIndex=m_iIndex;
				tmpDateBoldFlag=getBoldBytes(false);
				tmpDateReverseFlag=getReverseBytes(false);
				tmpData = ByteData.jointByte(tmpData, tmpDateBoldFlag);
				tmpData = ByteData.jointByte(tmpData, tmpDateReverseFlag);
				return tmpData;
			}else{
				// Once the replay reaches frame 0, the copy is dropped and the new frames resume
				// at frame 0, with the index moving to 1 just as on the forward path.
				m_byteMarqueeOutputBackData=null;
				m_bGoBackMarquee=false;
				m_iIndex=0;
				tmpData=getMarqueeOutputData(m_iIndex);
				tmpData=ByteData.jointByte(tmpDateBoldFlag, tmpData);
				m_iNowIndex=m_iIndex;
				m_iIndex++;
				tmpDateBoldFlag=getBoldBytes(false);
				tmpDateReverseFlag=getReverseBytes(false);
			}
		}else{
			// tmpDateBoldFlag is still empty at this point, so the join adds nothing in front of
			// the frame.
			tmpData=getMarqueeOutputData(m_iIndex);
			tmpData=ByteData.jointByte(tmpDateBoldFlag, tmpData);
			m_iNowIndex=m_iIndex;
			m_iIndex++;
			tmpDateBoldFlag=getBoldBytes(false);
			tmpDateReverseFlag=getReverseBytes(false);
		}
		
		// left and right marquees step by column, up and down by row
		if (m_iMarqueeType == 3 || m_iMarqueeType == 4){
			// isFinish turns true only on the call that wraps; the next forward call clears it
			// again.
			if (m_iIndex >= m_iColumns) {
				m_bFinish = true;
				m_iIndex = 0;
			} else {
				m_bFinish = false;
			}
		}else{
		
			if (m_iIndex >= m_iRows) {
				m_bFinish = true;
				m_iIndex = 0;
			} else {
				m_bFinish = false;
			}
		}
	    // The trailing resets leave bold and reverse off after the frame, whatever the style of
	    // its last cell.
	    tmpData = ByteData.jointByte(tmpData, tmpDateBoldFlag);
		tmpData = ByteData.jointByte(tmpData, tmpDateReverseFlag);
		
		
		
		return tmpData;
	}
	
	//#####################################
	//### JavaPOS         MarqueeInfo
	//### Method          getNowMarqueeOutput
	//### 
	//### Return 　　　　　バイト配列
	//#####################################
	public synchronized byte[] getNowMarqueeOutput(){
		
		// Repeats the last frame without moving the index and without the trailing style resets,
		// reading from whichever store the replay flag currently selects.
		return getMarqueeOutputData(m_iNowIndex);
	}

	/**
	 * Same pattern as getBoldBytes, for reverse display: empty when styles are off, otherwise the
	 * DisplayCommand array with byte 6 set to 1 or 0.
	 */
	protected byte[] getReverseBytes(boolean bReverse) {
		byte[] reverseCmd;
		
		if(!m_bStyleChange) return new byte[0];
		reverseCmd = DisplayCommand.SPECIFY_REVERSE_DISPLAY;
		if(bReverse) reverseCmd[6] = (byte) 0x01;
		else	reverseCmd[6] = (byte) 0x00;
		
		return reverseCmd;
	}

	/**
	 * Alias of getNextMarqueeOutput, so each call advances the marquee.
	 */
	public byte [] getViewportData () {
		return getNextMarqueeOutput();
	  }

	/**
	 * True from the call that delivered the final frame until the next forward call.
	 */
	public boolean isFinish () {
		
		return m_bFinish;
	  }

	//***********************************************************************
	//
	// public setCharStyleEnabled
	//
	//***********************************************************************
	public void setCharStyleEnabled(boolean bSet) {
		
		// The flag is read both when frames are built and when each frame is returned. Changing it
		// after setMarqueeOutput therefore affects only the trailing resets until the frames are
		// rebuilt.
		m_bStyleChange=bSet;
	}

	//#####################################
	//### JavaPOS         MarqueeInfo
	//### Method          setMarqueeFormat
	//### 
	//### param item　 指定MarqueeFormat
	//#####################################
	public void setMarqueeFormat (int iItem) throws JposException {
		
		// When the format changes for a vertical (1, 2) or horizontal (3, 4) marquee and the index
		// is still inside the viewport extent, playback restarts from frame 0 and any backward
		// replay is cancelled. Beyond that extent the position is kept. The new format is stored
		// in every case, but the frames already built keep the old layout until setMarqueeOutput
		// runs again.
		switch(m_iMarqueeType){
			case 1:
			case 2:
				if(m_iMarqueeFormat!=iItem){
					if(m_iIndex<m_iViewportRows){
						m_iIndex=0;
						m_iNowIndex=0;
						m_bGoBackMarquee=false;
					}
				}
				break;
			case 3:
			case 4:
				if(m_iMarqueeFormat!=iItem){
					if(m_iIndex<m_iViewportColumns){
						m_iIndex=0;
						m_iNowIndex=0;
						m_bGoBackMarquee=false;
					}
				}
				break;
		}
		
		m_iMarqueeFormat = iItem;
	  }

	//#####################################
	//### 生成Marquee输出数据
	//### 
	//### 
	//### 
	//#####################################
	public void setMarqueeOutput (CellData[][] ld, int format)
		  throws JposException {
	
		
		// Builds one frame per logical column for direction 3 (left) or 4 (right), in the stored
		// walk or place format; for any other direction the frames keep their blank fill. Each
		// cell's code page, kanji flag, bold and reverse values are tracked in parallel
		// [frame][row][column] arrays, which addCodePageBytes reads afterwards.
		int iRows=m_iViewportRows;
		int iColumns=m_iViewportColumns;
		int x=0;
		int i2=0;
		int i3=0;
		
		
		int[][][] iCodePage = new int[m_iColumns][iRows][iColumns];
		int[][][] iKanjiFlag = new int[m_iColumns][iRows][iColumns];
		boolean[][][] bBoldMode = new boolean[m_iColumns][iRows][iColumns];
		boolean[][][] bReverseMode = new boolean[m_iColumns][iRows][iColumns];
		
		// Must run before m_iMarqueeType is overwritten and before the frames are rebuilt, because
		// it compares the old and new directions and may copy the old frames.
		checkReverseMarquee(format);
		m_iMarqueeType = format;
		
		
		m_LogicalWindowData=ld;
		try{
			
			// Every frame row starts as m_iViewportColumns spaces with code page 0 and no styles;
			// the layout steps below overwrite cells through setAt.
			m_byteMarqueeOutput = new ByteArrayForDisplay[m_iColumns][iRows];
			for (x = 0; x < m_iColumns; x++) {
				for (i2 = 0; i2 < iRows; i2++) {
					m_byteMarqueeOutput[x][i2] = new ByteArrayForDisplay();
					for (i3 = 0; i3 < iColumns; i3++) {
						m_byteMarqueeOutput[x][i2].append(0x20);
						iCodePage[x][i2][i3] = 0;
						iKanjiFlag[x][i2][i3] = 0;
						bBoldMode[x][i2][i3] = false;
						bReverseMode[x][i2][i3] = false;
					}
				}
			}
		
		}catch(Exception e){
				throw JposExceptionEx.getObject(111);
				
		}	
		switch(m_iMarqueeType){
		
			// left
			case 3:
				// Place format for leftward scrolling: while x is below the viewport width, frame
				// x shows logical columns 0 to x in place. After that, each frame shifts the
				// previous one left by a cell and adds logical column x at the right edge.
				if(m_iMarqueeFormat!=0){
					for (x = 0; x < m_iColumns; x++) {
						for (i2 = 0; i2 < iRows; i2++) {
							
							if(x<m_iViewportColumns){
								for (i3 = 0; i3 <= x; i3++) {
									// A flag 1 cell is blanked at first. When its flag 2 partner
									// at i3 is reached, the cell to its left is rewritten from the
									// logical data, so both halves appear together.
									if(m_LogicalWindowData[i2][i3].isKanji()==1){
										m_byteMarqueeOutput[x][i2].setAt(i3, (byte)0x20);
										bBoldMode[x][i2][i3] = false;
										bReverseMode[x][i2][i3] = false;
									}else if(m_LogicalWindowData[i2][i3].isKanji()==2&&i3>0){
										if(i3==m_iViewportColumns){
											m_byteMarqueeOutput[x][i2].setAt(i3-1, (byte)0x20);
											bBoldMode[x][i2][i3-1] = false;
											bReverseMode[x][i2][i3-1] = false;
											break;
										}else{
											m_byteMarqueeOutput[x][i2].setAt(i3-1, m_LogicalWindowData[i2][i3-1].getData());
											bBoldMode[x][i2][i3-1] = m_LogicalWindowData[i2][i3-1].isBoldMode();
											bReverseMode[x][i2][i3-1] = m_LogicalWindowData[i2][i3-1].isReverseMode();
											iCodePage[x][i2][i3-1]=m_LogicalWindowData[i2][i3-1].getCodePage();
											iKanjiFlag[x][i2][i3-1]=m_LogicalWindowData[i2][i3-1].isKanji();
											
											m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][i3].getData());
											iCodePage[x][i2][i3]=m_LogicalWindowData[i2][i3].getCodePage();
											iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][i3].isKanji();
											bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][i3].isBoldMode();
											bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][i3].isReverseMode();
										}
									}else{
										m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][i3].getData());
										iCodePage[x][i2][i3]=m_LogicalWindowData[i2][i3].getCodePage();
										iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][i3].isKanji();
										bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][i3].isBoldMode();
										bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][i3].isReverseMode();
									}
									
								}
							}else{
								// Shifts the previous frame left by one cell; the loop leaves i3
								// at iColumns-1, so the writes below target the rightmost cell.
								for (i3 = 0; i3 < iColumns-1; i3++) {
									m_byteMarqueeOutput[x][i2].setAt(i3, m_byteMarqueeOutput[x-1][i2].byteAt(i3+1));
									iCodePage[x][i2][i3]=iCodePage[x-1][i2][i3+1];
									iKanjiFlag[x][i2][i3]=iKanjiFlag[x-1][i2][i3+1];
									bBoldMode[x][i2][i3] = bBoldMode[x-1][i2][i3+1];
									bReverseMode[x][i2][i3] = bReverseMode[x-1][i2][i3+1];
								}
								// A flag 2 cell shifted into column 0 has lost its partner off the
								// left edge, so it is blanked.
								if(iKanjiFlag[x][i2][0]==2){
									m_byteMarqueeOutput[x][i2].setAt(0, (byte)0x20);
									iCodePage[x][i2][0]=0;
									iKanjiFlag[x][i2][0]=0;
									bBoldMode[x][i2][0] = false;
									bReverseMode[x][i2][0] = false;
									
								}
								// A flag 1 cell entering at the right edge has no room for its
								// partner yet, so it shows as a space.
								if(m_LogicalWindowData[i2][x].isKanji()==1){
									m_byteMarqueeOutput[x][i2].setAt(i3, (byte)0x20);
									iCodePage[x][i2][i3]=m_LogicalWindowData[i2][x].getCodePage();
									iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][x].isKanji();
									bBoldMode[x][i2][i3] = false;
									bReverseMode[x][i2][i3] = false;
								}
								// When the flag 2 partner enters, the pair is written at i3-1 and
								// i3 from logical columns x-1 and x, replacing that space.
								if(m_LogicalWindowData[i2][x].isKanji()==2&&i3>0){
									
									m_byteMarqueeOutput[x][i2].setAt(i3-1, m_LogicalWindowData[i2][x-1].getData());
									iCodePage[x][i2][i3-1]=m_LogicalWindowData[i2][x-1].getCodePage();
									iKanjiFlag[x][i2][i3-1]=m_LogicalWindowData[i2][x-1].isKanji();
									bBoldMode[x][i2][i3-1] = m_LogicalWindowData[i2][x-1].isBoldMode();
									bReverseMode[x][i2][i3-1] = m_LogicalWindowData[i2][x-1].isReverseMode();
									
									m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][x].getData());
									iCodePage[x][i2][i3]=m_LogicalWindowData[i2][x].getCodePage();
									iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][x].isKanji();
									bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][x].isBoldMode();
									bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][x].isReverseMode();
									
								}
								if(m_LogicalWindowData[i2][x].isKanji()==0){
									m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][x].getData());
									iCodePage[x][i2][i3]=m_LogicalWindowData[i2][x].getCodePage();
									iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][x].isKanji();
									bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][x].isBoldMode();
									bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][x].isReverseMode();
								}
							}
						}
					}
				}else{
					// Walk format: frame x is frame x-1 shifted left by one cell, with logical
					// column x added at the right edge, so content crosses the whole viewport.
					try{
						// first frame: the leftmost column enters at the right edge
						for (i2 = 0; i2 < iRows; i2++) {
							// Here a flag 1 cell is blanked and its kanji flag cleared, while its
							// code page is kept.
							if(m_LogicalWindowData[i2][0].isKanji()==1){
								m_byteMarqueeOutput[0][i2].setAt(iColumns-1, (byte)0x20);
								iCodePage[0][i2][iColumns-1]=m_LogicalWindowData[i2][0].getCodePage();
								iKanjiFlag[0][i2][iColumns-1]=0;
								bBoldMode[0][i2][iColumns-1] = false;
								bReverseMode[0][i2][iColumns-1] = false;
							}else{
								m_byteMarqueeOutput[0][i2].setAt(iColumns-1, m_LogicalWindowData[i2][0].getData());
								iCodePage[0][i2][iColumns-1]=m_LogicalWindowData[i2][0].getCodePage();
								iKanjiFlag[0][i2][iColumns-1]=m_LogicalWindowData[i2][0].isKanji();
								bBoldMode[0][i2][iColumns-1] = m_LogicalWindowData[i2][0].isBoldMode();
								bReverseMode[0][i2][iColumns-1] = m_LogicalWindowData[i2][0].isReverseMode();
							}
						}
						for (x = 1; x < m_iColumns; x++) {
							for (i2 = 0; i2 < iRows; i2++) {
								// As in place mode, i3 ends at iColumns-1, the right-edge cell
								// that the checks below fill.
								for (i3 = 0; i3 < iColumns-1; i3++) {
									m_byteMarqueeOutput[x][i2].setAt(i3, m_byteMarqueeOutput[x-1][i2].byteAt(i3+1));
									iCodePage[x][i2][i3]=iCodePage[x-1][i2][i3+1];
									iKanjiFlag[x][i2][i3]=iKanjiFlag[x-1][i2][i3+1];
									bBoldMode[x][i2][i3] = bBoldMode[x-1][i2][i3+1];
									bReverseMode[x][i2][i3] = bReverseMode[x-1][i2][i3+1];
								}
								if(iKanjiFlag[x][i2][0]==2){
									m_byteMarqueeOutput[x][i2].setAt(0, (byte)0x20);
									iCodePage[x][i2][0]=0;
									iKanjiFlag[x][i2][0]=0;
									bBoldMode[x][i2][0] = false;
									bReverseMode[x][i2][0] = false;
								}
								// Same kanji handling as place mode, except that a blanked flag 1
								// cell gets flag 0 instead of 1.
								if(m_LogicalWindowData[i2][x].isKanji()==1){
									m_byteMarqueeOutput[x][i2].setAt(i3, (byte)0x20);
									iCodePage[x][i2][i3]=m_LogicalWindowData[i2][x].getCodePage();
									iKanjiFlag[x][i2][i3]=0;
									bBoldMode[x][i2][i3] = false;
									bReverseMode[x][i2][i3] = false;
								}
								if(m_LogicalWindowData[i2][x].isKanji()==2&&i3>0){
									m_byteMarqueeOutput[x][i2].setAt(i3-1, m_LogicalWindowData[i2][x-1].getData());
									iCodePage[x][i2][i3-1]=m_LogicalWindowData[i2][x-1].getCodePage();
									iKanjiFlag[x][i2][i3-1]=m_LogicalWindowData[i2][x-1].isKanji();
									bBoldMode[x][i2][i3-1] = m_LogicalWindowData[i2][x-1].isBoldMode();
									bReverseMode[x][i2][i3-1] = m_LogicalWindowData[i2][x-1].isReverseMode();
									
									m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][x].getData());
									iCodePage[x][i2][i3]=m_LogicalWindowData[i2][x].getCodePage();
									iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][x].isKanji();
									bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][x].isBoldMode();
									bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][x].isReverseMode();
								}
								if(m_LogicalWindowData[i2][x].isKanji()==0){
									m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][x].getData());
									iCodePage[x][i2][i3]=m_LogicalWindowData[i2][x].getCodePage();
									iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][x].isKanji();
									bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][x].isBoldMode();
									bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][x].isReverseMode();
								}
							}
						}
					}catch(Exception e){
						throw JposExceptionEx.getObject(111);
						
					}
				}
				break;	
			// right
			case 4:
				try{
					// Rightward scrolling mirrors the left case. Cells enter at the left edge and
					// logical columns are taken from the right end (m_iColumns-1-x). The roles of
					// flags 1 and 2 swap, because the flag 2 cell arrives first.
					if(m_iMarqueeFormat!=0){
						for (x = 0; x < m_iColumns; x++) {
							for (i2 = 0; i2 < iRows; i2++) {
								
								// Place format: frame x shows the last x+1 logical columns at the
								// right end of the viewport. With 10 logical and 4 viewport
								// columns, frame 1 puts logical column 9 at viewport column 3 and
								// column 8 at column 2.
								if(x<m_iViewportColumns){
									for (i3 = 0; i3 <= x; i3++) {
										// A flag 2 cell is blanked until its flag 1 partner
										// arrives; the flag 1 branch then writes both, placing the
										// flag 2 cell one position to the right.
										if(m_LogicalWindowData[i2][m_iColumns-i3-1].isKanji()==2){
											m_byteMarqueeOutput[x][i2].setAt(iColumns-1-i3, (byte)0x20);
											iCodePage[x][i2][iColumns-1-i3]=0;
											iKanjiFlag[x][i2][iColumns-1-i3]=0;
											bBoldMode[x][i2][iColumns-1-i3] = false;
											bReverseMode[x][i2][iColumns-1-i3] = false;
										}else if(m_LogicalWindowData[i2][m_iColumns-i3-1].isKanji()==1&&i3-1>=0){
											m_byteMarqueeOutput[x][i2].setAt(iColumns-1-(i3-1), m_LogicalWindowData[i2][m_iColumns-1-(i3-1)].getData());
											iCodePage[x][i2][iColumns-1-(i3-1)]=m_LogicalWindowData[i2][m_iColumns-1-(i3-1)].getCodePage();
											iKanjiFlag[x][i2][iColumns-1-(i3-1)]=m_LogicalWindowData[i2][m_iColumns-1-(i3-1)].isKanji();
											bBoldMode[x][i2][iColumns-1-(i3-1)] = m_LogicalWindowData[i2][m_iColumns-1-(i3-1)].isBoldMode();
											bReverseMode[x][i2][iColumns-1-(i3-1)] = m_LogicalWindowData[i2][m_iColumns-1-(i3-1)].isReverseMode();
											
											m_byteMarqueeOutput[x][i2].setAt(iColumns-1-i3, m_LogicalWindowData[i2][m_iColumns-1-i3].getData());
											iCodePage[x][i2][iColumns-1-i3]=m_LogicalWindowData[i2][m_iColumns-1-i3].getCodePage();
											iKanjiFlag[x][i2][iColumns-1-i3]=m_LogicalWindowData[i2][m_iColumns-1-i3].isKanji();
											bBoldMode[x][i2][iColumns-1-i3] = m_LogicalWindowData[i2][m_iColumns-1-i3].isBoldMode();
											bReverseMode[x][i2][iColumns-1-i3] = m_LogicalWindowData[i2][m_iColumns-1-i3].isReverseMode();
										}else{
											m_byteMarqueeOutput[x][i2].setAt(iColumns-1-i3, m_LogicalWindowData[i2][m_iColumns-1-i3].getData());
											iCodePage[x][i2][iColumns-1-i3]=m_LogicalWindowData[i2][m_iColumns-1-i3].getCodePage();
											iKanjiFlag[x][i2][iColumns-1-i3]=m_LogicalWindowData[i2][m_iColumns-1-i3].isKanji();
											bBoldMode[x][i2][iColumns-1-i3] = m_LogicalWindowData[i2][m_iColumns-1-i3].isBoldMode();
											bReverseMode[x][i2][iColumns-1-i3] = m_LogicalWindowData[i2][m_iColumns-1-i3].isReverseMode();
										}
										
									}
								}else{
									// Shifts the previous frame right by one cell; the loop leaves
									// i3 at 0, so the writes below target the leftmost cell.
									for (i3 = iColumns-1; i3 > 0; i3--) {
										m_byteMarqueeOutput[x][i2].setAt(i3, m_byteMarqueeOutput[x-1][i2].byteAt(i3-1));
										iCodePage[x][i2][i3]=iCodePage[x-1][i2][i3-1];
										iKanjiFlag[x][i2][i3]=iKanjiFlag[x-1][i2][i3-1];
										bBoldMode[x][i2][i3] = bBoldMode[x-1][i2][i3-1];
										bReverseMode[x][i2][i3] = bReverseMode[x-1][i2][i3-1];
									}
									// A flag 1 cell pushed into the last column has lost its
									// partner off the right edge, so it is blanked.
									if(iKanjiFlag[x][i2][iColumns-1]==1){
										m_byteMarqueeOutput[x][i2].setAt(iColumns-1, (byte)0x20);
										iCodePage[x][i2][iColumns-1]=0;
										iKanjiFlag[x][i2][iColumns-1]=0;
										bBoldMode[x][i2][iColumns-1] = false;
										bReverseMode[x][i2][iColumns-1] = false;
									}

									// A flag 2 cell entering at the left edge shows as a space
									// until its flag 1 partner arrives in the next frame.
									if(m_LogicalWindowData[i2][m_iColumns-1-x].isKanji()==2){
										m_byteMarqueeOutput[x][i2].setAt(i3, (byte)0x20);
										iCodePage[x][i2][i3]=0;
										iKanjiFlag[x][i2][i3]=0;
										bBoldMode[x][i2][i3] = false;
										bReverseMode[x][i2][i3] = false;
									}

									// The i3+1 < iColumns test keeps the pair inside the viewport;
									// the partner comes from logical column m_iColumns-x, one to
									// the right of the entering column.
									if(m_LogicalWindowData[i2][m_iColumns-1-x].isKanji()==1&&i3+1<iColumns){
										m_byteMarqueeOutput[x][i2].setAt(i3+1, m_LogicalWindowData[i2][m_iColumns-x].getData());
										iCodePage[x][i2][i3+1]=m_LogicalWindowData[i2][m_iColumns-x].getCodePage();
										iKanjiFlag[x][i2][i3+1]=m_LogicalWindowData[i2][m_iColumns-x].isKanji();
										bBoldMode[x][i2][i3+1] = m_LogicalWindowData[i2][m_iColumns-x].isBoldMode();
										bReverseMode[x][i2][i3+1] = m_LogicalWindowData[i2][m_iColumns-x].isReverseMode();
										
										m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][m_iColumns-1-x].getData());
										iCodePage[x][i2][i3]=m_LogicalWindowData[i2][m_iColumns-1-x].getCodePage();
										iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][m_iColumns-1-x].isKanji();
										bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][m_iColumns-1-x].isBoldMode();
										bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][m_iColumns-1-x].isReverseMode();
									}
									if(m_LogicalWindowData[i2][m_iColumns-1-x].isKanji()==0){
										m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][m_iColumns-1-x].getData());
										iCodePage[x][i2][i3]=m_LogicalWindowData[i2][m_iColumns-1-x].getCodePage();
										iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][m_iColumns-1-x].isKanji();
										bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][m_iColumns-1-x].isBoldMode();
										bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][m_iColumns-1-x].isReverseMode();
									}
								}
							}
						}
					}else{
						// first frame: the rightmost column enters at the left edge
						for (i2 = 0; i2 < iRows; i2++) {
							if(m_LogicalWindowData[i2][m_iColumns-1].isKanji()==2){
								m_byteMarqueeOutput[0][i2].setAt(0, (byte)0x20);
								iCodePage[0][i2][0]=0;
								iKanjiFlag[0][i2][0]=0;
								bBoldMode[0][i2][0] = false;
								bReverseMode[0][i2][0] = false;
							}else{
								m_byteMarqueeOutput[0][i2].setAt(0, m_LogicalWindowData[i2][m_iColumns-1].getData());
								iCodePage[0][i2][0]=m_LogicalWindowData[i2][m_iColumns-1].getCodePage();
								iKanjiFlag[0][i2][0]=m_LogicalWindowData[i2][m_iColumns-1].isKanji();
								bBoldMode[0][i2][0] = m_LogicalWindowData[i2][m_iColumns-1].isBoldMode();
								bReverseMode[0][i2][0] = m_LogicalWindowData[i2][m_iColumns-1].isReverseMode();
							}
						}
						// Each later walk frame shifts right and takes logical column
						// m_iColumns-1-x at the left edge, following the same kanji rules as place
						// mode.
						for (x = 1; x < m_iColumns; x++) {
							for (i2 = 0; i2 < iRows; i2++) {
								for (i3 = iColumns-1; i3 > 0; i3--) {
									m_byteMarqueeOutput[x][i2].setAt(i3, m_byteMarqueeOutput[x-1][i2].byteAt(i3-1));
									iCodePage[x][i2][i3]=iCodePage[x-1][i2][i3-1];
									iKanjiFlag[x][i2][i3]=iKanjiFlag[x-1][i2][i3-1];
									bBoldMode[x][i2][i3] = bBoldMode[x-1][i2][i3-1];
									bReverseMode[x][i2][i3] = bReverseMode[x-1][i2][i3-1];
								}
								if(iKanjiFlag[x][i2][iColumns-1]==1){
									m_byteMarqueeOutput[x][i2].setAt(iColumns-1, (byte)0x20);
									iCodePage[x][i2][iColumns-1]=0;
									iKanjiFlag[x][i2][iColumns-1]=0;
									bBoldMode[x][i2][iColumns-1] = false;
									bReverseMode[x][i2][iColumns-1] = false;
								}
								
								if(m_LogicalWindowData[i2][m_iColumns-1-x].isKanji()==2){
									m_byteMarqueeOutput[x][i2].setAt(i3, (byte)0x20);
									iCodePage[x][i2][i3]=0;
									iKanjiFlag[x][i2][i3]=0;
									bBoldMode[x][i2][i3] = false;
									bReverseMode[x][i2][i3] = false;
								}
								if(m_LogicalWindowData[i2][m_iColumns-1-x].isKanji()==1&&i3+1<iColumns){
									m_byteMarqueeOutput[x][i2].setAt(i3+1, m_LogicalWindowData[i2][m_iColumns-x].getData());
									iCodePage[x][i2][i3+1]=m_LogicalWindowData[i2][m_iColumns-x].getCodePage();
									iKanjiFlag[x][i2][i3+1]=m_LogicalWindowData[i2][m_iColumns-x].isKanji();
									bBoldMode[x][i2][i3+1] = m_LogicalWindowData[i2][m_iColumns-x].isBoldMode();
									bReverseMode[x][i2][i3+1] = m_LogicalWindowData[i2][m_iColumns-x].isReverseMode();
									
									m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][m_iColumns-1-x].getData());
									iCodePage[x][i2][i3]=m_LogicalWindowData[i2][m_iColumns-1-x].getCodePage();
									iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][m_iColumns-1-x].isKanji();
									bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][m_iColumns-1-x].isBoldMode();
									bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][m_iColumns-1-x].isReverseMode();
								}
								if(m_LogicalWindowData[i2][m_iColumns-1-x].isKanji()==0){
									m_byteMarqueeOutput[x][i2].setAt(i3, m_LogicalWindowData[i2][m_iColumns-1-x].getData());
									iCodePage[x][i2][i3]=m_LogicalWindowData[i2][m_iColumns-1-x].getCodePage();
									iKanjiFlag[x][i2][i3]=m_LogicalWindowData[i2][m_iColumns-1-x].isKanji();
									bBoldMode[x][i2][i3] = m_LogicalWindowData[i2][m_iColumns-1-x].isBoldMode();
									bReverseMode[x][i2][i3] = m_LogicalWindowData[i2][m_iColumns-1-x].isReverseMode();
								}
							}
						}
					}
				}catch(Exception e){
					// Any failure while building rightward frames, such as a logical row shorter
					// than the viewport, is rethrown as JposExceptionEx.getObject(111).
					throw JposExceptionEx.getObject(111);
					
				}
					break;	
		
			}
		// Command insertion must follow layout, because it reads the finished per-cell arrays, and
		// assembly must follow insertion so that the streams carry those commands.
		addCodePageBytes(iCodePage, iKanjiFlag, bBoldMode, bReverseMode);
		setbyteMarqueeOutput(m_byteMarqueeOutput, m_iColumns);
	  }

	/**
	 * Prepares backward replay from the frames shown so far. With m_iIndex at 0 or 1 there is
	 * nothing to go back over, so it simply restarts. Otherwise frames 0 to m_iIndex-1 are taken
	 * into m_byteMarqueeOutputBackData through ByteArray. The index then drops by one, so the
	 * pre-decrement in getNextMarqueeOutput lands on the frame before the one on screen.
	 */
	protected void setReverseData(){
		ByteArray tmpByteArray;
		if(m_iIndex<=1){
			m_iIndex=0;
			m_iNowIndex=0;
		}else{
			m_byteMarqueeOutputBackData = new byte[m_iIndex][0];
			for(int i=0; i<m_iIndex; i++){
				tmpByteArray=new ByteArray(m_byteMarqueeOutputData[i]);
				m_byteMarqueeOutputBackData[i]=tmpByteArray.getBytes();
			}
			m_iIndex--;
			m_bGoBackMarquee=true;
		}
		
	}
	
	/**************************************************************/
	/*   public setViewportSize                                   */
	/**************************************************************/
	public void setViewportSize(int iRowPosition,
			int iColumnPosition,
			int iViewportRowSize,
			int iViewportColumnSize){
		// Stores the viewport origin and size, and iHeight mirrors the row count for
		// setbyteMarqueeOutput. These take effect only when setMarqueeOutput next rebuilds the
		// frames.
		m_iRowPosition = iRowPosition;
		m_iColumnPosition = iColumnPosition;
	    m_iViewportRows = iViewportRowSize;
	    m_iViewportColumns = iViewportColumnSize;
	    iHeight = iViewportRowSize;
	}

	/**
	 * Must be set before setMarqueeOutput, which allocates m_iColumns frames and reads the logical
	 * data within these bounds.
	 */
	public void setWindowData(int iRows,int iColumns,int iSupportKanji){
		m_iRows=iRows;
		m_iColumns=iColumns;
		m_iSupportKanji=iSupportKanji;
	}
	
	//#####################################
	//### 显示
	//### 
	//### 
	//#####################################
	public void setbyteMarqueeOutput (ByteArrayForDisplay[][] p, int iColumnRows)
			throws JposException {
		// Turns each frame's rows into one command stream. For every viewport row it adds a cursor
		// move to that row, the overwrite command and the row's bytes, in row order. It builds
		// m_iColumns frames of iHeight rows each, reading p[frame][row].
		int i2 = 0;
		byte[] tmp1;
		byte[] tmp2;
		byte[] data= new byte[0];
		byte[] newData;
		byte[] cmd=DisplayCommand.MOVE;
		m_byteMarqueeOutputData = new byte[m_iColumns][0];
		newData=ByteData.jointByte(cmd, data);
		// Bytes 2 and 3 of the move command take the 1-based column and row. A viewport at row 1,
		// column 4 with 2 rows emits moves to column 5, rows 2 and 3. The byte cast keeps only the
		// low 8 bits of each position.
		newData[2] = (byte) (m_iColumnPosition + 1);
		newData[3] = (byte) (m_iRowPosition + 1);
		
		try{
			for (int i1 = 0; i1 < m_iColumns; i1++) {
				// tmp2 restarts empty for each frame, so frames do not pick up each other's rows.
				tmp2 = ByteData.jointByte(data, data);
				for (i2 = 0; i2 < iHeight; i2++) {
					newData[3] = (byte) (m_iRowPosition + i2 + 1);
					tmp1 = ByteData.jointByte(newData, DisplayCommand.OVERWRITE);
					tmp1 = ByteData.jointByte(tmp1, p[i1][i2].getBytes());
					tmp2 = ByteData.jointByte(tmp2, tmp1);
				}
				m_byteMarqueeOutputData[i1] = ByteData.jointByte(m_byteMarqueeOutputData[i1], tmp2);
			}
		}catch(Exception e){
			// Any failure, such as p holding fewer rows than iHeight, is rethrown as
			// JposExceptionEx.getObject(111).
			throw JposExceptionEx.getObject(111);
		}	  
	  }
	
}
