/*
 * Implements the DM-D500 line display service, including a graphic mode with stored bitmaps. The
 * constructor sets capabilities. open then fixes the graphic size at 64 rows by 256 columns and
 * sets the descriptor count to 0. initializeDisplay picks a display-mode byte from the current row
 * and column count and sends the setup bytes. directIO handles codes 101 to 106: entering graphic
 * mode, defining or deleting bitmaps, setting line spacing and font, reporting whether the current
 * window is graphic, and switching transparent mode. Other codes go to the base class.
 * selectWindowCommand sends graphic windows to GraphicWindow and ends bitmap mode before a text
 * window is selected.
 */
package jp.co.calvanor.jpos152.disp;

import jp.co.calvanor.jpos152.disp.util.ByteData;
import jp.co.calvanor.jpos152.disp.util.DisplayCommand;
import jp.co.calvanor.jpos152.disp.util.GraphicWindow;
import jp.co.calvanor.jpos152.image.CheckBitmap;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.EventCallbacks;

public class DMD500 extends DMDisplayService implements JposConst, POSPrinterConst {
	private final static String deviceServiceDescription = "DM-D500 LineDisplay JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 2000-2002";
	private static final int deviceServiceVersion = 1005112;
	private final static String physicalDeviceName = "DM-D500";
	private final static String physicalDeviceDescription = "EPSON DM-D500 LineDisplay";

	public DMD500() {
		super();

		m_iDeviceServiceVersion = deviceServiceVersion;
		m_strPhysicalDeviceDescription = physicalDeviceDescription;
		m_strPhysicalDeviceName = physicalDeviceName;
		m_strDeviceServiceDescription = deviceServiceDescription;
		m_iCapPowerReporting = 1;

		// Descriptors are off here; open also sets m_iDeviceDescriptors to 0.
		m_bCapDescriptors = false;
		m_iCharacterSet = 437;
		m_strCharacterSetList = "437,932,850,852,860,863,866,865,858,1252";
		m_iCapBlink = 1;
		m_bCapBrightness = true;
		m_iCapCharacterSet = 11;
		m_bCapHMarquee = true;
		m_bCapICharWait = true;
		m_bCapVMarquee = false;
		m_iFlowControl = 1;
		m_sBrightnesList = new int[5];
		m_sBrightnesList[0] = 0;
		m_sBrightnesList[1] = 20;
		m_sBrightnesList[2] = 40;
		m_sBrightnesList[3] = 60;
		m_sBrightnesList[4] = 100;

		m_iMinColumns = 0;

		m_iDeviceType = 1;

		m_bStyleChange = true;
	}

	public byte[] clearWindowCommand() {
		return DisplayCommand.CLEAR;
	}

	/**
	 * Any handle gives the same delete sequence.
	 */
	public byte[] deleteWindowCommand(int windowHandle) {
		byte[] command = new byte[0];
		command = DisplayCommand.DELETE_VIEWPORT;
		return command;
	}

	/**
	 * 現状のデバイスコントロール(他のJavaPOSアプリ)に依存しない<br>
	 * DirectIOを実装します。<br>
	 * この関数では常に同期メソッドによる処理を行う。<br>
	 * 
	 * @param command
	 *            the command for the device
	 * @param data
	 *            the additional data for the device
	 * @param object
	 *            the pointer to an object associated with the device
	 * @exception JposException
	 *                Indicates that an error has occurred.
	 */
	public synchronized void directIO(int command, int[] data, Object object) throws JposException {
		// Every code needs an opened device, including those passed on to the base class.
		checkOpened();

		switch (command) {
			// enter graphic mode
			case 101 :
				// Graphic mode can only be requested before a graphic window exists; afterwards
				// this code is rejected.
				if (m_bGraphicWindowCreated) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
				}

				m_bGraphicMode = true;
				break;
			// define or delete a bitmap
			case 102 :
				if (data.length == 0) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}

