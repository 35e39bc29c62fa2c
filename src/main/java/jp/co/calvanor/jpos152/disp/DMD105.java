/*
 * Line display service for a 2-row by 20-column model with flow control type 1 and a ten-entry
 * code page list; the constructor sets those values along with the identity strings, capabilities
 * and brightness levels. Window methods build command bytes from DisplayCommand templates joined
 * through ByteData.jointByte, patching 0-based row and column arguments into 1-based positions.
 * initializeDisplay pushes its start-up bytes synchronously through m_outputToDisplay.
 */
package jp.co.calvanor.jpos152.disp;

import jp.co.calvanor.jpos152.disp.util.ByteData;
import jp.co.calvanor.jpos152.disp.util.DisplayCommand;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class DMD105 extends DMDisplayService {
	//統括情報
	private static final String deviceServiceDescription = "DM-D105 LineDisplay JavaPOS Service Driver, Copyright(c) Sample Devices Corp. 1999-2002" ;
	private static final int deviceServiceVersion = 1005112 ;
	private static final String physicalDeviceDescription = "Sample Devices DM-D105 LineDisplay" ;
	private static final String physicalDeviceName = "DM-D105" ;
	
	/**
	 * Calling super first lets the values below replace whatever the superclass constructor
	 * assigned.
	 */
	public DMD105(){
		super() ;

		m_iDeviceServiceVersion = deviceServiceVersion ;
		m_strPhysicalDeviceDescription = physicalDeviceDescription ;
		m_strPhysicalDeviceName = physicalDeviceName ;
		m_strDeviceServiceDescription = deviceServiceDescription ;

		// プロパティ定数の初期化
		m_iCapPowerReporting = 1 ;//標準の電源状態通知
		m_bCapDescriptors = false ;//ディスクリプタを制御不可
		m_iCharacterSet = 437 ;//デフォルトコードページは437
		m_strCharacterSetList = "437,932,850,852,860,863,866,865,858,1252";		//サポートコードページID
		m_iCapBlink = 1 ;//点滅機能
		m_bCapBrightness = true ;//輝度制御可能
		m_iCapCharacterSet = 10 ;//文字セット能力
		m_bCapHMarquee = true ;//水平マーキー制御可能
		m_bCapICharWait = true ;//文字間待ち時間制御可能
		m_bCapVMarquee = false ;//垂直マーキー制御不可

		m_iFlowControl = 1 ;//フロー制御種別
		m_sBrightnesList = new int[] {				//サポート輝度設定値リスト
			0,20,40,60,100	//0%,20%,40%,60%,100%
			} ;
		m_iDeviceRows = 2 ;//文字表示領域2行
		m_iDeviceColumns = 20 ;//文字表示領域20桁
		m_iDeviceWindows = 4 ;//Windowsの最大数を４個に設定
		m_iDeviceDescriptors = 0 ;//LineDisplayに存在するディスクリプタ数
	}

	// クリアコマンド
	protected byte[] clearWindowCommand(){
		return DisplayCommand.CLEAR ;
	}

	// ウィンドウ削除コマンド
	protected byte[] deleteWindowCommand(int i){
		byte[] command = new byte[] { } ;
		// Whatever i is, the command is the single DELETE_VIEWPORT template.
		command = DisplayCommand.DELETE_VIEWPORT ;
		return command ;
	}

	// ウィンドウ生成コマンド
	protected byte[] getWindowCommand(
		int window,
		int viewportRow, int viewportColumn,
		int viewportHeight, int viewportWidth
		)
	{
		byte[] command = new byte[] { } ;
		command = DisplayCommand.DELETE_VIEWPORT ;
		// A nonzero window adds CREATE_VIEWPORT and vertical scroll after the delete. For row 0,
		// column 10, height 2, width 10 the corner bytes are 1,11 and 2,20.
		if(window != 0) {
			// ビューポートの左上・右下位置を設定
			byte[] viewport = DisplayCommand.CREATE_VIEWPORT ;
			viewport[4] = (byte)(viewportRow +1) ;
			viewport[5] = (byte)(viewportColumn +1) ;
			viewport[6] = (byte)(viewportRow +viewportHeight) ;
			viewport[7] = (byte)(viewportColumn +viewportWidth) ;
			command = ByteData.jointByte(command
				,( ByteData.jointByte( viewport
				, DisplayCommand.SCROLL_VERTICAL)));
		}
		// カーソルをビューポート左上へ移動
		byte[] move = DisplayCommand.MOVE ;
		// The cursor moves to the viewport's first cell, using the same 1-based row and column as
		// the top-left corner.
		move[2] = (byte)(viewportRow +1) ;
		move[3] = (byte)(viewportColumn +1) ;
		command = ByteData.jointByte(command, move) ;

		return command ;
	}

	// ディスプレイの初期化
	protected void initializeDisplay() throws JposException {
		byte[] disp = new byte[0] ;

		// The three start-up commands are joined in this order into one array before the single
		// synchronous send.
		disp = ByteData.jointByte(DisplayCommand.INIT, DisplayCommand.SCROLL_VERTICAL) ;
		disp = ByteData.jointByte(disp, DisplayCommand.CLEAR_CURSOR) ;
		m_outputToDisplay.outputSync(disp) ;
	}

	// os open
	public synchronized void open(String logicalDeviceName,
			EventCallbacks cb)
			throws JposException {
		super.open(logicalDeviceName, cb) ;
	}

	// ウィンドウ切り替えコマンド
	protected byte[] selectWindowCommand(
										int window
										, int viewportRow
										, int viewportColumn
										, int viewportHeight
										, int viewportWidth)
	{
		byte[] command = new byte[] { } ;
		command = DisplayCommand.DELETE_VIEWPORT ;
		// This version appends only the viewport, omitting scroll mode and cursor move, so the
		// cursor is not moved on a window switch.
		if(window != 0) {
			// ビューポートの左上・右下位置を設定
			byte[] viewport = DisplayCommand.CREATE_VIEWPORT ;
			viewport[4] = (byte)(viewportRow +1) ;
			viewport[5] = (byte)(viewportColumn +1) ;
			viewport[6] = (byte)(viewportRow +viewportHeight) ;
			viewport[7] = (byte)(viewportColumn +viewportWidth) ;
			command = ByteData.jointByte(command
				,( viewport));
		}
		return command ;
	}

}
