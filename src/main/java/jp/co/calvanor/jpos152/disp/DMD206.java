/*
 * Provides the DM-D206 line display's settings and the raw byte sequences for its windows,
 * building on DMDisplayService. The constructor fills inherited capability and geometry fields for
 * a 2-row, 20-column screen with four windows. The window methods join DisplayCommand sequences
 * with ByteData.jointByte and return the bytes without sending them. initializeDisplay is the only
 * method here that writes to the device, through m_outputToDisplay.
 */
package jp.co.calvanor.jpos152.disp;

import jp.co.calvanor.jpos152.disp.util.ByteData;
import jp.co.calvanor.jpos152.disp.util.DisplayCommand;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * LineDisplay DM-D206用のJavaPOSサービスインスタンス。<BR>
 * 
 * <P>
 * 
 * <P>
 * このクラスでは、LineDisplay(JavaPOS) DM-D206用の独自処理を実装しています。<BR>
 * 主に、LineDisplay制御インスタンスクラス(BaseDisplayService)の以下の
 * メソッドを実装します。<BR>
 * <BR>
 * initializeDisplay()<BR>
 * clearWindowCommand()<BR>
 * deleteWindowCommand()<BR>
 * selectWindowCommand()<BR>
 * getWindowCommand()<BR>
 */
public class DMD206 extends DMDisplayService {
	// -----------------------------------------------------
	// DeviceService
	// -----------------------------------------------------
	private final static String deviceServiceDescription = "DM-D206 LineDisplay JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 1999-2002";

	private static final int deviceServiceVersion = 1005112;

	// -----------------------------------------------------
	// Physical
	// -----------------------------------------------------
	private final static String physicalDeviceName = "DM-D206";

	private final static String physicalDeviceDescription = "EPSON DM-D206 LineDisplay";

	/**
	 * サービスクラスのインスタンス初期化メソッド。<BR>
	 * このサービスでサポートされるロジカルデバイス(displays/display0)のプロパティ値を設定します。
	 * 
	 */
	public DMD206() {
		// The base constructor runs first, so every assignment below replaces whatever default it
		// set.
		super();

		m_iDeviceServiceVersion = deviceServiceVersion;
		m_strPhysicalDeviceDescription = physicalDeviceDescription;
		m_strPhysicalDeviceName = physicalDeviceName;
		m_strDeviceServiceDescription = deviceServiceDescription;
		m_iCapPowerReporting = 1;

		m_bCapDescriptors = true;
		m_iCharacterSet = 437;
		// Ten code pages are listed and 437 is the one selected at start.
		m_strCharacterSetList = "437,932,850,852,860,863,866,865,858,1252";
		m_iCapBlink = 1;
		m_bCapBrightness = true;
		m_iCapCharacterSet = 10;
		m_bCapHMarquee = true;
		m_bCapICharWait = true;
		m_bCapVMarquee = false;
		m_iFlowControl = 2;
		// The brightness list has five steps, from 0 to 100 in the order given.
		m_sBrightnesList = new int[5];
		m_sBrightnesList[0] = 0;
		m_sBrightnesList[1] = 20;
		m_sBrightnesList[2] = 40;
		m_sBrightnesList[3] = 60;
		m_sBrightnesList[4] = 100;

		// The window methods assume this 2x20 grid; their coordinates are zero-based inside it.
		m_iDeviceRows = 2;
        m_iDeviceColumns = 20;
        m_iDeviceWindows = 4;
        m_iDeviceDescriptors = 20;

	}

	protected byte[] clearWindowCommand() {
		return DisplayCommand.CLEAR;
	}

	protected byte[] deleteWindowCommand(int windowHandle) {
		byte[] command = new byte[0];
		// The same delete sequence is returned for any handle, so windowHandle does not change the
		// result.
		command = DisplayCommand.DELETE_VIEWPORT;
		return command;
	}

	protected byte[] getWindowCommand(int windowHandle, int isX, int isY, int isColumns, int isRows) {
		byte[] command = new byte[0];
		byte[] vp_command;

		command = DisplayCommand.DELETE_VIEWPORT;
		// Handle 0 gets no viewport of its own, so its result is only the delete followed by the
		// cursor move.
		if (windowHandle != 0) {
			vp_command = DisplayCommand.CREATE_VIEWPORT;
			// Zero-based window bounds become one-based inclusive bounds: isX=2, isColumns=5 gives
			// columns 3 to 7, and isY=0, isRows=2 gives rows 1 to 2.
			vp_command[4] = (byte) (isX + 1);
			vp_command[5] = (byte) (isY + 1);
			vp_command[6] = (byte) (isX + isColumns);
			vp_command[7] = (byte) (isY + isRows);
			command = ByteData.jointByte(command, vp_command);
			command = ByteData.jointByte(command, DisplayCommand.SCROLL_VERTICAL);
		}

		// The cursor moves to the window's top-left cell, one-based, so the next text starts
		// there.
		vp_command = DisplayCommand.MOVE;
		vp_command[2] = (byte) (isX + 1);
		vp_command[3] = (byte) (isY + 1);
		command = ByteData.jointByte(command, vp_command);

		return command;
	}

	protected void initializeDisplay() throws JposException {
		byte[] ldcommand = new byte[0];

		// Reset comes first, then vertical scroll and cursor settings, so the last two are not
		// undone by the reset.
		ldcommand = DisplayCommand.INIT;
		ldcommand = ByteData.jointByte(ldcommand, DisplayCommand.SCROLL_VERTICAL);
		ldcommand = ByteData.jointByte(ldcommand, DisplayCommand.CLEAR_CURSOR);

		try {
			// Sent synchronously; any JposException from the send reaches the caller unchanged.
			m_outputToDisplay.outputSync(ldcommand);
		} catch (JposException je) {
			throw je;
		}
	}

	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException {
		super.open(logicalName, cb);
	}

	/**
	 * ウィンドウを選択するコマンドを生成します。<BR>
	 * 選択されたウィンドウは、以降の表示処理の影響を受けます。<BR>
	 * <P>
	 * 選択されるウィンドウは下記パラメータで指定します。<BR>
	 * <ul>
	 * <li>ウィンドウハンドル</li>
	 * <li>ウィンドウ領域の開始列</li>
	 * <li>ウィンドウ領域の開始行</li>
	 * <li>ウィンドウ領域の列数</li>
	 * <li>ウィンドウ領域の行数</li>
	 * </ul>
	 * 
	 */
	protected byte[] selectWindowCommand(int windowHandle, int isX, int isY, int isColumns, int isRows) {
		byte[] command = new byte[0];
		byte[] vp_command = new byte[0];

		// Unlike getWindowCommand, this adds neither the scroll mode nor a cursor move, so the
		// cursor stays where it was.
		command = DisplayCommand.DELETE_VIEWPORT;
		if (windowHandle != 0) {
			vp_command = DisplayCommand.CREATE_VIEWPORT;
			vp_command[4] = (byte) (isX + 1);
			vp_command[5] = (byte) (isY + 1);
			vp_command[6] = (byte) (isX + isColumns);
			vp_command[7] = (byte) (isY + isRows);
			command = ByteData.jointByte(command, vp_command);
		}
	return command;
	}
	

}