				// Bitmap numbers run from 1 to 255. The next check also caps the number at one
				// past the current count, so you can replace an existing slot or add only the next
				// new one.
				if (data[0] > 255 || data[0] <= 0) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}

				if (data[0] - 1 > m_GDBitmap.getBitmapCount()) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}

				if (object == null) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
				}

				if (m_bGraphicWindowCreated) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Illegal Mode");
				}

				CheckBitmap checkBmp = null;
				checkBmp = new CheckBitmap();

				String sBmpFilename = null;
				if (object instanceof byte[]) {
					// A byte array is decoded with the platform default charset to get the file
					// name.
					sBmpFilename = new String((byte[]) object);
				} else if (object instanceof String) {
					sBmpFilename = (String) object;
				} else {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
				}

				int iBmpNumber = -1;
				iBmpNumber = data[0];
				int iNewBtmSize = 0;
				int iOldBtmSize = 0;

				try {
					// An empty or null name deletes a bitmap. Deleting the next unused number, one
					// past the count, is rejected instead.
					if (sBmpFilename == null || sBmpFilename.equals("")) {
						if (m_GDBitmap.getBitmapCount() < iBmpNumber) {
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
						} else {
							m_GDBitmap.destroyBmp(iBmpNumber);
						}
						// This break leaves the switch from inside the try, so no size check or
						// create runs after a delete.
						break;
					}
					checkBmp.check(sBmpFilename, -11, 1, 1, false, 0, 0);
					byte maHexColumnData[][] = checkBmp.m_maBlackTeble;

					// A new slot adds its full width times height to the stored total. A replaced
					// slot first subtracts the old size. Example: a total of 30000 with a 64x32
					// bitmap (2048) replaced by 128x64 (8192) gives 36144, which is over 32768 and
					// is rejected.
					if (m_GDBitmap.getBitmapCount() < iBmpNumber) {
						iNewBtmSize = checkBmp.m_iBmpWidth * checkBmp.m_iBmpHeight;

						if ((m_GDBitmap.getDataSize() + iNewBtmSize) > 32768) {
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
						}
					} else {
						iNewBtmSize = checkBmp.m_iBmpWidth * checkBmp.m_iBmpHeight;
						iOldBtmSize = m_GDBitmap.getBitmapWidth(iBmpNumber) * m_GDBitmap.getBitmapHeight(iBmpNumber);

						if ((m_GDBitmap.getDataSize() - iOldBtmSize + iNewBtmSize) > 32768) {
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
						}
					}
					m_GDBitmap.create(iBmpNumber, maHexColumnData, checkBmp.m_iBmpWidth, checkBmp.m_iBmpHeight);
				} catch (JposException e) {
					// An extended error from the bitmap check or store is reported as
					// JPOS_E_NOEXIST; other JposExceptions pass through as they are.
					if (e.getErrorCode() == JPOS_E_EXTENDED) {
						throw JposExceptionEx.getObject(JPOS_E_NOEXIST);
					}
					throw e;
				} catch (Exception e) {
					// Any other failure becomes JPOS_E_ILLEGAL, keeping the original message.
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, e.getMessage());
				}

				break;
			// graphic line spacing
			case 103 :
				if (data.length == 0) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}
				// Spacing may range from 0 to m_iDeviceGraphicRows, which is 64 after open.
				if (data[0] < 0 || data[0] > m_iDeviceGraphicRows) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}

				m_iGraphicLineSpacing = data[0];
				// The value is always stored for later windows. If a graphic window already
				// exists, it is also applied to the current window when that is graphic, or else
				// to the window in m_iGraphicWindowNumber.
				if (m_bGraphicWindowCreated) {
					if (m_DisplayWindow[m_iCurrentWindow] instanceof GraphicWindow) {
						((GraphicWindow) m_DisplayWindow[m_iCurrentWindow]).setLineSpacing(m_iGraphicLineSpacing);
					} else if (m_iGraphicWindowNumber != -1) {
						((GraphicWindow) m_DisplayWindow[m_iGraphicWindowNumber]).setLineSpacing(m_iGraphicLineSpacing);
					}
				}

				break;
			// graphic font
			case 104 :
				if (data.length == 0) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}

				// Only font values 8 and 6 are accepted. As with spacing, the value is stored and
				// also pushed to an existing graphic window.
				if (data[0] != 8 && data[0] != 6) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}

				m_iGraphicFont = data[0];
				if (m_bGraphicWindowCreated) {
					if (m_DisplayWindow[m_iCurrentWindow] instanceof GraphicWindow) {
						((GraphicWindow) m_DisplayWindow[m_iCurrentWindow]).setFont(m_iGraphicFont);
					} else if (m_iGraphicWindowNumber != -1) {
						((GraphicWindow) m_DisplayWindow[m_iGraphicWindowNumber]).setFont(m_iGraphicFont);
					}
				}
				break;

			// whether the current window is a graphic window
			case 105 :
				// The answer is written into data[0], so the caller must pass an array with at
				// least one element.
				if (m_DisplayWindow[m_iCurrentWindow] instanceof GraphicWindow) {
					data[0] = 1;
				} else {
					data[0] = 0;
				}
				break;
			// transparent mode on (21) or off (20)
			case 106 :
				if (data[0] != 20 && data[0] != 21) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}

				// The transparent setting cannot change once a graphic window exists.
				if (m_bGraphicWindowCreated) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Illegal Mode");
				}
				if (data[0] == 20) {
					bTransparentMode = false;
				} else {
					bTransparentMode = true;
				}
				break;

			default :
				super.directIO(command, data, object);
				break;
		}
	}

	public byte[] getWindowCommand(int windowHandle, int isX, int isY, int isColumns, int isRows) {
		byte[] command = new byte[0];
		byte[] vp_command;

		// Same layout as the other models: one-based inclusive viewport bounds for nonzero
		// handles, then a cursor move to the window's top-left cell.
		command = DisplayCommand.DELETE_VIEWPORT;
		if (windowHandle != 0) {
			vp_command = DisplayCommand.CREATE_VIEWPORT;
			vp_command[4] = (byte) (isX + 1);
			vp_command[5] = (byte) (isY + 1);
			vp_command[6] = (byte) (isX + isColumns);
			vp_command[7] = (byte) (isY + isRows);
			command = ByteData.jointByte(command, vp_command);
			command = ByteData.jointByte(command, DisplayCommand.SCROLL_VERTICAL);
		}

		vp_command = DisplayCommand.MOVE;
		vp_command[2] = (byte) (isX + 1);
		vp_command[3] = (byte) (isY + 1);
		command = ByteData.jointByte(command, vp_command);

		return command;
	}

	protected void initializeDisplay() throws JposException {
		byte[] ldcommand = new byte[0];

		ldcommand = DisplayCommand.INIT;
		ldcommand = ByteData.jointByte(ldcommand, DisplayCommand.CLEAR_CURSOR);
		// SPECIFY_MODE is followed by a mode byte chosen from the current geometry; for example, 2
		// rows by 20 columns gives 101. If no listed geometry matches, no mode byte is added, but
		// the two bytes below are still appended.
		ldcommand = ByteData.jointByte(ldcommand, DisplayCommand.SPECIFY_MODE);

		if (m_iDeviceRows == 4 && m_iDeviceColumns == 32) {
			// The chosen mode is also kept in m_byteDisplayMode, not only sent.
			m_byteDisplayMode = 97;
			ldcommand = ByteData.jointByte(ldcommand, m_byteDisplayMode);
		} else if (m_iDeviceRows == 8 && m_iDeviceColumns == 42) {
			m_byteDisplayMode = 98;
			ldcommand = ByteData.jointByte(ldcommand, m_byteDisplayMode);
		} else if (m_iDeviceRows == 3 && m_iDeviceColumns == 32) {
			m_byteDisplayMode = 99;
			ldcommand = ByteData.jointByte(ldcommand, m_byteDisplayMode);
		} else if (m_iDeviceRows == 2 && m_iDeviceColumns == 32) {
			m_byteDisplayMode = 100;
			ldcommand = ByteData.jointByte(ldcommand, m_byteDisplayMode);
		} else if (m_iDeviceRows == 2 && m_iDeviceColumns == 20) {
			m_byteDisplayMode = 101;
			ldcommand = ByteData.jointByte(ldcommand, m_byteDisplayMode);
		}

		// The brightness and first-character bytes are fixed at 1 and 2, whatever the geometry.
		byte brightness = 1;
		ldcommand = ByteData.jointByte(ldcommand, brightness);
		byte firstchar = 2;
		ldcommand = ByteData.jointByte(ldcommand, firstchar);

		try {
			// The setup is sent synchronously, and a send failure goes back to the caller.
			m_outputToDisplay.outputSync(ldcommand);
		} catch (JposException je) {
			throw je;
		}
	}

	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException {
		super.open(logicalName, cb);

		// These are set after super.open, so they replace anything the base open assigned to the
		// same fields.
		m_iDeviceDescriptors = 0;
		m_iDeviceGraphicRows = 64;
		m_iDeviceGraphicColumns = 256;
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
	public byte[] selectWindowCommand(int windowHandle, int isX, int isY, int isColumns, int isRows) {
		byte[] command = new byte[0];

		// Holding m_SelectWindowLock keeps the check of the window's type and the build of its
		// command together, so concurrent selections do not interleave.
		synchronized (m_SelectWindowLock) {
			if (!(m_DisplayWindow[windowHandle] instanceof GraphicWindow)) {
				//ビットマップモード終了
				byte[] graph_command = new byte[0];
				// If a graphic window exists, its leave-bitmap-mode bytes are built for the target
				// handle (false), and they are placed ahead of the viewport bytes.
				if (m_iGraphicWindowNumber != -1) {
					graph_command =
						((GraphicWindow) m_DisplayWindow[m_iGraphicWindowNumber]).selectWindowCommand(
							windowHandle,
							false);
				}
				byte[] vp_command = new byte[0];

				command = DisplayCommand.DELETE_VIEWPORT;
				if (windowHandle != 0) {
					vp_command = DisplayCommand.CREATE_VIEWPORT;
					vp_command[4] = (byte) (isX + 1);
					vp_command[5] = (byte) (isY + 1);
					vp_command[6] = (byte) (isX + isColumns);
					vp_command[7] = (byte) (isY + isRows);
					command = ByteData.jointByte(command, vp_command);
				}

				// The order is the graphic-mode exit first and then the viewport commands, so the
				// display leaves bitmap mode before the text viewport is defined.
				command = ByteData.jointByte(graph_command, command);
			} else {
				// A graphic target builds its own selection bytes (true), with no viewport
				// commands from this class.
				command = ((GraphicWindow) m_DisplayWindow[windowHandle]).selectWindowCommand(windowHandle, true);
			}
		}
		return command;
	}
}
