/*
 * Keeps numbered bitmaps for the graphic display and turns them into one download command. create
 * packs a row-major one-bit image into bytes that each hold eight vertical pixels, prefixed by the
 * width and the padded height, and stores the result in a 1-based slot; destroyBmp removes a slot
 * and moves later bitmaps down one number; getBitmapBytes concatenates every stored bitmap behind
 * a shared header. m_iAllSize keeps the sum of width times height over the stored bitmaps.
 */
package jp.co.calvanor.jpos152.disp.util;

import java.util.Vector;

import jp.co.calvanor.jpos152.util.ByteArrayForDisplay;

public class GraphicDisplayBmp{
	
	Vector			m_vBitmapData = new Vector(0);
	byte		SET_BITMAP_DATA[]			= {0x1F, 0x28, 0x46, 0x00, 0x00, 0x02, 0x01};// bitmap byte array
	protected byte	DisplayBitmap[]				= {0x1F, 0x28, 0x46, 0x0C, 0x00, 0x03, 0x02, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	int		m_iAllSize;
	
	public GraphicDisplayBmp(){
		m_iAllSize = 0;
	}

	//
	// Packs the bitmap into vertical column bytes, preceded by the width
	// and the height rounded up to a multiple of 8
	//
	public void create(
		int iNum, 
		byte btBmp[][], 
		int iBMPWidth, 
		int iBMPHeight){

		byte	btBit[] = new byte[8];
		DisplayBMPInfo dispBMPInfo = new DisplayBMPInfo(iNum, iBMPWidth, iBMPHeight);
		byte	btTmp[] = new byte[0];
		int		i, j, k;
		int		iCheckBit;
		int		iTmp;
		int		iPos = 0;
		int		iHeight = 0;
		int		iWidth = 0;
		byte	btTmp0;
		byte	btTmp1;

		int iLength=iBMPHeight/8;
		if(iBMPHeight%8!=0)iLength++;

		// Output is a 4-byte header followed by iLength bytes per column, so a 10-row, 3-column
		// image needs 2 bytes per column and 10 bytes in all.
		btTmp = new byte[iLength*iBMPWidth+4];
		for(i=0;i<iLength*iBMPWidth+4;i++)btTmp[i]=0x00;

		for(i=0;i<8;i++)btBit[i] = 0x00;

		// Both halves come out as the low and high byte of the value, low first; for a width of
		// 300 the bytes are 44 and 1.
		if(iBMPWidth > Byte.MAX_VALUE){
			iWidth =  iBMPWidth - 256;
			btTmp0 = (byte)iWidth;
		}
		else{
			btTmp0 = (byte)iBMPWidth;
		}

		if(((iBMPWidth & 0xFF00) >> 8) > Byte.MAX_VALUE){
			iWidth =  ((iBMPWidth & 0xFF00) >> 8) - 256;
			btTmp1 = (byte)iWidth;
		}
		else{
			btTmp1 = (byte)((iBMPWidth & 0xFF00) >> 8);
		}

		btTmp[iPos++] = btTmp0;
		btTmp[iPos++] = btTmp1;

		if(8*iLength > Byte.MAX_VALUE){
			iHeight =  8*iLength - 256;
			btTmp0 = (byte)iHeight;
		}
		else{
			btTmp0 = (byte)(8*iLength);
		}

		if(((8*iLength & 0xFF00) >> 8) > Byte.MAX_VALUE){
			iHeight =  ((8*iLength & 0xFF00) >> 8) - 256;
			btTmp1 = (byte)iHeight;
		}
		else{
			btTmp1 = (byte)((8*iLength& 0xFF00) >> 8);
		}
		btTmp[iPos++] = btTmp0;
		btTmp[iPos++] = btTmp1;

		// For column i the mask picks bit 7-i%8 of byte i/8 in each source row, so the leftmost
		// pixel is the high bit; within each group of eight rows the top row lands in output bit
		// 7. Rows past iBMPHeight stay zero, padding the last group.
		for(i=0; i<iBMPWidth; i++){
			iCheckBit = (int)Math.pow(2, 7-i%8);
			for(j=0; j<iLength; j++){
				iTmp = 0;
				for(k=0; k<8; k++) btBit[k] = 0x00;
				for(k=0; k<8 && k<iBMPHeight-j*8; k++){
					btBit[7-k] = btBmp[j*8+k][i/8];
				}
				for(k=0; k<8; k++){
					btBit[k] = (byte)(btBit[k] & iCheckBit);
					if(btBit[k] != 0) iTmp = iTmp | (int)Math.pow(2, k);
				}
				if(iTmp > 127){
					iTmp = iTmp - 256;
					btTmp0 = (byte)iTmp;
				}
				else{
					btTmp0 = (byte)iTmp;
				}
				btTmp[iPos++] = btTmp0;
			}
		}
		dispBMPInfo.setBitmapData(btTmp);
		// iNum is 1-based and must be at least 1; an existing slot is replaced after its size is
		// taken off the total, and any number past the end appends to the next free slot.
		if(iNum <= m_vBitmapData.size()){
			DisplayBMPInfo bmpInf = (DisplayBMPInfo)m_vBitmapData.elementAt(iNum - 1);
			m_iAllSize -= bmpInf.getBMPWidth() * bmpInf.getBMPHeight();
			m_vBitmapData.setElementAt(dispBMPInfo, iNum - 1);
		}
		else m_vBitmapData.addElement(dispBMPInfo);
		m_iAllSize += dispBMPInfo.getBMPWidth() * dispBMPInfo.getBMPHeight();
	}

	public void destroyBmp(int iNum){
		if(iNum <= m_vBitmapData.size()){
			DisplayBMPInfo bmpInf = (DisplayBMPInfo)m_vBitmapData.elementAt(iNum - 1);
			m_iAllSize -= bmpInf.getBMPWidth() * bmpInf.getBMPHeight();
			m_vBitmapData.removeElementAt(iNum - 1);
		}
	}

	//
	// Builds the command that sends all registered bitmaps
	//
	public byte[] getBitmapBytes(){

		// This refers to the field itself, so the length and count written below stay in
		// SET_BITMAP_DATA between calls.
		byte	bSetBitmapData[] = SET_BITMAP_DATA;
		DisplayBMPInfo	dispBMPInfo;
		ByteArrayForDisplay	byteArray;
		int	iSize;
		int	iCount;
		int	i,j;
		byte	btTmp0;
		byte	btTmp1;

		iCount = m_vBitmapData.size();

		if(iCount == 0) return new byte[0];
		iSize = 0;
		byteArray = new ByteArrayForDisplay();

		for(i=0; i<iCount; i++){
			dispBMPInfo = (DisplayBMPInfo)m_vBitmapData.elementAt(i);
			byte btTmp[] = dispBMPInfo.getBitmapData();
			byteArray.append(btTmp);
			iSize = iSize + btTmp.length;
		}
		i=0; j=0;
		btTmp0 = 0;
		btTmp1 = 0;

		// Bytes 3 and 4 get iSize+2, low byte first, and byte 6 gets the count: two bitmaps of 12
		// and 20 bytes give 34, stored as 34 and 0.
		i = (iSize+2) & 0x00FF;
		if(i > Byte.MAX_VALUE){
			j =  i - 256;
			btTmp0 = (byte)j;
		}
		else{
			btTmp0 = (byte)i;
		}

		i = (iSize+2) & 0xFF00;
		i = i >> 8;
		if(i > Byte.MAX_VALUE){
			j =  i - 256;
			btTmp1 = (byte)j;
		}
		else{
			btTmp1 = (byte)i;
		}

		bSetBitmapData[3] = btTmp0;
		bSetBitmapData[4] = btTmp1;
		bSetBitmapData[6] = (byte)iCount;

		return ByteData.jointByte(bSetBitmapData, byteArray.getBytes());
	}

	//
	// Bitmap Count
	//
	public int getBitmapCount(){
		return m_vBitmapData.size();
	}

	//
	// Bitmap Height
	//
	public int getBitmapHeight(int iNum){
		if(iNum <= m_vBitmapData.size()){
			DisplayBMPInfo bmpInf = (DisplayBMPInfo)m_vBitmapData.elementAt(iNum - 1);
			return bmpInf.getBMPHeight();
		}
		return -1;
	}

	//
	// Bitmap Width
	//
	public int getBitmapWidth(int iNum){
		if(iNum <= m_vBitmapData.size()){
			DisplayBMPInfo bmpInf = (DisplayBMPInfo)m_vBitmapData.elementAt(iNum - 1);
			return bmpInf.getBMPWidth();
		}
		return -1;
	}

	public int getDataSize(){
		return m_iAllSize;
	}
}
