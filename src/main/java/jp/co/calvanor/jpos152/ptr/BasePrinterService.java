package jp.co.calvanor.jpos152.ptr;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos152.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos152.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService15;

/**
 *  The class BasePrinterService processes Printer device method call.
 */

public abstract class BasePrinterService
extends CommonService
implements POSPrinterService15,
           JposConst,
           POSPrinterConst,
           EpsonExtendedConst,
		   PrinterInputListener,
           OutputEmptyListener,
           OutputErrorListener,
           LineStatusListener,
           PowerStatusListener,
		   InitDataListener,
		   CommPtrConst,
           CommConst
{
	protected static final int KANJI_NONE = 0;
	protected static final int JAPANESE_KANJI = 1;
	protected static final int CHINESE_SIMPLIFIED = 2;
	protected static final int CHINESE_TRADITIONAL = 3;

	protected static final int TRANSMIT_NONE = 0;
	protected static final int TRANSMIT_GSR = 1;
	protected static final int TRANSMIT_PROCESSID = 2;
	
	public static final int IMPACT = 0;
	public static final int THERMAL = 1;
	public static final int INK = 2;
	
	public static final int COLUMN = 0x01;
	public static final int RASTER = 0x02;
	public static final int RASTER_VARIABLE_HEIGHT = 0x04;
	public static final int RASTER_2COLOR = 0x08;
	public static final int COLUMN_2COLOR = 0x10;
	public static final int DOWNLOAD = 0x80;
	public static final int DOWNLOAD_COLUMN_2COLOR = 0x100;


	/**
	 *  Asynchronous Status Byte Support Flag
	 */
	protected boolean m_bASBSupport = false;
	protected boolean m_bInkASBSupport = false;
	protected boolean m_bExtASBSupport = false;
	
	/**
	 *  Input control
	 */
	protected InputControl m_InputControl;
	protected OutputToPrinter m_OutputData;
	protected TransmitResponse m_TransmitResponse;
	protected IAsyncThread m_AsyncThread;
	protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();

	protected IComm m_BaseCommPort;
	protected ClearBufferThread m_ClearBufferThread = null;

	protected String m_strPortName = null;  // ポート名を格納
    protected int m_iBaudRate = -1;         // ボーレートを格納

	protected boolean m_bU375Compatible = false;
	protected boolean m_b2Color = false;

	protected int   m_iPaperSize   = 0;
	protected int m_iKanjiType = KANJI_NONE;      // 0: NO KANJI 1: Japanese Kanji
	protected int m_iErrorOption = 1;
	protected boolean m_bReverseEject = false;
	protected boolean m_bInputWait = true;        // true:wait for input Data
	protected int     m_iFlowControl = 1;
	protected boolean m_bInterCharacter = false;
	protected int     m_iPendingSize = 2;
	protected String  m_strProxyServer = "";
	protected String  m_strProxyPort = "";
	protected String  m_strUserName = "";
	protected String  m_strPassword = "";
	protected boolean m_bSmooth = false;
	protected boolean m_bLQ = true;
	protected boolean m_bUsedNewImageCommand = true;
	protected int	  m_iRasterLength = 0;

	
	//----- 以下ＰＯＳプリンタのプロパティの定義
	protected int     m_iCurrentStation;

	protected int  m_iAsyncStation;   //printer station to async process
	protected boolean m_bIdleEvent;
	protected boolean m_bSupportProcessID;

	protected int[]  m_iCharFontType = new int[ 3 ];

	protected int  m_iPtrStations;

	protected int  m_iCapBitmapStation;
	protected int  m_iCapBarCodeStation;
	protected StationSetting[]  m_StationSetting = {null, null, null};
	protected PrinterSetting    m_PrinterSetting = new PrinterSetting();
	protected PrinterInfo       m_PrinterInfo;
	protected BasePrinterCondition m_ErrorCheck = null;
	
	protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();

	protected int    m_iTransmitType = TRANSMIT_NONE;

	protected int    m_iPortNum = 0 ;

	protected static Vector[] ms_vClaimed = { new Vector(0), new Vector(0), new Vector(0), new Vector(0) } ;

	protected int   m_iOutputID = 0 ;

	protected int   m_iCapCharacterSet = PTR_CCS_ASCII;
	protected boolean m_bCapConcurrentJrnRec = false;
	protected boolean m_bCapConcurrentJrnSlp = false;
	protected boolean m_bCapConcurrentRecSlp = false;
	protected boolean m_bCapCoverSensor = false;
	protected boolean m_bCapTransaction = false;
	protected boolean m_bCapJrnPresent = false;
	protected boolean m_bCapJrn2Color = false;
	protected boolean m_bCapJrnBold = false;
	protected int   m_iCapJrnCartridgeSensor = 0;
	protected int   m_iCapJrnColor = 0;
	protected boolean m_bCapJrnDhigh = false;
	protected boolean m_bCapJrnDwide = false;
	protected boolean m_bCapJrnDwideDhigh = false;
	protected boolean m_bCapJrnEmptySensor = false;
	protected boolean m_bCapJrnItalic = false;
	protected boolean m_bCapJrnNearEndSensor = false;
	protected boolean m_bCapJrnUnderline = false;
	protected boolean m_bCapRecPresent = false;
	protected boolean m_bCapRec2Color = false;
	protected boolean m_bCapRecBarCode = false;
	protected boolean m_bCapRecBitmap = false;
	protected boolean m_bCapRecBold = false;
	protected int m_iCapRecCartridgeSensor = 0;
	protected int m_iCapRecColor = 0;
	protected boolean m_bCapRecDhigh = false;
	protected boolean m_bCapRecDwide = false;
	protected boolean m_bCapRecDwideDhigh = false;
	protected boolean m_bCapRecEmptySensor = false;
	protected boolean m_bCapRecItalic = false;
	protected boolean m_bCapRecLeft90 = false;
	protected int  m_iCapRecMarkFeed = 0 ;
	protected boolean m_bCapRecNearEndSensor = false;
	protected boolean m_bCapRecPapercut = false;
	protected boolean m_bCapRecRight90 = false;
	protected boolean m_bCapRecRotate180 = false;
	protected boolean m_bCapRecStamp = false;
	protected boolean m_bCapRecUnderline = false;

	protected boolean m_bCapSlpPresent = false;
	protected boolean m_bCapSlpFullslip = false;
	protected boolean m_bCapSlp2Color = false;
	protected boolean m_bCapSlpBarCode = false;
	protected boolean m_bCapSlpBitmap = false;
	protected boolean m_bCapSlpBothSidesPrint = false;
	protected int m_iCapSlpCartridgeSensor = 0;
	protected int m_iCapSlpColor = 0;
	protected boolean m_bCapSlpBold = false;
	protected boolean m_bCapSlpDhigh = false;
	protected boolean m_bCapSlpDwide = false;
	protected boolean m_bCapSlpDwideDhigh = false;
	protected boolean m_bCapSlpEmptySensor = false;
	protected boolean m_bCapSlpItalic = false;
	protected boolean m_bCapSlpLeft90 = false;
	protected boolean m_bCapSlpNearEndSensor = false;
	protected boolean m_bCapSlpRight90 = false;
	protected boolean m_bCapSlpRotate180 = false;
	protected boolean m_bCapSlpUnderline = false;

	protected boolean m_bAsyncMode = false;
	protected int m_iCartridgeNotify = 0;
	protected int m_iCharacterSet = 0;

	protected String m_strCharacterSetList = "";
	protected boolean m_bCoverOpen = false;

	protected int m_iErrorLevel = 0;
	protected int m_iErrorStation = 0;
	protected String m_strErrorString = "";
	protected String m_strFontTypefaceList = "";
	protected boolean m_bFlagWhenIdle = false;
	protected int m_iMapMode = 0;
	protected int m_iRotateSpecial = 0;

	protected int[] m_iLineChars = new int[3];
	protected int[] m_iLineHeight = new int[3];
	protected int[] m_iLineSpacing = new int[3];
	protected boolean[] m_bLetterQuality = new boolean[3];

	protected String m_strJrnLineCharsList = "";
	protected int m_iJrnLineWidth = 0;
	protected boolean m_bJrnEmpty = false;
	protected boolean m_bJrnNearEnd = false;
	
	protected int m_iJrnCartridgeState = PTR_CART_UNKNOWN;
	protected int m_iJrnCurrentCartridge = PTR_COLOR_PRIMARY;

	protected String m_strRecLineCharsList =  "";
	protected int m_iRecLineWidth = 0;
	protected boolean m_bRecEmpty = false;
	protected boolean m_bRecNearEnd = false;

	protected int m_iRecSidewaysMaxLines;
	protected int m_iRecSidewaysMaxChars;

	protected int m_iRecLinesToPaperCut = 0;
	protected String m_strRecBarCodeRotationList =  "";
	
	protected int m_iRecCartridgeState = PTR_CART_UNKNOWN;
	protected int m_iRecCurrentCartridge = PTR_COLOR_PRIMARY;

	protected String m_strSlpLineCharsList =  "";
	protected int m_iSlpLineWidth = 0;
	protected boolean m_bSlpEmpty = false;
	protected boolean m_bSlpNearEnd = false;
	protected int m_iSlpSidewaysMaxLines = 0;
	protected int m_iSlpSidewaysMaxChars = 0;
	protected int m_iSlpMaxLines = 0;
	protected int m_iSlpLinesNearEndToEnd = 0;
	protected String m_strSlpBarCodeRotationList =  "";
	protected int m_iSlpPrintSide = PTR_PS_UNKNOWN;

	protected int  m_iSlpCartridgeState = PTR_CART_UNKNOWN;
	protected int  m_iSlpCurrentCartridge = PTR_COLOR_PRIMARY;

	protected int m_iRomVersion = 0 ;
	protected boolean m_bHaveAutoCutter = false ;
	protected boolean m_bHaveMICR = false ;
	protected boolean m_bHaveEP = false ;

	protected int m_iASB = 0 ;
	protected int m_iInkASB = 0 ;


	protected int	 m_iPrimaryCartridgeState = PTR_CART_UNKNOWN;
	protected int	 m_iCustom1CartridgeState = PTR_CART_UNKNOWN;

	protected int m_iLastCartridgeEventType = 0;

	protected boolean m_bOnOffLine = false ;
    protected boolean m_bOnMechanical = false ;
    protected boolean m_bOnCutter = false;
    protected boolean m_bOnUnRecover = false ;
    protected boolean m_bOnAutomatical = false ;
    protected boolean m_bOnSelectSlp= false ;
    protected boolean m_bOnSlpPrint= false ;
    protected boolean m_bOnSlpTOF= false ;
    protected boolean m_bOnSlpBOF= false ;
    protected boolean m_bPowerOff=false;
	
	protected int m_iCodePage = 0;

	protected boolean m_bHighQualityPrintting = false;
	protected boolean m_bHalfToon 			= false;

	protected int[] m_iCurrentColorMode = new int[ 3 ];
	protected int	m_iColorMode		= 0xFF0000 ;
	protected	int		m_iColor1Threshold          = 75 ;
	protected	int		m_iColor2Threshold          = 0 ;
	protected	int		m_iColorFilter              = 0 ;

	protected	int[]	m_iCurrentBitmapType = new int[ 3 ];
	protected	int[]	m_iCurrentSetBitmapType = new int[ 3 ];

	protected int[] m_iMaxDownloadWidth = new int[ 3 ];
	protected int[] m_iMaxDownloadHeight = new int[ 3 ];
	protected int[] m_iMaxDownloadSize = new int[ 3 ];
	protected	boolean[] m_bSetDownload = new boolean[ 3 ];
	protected	int		m_iDownloadFreeSize                 = 0 ;

	protected	int[]	m_iStationType = new int[ 3 ];

	protected	ICreateTransData[] m_TransData = { null, null, null };
	protected	boolean[]	m_bTransactionMode                  = new boolean[ 3 ];
	protected	boolean[]	m_bSetTransactionData               = new boolean[ 3 ];
	protected	TransmitInfo[]	m_StartTransactTransmitInfo         = { null, null, null };

	protected	CreateRotateData[] m_RotateData = { null, null, null };
	protected	int[]	m_iRotateMode = { PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL };

	protected	boolean[]	m_bSetRotateData                    = new boolean[ 3 ];
	protected	TransmitInfo[]	m_StartRotateTransmitInfo = { null, null, null };

	protected	int		m_iInitIndex                        = 0 ;
	protected	int		m_iLastInitIndex                        = 0 ;

	protected	String[] m_strSupportSymbology = {"", "", ""};
	protected	int m_iCode128Type                  = 0 ;

	protected	byte[] m_baBarCodeData = new byte[0];

	
	protected	int		m_iAsyncErrorStation;
	protected	int		m_iAsyncErrorLevel;
	protected	String	m_strAsyncErrorString;

	protected boolean m_bEjectingSlip = false ;

	protected boolean m_bNowInitializing = false ;

	protected boolean m_bInitVartieties = false ;
	protected boolean m_bSendBufferClearForUSB = false;

	protected boolean m_bSendCleaData = false;

	protected boolean m_bRxTxBug = false ;
	
	protected volatile boolean	m_bPowerOn	= true;
	protected volatile boolean m_bPrintingSlip = false ;

	public BasePrinterService() {
		m_PrinterSetting.m_StationSetting = m_StationSetting;
		m_ErrorCheck = new BasePrinterCondition();
	}


	/**
	 * checkHealth method for the Printer device.
	 */
	protected void actionCheckHealth() throws JposException{
		runCheckHealth(3);

		return ;
	}

	/**
	 * directIO method for the Printer device.
	 */
	protected void actionDirectIO(
				int command, int[] pData, Object pString) throws JposException{

		switch( command ){
			case 100:
				// raw data output
				if( pString == null )
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003 );
				if( pString instanceof byte[] ){
					byte[] baData = (byte[])pString;
					OutputInfo info = new OutputInfo( 0,
												      baData,
												      0,
												      null,
												      false,
												      false,
												      true,
												      false );
					dataOutput( info );
				}
				else{
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003 );
				}
				break;
			case 101:
				// raw data output followed by printer initialization
				if( pString == null )
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003 );
				if( pString instanceof byte[] ){
					byte[] baData = (byte[])pString;
					OutputInfo info = new OutputInfo( 0,
													  baData,
													  0,
													  null,
													  false,
													  true,
													  false,
													  false );
					dataOutput( info );

					m_OutputData.initializePrinter();
				}
				else{
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003 );
				}
				break;
			case 110:
			case 120:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 500:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006 );

			case 112:
				
				if( !m_bCapRec2Color )
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006 );
				
				if( pData == null || pData.length == 0)
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002 );

				if( pData[ 0 ] != 0xFF0000 &&
					pData[ 0 ] != 0x00FF00 &&
					pData[ 0 ] != 0x0000FF )
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002 );
				
				m_iColorMode = pData[ 0 ];

				if ( m_iCurrentColorMode[0] != 0 )
				{
					m_iCurrentColorMode[0] = pData[ 0 ];
				}
				if ( m_bCapSlp2Color )
				{
					if ( m_iCurrentColorMode[2] != 0 )
					{
						m_iCurrentColorMode[2] = pData[ 0 ];
					}
				}
				break;

			case 113:

				if( pData == null || pData.length == 0)
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002 );

				if( pData[ 0 ] < -255 || pData[ 0 ] > 255 )
                    throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );

				m_iColor1Threshold = pData[ 0 ];
				break;

			case 114:
				if( !m_bCapRec2Color )
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006 );

				if( pData == null || pData.length == 0 )
                    throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );

				if( pData[ 0 ] < -255 || pData[ 0 ] > 255 )
                    throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );


				m_iColor2Threshold = pData[ 0 ];
				break;

			case 115:

				if( pData == null || pData.length == 0 )
                    throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );

				if( pData[ 0 ] < 0 || pData[ 0 ] > 3 )
                    throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );

				m_iColorFilter = pData[ 0 ];
				break;

			case 111:

				long nMaxChgTypeValue = 3;

				if( !m_bCapRec2Color )
				{
					nMaxChgTypeValue = 1;
				}

				if( pData == null || pData.length == 0 )
                    throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );

				if (pData[0] > nMaxChgTypeValue || pData[0] < 0)
				{
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );
				}

				if( (pData[ 0 ] & 1) == 1 )
				{
					m_bHalfToon = true;
				}
				else
				{
					m_bHalfToon = false;
				}
				break;

			case 121:
			    if( !m_bCapSlpBothSidesPrint )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );

				if( pData == null || pData.length == 0)
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002 );

				if( pData[ 0 ] == 0 )
                    changePrintSide(PTR_PS_SIDE1);

				else if( pData[ 0 ] == 1 )
					changePrintSide(PTR_PS_SIDE2);
				else
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002 );
				break;

			case 300 :

				// recovery from cutter / mechanical error
				if( m_InputControl == null ){
					if( m_bOnCutter || m_bOnMechanical ){
						byte[] baData = {};
						if(m_iPortType == 2)
						{
							ByteArray cmdStr = new ByteArray();

							cmdStr.append( "" );
							baData = cmdStr.getBytes();
						}
						OutputInfo info = new OutputInfo( 0,
														  baData,
														  0,
														  null,
														  false,
														  true,
														  false,
														  false);
						dataOutput( info );

						long lCurrent = System.currentTimeMillis();
						long ASB_CHK_TIMEOUT = 5000;

						while( ( m_iASB & 0xc0000 ) != 0
						       && ( System.currentTimeMillis()-lCurrent) < ASB_CHK_TIMEOUT )
							;

						if( ( m_iASB & 0xc0000 ) == 0 ){
							m_OutputData.initializePrinter();
						}
						else{
							throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1010 );
						}
					}
					else{
						return;
					}
				}
				// status taken from the input control
				else{
					if( ( m_InputControl.getASBData() & 0xc0000 ) == 0 ){
						return;
					}

					byte[] baData = {};
					if(m_iPortType == 2)
					{
						ByteArray cmdStr = new ByteArray();

						cmdStr.append( "" );
						baData = cmdStr.getBytes();
					}
					OutputInfo info = new OutputInfo( 0,
													  baData,
													  0,
													  null,
													  false,
													  true,
													  false,
													  false);
					dataOutput( info );

					long lCurrent = System.currentTimeMillis();
					long ASB_CHK_TIMEOUT = 5000;

					while( ( m_iASB & 0xc0000 ) != 0
					       && ( System.currentTimeMillis()-lCurrent) < ASB_CHK_TIMEOUT )
						;

					if( ( m_iASB & 0xc0000 ) == 0 ){
						m_OutputData.initializePrinter();
					}
					else{
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1010 );
					}
				}
				break;

			case 800:

				if( pData == null || pData.length == 0 )
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002 );

				if( pData[ 0 ] < 0 || pData[ 0 ] > 2 )
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002 );

				int i = 0;
				boolean bCheck = false;

				for( ; i < m_strSupportSymbology.length; i++ ){
					if( m_strSupportSymbology[i] != null ){
						if( m_strSupportSymbology[i].indexOf( Integer.toString(PTR_BCS_Code128 ) ) != -1 ){
							bCheck = true;
						}
					}
				}

				if( bCheck != true ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );
				}
				else{
					m_iCode128Type = pData[ 0 ];
				}

				break;

			case 801 :

				if( pString == null || pString instanceof byte[] == false ){
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003 );
				}

				i = 0;
				bCheck = false;

				for( ; i < m_strSupportSymbology.length; i++ ){
					if( m_strSupportSymbology[i] != null ){
						if( ( m_strSupportSymbology[i].indexOf( Integer.toString( 201 ) ) != -1 ) ||
							( m_strSupportSymbology[i].indexOf( Integer.toString( 202 ) ) != -1 ) ||
							( m_strSupportSymbology[i].indexOf( Integer.toString( 501 ) ) != -1 ) ||
							( m_strSupportSymbology[i].indexOf( Integer.toString( 502 ) ) != -1 ) ||
							( m_strSupportSymbology[i].indexOf( Integer.toString( 503 ) ) != -1 ) ||
							( m_strSupportSymbology[i].indexOf( Integer.toString( 504 ) ) != -1  ) ||
							( m_strSupportSymbology[i].indexOf( Integer.toString( 505 ) ) != -1  ) ){

							bCheck = true;
						}
					}
				}

				if( bCheck != true ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );
				}
				else{
					m_baBarCodeData = (byte[]) pString;
				}
				break;

			default:
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001 );
		}
	}


	//****************************************************************************
	// Check insertion or removal of the slip.
	//****************************************************************************

	//****************************************************************************
	// Waits until the slip is inserted.
	//****************************************************************************
	protected void actualBeginInsertion(int iTimeout) throws JposException {
		boolean bRet = true;		// if wait timeout, true:error
		long lCurrent = System.currentTimeMillis();			// Start time
		do {
			if (m_bOnSlpTOF)  {
				bRet = false;		// if wait OK
				break;
			}

			sleep(10);
			if (((System.currentTimeMillis() - lCurrent) >= iTimeout) && iTimeout != -1){
				break;
			}
		} while( true );

		if (bRet) { 		// if error
			throw JposExceptionEx.getObject(JPOS_E_TIMEOUT);      // 112
		}
		else {
			return;
		}
	}

	//****************************************************************************
	// Ejects the slip if needed and waits until it is removed.
	//****************************************************************************
	protected void actualBeginRemoval(int iTimeout) throws JposException {
        boolean bRet = true;		// if wait timeout, true:error
        long lCurrent;  		// Start time
        OutputInfo outputInfo;

		if( m_bOnSlpPrint==true ){
			
				byte[] byteData = { };
				outputInfo = new OutputInfo( 0,		// ID
											   byteData,		// Data
				             				   0,	// Size (0:specified by length of Data')
				             				   null,   // TransmitInfo
				             				   false,   // Async mode
				             				   false,    // Check Cover Open
				             				   true,     // Ignore Offline
				             				   true);   // Eject Slip
				
				m_bEjectingSlip = true ;
			
				try{
					dataOutput( outputInfo );
				}catch( JposException je ){
					m_bEjectingSlip = false ;
					throw je ;
				}
		}

		lCurrent = System.currentTimeMillis();			// Start time
		do {
			if (!m_bOnSelectSlp) {
				bRet = false;		// if wait OK
				break;
			}
			int iASBData = m_InputControl.getASBData();
			if (m_bPowerOff || (( iASBData &  0x2c0000) != 0x00 ) ) {

				m_bEjectingSlip = false;			
				setSlipConfigration(1);
				int ErrorType[] = new int[1];
				String[] ErrorString = { new String() };
				int iErrorCode = m_ErrorCheck.checkError(
						                                 m_iCurrentStation,
				                                         ErrorType,
				                                         ErrorString,
						                                 1 );
				if( iErrorCode != 0 ){
					throw JposExceptionEx.getObject(iErrorCode, ErrorType[0], ErrorString[0]);
				}
				throw JposExceptionEx.getObject(JPOS_E_OFFLINE, "The device is busy or off-line.");      // 108
			}
			sleep(10);
			if( ((System.currentTimeMillis()-lCurrent) >= iTimeout) && (iTimeout != -1)){
				break;
			}
		} while( true );
		m_bEjectingSlip = false;

		if( !m_bOnSelectSlp )
			setSlipConfigration(1);
		if (bRet) { 		// if error
			throw JposExceptionEx.getObject(JPOS_E_TIMEOUT);      // 112
		}
		else {
			return;
		}
	}

	protected void actualChangePrintSide( int iSide ) throws JposException{
		throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 ) ;
	}

}
