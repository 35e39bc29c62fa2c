package jp.co.calvanor.jpos152.ptr;
import java.awt.Frame;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.HealthDialog;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.CommControl;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.ICommControl;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.image.CheckBitmap;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos152.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.BitmapInfo;
import jp.co.calvanor.jpos152.ptr.util.ColumnBitmapFor2Color;
import jp.co.calvanor.jpos152.ptr.util.CreateBarCode;
import jp.co.calvanor.jpos152.ptr.util.CreateBarCodeMAXI;
import jp.co.calvanor.jpos152.ptr.util.CreateBarCodePDF;
import jp.co.calvanor.jpos152.ptr.util.CreateBarCodeQR;
import jp.co.calvanor.jpos152.ptr.util.CreateData;
import jp.co.calvanor.jpos152.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos152.ptr.util.CreateTransData;
import jp.co.calvanor.jpos152.ptr.util.DownloadBitmap;
import jp.co.calvanor.jpos152.ptr.util.DownloadBitmapFor2Color_Column;
import jp.co.calvanor.jpos152.ptr.util.ICreate2DimensionalBarCode;
import jp.co.calvanor.jpos152.ptr.util.ICreateBarCode;
import jp.co.calvanor.jpos152.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos152.ptr.util.ImageData;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.NormalBitmap;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.RasterBitmap;
import jp.co.calvanor.jpos152.ptr.util.RasterBitmapFor2Color;
import jp.co.calvanor.jpos152.ptr.util.RasterBitmapForVariable;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService12;
import jpos.services.POSPrinterService15;

/**
 *  The class BasePrinterService processes Printer device method call.
 *
 * Refer to the JavaPOS specification for information on this class. <BR>
 * Base printer service that checks escape sequences per station, turns ink status from ASB
 * responses into StatusUpdateEvents and reports OutputCompleteEvents by process ID.
 * Abstract printer service that holds the capability flags, property state and event forwarding
 * shared by concrete printer services. It also receives the communication and printer-input
 * callbacks through the listener interfaces.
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
	// 入力データの制御を行うオブジェクト
	protected InputControl m_InputControl;
	// 送信データの制御を行うオブジェクト
	protected OutputToPrinter m_OutputData;
	protected TransmitResponse m_TransmitResponse;
	/**
	 * Asyncスレッドの参照
	 */
	protected IAsyncThread m_AsyncThread;
	/**
	 * AsyncDataBufferクラスの参照
	 */
	protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();

	protected IComm m_BaseCommPort;
	protected ClearBufferThread m_ClearBufferThread = null;

	// port name
	// Port name
	// PortName プロパティ
	protected String m_strPortName = null;  // ポート名を格納
    // BaudRate プロパティ(シリアル用)
    protected int m_iBaudRate = -1;         // ボーレートを格納

	// U375互換プロパティ(true = U375互換)
	protected boolean m_bU375Compatible = false;
	// TwoColor プロパティ
	protected boolean m_b2Color = false;

	// PaperSize プロパティ
	protected int   m_iPaperSize   = 0;
	// TwoByteCharacter プロパティ
	protected int m_iKanjiType = KANJI_NONE;      // 0: NO KANJI 1: Japanese Kanji
	// ErrorOption プロパティ
	protected int m_iErrorOption = 1;
	// ReverseEject プロパティ
	protected boolean m_bReverseEject = false;
	// InputWait プロパティ
	protected boolean m_bInputWait = true;        // true:wait for input Data
	protected int     m_iFlowControl = 1;
	// InterCharacter プロパティ(true = International)
	protected boolean m_bInterCharacter = false;
	// BufferSize プロパティ
	protected int     m_iPendingSize = 2;
	// ProxyServer プロパティ
	protected String  m_strProxyServer = "";
	// ProxyPort プロパティ
	protected String  m_strProxyPort = "";
	// UserName プロパティ
	protected String  m_strUserName = "";
	// Password プロパティ
	protected String  m_strPassword = "";
	// Smooth プロパティ(true = Smooth)
	protected boolean m_bSmooth = false;
	// ChangeLQ プロパティ
	/**
	 * Letter quality is taken from the image data
	 */
	protected boolean m_bLQ = true;
	// UsedNewImage プロパティ
	protected boolean m_bUsedNewImageCommand = true;
	// RasterLength  プロパティ
	/**
	 * Raster length limit for two color raster bitmaps
	 */
	protected int	  m_iRasterLength = 0;

	
	//----- 以下ＰＯＳプリンタのプロパティの定義
	// setting information
	/**
	 * The current station
	 */
	protected int     m_iCurrentStation;

	protected int  m_iAsyncStation;   //printer station to async process
	protected boolean m_bIdleEvent;
	protected boolean m_bSupportProcessID;

	// font type of each station
	/**
	 * The char font type of each station
	 * Per-station arrays here and below use index 0 for receipt, 1 for journal and 2 for slip, as
	 * the getters read them.
	 * Per-station arrays index receipt at 0, journal at 1 and slip at 2. This entry holds the
	 * chosen position in the line-chars list.
	 */
	protected int[]  m_iCharFontType = new int[ 3 ];

	protected int  m_iPtrStations;

	protected int  m_iCapBitmapStation;
	protected int  m_iCapBarCodeStation;
	/**
	 * The station setting of job and condition.
	 * The per-station arrays of size 3 here and below share one index. cutPaper passes index + 2
	 * as the station code.
	 * One setting per station slot. The slots stay null until a subclass fills them, and the image
	 * and line-height paths dereference them.
	 */
	protected StationSetting[]  m_StationSetting = {null, null, null};
	/**
	 * The printer setting
	 */
	protected PrinterSetting    m_PrinterSetting = new PrinterSetting();
	// PrinterInfo class
	protected PrinterInfo       m_PrinterInfo;
	// Error Check
	// error checking class of PrinterService
	/**
	 * The error check object
	 */
	protected BasePrinterCondition m_ErrorCheck = null;
	
	//for BMTransmit
	// プリンタステーション
	protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();

	// プリンタ転送方式情報
	/**
	 * Transmission type
	 */
	protected int    m_iTransmitType = TRANSMIT_NONE;

	protected int    m_iPortNum = 0 ;

	// ポートの種類ごとのクレームされたポートの格納されたベクター
	// claimed ports, one list per port type
	// デバイス占有の確認
	/**
	 * Static, so shared by every service instance in the JVM. There is one list per port type, and
	 * four types are indexed.
	 */
	protected static Vector[] ms_vClaimed = { new Vector(0), new Vector(0), new Vector(0), new Vector(0) } ;

	// extend function
	// output ID
	protected int   m_iOutputID = 0 ;

	protected int   m_iCapCharacterSet = PTR_CCS_ASCII;
	protected boolean m_bCapConcurrentJrnRec = false;
	protected boolean m_bCapConcurrentJrnSlp = false;
	protected boolean m_bCapConcurrentRecSlp = false;
	protected boolean m_bCapCoverSensor = false;
	protected boolean m_bCapTransaction = false;
	// POSPrinter Common properties
	// report existence of journal printer
	protected boolean m_bCapJrnPresent = false;
	/** capJrn2Color 対応判定 */
	protected boolean m_bCapJrn2Color = false;
	/** capJrnBold 対応判定 */
	protected boolean m_bCapJrnBold = false;
	protected int   m_iCapJrnCartridgeSensor = 0;
	protected int   m_iCapJrnColor = 0;
	protected boolean m_bCapJrnDhigh = false;
	protected boolean m_bCapJrnDwide = false;
	protected boolean m_bCapJrnDwideDhigh = false;
	protected boolean m_bCapJrnEmptySensor = false;
	/** capJrnItalic 対応判定 */
	protected boolean m_bCapJrnItalic = false;
	protected boolean m_bCapJrnNearEndSensor = false;
	/** capJrnUnderline 対応判定 */
	protected boolean m_bCapJrnUnderline = false;
	// report existence of receipt printer
	protected boolean m_bCapRecPresent = false;
	/** capRec2Color 対応判定 */
	protected boolean m_bCapRec2Color = false;
	protected boolean m_bCapRecBarCode = false;
	/** capRecBitmap 対応判定 */
	protected boolean m_bCapRecBitmap = false;
	/** capRecBold 対応判定 */
	protected boolean m_bCapRecBold = false;
	// value of capability cartridge sensor for receipt station
	//CapRecCartridgeSensor
	protected int m_iCapRecCartridgeSensor = 0;
	/** capRecColor の値 (PTR_COLOR_xxx の組み合わせ) */
	protected int m_iCapRecColor = 0;
	protected boolean m_bCapRecDhigh = false;
	protected boolean m_bCapRecDwide = false;
	protected boolean m_bCapRecDwideDhigh = false;
	protected boolean m_bCapRecEmptySensor = false;
	/** capRecItalic 対応判定 */
	protected boolean m_bCapRecItalic = false;
	// flag on/off of receipt station left 90 sideways printing
	protected boolean m_bCapRecLeft90 = false;
	protected int  m_iCapRecMarkFeed = 0 ;
	protected boolean m_bCapRecNearEndSensor = false;
	/** capRecPapercut 対応判定 */
	protected boolean m_bCapRecPapercut = false;
	protected boolean m_bCapRecRight90 = false;
	protected boolean m_bCapRecRotate180 = false;
	/** capRecStamp 対応判定 */
	protected boolean m_bCapRecStamp = false;
	/** capRecUnderline 対応判定 */
	protected boolean m_bCapRecUnderline = false;

	// report existence of slip printer
	protected boolean m_bCapSlpPresent = false;
	protected boolean m_bCapSlpFullslip = false;
	protected boolean m_bCapSlp2Color = false;
	protected boolean m_bCapSlpBarCode = false;
	protected boolean m_bCapSlpBitmap = false;
	protected boolean m_bCapSlpBothSidesPrint = false;
	// value of capability cartridge sensor for slip station
	protected int m_iCapSlpCartridgeSensor = 0;
	/** capSlpColor の値 (PTR_COLOR_xxx の組み合わせ) */
	protected int m_iCapSlpColor = 0;
	protected boolean m_bCapSlpBold = false;
	protected boolean m_bCapSlpDhigh = false;
	protected boolean m_bCapSlpDwide = false;
	protected boolean m_bCapSlpDwideDhigh = false;
	protected boolean m_bCapSlpEmptySensor = false;
	protected boolean m_bCapSlpItalic = false;
	// flag on/off of slip station left 90 sideways printing
	protected boolean m_bCapSlpLeft90 = false;
	protected boolean m_bCapSlpNearEndSensor = false;
	protected boolean m_bCapSlpRight90 = false;
	protected boolean m_bCapSlpRotate180 = false;
	protected boolean m_bCapSlpUnderline = false;

	/**
	 * AynscMode flag
	 */
	protected boolean m_bAsyncMode = false;
	// flag on/off of cartridge notify function
	//CartridgeNotify
	/**
	 * CartridgeNotify プロパティ
	 */
	protected int m_iCartridgeNotify = 0;
	// type of character set
	//CharacterSet
	protected int m_iCharacterSet = 0;

	//CharacterSetList
	protected String m_strCharacterSetList = "";
	protected boolean m_bCoverOpen = false;

	/**
	 * ErrorLevel プロパティ
	 */
	protected int m_iErrorLevel = 0;
	protected int m_iErrorStation = 0;
	protected String m_strErrorString = "";
	protected String m_strFontTypefaceList = "";
	protected boolean m_bFlagWhenIdle = false;
	// type of map mode
	/**
	 * CharMapMode
	 */
	protected int m_iMapMode = 0;
	// speciel rotate printing flag
	//RotateSpecial
	/**
	 * Special mode flags
	 */
	protected int m_iRotateSpecial = 0;

	// Station properties
	// number of characters for line of each station
	protected int[] m_iLineChars = new int[3];
	// height of line of each station
	// ステーション毎のフォントやサイズまたは送りピッチなどを設定するもの
	protected int[] m_iLineHeight = new int[3];
	// spacing of line of each station
	protected int[] m_iLineSpacing = new int[3];
	// letter quality printing of each station
	/**
	 * Letter Quality Mode : flag
	 */
	protected boolean[] m_bLetterQuality = new boolean[3];

	// JrnLineCharsList
	protected String m_strJrnLineCharsList = "";
	// Journal properties
	// journal line width
	// JrnLineWidth
	protected int m_iJrnLineWidth = 0;
	protected boolean m_bJrnEmpty = false;
	// journal near end status
	protected boolean m_bJrnNearEnd = false;
	
	protected int m_iJrnCartridgeState = PTR_CART_UNKNOWN;
	//JrnCurrentCartridge
	protected int m_iJrnCurrentCartridge = PTR_COLOR_PRIMARY;

	// Receipt printing properties
	// list of type of number of chars for line(Receipt station)
	protected String m_strRecLineCharsList =  "";
	// width of line(Receipt station)
	protected int m_iRecLineWidth = 0;
	// paper empty sensor status of receipt station
	protected boolean m_bRecEmpty = false;
	// near end sensor status of receipt station
	protected boolean m_bRecNearEnd = false;

	// max lines for left 90
	protected int m_iRecSidewaysMaxLines;
	// max chars for left 90
	/**
	 * Sideways print size
	 */
	protected int m_iRecSidewaysMaxChars;

	// lines to paper cutting
	/**
	 * Receipt lines to paper cut
	 */
	protected int m_iRecLinesToPaperCut = 0;
	// list of angle reading
	protected String m_strRecBarCodeRotationList =  "";
	
	// cartridge sensor state (Receipt)
	protected int m_iRecCartridgeState = PTR_CART_UNKNOWN;
	// current cartridge number (Receipt)
	protected int m_iRecCurrentCartridge = PTR_COLOR_PRIMARY;

	// Slip Printing properties
	// list of type of number of chars for line(Slip station)
	protected String m_strSlpLineCharsList =  "";
	// width of line(Slip station)
	protected int m_iSlpLineWidth = 0;
	// paper empty sensor status of slip station
	protected boolean m_bSlpEmpty = false;
	// near end sensor status of slip station
	protected boolean m_bSlpNearEnd = false;
	// max lines for left 90(slip station)
	//SlpSidewaysMaxLines
	protected int m_iSlpSidewaysMaxLines = 0;
	// max chars for left 90(slip station)
	//SlpSidewaysMaxChars
	protected int m_iSlpSidewaysMaxChars = 0;
	// max lines of slip(slip station)
	//SlpMaxLines
	protected int m_iSlpMaxLines = 0;
	protected int m_iSlpLinesNearEndToEnd = 0;
	// list of angle reading
	protected String m_strSlpBarCodeRotationList =  "";
	// print side(slip station)
	/**
	 * Slip print side
	 */
	protected int m_iSlpPrintSide = PTR_PS_UNKNOWN;

	// cartridge sensor state(slip station)
	protected int  m_iSlpCartridgeState = PTR_CART_UNKNOWN;
	// current cartridge number(slip station)
	protected int  m_iSlpCurrentCartridge = PTR_COLOR_PRIMARY;

	protected int m_iRomVersion = 0 ;
	protected boolean m_bHaveAutoCutter = false ;
	protected boolean m_bHaveMICR = false ;
	protected boolean m_bHaveEP = false ;

	protected int m_iASB = 0 ;
	/**
	 * 最後に受け取ったインクASBレスポンス
	 */
	protected int m_iInkASB = 0 ;


	// cartridge sensor state (Primary)
	/** プライマリインクカートリッジの状態 */
	protected int	 m_iPrimaryCartridgeState = PTR_CART_UNKNOWN;
	// cartridge sensor state (Custom1)
	/** Custom1インクカートリッジの状態 */
	protected int	 m_iCustom1CartridgeState = PTR_CART_UNKNOWN;

	/** 前回の通知タイプ*/
	protected int m_iLastCartridgeEventType = 0;

	protected boolean m_bOnOffLine = false ;
    protected boolean m_bOnMechanical = false ;
    protected boolean m_bOnCutter = false;
    protected boolean m_bOnUnRecover = false ;
    protected boolean m_bOnAutomatical = false ;
    /**
     * Slip selected flag
     */
    protected boolean m_bOnSelectSlp= false ;
    /**
     * Slip printing now flag
     */
    protected boolean m_bOnSlpPrint= false ;
    protected boolean m_bOnSlpTOF= false ;
    protected boolean m_bOnSlpBOF= false ;
    // Status
    // Power supply management
    // is power off?
    /**
     * Power off flg
     */
    protected boolean m_bPowerOff=false;
	
	//Internal flg
	//CodePage...
	/**
	 * user's code page id
	 */
	protected int m_iCodePage = 0;

	protected boolean m_bHighQualityPrintting = false;
	protected boolean m_bHalfToon 			= false;

	protected int[] m_iCurrentColorMode = new int[ 3 ];
	protected int	m_iColorMode		= 0xFF0000 ;
	/**
	 * Threshold is given in units that getImageData multiplies by 1000 before use.
	 */
	protected	int		m_iColor1Threshold          = 75 ;
	protected	int		m_iColor2Threshold          = 0 ;
	protected	int		m_iColorFilter              = 0 ;

	protected	int[]	m_iCurrentBitmapType = new int[ 3 ];
	protected	int[]	m_iCurrentSetBitmapType = new int[ 3 ];

	//Image attributes
	protected int[] m_iMaxDownloadWidth = new int[ 3 ];
	protected int[] m_iMaxDownloadHeight = new int[ 3 ];
	protected int[] m_iMaxDownloadSize = new int[ 3 ];
	protected	boolean[] m_bSetDownload = new boolean[ 3 ];
	protected	int		m_iDownloadFreeSize                 = 0 ;

	// typeof each station
	/**
	 * Station type
	 */
	protected	int[]	m_iStationType = new int[ 3 ];

	/**
	 * Transaction data[property & conditions]
	 */
	protected	ICreateTransData[] m_TransData = { null, null, null };
	/**
	 * Transaction mode flg.
	 */
	protected	boolean[]	m_bTransactionMode                  = new boolean[ 3 ];
	/**
	 * Stack flg
	 */
	protected	boolean[]	m_bSetTransactionData               = new boolean[ 3 ];
	protected	TransmitInfo[]	m_StartTransactTransmitInfo         = { null, null, null };

	protected	CreateRotateData[] m_RotateData = { null, null, null };
	// rotate mode of each station
	/**
	 * 1 is normal printing; 259 is the value getTransmitInfo treats as 180 degree rotation.
	 * Rotation mode per station. While it is not normal, a transaction cannot be started on that
	 * station.
	 */
	protected	int[]	m_iRotateMode = { PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL };

	// data set yet
	protected	boolean[]	m_bSetRotateData                    = new boolean[ 3 ];
	// RotatePrint で保持しておく transmitinfo
	protected	TransmitInfo[]	m_StartRotateTransmitInfo = { null, null, null };

	protected	int		m_iInitIndex                        = 0 ;
	protected	int		m_iLastInitIndex                        = 0 ;

	// for barcode type table
	protected	String[] m_strSupportSymbology = {"", "", ""};
	/**
	 * Code128 Type
	 */
	protected	int m_iCode128Type                  = 0 ;

	/**
	 * Bar Code Data
	 */
	protected	byte[] m_baBarCodeData = new byte[0];

	
	protected	int		m_iAsyncErrorStation;
	protected	int		m_iAsyncErrorLevel;
	protected	String	m_strAsyncErrorString;

	protected boolean m_bEjectingSlip = false ;

	//for initializing
	protected boolean m_bNowInitializing = false ;

	protected boolean m_bInitVartieties = false ;
	// USB用 SendBufferData強制クリア
	protected boolean m_bSendBufferClearForUSB = false;

	protected boolean m_bSendCleaData = false;

	protected boolean m_bRxTxBug = false ;
	
	//Power Status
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




