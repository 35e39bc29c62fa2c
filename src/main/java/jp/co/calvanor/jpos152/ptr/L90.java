/*
 * Implements a receipt-only printer service on top of BasePrinterService. Setup methods fill in
 * capabilities, character set, line width and bitmap defaults, with line width derived from paper
 * size or from PrinterInfo. actualMarkFeed and dataUpdate share m_baResponse: in synchronous,
 * non-transaction mode, a top-of-form feed first sends a status request and polls until dataUpdate
 * stores the reply. directIO handles bitmap-mode (110) and halftone/color (111) commands, with 111
 * replaying the last 110 value through m_iLastBitmapType, and routes 200–204 to labelDirectIO.
 */
package jp.co.calvanor.jpos152.ptr;

import java.util.StringTokenizer;

import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class L90 extends BasePrinterService {
    /**
     * Last mode accepted by directIO 110, always 0..3 once set, with a default of 3; directIO 111
     * replays it to restore bitmap types when two-color printing is switched off.
     */
    protected int m_iLastBitmapType = 3;
    /**
     * Holds the reply captured by dataUpdate: the data of a kind-8 event whose first two bytes are
     * '7' and '8'. actualMarkFeed clears it before sending a status request and polls it until it
     * is non-null.
     */
    protected byte[] m_baResponse = null;

	/**
	 * Configures a single receipt station: its StationSetting and TransmitInfo are created here,
	 * and the receipt is advertised as the only station for printing, bitmaps and barcodes.
	 */
	public L90()
	{
	    super.m_bASBSupport = true;

        super.m_StationSetting[PTR_S_RECEIPT_INDEX] = new StationSetting( 2 );
        super.m_PrinterTransInfo.m_TransmitInfo[PTR_S_RECEIPT_INDEX] = new TransmitInfo();

        m_strDeviceServiceDescription = "";
		m_iDeviceServiceVersion = 1005112;

		m_strPhysicalDeviceDescription = "";

		super.m_iPtrStations = PTR_S_RECEIPT;
		super.m_iCapBitmapStation = PTR_S_RECEIPT;
		super.m_iCapBarCodeStation = PTR_S_RECEIPT;

		super.m_strSupportSymbology[PTR_S_RECEIPT_INDEX] = "";
	}
	
	protected void actualMarkFeed(int iType) throws JposException
	{
	    // The status pre-check blocks for a reply, so it runs only when neither async nor
	    // transaction mode is active; in those modes the feed command is queued without checking
	    // the printer.
	    if (!super.m_bAsyncMode && !super.m_bTransactionMode[PTR_S_RECEIPT_INDEX]) {
	        if (iType == PTR_MF_TO_CURRENT_TOF || iType == PTR_MF_TO_NEXT_TOF)
	        {
	            ByteArray baCommand = new ByteArray("" );
                OutputInfo outInfo = new OutputInfo(
                        0,
                        baCommand.getBytes(),
                        0,
                        null,
                        false,
                        false,
                        true,
                        false );
                boolean bCheck = false;
                // Cleared before the request is sent so the wait loop below only accepts a reply
                // that arrives after this request.
                m_baResponse = null;
                try
                {
                    dataOutput(outInfo);
                }
                catch ( JposException ex )
                {
                    throw ex;
                }
                // wait until dataUpdate() stores the printer's response, up to 4 s
                long lStart = System.currentTimeMillis();
                do
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (Exception ex)
                    {
                    }
                } while ( m_baResponse == null && System.currentTimeMillis() - lStart < 4000 );
                if ( m_baResponse == null )
                {
                    throw JposExceptionEx.getObject( JPOS_E_FAILURE );
                }
                
                // Byte 3 of the reply is checked: bit 0 must be clear for current-TOF and bit 1
                // for next-TOF. For example, byte 3 = 0x02 lets PTR_MF_TO_CURRENT_TOF pass (0x02 &
                // 0x01 = 0) but rejects PTR_MF_TO_NEXT_TOF (0x02 & 0x02 = 2) with JPOS_E_ILLEGAL.
                switch( iType )
                {
                case PTR_MF_TO_CURRENT_TOF:
                    if ((m_baResponse[3] & 0x01) == 0x00)
                    {
                        bCheck = true;
                    }
                    break;
                case PTR_MF_TO_NEXT_TOF:
                    if ((m_baResponse[3] & 0x02) == 0x00)
                    {
                        bCheck = true;
                    }
                    break;
                default:
                    bCheck = false;
                    break;
                }

                if (!bCheck)
                {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
	        }
	    }
		
		ByteArray baCommand = new ByteArray( "" );
		
		// A type outside these four cases appends nothing, so baCommand keeps only its initial
		// content.
		switch (iType) {
			case PTR_MF_TO_TAKEUP:
			    baCommand.append( "" );
			    break;
			case PTR_MF_TO_CUTTER:
			    baCommand.append( "" );
			    break;
			case PTR_MF_TO_CURRENT_TOF:
			    baCommand.append( "" );
			    break;
			case PTR_MF_TO_NEXT_TOF:
				baCommand.append( "" );
				break;
		}
		
		// In transaction mode nothing is sent. Properties are set first, then the prefix from
		// checkTransactionCondition for the current rotation, then the feed command.
		// m_bSetTransactionData marks the receipt buffer as holding pending data. The rotation
		// flag is true only when the rotate mode equals 259.
		if ( super.m_bTransactionMode[ PTR_S_RECEIPT_INDEX ] ) {
			
			byte[] baTemp = checkTransactionCondition( PTR_S_RECEIPT_INDEX,
                                               		super.m_iRotateMode[
	                                                                     PTR_S_RECEIPT_INDEX ] );
            
			super.m_TransData[ PTR_S_RECEIPT_INDEX ].setProperties(
                                             super.m_iCodePage,
                                             super.m_iMapMode,
                                             super.m_StationSetting[ PTR_S_RECEIPT_INDEX ].getCanCR(),
                                             super.m_iRecLinesToPaperCut,
                                             super.m_iRotateMode[ PTR_S_RECEIPT_INDEX ] == 259 );
	       	super.m_TransData[ PTR_S_RECEIPT_INDEX ].setData( baTemp );
			
			super.m_TransData[ PTR_S_RECEIPT_INDEX ].setData( baCommand.getBytes() );
            
            super.m_bSetTransactionData[ PTR_S_RECEIPT_INDEX ] = true;
		}
		else {
			// Outside a transaction the station's transmit info is wrapped in a one-element array
			// and marked as needing a feed. Its 180-degree flag comes from m_iRotateSpecial, not
			// from m_iRotateMode as in the transaction branch.
			TransmitInfo[] infoArray = new TransmitInfo[]{ getTransmitInfo( PTR_S_RECEIPT_INDEX ) };
			infoArray[ PTR_S_RECEIPT_INDEX ].setMustFeed( true );
            
			infoArray[ PTR_S_RECEIPT_INDEX ].setRotate180(
                 super.m_iRotateSpecial == 259 ); 
			
			// This send uses the service's transmit type and async mode, unlike the status request
			// above, which passes 0 and false.
			OutputInfo out_info = new OutputInfo(
                2,
                baCommand.getBytes(),
                super.m_iTransmitType,
                infoArray,
                super.m_bAsyncMode,
                false,
                true,
                true );
			dataOutput( out_info );
		}
	}
	
	/**
	 * Intercepts kind-8 events whose data starts with '7','8' and stores them for actualMarkFeed
	 * without passing them on. Every other event goes to BasePrinterService.dataUpdate.
	 */
	public void dataUpdate(PrinterInputEvent inEvent) {
		
		if (inEvent.getKind() == 8) {
			byte[] baTemp = inEvent.getData();
			
			if( ( baTemp[ 0 ] == '7' ) && ( baTemp[ 1 ] == '8' )){
				m_baResponse = baTemp; 
                
                return;
			}
		}
		
		super.dataUpdate(inEvent);
	}
	
	/**
	 * Checks the device state before each command. Codes 110 and 111 change bitmap and color state
	 * for the receipt station, 200–204 go to labelDirectIO, and any other code is handled by the
	 * base class.
	 */
	synchronized public void directIO(int nCmd, int[] nEvent, Object sObject) throws JposException {
		checkOpenClaimEnable();		
		
		switch (nCmd) {
		case 110:
			// Mask 3 allows modes 0..3. A null or empty array raises error 7002 and an
			// out-of-range value raises 1006, both before any state changes.
			int imodemask = 3;
			if (nEvent == null || nEvent.length == 0) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
			if (nEvent[0] > imodemask || nEvent[0] < 0) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
			}
			
			m_iLastBitmapType = nEvent[0];
			// The base bitmap type is 8 with the new image command, otherwise 2. If bit 0 is set,
			// the set-type becomes 128; otherwise it matches the base type. For example, mode 1
			// without the new command gives current 2 and set 128.
			if (super.m_bUsedNewImageCommand) {
				super.m_iCurrentBitmapType[PTR_S_RECEIPT_INDEX] =
                  	8; 
			} else {
				super.m_iCurrentBitmapType[PTR_S_RECEIPT_INDEX] =
            		2;
			}
			if ((nEvent[0] & 0x01) == 0x01) {
				super.m_iCurrentSetBitmapType[PTR_S_RECEIPT_INDEX] = 128; 
			} else {
				if (super.m_bUsedNewImageCommand) {
					super.m_iCurrentSetBitmapType[PTR_S_RECEIPT_INDEX] =
                        8;
				} else {
					super.m_iCurrentSetBitmapType[PTR_S_RECEIPT_INDEX] =
                        2;
				}
			}
			
			// A nonzero color mode overrides the choice above and forces both types to 8, so
			// bitmap mode alone cannot leave color printing.
			if (super.m_iCurrentColorMode[PTR_S_RECEIPT_INDEX] != 0) {
				super.m_iCurrentBitmapType[PTR_S_RECEIPT_INDEX] = 
                    8;
				super.m_iCurrentSetBitmapType[PTR_S_RECEIPT_INDEX] = 
                    8;
			}
			break;
			
			
		case 111:
			// Only bit 0 (halftone) is valid unless two-color capability is set; then bit 1
			// (color) is allowed too. On a one-color printer, values 2 and 3 are rejected with
			// 1006.
			int icmask = 1;
			
			if (super.m_bCapRec2Color)
			{
				icmask = 3;
			}

			if (nEvent == null || nEvent.length == 0) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
			if (nEvent[0] > icmask || nEvent[0] < 0) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
			}
			
			if ((nEvent[0] & 0x01) == 0x01) {
				super.m_bHalfToon = true;
			} else {
				super.m_bHalfToon = false;
			}
				
			// Bit 1 turns color on, forcing both bitmap types to 8 and copying m_iColorMode.
			// Otherwise color mode is reset to 0 before replaying code 110, so the override in 110
			// no longer applies and the last bitmap mode's types come back.
			if ((nEvent[0] & 0x02) == 0x02) {
				super.m_iCurrentBitmapType[PTR_S_RECEIPT_INDEX] 
                 	= 8;
				super.m_iCurrentSetBitmapType[PTR_S_RECEIPT_INDEX] 
					= 8;
				super.m_iCurrentColorMode[PTR_S_RECEIPT_INDEX] = 
                    super.m_iColorMode;
			} else {
				super.m_iCurrentColorMode[PTR_S_RECEIPT_INDEX] = 0;
				// restore the bitmap type chosen with the last bitmap mode command
				int iIndex[] = new int[1];
				iIndex[0] = m_iLastBitmapType;
				// The nested call re-enters this synchronized method on the same monitor, which
				// Java allows, and runs checkOpenClaimEnable again.
				directIO(110, iIndex, null);
			}
			
			
			break;
			
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:		    		
			labelDirectIO( nCmd, nEvent, sObject );
			break;
			
		default:
			super.directIO(nCmd, nEvent, sObject);
			break;
		}
	}
	
	/**
	 * Reads kanji type, line width and label settings from m_PrinterInfo, derives the receipt line
	 * width and characters per line, and decides mark-feed capability. It then pushes width,
	 * spacing and sideways limits into the station and printer settings.
	 */
	protected void initVartieties() throws JposException {
		
		super.m_iKanjiType = m_PrinterInfo.getKanjiType();
		// Kanji types map as: 0 → character set 437 with code page 0, 1 → 932/6, 2 → 936/7, 3 →
		// 950/8. Any other value leaves the earlier settings untouched.
		switch (super.m_iKanjiType) {
			case 0:
				super.m_strCharacterSetList	= "";
				super.m_iCapCharacterSet = 998;
				super.m_iCharacterSet = 437;
				super.m_iCodePage = 0;
				break;
				
			case 1:
				super.m_strCharacterSetList	= "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 932;
				super.m_iCodePage = 6;
				break;
				
			case 2:
				super.m_strCharacterSetList	= "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 936;
				super.m_iCodePage = 7;
				break;
				
			case 3:
				super.m_strCharacterSetList	= "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 950;
				super.m_iCodePage = 8;
				break;
		}
		super.m_iRecLineWidth = m_PrinterInfo.getLineWidth();
		// A width of 0 from PrinterInfo means it is derived from paper size; the size is clamped
		// up to 38, and the clamp is written back to m_iPaperSize. For label value 64, size 58
		// gives 224 + 20*8 = 384 dots, and 80 or more gives 560. For any other label value, 58
		// gives 256 + 20*8 = 416, and 78 or more gives 576.
		if ( super.m_iRecLineWidth == 0 ) {
			if ( m_PrinterInfo.getLabel() != 64 ) {
				if ( super.m_iPaperSize >= 78 ) {
					super.m_iRecLineWidth = 576;
				}
				else {
					if ( super.m_iPaperSize < 38 ) {
						super.m_iPaperSize = 38;
					}
					super.m_iRecLineWidth = 256 + (super.m_iPaperSize - 38) * 8;
				}
			}
			else {
				if ( super.m_iPaperSize >= 80 ) {
					super.m_iRecLineWidth = 560;
				}
				else {
					if ( super.m_iPaperSize < 38 ) {
						super.m_iPaperSize = 38;
					}
					super.m_iRecLineWidth = 224 + ( super.m_iPaperSize - 38 ) * 8;

				}
			}
		}
		
		// Default characters per line is width/12. The list holds width/12 and width/9, or for
		// kanji type 1, width/12, width/10 and width/8. For example, a width of 576 gives 48 and
		// 64, or 48, 57 and 72.
		if ( super.m_iKanjiType != 1 ) {
			int ianksize = super.m_iRecLineWidth / 12;
			int iankssize = super.m_iRecLineWidth / 9;
			
			super.m_iLineChars[ PTR_S_RECEIPT_INDEX] = ianksize;
			super.m_strRecLineCharsList = ianksize + "" + iankssize;
		}
		else {
			int ianksize = super.m_iRecLineWidth / 12;
			int iank1size = super.m_iRecLineWidth / 10;
			int iank2size = super.m_iRecLineWidth / 8;
			super.m_iLineChars[ PTR_S_RECEIPT_INDEX ] = ianksize;
			super.m_strRecLineCharsList = ianksize + ""
                                        + iank1size + ""
                                        + iank2size;
		}
		
		// Any label value other than 48 enables all four mark-feed types; value 48 leaves mark
		// feed at 0, which makes labelDirectIO reject every label command. A positive label height
		// can only lower m_iRecSidewaysMaxChars, never raise it.
		if ( m_PrinterInfo.getLabel() != 48 ) {
			super.m_iCapRecMarkFeed = PTR_MF_TO_TAKEUP | PTR_MF_TO_CUTTER
                        | PTR_MF_TO_CURRENT_TOF | PTR_MF_TO_NEXT_TOF;
			int iLabelHeight = m_PrinterInfo.getLabelHeight();
			if ( iLabelHeight > 0 )
			{
				if ( iLabelHeight < super.m_iRecSidewaysMaxChars )
				{
					super.m_iRecSidewaysMaxChars = iLabelHeight;
				}
			}
		}
		else {
			super.m_iCapRecMarkFeed = 0;
		}
		
		// Sideways max lines always equals the receipt line width, and it is set before the
		// station settings are updated so they receive the derived values.
		super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setLineInfomation( 
                               super.m_iRecLineWidth,
                               super.m_iLineSpacing[PTR_S_RECEIPT_INDEX],
                               super.m_iRecSidewaysMaxChars );
		
		super.m_PrinterSetting.setCharacterSet( super.m_iCharacterSet );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_bKanji
            = (super.m_iKanjiType!=0);
		
	}
	
	/**
	 * Builds and sends one label command. It is refused with 1006 when mark feed is unsupported.
	 * Code 200 is routed through markFeed with PTR_MF_TO_TAKEUP and sends nothing here.
	 */
	protected void labelDirectIO( int iCmd, int[] pData, Object pString )
        throws JposException {

		ByteArray baCmd = new ByteArray();
		
		if( super.m_iCapRecMarkFeed == 0 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
                                              1006 );
		}
		
		switch( iCmd )
		{
			case 200:					
				markFeed( PTR_MF_TO_TAKEUP );
				return;
			
			case 201:					
				if( pData==null || pData.length==0 )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
                                                    7002);
				}
				if( pString == null )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
                                                     7003 );
				}
				// Code 201 needs pData[0] to be 0, 1 or 2, otherwise it raises 7002. pString must
				// parse to an integer from 0 to 5. A null, non-numeric, non-String or out-of-range
				// value raises 7003, since the catch replaces any throwable with that same code.
				int iUnit = 0;
				if( pData[0] == 0 )
				{
					iUnit = 0;
				}
				else if( pData[0] == 1 )
				{
					iUnit = 1;
				}
				else if( pData[0] == 2 )
				{
					iUnit = 2;
				}
				else
				{
					throw JposExceptionEx.getObject(
                                          JPOS_E_ILLEGAL, 7002);
				}
		
				int n = 0;
				try
				{
                    n = Integer.parseInt( (String)pString );
                   
                    if( n < 0 || n > 5 )
					{
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
                                                        7003);
					}
				}
				catch( Throwable tex )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
                                                    7003);
				}
				baCmd.append( "" );
				baCmd.append( n );
				baCmd.append( iUnit );
				break;
			case 202:					
				// Code 202 needs exactly five integer tokens, each trimmed. The first, second and
				// fifth must be 0..65535, and the third and fourth 0..255. Any failure raises
				// 7003, and the values are written as decimal text.
				if( pString == null || !(pString instanceof String ) )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
				}
				
				StringTokenizer tokenizer = new StringTokenizer( (String)pString,  "" );
				if( tokenizer.countTokens() != 5 )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
				}
				
				int i[] = new int[ tokenizer.countTokens() ];
				try
				{
					int idx = 0;
					while( tokenizer.hasMoreTokens() )
					{
						String strTemp = tokenizer.nextToken();
						strTemp = strTemp.trim();
					
                        i[idx++] = Integer.parseInt( strTemp );
					}
				}
				catch( Throwable tex )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );					
				}
				
				if( i[0] < 0 || i[0] > 65535 )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
				}
				if( i[1] < 0 || i[1] > 65535 )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
				}
				if( i[2] < 0 || i[2] > 255 )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
				}
				if( i[3] < 0 || i[3] > 255 )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
				}
				if( i[4] < 0 || i[4] > 65535 )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );					
				}
				
				baCmd.append( ""
				+ Integer.toString( i[0] ) + ""
				+ Integer.toString( i[1] ) + ""
				+ Integer.toString( i[2] ) + ""
				+ Integer.toString( i[3] ) + ""
				+ Integer.toString( i[4] ) + "" );
					
				break;
			case 203:					
				baCmd.append( "" );
				break;
			case 204:					
				// Code 204 takes a value from 0 to 65535 and appends it low byte first. For
				// example, 1000 gives 1000 % 256 = 232, then 1000 / 256 = 3.
				if( pData==null || pData.length==0 )
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
                                                    7002);
				}
				if( pData[0] < 0 || pData[0] > 65535 )
				{
					throw JposExceptionEx.getObject(
                                               JPOS_E_ILLEGAL, 7002 );
				}
				baCmd.append( "" );
				baCmd.append( pData[0] % 256 );
				baCmd.append( pData[0] / 256 );
				
				break;
		}
		
		// Only code 203 is sent with transmit info, with no feed and no rotation, and output type
		// 2. The other codes use type 0 and no transmit info. Every label command is sent with
		// async false, whatever the service's async mode.
		TransmitInfo[] ti = new TransmitInfo[] { null };
		int iType = 0;
		if( iCmd == 203 )
		{
			ti[ PTR_S_RECEIPT_INDEX ] = getTransmitInfo( PTR_S_RECEIPT_INDEX );
		
			ti[ PTR_S_RECEIPT_INDEX ].setMustFeed( false );
			ti[ PTR_S_RECEIPT_INDEX ].setRotate180( false );
			
			iType = 2;
		}
		else
		{
			ti = null;
		}
		
		OutputInfo out_info = new OutputInfo(
                iType,
                baCmd.getBytes(),
                0,
                ti,
                false,		
                false,		
                true,		
                false );
		
		dataOutput( out_info );
	}
	
	
	/**
	 * Adds this model's fixed capabilities on top of the base ones. Color capability follows
	 * m_b2Color: two-color gives m_iCapRecColor 3, otherwise 1.
	 */
	protected void setCommonProperties() {
		super.setCommonProperties();
		
		super.m_bCapCoverSensor = true;
		super.m_bCapTransaction = true;
		super.m_bCapRecPresent = true;
		super.m_bCapRecBarCode = true;
		super.m_bCapRecBitmap = true;
		super.m_bCapRecBold = true;
		super.m_bCapRecDhigh = true;
		super.m_bCapRecDwide = true;
		super.m_bCapRecDwideDhigh = true;
		super.m_bCapRecEmptySensor = true;
		super.m_bCapRecLeft90 = true;
		super.m_bCapRecNearEndSensor = true;
		super.m_bCapRecPapercut = true;
		super.m_bCapRecRight90 = true;
		super.m_bCapRecRotate180 = true;
		super.m_bCapRecUnderline = true;
		
		if( m_b2Color == true ){		
			super.m_bCapRec2Color = true;
			super.m_iCapRecColor = 3;
		} else {
			super.m_bCapRec2Color = false;
			super.m_iCapRecColor = 1;
		}
	}
	
	/**
	 * Loads the receipt station's printer, station and command settings from the current service
	 * fields, then chooses the transmit type and bitmap capability. It reads m_iRecLineWidth,
	 * m_iPaperSize and m_iKanjiType, so those must already be set when it runs.
	 */
	protected void setJposSetting() {
		
		super.m_PrinterSetting.setCharacterSet( super.m_iCharacterSet );
		super.m_PrinterSetting.setInternational( false );
		super.m_PrinterSetting.setStopPrintingSensor( 0 );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].set2Color( super.m_b2Color );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setCharcterInfomation( 12, 24, 21 );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setDPIInfomation( 203, 203, 2, 1 );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setLetterQuality( false );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setLineChars( 0 );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setLineInfomation( super.m_iRecLineWidth,
		        super.m_iLineSpacing[PTR_S_RECEIPT_INDEX], super.m_iRecSidewaysMaxChars );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setPaperSize( super.m_iPaperSize );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setRotate180Infomation( true, 
		        true, true );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setSidewayInfomation( true, true, true );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setDoubleCharcterInfomation( 24, 24, 21 );
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].setCanCR( false );
		super.m_PrinterTransInfo.setSameLetterQuality( false );
		
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strFont
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strFontForDouble
			= "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strLineSpace
            = "";	
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strBasePich
            = "";	
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strHighQuality
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strLowQuality
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strCutter
            = "";

		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strStamp
            = null;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_BitmapInfo[0]
            = null;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_BitmapInfo[1]
            = null;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strTopLogo = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strBottomLogo = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strLineFeed = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strUnitFeed = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strReverseFeed
            = null;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strFontType
            = null;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strBold
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strUnderLine
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strUnderLineForDouble
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strColor
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strReverse
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strFontSize
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strFontSizeForDouble
            = null;

		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strAlignment
            = "";
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strLeftMargin
            = "";
		
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strChangeSettigSheet
            = null;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strSelectSheet
            = null;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_strCharHeight
            = null;

		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_bLetterQuality
            = false;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_iMaxFontWidth
            = 8;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_iMaxFontHeight
            = 8;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_iMaxUnderLine
            = 2;
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_bKanji
            = (super.m_iKanjiType!=0);
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_b2Color
            = super.m_b2Color;
		// resetAll runs after every m_SetCmd field above has been assigned.
		super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.resetAll();
				
		// Port type 3 selects transmit type 1 when m_bInputWait is set and 0 otherwise; any other
		// port type selects 2.
		if (m_iPortType == 3) { 
			if (super.m_bInputWait == false) {
				super.m_iTransmitType = 0;
			}
			else {
				super.m_iTransmitType = 1;
			}
		}
		else { 
			super.m_iTransmitType = 2;
		}
		
		super.m_iStationType[PTR_S_RECEIPT_INDEX] = 1;		
		
		// With the new image command, current type 8 and capability 137 are used; otherwise
		// current type 2 and capability 139. Both start with set-type 128, which directIO 110 can
		// later change.
		if (super.m_bUsedNewImageCommand == true) {
			super.m_iCurrentBitmapType[PTR_S_RECEIPT_INDEX] = 8;
			super.m_iCurrentSetBitmapType[PTR_S_RECEIPT_INDEX] = 128;
			super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_iCapBitmap
                    = 137;
			super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_iCapSidewayBitmap = 137;	
			super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_iCapRotate180Bitmap = 137;
		}
		else {
			super.m_iCurrentBitmapType[PTR_S_RECEIPT_INDEX] = 2;
			super.m_iCurrentSetBitmapType[PTR_S_RECEIPT_INDEX] = 128;
			
			super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_iCapBitmap
            = 139;
			super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_iCapRotate180Bitmap = 139;	
			super.m_StationSetting[PTR_S_RECEIPT_INDEX].m_SetCmd.m_iCapSidewayBitmap = 139;
		}
		
		// m_bSetDownload is indexed by the station type set just above (1), not by
		// PTR_S_RECEIPT_INDEX like the download limits that follow.
		super.m_bSetDownload[super.m_iStationType[PTR_S_RECEIPT_INDEX]] = false;		
		super.m_iMaxDownloadWidth[PTR_S_RECEIPT_INDEX] = 255;
		super.m_iMaxDownloadHeight[PTR_S_RECEIPT_INDEX] = 46;
		super.m_iMaxDownloadSize[PTR_S_RECEIPT_INDEX] = 1536;
		super.m_bHalfToon = false;
	}


	/**
	 * Sets line height and character sizes for the receipt font. Kanji type 1 accepts fonts 0–2
	 * and also sets double-width sizes; other kanji types accept fonts 0–1. Any other font number
	 * leaves the previous values unchanged.
	 */
	protected void setRecCharcterFontInfo() {
			
			if ( super.m_iKanjiType  != 1 ) {
				switch ( super.m_iCharFontType[PTR_S_RECEIPT_INDEX] ) {
					case 0:
						super.m_iLineHeight[PTR_S_RECEIPT_INDEX] = 24;
						super.m_StationSetting[PTR_S_RECEIPT_INDEX].setCharcterInfomation( 12, 24, 21 );	
						break;
					case 1:
						super.m_iLineHeight[PTR_S_RECEIPT_INDEX] = 17;
						super.m_StationSetting[PTR_S_RECEIPT_INDEX].setCharcterInfomation( 9, 17, 16 );	
						break;
				}
			}
			else {
				switch ( super.m_iCharFontType[PTR_S_RECEIPT_INDEX] ) {
					case 0:
						super.m_iLineHeight[PTR_S_RECEIPT_INDEX] = 24;
						super.m_StationSetting[PTR_S_RECEIPT_INDEX].setCharcterInfomation( 12, 24, 21 );	
						super.m_StationSetting[PTR_S_RECEIPT_INDEX].setDoubleCharcterInfomation( 24, 24, 21 );
						break;
					case 1:
						super.m_iLineHeight[PTR_S_RECEIPT_INDEX] = 24;
						super.m_StationSetting[PTR_S_RECEIPT_INDEX].setCharcterInfomation( 10, 24, 21 );	
						super.m_StationSetting[PTR_S_RECEIPT_INDEX].setDoubleCharcterInfomation( 20, 24, 21 );
						break;
					case 2:
						super.m_iLineHeight[PTR_S_RECEIPT_INDEX] = 16;
						super.m_StationSetting[PTR_S_RECEIPT_INDEX].setCharcterInfomation( 8, 16, 15 );	
						super.m_StationSetting[PTR_S_RECEIPT_INDEX].setDoubleCharcterInfomation( 16, 16, 15 );
						break;
				}				
		}
	}

	
	/**
	 * Uses the same kanji-to-character-set mapping as initVartieties. Line width always comes from
	 * paper size, with no PrinterInfo or label branch, so size 58 gives 416 dots.
	 */
	protected void setSpecificProperties(){
		
		switch ( super.m_iKanjiType  ) {
			case 0:
				super.m_strCharacterSetList	= "";
				super.m_iCapCharacterSet = 998;
				super.m_iCharacterSet = 437;
				super.m_iCodePage = 0;
				break;
			case 1:
				super.m_strCharacterSetList	= "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 932;
				super.m_iCodePage = 6;
				break;
			case 2:
				super.m_strCharacterSetList	= "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 936;
				super.m_iCodePage = 7;
				break;
			case 3:
				super.m_strCharacterSetList	= "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 950;
				super.m_iCodePage = 8;
				break;
		}
		
		if ( super.m_iPaperSize >= 78 ) {
			super.m_iRecLineWidth = 576;
		}
		else {
			if ( super.m_iPaperSize < 38 ) {
				super.m_iPaperSize = 38;
			}
			super.m_iRecLineWidth = 256 + (super.m_iPaperSize - 38) * 8;
		}
		
		if ( super.m_iKanjiType  != 1 ) {
			int ianksize = super.m_iRecLineWidth / 12;
			int iankssize = super.m_iRecLineWidth / 9;
			
			super.m_iLineChars[PTR_S_RECEIPT_INDEX] = ianksize;
			super.m_strRecLineCharsList = ianksize + "" + iankssize;
		}
		else {
			int ianksize = super.m_iRecLineWidth / 12;
			int iank1size = super.m_iRecLineWidth / 10;
			int iank2size = super.m_iRecLineWidth / 8;
			super.m_iLineChars[PTR_S_RECEIPT_INDEX] = ianksize;
			super.m_strRecLineCharsList = ianksize + "" 
                    + iank1size + "" + iank2size;
		}
		
		// Fixed receipt defaults: line height 24, spacing 30 and 153 lines to paper cut. Sideways
		// characters are 738 for two-color or 1476 otherwise; initVartieties may lower this to a
		// smaller label height.
		super.m_iLineHeight[PTR_S_RECEIPT_INDEX] = 24;
		super.m_iLineSpacing[PTR_S_RECEIPT_INDEX] = 30;
		super.m_iRecLinesToPaperCut = 153;
		super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
		if ( super.m_b2Color == true ) {
			super.m_iRecSidewaysMaxChars = 738;
		}
		else {
			super.m_iRecSidewaysMaxChars = 1476;
		}
		super.m_strRecBarCodeRotationList = "";
	}
}
