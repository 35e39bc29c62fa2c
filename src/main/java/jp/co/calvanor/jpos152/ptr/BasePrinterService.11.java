package jp.co.calvanor.jpos152.ptr;
import java.util.StringTokenizer;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos152.ptr.util.BitmapInfo;
import jp.co.calvanor.jpos152.ptr.util.DownloadBitmap;
import jp.co.calvanor.jpos152.ptr.util.DownloadBitmapFor2Color_Column;
import jp.co.calvanor.jpos152.ptr.util.ImageData;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService15;

public abstract class BasePrinterService extends CommonService implements POSPrinterService15, JposConst, POSPrinterConst, EpsonExtendedConst, PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst, CommConst {
	protected InputControl m_InputControl;
	protected IAsyncThread m_AsyncThread;
	protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();
	protected IComm m_BaseCommPort;
	protected int m_iPendingSize = 2;
	protected boolean m_bLQ = true;
	protected int m_iCurrentStation;
	protected boolean m_bIdleEvent;
	protected int m_iCapBitmapStation;
	protected StationSetting[] m_StationSetting = new StationSetting[] { null, null, null };
	protected PrinterSetting m_PrinterSetting = new PrinterSetting();
	protected int m_iTransmitType = 0;
	protected int m_iOutputID = 0;
	protected boolean m_bCapJrnPresent = false;
	protected int m_iCapJrnCartridgeSensor = 0;
	protected int m_iCapJrnColor = 0;
	//CapRecCartridgeSensor
	protected int m_iCapRecCartridgeSensor = 0;
	protected int m_iCapSlpCartridgeSensor = 0;
	protected boolean m_bAsyncMode = false;
	//CartridgeNotify
	protected int m_iCartridgeNotify = 0;
	//CharacterSet
	protected int m_iCharacterSet = 0;
	//CharacterSetList
	protected String m_strCharacterSetList = "";
	protected boolean m_bCoverOpen = false;
	protected int m_iErrorLevel = 0;
	protected int m_iErrorStation = 0;
	protected String m_strErrorString = "";
	protected boolean m_bFlagWhenIdle = false;
	protected int m_iMapMode = 0;
	//RotateSpecial
	protected int m_iRotateSpecial = 0;
	protected int[] m_iLineChars = new int[3];
	protected int[] m_iLineHeight = new int[3];
	protected int[] m_iLineSpacing = new int[3];
	protected boolean[] m_bLetterQuality = { false, false, false };
	protected String m_strJrnLineCharsList = "";	//JrnLineCharsList
	protected int m_iJrnLineWidth = 0;			//JrnLineWidth
	protected boolean m_bJrnEmpty = false;
	protected boolean m_bJrnNearEnd = false;
	//JrnCurrentCartridge
	protected int m_iJrnCurrentCartridge = 1;
	protected boolean m_bRecEmpty = false;
	protected boolean m_bRecNearEnd = false;
	protected boolean m_bSlpEmpty = false;
	protected boolean m_bSlpNearEnd = false;
	//SlpSidewaysMaxLines
	protected int m_iSlpSidewaysMaxLines = 0;
	//SlpSidewaysMaxChars
	protected int m_iSlpSidewaysMaxChars = 0;
	//SlpMaxLines
	protected int m_iSlpMaxLines = 0;
	//CodePage...
	protected int m_iCodePage = 0;
	//Image attributes
	protected int[] m_iMaxDownloadWidth = new int[3];
	protected int[] m_iMaxDownloadHeight = new int[3];
	protected int[] m_iMaxDownloadSize = new int[3];
	protected boolean[] m_bSetDownload = { false, false, false };
	protected int m_iDownloadFreeSize = 0;
	protected int[] m_iStationType = new int[3];
	//Power Status
	protected volatile boolean m_bPowerOn = true;
	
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
		StringTokenizer st = new StringTokenizer(this.m_strCharacterSetList, "");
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

}
