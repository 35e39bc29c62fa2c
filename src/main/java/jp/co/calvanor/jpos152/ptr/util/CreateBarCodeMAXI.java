/*
 * Checks bar code text for four symbology numbers and turns it into a printer command byte
 * sequence. The String overload of create encodes the text with the current code page and passes
 * the bytes to the byte overload. That overload checks the size limits, then dispatches on the
 * symbology to one checkData method. Each checker throws on bad input and otherwise sets m_iMode,
 * which createCommand then writes into the command, so a checker has to run before createCommand.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.ByteArray2;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class CreateBarCodeMAXI implements ICreate2DimensionalBarCode, JposConst, EpsonExtendedConst, POSPrinterConst {

	private int m_iBarCodeWidth = 0;
	private int m_iMaxWidth = 0;
	private int m_iMaxHeight = 0;
    private int m_iBarcodeDataLength = 0;
    private boolean m_bSideways = false;
    private byte m_byteChars = 0;
    private int m_iLeftMargin = 6;
    private int m_iRightMargin = 6;
    private int m_iWide = 0;
    private int m_iStationType = 0x01;
    /**
     * Mode byte chosen by the checker for the current data; it keeps its last value until a
     * checker overwrites it.
     */
    private int m_iMode = 0;
    private int m_iCodePage = 0;

    public CreateBarCodeMAXI(int maxWidth, int maxHeight, int charWidth){
        m_iMaxWidth = maxWidth;
        m_iMaxHeight = maxHeight;
    }
    /**
     * Checks data for symbologies 202 and 501: an optional nine-character page prefix, then three
     * fields each ended by the delimiter, then a remaining message of at most 70 characters. Every
     * failure throws JPOS_E_ILLEGAL with code 7002.
     */
    private void checkData2or3(int barCodeType, String data) throws JposException{
    	int dataIndex = 0;
    	String str1 = "";
    	String str2 = "";
    	String[] division = new String[3];
    	int divSize = 3;
    	int size = 0;
    	int maxPage = 9;
    	int divCount = 0;
    	boolean page = false;
    	final String delimiter = "";
    	int maxLength = 6;

    	division[0] = "";
    	division[1] = "";
    	division[2] = "";

    	// A page prefix is recognized only when the first nine characters begin with the delimiter
    	// and characters 7 and 8 are digits. It raises the minimum length from 6 to 15, so a
    	// 10-character input with a prefix is rejected.
    	if(data.length() >= maxPage){
    		str1 = data.substring(0, maxPage);
    		if(str1.startsWith(delimiter)){
    			if((str1.charAt(7) >= '0') && (str1.charAt(7) <= '9')){
    				if((str1.charAt(8) >= '0') && (str1.charAt(8) <= '9')){
    					page = true;
    					maxLength += maxPage;
    				}
    			}
    		}
    	}

    	if(data.length() < maxLength){
    		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    	}
    	
    	if(page == true){
    		//ページ番号ありの場合
    		str1 = data.substring(maxPage);
    	} else {
    		str1 = new String(data);
    	}

    	// Takes exactly three fields, skipping the delimiter after each; a missing delimiter
    	// throws, so all three division entries are set once the loop ends.
    	while((divCount < divSize) && (dataIndex != -1)){
    		dataIndex = str1.indexOf(delimiter);
    		if(dataIndex != -1){
    			division[size] = str1.substring(0,dataIndex);
    			size = size +1;
    			str1 = str1.substring(dataIndex+1);
    		} else{
        		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    		}
    		divCount = divCount +1;

    	}

    	str2 = new String(str1);

    	switch(barCodeType){
    	// The first field must be 1 to 9 characters that Integer.parseInt accepts; nine digits
    	// always fit in an int, and a leading sign such as "-12" also passes.
    	case 202:
    		if((!((division[0].length() >= 1) && (division[0].length() <= 9)))){
        		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    		}
        	try{
        		Integer.parseInt(division[0]);
        	}
        	catch(Throwable e){
        		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        	}

    		m_iMode = 0x32;
    		break;
    	// The first field must be 1 to 6 characters, each an uppercase letter, a character from
    	// the double quote to '/', a digit, ':' or a space.
    	case 501:
    		if((!((division[0].length() >= 1) && (division[0].length() <= 6)))){
        		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    		}

    		final char FIRST_CHAR1 = 'A';
    		final char FIRST_CHAR2 = '"';
    		final char END_CHAR1 = 'Z';
    		final char END_CHAR2 = '/';
    		final char NUM_FIRST = '0';
    		final char NUM_END = '9';
    		final char END_CHAR3 = ':';
    		final char END_CHAR4 = ' ';

			for(int i = 0;i < division[0].length();i++){
				
				if(((division[0].charAt(i) < FIRST_CHAR1) || (division[0].charAt(i) > END_CHAR1)) &&
						((division[0].charAt(i) < FIRST_CHAR2) || (division[0].charAt(i) > END_CHAR2)) &&
						((division[0].charAt(i) < NUM_FIRST) || (division[0].charAt(i) > NUM_END)) &&
						(division[0].charAt(i) != END_CHAR3)){
					if(division[0].charAt(i) != END_CHAR4){
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
					}
				}
			}

    		m_iMode = 0x33;
    		break;
    	}

    	int checkLength = 0;

    	// The second and third fields must each be 1 to 3 characters that parse as an int, so
    	// values from -99 to 999 pass.
    	checkLength = division[1].length();
    	if(!((checkLength >= 1) && (checkLength <= 3))){
    		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    	}

    	try{
    		Integer.parseInt(division[1]);
    	}
    	catch(Throwable e){
    		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    	}

    	checkLength = division[2].length();
    	if(!((checkLength >= 1) && (checkLength <= 3))){
    		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    	}

    	try{
    		Integer.parseInt(division[2]);
    	}
    	catch(Throwable e){
    		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    	}


    	if(str2.length() > 70){
    		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    	}
    }

    /**
     * Accepts 1 to 80 characters; 51 or more select mode 0x34 and 50 or fewer select 0x35. The
     * symbology argument is not read.
     */
    private void checkData4or5(int barCodeType, String data) throws JposException{

    	String str = new String(data);
    	int maxLength = 80;

    	if(!((str.length() > 0) && (str.length() <= maxLength))){
    		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    	}

    	if(str.length() > 50){
			m_iMode = 0x34;
		} else {
			m_iMode = 0x35;
		}
    }

    private void checkData6(int barCodeType, String data) throws JposException{

    	String str = new String(data);
    	int maxLength = 80;

    	if(!((str.length() > 0) && (str.length() <= maxLength))){
    		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
    	}

		// The length rule matches checkData4or5, but the mode is always 0x36.
		m_iMode = 0x36;
    }

	/**
	 * A JposException from the byte overload passes through unchanged; any other failure, such as
	 * an unknown encoding name, becomes code 7002.
	 */
	public byte[] create(String data, int barCodeSymbology, int height, int width, int kind) throws JposException {
		byte[] buf = null;

		try{
			String encoding = ByteArray2.getCodePageString(m_iCodePage);
			byte[] data2 = data.getBytes(encoding);
			buf = create(data2, barCodeSymbology, height, width, kind);
		}
		catch(JposException e){
			throw e;
		}
		catch(Exception e){
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
		}
		return buf;
	}

	/**
	 * Decodes the bytes back to text, then checks width (7005) and height (7004) against the
	 * constructor limits before validating the symbology and data.
	 */
	public byte[] create(byte[] data, int barCodeSymbology, int height, int width, int kind) throws JposException {
		byte[] retData;
        String dataString = "";
        try
        {
            dataString = new String(data, "");
		}
        catch(Exception e)
		{
            dataString = new String(data);
		}

        m_iBarcodeDataLength = dataString.length();

		m_iWide = 0;

		if(width > m_iMaxWidth)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);

		if(height > m_iMaxHeight)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);

		// Save bar code width.
        m_iBarCodeWidth = width;

		// The width is saved before this validation, so getWidth reports the requested width even
		// when a check below throws; unknown symbologies throw 7003.
		switch(barCodeSymbology){
		case 202:
		case 501:
			checkData2or3(barCodeSymbology, dataString);
			break;
		case 502:
			checkData4or5(barCodeSymbology, dataString);
			break;
		case 503:
			checkData6(barCodeSymbology, dataString);
			break;
		default:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
		}

		ByteArray out = new ByteArray();
		out.append(createCommand(dataString));

		retData = out.getBytes();

		return retData;
	}

    private byte[] createCommand(String data) throws JposException
    {
        byte[] retData = new byte[0];

        // Rejects text outside 1 to 138 characters, which also keeps the high length byte below at
        // 0.
        if((data.length() < 1) || (data.length() > 138))
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);

        ByteArray out = new ByteArray();

        out.append("");
        out.append(m_iMode);
        out.append("");
        // Two-byte little-endian length of the text plus 3, so 80 characters give 83 and then 0.
        out.append((data.length() + 3) % 256);
        out.append((data.length() + 3) / 256);
        out.append("");
        try
        {
            out.append(data.getBytes(""));
        }
        catch(Exception e)
        {
            out.append(data.getBytes());
        }

        out.append("");
        out.append(0x32);
        out.append("");

        return out.getBytes();
    }

	public int getLeftMargin() {
		return m_iLeftMargin;
    }

	public int getRightMargin() {
		return m_iRightMargin;
	}

	public int getWidth() {
		return m_iBarCodeWidth;
	}

	public void setCodePage(int codePage) {
		m_iCodePage = codePage;
	}

	public void setFont(byte font) {
		m_byteChars = font;
	}

	public void setLeftMargin(int left) {
		m_iLeftMargin = left;
	}

	public void setRightMargin(int right) {
		m_iRightMargin = right;
	}
}