//--- Member method  

    /**
     * process end removal.<br>
     * Always ends with an extended error while the slip is selected.
     * @throws JposException 
     */
    protected void actualEndRemoval() throws JposException {
        if (m_bOnSelectSlp) {
            ByteArray baCommand = new ByteArray("");
            try {
                OutputInfo oOutputInfo = new OutputInfo(0, baCommand.getBytes(), 0, null, false, false, false, true);
                dataOutput(oOutputInfo);            
            }
            catch (JposException je) {
                throw JposExceptionEx.getObject(114, 205);
            }
            
            throw JposExceptionEx.getObject(114, 205);
        }
    }
    
    /**
     * process end insertion.<br>
     * Checks the inserted slip form and sets the print side.
     * @throws JposException 
     */
    protected void actualEndInsertion() throws JposException {
        int iSlipForm;
        if (!m_bOnSelectSlp && !m_bOnSlpPrint) {
            ByteArray baCommand = new ByteArray("");
            try {
				TransmitInfo[] transmitInfos = {new TransmitInfo()};
                transmitInfos[0].setMustFeed(true);
                OutputInfo oOutputInfo = new OutputInfo(0,  baCommand.getBytes(), 0, transmitInfos, false, false, true, true);
                dataOutput(oOutputInfo);            
            }
            catch (JposException je) {
				int[] iStatus = new int[1];
				String[] strData = {new String()};
                int iResultCode = m_ErrorCheck.checkError(m_iCurrentStation, iStatus, strData, 1);
                if (iResultCode != 0) {
                    throw JposExceptionEx.getObject(iResultCode, iStatus[0], strData[0]);
                }
                throw je;
            }
        }

        iSlipForm = checkSlipForm();

        
		if (iSlipForm != 0) {
            ByteArray baCommand = new ByteArray("");
            try {
                OutputInfo oOutputInfo = new OutputInfo(0,  baCommand.getBytes(), 0, null, false, false, false, true);
                dataOutput(oOutputInfo);
            }
            catch (JposException je) {
				// the error state is checked below
			}

            int[] iStatus = new int[1];
			String[] strData = {new String()};
            int iResultCode = m_ErrorCheck.checkError(m_iCurrentStation, iStatus, strData, 1);
			if (iSlipForm == 1) {
				throw JposExceptionEx.getObject(114, 204);
			}
			else if (m_bPowerOff) {
				throw JposExceptionEx.getObject(108, "");
			}
			else if (iSlipForm == 2 && iResultCode != 0) {
				throw JposExceptionEx.getObject(iResultCode, iStatus[0], strData[0]);
			}
			else {
				throw JposExceptionEx.getObject(114, 204);
			}
        }
        
        m_iSlpPrintSide = 1;
    }

    /**
     * process Mark Feed.<br>
     * Does nothing in this class.
     * @param iMarkFeed mark feed parameter
     */
    protected void actualMarkFeed(int iMarkFeed) throws JposException {
        switch (iMarkFeed) {
            default: 
            	break;
        }
    }

    /**
     * process Print Barcode.<br>
     * @param iStation destination station
     * @param strData print data
     * @param iSymbology print symbology
     * @param iHeight print height
     * @param iWidth print width
     * @param iAlignment print alignment
     * @param iTextPosition print text position
     * @param iPrintArea print print area size
     * @throws JposException
     */
    public synchronized void actualPrintBarcode(
        int iStation,
        String strData,
        int iSymbology,
        int iHeight,
        int iWidth,
        int iAlignment,
        int iTextPosition,
        int iPrintArea
    )
        throws JposException {
			int iStationIndex = m_PrinterSetting.getStationIndex(iStation);
			
			// Code128
			if (iSymbology == 110) {
				if (strData.length() == 0) {
					throw JposExceptionEx.getObject(106, 7002);							
				}
 				else if (strData.startsWith("") || strData.startsWith("") || strData.startsWith("")) {
					// nothing to do
				}
                else {
                    String strCode = new String("");
                    switch (m_iCode128Type) {
                        case 0:
                            strCode = "";
                            break;
                        
                        case 1:
                            strCode = "";
                            break;
                        
                        case 2:
                            strCode = "";
                            break;

                        default:
                            break;
                    }
                    
                    strData = strCode + strData;
				}
							
            }

            
        ICreateBarCode CreateBar = null;
        
            // PDF417
            if (iSymbology == 201) {
                iTextPosition = -11;
    			if (m_iRotateSpecial == 257 || m_iRotateSpecial == 258) {
					CreateBar = new CreateBarCodePDF(iPrintArea, m_StationSetting[iStationIndex].getLineWidth(), m_iStationType[iStationIndex]);
    			}
        		else {
					CreateBar = new CreateBarCodePDF(iPrintArea, m_iRecSidewaysMaxChars, m_iStationType[iStationIndex]);
        		}
				ICreate2DimensionalBarCode c = (ICreate2DimensionalBarCode)CreateBar;
        		c.setCodePage(m_iCodePage);
            }
            else if (iSymbology == 202 ||
                     iSymbology == 501 ||
                     iSymbology == 502 ||
                     iSymbology == 503 ||
                     iSymbology == 504 ||
                     iSymbology == 505 ) {
                     
                     if(iSymbology != 504 && iSymbology != 505) {
                        iTextPosition = -11;
                        if( m_StationSetting[iStationIndex].getVDPI()==180 ) {
                          iWidth = 180;
                          iHeight = 167;
                        }
                        else if( m_StationSetting[iStationIndex].getVDPI()==203 ) {
                          iWidth = 210;
                          iHeight = 200;
                        }
                        else {
                          iWidth = 210;
                          iHeight = 200;
                        }
        			if (m_iRotateSpecial == 257 || m_iRotateSpecial == 258) {
						CreateBar = new CreateBarCodeMAXI(iPrintArea, m_StationSetting[iStationIndex].getLineWidth(), m_iStationType[iStationIndex]);
        			}
            		else {
					    CreateBar = new CreateBarCodeMAXI(iPrintArea, m_iRecSidewaysMaxChars, m_iStationType[iStationIndex]);
            		}
					ICreate2DimensionalBarCode c = (ICreate2DimensionalBarCode)CreateBar;
            		c.setCodePage(m_iCodePage);
                     }
                     else
                     {   
                        iTextPosition = -11;
     	        		if (m_iRotateSpecial == 257 || m_iRotateSpecial == 258) {
    						CreateBar = new CreateBarCodeQR(iPrintArea, m_StationSetting[iStationIndex].getLineWidth(), m_iStationType[iStationIndex]);
        	    		}
            		else {
						    CreateBar = new CreateBarCodeQR(iPrintArea, m_iRecSidewaysMaxChars, m_iStationType[iStationIndex]);
            		}
					    ICreate2DimensionalBarCode c = (ICreate2DimensionalBarCode)CreateBar;
            		  c.setCodePage(m_iCodePage);

        			}
            }
            else {
                if (iHeight > 0xFF) {
					throw JposExceptionEx.getObject(106, 7004);                
                }
                int iWidthSorce = iPrintArea; 
                if ((m_iStationType[iStationIndex]==2) &&
                    (m_StationSetting[iStationIndex].getHDPI()==180)&&
                    (m_StationSetting[iStationIndex].getHPich()==1)) {
					iWidthSorce *= 2;
                }
				 CreateBar = new CreateBarCode(iWidthSorce, m_iStationType[iStationIndex]);
            }


            ByteArray baPrintData = new ByteArray();
            ByteArray baCommand = new ByteArray();
            CreateBar.setFont((byte)m_iCharFontType[iStationIndex]);
			
          // two dimensional symbologies without string data use the stored bar code data
          if (((iSymbology == 201)||
             (iSymbology == 202) || 
             (iSymbology == 501) || 
             (iSymbology == 502) ||
             (iSymbology == 503) ||
             (iSymbology == 504) ||
             (iSymbology == 505)) &&
             (strData.length() == 0)) 
             {
				if((m_baBarCodeData == null)||(m_baBarCodeData.length == 0)) {
					throw JposExceptionEx.getObject(106, 7002);
					}
 				 ICreate2DimensionalBarCode c = (ICreate2DimensionalBarCode)CreateBar;					
				 byte[] baData = c.create(
				 	m_baBarCodeData, iSymbology, iHeight, iWidth, 
				 	 iTextPosition);
				 baPrintData.append(baData);					
			    }
            else {
                
    			if (strData.length() == 0) {
					throw JposExceptionEx.getObject(106, 7002);							
    			}
				else {
                    int iWidthSorce = iWidth; 
                    if ((m_iStationType[iStationIndex]==2) &&
                        (m_StationSetting[iStationIndex].getHDPI()==180)&&
                        (m_StationSetting[iStationIndex].getHPich()==1)) {
    					iWidthSorce *= 2;
                    }
    				byte[] baData = CreateBar.create(strData, iSymbology, iHeight, iWidthSorce, iTextPosition);
    				baPrintData.append(baData);
                }
            }

            int iLen = CreateBar.getWidth() / m_StationSetting[iStationIndex].getHPich();
            if ((m_iStationType[iStationIndex]==2) &&
                (m_StationSetting[iStationIndex].getHDPI()==180)&&
                (m_StationSetting[iStationIndex].getHPich()==1)) {
        		iLen /= 2;
            }
            else if (m_iStationType[iStationIndex]==0) {
				iLen = CreateBar.getWidth();
            }
			if (iLen > iPrintArea) {
				throw JposExceptionEx.getObject(106, 7002);							
			}
        
            if (iAlignment >= iPrintArea) {
    			throw JposExceptionEx.getObject(106, 7006);							
            }
            else {
    			if ((iLen + iAlignment) > iPrintArea) {
    				throw JposExceptionEx.getObject(106, 7006);							
    			}
            }

        
        
			if (m_iRotateSpecial != 257 && m_iRotateSpecial != 258) {
    			if (iAlignment != 0) {
    				if (iAlignment == -1) {
					    baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getAlignmentCommand(0));
    				}
    				else if (iAlignment == -2) {
					    baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getAlignmentCommand(1));
    				}
    				else if (iAlignment == -3) {
					    baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getAlignmentCommand(2));
    				}
    				else {
					    baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getLeftMarginCommand( iAlignment * m_StationSetting[iStationIndex].getHPich()));
    				}                    
    			}
    			else { // Alignment Left
					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getAlignmentCommand(0));
    			}
    			baCommand.append(baPrintData);
    			if (iAlignment != 0) {
    				if (iAlignment == -3 || iAlignment == -2) {
                        baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getAlignmentCommand(0));
    				}
    				else {
    					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getLeftMarginCommand( 0));
    				}
    			}
    		}
    		else {
          byte[] baBitmapHeader = new byte[8];
			
			       int iSetWidth  = iLen * m_StationSetting[iStationIndex].getVPich();
			       int iSetHeight = m_StationSetting[iStationIndex].getLineWidth() * m_StationSetting[iStationIndex].getHPich();
          
          baBitmapHeader[0] = 0;
          baBitmapHeader[1] = 0;
          baBitmapHeader[2] = 0;
          baBitmapHeader[3] = 0;
          baBitmapHeader[4] = (byte)(((iSetHeight % 256) > 127)? (iSetHeight % 256) - 256: (iSetHeight % 256));
          baBitmapHeader[5] = (byte)(iSetHeight / 256);
          baBitmapHeader[6] = (byte)(((iSetWidth % 256) > 127)? (iSetWidth % 256) - 256: (iSetWidth % 256));
          baBitmapHeader[7] = (byte)(iSetWidth / 256);
    
   			if (m_iRotateSpecial == 258) {
    	        int iRightMargin = 0;
    	        int iLeftMargin = 0;
    			iRightMargin = CreateBar.getRightMargin() * m_StationSetting[iStationIndex].getVPich();
    			if (m_iStationType[iStationIndex] == 2 && m_StationSetting[iStationIndex].getHDPI() == 180) {
    				iRightMargin /= 2;
    			}
      		    iLeftMargin = CreateBar.getLeftMargin() * m_StationSetting[iStationIndex].getVPich();
    			if (m_iStationType[iStationIndex] == 2 && m_StationSetting[iStationIndex].getHDPI() == 180) {
    				iLeftMargin /= 2;
    			}
                CreateBar.setLeftMargin(iLeftMargin);
                baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getUnitFeedCommand(iRightMargin));
    		}
    		else {
    	        int iRightMargin = 0;
    	        int iLeftMargin = 0;
    			iRightMargin = CreateBar.getRightMargin() * m_StationSetting[iStationIndex].getVPich();
    			if (m_iStationType[iStationIndex] == 2 && m_StationSetting[iStationIndex].getHDPI() == 180) {
    				iRightMargin /= 2;
    			}
          iLeftMargin = CreateBar.getLeftMargin() * m_StationSetting[iStationIndex].getVPich();
    			if (m_iStationType[iStationIndex] == 2 && m_StationSetting[iStationIndex].getHDPI() == 180) {
    				iLeftMargin /= 2;
    			}
                CreateBar.setRightMargin(iRightMargin);
                baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getUnitFeedCommand(iLeftMargin));
    		}    
			baCommand.append("");
			
			if (m_iRotateSpecial == 258) {
				baCommand.append(1);
			}
			else {
				baCommand.append(3);
			}
			
            baCommand.append("");
			baCommand.append(baBitmapHeader);
			
			baCommand.append("");
			
			if ((iSymbology == 201)||
             (iSymbology == 202) || 
             (iSymbology == 501) || 
             (iSymbology == 502) ||
             (iSymbology == 503) ||
             (iSymbology == 504) ||
             (iSymbology == 505)) {
				 baCommand.append("");
			}

            int iTopMargin = 0;
            if (m_iStationType[iStationIndex] == 1) {
                iTopMargin = iHeight - 21;
            }
            else if (m_iStationType[iStationIndex] == 2) {
                iTopMargin = iHeight - 21;
            }
            if (iTopMargin < 0) {
            	iTopMargin = 0;
			}
			else if ((iSymbology == 201)||
             (iSymbology == 202) || 
             (iSymbology == 501) || 
             (iSymbology == 502) ||
             (iSymbology == 503) ||
             (iSymbology == 504) ||
             (iSymbology == 505)) {
				iTopMargin = 0;            	
            }
            if (iTextPosition == -12) {
                iTopMargin += m_StationSetting[iStationIndex].getCharHeight() + 2;
            }
            if (iTopMargin > 0) {
                baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getUnitFeedCommand(iTopMargin * m_StationSetting[iStationIndex].getHPich()));
            }
			if (iTextPosition == -12 || 
                iTextPosition == -13	) {
				iHeight += m_StationSetting[iStationIndex].getCharHeight() + 2;
			}
			if (iHeight > m_StationSetting[iStationIndex].getLineWidth() ) {
				throw JposExceptionEx.getObject(106, 7004);							
			}
            baCommand.append(baPrintData.getBytes());
			baCommand.append((byte) 12);
			
			if (m_iRotateSpecial == 258) {
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getUnitFeedCommand(CreateBar.getLeftMargin()));
			}
			else if (m_iRotateSpecial == 257) {
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd.getUnitFeedCommand(CreateBar.getRightMargin()));
			}
    	}
		if (m_bTransactionMode[iStationIndex]) {
			if (iStation == 4) {
				if (!m_TransData[iStationIndex].checkSlipSide(m_iSlpPrintSide)) {
					throw JposExceptionEx.getObject(106);							
				}
			}
			byte[] baCmd = checkTransactionCondition(iStationIndex,m_iRotateSpecial);
			m_TransData[iStationIndex].setProperties(m_iCodePage,m_iMapMode,m_StationSetting[iStationIndex].getCanCR(),m_iRecLinesToPaperCut,m_iRotateSpecial == 259);
			if (m_TransData[iStationIndex].getCursor() != 0) {
				m_TransData[iStationIndex].setData(0x0a);
				m_TransData[iStationIndex].setCursor(0);
			}
			m_TransData[iStationIndex].setData(baCmd);
			m_TransData[iStationIndex].setData(baCommand.getBytes());
			m_bSetTransactionData[iStationIndex] = true;
		}
		else {
        
	        TransmitInfo[] transmitInfos = {getTransmitInfo(iStationIndex)};
            transmitInfos[0].setMustFeed(true);
			transmitInfos[0].setRotate180(m_iRotateSpecial == 259);
            OutputInfo oOutputInfo = new OutputInfo(iStation, baCommand.getBytes(), m_iTransmitType, transmitInfos, m_bAsyncMode, false, true, true);
            dataOutput(oOutputInfo);            
		}
    }

    /**
     * process Print Bitmap.<br>
     * Builds the print command of the image and stores it in the image data.
     * @param iStation destination station
     * @param iAlignment print alignment
     * @param imageData print image
     * @param bEmulation flag for emulation
     * @throws JposException
     */
    public synchronized void actualPrintBitmap(
        int iStation,
        int iAlignment,
        ImageData imageData,
        boolean bEmulation)
        throws JposException {        
		int iType;
		int iStationType = m_iStationType[iStation];
		boolean bLQ = m_bLetterQuality[iStation];

		if (m_bLQ && iStationType != 0) {
			bLQ = imageData.m_bLetterQuality;
		}
		
		iType = getScaleAndCommandType(new int[2], imageData.m_iBitmapType, iStationType, bLQ);
		
        byte[][] baNormalImage = null;
        Object oImage = null;
		int iLastFeedDot;

        imageData.m_iLineDot=0;
        
        if (bEmulation) {
        	int iLogicalWidth = imageData.m_iWidth;
			if (imageData.m_iBitmapType == 8 && bLQ) {
				// the width is kept as it is
			}
			else if (imageData.m_iBitmapType == 16 || imageData.m_iBitmapType == 256) {
				if (iType == 1) {
					iLogicalWidth /= 2;
				}
				else if (iType == 3) {
					iLogicalWidth *= 2;
				}
			}
        	else {
				iLogicalWidth *= imageData.m_iwScale;
        	}
            if (m_StationSetting[iStation].m_SetCmd.m_strLeftMargin != null) {
                if (iAlignment == -3) {
                    iAlignment = 0;
                }
                else if (iAlignment >= 0) {
                	iAlignment = m_StationSetting[iStation].getLineWidth() - (iLogicalWidth + iAlignment);
                }
                
            }
            else {
                if (iAlignment == -3) {
                   iAlignment = 0;
                }
                else if (iAlignment == 0) {
                   iAlignment = -3;
                }
                
            }
        }

        switch (imageData.m_iBitmapType) {
          case 1 : 
    		NormalBitmap NB = new NormalBitmap();
    		oImage  = NB.create(imageData.m_baPrimaryData,imageData.m_iWidth, imageData.m_iHeight, iType); 
            imageData.m_iLineDot = NB.getLineDots() * (imageData.m_ihScale);
            imageData.m_iLastLineDot = NB.getLineDots() * (imageData.m_ihScale);
            break;

          case 2: 

    		RasterBitmap RB = new RasterBitmap();
    		oImage  = RB.create(imageData.m_baPrimaryData, bLQ); 
            imageData.m_iLineDot = imageData.m_iHeight * (imageData.m_ihScale);
            imageData.m_iLastLineDot = imageData.m_iHeight * (imageData.m_ihScale);
    		break;
    		
          case 4: 

    		RasterBitmapForVariable RBSLA = new RasterBitmapForVariable();
    		oImage  = RBSLA.create(imageData.m_baPrimaryData, bLQ); 
    		break;

          case 8:

          	int iPrintLine;
          	if (m_iRasterLength > 0 &&
          		m_iPortType != 0 && 
				imageData.m_baCustom1Data != null && 
				imageData.m_baCustom1Data[0].length != 0 &&
				m_iRasterLength < m_StationSetting[iStation].getPageModeWidth()) {
				iPrintLine = m_iRasterLength;
          	}
          	else {
          		iPrintLine = m_StationSetting[iStation].getPageModeWidth();
          	}
          		
    		RasterBitmapFor2Color RB2Color = new RasterBitmapFor2Color();
    		oImage  = RB2Color.create(imageData.m_baPrimaryData, imageData.m_baCustom1Data, imageData.m_iWidth, bLQ, iPrintLine);
            imageData.m_iLineDot = RB2Color.getLineDots();
            
            iLastFeedDot = (imageData.m_iHeight*imageData.m_ihScale) % imageData.m_iLineDot;
            if (iLastFeedDot == 0) {
            	iLastFeedDot = imageData.m_iLineDot;
            }
            imageData.m_iLastLineDot = iLastFeedDot;
    		break;
    		
          case 16: 

    		ColumnBitmapFor2Color CB2Color = new ColumnBitmapFor2Color();
    		oImage  = CB2Color.create(imageData.m_baPrimaryData, imageData.m_baCustom1Data, imageData.m_iWidth, iType);
            imageData.m_iLineDot = 64;
            imageData.m_iHeight = ((imageData.m_iHeight-1) / 8 + 1) * 8;
            if (iType == 1) {
            	imageData.m_iWidth /= 2;
            	imageData.m_iHeight /= 2;
                iLastFeedDot = imageData.m_iHeight % imageData.m_iLineDot;
                if (iLastFeedDot == 0) {
                	iLastFeedDot = imageData.m_iLineDot;
                }
                imageData.m_iLastLineDot = iLastFeedDot;
            }
            else if (iType == 2) {
                iLastFeedDot = imageData.m_iHeight % imageData.m_iLineDot;
                if (iLastFeedDot == 0) {
                	iLastFeedDot = imageData.m_iLineDot;
                }
                imageData.m_iLastLineDot = iLastFeedDot;
            }
            else if (iType == 3) {
                iLastFeedDot = imageData.m_iHeight % imageData.m_iLineDot;
                if (iLastFeedDot == 0) {
                	iLastFeedDot = imageData.m_iLineDot;
                }
            	imageData.m_iWidth *= 2;
            	imageData.m_iHeight *= 2;
            	imageData.m_iLineDot *= 2;
            	imageData.m_iLastLineDot = iLastFeedDot * 2;
            }
    		break;

    		default: 
    		break;
        }

		ByteArray baPrintCommand = new ByteArray();
        imageData.m_ImageCommand = oImage;

		if (iAlignment != 0) {
			if (iAlignment == -2) {
				baPrintCommand.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(1));
			}
			else if (iAlignment == -3) {
				baPrintCommand.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(2));
			}
			else {
				baPrintCommand.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand( iAlignment * m_StationSetting[iStation].getHPich()));
			}
		}

		// Set data 
		if (oImage instanceof byte[][]) {
			
			baNormalImage = (byte[][])oImage;
		    int iFeedDot;
		    int feed;
			iFeedDot = ((imageData.m_iLineDot) * m_StationSetting[iStation].getVPich());

			for (int j = 0; j < baNormalImage.length; j++) {
				baPrintCommand.append(baNormalImage[j]);
				if (imageData.m_iBitmapType == 1) {
					feed = iFeedDot;
	
					baPrintCommand.append(m_StationSetting[iStation].m_SetCmd.getUnitFeedCommand(feed));				
				}
			}
		}
		else if (oImage instanceof byte[]) {
			baPrintCommand.append((byte[])oImage);
		}

		if (iAlignment != 0) {
			if (iAlignment != -2 && iAlignment != -3) {
				baPrintCommand.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand( 0));
			}
			else {
				baPrintCommand.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(0));
			}                        
		}
		imageData.m_baPrintCommand = baPrintCommand.getBytes();
    }

    /**
     * Prints one line on the receipt station and one line on the slip station in a single output. <BR>
     */
    protected void actualPrintTwoNormal(int station, String line1, String line2) throws JposException {

        // Check Rotate
        switch (m_iRotateMode[0]) {
        case 0x0101:
        case 0x0102: {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Sideways printing in progress");
        }
        case 0x0103: {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Upside down printing in progress");
        }
        }

        // Check Transaction Mode
        if (m_bTransactionMode[0]) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Transaction printing in progress");
        }
        CreateData create = new CreateData(m_StationSetting[0]);
        create.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[0].getCanCR(), m_iRecLinesToPaperCut, false);
        CreateData create_slip = new CreateData(m_StationSetting[1]);
        create_slip.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[1].getCanCR(), m_iRecLinesToPaperCut, false);

        byte[] byteData = create.create(line1, m_iKanjiType != 0);

        byte[] byteData_slip;
        if (line2 == null || line2.length() == 0) {
            byteData_slip = create_slip.create(line1, m_iKanjiType != 0);
        } else {
            byteData_slip = create_slip.create(line2, m_iKanjiType != 0);
        }

        // create the transmit info of both stations
        TransmitInfo[] Stations = new TransmitInfo[2];
        Stations[0] = getTransmitInfo(0);
        Stations[1] = getTransmitInfo(1);
        Stations[0].setMustFeed(create.getNeedFeed());
        Stations[1].setMustFeed(create_slip.getNeedFeed());

        // create withdraw print command
        ByteArray baLine = new ByteArray(byteData);
        if (create.getCursor() != 0) {
            baLine.append('\n');
        }

        // select the slip station
        String SlpOn = "\u001bc0\u0001";
        baLine.append(SlpOn);
        baLine.append(m_StationSetting[1].m_SetCmd.getFontCommand(m_iCharFontType[1]));
        baLine.append(byteData_slip);
        if (create_slip.getCursor() != 0) {
            baLine.append('\n');
        }
        // send data
        OutputInfo Data = new OutputInfo(station, baLine.getBytes(), m_iTransmitType, Stations, m_bAsyncMode, false, true, true);
        dataOutput(Data);

    }

    /**
     * Switches the rotation mode of the station.
     */
    protected void actualRotatePrint(int station, int rotation) throws JposException {
        // send the pending rotate or transaction data first
        if (m_RotateData[station] != null || m_TransData[station] != null) {
            sendRotateData(station, rotation);
        }
        initRotateData(station, rotation);
        m_iRotateMode[station] = rotation;
    }

    /**
     * Adds an event to the event queue.
     */
    protected void addEventObject(JposEvent evt) {
        super.addEventObject(evt);
    }

    /**
     * See JavaPOS Spec.
     */
    synchronized public void beginInsertion(int timeout) throws JposException {
        checkOpenClaimEnable();
        // check capability
        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        // check property
        if (timeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
        // check device state
        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR) && !m_AsyncData.isEmpty()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }
        // check device status
        int[] errorCode = new int[1];
        String[] strErrorString = new String[1];
        strErrorString[0] = new String();
        errorCode[0] = 0;

        // check error
        int ErrCode = m_ErrorCheck.checkError(m_iCurrentStation, errorCode, strErrorString, 1);
        if (ErrCode != JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(ErrCode, errorCode[0], strErrorString[0]);
        }
        if (ErrCode != JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE);
        }
        if (m_bOnSelectSlp) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "An invalid station mode.");
        }
        actualBeginInsertion(timeout);
    }

    /**
     * See JavaPOS Spec.
     */
    synchronized public void beginRemoval(int timeout) throws JposException {
        checkOpenClaimEnable();
        // check capability
        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        // check property
        if (timeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
        // check device state
        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR) && !m_AsyncData.isEmpty()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }
        // check device status
        int[] errorCode = new int[1];
        String[] strErrorString = new String[1];
        strErrorString[0] = new String();
        errorCode[0] = 0;
        // check error
        int ErrCode = m_ErrorCheck.checkError(m_iCurrentStation, errorCode, strErrorString, 1);
        if (ErrCode != JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(ErrCode, errorCode[0], strErrorString[0]);
        }
        if (ErrCode != JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE);
        }
        // check property
        if (m_bSlpEmpty) {
            if (m_bOnSelectSlp) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 204);
            }
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }
        actualBeginRemoval(timeout);
    }

    /**
     * Converts a size in the current map mode to dots.
     *
     * @param originalSize size in the current map mode.
     * @param resolution MapMode resolution
     * @return Dot.
     */
    protected int changeDotMode(int originalSize, int resolution) {
        int divisor = 0;
        switch (m_iMapMode) {
        case PTR_MM_DOTS:
            return originalSize;
        case PTR_MM_TWIPS:
            divisor = 1440;
            break;
        case PTR_MM_ENGLISH:
            divisor = 1000;
            break;
        case PTR_MM_METRIC:
            divisor = 2540;
            break;
        default:
            break;
        }

        // round up to the next dot
        return (originalSize * resolution + (divisor - 1)) / divisor;

    }

    /**
     * Converts dots to a size in the current map mode.
     *
     * @param originalSize Dot.
     * @param resolution MapMode resolution
     * @return size in the current map mode.
     */
    protected int changeMapMode(int originalSize, int resolution) {
        int multiplier = 0;
        switch (m_iMapMode) {
        case PTR_MM_DOTS:
            return originalSize;
        case PTR_MM_TWIPS:
            multiplier = 1440;
            break;
        case PTR_MM_ENGLISH:
            multiplier = 1000;
            break;
        case PTR_MM_METRIC:
            multiplier = 2540;
            break;
        default:
            break;
        }

        return originalSize * multiplier / resolution;

    }

    /**
     * See JavaPOS Spec.
     */
    synchronized public void changePrintSide(int side) throws JposException {
        checkOpenClaimEnable();
        // check capability
        if (!m_bCapSlpPresent || !m_bCapSlpBothSidesPrint) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        // check device state
        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR) && !m_AsyncData.isEmpty()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }
        // indentify slip station
        if (!m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }
        // check property
        switch (side) {
        case 1:
        case 2:
            if (m_iSlpPrintSide != side) {
                // SetTimer and ESC sequence send
                actualChangePrintSide(side);
            }
            break;
        case 3:
            // switch to the opposite side
            if (m_iSlpPrintSide == 1) {
                side = 2;
            } else {
                side = 1;
            }
            // SetTimer and ESC sequence send
            actualChangePrintSide(side);
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
    }

    /**
     * Creates and stores the print data of a bitmap registered to the station.
     */
    protected void actualSetBitmap(int bitmap, int station, String data, int alignment, int width) throws JposException {
        try {
            ImageData ImageData = new ImageData();
            ImageData.m_iBitmapType = m_iCurrentSetBitmapType[station];

            boolean bExecuted = false;
            if (ImageData.m_iBitmapType == 128 && (!m_bSetDownload[m_iStationType[station]] || m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap] != null && m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iBitmapType == 128)) {
                setDownloadImage(bitmap, station, data, alignment, width, ImageData);
                bExecuted = true;
            } else if (ImageData.m_iBitmapType == 256) {
                deleteImageData(bitmap, station);
                getImageData(station, data, alignment, width, ImageData, false);
                bExecuted = setDownloadColumnImage(bitmap, station, width, ImageData);
            }

            if (!bExecuted) {
                if (m_bSetDownload[m_iStationType[station]]) {
                    if (m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap] != null && m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iBitmapType == 128) {
                        m_bSetDownload[m_iStationType[station]] = false;
                    }
                }
                if ((m_iCurrentBitmapType[station] & 0x03) == 0x03) {
                    ImageData.m_iBitmapType = 2;
                } else {
                    ImageData.m_iBitmapType = m_iCurrentBitmapType[station];
                }
                getImageData(station, data, alignment, width, ImageData, false);
                actualPrintBitmap(station, width, ImageData, false);
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap] = new BitmapInfo();
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_baPrintData = ImageData.m_baPrintCommand;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iBitmapType = ImageData.m_iBitmapType;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iWidth = ImageData.m_iWidth * ImageData.m_iwScale;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iHeight = ImageData.m_iHeight * ImageData.m_ihScale;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iLineDot = ImageData.m_iLineDot;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iLastLineDot = ImageData.m_iLastLineDot;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_ImageCommand = ImageData.m_ImageCommand;
                getImageData(station, data, alignment, width, ImageData, true);
                actualPrintBitmap(station, width, ImageData, true);
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_baPrintDataForRotate180 = ImageData.m_baPrintCommand;
                if ((m_iCurrentBitmapType[station] & 0x03) == 0x03) {
                    ImageData rotateData = new ImageData();
                    rotateData.m_iBitmapType = 1;
                    getImageData(station, data, alignment, width, rotateData, false);
                    actualPrintBitmap(station, width, rotateData, false);
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iBitmapType = m_iCurrentBitmapType[station];
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_baPrintDataForRotate90 = rotateData.m_baPrintCommand;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iWidthForRotate90 = rotateData.m_iWidth * ImageData.m_iwScale;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iHeightForRotate90 = rotateData.m_iHeight * ImageData.m_ihScale;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iLineDotForRotate90 = rotateData.m_iLineDot;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iLastLineDotForRotate90 = rotateData.m_iLastLineDot;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_ImageCommandForRotate90 = rotateData.m_ImageCommand;
                }
            }
        } catch (JposException e) {
            if (e.getErrorCodeExtended() == 7003) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);
            } else if (e.getErrorCodeExtended() == 7004) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);
            }
            throw e;
        }
    }

    /**
     * Checks the asb data.
     * 
     * @param asb ASB data.
     * @param iOldASB bits to check, or -1 to check all of them.
     */
    protected void checkASB(int asb, int iOldASB) {

        m_iASB = asb;

        // ONLine/OFFLine
        if ((iOldASB & 0x08000000) == 0x08000000) {
            if ((asb & 0x08000000) == 0x08000000) {
                m_bOnOffLine = true;
            } else {
                m_bOnOffLine = false;
            }
        }

        // Cover open
        if (m_bCapCoverSensor && ((iOldASB & 0x20000000) == 0x20000000)) {
            if ((asb & 0x20000000) == 0x20000000) {
                // [ASB] OPEN
                if (iOldASB == -1 || !m_bCoverOpen) {
                    // [property]OFF
                    m_bCoverOpen = true;
                    if (m_bDeviceEnabled) {
                        // [property]Enable
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_COVER_OPEN);
                        addEventObject(sEvent);

                        if(m_TransmitResponse != null) {
                            m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                        }
                    }
                }
            } else {
                // [ASB] CLOSE
                if (iOldASB == -1 || m_bCoverOpen) {
                    // [property]ON
                    m_bCoverOpen = false;
                    if (m_bDeviceEnabled) {
                        // [property]Enable
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_COVER_OK);
                        addEventObject(sEvent);
                    }
                }
            }
        }

        // Near End/Empty(Journal)
        if (m_bCapJrnPresent && ((iOldASB & 0x00000400) == 0x00000400 || (iOldASB & 0x00000100) == 0x00000100)) {
            if (((asb & 0x00000400) == 0) && ((asb & 0x00000100) == 0)) {
                // [ASB] ALL OK
                if (iOldASB == -1 || m_bJrnEmpty || m_bJrnNearEnd) {
                    m_bJrnEmpty = false;
                    m_bJrnNearEnd = false;
                    if (m_bDeviceEnabled && (m_bCapJrnEmptySensor || m_bCapJrnNearEndSensor)) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_PAPEROK);
                        addEventObject(sEvent);
                    }
                }
            } else if ((asb & 0x00000400) == 0x00000400) {
                // [ASB] EMPTY
                m_bJrnNearEnd = false;
                if (iOldASB == -1 || !m_bJrnEmpty) {
                    m_bJrnEmpty = true;
                    if (m_bDeviceEnabled && m_bCapJrnEmptySensor) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_EMPTY);
                        addEventObject(sEvent);
                        if(m_TransmitResponse != null) {
                            m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                        }
                    }
                }
            } else if ((asb & 0x00000100) == 0x00000100) {
                // [ASB] NEAREND
                m_bJrnEmpty = false;
                if (iOldASB == -1 || !m_bJrnNearEnd) {
                    m_bJrnNearEnd = true;
                    if (m_bDeviceEnabled && m_bCapJrnNearEndSensor) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_NEAREMPTY);
                        addEventObject(sEvent);
                    }
                }
            }
        }

        // Near End/Empty(Receipt)
        if (m_bCapRecPresent && ((iOldASB & 0x00000800) == 0x00000800 || (iOldASB & 0x00000200) == 0x00000200)) {
            if (((asb & 0x00000800) == 0) && ((asb & 0x00000200) == 0)) {
                // [ASB] ALL OK
                if (iOldASB == -1 || m_bRecEmpty || m_bRecNearEnd) {
                    m_bRecEmpty = false;
                    m_bRecNearEnd = false;
                    if (m_bDeviceEnabled && (m_bCapRecEmptySensor || m_bCapRecNearEndSensor)) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_PAPEROK);
                        addEventObject(sEvent);
                    }
                }
            } else if ((asb & 0x00000800) == 0x00000800) {
                // [ASB] EMPTY
                m_bRecNearEnd = false;
                if (iOldASB == -1 || !m_bRecEmpty) {
                    m_bRecEmpty = true;
                    if (m_bDeviceEnabled && m_bCapRecEmptySensor) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_EMPTY);
                        addEventObject(sEvent);
                        if(m_TransmitResponse != null) {
                            m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                        }
                    }
                }
            } else if ((asb & 0x00000200) == 0x00000200) {
                // [ASB] NEAREND
                m_bRecEmpty = false;
                if (iOldASB == -1 || !m_bRecNearEnd) {
                    m_bRecNearEnd = true;
                    if (m_bDeviceEnabled && m_bCapRecNearEndSensor) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_NEAREMPTY);
                        addEventObject(sEvent);
                    }
                }
            }
        }

        // Mechanical Error
        if ((iOldASB & 0x00040000) == 0x00040000) {
            if ((asb & 0x00040000) == 0x00040000) {
                // [ASB] MechError
                m_bOnMechanical = true;

                if(m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                }
            } else {
                // [ASB] MechError cancel
                m_bOnMechanical = false;
            }
        }

        // Auto Cutter Error
        if ((iOldASB & 0x00080000) == 0x00080000) {
            if ((asb & 0x00080000) == 0x00080000) {
                // [ASB] AutoCutterError
                m_bOnCutter = true;
                if(m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                }

            } else {
                // [ASB] AutoCutterError cancel
                m_bOnCutter = false;
            }
        }

        // Unrecoverable Error
        if ((iOldASB & 0x00200000) == 0x00200000) {
            if ((asb & 0x00200000) == 0x00200000) {
                // [ASB] unrecov
                m_bOnUnRecover = true;
                if(m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                }
            } else {
                // [ASB] unrecov cancel
                m_bOnUnRecover = false;
            }
        }

        // AutoRecover Error
        if ((iOldASB & 0x00400000) == 0x00400000) {
            if ((asb & 0x00400000) == 0x00400000) {
                // [ASB] autoreover
                m_bOnAutomatical = true;
                if(m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                }
            } else {
                // [ASB] autoreovcer cancel
                m_bOnAutomatical = false;
            }
        }

        if (m_bCapSlpPresent) {
            checkSlipCondition(asb, iOldASB);
        }
    }

    /**
     * Checks the print color according to each model.
     * 
     * @param capColor the supported colors.
     * @param color print color
     * @throws JposException 
     */
    private void checkCartridgeCollor(int capColor, int color) throws JposException {
        // check cartridge color
        if ((capColor & 0x80000000) == 0x80000000) {
            switch (color) {
            case 1:
            case 256:
            case 512:
            case 1024:
                break;
            default:
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
            }
        } else {
            // TM form
            switch (color) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
                // is the color supported?
                if ((capColor & color) == 0) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
                }
                break;
            default:
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
            }
        }
    }

    /**
     * Checks the InkLow state.
     * 
     * @param asb ASB data.
     */
    protected int checkCustom1InkASB(int asb) {
        int iInkStatusCode = 0;
        int iHighByte = (asb & 0x0000ff00) >> 8;
        int iLowByte = asb & 0x000000ff;

        int iYellow = ((iHighByte & 0x08) == 0) ? 0 : 1;
        int iBlue = ((iLowByte & 0x02) == 0) ? 0 : 1;
        int iPink = ((iHighByte & 0x20) == 0) ? 0 : 1;
        int iCyan = ((iLowByte & 0x01) == 0) ? 0 : 1;

        if (iYellow != 0) {
            iInkStatusCode = 1;
        } else if (iBlue != 0) {
            iInkStatusCode = 2;
        } else if (iPink != 0) {
            iInkStatusCode = 8;
        } else if (iCyan != 0) {
            iInkStatusCode = 4;
        }

        return iInkStatusCode;
    }

    /**
     * Checks the print data. This method detects ESC escape sequence.
     * 
     * @param strData print data
     * @throws JposException 
     */
    protected void checkData(int station, String strData) throws JposException {
        int iCurCol = 0;
        boolean linefeed = false;

        for (int i = 0; i < strData.length(); i++) {
            char c = strData.charAt(i);

            if (c == '\n') {
                linefeed = true;
                iCurCol = 0;
            } else if (c == '\r') {
                // CR on the slip station is allowed only right after a line feed
                if (station == PTR_S_SLIP && !linefeed) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "CR is not supported.");
                }
                linefeed = false;
            } else {
                linefeed = false;
                // Is ESC sequence?
                if (strData.startsWith("\u001b|", i)) {
                    int[] len = new int[1];
                    len[0] = iCurCol;
                    iCurCol = checkESC(station, strData, i + 2, len);
                    i += len[0];
                } else {
                    iCurCol++;
                }
            }
        }
    }
	/**
	 * ESC文字を調べる
	 */
	protected int checkESC(int iStation, String strEscSeq, int iStartPoint,int[] iEscapeCount) throws JposException {
		// The int[] is in/out: on entry its value is what gets returned unless the command forces
		// 0, and on exit it holds the count computed by the station check.
		int iValue = 0;
		boolean bqValueExist = false;
		int iLocalEcapeCount = 1;
		int iResult = iEscapeCount[0];
		
		// A start point past the end consumes nothing further: the count becomes 1 and the input
		// value is returned unchanged.
		if (iStartPoint>strEscSeq.length()-1) {
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}
		
		if('0' <= strEscSeq.charAt(iStartPoint) && strEscSeq.charAt(iStartPoint) <= '9') {
			// At most 9 digits are read, so the value stays within int range (999,999,999 is under
			// 2,147,483,647). For "12lF" the value is 12 and the command check starts at "lF".
			int iMaxLength = 9 + iStartPoint;			
			int i=iStartPoint;
			for (i=iStartPoint;i<iMaxLength && i<strEscSeq.length();i++) {
				char ch = strEscSeq.charAt(i);
				if('0' <= ch && ch <= '9') {
					iValue = iValue*10 + ch - '0';
					continue;
				}
				else {
					break;
				}
			}
			iLocalEcapeCount = iLocalEcapeCount + (i - iStartPoint) ;
			iStartPoint = i;
			bqValueExist = true;
		}

		// No leading number is passed on as -1. Only -1 reaches the value-less commands (tL, bL,
		// sL, bC, iC, rvC, tbC, tpC, cA, rA, N), so "2bC" falls through to "Escape sequence is not
		// supported".
		if (!bqValueExist)
			iValue = -1;

		// Any other station leaves the result as the input value.
		switch(iStation) {
			case PTR_S_JOURNAL:
				iResult = checkJournalESC(strEscSeq, iValue, iStartPoint, iEscapeCount);
				break;
			case PTR_S_RECEIPT:
				iResult = checkReceiptESC(strEscSeq, iValue, iStartPoint, iEscapeCount);
				break;
			case PTR_S_SLIP:
				iResult = checkSlipESC(strEscSeq, iValue, iStartPoint, iEscapeCount);
				break;
		}
		return iResult;
	}
  	
	/**
	 * 自身がクレームしていない場合、ポートが既にクレームされていれば例外を発生させる。
	 */
	protected void checkExclusiveAccess() throws JposException {
		// ms_vClaimed is static and indexed by port type, so the claim is shared by every service
		// instance in the JVM. An index of -1 skips the check.
		int iPortNameIndex = getPortNameIndex();
		if (!m_bClaimed && iPortNameIndex != -1 && ((PortInfo)ms_vClaimed[m_iPortType].elementAt(iPortNameIndex)).getClaimed())
			throw JposExceptionEx.getObject(JPOS_E_CLAIMED);
	}
	
	/** 
	 * 拡張ASBのチェック。このクラスでは何もしない。
	 */
	protected void checkExtASB(int asb, int pending) {
	}
	
	/**
	 * 指定されたレベルのヘルスチェックを行う。
	 */
	public synchronized void checkHealth(int level) throws JposException {
		// The open, claim and enable checks come before the level is validated, so those errors
		// take priority over an illegal level.
		checkOpenClaimEnable();
		switch(level) {
			case JPOS_CH_INTERNAL:
				internalCheckHealth();
				break;
			case JPOS_CH_EXTERNAL:
				externalCheckHealth();
				break;
			case JPOS_CH_INTERACTIVE:
				interactiveCheckHealth();
				break;
			default:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
	}
	
	/**
	 * ASBレスポンスからインクカートリッジ状態を取り出す。 
	 * 通知タイプに変化があった場合か強制指定の場合にStatusUpdateEventを発生させる。
	 */
	protected void checkInkASB(int iInkAsbResonse,boolean bForceUpdate) {
		m_iInkASB = iInkAsbResonse;
		// The initial value is not 4, so the first 0 state is not held at 4. With no receipt color
		// capability nothing but m_iInkASB changes.
		int m_iPrimaryCartridgeStateTemp = 268435456;
		int m_iCustom1CartridgeStateTemp = 268435456;
		
		if (m_iCapRecColor!=0) {
			m_iPrimaryCartridgeStateTemp = checkPrimaryInkASB(iInkAsbResonse);
			if ((m_iCapRecColor & PTR_COLOR_CUSTOM1) == PTR_COLOR_CUSTOM1) {
				m_iCustom1CartridgeStateTemp = checkCustom1InkASB(iInkAsbResonse);
			}

			int iEventID = 48;
			boolean bEvent = false;
			
			switch(m_iPrimaryCartridgeStateTemp) {
				// A state of 0 right after a state of 4 is kept at 4, so that state does not clear
				// on one 0 response.
				case 0:
					iEventID = 48;
					if (m_iPrimaryCartridgeState == 4) {
						m_iPrimaryCartridgeStateTemp = 4;
						iEventID = 46;
					}
					break;
				case 1:
					iEventID = 45;
					break;
				case 2:
					iEventID = 45;
					break;
				case 4:
					iEventID = 46;
					break;
				case 8:
					iEventID = 47;
					break;
			}
			
			if ((m_iCapRecColor & PTR_COLOR_CUSTOM1) == PTR_COLOR_CUSTOM1) {
				// Custom1 can only raise the primary result, by precedence: 45 over everything, 47
				// over all but 45, then 46 over 48.
				switch(m_iCustom1CartridgeStateTemp) {
					case 0:
						if (m_iCustom1CartridgeState==4)
							m_iCustom1CartridgeStateTemp = 4;
						if (iEventID==48 && m_iCustom1CartridgeState==4)
							iEventID = 46;
						break;
					case 1:
						iEventID = 45;
						break;
					case 2:
						iEventID = 45;
						break;
					case 4:
						if (iEventID!=45 && iEventID!=47)
							iEventID = 46;
						break;
					case 8:
						if (iEventID!=45)
							iEventID = 47;
						break;
				}
			}

			// m_iLastCartridgeEventType is updated only when an event is queued. A change seen
			// while CartridgeNotify is disabled is therefore still reported once notification is
			// enabled.
			if (m_iLastCartridgeEventType != iEventID || bForceUpdate)
				bEvent = true;				
				
			// This runs whether or not an event is queued, and only while the device is enabled.
			if (m_bDeviceEnabled && (iEventID==45 || iEventID==47) && m_TransmitResponse!=null) {
				m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);			
			}

			if (m_iCartridgeNotify==PTR_CN_ENABLED && bEvent) {
				m_iLastCartridgeEventType = iEventID;
				if (m_iCapRecColor!=0) {
					addEventObject(new StatusUpdateEvent(m_EventSource,iEventID));
				}
				if (m_iCapSlpColor!=0) {
					// The slip event ID is the receipt ID plus 4, for example 45 becomes 49.
					addEventObject(new StatusUpdateEvent(m_EventSource,iEventID+4));
				}
			}
			
			// The states are stored even when no event was sent, so the hold-at-4 rule above sees
			// the latest state.
			m_iPrimaryCartridgeState = m_iPrimaryCartridgeStateTemp;
			m_iCustom1CartridgeState = m_iCustom1CartridgeStateTemp;
		}
	}
	   
	/**
	 * ジャーナル関連ESCデータを確認します。
	 */
	protected int checkJournalESC(String strESC, int iValue, int iStartPoint, int[] iEscapeCount) throws JposException {
		// The journal uses m_StationSetting[1] throughout, and the receipt uses
		// m_StationSetting[0].
		int iResult = iEscapeCount[0];
		int iLocalEcapeCount = 1;

		if(iValue == -1) {
			if( strESC.startsWith( "tL", iStartPoint ) ) {
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "bL", iStartPoint ) ) {
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "sL", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Stamp is not supported.");
			}else if(strESC.startsWith( "bC", iStartPoint ) ) {
				if (!m_bCapJrnBold )
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Bold is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "iC", iStartPoint ) ) {//イタリック切替え
				if (!m_bCapJrnItalic )
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Italic is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "rvC", iStartPoint ) ) {
				if (m_StationSetting[1].m_SetCmd.m_strReverse == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Reverse video is not supported.");
				iLocalEcapeCount += 3;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "tbC", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Subscript is not supported.");
			}else if(strESC.startsWith( "tpC", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Superscript video is not supported.");
			}else if(strESC.startsWith( "cA", iStartPoint ) ) {//センタリング
				if (m_StationSetting[1].m_SetCmd.m_strAlignment == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Center is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "rA", iStartPoint ) ) {//ライトジャスティファイ
				if (m_StationSetting[1].m_SetCmd.m_strAlignment == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Right is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "N", iStartPoint ) ) {
				iLocalEcapeCount += 1;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}
		}
		
		//ジャーナル用ESC文字を調べる
		if( strESC.startsWith( "P", iStartPoint ) ) {//ペーパーカット
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Cut is not supported.");
		}else if( strESC.startsWith( "fP", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed and cut is not supported.");
		}else if( strESC.startsWith( "sP", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed, cut and stamp is not supported.");
		}else if( strESC.startsWith( "B", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Bitmap number is not supported.");
		}
		else if( strESC.startsWith( "lF", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strLineFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			// A nonzero feed, including a bare feed of -1, makes the result 0. An explicit 0 keeps
			// the incoming value.
			if (iValue != 0)
				iResult = 0;
		}else if(strESC.startsWith( "uF", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strUnitFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			if (iValue != 0)
				iResult = 0;
		
		}else if(strESC.startsWith( "rF", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strReverseFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			if (iValue > m_StationSetting[1].m_SetCmd.m_iMaxReverseFeed)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Feed is not supported.");
			if (iValue != 0)
				iResult = 0;
		
		}else if(strESC.startsWith( "fT", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strFontType == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Font set is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "uC", iStartPoint ) ) {
			if (!m_bCapJrnUnderline)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Underline is not supported.");
			
			// A bare command (-1) passes every "greater than maximum" check. Only explicit values
			// above the setting are rejected.
			if (iValue > m_StationSetting[1].m_SetCmd.m_iMaxUnderLine)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Underline is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "rC", iStartPoint ) ) {
			// Without two-color support only an explicit 1 is accepted and a bare rC is rejected.
			// With it, bare, 1 and 2 are accepted.
			if (!m_bCapJrn2Color) {
				if (iValue != 1)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "This color is not supported.");
				iLocalEcapeCount += 2;
			} else {
				if (iValue!=-1 && iValue!=1 && iValue!=2)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "This color is not supported.");
				iLocalEcapeCount += 2;
			}
		}else if(strESC.startsWith( "sC", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "shadow is not supported.");
		}else if(strESC.startsWith( "C", iStartPoint ) ) {
			// C needs an explicit value from 1 to 4. A bare C is rejected.
			if (iValue < 1 || iValue > 4)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "fontsize is not supported.");
			iLocalEcapeCount += 1;
		}else if(strESC.startsWith( "hC", iStartPoint ) ) {
			// 0 is always rejected. Without a font size command only 1 or 2 pass, and any value is
			// further capped by the station's maximum width. A bare hC passes.
			if (m_StationSetting[1].m_SetCmd.m_strFontSize==null && (iValue==0 || iValue>2))
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			if (iValue > m_StationSetting[1].m_SetCmd.m_iMaxFontWidth || iValue==0) 
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "vC", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strFontSize==null && (iValue==0 || iValue>2))
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");				
			if (iValue > m_StationSetting[1].m_SetCmd.m_iMaxFontHeight || iValue==0)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "fC", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Full color is not supported.");
		}else
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Escape sequence is not supported.");

		iEscapeCount[0] = iLocalEcapeCount;
		return iResult;
	}
	
	/**
	 *  ASBレスポンスのデータからプライマリインクカートリッジの残量状態を取り出します。
	 * @param iInkAsbResonse　ASBレスポンス
	 * @return カートリッジの残量状態
	 */
	protected int checkPrimaryInkASB(int iInkAsbResonse) {
		int m_iCartridgeState = 0;
		// Only bits 8 to 15 of the response are used. Checked in order, bit 2 gives 1, bit 1 gives
		// 2, bit 5 gives 8 and bit 0 gives 4, and no bit gives 0. For 0x0500 the byte is 0x05, and
		// bit 2 wins, giving 1.
		int iInkState = (iInkAsbResonse & 0xff00 ) >> 8;
		int iState1 = 0;
		int iState0 = 0;
		if( (iInkState & 0x04) == 0x04){
		   iState1 = 1;
		}else{
		   iState1 = 0;	
		}
		if( (iInkState & 0x02) == 0x02){
		   iState0 = 1;
		}else{
		   iState0 = 0;	
		}

		int iState5 = 0;
		if( (iInkState & 0x20) == 0x20){
		  iState5 = 1;
		}else{
		   iState5 = 0;	
		}
		int iStateBit0 = 0;
		if( (iInkState & 0x01) == 0x01){
		  iStateBit0 = 1;
		}else{
		   iStateBit0 = 0;	
		}

		// 上位バイトのビットを優先順に判定する
		if (iState1 == 1) {
			m_iCartridgeState = 1;
		} else if (iState0 == 1) {
			m_iCartridgeState = 2;
		} else if (iState5 == 1) {
			m_iCartridgeState = 8;
		} else if (iStateBit0 == 1) {
			m_iCartridgeState = 4;
		}
		
		return m_iCartridgeState;
	}
	
	/**
	 * 指定されたプロセスIDまでの保留中の出力について出力完了を通知する。
	 */
	protected void checkProcessID(int iProcessID) {
		
		// The lock is on the pending vector so that removals here do not interleave with the async
		// thread. The cast requires m_AsyncThread to be an AsyncThreadForProcessID.
		synchronized(((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo) {
			int i=0;
			for(i=0;i<((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.size(); i++) {
				PendingDataInfo dataInfo = (PendingDataInfo)((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.elementAt(i);			
				// Entries are completed in vector order up to the first one whose ID is above
				// iProcessID. Later entries are not examined even if their IDs are lower.
				if (iProcessID >= dataInfo.m_iProcessID) {
					// A completed output takes the service out of the error state and back to
					// busy, and clears the error level and string.
					if (getState()==JPOS_S_ERROR) {
						setState(JPOS_S_BUSY);
						m_iErrorLevel = PTR_EL_NONE;
						m_strErrorString = "";
					}
					
					//出力完了通知
					((AsyncThreadForProcessID)m_AsyncThread).m_iLastOutputID = dataInfo.m_iOutputID;
					
					addEventObject(new OutputCompleteEvent(m_EventSource, dataInfo.m_iOutputID));
					((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.removeElementAt(i);
					// 出力完了を通知したので、不要なデータはクリア
					m_AsyncData.removeAt(dataInfo.m_iOutputID);
					dataInfo = null;
					// This steps back after removeElementAt, so the element that shifted into slot
					// i is examined next.
					i--;
				}else {
					break;
				}
			}
		}
	}
	
	/**
	 * レシートのESCコマンドと照らし合わせます。
	 * @throws JposException
	 */
	protected int checkReceiptESC(String strESC, int iValue, int iStartPoint, int[] iEscapeCount) throws JposException {
		int iLocalEcapeCount = 1;
		int iResult = iEscapeCount[0];
		
		if(iValue == -1) {
			if( strESC.startsWith( "tL", iStartPoint ) ) {
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "bL", iStartPoint ) ) {
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "sL", iStartPoint ) ) {
				if (!m_bCapRecStamp)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Stamp is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "bC", iStartPoint ) ) {
				if (!m_bCapRecBold)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Bold is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "iC", iStartPoint ) ) {
				if (!m_bCapRecItalic)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Italic is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "rvC", iStartPoint ) ) {
				if (m_StationSetting[0].m_SetCmd.m_strReverse == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Reverse video is not supported.");
				iLocalEcapeCount += 3;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "tbC", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Subscript is not supported.");
			}else if(strESC.startsWith( "tpC", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Superscript video is not supported.");
			}else if(strESC.startsWith( "cA", iStartPoint ) ) {//センタリング
				if (m_StationSetting[0].m_SetCmd.m_strAlignment == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Center is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "rA", iStartPoint ) ) {//ライトジャスティファイ
				if (m_StationSetting[0].m_SetCmd.m_strAlignment == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Right is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "N", iStartPoint ) ) {
				iLocalEcapeCount += 1;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}
		}

		//レシート用ESC文字を調べる
		if( strESC.startsWith( "P", iStartPoint ) ) {//ペーパーカット
			// The cut amount may not exceed 100. A bare value of -1 passes, and a successful cut
			// always makes the result 0.
			if (!m_bCapRecPapercut)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Cut is not supported.");
			if (iValue > 100)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Cut is not supported.");
			iResult = 0;
			iLocalEcapeCount += 1;
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}else if( strESC.startsWith( "fP", iStartPoint ) ) {
			if (!m_bCapRecPapercut)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed and cut is not supported.");
			if (iValue > 100)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Feed and cut is not supported.");
			iResult = 0;
			iLocalEcapeCount += 2;			
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}else if( strESC.startsWith( "sP", iStartPoint ) ) {
			// Feed, cut and stamp needs both the papercut and the stamp capability.
			if (!m_bCapRecPapercut || !m_bCapRecStamp)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed, cut and stamp is not supported.");
			if (iValue > 100)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Feed, cut and stamp is not supported.");
			iResult = 0;
			iLocalEcapeCount += 2;
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}else if( strESC.startsWith( "B", iStartPoint ) ) {
			// Only bitmap 1 or 2 is accepted, and only with bitmap capability. A bare B is
			// rejected.
			if ((iValue==1 || iValue ==2) && m_bCapRecBitmap)
				iResult = 0;
			else 
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Bitmap number is not supported.");
			iLocalEcapeCount += 1;
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}
		else if( strESC.startsWith( "lF", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strLineFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			if (iValue != 0)
				iResult = 0;
		}else if(strESC.startsWith( "uF", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strUnitFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			if (iValue != 0)
				iResult = 0;
		}else if(strESC.startsWith( "rF", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strReverseFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			// A reverse feed above the station's m_iMaxReverseFeed is an illegal value, not an
			// unsupported one.
			if (iValue > m_StationSetting[0].m_SetCmd.m_iMaxReverseFeed)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Feed is not supported.");
			if (iValue != 0)
				iResult = 0;
		}else if(strESC.startsWith( "fT", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strFontType == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Font set is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "uC", iStartPoint ) ) {
			if (!m_bCapRecUnderline)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Underline is not supported.");
			if (iValue > m_StationSetting[0].m_SetCmd.m_iMaxUnderLine)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Underline is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "rC", iStartPoint ) ) {
			if (!m_bCapRec2Color) {
				if (iValue != 1)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "This color is not supported.");
				iLocalEcapeCount += 2;
			} else {
				if (iValue!=-1 && iValue!=1 && iValue!=2)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "This color is not supported.");
				iLocalEcapeCount += 2;
			}
		}else if(strESC.startsWith( "sC", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "shadow is not supported.");
		}else if(strESC.startsWith( "C", iStartPoint ) ) {
			if (iValue < 1 || iValue > 4)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "fontsize is not supported.");
			iLocalEcapeCount += 1;
		}else if(strESC.startsWith( "hC", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strFontSize==null && (iValue==0 || iValue>2))
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			if (iValue > m_StationSetting[0].m_SetCmd.m_iMaxFontWidth || iValue==0) 
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "vC", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strFontSize==null && (iValue==0 || iValue>2))
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");				
			if (iValue > m_StationSetting[0].m_SetCmd.m_iMaxFontHeight || iValue==0)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "fC", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Full color is not supported.");
		}else
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Escape sequence is not supported.");
	
		iEscapeCount[0] = iLocalEcapeCount;
		return iResult;
		
	}

    protected byte[] checkRotateCondition(int iStation) {
        ByteArray byteArray = new ByteArray();

        if (m_RotateData[iStation].m_iNowCharacterSet != m_iCharacterSet) {
            byteArray.append(m_PrinterSetting.getCharacterSetCommand());
            m_RotateData[iStation].m_iNowCharacterSet = m_iCharacterSet;
            m_RotateData[iStation].m_iCodePage = m_iCodePage;
        }
        if (m_RotateData[iStation].m_iNowLineChars != m_iCharFontType[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getFontCommand(m_iCharFontType[iStation]));
            m_RotateData[iStation].m_iNowLineChars = m_iCharFontType[iStation];
        }
        if (m_RotateData[iStation].m_iNowLineSpace != m_iLineSpacing[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getLineSpaceCommand(m_iLineSpacing[iStation]
                            * m_StationSetting[iStation].getVPich()));
            m_RotateData[iStation].m_iNowLineSpace = m_iLineSpacing[iStation];
        }
        if (m_RotateData[iStation].m_iNowCharHigh != m_iLineHeight[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getCharHeightCommand(m_iLineHeight[iStation]));
            m_RotateData[iStation].m_iNowCharHigh = m_iLineHeight[iStation];
        }
        if (m_RotateData[iStation].m_bNowLetterQuality != m_bLetterQuality[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getLetterQualityCommand(m_bLetterQuality[iStation]));
            m_RotateData[iStation].m_bNowLetterQuality = m_bLetterQuality[iStation];
        }

        return byteArray.getBytes();
    }

    protected void checkSlipCondition(int iStatus, int iFilter) {

        // Selected or not
        if ((iFilter & 1) == 1) {
            if ((iStatus & 1) == 1) {
                m_bOnSelectSlp = false;
            } else {
                m_bOnSelectSlp = true;
            }
        }

        // Slip printing or not
        if ((iFilter & 2) == 2) {
            if ((iStatus & 2) == 2) {
                m_bOnSlpPrint = false;
            } else {
                m_bOnSlpPrint = true;
                m_iCurrentStation = POSPrinterConst.PTR_S_SLIP;
                m_iSlpPrintSide = 1;
            }
        }

        // OffLine
        if (m_bOnSlpPrint || !m_bOnSelectSlp) {
            if (m_bOnOffLine) {
                if ((iStatus & 0x08000000) == 0) {
                    m_bOnOffLine = false;
                }
            }
        } else {
            if (!m_bOnOffLine) {
                m_bOnOffLine = true;
            }
        }

        // Slip TOF
        if ((iFilter & 0x2000) == 0x2000) {
            if ((iStatus & 0x2000) == 0x2000) {
                m_bOnSlpTOF = false;
            } else {
                m_bOnSlpTOF = true;
            }
        }

        // Slip BOF
        if ((iFilter & 0x4000) == 0x4000) {
            if ((iStatus & 0x4000) == 0x4000) {
                m_bOnSlpBOF = false;
            } else {
                m_bOnSlpBOF = true;
            }
        }

        // Empty sensor
        if (!m_bOnSlpPrint) {
            if (m_bSlpEmpty == false || iFilter == -1) {
                m_bSlpEmpty = true;

                if (m_bDeviceEnabled && m_bCapSlpEmptySensor) {
                    addEventObject(new StatusUpdateEvent(m_EventSource,
                            PTR_SUE_SLP_EMPTY));

                    if (m_bEjectingSlip == false) {
                        m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);

                        if (m_iPortType != 3
                                && m_PrinterInfo.getSupportDLE_DC4()) {
                            if (m_bPrintingSlip == true) {
                                sendBufferClearForUSB(true);

                            }
                            m_bPrintingSlip = false;
                        }
                    }
                }
            }
            m_bSlpNearEnd = false;
        } else {
            if (!m_bOnSlpBOF) {
                if (m_bSlpNearEnd == false || iFilter == -1) {
                    m_bSlpNearEnd = true;

                    if (m_bDeviceEnabled && m_bCapSlpNearEndSensor) {
                        addEventObject(new StatusUpdateEvent(m_EventSource,
                                PTR_SUE_SLP_NEAREMPTY));
                    }
                }
                m_bSlpEmpty = false;
            } else {
                if (m_bSlpNearEnd || m_bSlpEmpty || iFilter == -1) {
                    m_bSlpEmpty = false;
                    m_bSlpNearEnd = false;

                    if (m_bDeviceEnabled
                            && (m_bCapSlpEmptySensor || m_bCapSlpNearEndSensor)) {
                        addEventObject(new StatusUpdateEvent(m_EventSource,
                                PTR_SUE_SLP_PAPEROK));
                    }
                }
            }
        }

        // Slip removed: back to the receipt station
        if (!m_bOnSelectSlp && !m_bOnSlpTOF
                && m_iCurrentStation == POSPrinterConst.PTR_S_SLIP) {
            m_iCurrentStation = POSPrinterConst.PTR_S_RECEIPT;
            m_iSlpPrintSide = 0;
        }
    }

    /**
     * Checks an escape sequence for the slip station. The length of the
     * sequence is stored in iESCLen[0]; the value passed in iESCLen[0] is
     * returned, or 0 for sequences that reset it.
     */
    protected int checkSlipESC(String strData, int iLineNumeric, int iPos,
            int[] iESCLen) throws JposException {

        int iCharLen = 1;
        int iPrintLen = iESCLen[0];
        boolean bIllegalChar = false;

        if (iLineNumeric == -1) {
            // Top Logo
            if (strData.startsWith("tL", iPos)) {
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Bottom Logo
            else if (strData.startsWith("bL", iPos)) {
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Stamp
            else if (strData.startsWith("sL", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Stamp is not supported.");
            }
            // Bold
            else if (strData.startsWith("bC", iPos)) {
                if (m_bCapSlpBold == false) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Bold is not supported.");
                }
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Italic
            else if (strData.startsWith("iC", iPos)) {
                if (m_bCapSlpItalic == false) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Italic is not supported.");
                }
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Reverse
            else if (strData.startsWith("rvC", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strReverse == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Reverse video is not supported.");
                }
                iCharLen += 3;
                bIllegalChar = true;
            }
            // Subscript
            else if (strData.startsWith("tbC", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Subscript is not supported.");
            }
            // Superscript
            else if (strData.startsWith("tpC", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Superscript video is not supported.");
            }
            // Center Alignment
            else if (strData.startsWith("cA", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Center is not supported.");
                }
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Right Alignment
            else if (strData.startsWith("rA", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Right is not supported.");
                }
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Normal
            else if (strData.startsWith("N", iPos)) {
                iCharLen += 1;
                bIllegalChar = true;
            }
        }

        if (bIllegalChar == false) {
            // Cut
            if (strData.startsWith("P", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Cut is not supported.");
            }
            // Feed and Cut
            else if (strData.startsWith("fP", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Feed and cut is not supported.");
            }
            // Stamp with feed and cut
            else if (strData.startsWith("sP", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Feed, cut and stamp is not supported.");
            }
            // Bitmap
            else if (strData.startsWith("B", iPos)) {
                if ((iLineNumeric != 1 && iLineNumeric != 2) || !m_bCapSlpBitmap) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Bitmap number is not supported.");
                }
                if (m_iSlpPrintSide == 2) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Bitmap number is not supported.");
                }
                iCharLen += 1;
                iPrintLen = 0;
            }
            // Line Feed
            else if (strData.startsWith("lF", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strLineFeed == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Feed is not supported.");
                }
                iCharLen += 2;
                if (iLineNumeric != 0) {
                    iPrintLen = 0;
                }
            }
            // Unit Feed
            else if (strData.startsWith("uF", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strUnitFeed == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Feed is not supported.");
                }
                iCharLen += 2;
                if (iLineNumeric != 0) {
                    iPrintLen = 0;
                }
            }
            // Reverse Feed
            else if (strData.startsWith("rF", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strReverseFeed == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Feed is not supported.");
                }
                iCharLen += 2;
                if (iLineNumeric > m_StationSetting[2].m_SetCmd.m_iMaxReverseFeed) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                            "Feed is not supported.");
                }
                if (iLineNumeric != 0) {
                    iPrintLen = 0;
                }
            }
            // Font Type(Character Type)
            else if (strData.startsWith("fT", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strFontType == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Font set is not supported.");
                }
                iCharLen += 2;
            }
            // Underline
            else if (strData.startsWith("uC", iPos)) {
                if (m_bCapSlpUnderline == false) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Underline is not supported.");
                }
                if (iLineNumeric > m_StationSetting[2].m_SetCmd.m_iMaxUnderLine) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                            "Underline is not supported.");
                }
                iCharLen += 2;
            }
            // Color
            else if (strData.startsWith("rC", iPos)) {
                if (m_bCapSlp2Color == false) {
                    if (iLineNumeric != 1) {
                        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                "This color is not supported.");
                    }
                    iCharLen += 2;
                } else {
                    if (iLineNumeric != -1
                            && iLineNumeric != 1
                            && iLineNumeric != 2) {
                        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                "This color is not supported.");
                    }
                    iCharLen += 2;
                }
            }
            // Shadow
            else if (strData.startsWith("sC", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "shadow is not supported.");
            }
            // Font Size(Character Size)
            else if (strData.startsWith("C", iPos)) {
                if (iLineNumeric >= 1 && iLineNumeric <= 4) {
                    if (iLineNumeric > 1 && m_iSlpPrintSide == 2) {
                        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                "fontsize is not supported.");
                    }
                } else {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "fontsize is not supported.");
                }
                iCharLen += 1;
            }
            // Character Size Horizontal
            else if (strData.startsWith("hC", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strFontSize == null) {
                    if (iLineNumeric == 0 || iLineNumeric > 2) {
                        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                "fontsize is not supported.");
                    }
                }
                if (iLineNumeric > m_StationSetting[2].m_SetCmd.m_iMaxFontWidth
                        || iLineNumeric == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                            "fontsize is not supported.");
                }
                iCharLen += 2;
            }
            // Character Size Vertical
            else if (strData.startsWith("vC", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strFontSize == null) {
                    if (iLineNumeric == 0 || iLineNumeric > 2) {
                        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                "fontsize is not supported.");
                    }
                }
                if (iLineNumeric > m_StationSetting[2].m_SetCmd.m_iMaxFontHeight
                        || iLineNumeric == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                            "fontsize is not supported.");
                }
                iCharLen += 2;
            }
            // Full Color
            else if (strData.startsWith("fC", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Full color is not supported.");
            }
            // Illegal control
            else {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Escape sequence is not supported.");
            }
        }
        iESCLen[0] = iCharLen;
        return iPrintLen;
    }

    /**
     * Waits up to 10 seconds for the slip state.
     * @return 0 while slip printing, 1 when the slip is not at TOF and BOF,
     *         2 when ASB bit 0x08000000 is set, -1 on timeout
     */
    protected int checkSlipForm() throws JposException {
        int iRet = -1;
        long iStartTime = System.currentTimeMillis();

        do {
            if (m_bOnSlpPrint) {
                iRet = 0;
                return iRet;
            }
            if (!m_bOnSlpBOF || !m_bOnSlpTOF) {
                iRet = 1;
                return iRet;
            }

            if (m_bPowerOff) {
                int[] iExtendedCode = new int[1];
                String[] strMessage = { new String() };
                int iError = m_ErrorCheck.checkError(m_iCurrentStation,
                        iExtendedCode, strMessage, 1);
                if (iError != 0) {
                    throw JposExceptionEx.getObject(iError, iExtendedCode[0],
                            strMessage[0]);
                }
                throw JposExceptionEx
                        .getObject(JPOS_E_OFFLINE, "The device is busy or off-line.");
            }

            if (((m_InputControl.getASBData() & 0x08000000)) == 0x08000000) {
                iRet = 2;
                return iRet;
            }

            // wait events
            CommonService.sleep(10L);
        } while (System.currentTimeMillis() - iStartTime < 10000L);

        return iRet;
    }

    protected void checkSlipPaperForInsertion() throws JposException {
        if (m_bOnSelectSlp == false && !(m_bOnSlpTOF && m_bOnSlpBOF)) {
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 204);
        }
        if (m_bOnSelectSlp && m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
        }
    }

    protected void checkSlipPaperForRemoval() throws JposException {
        if (m_bOnSelectSlp && m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 205);
        }
    }

    protected void checkSymbology(int iStation, int iSymbology)
            throws JposException {
        switch (iSymbology) {
        case 101:
        case 102:
        case 103:
        case 104:
        case 105:
        case 106:
        case 107:
        case 108:
        case 109:
        case 110:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
        case 116:
        case 117:
        case 118:
        case 119:
        case 120:
        case 121:
        case 122:
        case 201:
        case 202:
        case 501:
            break;

        default:
            if (iSymbology > 501 && iSymbology <= 505) {
                break;
            }
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
        }

        StringTokenizer tokenizer = new StringTokenizer(
                m_strSupportSymbology[iStation], ",");

        boolean bCheckSymbology = false;
        while (tokenizer.hasMoreTokens()) {
            if (tokenizer.nextToken().trim().equals(Integer.toString(iSymbology))) {
                bCheckSymbology = true;
                break;
            }
        }
        if (bCheckSymbology == false) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
        }
    }

    protected byte[] checkTransactionCondition(int iStation, int iRotation) {
        return checkTransactionCondition(iStation, iRotation, true);
    }

    /**
     * @param iStation
     * @param iRotation
     * @param bSetCurrentStatus stores the current settings in the transaction data
     * @return commands needed to bring the transaction up to the current settings
     */
    protected byte[] checkTransactionCondition(int iStation, int iRotation,
            boolean bSetCurrentStatus) {

        ByteArray byteArray = new ByteArray();

        boolean bMacroNew = (m_TransData[iStation].getData().length == 0);

        // rotation (ESC { n: upside-down printing on/off)
        if (bMacroNew
                || m_TransData[iStation].getNowRotate180() != (iRotation == PTR_RP_ROTATE180)) {
            if (m_TransData[iStation].getCursor() != 0) {
                byteArray.append(10);
                m_TransData[iStation].setCursor(0);
            }
            byteArray.append("");
            if (iRotation == PTR_RP_ROTATE180) {
                byteArray.append("\u001b{\u0001");
            } else {
                byteArray.append("\u001b{\0");
            }
        }

        if (bMacroNew
                || m_TransData[iStation].getNowCharacterSet() != m_iCharacterSet) {
            byteArray.append(m_PrinterSetting.getCharacterSetCommand());
        }

        if (bMacroNew
                || m_TransData[iStation].getNowLineChars() != m_iCharFontType[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getFontCommand(m_iCharFontType[iStation]));
        }
        if (bMacroNew
                || m_TransData[iStation].getNowLineSpace() != m_iLineSpacing[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getLineSpaceCommand(m_iLineSpacing[iStation]
                            * m_StationSetting[iStation].getVPich()));
        }
        if (bMacroNew
                || m_TransData[iStation].getNowCharHigh() != m_iLineHeight[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getCharHeightCommand(m_iLineHeight[iStation]));
        }
        if (bMacroNew
                || m_TransData[iStation].getNowLetterQuality() != m_bLetterQuality[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getLetterQualityCommand(m_bLetterQuality[iStation]));
        }

        if (bSetCurrentStatus) {
            m_TransData[iStation].setTransactionProperties(m_iCharacterSet,
                    m_iCharFontType[iStation], m_iLineSpacing[iStation],
                    m_iLineHeight[iStation], m_bLetterQuality[iStation]);
        }

        return byteArray.getBytes();
    }
 // Method
    public synchronized void claim(int timeout) throws JposException {
        int portNameIndex = -1;
        checkOpened();
        if ((timeout < -1)) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }
        if (m_bClaimed) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // do-while means a timeout of 0 still tries once. -1 retries every 10 ms without limit.
        do {
            // GetUnclaimedIndex
            portNameIndex = getPortNameIndex();
            if (portNameIndex == -1) {
                PortInfo portinfo = new PortInfo(m_strPortName);
                ms_vClaimed[m_iPortType].addElement(portinfo);
                portNameIndex = getPortNameIndex();
            }
            // ms_vClaimed is static, so every service instance in the JVM shares the claim flag
            // per port type and name. The flag is set before openPort so other instances polling
            // here see the port as taken. Every failure below must reset it, or the port stays
            // blocked.
            if (!((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).getClaimed()) {
                ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(true);
                try{
                    openPort();
                } catch(JposException je) {
                    ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(false);
                    throw je;
                }

                // Command Check
                try{
                    initDevice();
                    m_bNowInitializing = false;
                } catch(JposException je) {
                    closePort();
                    ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(false);
                    // FAILURE and NOHARDWARE from initDevice are reported as JPOS_E_FAILURE. Any
                    // other code is reported as JPOS_E_OFFLINE.
                    if (je.getErrorCode() != JPOS_E_FAILURE && je.getErrorCode() != JPOS_E_NOHARDWARE) {
                        throw JposExceptionEx.getObject(JPOS_E_OFFLINE, 1009);
                    }
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE);
                }

                if (m_bCapSlpPresent) {
                    checkASB(m_InputControl.getASBData(), -1);
                    if (m_bOnSelectSlp) {
                        // send FF and wait until the slip selection ends (up to 6 seconds)
                        try {
                            byte[] FF = {0x0C};
                            m_BaseCommPort.writeData(this, FF, 1, 1);
                        } catch(CommControlException e) {
                            closePort();
                            ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(false);
                            throw JposExceptionEx.getObject(JPOS_E_OFFLINE, 1009);
                        }
                        long timeout2 = System.currentTimeMillis();
                        // Nothing in this loop changes m_bOnSelectSlp, so another thread has to
                        // clear it. The wait polls every 100 ms and gives up after 6000 ms, which
                        // releases the port and throws.
                        while (m_bOnSelectSlp) {
                            try {Thread.sleep(100);} catch(Exception e) {}
                            if (System.currentTimeMillis() - timeout2 >= 6000) {
                                break;
                            }
                        }
                        if (m_bOnSelectSlp) {
                            closePort();
                            ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(false);
                            throw JposExceptionEx.getObject(JPOS_E_FAILURE);
                        }

                    }
                }
                // ClearBuffer Thread
                if (m_ClearBufferThread == null && m_iPortType == 2) {
                    m_ClearBufferThread = new ClearBufferThread();
                    m_ClearBufferThread.setService(this);
                    m_ClearBufferThread.start();
                }
                m_bClaimed = true;
                m_bPowerOn = true;
                super.callNotify();
                // initVartieties runs only on the first successful claim of this instance. A
                // re-claim keeps the earlier settings.
                if (!m_bInitVartieties) {
                    initVartieties();
                }
                m_bInitVartieties = true;

                resetPrinterTransInfo();

                if (m_OutputData == null) {
                    m_OutputData  = new OutputToPrinter();
                    m_OutputData.init(this);
                    m_TransmitResponse = new TransmitResponse();
                }

                m_bPowerOff = false;
                m_AsyncData.resetPendingCount();

                m_baBarCodeData = new byte[0];

                m_ErrorCheck.setPower(null);

                return;
            } else {
                // thread sleep
                CommonService.sleep(10);
            }
        }while((System.currentTimeMillis() - startTime) < timeout || timeout == -1);

        // error
        if (!m_bClaimed) {
            throw JposExceptionEx.getObject(JPOS_E_TIMEOUT);
        }

        m_bEjectingSlip = false;
    }

    protected void clearAsyncData(boolean multithread) throws JposException {
        m_AsyncData.removeAll(multithread);
    }

    protected void clearBufferingData() {
        for (int i = 0; i < m_RotateData.length; i++) {
            m_RotateData[i] = null;
            m_bSetRotateData[i] = false;
            m_StartRotateTransmitInfo[i] = null;
            m_iRotateMode[i] = PTR_RP_NORMAL;

            m_TransData[i] = null;
            m_bTransactionMode[i] = false;
            m_StartTransactTransmitInfo[i] = null;
        }
    }

    protected void clearEvents() {
    }

    protected void clearImageData() throws JposException {
    }

    public synchronized void clearOutput() throws JposException {
        checkOpenClaim();
        clearOutputEvent();
        clearAsyncData(false);
        clearBufferingData();

        // removeAll(false) can leave entries in the queue. The state becomes idle (2) only when
        // the queue is really empty, otherwise busy (3).
        if (m_AsyncData.isEmpty()) {
            m_iState = 2;
        } else {
            m_iState = 3;
        }
        m_iErrorLevel = 1;
        m_strErrorString = "";

    }

    protected void clearOutputEvent() throws JposException {
        m_JposEventQueue.clearOutput();
        if (m_AsyncThread != null){
            m_AsyncThread.getErrorResponse(true);
        }
    }

    public synchronized void close() throws JposException {
        checkOpened();
        // release runs while all fields are still set. Only afterwards is the instance torn down.
        if (m_bClaimed) {
            release();
        }
        super.close();

        m_bOpened = false;
        m_InputControl = null;
        m_OutputData = null;
        m_TransmitResponse = null;
        m_AsyncThread = null;
        m_AsyncData = null;
        m_BaseCommPort = null;
        m_ClearBufferThread = null;
        // After close, nearly every field is null, so any later call other than open fails on the
        // null references.
        m_StationSetting = null;
        m_PrinterSetting = null;
        m_PrinterInfo = null;
        m_ErrorCheck = null;
        m_PrinterTransInfo = null;

        m_TransData = null;
        m_StartTransactTransmitInfo = null;
        m_RotateData = null;
        m_StartRotateTransmitInfo = null;
        m_strSupportSymbology = null;
    }

    protected void closePort() {

        // Listeners are removed before the port is closed, so no status events reach this instance
        // during or after the close.
        m_BaseCommPort.removeLineStatusListener(this, 4);
        m_BaseCommPort.removePowerStatusListener(this);
        m_BaseCommPort.removeOutputErrorListener(this);
        m_BaseCommPort.removeOutputEmptyListener(this);

        m_InputControl.close();
        m_InputControl.removePrinterInputListener(this);
        // The input control's listeners on the comm port are removed only once no instance uses it
        // any more.
        if (m_InputControl.getInstanceCount() == 0) {
            m_BaseCommPort.removeDataUpdateListener(m_InputControl);
            m_BaseCommPort.removeInputErrorListener(m_InputControl);
        }

        try {
            m_BaseCommPort.setPairDevice(null);
            m_BaseCommPort.portClose();
        } catch(CommControlException e) {}

        m_PrinterInfo = null;
        // The port field is null from here on. Code paths after closePort must not reach
        // m_BaseCommPort until openPort runs again.
        m_BaseCommPort = null;
    }

    // bytes 2..5 hold the ID in base 95, offset by 0x20
    protected int convProIDtoOutID(byte[] b) {
        // Expects at least 6 bytes. Example: bytes 2..5 of 0x20,0x20,0x21,0x22 give
        // ((0*95+0)*95+1)*95+2 = 97. The largest result, 95^4-1 = 81450624, still fits in an int.
        int ret = 0;
        for (int i = 2; i < 6; i++) {
            ret = (ret * 95) + (b[i] - 0x20);
        }
        return(ret);
    }

    public synchronized void cutPaper(int percentage) throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPapercut) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }
        if (percentage < 1 || percentage > 100) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }
        // Only station index 0 is used for cutting.
        int loop = 0;

        // A cut is refused in either 90-degree rotation mode.
        switch(m_iRotateMode[loop]) {
        case PTR_RP_RIGHT90:
        case PTR_RP_LEFT90:
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid Mode");
        default:
            if (m_bTransactionMode[loop]) {
                byte[] aaby = checkTransactionCondition(loop, m_iRotateMode[loop]);
                m_TransData[loop].setProperties(m_iCodePage, m_iMapMode, m_StationSetting[loop].getCanCR(), m_iRecLinesToPaperCut,
                        (m_iRotateMode[loop] == PTR_RP_ROTATE180));
                byte[] cabyCutCommand = m_StationSetting[loop].m_SetCmd.getCutterCommand(percentage);

                m_TransData[loop].setData(aaby);
                // If the current line holds data, a line feed ends it before the cut, and the
                // cursor goes back to column 0.
                if (m_TransData[loop].getCursor() != 0) {
                    m_TransData[loop].setData(0x0A);
                    m_TransData[loop].setCursor(0);
                }
                m_TransData[loop].setData(cabyCutCommand);
                m_bSetTransactionData[loop] = true;
            } else {
                byte[] cabyBuffer = m_StationSetting[loop].m_SetCmd.getCutterCommand(percentage);
                TransmitInfo[] TransmitInfo = {getTransmitInfo(loop)};
                TransmitInfo[0].setMustFeed(true);
                // The station code is the index plus 2. The transmit is marked to feed before the
                // cut.
                dataOutput(new OutputInfo(loop + 0x02, cabyBuffer, m_iTransmitType,
                                          TransmitInfo, m_bAsyncMode, false, true, true));
            }
            break;
        }
    }

    public void dataOutput(OutputInfo outputinfo) throws JposException {

        if (!outputinfo.getAsyncMode()) {
            // Synchronous, non-immediate output is refused while the state is 3 or 4 (busy or
            // error in JposConst terms). Immediate output bypasses this check.
            if (!outputinfo.getImmediate() && (m_iState == 3 || m_iState == 4)) {
                throw JposExceptionEx.getObject(JPOS_E_BUSY);
            }

            // The error check runs only when flow control is requested or power is known to be
            // off. 1008 is the default extended code if checkError leaves it unchanged.
            if (outputinfo.getFlowControl() != 0) {
                int aiError[] = new int[1];
                aiError[0] = 1008;
                String astrErrorString[] = {new String()};
                int iRet = m_ErrorCheck.checkError(outputinfo.getStation(), aiError, astrErrorString, 1);
                if (iRet != 0) {
                    throw JposExceptionEx.getObject(iRet, aiError[0], astrErrorString[0]);
                }
            } else if (m_bPowerOff) {
                int aiError[] = new int[1];
                aiError[0] = 1008;
                String astrErrorString[] = {new String()};
                int iRet = m_ErrorCheck.checkError(outputinfo.getStation(), aiError, astrErrorString, 1);
                if (iRet != 0) {
                    throw JposExceptionEx.getObject(iRet, aiError[0], astrErrorString[0]);
                }
            }
        }
        if (outputinfo.getAsyncMode() && !outputinfo.getImmediate()) {
            // The ID is stamped and the state moved from 2 to 3 under the lock on m_AsyncData.
            // This keeps the queue consumer from seeing queued data while the state still reads
            // idle.
            m_iOutputID++;
            synchronized (m_AsyncData) {
                if (m_iState == 2) {
                    m_iState = 3;
                }
                outputinfo.setOutputID(m_iOutputID);
                m_AsyncData.setData(outputinfo);
            }
        } else { // Sync Output
            // Station 4 and the other stations cannot be mixed in sync output. Station 0 skips
            // this check.
            if (outputinfo.getStation() != 0) {
                if (m_iCurrentStation == 4 && outputinfo.getStation() != 4) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
                }
                if (m_iCurrentStation != 4 && outputinfo.getStation() == 4) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
                }
            }
            m_OutputData.output(outputinfo, true, m_iCurrentStation);
        }
    }

    public void dataUpdate(PrinterInputEvent fPrinterInputEvent) {
        if (fPrinterInputEvent.getKind() == 1) {
            int iNewASB = fPrinterInputEvent.getNewValue();
            int iChangeASB = fPrinterInputEvent.getChangeValue();
            // When both the new and the changed status hold all bits of 0x20040000, bit 0x40000 is
            // dropped before the status reaches the error check and checkASB.
            if ((iChangeASB != -1 || iChangeASB != 0) && ((iNewASB & 0x20040000) == 0x20040000) && ((iChangeASB & 0x20040000) == 0x20040000)) {

                iNewASB &= (~0x40000);
                iChangeASB &= (~0x40000);
            }
            m_ErrorCheck.setASB(iNewASB);
            checkASB(iNewASB, iChangeASB);
            if (m_iPortType == 2) {
                int iNewASBForClear = fPrinterInputEvent.getNewValue();
                int iChangeASBForClear = fPrinterInputEvent.getChangeValue();
                if (iChangeASBForClear != -1 || iChangeASBForClear != 0) {
                    // The raw status is used here, not the masked one. When a bit of 0x200c0800
                    // turns on, the buffer is marked for clearing. If a bit of 0xc0000 is also on,
                    // the clear is sent now, unless one is already being sent. Otherwise it is
                    // deferred through m_bSendCleaData.
                    if ((iNewASBForClear & 0x200c0800) != 0 && (iChangeASBForClear & 0x200c0800) != 0) {
                        m_ErrorCheck.setClearBuffer(true);

                        if ((iNewASBForClear & 0xc0000) != 0) {
                            if (!m_bSendBufferClearForUSB) {
                                sendBufferClearForUSB(true);
                                m_bSendCleaData = false;
                            } else {
                                m_bSendCleaData = true;
                            }
                        } else {
                            m_bSendCleaData = true;
                        }
                    } else if ((iNewASBForClear & 0x200c0800) == 0 && (iChangeASBForClear & 0x200c0800) != 0) {
                        if(!m_bSendBufferClearForUSB && m_bSendCleaData) {
                            sendBufferClearForUSB(true);
                        }
                        m_bSendCleaData = false;
                    } else if (((iNewASBForClear & 0xc0000) != 0) && m_bSendCleaData && !m_bSendBufferClearForUSB) {
                        sendBufferClearForUSB(true);
                        m_bSendCleaData = false;
                    }
                }
            }

        } else if (fPrinterInputEvent.getKind() == 4) {
            int iNewASBInk = fPrinterInputEvent.getNewValue();
            m_ErrorCheck.setASBInk(iNewASBInk);
            if (m_bDeviceEnabled) {
                checkInkASB(iNewASBInk, false);
            }
        } else if (fPrinterInputEvent.getKind() == 0) { // DirectIO

            if (!m_bClaimed) {
                return;
            }

            byte byt = fPrinterInputEvent.getByte();

            if (m_iTransmitType == 1) {
                // In transmit type 1, any byte with no bits outside 0x6f counts as the reply to
                // the pending transmit.
                if ((byt & ~0x0000006f) == 0 && m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, TransmitResponse.FINISH);
                }
            } else {
                if (m_bDeviceEnabled) {
                    // Negative bytes and bytes seen during power-off or initialization are not
                    // forwarded. Neither are the values 6, 21 and 24.
                    if (byt < 0 || m_bPowerOff || m_bNowInitializing) {
                        return;
                    }
                    if (byt == 6 || byt == 21 || byt == 24) {
                        return;
                    }
                    addEventObject(new DirectIOEvent(m_EventSource, 0, 0, new Byte(byt)));
                }
            }
        } else if (fPrinterInputEvent.getKind() == 7) {
            if (!m_bClaimed) {
                return;
            }
            // Power responses are handled only for port type 0.
            if (m_iPortType == 0) {
                m_ErrorCheck.setPower(fPrinterInputEvent.getData());
                byte[] abyResponse = fPrinterInputEvent.getData();

                m_bEjectingSlip = false;

                // On a 0x3B 0x31 response, pending writes are dropped and a waiting transmit is
                // answered only the first time, while m_bPowerOff is still false.
                if (abyResponse[0] == 0x3B && abyResponse[1] == 0x31) {
                	if (m_bRxTxBug) {
                		if (m_ClearBufferThread != null) {
                    		m_ClearBufferThread.setPower(CommonService.POWER_OFF_DATA);
                		}
                	}
                    if (!m_bPowerOff) {
                    	m_bPowerOff = true;
    			        try{
                            m_BaseCommPort.clearWriteData(this);
                        } catch(CommControlException e) {
                        }
                        if (m_TransmitResponse != null) {
                            m_TransmitResponse.setResponse(0, TransmitResponse.POWER_OFF_ON);
                        }
                    }

                    if (m_PrinterInfo != null) {
                        m_iInitIndex = fPrinterInputEvent.getNewValue();
                        try {
                            m_PrinterInfo.startInitData(m_iInitIndex);
                        } catch(JposException e) {}
                    }

                    // Power-off state ends only once the init index has reached m_iLastInitIndex.
                    if (m_iLastInitIndex >= m_iInitIndex) {
                        m_OutputData.setPowerOff();
                        m_ErrorCheck.setPower(null);
                        m_bPowerOff = false;
                    }
                } else if(abyResponse[0] == 0x3B && abyResponse[1] == 0x30) {
                    m_bPowerOff = true;
            		if (m_bRxTxBug) {
                		if (m_ClearBufferThread != null) {
                    		m_ClearBufferThread.setPower(CommonService.POWER_OFF_DATA);
                		}
                	}
                    try{
                        m_BaseCommPort.clearWriteData(this);
                    } catch(CommControlException e) {
                    }
                    if (m_TransmitResponse != null) {
                        m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                    }
                }
            }
        } else if (fPrinterInputEvent.getKind() == 8) {
            if (!m_bClaimed) {
                return;
            }

            byte[] abyResponse = fPrinterInputEvent.getData();
            if (abyResponse[0] == 0x37 && abyResponse[1] == 0x22) {
                int outputID = convProIDtoOutID(abyResponse);
                if (m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(outputID, TransmitResponse.FINISH);
                }
                // Process IDs are checked only when the async thread is the process-ID variant.
                if (m_AsyncThread != null && m_AsyncThread instanceof AsyncThreadForProcessID) {
                    checkProcessID(outputID);
                }

            } else if (abyResponse[0] == 0x37 && abyResponse[1] == 0x23) {// Initialize
                // Port type 0 answers this response with a buffer-clear request. Port type 2 drops
                // queued writes and reinitializes the output side.
                if (m_iPortType == 0) {
                    if (!m_bSendBufferClearForUSB) {
                        sendBufferClearForUSB(true);
                    }
                } else if (m_iPortType == 2) {
                    try{
                        m_BaseCommPort.clearWriteData(this);
                    } catch(CommControlException e) {
                    }
                    m_OutputData.initializePrinter();
                }
                if (m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                }


            } else if (abyResponse[0] == 0x37 && abyResponse[1] == 0x25) {
                if (m_ClearBufferThread != null) {
                    m_ClearBufferThread.setResponse(true);
                    m_ErrorCheck.setClearBuffer(false);
                }
            } else if (abyResponse[0] == 0x37 && abyResponse[1] == 0x32) {
                // free download size as ASCII decimal digits, read from the last digit backwards

                int imageCapacity = 0;
                int unit          = 0;

                // Walks backwards from the byte before the last one down to index 2, so the last
                // byte and the two header bytes are skipped. Only the five lowest digits count;
                // any more are ignored. Example: '1','2','3','4' then one trailing byte gives 4 +
                // 3*10 + 2*100 + 1*1000 = 1234.
                for(int readPtr = abyResponse.length-2 ; readPtr > 1 ; readPtr--) {
                    switch(unit){
                        case 0:
                            imageCapacity += (abyResponse[readPtr] - 0x30);
                            break;
                        case 1:
                            imageCapacity += (abyResponse[readPtr] - 0x30) * 10;
                            break;
                        case 2:
                            imageCapacity += (abyResponse[readPtr] - 0x30) * 100;
                            break;
                        case 3:
                            imageCapacity += (abyResponse[readPtr] - 0x30) * 1000;
                            break;
                        case 4:
                            imageCapacity += (abyResponse[readPtr] - 0x30) * 10000;
                            break;
                        default:
                    }
                    unit++;
                }
                m_iDownloadFreeSize = imageCapacity;
            }
       }
    }

    protected void deleteImageData(int start, int count) throws JposException {
        byte[] aby = new byte[16];
        int loop2 = 0;

        // Both index bytes carry 0x20 + prm. Example: start 1, count 2 gives prm 5, so both bytes
        // are 0x25.
        int prm = start + count * 2;
        aby[loop2++] = 0x1D;            // GS
        aby[loop2++] = 0x28;            // '('
        aby[loop2++] = 0x4C;            // 'L'
        aby[loop2++] = 0x04;            // pL
        aby[loop2++] = 0x00;            // pH
        aby[loop2++] = 0x30;            // m
        aby[loop2++] = 0x52;            // fn
        aby[loop2++] = (byte)(0x20 + prm); // Index1
        aby[loop2++] = (byte)(0x20 + prm);// Index2
        aby[loop2++] = 0x1D;            // GS
        aby[loop2++] = 0x28;            // '('
        aby[loop2++] = 0x4C;            // 'L'
        aby[loop2++] = 0x02;            // pL
        aby[loop2++] = 0x00;            // pH
        aby[loop2++] = 0x30;            // m
        aby[loop2++] = 0x04;            // fn

        // -1 marks "no answer yet". dataUpdate overwrites it when the 0x37 0x32 reply is parsed,
        // which ends the wait loop below.
        m_iDownloadFreeSize = -1;
        dataOutput(new OutputInfo(0, aby, m_iTransmitType, null, false, false, true, false));

        // wait for the free size response, up to 4 s
        long lStart = System.currentTimeMillis();
        do {
            try {Thread.sleep(50);} catch(Exception e) {}
        } while(m_iDownloadFreeSize == -1 && System.currentTimeMillis() - lStart < 4000);
        if (m_iDownloadFreeSize == -1) {
            throw JposExceptionEx.getObject(JPOS_E_FAILURE);
        }

    }


    public synchronized void directIO(int command, int[] pData, Object pString) throws JposException {

        checkOpenClaimEnable();
        actionDirectIO(command, pData, pString);
    }

    /**
     * claim clears this flag again once initDevice succeeds. While it is true, DirectIO bytes are
     * dropped in dataUpdate.
     */
    public void duringRealtimeStatus(boolean bNowInitializing) {
        m_bNowInitializing = bNowInitializing;
    }

    public synchronized void endInsertion() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }
        // Busy applies only when queued async output is still pending. Being in state 3 or 4 with
        // an empty queue does not block.
        if (((m_iState == 4) || (m_iState == 3)) && !m_AsyncData.isEmpty()) {
            throw JposExceptionEx.getObject(JPOS_E_BUSY);
        }

        int[] aiError = new int[1];
        String[] astrErrorString = {new String()};
        int iRet = m_ErrorCheck.checkError(m_iCurrentStation, aiError, astrErrorString, 1);

        if (iRet != 0) {
            throw JposExceptionEx.getObject(iRet, aiError[0], astrErrorString[0]);
        }

        if (iRet != 0) {
            throw JposExceptionEx.getObject(JPOS_E_OFFLINE);
        }
        checkSlipPaperForInsertion();
        actualEndInsertion();
    }
  
  public synchronized void endRemoval()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // Removal proceeds when the state is neither 3 nor 4, or when no asynchronous data is queued.
    // Otherwise error 113 is thrown.
    if (((m_iState != 3) && (m_iState != 4)) || (m_AsyncData.isEmpty()))
    {
      int[] extendedError = new int[1];
      String[] errorMessage = { new String() };
      int errorCode = m_ErrorCheck.checkError(m_iCurrentStation, extendedError, errorMessage, 1);
      if (errorCode != 0)
      {
        // Error 114 with extended code 204 is tolerated here, and removal continues. Any other
        // non-zero result is thrown with its extended code and message.
        if ((errorCode != 114) || (extendedError[0] != 204)) {
          throw JposExceptionEx.getObject(errorCode, extendedError[0], errorMessage[0]);
        }
      }
      else if (errorCode != 0) {
        throw JposExceptionEx.getObject(108);
      }
      // The slip paper is checked before the removal is actually performed, so a failed check
      // leaves the removal undone.
      checkSlipPaperForRemoval();
      actualEndRemoval();
    }
    else
    {
      throw JposExceptionEx.getObject(113);
    }
  }
  
  protected void externalCheckHealth()
    throws JposException
  {
    // Health checks are refused in states 3 and 4 with error 113.
    if ((m_iState == 3) || (m_iState == 4)) {
      throw JposExceptionEx.getObject(113);
    }
    try
    {
      runCheckHealth(2);
      m_strCheckHealthText = "External HCheck: Successful";
    }
    catch (JposException e)
    {
      m_strCheckHealthText = ("External HCheck: Error - " + e.getMessage());
      throw e;
    }
  }
  
  /**
   * Data events are dropped; this method never forwards them to the callback.
   */
  protected void fireDataEvent(DataEvent event) {}
  
  protected void fireDirectIOEvent(DirectIOEvent event)
  {
    cb.fireDirectIOEvent(event);
  }
  
  /**
   * The asynchronous error details are copied into the ErrorStation, ErrorLevel and ErrorString
   * properties before delivery, so listeners that read them during the event see this error's
   * values.
   */
  protected void fireErrorEvent(ErrorEvent event)
  {
    m_iErrorStation = m_iAsyncErrorStation;
    m_iErrorLevel = m_iAsyncErrorLevel;
    m_strErrorString = m_strAsyncErrorString;
    
    cb.fireErrorEvent(event);
    // The async thread is answered only after the callback returns. When no thread exists, no
    // response is sent.
    if (m_AsyncThread != null) {
      m_AsyncThread.getErrorResponse(false);
    }
  }
  
  protected void fireOutputCompleteEvent(OutputCompleteEvent event)
  {
    cb.fireOutputCompleteEvent(event);
  }
  
  /**
   * Status 1001 clears both idle flags before delivery, so a listener that reads FlagWhenIdle
   * inside the event sees false.
   */
  protected void fireStatusUpdateEvent(StatusUpdateEvent event)
  {
    if (event.getStatus() == 1001)
    {
      m_bIdleEvent = false;
      m_bFlagWhenIdle = false;
    }
    cb.fireStatusUpdateEvent(event);
  }
  
  public boolean getAsyncMode()
    throws JposException
  {
    checkOpened();
    
    return m_bAsyncMode;
  }
  
  public int getCapCharacterSet()
    throws JposException
  {
    checkOpened();
    
    return m_iCapCharacterSet;
  }
  
  public boolean getCapConcurrentJrnRec()
    throws JposException
  {
    checkOpened();
    
    return m_bCapConcurrentJrnRec;
  }
  
  public boolean getCapConcurrentJrnSlp()
    throws JposException
  {
    checkOpened();
    
    return m_bCapConcurrentJrnSlp;
  }
  
  public boolean getCapConcurrentRecSlp()
    throws JposException
  {
    checkOpened();
    
    return m_bCapConcurrentRecSlp;
  }
  
  public boolean getCapCoverSensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapCoverSensor;
  }
  
  public boolean getCapJrn2Color()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrn2Color;
  }
  
  public boolean getCapJrnBold()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnBold;
  }
  
  public int getCapJrnCartridgeSensor()
    throws JposException
  {
    checkOpened();
    
    return m_iCapJrnCartridgeSensor;
  }
  
  public int getCapJrnColor()
    throws JposException
  {
    checkOpened();
    
    // A missing journal reports no colour capability, whatever value is stored.
    if (!m_bCapJrnPresent) {
      return 0;
    }
    return m_iCapJrnColor;
  }
  
  public boolean getCapJrnDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnDhigh;
  }
  
  public boolean getCapJrnDwide()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnDwide;
  }
  
  public boolean getCapJrnDwideDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnDwideDhigh;
  }
  
  public boolean getCapJrnEmptySensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnEmptySensor;
  }
  
  public boolean getCapJrnItalic()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnItalic;
  }
  
  public boolean getCapJrnNearEndSensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnNearEndSensor;
  }
  
  public boolean getCapJrnPresent()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnPresent;
  }
  
  public boolean getCapJrnUnderline()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnUnderline;
  }
  
  public boolean getCapRec2Color()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRec2Color;
  }
  
  public boolean getCapRecBarCode()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecBarCode;
  }
  
  public boolean getCapRecBitmap()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecBitmap;
  }
  
  public boolean getCapRecBold()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecBold;
  }
  
  public int getCapRecCartridgeSensor()
    throws JposException
  {
    checkOpened();
    
    return m_iCapRecCartridgeSensor;
  }
  
  public int getCapRecColor()
    throws JposException
  {
    checkOpened();
    
    // A missing receipt reports no colour capability, whatever value is stored.
    if (!m_bCapRecPresent) {
      return 0;
    }
    return m_iCapRecColor;
  }
  
  public boolean getCapRecDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecDhigh;
  }
  
  public boolean getCapRecDwide()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecDwide;
  }
  
  public boolean getCapRecDwideDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecDwideDhigh;
  }
  
  public boolean getCapRecEmptySensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecEmptySensor;
  }
  
  public boolean getCapRecItalic()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecItalic;
  }
  
  public boolean getCapRecLeft90()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecLeft90;
  }
  
  public int getCapRecMarkFeed()
    throws JposException
  {
    checkOpened();
    
    return m_iCapRecMarkFeed;
  }
  
  public boolean getCapRecNearEndSensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecNearEndSensor;
  }
  
  public boolean getCapRecPapercut()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecPapercut;
  }
  
  public boolean getCapRecPresent()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecPresent;
  }
  
  public boolean getCapRecRight90()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecRight90;
  }
  
  public boolean getCapRecRotate180()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecRotate180;
  }
  
  public boolean getCapRecStamp()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecStamp;
  }
  
  public boolean getCapRecUnderline()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecUnderline;
  }
  
  public boolean getCapSlp2Color()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlp2Color;
  }
  
  public boolean getCapSlpBarCode()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpBarCode;
  }
  
  public boolean getCapSlpBitmap()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpBitmap;
  }
  
  public boolean getCapSlpBold()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpBold;
  }
  
  public boolean getCapSlpBothSidesPrint()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpBothSidesPrint;
  }
  
  public int getCapSlpCartridgeSensor()
    throws JposException
  {
    checkOpened();
    
    return m_iCapSlpCartridgeSensor;
  }
  
  public int getCapSlpColor()
    throws JposException
  {
    checkOpened();
    
    // A missing slip reports no colour capability, whatever value is stored.
    if (!m_bCapSlpPresent) {
      return 0;
    }
    return m_iCapSlpColor;
  }
  
  public boolean getCapSlpDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpDhigh;
  }
  
  public boolean getCapSlpDwide()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpDwide;
  }
  
  public boolean getCapSlpDwideDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpDwideDhigh;
  }
  
  public boolean getCapSlpEmptySensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpEmptySensor;
  }
  
  public boolean getCapSlpFullslip()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpFullslip;
  }
  
  public boolean getCapSlpItalic()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpItalic;
  }
  
  public boolean getCapSlpLeft90()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpLeft90;
  }
  
  public boolean getCapSlpNearEndSensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpNearEndSensor;
  }
  
  public boolean getCapSlpPresent()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpPresent;
  }
  
  public boolean getCapSlpRight90()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpRight90;
  }
  
  public boolean getCapSlpRotate180()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpRotate180;
  }
  
  public boolean getCapSlpUnderline()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpUnderline;
  }
  
  public boolean getCapTransaction()
    throws JposException
  {
    checkOpened();
    
    return m_bCapTransaction;
  }
  
  public int getCartridgeNotify()
    throws JposException
  {
    checkOpened();
    
    return m_iCartridgeNotify;
  }
  
  /**
   * Unlike the capability getters, this requires the device to be claimed and enabled as well as
   * opened.
   */
  public int getCharacterSet()
    throws JposException
  {
    checkOpenClaimEnable();
    
    return m_iCharacterSet;
  }
  
  public String getCharacterSetList()
    throws JposException
  {
    checkOpened();
    
    return m_strCharacterSetList;
  }
  
  /**
   * This requires claim and enable, because the value reflects live device status.
   */
  public boolean getCoverOpen()
    throws JposException
  {
    checkOpenClaimEnable();
    
    return m_bCoverOpen;
  }
  
  public boolean getDeviceEnabled()
    throws JposException
  {
    checkOpenClaim();
    
    return m_bDeviceEnabled;
  }
  
  public int getErrorLevel()
    throws JposException
  {
    checkOpened();
    
    return m_iErrorLevel;
  }
  
  public int getErrorStation()
    throws JposException
  {
    checkOpened();
    
    return m_iErrorStation;
  }
  
  public String getErrorString()
    throws JposException
  {
    checkOpened();
    
    return m_strErrorString;
  }
  
  protected BaseControl getEventSource()
  {
    return m_EventSource;
  }
  
  public boolean getFlagWhenIdle()
    throws JposException
  {
    checkOpened();
    
    return m_bFlagWhenIdle;
  }
  
  public String getFontTypefaceList()
    throws JposException
  {
    checkOpened();
    
    return m_strFontTypefaceList;
  }
  
  protected void getImageData(int station, String fileName, int width, int alignment, ImageData imageData, boolean bCheckMode)
    throws JposException
  {
    // station indexes arrays of length 3, so it must be 0 to 2. The StationSetting for that slot
    // must already be set, because the slots start out null.
    int stationType = m_iStationType[station];
    boolean bLetterQuality = m_bLetterQuality[station];
    if ((m_bLQ) && (stationType != 0))
    {
      bLetterQuality = true;
      // Letter quality is turned off again only for station type 2 when the port type is 3 or
      // high-quality printing is set, and only for the width value -11.
      if ((stationType == 2) && ((m_iPortType == 3) || (m_bHighQualityPrintting)) && (width == -11)) {
        bLetterQuality = false;
      }
    }
    imageData.m_bLetterQuality = bLetterQuality;
    
    int[] scale = new int[2];
    int commandType = getScaleAndCommandType(scale, imageData.m_iBitmapType, stationType, bLetterQuality);
    imageData.m_iwScale = scale[0];
    imageData.m_ihScale = scale[1];
    // A positive width is divided by the horizontal scale and never drops below 1. For example, 5
    // at scale 2 becomes 2, and 1 at scale 2 becomes 0 and is raised to 1.
    if (width > 0)
    {
      if (imageData.m_iwScale > 1)
      {
        width /= imageData.m_iwScale;
        if (width == 0) {
          width = 1;
        }
      }
      // For bitmap types 16 and 256, command type 1 doubles the requested width and command type 3
      // halves it, with a floor of 1. The print-width step further down applies the reverse
      // factor.
      if ((imageData.m_iBitmapType == 16) || (imageData.m_iBitmapType == 256)) {
        if (commandType == 1)
        {
          width *= 2;
        }
        else if (commandType == 3)
        {
          width /= 2;
          if (width == 0) {
            width = 1;
          }
        }
      }
    }
    else if (width == -11)
    {
      // The -11 width is scaled rather than divided, so at scale 2 it becomes -22.
      width *= imageData.m_iwScale;
    }
    CheckBitmap checkBitmap = new CheckBitmap(m_bSmooth);
    checkBitmap.m_strProxyServer = m_strProxyServer;
    checkBitmap.m_strProxyPort = m_strProxyPort;
    checkBitmap.m_strUserName = m_strUserName;
    checkBitmap.m_strPassword = m_strPassword;
    checkBitmap.m_bLQ = bLetterQuality;
    checkBitmap.m_iColorMode = m_iCurrentColorMode[station];
    // The stored thresholds are multiplied by 1000 before being handed over, so the default 75 is
    // passed as 75000.
    checkBitmap.m_iColor1Threshold = (m_iColor1Threshold * 1000);
    checkBitmap.m_iColor2Threshold = (m_iColor2Threshold * 1000);
    checkBitmap.m_iColorFilter = m_iColorFilter;
    checkBitmap.check(fileName, width, imageData.m_iwScale, imageData.m_ihScale, m_bHalfToon, m_StationSetting[station].getHDPI(), m_StationSetting[station].getVDPI(), bCheckMode);
    byte[][] primaryData = checkBitmap.m_maBlackTeble;
    byte[][] colorData = null;
    // In a non-zero colour mode the primary plane comes from the alternate black table and a
    // colour plane is added. Otherwise the colour data stays null.
    if (m_iCurrentColorMode[station] != 0)
    {
      primaryData = checkBitmap.m_maBlackTeble1;
      colorData = checkBitmap.m_maColorTeble;
    }
    int printWidth = checkBitmap.m_iBmpWidth;
    // This step is skipped for bitmap type 8 printed in letter quality. In that case the bitmap
    // width is already the printed width.
    if ((imageData.m_iBitmapType != 8) || (!bLetterQuality)) {
      if ((imageData.m_iBitmapType == 16) || (imageData.m_iBitmapType == 256))
      {
        if (commandType == 1) {
          printWidth /= 2;
        } else if (commandType == 3) {
          printWidth *= 2;
        }
      }
      else {
        printWidth *= imageData.m_iwScale;
      }
    }
    // The width is checked against the station line width before imageData is filled in. On either
    // exception, only the quality flag and the scales have been written to imageData.
    if (printWidth > m_StationSetting[station].getLineWidth())
    {
      fileName = null;
      throw JposExceptionEx.getObject(114, 206);
    }
    // A negative alignment skips the fit check. For example, with line width 512, alignment 400
    // and print width 200, the total of 600 is rejected.
    if ((alignment >= 0) && (alignment + printWidth > m_StationSetting[station].getLineWidth()))
    {
      fileName = null;
      throw JposExceptionEx.getObject(106, 7004);
    }
    // The stored width is the bitmap width, not the adjusted print width that was checked above.
    imageData.m_iWidth = checkBitmap.m_iBmpWidth;
    imageData.m_iHeight = checkBitmap.m_iBmpHeight;
    imageData.m_baPrimaryData = primaryData;
    imageData.m_baCustom1Data = colorData;
  }
  
  /**
   * When notification is off, the device is disabled, or there is no journal cartridge sensor, the
   * default state is returned and the stored state is left unchanged.
   */
  public int getJrnCartridgeState()
    throws JposException
  {
    checkOpenClaim();
    if ((m_iCartridgeNotify == 0) || (!m_bDeviceEnabled) || (m_iCapJrnCartridgeSensor == 0)) {
      return 268435456;
    }
    // The state is refreshed from the primary or custom1 cartridge state. Any other
    // current-cartridge value returns the last stored state.
    if (m_iJrnCurrentCartridge == 1) {
      m_iJrnCartridgeState = m_iPrimaryCartridgeState;
    } else if (m_iJrnCurrentCartridge == 2) {
      m_iJrnCartridgeState = m_iCustom1CartridgeState;
    }
    return m_iJrnCartridgeState;
  }
  
  public int getJrnCurrentCartridge()
    throws JposException
  {
    checkOpenClaimEnable();
    // All journal property getters reject a device without a journal using error 106 with extended
    // code 1007.
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return m_iJrnCurrentCartridge;
  }
  
  public boolean getJrnEmpty()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return m_bJrnEmpty;
  }
  
  public boolean getJrnLetterQuality()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // Index 1 is the slot the journal getters use in the per-station arrays.
    return m_bLetterQuality[1];
  }
  
  public int getJrnLineChars()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return m_iLineChars[1];
  }
  
  public String getJrnLineCharsList()
    throws JposException
  {
    checkOpened();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return m_strJrnLineCharsList;
  }
  
  public int getJrnLineHeight()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // The stored line height is converted with the journal's vertical DPI before it is returned.
    return changeMapMode(m_iLineHeight[1], m_StationSetting[1].getVDPI());
  }

    public int getJrnLineSpacing() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapJrnPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        // Journal getters need m_StationSetting[1] set once the journal is present. Spacing is
        // vertical, so it scales with the vertical DPI, and widths use the horizontal DPI.
        return changeMapMode(m_iLineSpacing[1],m_StationSetting[1].getVDPI());
    }

    public int getJrnLineWidth() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapJrnPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return changeMapMode(m_iJrnLineWidth, m_StationSetting[1].getHDPI());
    }

    public boolean getJrnNearEnd() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapJrnPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bJrnNearEnd);
    }

    public int getMapMode() throws JposException {
        checkOpened();
        return m_iMapMode;
    }

    public int getOutputID() throws JposException {
        checkOpened();
        return m_iOutputID;
    }

    /**
     * Searches the shared claimed list for this port type and returns -1 when the name is absent.
     * A null entry or port name ends the search with -1 as well. Only NullPointerException is
     * caught, so m_iPortType must lie within 0..3.
     */
    protected int getPortNameIndex() {
        try {
            for (int i = 0; i<ms_vClaimed[m_iPortType].size(); i++) {
                PortInfo pi = (PortInfo)ms_vClaimed[m_iPortType].elementAt(i);
                if (pi.getPortName().equals(m_strPortName)) {
                    return i;
                }
            }
        } catch(NullPointerException npe) {
        }
        return -1;
    }

    protected int getPortType() {
        return m_iPortType;
    }

    public String getRecBarCodeRotationList() throws JposException {
        checkOpened();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_strRecBarCodeRotationList;
    }

    public int getRecCartridgeState() throws JposException {
        checkOpenClaim();

        // With notify disabled, the device disabled or no sensor, the fixed initial state value is
        // reported and the stored state is left untouched.
        if ((m_iCartridgeNotify == PTR_CN_DISABLED) || !m_bDeviceEnabled || (m_iCapRecCartridgeSensor == 0)) {
            return(268435456);
        } else {
            // Cartridge 1 reads the primary state and 2 the custom1 state. Any other number
            // returns the last stored state unchanged.
            if (m_iRecCurrentCartridge == 1)
                m_iRecCartridgeState = m_iPrimaryCartridgeState;
            else if (m_iRecCurrentCartridge == 2)
                m_iRecCartridgeState = m_iCustom1CartridgeState;

            return(m_iRecCartridgeState);
        }
    }

    public int getRecCurrentCartridge() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);

    
        return m_iRecCurrentCartridge;
    }

    public boolean getRecEmpty() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_bRecEmpty;
    }

    public boolean getRecLetterQuality() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bLetterQuality[0]);
    }

    public int getRecLineChars() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_iLineChars[0]);
    }

    public String getRecLineCharsList() throws JposException {
        // List properties need only an open device, while current values also need claim and
        // enable.
        checkOpened();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        
        return m_strRecLineCharsList;
    }

    public int getRecLineHeight() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iLineHeight[0], m_StationSetting[0].getVDPI()));
    }

    public int getRecLineSpacing() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iLineSpacing[0],m_StationSetting[0].getVDPI()));
    }

    public int getRecLineWidth() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    
        return(changeMapMode(m_iRecLineWidth, m_StationSetting[0].getHDPI()));
    }

    public int getRecLinesToPaperCut() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);

    
        int rtn = 0;
        if(m_iLineSpacing[0] != 0)
            rtn= (m_iRecLinesToPaperCut % m_iLineSpacing[0]  == 0 ? 0 :1) + m_iRecLinesToPaperCut/m_iLineSpacing[0];
        
        return rtn;
    }

    public boolean getRecNearEnd() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bRecNearEnd);
    }

    public int getRecSidewaysMaxChars() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if (!m_bCapRecLeft90)
            return 0;

        // Turns the sideways width into whole characters and drops any remainder; the char width
        // must be nonzero.
        return(m_iRecSidewaysMaxChars/m_StationSetting[0].getCharWidth());
    }

    public int getRecSidewaysMaxLines() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if (!m_bCapRecLeft90)
            return 0;

        int baseLineDot;
        if(m_iStationType[0] == 0)
            baseLineDot = 9;
        else
            baseLineDot = 21;

        int lineDot =m_StationSetting[0].getCharHeight();
        // A line never advances less than the character height, so the larger of height and
        // spacing is used.
        if(m_iLineSpacing[0] > lineDot)
            lineDot = m_iLineSpacing[0];

        // The first line takes baseLineDot and each further line takes lineDot. For example, 600
        // sideways lines, base 21 and lineDot 24 give (579/24) + 1 = 24 + 1 = 25.
        return(((m_iRecSidewaysMaxLines - baseLineDot)/lineDot) + 1);
    }

    public int getRotateSpecial() throws JposException {
        checkOpened();
        return m_iRotateSpecial;
    }

    // fills scale[0] and scale[1] and returns the command type for the given attribute
    protected int getScaleAndCommandType(int[] scale,int type, int clumn, boolean ccpt) {
        int cmdType = 0;
        scale[0]=1;
        scale[1]=1;
        if(ccpt == false) {
            // re-calculation
            switch(type){
            case 1:
                if(clumn==1) {
                    cmdType = 1;
                    scale[0]=2;
                    scale[1]=3;
                }
                else if(clumn==2) {
                    cmdType = 3;
                    scale[0]=2;
                    scale[1]=2;
                }
                else
                    cmdType = 1;
                break;
            case 0x2:
            case 0x4:
            case 0x8:
            case 0x80:
                if(clumn!= 0) {
                    scale[0]=2;
                    scale[1]=2;
                }
                break;
            case 0x10:
            case 0x100:
                // Port type 3 or high quality printing picks the lower command number in both
                // branches.
                if (m_iPortType == 3 || m_bHighQualityPrintting)
                    cmdType = 2;
                else
                    cmdType = 3;
                break;
            default:
                break;

            }
        }
        else {
            switch(type){
            case 1:
                if(clumn==1)
                    cmdType = 2;
                else if(clumn==2)
                    cmdType = 4;
                else
                    cmdType = 1;
                break;
            case 0x10:
            case 0x100:
                if (m_iPortType == 3 || m_bHighQualityPrintting)
                    cmdType = 1;
                else
                    cmdType = 2;
                break;
            default:
                break;
            }
        }
        return cmdType;
    }

    public String getSlpBarCodeRotationList() throws JposException {
        checkOpened();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_strSlpBarCodeRotationList;
    }

    public int getSlpCartridgeState() throws JposException {
        checkOpenClaim();
        if ((m_iCartridgeNotify == PTR_CN_DISABLED) || !m_bDeviceEnabled || (m_iCapSlpCartridgeSensor == 0)) {
            return(268435456);
        } else {
            if (m_iSlpCurrentCartridge == 1)
                m_iSlpCartridgeState = m_iPrimaryCartridgeState;
            else if (m_iSlpCurrentCartridge == 2)
                m_iSlpCartridgeState = m_iCustom1CartridgeState;

            return(m_iSlpCartridgeState);
        }
    }

    public int getSlpCurrentCartridge() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_iSlpCurrentCartridge;
    }

    public boolean getSlpEmpty() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_bSlpEmpty;
    }

    public boolean getSlpLetterQuality() throws JposException{
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bLetterQuality[2]);
    }

    public int getSlpLineChars() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_iLineChars[2]);
    }

    public String getSlpLineCharsList() throws JposException {
        checkOpened();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_strSlpLineCharsList;
    }

    public int getSlpLineHeight() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iLineHeight[2],m_StationSetting[2].getVDPI()));
    }

    public int getSlpLineSpacing() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iLineSpacing[2],m_StationSetting[2].getVDPI()));
    }

    public int getSlpLineWidth() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iSlpLineWidth,m_StationSetting[2].getHDPI()));
    }

    public int getSlpLinesNearEndToEnd() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        // Always 0 for a present slip station.
        return 0;
    }

    public int getSlpMaxLines() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if ( (m_iSlpMaxLines < m_iLineHeight[2]) )
            return 0;
        // The first line needs the full line height and each further line one spacing. For
        // example, max 300, height 24 and spacing 30 give 276/30 + 1 = 10. A max below one line
        // height reports 0.
        return( (int)(m_iSlpMaxLines-m_iLineHeight[2]) / m_iLineSpacing[2] + 1);
    }

    public boolean getSlpNearEnd() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bSlpNearEnd);
    }

    public int getSlpPrintSide() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_iSlpPrintSide;
    }

    public int getSlpSidewaysMaxChars() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if (!m_bCapSlpLeft90)
            return 0;

        return(m_iSlpSidewaysMaxChars/m_StationSetting[2].getCharWidth());
    }

    public int getSlpSidewaysMaxLines() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if (!m_bCapSlpLeft90)
            return 0;

        int baseLineDot;
        if(m_iStationType[2] == 0)
            baseLineDot = 9;
        else
            baseLineDot = 21;
        
        int lineDot =m_StationSetting[2].getCharHeight();
        if(m_iLineSpacing[2] > lineDot)
            lineDot = m_iLineSpacing[2];

        // Same formula as the receipt station. The base is 9 for station type 0 and 21 otherwise,
        // matching the value initRotateData gives CreateRotateData.
        return(((m_iSlpSidewaysMaxLines-baseLineDot)/lineDot) + 1);
    }

    /**
     * A station outside 0..2 falls back to the receipt station's settings.
     */
    protected TransmitInfo getTransmitInfo(int station) {
        TransmitInfo ti = new TransmitInfo();
        ti.setCharacterSet(m_iCharacterSet);
        switch(station) {
        case 0:
        case 1:
        case 2:
            ti.setFont(m_iCharFontType[station]);
            ti.setLetterQuality(m_bLetterQuality[station]);
            ti.setCharHeight(m_iLineHeight[station]);
            ti.setLineSpace(m_iLineSpacing[station]);
            ti.setRotate180((m_iRotateMode[station] == 259));
            break;
        default:
            ti.setFont(m_iCharFontType[0]);
            ti.setLetterQuality(m_bLetterQuality[0]);
            ti.setCharHeight(m_iLineHeight[0]);
            ti.setLineSpace(m_iLineSpacing[0]);
            ti.setRotate180((m_iRotateMode[0] == 259));
            break;
        }
        return ti;
    }

    /**
     * PrinterInfo is created and subscribed only once and reused on later calls. If starting init
     * fails, the listener is removed, the instance is closed and the field is nulled, so the next
     * call builds a fresh one instead of reusing a half-started one.
     */
    protected void initDevice() throws JposException {
        if (m_PrinterInfo == null) {
            m_PrinterInfo = PrinterInfo.instance(m_strPhysicalDeviceName, m_strPortName, m_iPortType, m_JposEntry);
            m_PrinterInfo.addInitDataListener(this);
        }
        try {
            m_PrinterInfo.setPrinterSetting(m_PrinterSetting);
            // initialize printer
            m_PrinterInfo.startInitData(0);
            // Reset after init starts so initializeFinished compares against a fresh count.
            m_iLastInitIndex = 0;
        } catch (JposException e) {
            m_PrinterInfo.removeInitDataListener(this);
            m_PrinterInfo.close();
            m_PrinterInfo = null;
            throw e;
        }
    }

    /**
     * Modes 1 and 259 print without rotate data. Any other mode builds a new CreateRotateData from
     * the station setting, which must already exist.
     */
    protected void initRotateData(int station, int rotateMode)  throws JposException {
        if (rotateMode==1 || rotateMode==259) {
            m_bSetRotateData[station]=false; // no rotate data for normal or 180 degree printing
            return;
        }

        m_RotateData[station] = new CreateRotateData(m_StationSetting[station]);

        m_RotateData[station].m_bCanCR = m_StationSetting[station].getCanCR();
        m_RotateData[station].m_iCodePage =m_iCodePage;
        m_RotateData[station].m_iMapMode = m_iMapMode;
        if (m_iStationType[station]==0) {
            m_RotateData[station].m_iBaseLineDot = 9;
        } else {
            m_RotateData[station].m_iBaseLineDot = 21;
        }
        m_RotateData[station].m_iNowCharacterSet =m_iCharacterSet;
        m_RotateData[station].m_iNowLineChars =m_iCharFontType[station];
        m_RotateData[station].m_iNowLineSpace =m_iLineSpacing[station];
        m_RotateData[station].m_iNowCharHigh =m_iLineHeight[station];
        m_RotateData[station].m_bNowLetterQuality =m_bLetterQuality[station];

        // The start info copies the current station settings but always forces a feed and never
        // rotates 180, whatever m_iRotateMode holds.
        m_StartRotateTransmitInfo[station] = getTransmitInfo(station);
        m_StartRotateTransmitInfo[station].setMustFeed(true);
        m_StartRotateTransmitInfo[station].setRotate180(false);
        m_bSetRotateData[station]=false;

        return;
    }

    protected void initVartieties() throws JposException {
    }

    /**
     * Init-data callback. Power-off state is cleared only once the reported index reaches
     * m_iInitIndex; earlier indexes just record progress. m_OutputData and m_ErrorCheck must
     * already be set.
     */
    public void initializeFinished(int index) {
        m_iLastInitIndex = index;
        if (m_iLastInitIndex >= m_iInitIndex) {
            m_OutputData.setPowerOff();
            m_ErrorCheck.setPower(null);
            // power off flag reset
            m_bPowerOff = false;
        }
    }

    /**
     * Refused with JPOS_E_BUSY while busy or in error. A failure reported by the dialog is written
     * to the check health text before being thrown, so the text always describes the last attempt.
     */
    protected void interactiveCheckHealth() throws JposException {
        java.lang.Throwable tmpThrowable;

        try {
            if (m_iState != JPOS_S_BUSY && m_iState != JPOS_S_ERROR) {
                Frame f = new Frame();
                HealthDialog hd = new HealthDialog(this, f, "POSPrinterService: CheckHealth", "PrintOut");
                hd.setString("Click on [PrintOut] Button");
                hd.setLocation(40,40);
                hd.show();
                tmpThrowable = hd.getJposException();
                if(tmpThrowable != null) {
                    m_strCheckHealthText = new StringBuffer("Interactive HCheck: Error - ").append(tmpThrowable.getMessage()).toString();
                    throw tmpThrowable;
                } else {
                    m_strCheckHealthText = new StringBuffer("Interactive HCheck: ").append(hd.getString()).toString();
                }
            }
            else {
                throw JposExceptionEx.getObject(JPOS_E_BUSY);
            }
        } catch (Throwable thrown) {
            // pass any failure on unchanged
            throw rethrow(thrown);
        }
    }

	/** <DD>Check printer state */
	protected void internalCheckHealth() throws JposException {
		//Check Status
		if (m_iState == JPOS_S_BUSY || m_iState == JPOS_S_ERROR) {
			// Busy and error states are rejected before the printer is queried, so a health check
			// never runs alongside an operation in progress.
			throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
		}

		int[] piErrorCode = new int[1];
		String[] psErrorCodeExtended = new String[]{new String()};
		// Error conditions are checked before the line status, so a printer error is reported with
		// its own code instead of as offline.
		int error = m_ErrorCheck.checkError(m_iCurrentStation, piErrorCode, psErrorCodeExtended, 1);

		if (error != JPOS_SUCCESS) {
			m_strCheckHealthText = "Internal HCheck: Error - " + psErrorCodeExtended[0];
			throw JposExceptionEx.getObject(error, piErrorCode[0], psErrorCodeExtended[0]);
		}

		// The offline exception thrown inside this try is caught below and thrown again with the
		// same text and code, so every failure here ends as JPOS_E_OFFLINE.
		try {
			if(! m_BaseCommPort.getLineStatus(4)) {
				m_strCheckHealthText = "Internal HCheck: Error - Offline";
				throw JposExceptionEx.getObject(JPOS_E_OFFLINE, "Offline");
			}
			m_strCheckHealthText = "Internal HCheck: Successful";
		} catch (Exception ex) {
			m_strCheckHealthText = "Internal HCheck: Error - Offline";
			throw JposExceptionEx.getObject(JPOS_E_OFFLINE, "Offline");
		}
	}

	public void lineStatusAvailable(LineStatusEvent event) {
		boolean bChange = false;

		if (m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled) {
			int iPowerState = JPOS_PS_ONLINE;

			// A true value maps to ONLINE. A false value maps to OFF_OFFLINE under standard
			// reporting and to OFFLINE under advanced reporting. Any other reporting level leaves
			// the state unchanged.
			if (event.getValue()) {
				bChange = m_iPowerState != JPOS_PS_ONLINE;
				m_iPowerState = JPOS_PS_ONLINE;
				iPowerState = m_iPowerState;
			} else {
				if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
					bChange = m_iPowerState != JPOS_PS_OFF_OFFLINE;
					m_iPowerState = JPOS_PS_OFF_OFFLINE;
					iPowerState = m_iPowerState;
				} else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
					bChange = m_iPowerState != JPOS_PS_OFFLINE;
					m_iPowerState = JPOS_PS_OFFLINE;
					iPowerState = m_iPowerState;
				}
			}

			// A StatusUpdateEvent is queued only when the power state actually changes, so
			// repeated identical line events stay silent.
			if (bChange) {
				addEventObject(new StatusUpdateEvent(m_EventSource, iPowerState));
			}
		}

		// Status data is passed on only for port type 3, only when it is nonzero, and only when it
		// matches the mask pattern.
		if (m_bDeviceEnabled && m_iPortType == 3) {
			int iASBData = event.getASB();

			if (iASBData != 0) {
				if ((iASBData & 0x9b909090) == 0x18000000 && m_InputControl != null) {
					m_InputControl.setASBData(iASBData);
				}
			}
		}
	}

	public synchronized void markFeed(int iMarkFeedType) throws JposException {
		checkOpenClaimEnable();
		if (iMarkFeedType != PTR_MF_TO_TAKEUP &&
			iMarkFeedType != PTR_MF_TO_CUTTER &&
			iMarkFeedType != PTR_MF_TO_CURRENT_TOF &&
			iMarkFeedType != PTR_MF_TO_NEXT_TOF) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		// The four mark feed types are single bits, so masking with the capability leaves 0 for an
		// unsupported type. That falls to the default case and is rejected as 1007, separately
		// from the 7001 error for an unknown value.
		iMarkFeedType &= m_iCapRecMarkFeed;
		switch (iMarkFeedType) {
			case PTR_MF_TO_TAKEUP:
			case PTR_MF_TO_CUTTER:
			case PTR_MF_TO_CURRENT_TOF:
			case PTR_MF_TO_NEXT_TOF:
				actualMarkFeed(iMarkFeedType);
				break;

			default:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
	}

	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException {
		if (m_bOpened) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1003);
		}

		// The entry must be read before the international setting is copied, because
		// m_bInterCharacter is filled from it.
		readJposEntry(logicalName);
		m_PrinterSetting.setInternational(m_bInterCharacter);

		setCommonProperties();
		setSpecificProperties();
		setJposSetting();
		startJposEventThread(cb);
		// The service counts as opened only after the properties are set and the event thread is
		// running. A failure in any earlier step leaves m_bOpened false.
		m_bOpened = true;
		m_bInitVartieties = false;
		m_bRxTxBug = false;

		// Detect the RXTX version that needs a workaround, if RXTX is present
		try {
			// The class is looked up by reflection so the service still opens when RXTX is absent.
			// Any failure leaves m_bRxTxBug false.
			Class RXTX = Class.forName("gnu.io.RXTXVersion");
			Method method = RXTX.getMethod("getVersion", null);
			if (((String)method.invoke(null, null)).equals("RXTX-1.4-13")) {
				m_bRxTxBug = true;
			}
		} catch (Throwable ex) {
		}

	}

	protected void openPort() throws JposException {
		//Setting and Open port
		try {
			// A failed open is rethrown as JPOS_E_ILLEGAL with the port's result code as the
			// extended code.
			m_BaseCommPort = (IComm)((ICommControl)CommControl.instance()).portOpen(m_iPortType, m_strPortName, m_JposEntry);
			m_BaseCommPort.setPairDevice((POSPrinterService12)this);
			m_BaseCommPort.addLineStatusListener(this, 4);
			m_BaseCommPort.addPowerStatusListener(this);
		} catch (CommControlException ex) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, ex.getResultCode());
		}

		// The input control is created only after the port is open, and it must exist before it is
		// registered as the port's data listener.
		m_InputControl = InputControl.instance(m_strPortName, m_iPortType, m_JposEntry);

		m_BaseCommPort.addDataUpdateListener(m_InputControl);
		m_BaseCommPort.addOutputErrorListener(this);
		m_BaseCommPort.addOutputEmptyListener(this);

		//add InputListener
		m_InputControl.addPrinterInputListener(this);
	}

	/** <DD>Event when data was sent to the printer. */
	public void outputEmptyAvailable(OutputEmptyEvent event) {
		if (m_TransmitResponse != null) {
			m_TransmitResponse.setResponse(event.getOutputID(), TransmitResponse.COMPLETE);
		}
	}

	/** <DD>Event when sending data to the printer failed. */
	public void outputErrorAvailable(OutputErrorEvent oe) {
		if (m_TransmitResponse != null) {
			if (oe.getStatus() < 0) {
				// Status -1 answers the output with response 7 and clears the USB send buffer
				// unless a clear is already under way. Every other status answers with 5.
				if (oe.getStatus() == -1) {
					m_TransmitResponse.setResponse(oe.getOutputID(), TransmitResponse.COMMAPI_ERROR);
					if (!m_bSendBufferClearForUSB) {
						sendBufferClearForUSB(false);
					}
				} else {
					m_TransmitResponse.setResponse(oe.getOutputID(), TransmitResponse.OUTPUT_ERROR);
				}
			} else {
				m_TransmitResponse.setResponse(oe.getOutputID(), TransmitResponse.OUTPUT_ERROR);
			}
		}
	}

	/**
	 * m_bPowerOn is updated even when the device is not claimed. It is volatile because this
	 * callback runs without the service lock.
	 */
	public void powerStatusAvailable(PowerStatusEvent powerstatusevent) {
		if (powerstatusevent.getValue() != 1) { //OFF
			m_bPowerOn = false;
		} else {
			m_bPowerOn = true;
		}

		if (m_bClaimed) {
			if (powerstatusevent.getValue() != 1) { //OFF
				if (m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled) {
					int powerState = JPOS_PS_OFF_OFFLINE;
					boolean bChange = false;

					if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
						bChange = m_iPowerState != JPOS_PS_OFF_OFFLINE;
						m_iPowerState = JPOS_PS_OFF_OFFLINE;
						powerState = m_iPowerState;
					} else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
						bChange = m_iPowerState != JPOS_PS_OFF;
						m_iPowerState = JPOS_PS_OFF;
						powerState = m_iPowerState;
					}

					if (bChange) {
						addEventObject(new StatusUpdateEvent(m_EventSource, powerState));
					}
				}
				// After power off, error checking and the buffer clear thread both see the off
				// state, and any waiting transmit is answered with response 1.
				m_ErrorCheck.setPower(POWER_OFF_DATA);
				if (m_ClearBufferThread != null) {
					m_ClearBufferThread.setPower(POWER_OFF_DATA);
				}
				m_bPowerOff = true;
				if (m_TransmitResponse != null) {
					m_TransmitResponse.setResponse(0, TransmitResponse.POWER_OFF_ON);
				}
			} else {
				m_ErrorCheck.setPower(POWER_ON_DATA);
				// A power on that arrives without a preceding off is handled like an off: waiting
				// transmits are answered and m_bPowerOff is set.
				if (!m_bPowerOff) {
					m_bPowerOff = true;
					if (m_TransmitResponse != null) {
						m_TransmitResponse.setResponse(0, TransmitResponse.POWER_OFF_ON);
					}
				}
				m_iInitIndex = powerstatusevent.getIndex();
				if (m_PrinterInfo != null) {
					try {
						m_PrinterInfo.startInitData(m_iInitIndex);
					} catch (JposException jex) {
					}
				}
				// Power-off handling ends only once the last completed initialization index has
				// reached the index carried by this event.
				if (m_iLastInitIndex >= m_iInitIndex) {
					m_OutputData.setPowerOff();
					m_ErrorCheck.setPower(null);
					m_bPowerOff = false;
				}
			}
		}
	}

	public synchronized void printBarCode(int station, String data, int symbology,
		int height, int width, int alignment, int textPosition) throws JposException {
		checkOpenClaimEnable();
		//Check Parameter
		if (data == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if (station != PTR_S_RECEIPT && station != PTR_S_SLIP) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		if ((station & m_iCapBarCodeStation) != station) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
		int index = m_PrinterSetting.getStationIndex(station);
		// A station of type 0 cannot print a barcode while the barcode rotation is 90 degrees in
		// either direction.
		if (m_iStationType[index] == 0 &&
			(m_iRotateSpecial == PTR_RP_RIGHT90 || m_iRotateSpecial == PTR_RP_LEFT90)) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
		checkSymbology(index, symbology); 
		if (height <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		}
		if (width <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}
		// Negative alignments are allowed only from -1 to -3. Positive values are dot offsets and
		// need a left-margin command.
		if (alignment < 0 && (alignment > POSPrinterConst.PTR_BC_LEFT || alignment < -3)) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7006);
		}
		if (alignment > 0 && m_StationSetting[index].m_SetCmd.m_strLeftMargin == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
		}
		if ((alignment == PTR_BC_CENTER || alignment == PTR_BC_RIGHT) && m_StationSetting[index].m_SetCmd.m_strAlignment == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
		}
		if (textPosition != POSPrinterConst.PTR_BC_TEXT_NONE &&
			textPosition != POSPrinterConst.PTR_BC_TEXT_ABOVE &&
			textPosition != POSPrinterConst.PTR_BC_TEXT_BELOW) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7007);
		}
		int width_d = 0;
		int height_d = 0;
		int linelength = 0;
		// When the barcode is rotated 90 degrees, its axes swap. Width is converted with the
		// vertical DPI, height with the horizontal DPI, the limit becomes the page-mode width, and
		// alignment is ignored.
		if (m_iRotateSpecial == PTR_RP_RIGHT90 || m_iRotateSpecial == PTR_RP_LEFT90) {
			width_d = changeDotMode(width, m_StationSetting[index].getVDPI());
			height_d = changeDotMode(height, m_StationSetting[index].getHDPI());
			linelength = m_StationSetting[index].getPageModeWidth();
			alignment = 0;
		} else {
			width_d = changeDotMode(width, m_StationSetting[index].getHDPI());
			height_d = changeDotMode(height, m_StationSetting[index].getVDPI());
			linelength = m_StationSetting[index].getLineWidth();
			if (alignment == PTR_BC_CENTER || alignment == PTR_BC_RIGHT) {
				//Not change
			} else {
				if (alignment == PTR_BC_LEFT) {
					alignment = 0;
				} else {
					alignment = changeDotMode(alignment, m_StationSetting[index].getHDPI());
				}
			}
		}
		if (width_d > linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}
		if (alignment >= linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7006);
		}
		// The barcode must fit the line together with its offset. For example, with a 512-dot
		// line, a 400-dot width plus a 150-dot offset gives 550 and is rejected.
		if (width_d + alignment > linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}
		actualPrintBarcode(station, data, symbology, height_d, width_d, alignment, textPosition, linelength);

	}

	public synchronized void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
		//checkOpenClaimEnable
		checkOpenClaimEnable();

		//Check Parameter
		if (fileName == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if (station != PTR_S_RECEIPT && station != PTR_S_SLIP) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		if ((station & m_iCapBitmapStation) != station) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		//Get from stationsetting and printer setting.
		int index = m_PrinterSetting.getStationIndex(station);
		int widthDot = 0;
		int alignmentDot = 0;
		// Bitmap limits always use the normal line width, because every rotated mode is rejected
		// below.
		int linelength = m_StationSetting[index].getLineWidth();

		if (width != PTR_BM_ASIS) {
			if (width <= 0) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
			}
			widthDot = changeDotMode(width, m_StationSetting[index].getHDPI());
		}

		//Cal width
		if (alignment > POSPrinterConst.PTR_BM_LEFT || alignment < POSPrinterConst.PTR_BM_RIGHT) {
			if (alignment > 0) {
				alignmentDot = changeDotMode(alignment, m_StationSetting[index].getHDPI());
			} else if (alignment == 0) {
				alignmentDot = 0;
			} else {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
			}
		} else {
			alignmentDot = 0;
		}

		//Check Alignment
		if (alignment > 0 && m_StationSetting[index].m_SetCmd.m_strLeftMargin == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
		}
		if ((alignment == PTR_BM_CENTER || alignment == PTR_BM_RIGHT) && m_StationSetting[index].m_SetCmd.m_strAlignment == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
		}

		if (alignment == PTR_BM_LEFT) {
			alignment = 0;
		} else if (alignment > 0) {
			alignment = alignmentDot;
		}

		if (widthDot > linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
		}
		if (alignmentDot >= linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		}
		// For example, with a 512-dot line, a 300-dot bitmap at a 250-dot offset gives 550 and is
		// rejected as 7004.
		if (widthDot + alignmentDot > linelength) { 
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		}
		if (width != PTR_BM_ASIS) {
			width = widthDot;
		}

		switch (m_iRotateMode[index]) {
			case PTR_RP_RIGHT90:
			case PTR_RP_LEFT90:
			case PTR_RP_ROTATE180:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);

			default:
				ImageData img = new ImageData();
				// When both low bits of the bitmap type are set, type 2 is used.
				if ((m_iCurrentBitmapType[index] & 3) == 3) {
					img.m_iBitmapType = 2;
				} else {
					img.m_iBitmapType = m_iCurrentBitmapType[index];
				}

				getImageData(index, fileName, width, alignment, img, m_iRotateMode[index] == PTR_RP_ROTATE180);

				actualPrintBitmap(index, alignment, img, m_iRotateMode[index] == PTR_RP_ROTATE180);

				if (m_bTransactionMode[index]) {
					if (station == PTR_S_SLIP) {
						if (!m_TransData[index].checkSlipSide(m_iSlpPrintSide)) {
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
						}
					}
					// Inside a transaction, the bitmap is appended to the buffered data and not
					// sent. Slip printing must stay on the side the transaction began on.
					byte[] baTmp = checkTransactionCondition(index, POSPrinterConst.PTR_RP_NORMAL);
					m_TransData[index].setProperties(
						m_iCodePage,
						m_iMapMode,
						m_StationSetting[index].getCanCR(),
						m_iRecLinesToPaperCut,
						false);

					// Start the bitmap on a new line
					if (m_TransData[index].getCursor() != 0) {
						m_TransData[index].setData(0x0a);
						m_TransData[index].setCursor(0);
					}

					m_TransData[index].setData(baTmp);
					m_TransData[index].setData(img.m_baPrintCommand);

					m_bSetTransactionData[index] = true;

				} else {
					TransmitInfo[] transmitinfo = {getTransmitInfo(index)};
					// A bitmap sent directly always requests a feed and is never rotated 180
					// degrees.
					transmitinfo[0].setMustFeed(true);
					transmitinfo[0].setRotate180(false);

					OutputInfo info = new OutputInfo(station, img.m_baPrintCommand, m_iTransmitType,
						transmitinfo, m_bAsyncMode, false, true, true);
					dataOutput(info);
				}
		}
	}

	public synchronized void printImmediate(int station, String data) throws JposException {
		checkOpenClaimEnable();
		//Check Parameter
		if (data == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if (station != PTR_S_RECEIPT && station != PTR_S_SLIP && station != PTR_S_JOURNAL) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if ((station & m_iPtrStations) != station) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
		int index = m_PrinterSetting.getStationIndex(station);
		// Immediate output skips transaction and rotation buffering and always passes false for
		// the asynchronous flag, whatever m_bAsyncMode is.
		CreateData cd = new CreateData(m_StationSetting[index]);
		cd.setProperties(
			m_iCodePage,
			m_iMapMode,
			m_StationSetting[index].getCanCR(),
			m_iRecLinesToPaperCut,
			m_iRotateMode[index] == PTR_RP_ROTATE180);

		byte[] outputdata = cd.create(data, m_iKanjiType != 0);
		TransmitInfo[] transmitinfo = {getTransmitInfo(index)};
		transmitinfo[0].setMustFeed(cd.getNeedFeed());
		OutputInfo info = new OutputInfo(station, outputdata, m_iTransmitType,
			transmitinfo, false, true, true, cd.getCursor() == 0);
		dataOutput(info);
	}

	public synchronized void printNormal(int station, String data) throws JposException {
		checkOpenClaimEnable();
		//Check Parameter
		if (data == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if (station != PTR_S_RECEIPT && station != PTR_S_SLIP &&
			station != PTR_S_JOURNAL) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if ((station & m_iPtrStations) != station) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
		int index = m_PrinterSetting.getStationIndex(station);

		switch (m_iRotateMode[index]) {
			case PTR_RP_RIGHT90:
			case PTR_RP_LEFT90:
				// Slip print side 2 cannot take 90-degree rotated text.
				if (station == PTR_S_SLIP && m_iSlpPrintSide == 2) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
				}
				byte[] rt = checkRotateCondition(index);

				m_RotateData[index].m_iCodePage = m_iCodePage;
				m_RotateData[index].m_iMapMode = m_iMapMode;

				if (rt.length != 0) {
					m_RotateData[index].appendRotateData(rt);
				}

				// Station type 0 always builds rotated text without kanji handling.
				if (m_iStationType[index] == 0) { 
					m_RotateData[index].create(data, false);
				} else {
					m_RotateData[index].create(data, m_iKanjiType != 0);
				}

				m_bSetRotateData[index] = true;

				// When a transaction is open, it is also marked as holding data.
				if (m_TransData[index] != null) {
					m_bSetTransactionData[index] = true;
				}
				break;

			default:
				if (m_bTransactionMode[index]) {
					if (station == PTR_S_SLIP) {	// for Slip
						if (!m_TransData[index].checkSlipSide(m_iSlpPrintSide)) {
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
						}
					}
					// Prefix bytes from the transaction check are stored ahead of the new text.
					byte[] rtt = checkTransactionCondition(index, m_iRotateMode[index]);
					m_TransData[index].setProperties(
						m_iCodePage,
						m_iMapMode,
						m_StationSetting[index].getCanCR(),
						m_iRecLinesToPaperCut,
						m_iRotateMode[index] == PTR_RP_ROTATE180
					);

					byte[] temp = m_TransData[index].create(data, m_iKanjiType != 0);

					m_TransData[index].setData(rtt);
					m_TransData[index].setData(temp);
					m_bSetTransactionData[index] = true;

				} else {
					CreateData cd = new CreateData(m_StationSetting[index]);
					cd.setProperties(
						m_iCodePage,
						m_iMapMode,
						m_StationSetting[index].getCanCR(),
						m_iRecLinesToPaperCut,
						m_iRotateMode[index] == PTR_RP_ROTATE180
					);

					byte[] outputdata = cd.create(data, m_iKanjiType != 0);
					TransmitInfo[] transmitinfo = {getTransmitInfo(index)};
					transmitinfo[0].setMustFeed(cd.getNeedFeed());

					OutputInfo info = new OutputInfo(station, outputdata, m_iTransmitType,
						transmitinfo, m_bAsyncMode, false, true, cd.getCursor() == 0);
					dataOutput(info);
				}
		}
	}

    /**
    * Prints formatted information on two separate print streams.
    */
    public synchronized void printTwoNormal(int station, String data1, String data2)
        throws JposException
    {
        checkOpenClaimEnable();

        if(data1 == null || data2 == null){
            throw (JposExceptionEx.getObject(JPOS_E_ILLEGAL,7002));
        }

        station &= ~0x8000;
        if(station != PTR_S_JOURNAL_RECEIPT &&
                            station != PTR_S_JOURNAL_SLIP && station != PTR_S_RECEIPT_SLIP){
            throw (JposExceptionEx.getObject(JPOS_E_ILLEGAL,7001));
        }

        // 同時印字が可能かチェック
        if((station == PTR_S_JOURNAL_RECEIPT && !m_bCapConcurrentJrnRec) ||
                        (station == PTR_S_JOURNAL_SLIP && !m_bCapConcurrentJrnSlp) ||
                        (station == PTR_S_RECEIPT_SLIP && !m_bCapConcurrentRecSlp)){
            throw (JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007));
        }
        // 二つのプリントストリームに分けて送信
        actualPrintTwoNormal(station, data1, data2);
    }

    /**
    * 環境設定ファイルの情報を読み込む
    */
    protected void  readJposEntry(String prop){
        String str;

        // LogicalDevice
        try{
            str = (String)m_JposEntry.getPropertyValue("LogicalDevice");
        }
        catch(Exception e){
        }
            // PortType
        try{
            str = (String)m_JposEntry.getPropertyValue("PortType");
            m_iPortType = Integer.parseInt(str);
        }
        catch(Exception e){
        }

        // BaudRate
        if(m_iPortType == 0){
            try{
                str = (String)m_JposEntry.getPropertyValue("BaudRate");
                m_iBaudRate = Integer.parseInt(str);
            }
            catch(Throwable e){
                m_iBaudRate = -1;
            }
        }
        else{
            m_iBaudRate = -1;
        }

        // PortName
        try{
            str = (String)m_JposEntry.getPropertyValue("PortName");
            m_strPortName = str;
        }
        catch(Exception e){
        }

        // Physical Device Name
        try{
            str = (String)m_JposEntry.getPropertyValue("PhysicalDevice");
            m_strPhysicalDeviceName = str;
        }
        catch(Exception e){
        }

        // U375Compatible
        try{
            str = (String)m_JposEntry.getPropertyValue("U375Compatible");
            m_bU375Compatible = Integer.parseInt(str) != 0;
        }
        catch(Exception e){
            m_bU375Compatible = false;
        }

        // ErrorOption
        try{
            str = (String)m_JposEntry.getPropertyValue("ErrorOption");
            m_iErrorOption = Integer.parseInt(str);
        }
        catch(Exception e){
            m_iErrorOption = 1;
        }

        // ReverseEject
        try{
            str = (String)m_JposEntry.getPropertyValue("ReverseEject");
            m_bReverseEject = Integer.parseInt(str) != 0;
        }
        catch(Exception e){
            m_bReverseEject = false;
        }

        // TwoByteCharacter
        try{
            str = (String)m_JposEntry.getPropertyValue("TwoByteCharacter");
            m_iKanjiType = Integer.parseInt(str);
        }
        catch(Exception e){
            m_iKanjiType = 0;
        }

        // TwoColor
        try{
            str = (String)m_JposEntry.getPropertyValue("TwoColor");
            m_b2Color = Integer.parseInt(str) != 0;
        }
        catch(Exception e){}

        // PaperSize
        try{
            str = (String)m_JposEntry.getPropertyValue("PaperSize");
            m_iPaperSize = Integer.parseInt(str);
        }
        catch(Exception e){}

        // InputWait
        try{
            str = (String)m_JposEntry.getPropertyValue("InputWait");
            m_bInputWait = Integer.parseInt(str) != 0;
        }
        catch(Exception e){}

        // International
        try{
            str = (String)m_JposEntry.getPropertyValue("International");
            m_bInterCharacter = Integer.parseInt(str) != 0;
        }
        catch(Exception e){}

        // PendingSize
        try{
            str = (String)m_JposEntry.getPropertyValue("BufferSize");
            m_iPendingSize = Integer.parseInt(str);
        }
        catch(Exception e){}

        // Smooth
        try{
            str = (String)m_JposEntry.getPropertyValue("Smooth");
            m_bSmooth = Integer.parseInt(str) != 0;
        }
        catch(Exception e){
            m_bSmooth = false;
        }

        // UsedNewImage
        try{
            str = (String)m_JposEntry.getPropertyValue("UsedNewImage");
            m_bUsedNewImageCommand = Integer.parseInt(str) != 0;
        }
        catch(Exception e){
            if(m_iPortType!=0) m_bUsedNewImageCommand = false;
            else               m_bUsedNewImageCommand = true;
        }

        // ChangeLQ
        try{
            str = (String)m_JposEntry.getPropertyValue("ChangeLQ");
            m_bLQ = Integer.parseInt(str) != 0;
        }
        catch(Exception e){
            m_bLQ = true;
        }

        // RasterLength
        try{
            str = (String)m_JposEntry.getPropertyValue("RasterLength");
            m_iRasterLength = Integer.parseInt(str);
        }
        catch(Exception e){
            m_iRasterLength = 0;    // 0拡大なしを示す
        }

        // ProxyServer
        try{
            str = (String)m_JposEntry.getPropertyValue("ProxyServer");
            m_strProxyServer = str;
        }
        catch(Exception e){
        }
        if(m_strProxyServer == null)
            m_strProxyServer = "";

        // ProxyPort
        try{
            str = (String)m_JposEntry.getPropertyValue("ProxyPort");
            m_strProxyPort= str;
        }
        catch(Exception e){
        }
        if(m_strProxyPort == null)
            m_strProxyPort = "";

        // UserName
        try{
            str = (String)m_JposEntry.getPropertyValue("UserName");
            m_strUserName = str;
        }
        catch(Exception e){
        }
        if(m_strUserName == null)
            m_strUserName = "";

        // Password
        try{
            str = (String)m_JposEntry.getPropertyValue("Password");
            m_strPassword = str;
        }
        catch(Exception e){
        }
        if(m_strPassword == null)
            m_strPassword = "";
    }

    /**
    * 占有する PTR を释放する
    */
    public synchronized void release()
        throws JposException
    {
        int iIndex;

        checkOpened();
        if(!m_bClaimed){
            throw (JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1004));
        }

        // デバイスを閉じる
        setDeviceEnabled(false);

        clearAsyncData(true);

        if(m_InputControl != null){
            int asb = m_InputControl.getASBData();
            if( (asb&0xc0000) != 0 )
                try{
                    actionDirectIO(300, null, null);
                }
                catch(JposException e){}
        }else if( m_bOnCutter==true || m_bOnMechanical==true ){
            try{
                actionDirectIO(300, null, null);
            }
            catch(JposException e){}
        }

        m_PrinterInfo.removeInitDataListener(this);

        m_PrinterInfo.close();
        m_PrinterInfo = null;

        clearOutputEvent();

        // バッファのデータを全て破棄
        clearBufferingData();

        stopThread();

        m_bClaimed = false;

        closePort();

        iIndex = getPortNameIndex();
        if(iIndex != -1){
            ((PortInfo)ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
        }

    }

    protected void resetPrinterTransInfo()
    {
        for(int ii = m_PrinterTransInfo.m_TransmitInfo.length-1; ii >= 0; ii--){
            if(m_PrinterTransInfo.m_TransmitInfo[ii] != null){
                m_PrinterTransInfo.m_TransmitInfo[ii].setFont(m_iCharFontType[ii]);
                m_PrinterTransInfo.m_TransmitInfo[ii].setCharHeight(m_iLineHeight[ii]);
                m_PrinterTransInfo.m_TransmitInfo[ii].setLetterQuality(m_bLetterQuality[ii]);
                m_PrinterTransInfo.m_TransmitInfo[ii].setLineSpace(m_iLineSpacing[ii]);
                m_PrinterTransInfo.m_TransmitInfo[ii].setCharacterSet(m_iCharacterSet);
                m_PrinterTransInfo.m_TransmitInfo[ii].setRotate180(m_iRotateMode[ii] == PTR_RP_ROTATE180);
                m_PrinterTransInfo.m_TransmitInfo[ii].setMustFeed(true);

                m_PrinterTransInfo.setCurrentStationIndex(ii);
            }
        }
    }

    /**
    * 指定したステーションを回転印刷 ON/OFF する
    */
    public synchronized void rotatePrint(int station, int rotation)
                                throws JposException
    {
        checkOpenClaimEnable();

        // ステーションはJOURNALは回転不可
        if(station != PTR_S_RECEIPT && station != PTR_S_SLIP){
            throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL,7001));    // 値が範囲外
        }

        // ステーションが On かどうかチェック
        if((station & m_iPtrStations) != station){
            throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL,1007));
        }

        // 回転パラメータが妥当かチェック
        if(rotation != PTR_RP_NORMAL && (rotation < PTR_RP_RIGHT90 || rotation > PTR_RP_ROTATE180)){
            throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL,7002));    // 値が範囲外
        }

        int iStatIdx = m_PrinterSetting.getStationIndex(station);

        // デバイスの回転能力チェック
        if(station == PTR_S_RECEIPT){
            if(rotation == PTR_RP_RIGHT90 && !m_bCapRecRight90)
                throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL,1007));
            else if(rotation == PTR_RP_LEFT90 && !m_bCapRecLeft90)
                throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL,1007));
            else if(rotation == PTR_RP_ROTATE180 && !m_bCapRecRotate180)
                throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL,1007));
        }
        else if(station == PTR_S_SLIP){
            if(rotation == PTR_RP_RIGHT90 && !m_bCapSlpRight90)
                throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL,1007));
            else if(rotation == PTR_RP_LEFT90 && !m_bCapSlpLeft90)
                throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL,1007));
            else if(rotation == PTR_RP_ROTATE180 && !m_bCapSlpRotate180)
                throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL,1007));

            // 回転データが残っている場合は印字面 2 では回転パラメータを変更できない
            else if(m_iSlpPrintSide == 2 && m_RotateData[iStatIdx] != null){
                throw(JposExceptionEx.getObject(JPOS_E_ILLEGAL));
            }
        }

        // 現在の回転パラメータ設定と同じかチェック
        if(m_iRotateMode[iStatIdx] == rotation)
            return;

        actualRotatePrint(iStatIdx, rotation);
        return;
    }
    /**
    * ヘルスチェックの実行
    */
    protected void runCheckHealth(int level)
        throws JposException
    {
        ByteArray baData;

        if(level == JPOS_CH_EXTERNAL){
            baData = new ByteArray("External HCheck !!");
        }
        else{
            baData = new ByteArray("Interactive HCheck !!");
        }
        baData.append((byte)0x0a);
        baData.append("EPSON JavaPOS ADK Version 1.5");
        baData.append((byte)0x0a);
        baData.append("DeviceServiceVersion=");
        baData.append(new Integer(m_iDeviceServiceVersion).toString());
        baData.append((byte)0x0a);
        baData.append("PhysicalDeviceName=");
        baData.append(m_strPhysicalDeviceName);
        baData.append((byte)0x0a);

        baData.append((byte)0x0a);

        int sti = m_PrinterSetting.getStationIndex(m_iCurrentStation);
        TransmitInfo[] ti = new TransmitInfo[]{getTransmitInfo(sti)};
        ti[0].setMustFeed(true);
        ti[0].setRotate180(false);

        OutputInfo oi = new OutputInfo( m_iCurrentStation,
                                        baData.getBytes(),
                                        m_iTransmitType,
                                        ti,
                                        false,
                                        false,
                                        true,
                                        true);
        dataOutput(oi);
    }

    protected void sendBufferClearForUSB(boolean bOEvtClear)
    {
        if(!m_bClaimed)
            return;

        m_bSendBufferClearForUSB = true;

        if(m_iPortType == 0){

            try{
                m_BaseCommPort.clearWriteData(this);
            }
            catch(CommControlException e){}

            if(bOEvtClear == true){
                if(m_bRxTxBug){
                    if(m_ClearBufferThread == null){
                        m_ClearBufferThread = new ClearBufferThread();
                        m_ClearBufferThread.setService(this);
                        m_ClearBufferThread.start();
                    }

                    synchronized(m_ClearBufferThread){
                        if(!m_ClearBufferThread.isWork()){
                            // データをクリアする
                            try{
                                m_BaseCommPort.clearWriteData(this);
                            }
                            catch(CommControlException e){}
                            m_ErrorCheck.setClearBuffer(true);
                            m_bPrintingSlip = false;

                            m_ClearBufferThread.startThread();

                            m_OutputData.initializePrinter();
                        }
                    }
                }
                else{
                    ByteArray ba = new ByteArray();
                    ba.append("");

                    try{
                        dataOutput(new OutputInfo(
                                0,
                                ba.getBytes(),
                                0,
                                null,
                                false,
                                true,
                                false,
                                true));
                    }
                    catch(JposException e){}

                    m_bPrintingSlip = false;

                    m_OutputData.initializePrinter();
                }
            }
        }
        else if(m_ClearBufferThread != null){
            synchronized(m_ClearBufferThread){
                if(!m_ClearBufferThread.isWork()){
                    // データをクリアする
                    try{
                        m_BaseCommPort.clearWriteData(this);
                    }
                    catch(CommControlException e){}
                    m_ErrorCheck.setClearBuffer(true);
                    m_bPrintingSlip = false;

                    m_ClearBufferThread.startThread();
                    m_OutputData.initializePrinter();
                }
            }
        }

        m_bSendBufferClearForUSB = false;
    }

    protected void sendRotateData(int stati, int rotateMode)
                        throws JposException
    {
        ByteArray baData = new ByteArray();
        byte[] rotData = {};

        if(m_bSetRotateData[stati]){
            // ビットマップを取得
            rotData = m_RotateData[stati].getRotateData();

            byte[] head;
            int iWidth = m_StationSetting[stati].getLineWidth() * m_StationSetting[stati].getHPich();
            int iHeight = m_RotateData[stati].m_iPageHeight
                                                    * m_StationSetting[stati].getVPich();

            if(iHeight != 0){
                head = new byte[8];

                // ページモードでは高さをページモード幅までに制限する
                if(m_iStationType[stati] == 1){
                    iHeight += 2;
                    if(iHeight > m_StationSetting[stati].getPageModeWidth() * m_StationSetting[stati].getVPich()){
                        iHeight = m_StationSetting[stati].getPageModeWidth() * m_StationSetting[stati].getVPich();
                    }
                }

                head[0] = 0;
                head[1] = 0;
                head[2] = 0;
                head[3] = 0;
                head[4] = (byte)(iWidth % 256 > 127 ? iWidth % 256 - 256 : iWidth % 256);
                head[5] = (byte)(iWidth / 256);
                head[6] = (byte)(iHeight % 256 > 127 ? iHeight % 256 - 256 : iHeight % 256);
                head[7] = (byte)(iHeight / 256);

                // コマンドの印字
                baData.append("");
                if(m_iRotateMode[stati] == PTR_RP_LEFT90)
                    baData.append(1);
                else
                    baData.append(3);
                               // rotate
                baData.append("");
                baData.append(head);   // image header

                baData.append("");     // 印字モードなどに関わらず先に全てのステーション設定を転送する
                baData.append(m_PrinterSetting.getCharacterSetCommand(m_StartRotateTransmitInfo[stati].getCharacterSet()));
                baData.append(m_StationSetting[stati].m_SetCmd.getFontCommand(m_StartRotateTransmitInfo[stati].getFont()));

                baData.append(m_StationSetting[stati].m_SetCmd.getLineSpaceCommand(m_StartRotateTransmitInfo[stati].getLineSpace() * m_StationSetting[stati].getHPich()));
                baData.append(m_StationSetting[stati].m_SetCmd.getCharHeightCommand(m_StartRotateTransmitInfo[stati].getCharHeight()));

                baData.append(m_StationSetting[stati].m_SetCmd.getLetterQualityCommand(m_StartRotateTransmitInfo[stati].getLetterQuality()));

                // ビットマップの印字
                baData.append(rotData);

                baData.append((byte)0x0c); // ページモードキャンセル
                baData.append("");      // プリンタの状態を戻す
            }

            baData.append(m_PrinterSetting.getCharacterSetCommand());           // 現在の設定に戻す
            baData.append(m_StationSetting[stati].m_SetCmd.getFontCommand(m_iCharFontType[stati]));
            baData.append(m_StationSetting[stati].m_SetCmd.getLineSpaceCommand(m_iLineSpacing[stati]
                                                                                * m_StationSetting[stati].getVPich()));
            baData.append(m_StationSetting[stati].m_SetCmd.getCharHeightCommand(m_iLineHeight[stati]));
            baData.append(m_StationSetting[stati].m_SetCmd.getLetterQualityCommand(m_bLetterQuality[stati]));
        }

        if(m_TransData[stati] != null){
            byte[] bData = checkTransactionCondition(stati, rotateMode);

            m_TransData[stati].setProperties(m_iCodePage,
                                                                m_iMapMode,
                                                                m_StationSetting[stati].getCanCR(),
                                                                m_iRecLinesToPaperCut,
                                                                rotateMode == PTR_RP_ROTATE180);

            baData.append(bData);

            if(baData.getBytes().length != 0){
                // 行の途中なら先頭に改行を挿入する
                if(m_TransData[stati].getCursor() != 0){
                    baData.insert(0, 10);
                    m_TransData[stati].setCursor(0);
                }

                m_TransData[stati].setData(baData.getBytes());

            }
        }
        else if(baData.getBytes().length != 0){    // 一度も印刷していないステーションをrotateするとき
            TransmitInfo[] trnsInfo= { m_StartRotateTransmitInfo[stati] };

            TransmitInfo[] rotInfo = {getTransmitInfo(stati)};
            rotInfo[0].setMustFeed(true);

            int iStation;
            if(stati == 2)  iStation = PTR_S_SLIP;
            else            iStation = PTR_S_RECEIPT;

            OutputInfo oi = new OutputInfo(    iStation,
                                                                        baData.getBytes(),
                                                                        m_iTransmitType,
                                                                        trnsInfo,
                                                                        rotInfo,
                                                                        m_bAsyncMode,
                                                                        false,
                                                                        true,
                                                                        true);
            try{
                dataOutput(oi);
            }
            catch(JposException e){
                m_RotateData[stati].undoRotateData();
                throw e;
            }

            m_RotateData[stati].flushRotateData();
        }

                // 一度だけ用の変数をクリア

        m_StartRotateTransmitInfo[stati] = null;
        m_RotateData[stati] = null;

        return;
    }

    /**
    * 非同期出力モードを設定する
    */
    public synchronized void setAsyncMode(boolean asyncMode)
        throws JposException
    {
        checkOpened();    // state をチェック

        m_bAsyncMode = asyncMode;
    }
	
	public synchronized void setBitmap(int bitmapNo, int station, String fileName, int width, int alignment) throws JposException {
		this.checkOpenClaimEnable();
		if(fileName == null) {
			throw JposExceptionEx.getObject(106, 7003);
		}
		if(bitmapNo < 1 || bitmapNo > 2) {
			throw JposExceptionEx.getObject(106, 7001);
		}

		if(station != PTR_S_RECEIPT && station != PTR_S_SLIP) {
			throw JposExceptionEx.getObject(106, 7002);
		} else {
			if((station & this.m_iCapBitmapStation) != station) {
				throw JposExceptionEx.getObject(106, 1007);
			} else {
				int stationIndex = this.m_PrinterSetting.getStationIndex(station);
				int iWidth = 0;
				int iAlignMargin = 0;
				int iRight = this.m_StationSetting[stationIndex].getLineWidth();

				if(width != PTR_BM_ASIS) {
					if(width <= 0) {
						throw JposExceptionEx.getObject(106, 7004);
					}
					iWidth = this.changeDotMode(width, this.m_StationSetting[stationIndex].getHDPI());
				}

				// -1 to -3 are alignment codes, positive values are a left margin
				if(alignment > -1 || alignment < -3) {
					if(alignment > 0) {
						iAlignMargin = this.changeDotMode(alignment, this.m_StationSetting[stationIndex].getHDPI());
					} else if(alignment != 0) {
						throw JposExceptionEx.getObject(106, 7005);
					}
				}

				if(alignment > 0 && this.m_StationSetting[stationIndex].m_SetCmd.m_strLeftMargin == null) {
					throw JposExceptionEx.getObject(106, 1006);
				}

				if((alignment == -2 || alignment == -3) && this.m_StationSetting[stationIndex].m_SetCmd.m_strAlignment == null) {
					throw JposExceptionEx.getObject(106, 1006);
				} else {
					if(alignment == -1) {
						alignment = 0;
					} else if(alignment > 0) {
						alignment = iAlignMargin;
					}

					if(iWidth > iRight) {
						throw JposExceptionEx.getObject(106, 7004);
					} else if(iAlignMargin >= iRight) {
						throw JposExceptionEx.getObject(106, 7005);
					} else if(iWidth + iAlignMargin > iRight) {
						throw JposExceptionEx.getObject(106, 7005);
					} else {
						if(width != PTR_BM_ASIS) {
							width = iWidth;
						}

						--bitmapNo;
						// An empty file name releases the registered bitmap
						if(fileName.equals("")) {
							if(this.m_bSetDownload[this.m_iStationType[stationIndex]] && this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapNo] != null) {
								if(this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapNo].m_iBitmapType == 128) {
									this.m_bSetDownload[this.m_iStationType[stationIndex]] = false;
								} else if(this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapNo].m_iBitmapType == 256) {
									this.deleteImageData(bitmapNo, stationIndex);
								}
							}

							this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapNo] = null;
						} else {
							this.actualSetBitmap(bitmapNo, stationIndex, fileName, width, alignment);
						}

					}
				}
			}
		}
	}

	public synchronized void setCartridgeNotify(int iCartridgeNotify) throws JposException {
		checkOpened();
		if(this.m_bDeviceEnabled) {
			throw JposExceptionEx.getObject(106, "");
		} else if(this.m_iCapJrnCartridgeSensor == 0 && this.m_iCapRecCartridgeSensor == 0 && this.m_iCapSlpCartridgeSensor == 0 && iCartridgeNotify == 1) {
			throw JposExceptionEx.getObject(106, "");
		} else if(iCartridgeNotify != 0 && iCartridgeNotify != 1) {
			throw JposExceptionEx.getObject(106, 7001);
		} else {
			m_iCartridgeNotify = iCartridgeNotify;
		}
	}

	public synchronized void setCharacterSet(int iCharacterSet) throws JposException {
		this.checkOpenClaimEnable();
		boolean bCheck = false;
		StringTokenizer st = new StringTokenizer(this.m_strCharacterSetList, ",");
		while(st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if(token.equals(Integer.toString(iCharacterSet))) {
				bCheck = true;
				break;
			}
		}

		if(!bCheck) {
			throw JposExceptionEx.getObject(106, 7001);
		} else {
			this.m_iCodePage = 0;
			switch(iCharacterSet) {
				case 437:
					this.m_iCodePage = 0;
					break;
				case 850:
					this.m_iCodePage = 1;
					break;
				case 852:
					this.m_iCodePage = 9;
					break;
				case 858:
					this.m_iCodePage = 2;
					break;
				case 860:
					this.m_iCodePage = 3;
					break;
				case 863:
					this.m_iCodePage = 4;
					break;
				case 865:
					this.m_iCodePage = 5;
					break;
				case 866:
					this.m_iCodePage = 10;
					break;
				case 932:
					this.m_iCodePage = 6;
					break;
				case 936:
					this.m_iCodePage = 7;
					break;
				case 950:
					this.m_iCodePage = 8;
					break;
				case 1252:
					this.m_iCodePage = 11;
					break;
				default:
					throw JposExceptionEx.getObject(106, 7001);
			}

			this.m_iCharacterSet = iCharacterSet;
			this.m_PrinterSetting.setCharacterSet(this.m_iCharacterSet);
		}
	}

	protected void setCommonProperties() {
		this.m_strCheckHealthText = "";
		this.m_bClaimed = false;
		this.m_bDeviceEnabled = false;
		this.m_bFreezeEvents = false;
		this.m_iState = 2;
		this.m_iOutputID = 0;
		this.m_iErrorLevel = 1;
		this.m_iErrorStation = 0;
		this.m_strErrorString = "";
		this.m_bAsyncMode = false;
		this.m_bCoverOpen = false;
		this.m_bFlagWhenIdle = false;
		this.m_iMapMode = 1;
		this.m_iRotateSpecial = 1;
		this.m_iCharacterSet = 437;

		for(int i = 0; i < 3; ++i) {
			this.m_bLetterQuality[i] = false;
			this.m_iLineChars[i] = 0;
			this.m_iLineHeight[i] = 0;
			this.m_iLineSpacing[i] = 0;
		}

		this.m_bJrnEmpty = false;
		this.m_strJrnLineCharsList = "";
		this.m_iJrnLineWidth = 0;
		this.m_bJrnNearEnd = false;
		this.m_bRecEmpty = false;
		this.m_bRecNearEnd = false;
		this.m_bSlpEmpty = false;
		this.m_iSlpMaxLines = 0;
		this.m_bSlpNearEnd = false;
		this.m_iSlpSidewaysMaxChars = 0;
		this.m_iSlpSidewaysMaxLines = 0;
		this.m_iCapPowerReporting = 1;
		if(this.m_iPortType == 2 || this.m_iPortType == 3) {
			this.m_iCapPowerReporting = 2;
		}

	}

	public synchronized void setDeviceEnabled(boolean bEnable) throws JposException {
		this.checkOpenClaim();
		if(this.m_bDeviceEnabled == bEnable) {
			return;
		}
		
		this.m_bDeviceEnabled = bEnable;
		if(bEnable) {
			this.checkASB(this.m_InputControl.getASBData(), -1);
			this.checkInkASB(this.m_InputControl.getInkASBData(), true);
			if(this.m_iPowerNotify == 1) {
				int iStatus = 2001;
				this.m_iPowerState = 2001;

				try {
					if(this.m_BaseCommPort.getLineStatus(4)) {
						this.m_iPowerState = iStatus = 2001;
					} else if(this.m_iCapPowerReporting == 1) {
						this.m_iPowerState = iStatus = 2004;
					} else if(this.m_iCapPowerReporting == 2) {
						if(this.m_bPowerOn) {
							this.m_iPowerState = iStatus = 2003;
						} else {
							this.m_iPowerState = iStatus = 2002;
						}
					}
				} catch(CommControlException e) {
					this.m_iPowerState = 2000;
				}

				this.addEventObject(new StatusUpdateEvent(m_EventSource, iStatus));
			}

			if(this.m_bFlagWhenIdle && this.m_iState == 2 && !this.m_bIdleEvent) {
				this.m_bIdleEvent = true;
				this.addEventObject(new StatusUpdateEvent(m_EventSource, 1001));
			}

			if(this.m_AsyncThread == null) {
				if(this.m_iTransmitType == 2) {
					this.m_AsyncThread = new AsyncThreadForProcessID();
				} else {
					this.m_AsyncThread = new AsyncThread();
				}

				this.m_AsyncData.setMaxPendingSize(this.m_iPendingSize);
				this.m_AsyncThread.setService(this);
				this.m_AsyncThread.setEventSource(this.m_EventSource);
				((Thread)this.m_AsyncThread).setDaemon(true);
				((Thread)this.m_AsyncThread).start();
			}
		} else {
			this.m_iPowerState = 2000;
		}

		this.notifyJposEvent();
	}

	protected boolean setDownloadColumnImage(int bitmapIndex, int stationIndex, int alignment, ImageData imageData) throws JposException {
		int iStationType = this.m_iStationType[stationIndex];
		int DownloadIndex = bitmapIndex + stationIndex * 2;
		boolean bLQ = this.m_bLetterQuality[stationIndex];
		if(this.m_bLQ && iStationType != 0) {
			bLQ = imageData.m_bLetterQuality;
		}

		int iWd[] = new int[2];
		int iCommandType = this.getScaleAndCommandType(iWd, imageData.m_iBitmapType, iStationType, bLQ);
		// Column data rounded up to whole bytes, doubled for a second color, plus header bytes
		int iDataSize = (imageData.m_baPrimaryData.length + 7) / 8 * 8 * imageData.m_baPrimaryData[0].length;
		if(imageData.m_baCustom1Data != null) {
			iDataSize *= 2;
		}

		iDataSize += 16;
		byte[] baDownloadBitmapCommand = new byte[0];
		if(this.m_iDownloadFreeSize > iDataSize) {
			ByteArray baTransmitData = new ByteArray();
			ByteArray baPrintData = new ByteArray();
			int iBitImageMode = 1;
			if(iCommandType == 1) {
				baTransmitData.append("");
			} else {
				baTransmitData.append("");
				if(iCommandType == 3) {
					iBitImageMode = 2;
				}
			}

			baTransmitData.append((new DownloadBitmapFor2Color_Column()).create(imageData.m_baPrimaryData, imageData.m_baCustom1Data, imageData.m_iWidth, DownloadIndex));
			this.dataOutput(new OutputInfo(0, baTransmitData.getBytes(), this.m_iTransmitType, null, false, false, true, false));
			if(alignment != 0) {
				if(alignment == -2) {
					baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getAlignmentCommand(1));
				} else if(alignment == -3) {
					baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getAlignmentCommand(2));
				} else {
					baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getLeftMarginCommand(alignment * this.m_StationSetting[stationIndex].getHPich()));
				}
			}

			baPrintData.append("");
			baPrintData.append((byte)('\u0020' + DownloadIndex));
			baPrintData.append((byte)('\u0020' + DownloadIndex));
			baPrintData.append(iBitImageMode);
			baPrintData.append(iBitImageMode);
			if(alignment != 0) {
				if(alignment != -2 && alignment != -3) {
					baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getLeftMarginCommand(0));
				} else {
					baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getAlignmentCommand(0));
				}
			}

			imageData.m_iHeight = ((imageData.m_iHeight - 1) / 8 + 1) * 8;
			if(iCommandType == 1) {
				imageData.m_iWidth /= 2;
				imageData.m_iHeight /= 2;
			} else if(iCommandType == 3) {
				imageData.m_iWidth *= 2;
				imageData.m_iHeight *= 2;
			}

			this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex] = new BitmapInfo();
			this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iBitmapType = imageData.m_iBitmapType;
			this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_baSendData = baTransmitData.getBytes();
			this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_baPrintData = baPrintData.getBytes();
			this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iWidth = imageData.m_iWidth;
			this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iHeight = imageData.m_iHeight;
			this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iLineDot = imageData.m_iHeight;
			this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iLastLineDot = imageData.m_iHeight;
			this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_ImageCommand = imageData.m_ImageCommand;
			return true;
		} else {
			return false;
		}
	}

	protected void setDownloadImage(int bitmapIndex, int stationIndex, String fileName, int width, int alignment, ImageData imageData) throws JposException {
		this.getImageData(stationIndex, fileName, width, alignment, imageData, false);
		DownloadBitmap DownloadBitmaps = new DownloadBitmap();
		ByteArray baTransmitData = new ByteArray();
		if(this.m_StationSetting[stationIndex].m_SetCmd.m_strChangeSettigSheet != null) {
			baTransmitData.append(this.m_StationSetting[stationIndex].m_SetCmd.m_strChangeSettigSheet);
		}

		baTransmitData.append(DownloadBitmaps.create(imageData.m_baPrimaryData, imageData.m_iWidth, imageData.m_iHeight, this.m_iMaxDownloadWidth[stationIndex], this.m_iMaxDownloadHeight[stationIndex], this.m_iMaxDownloadSize[stationIndex]));
		TransmitInfo[] transmitInfo = new TransmitInfo[1];
		transmitInfo[0] = this.getTransmitInfo(this.m_PrinterSetting.getStationIndex(this.m_iCurrentStation));
		transmitInfo[0].setMustFeed(true);
		this.dataOutput(new OutputInfo(0, baTransmitData.getBytes(), this.m_iTransmitType, null, false, false, true, false));
		byte[] Command = new byte[3];
		Command[0] = 29;
		Command[1] = 47;
		byte[] command = Command;
		if(this.m_bLQ) {
			if(this.m_iStationType[stationIndex] == 0) {
				command[2] = 1;
			} else if(!imageData.m_bLetterQuality) {
				command[2] = 3;
			}
		} else if(this.m_iStationType[stationIndex] == 0) {
			command[2] = 1;
		} else if(!this.m_bLetterQuality[stationIndex]) {
			command[2] = 3;
		}

		ByteArray baPrintData = new ByteArray();
		if(alignment != 0) {
			if(alignment == -2) {
				baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getAlignmentCommand(1));
			} else if(alignment == -3) {
				baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getAlignmentCommand(2));
			} else {
				baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getLeftMarginCommand(alignment * this.m_StationSetting[stationIndex].getHPich()));
			}
		}

		baPrintData.append(command);
		if(alignment != 0) {
			if(alignment != -2 && alignment != -3) {
				baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getLeftMarginCommand(0));
			} else {
				baPrintData.append(this.m_StationSetting[stationIndex].m_SetCmd.getAlignmentCommand(0));
			}
		}

		int iPrintWidth = imageData.m_iWidth * imageData.m_iwScale;
		int iPrintHeight = ((imageData.m_iHeight - 1) / 8 + 1) * (8 * imageData.m_ihScale);
		this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex] = new BitmapInfo();
		this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iBitmapType = imageData.m_iBitmapType;
		this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_baSendData = baTransmitData.getBytes();
		this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_baPrintData = baPrintData.getBytes();
		this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iWidth = iPrintWidth;
		this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iHeight = iPrintHeight;
		this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iLineDot = iPrintHeight;
		this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_iLastLineDot = iPrintHeight;
		this.m_StationSetting[stationIndex].m_SetCmd.m_BitmapInfo[bitmapIndex].m_ImageCommand = imageData.m_ImageCommand;
		this.m_bSetDownload[this.m_iStationType[stationIndex]] = true;
	}

	public synchronized void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		this.checkOpened();
		if(this.m_bFlagWhenIdle == flagWhenIdle) {
			return;
		}

		this.m_bFlagWhenIdle = flagWhenIdle;
		if(this.m_bDeviceEnabled && this.m_bFlagWhenIdle && this.m_iState == 2) {
			this.m_bIdleEvent = true;
			this.addEventObject(new StatusUpdateEvent(this.m_EventSource, 1001));
		}

	}

	public synchronized void setFreezeEvents(boolean freezeEvents) throws JposException {
		this.checkOpened();
		if(this.m_bFreezeEvents == freezeEvents) {
			return;
		}

		this.m_bFreezeEvents = freezeEvents;
		this.notifyJposEvent();
	}

	protected void setJposSetting() {
	}

	protected void setJrnCharcterFontInfo() {
	}

	public synchronized void setJrnCurrentCartridge(int currentCartridge) throws JposException {
		this.checkOpenClaimEnable();
		if(!this.m_bCapJrnPresent) {
			throw JposExceptionEx.getObject(106, 1007);
		} else {
			this.checkCartridgeCollor(this.m_iCapJrnColor, currentCartridge);
			this.m_iJrnCurrentCartridge = currentCartridge;
		}
	}

	public synchronized void setJrnLetterQuality(boolean letterQuality) throws JposException {
		this.checkOpenClaimEnable();
		if(!this.m_bCapJrnPresent) {
			throw JposExceptionEx.getObject(106, 1007);
		} else {
			this.m_bLetterQuality[1] = letterQuality;
			this.m_StationSetting[1].setLetterQuality(letterQuality);
		}
	}

		@Override
    public synchronized void setJrnLineChars(int jrnLineChars)
			throws JposException {

        checkOpenClaimEnable();

		if (m_bCapJrnPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// The list is read as ascending, so its last entry is the largest allowed width, and it
		// must hold at least one entry. The first entry not below the request is chosen. Example:
		// list "42,56" with a request of 50 selects index 1 and 56 characters.
		StringTokenizer aStringToken = new StringTokenizer(m_strJrnLineCharsList, ",");
		int[] aLineChars = new int[aStringToken.countTokens()];
		int i = 0;
		while(aStringToken.hasMoreTokens()) {
			aLineChars[i++] = Integer.parseInt(aStringToken.nextToken().trim());
		}

		if (jrnLineChars <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if (jrnLineChars > aLineChars[aLineChars.length - 1]) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		for (i=0; i<aLineChars.length; i++) {
			if (jrnLineChars <= aLineChars[i]) {
				m_iCharFontType[1] = i;
				m_iLineChars[1] = aLineChars[i];
				m_StationSetting[1].setLineChars(i);
				break;
			}
		}

		setJrnCharcterFontInfo();

		return;
	}

		@Override
    public synchronized void setJrnLineHeight(int jrnLineHeight)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapJrnPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// The height is only checked for range. Nothing is stored.
		if (jrnLineHeight <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		return;
	}

		@Override
    public synchronized void setJrnLineSpacing(int jrnLineSpacing)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapJrnPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (jrnLineSpacing <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// The converted spacing is capped so that spacing times vertical pitch stays at or below
		// 255. Example: pitch 2 gives a cap of 127.
		int iMax = 255 / m_StationSetting[1].getVPich();
		m_iLineSpacing[1]
				= changeDotMode(jrnLineSpacing, m_StationSetting[1].getVDPI());
		if (m_iLineSpacing[1] > iMax) {
			m_iLineSpacing[1] = iMax;
		}
		m_StationSetting[1].setLineSpace(m_iLineSpacing[1]);

		return;
	}

		@Override
    public synchronized void setLogo(int location, String data)
			throws JposException {

		checkOpenClaimEnable();

		if ((location < PTR_L_TOP) || (location > PTR_L_BOTTOM)) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// Logo data may not itself contain the top or bottom logo print sequences, so a logo can
		// never print a logo.
		if ((data.indexOf("\u001b|tL") != -1) || (data.indexOf("\u001b|bL") != -1)) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}

		// Each station that exists gets the same logo. Null slots are skipped.
		for (int i=0; i<m_StationSetting.length; i++) {
			if (m_StationSetting[i] != null) {
				switch(location) {
				case PTR_L_TOP:
					m_StationSetting[i].m_SetCmd.m_strTopLogo = data;
					break;
				case PTR_L_BOTTOM:
					m_StationSetting[i].m_SetCmd.m_strBottomLogo = data;
					break;
				default:
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
				}
			}
		}
		return;
	}

		@Override
    public synchronized void setMapMode(int mapMode)
			throws JposException {

        // Only opened is required here, so the mode can be set before claim and enable.
        checkOpened();

		if ((mapMode < PTR_MM_DOTS) ||
			 (mapMode > PTR_MM_METRIC)) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		m_iMapMode = mapMode;

		return;
	}

	/**
	 * Empty here, so it does nothing unless a subclass overrides it. It is called after the
	 * receipt line chars change.
	 */
	protected void setRecCharcterFontInfo() {
		return;
	}

		@Override
    public synchronized void setRecCurrentCartridge(int current)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// The cartridge is validated against the receipt colour capability before it is stored.
		checkCartridgeCollor(m_iCapRecColor, current);

		m_iRecCurrentCartridge = current;

		return;
	}

		@Override
    public synchronized void setRecLetterQuality(boolean recLetterQuality)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// Index 0 is the receipt. Both the cached array and the station setting are updated so
		// they stay in step.
		m_bLetterQuality[0] = recLetterQuality;
		m_StationSetting[0].setLetterQuality(recLetterQuality);

		return;
	}

		@Override
    public synchronized void setRecLineChars(int recLineChars)
			throws JposException {

        checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// Same rule as the journal: the list must be ascending and non-empty, and the request
		// rounds up to the next listed width.
		StringTokenizer aStringToken = new StringTokenizer(m_strRecLineCharsList, ",");
		int[] aLineChars = new int[aStringToken.countTokens()];
		int i = 0;
		while (aStringToken.hasMoreTokens()) {
			aLineChars[i++] = Integer.parseInt(aStringToken.nextToken().trim());
		}

		if (recLineChars <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if (recLineChars > aLineChars[aLineChars.length - 1]) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		for (i=0; i<aLineChars.length; i++) {
			if (recLineChars <= aLineChars[i]) {
				m_iCharFontType[0] = i;
				m_iLineChars[0] = aLineChars[i];
				m_StationSetting[0].setLineChars(i);
				break;
			}
		}

		setRecCharcterFontInfo();

		return;
	}

		@Override
    public synchronized void setRecLineHeight(int recLineHeight)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (recLineHeight <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		return;
	}

		@Override
    public synchronized void setRecLineSpacing(int recLineSpacing)
			throws JposException {

        checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (recLineSpacing <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// Same cap as the journal: 255 divided by the station's vertical pitch.
		int iMax = 255 / m_StationSetting[0].getVPich();
		m_iLineSpacing[0]
				= changeDotMode(recLineSpacing, m_StationSetting[0].getVDPI());
		if (m_iLineSpacing[0] > iMax) {
			m_iLineSpacing[0] = iMax;
		}
		m_StationSetting[0].setLineSpace(m_iLineSpacing[0]);

		return;
	}

		@Override
    public synchronized void setRotateSpecial(int rotateSpecial)
			throws JposException {

		checkOpened();

		// Only opened is required. Any value outside the four rotation constants is rejected.
		if (
		    (rotateSpecial != PTR_RP_NORMAL)
		 && (rotateSpecial != PTR_RP_RIGHT90)
		 && (rotateSpecial != PTR_RP_LEFT90)
		 && (rotateSpecial != PTR_RP_ROTATE180)
		) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// Right and left rotation must each appear in the barcode rotation list. An empty list
		// rejects every value, including normal.
		if ((m_strRecBarCodeRotationList.indexOf("R90") == -1) &&
			(rotateSpecial == PTR_RP_RIGHT90)) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if ((m_strRecBarCodeRotationList.indexOf("L90") == -1) &&
			(rotateSpecial == PTR_RP_LEFT90)) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (m_strRecBarCodeRotationList.equals("")) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		m_iRotateSpecial = rotateSpecial;

		return;
	}

	    public void setScanning(boolean bScanning) {
        return;
    }

    public void setSlipConfigration(int slipConfig) {

		// EPTRの実装ではなにもしない。
		return;
	}

    public void setSlipPositioningFlag(boolean slipPF) {

		// EPTRの実装ではなにもしない。
		return;
	}

	/**
	 * Empty here, so it does nothing unless a subclass overrides it. It is called after the slip
	 * line chars change.
	 */
	protected void setSlpCharcterFontInfo() {
		return;
	}

		@Override
    public synchronized void setSlpCurrentCartridge(int slpCurrentCartridge)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// The cartridge is validated against the slip colour capability before it is stored.
		checkCartridgeCollor(m_iCapSlpColor, slpCurrentCartridge);

		m_iSlpCurrentCartridge = slpCurrentCartridge;

		return;
	}

		@Override
    public synchronized void setSlpLetterQuality(boolean slpLetterQuality)
			throws JposException {

        checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// Index 2 is the slip. Both the cached array and the station setting are updated so they
		// stay in step.
		m_bLetterQuality[2] = slpLetterQuality;
		m_StationSetting[2].setLetterQuality(slpLetterQuality);

		return;
	}

		@Override
    public synchronized void setSlpLineChars(int slpLineChars)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// Same rule as the journal: the list must be ascending and non-empty, and the request
		// rounds up to the next listed width.
		StringTokenizer aStringToken = new StringTokenizer(m_strSlpLineCharsList, ",");
		int[] aLineChars = new int[aStringToken.countTokens()];
		int i = 0;
		while (aStringToken.hasMoreTokens()) {
			aLineChars[i++] = Integer.parseInt(aStringToken.nextToken().trim());
		}

		if (slpLineChars <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if (slpLineChars > aLineChars[aLineChars.length - 1]) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		for (i=0; i<aLineChars.length; i++) {
			if (slpLineChars <= aLineChars[i]) {
				m_iCharFontType[2] = i;
				m_iLineChars[2] = aLineChars[i];
				m_StationSetting[2].setLineChars(i);
				break;
			}
		}

		setSlpCharcterFontInfo();

		return;
	}

		@Override
    public synchronized void setSlpLineHeight(int slpLineHeight)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (slpLineHeight <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		return;
	}

		@Override
    public synchronized void setSlpLineSpacing(int slpLineSpacing)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (slpLineSpacing <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// Same cap as the journal: 255 divided by the station's vertical pitch.
		int iMax = 255 / m_StationSetting[2].getVPich();
		m_iLineSpacing[2]
				= changeDotMode(slpLineSpacing, m_StationSetting[2].getVDPI());
		if (m_iLineSpacing[2] > iMax) {
			m_iLineSpacing[2] = iMax;
		}
		m_StationSetting[2].setLineSpace(m_iLineSpacing[2]);

		return;
	}

	protected void setSpecificProperties() {

		return;
	}

	protected synchronized void setState(int state) {

		m_iState = state;

		// BUSY with nothing left in the async buffer is stored as IDLE instead. The idle event is
		// queued only once while m_bIdleEvent is false, and only when FlagWhenIdle is set.
		if ((m_iState == JPOS_S_BUSY) && (m_AsyncData.getSize() == 0L)) {
			m_iState = JPOS_S_IDLE;
		}

		if ((m_bFlagWhenIdle == true) && (m_iState == JPOS_S_IDLE) && (m_bIdleEvent == false)){
			m_bIdleEvent = true;
			addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_IDLE));
		}
		return;
	}

	protected void setTransmitInfo(int station, TransmitInfo transmitInfo) {

		m_PrinterTransInfo.updateTramsmitInfo(station, transmitInfo);

		return;
	}

	protected void stopClearBufferThread() {

        m_ErrorCheck.stopReset();
        return;
	}

	protected void stopThread() {

		// Each reference is cleared after stopping, so a second call does nothing.
		if (m_AsyncThread != null) {
			m_AsyncThread.stopThread();
			m_AsyncThread = null;
		}

		if (m_ClearBufferThread != null) {
			m_ClearBufferThread.stopThread();
			m_ClearBufferThread = null;
		}

		return;
	}

		@Override
    public synchronized void transactionPrint(int station, int control)
			throws JposException {

        checkOpenClaimEnable();

        if (
		    (station != PTR_S_JOURNAL)
        && (station != PTR_S_SLIP)
        && (station != PTR_S_RECEIPT)
		) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }

		// The single station bit must also be one this printer has. The check above already forces
		// exactly one station.
		if ((station & m_iPtrStations) != station) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }

		if ((control != PTR_TP_TRANSACTION) && (control != PTR_TP_NORMAL)) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
        }

		int index = m_PrinterSetting.getStationIndex(station);

		// Asking for the mode already in effect returns without error or output, so repeated
		// starts or ends are harmless.
		if ((m_bTransactionMode[index] == true) && (control == PTR_TP_TRANSACTION)) {
			return;
		} else if ((m_bTransactionMode[index] == false) && (control == PTR_TP_NORMAL)) {
			return;
		}

		int iOldRotate;
		// Starting is refused while a rotation is active on this station, and that check runs
		// before any state changes. The start snapshot is taken here with mustFeed set, and
		// m_bSetTransactionData starts false so an empty transaction sends nothing at end.
		if (control == PTR_TP_TRANSACTION) {				// Transaction Start
        	if (m_RotateData[index] != null) {
            	throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
        	}
        	m_TransData[index] = new CreateTransData(m_StationSetting[index]);
        	m_TransData[index].setProperties(
        					m_iCodePage,
        					m_iMapMode,
        					m_StationSetting[index].getCanCR(),
        					m_iRecLinesToPaperCut,
        					(m_iRotateMode[index] == PTR_RP_ROTATE180));
        	m_TransData[index].setTransactionProperties(
        					m_PrinterTransInfo.m_TransmitInfo[index].getCharacterSet(),
        					m_PrinterTransInfo.m_TransmitInfo[index].getFont(),
        					m_PrinterTransInfo.m_TransmitInfo[index].getLineSpace(),
        					m_PrinterTransInfo.m_TransmitInfo[index].getCharHeight(),
        					m_PrinterTransInfo.m_TransmitInfo[index].getLetterQuality());
        	m_TransData[index].setSlipSide(m_iSlpPrintSide);
        	m_StartTransactTransmitInfo[index] 	= getTransmitInfo(index);
        	m_StartTransactTransmitInfo[index].setMustFeed(true);
        	m_bSetTransactionData[index] 		= false;
        	m_bTransactionMode[index] 			= true;
		} else {											// Transaction End
			// A slip transaction must end on the same print side it was built for. The exception
			// leaves transaction mode on.
			if ((station == PTR_S_SLIP) && (!m_TransData[index].checkSlipSide(m_iSlpPrintSide))) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
			}

			// iOldRotate stays 0 unless a rotation is suspended below, so only a suspended
			// rotation is restored after the buffered data goes out.
			iOldRotate = 0;
			if (m_bSetTransactionData[index] == true) {
				// An active rotation is switched back to normal before the buffered data is built,
				// then restored through rotatePrint once the transaction state is cleared.
				if (m_RotateData[index] != null)	{
					iOldRotate = m_iRotateMode[index];
					actualRotatePrint(index, PTR_RP_NORMAL);
				}

				ByteArray data = new ByteArray(m_TransData[index].getData());
				data.append(checkTransactionCondition(index, m_iRotateMode[index], false));
				// A non-zero cursor means the last line is still open, so a line feed is appended
				// to flush it.
				if (m_TransData[index].getCursor() != 0) {
                    data.append(0x0a);
				}
				TransmitInfo[] transmitInfo = new TransmitInfo[] { m_StartTransactTransmitInfo[index] };
				TransmitInfo[] endTransmitInfo = new TransmitInfo[] { getTransmitInfo(index) };
				OutputInfo output = new OutputInfo(
			    		station,										//	station
			    		data.getBytes(),							    //	data
			    		m_iTransmitType,								//	transmitType
			    		transmitInfo,									//	startTransactTransmitInfo
			    		endTransmitInfo,								//	endTransactTransmitInfo
			    		m_bAsyncMode,									//	asyncMode
						false,
						true,
						true);
				dataOutput(output);
			}

          	// The transaction state is cleared whether or not any data was sent.
          	m_StartTransactTransmitInfo[index]  = null;
        	m_TransData[index]  = null;
        	m_bTransactionMode[index]   = false;
			if (iOldRotate != 0) {
				rotatePrint(station, iOldRotate);
			}
		}

        return;
	}

		@Override
    public synchronized void validateData(int station, String data)
			throws JposException {

        checkOpenClaimEnable();

		// Same station rules as transactionPrint: exactly one station, and one the printer has,
		// before checkData runs.
		if (
		    (station != PTR_S_JOURNAL)
        && (station != PTR_S_SLIP)
        && (station != PTR_S_RECEIPT)
		) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }

		if ((station & m_iPtrStations) != station) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }

		checkData(station, data);

		return;
	}

	/**
	 * The unchecked cast is erased at runtime, so any Throwable, checked or not, is thrown without
	 * being declared. The return type lets callers write "throw rethrow(t)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

}
