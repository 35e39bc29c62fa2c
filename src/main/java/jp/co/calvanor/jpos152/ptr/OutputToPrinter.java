package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

/**
 * It controls printer output.
 */
public class OutputToPrinter {

	/**
	 * local station
	 */
	private int m_iPrintStation = 2;
	
	/**
	 * Instance of BasePrinterService class
	 */
	private BasePrinterService m_owner = null;

	/**
	 * It shows Initialize request/finish
	 */
	private boolean m_bInit = false;

	/**
	 * Does Rotate180 command need to be sent or not
	 */
	private boolean m_bMustSendRotate180 = false;

	/**
	 * It shows power off
	 */
	private boolean m_bPowerOff = false;
	
	/**
	 * output ID managed in this class
	 */
	private int m_iLocalOutputID = 0;
	
	/**
	 * BAU rate x transmitbasetime is transmitting timeout
	 */
	private int m_iTransmitBaseTime = 1;
	
	/**
	 * Execution status
	 */
	private int m_iTransmitStatus = 0;
	
	private int m_iPrinttingBaseTime = 20;
	
	private long m_lPrinttingTime = 20;
	
	private int[] m_BaseTime = {};

	/**
	 * Judges if it is finished or not by OutputID normally. And if there is a error,
	 * it searches an exception number and an error message by the error which occurred latest and
	 * the station of argument. It finally throws the number and the message to higher application. <br>
	 * 
	 * @param iStation local station
	 * @throws JposException Failure or Jpos exception numbers and messages.
	 */
	private void checkError(int iStation) throws JposException {
		
		int[] lError = new int[1];
		String[] sMessage = new String[1];
		sMessage[0] = new String();

		int iCheckStatus = m_owner.m_ErrorCheck.checkError(iStation, lError, sMessage, 1);
		if (iCheckStatus != 0) {
			throw JposExceptionEx.getObject(iCheckStatus, lError[0], sMessage[0]);
		}
		else {
			// Since there is no error, it returns Failure.
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}
	}
	
	/**
	  * Judges if it is finished or not by OutputID normally. And if there is a error,
	  * it searches an exception number and an error message by the error which occurred latest and
	  * the station of argument. It finally throws the number and the message to higher application. 
	  * 
	  * @param iStation target station
	  * @throws JposException JposException because of time-out or occurrence of printer error
	  */
	 private void checkErrorForGSR(int iStation) throws JposException {
	 
	 	int[] lError = new int[1];
	 	String[] sMessage = new String[1];
	 	sMessage[0] = new String();
	 	int iCheckStatus = m_owner.m_ErrorCheck.checkError(iStation, lError, sMessage, 1);
	 	if (iCheckStatus != 0) {
	 		if ( lError[0] == 5001 ||
	 			 lError[0] == 5002 ||
	 			 lError[0] == 5003 ||
	 			 lError[0] == 5006) {
	 			throw JposExceptionEx.getObject(iCheckStatus, lError[0], sMessage[0]);
	 		}
	 		else {
	 			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1010,
	 				 "Operation could not be completed within the timeout period.");
	 		}
	 	}
	 	else {
	 		// Since there is no error, it returns Failure.
	 		throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
	 	}
	 }

	/**
	 * It converts OutputID into the rule which is used by the firmware, saves it in byte array and returns it.
	 * @param iOutputID value of OutputID managed in this class
	 * @return byte array which is converted from ID
	 */
	private byte[] convOutIDtoProID(int iOutputID) {
		
		int i1 = 0;
		int i2 = 0;
		int i3 = 0;
		int i4 = 0;
		
		byte[] convOutIDtoProID = {' ', ' ', ' ', ' '};
		
		// base-95 digits, each offset from the space character
		i1 = iOutputID % 95;
		i2 = (iOutputID / 95) % 95;
		i3 = (iOutputID / 95 / 95) % 95;
		i4 = (iOutputID / 95 / 95 / 95) % 95;
		
		convOutIDtoProID[3] += i1;
		convOutIDtoProID[2] += i2;
		convOutIDtoProID[1] += i3;
		convOutIDtoProID[0] += i4;
		
		return convOutIDtoProID;
	}
	
	public long getTimeout(){
		return m_lPrinttingTime;
	}
	
	/**
	 * Saves the instance of BasePrinterService class and sets the transmit base time.
	 * @param owner instance of BasePrinterService class
	 */
	public void init(BasePrinterService owner) {
		
		this.m_owner = owner;
		
		m_bInit = false;
		
		m_iLocalOutputID = 2;
		
		if (this.m_owner.m_iBaudRate > 0 && this.m_owner.m_iBaudRate < m_BaseTime.length) {
			m_iTransmitBaseTime = m_BaseTime[this.m_owner.m_iBaudRate];
			
		}
	}

	/**
	 * Inititialize Request
	 */
	public void initializePrinter() {
		
		m_bInit = true;
	}

	/**
	 * Saves the specified character string into character array, processes it and outputs it to the printer. <br>
	 * * Ptr.TRANSMIT_NORMAL <br>
	 * * Ptr.TRANSMIT_SENDOUTPUTID <br>
	 * * Ptr.TRANSMIT_RESPONSEGSR <br>
	 * * Ptr.TRANSMIT_RESPONSEID <br>
	 * 
	 * @param info class which stores some output information
	 * @param iTimeout timeout
	 * @return ID to judge if it is printed or not
	 * @throws JposException 
	 */
	public synchronized int output(OutputInfo info, boolean iTimeout, int iOutputID) throws JposException {
		
		ByteArray data = new ByteArray("");
		
		if (m_bInit) {
			if (info.getFlowControl() != 0) {
				data.append(m_owner.m_PrinterSetting.getCurrentSettingCommand(false));
				m_bMustSendRotate180 = true;
			}
		}
		else {
			if (m_bPowerOff) {
				m_bMustSendRotate180 = true;
			}
		}
		
		int iStation = info.getStation();
		int[] stationIndex = null;
		int iAryLength = 0;
		
		TransmitInfo[] startTransmitInfo = info.getStartTransmitInfo();
		
		byte[] sendData = info.getData();
		
		int iSwitchFlg = 0;
		
		int tmpStation = 0;
		
		int i = 0;
		
		if (iStation != 0 && startTransmitInfo != null) {
			
			ByteArray setCommand;
			
			int feedFlg = 0;
			
			iAryLength = startTransmitInfo.length;
			
			if (iStation == 3) {
				stationIndex = new int[2];
				stationIndex[0] = m_owner.m_PrinterSetting.getStationIndex(2);
				stationIndex[1] = m_owner.m_PrinterSetting.getStationIndex(1);
				
				if (m_owner.m_iCurrentStation != 2) {
					
					data.append(m_owner.m_StationSetting[stationIndex[0]].m_SetCmd.m_strSelectSheet);
				}
								
				if ( !m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[0]].getMustFeed()) {
					
					data.append(0x0A);
					
					if (m_owner.m_iStationType[stationIndex[0]] == 1) {
						data.append(m_owner.m_StationSetting[stationIndex[0]].m_SetCmd.getAlignmentCommand(0));
					}
				}
												
				if ( !m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[1]].getMustFeed()) {
					
					data.append(m_owner.m_StationSetting[stationIndex[1]].m_SetCmd.m_strSelectSheet);
					
					data.append(0x0A);
					
					if (m_owner.m_iStationType[stationIndex[1]] == 1) {
						data.append(m_owner.m_StationSetting[stationIndex[1]].m_SetCmd.getAlignmentCommand(0));
					}
					
					data.append(m_owner.m_StationSetting[stationIndex[0]].m_SetCmd.m_strSelectSheet);
					}
				
				feedFlg = 1;
			}
			else {
				stationIndex = new int[1];
				stationIndex[0] = m_owner.m_PrinterSetting.getStationIndex(info.getStation());
				
				if (m_owner.m_iCurrentStation != iStation) {
					
					if (iStation == 2 && m_owner.m_iCurrentStation == 1) {
						
						if ( !m_owner.m_PrinterTransInfo.m_TransmitInfo[1].getMustFeed()) {
							if (feedFlg == 0) {
								
								feedFlg = 1;
								
								data.append(0x0A);
								
								if (m_owner.m_iStationType[1] == 1) {
									data.append(m_owner.m_StationSetting[1].m_SetCmd.getAlignmentCommand(0));
								}
								iSwitchFlg = 1;
								tmpStation = 1;
							}
						}
					}
					else if (iStation == 1 && m_owner.m_iCurrentStation == 2) {
						if ( !m_owner.m_PrinterTransInfo.m_TransmitInfo[0].getMustFeed()) {
							if (feedFlg == 0) {
								
								feedFlg = 1;
								
								data.append(0x0A);
								if (m_owner.m_iStationType[0] == 1) {
									data.append(m_owner.m_StationSetting[0].m_SetCmd.getAlignmentCommand(0));
								}
												
								iSwitchFlg = 1;
								tmpStation = 0;
							}
						}
					}

					if (m_owner.m_StationSetting[stationIndex[0]].m_SetCmd.m_strSelectSheet != null) {
						data.append(m_owner.m_StationSetting[stationIndex[0]].m_SetCmd.m_strSelectSheet);
					}
				}
			}
			
			for (i = 0; i < iAryLength; i++) {
				boolean rotate = startTransmitInfo[i].getRotate180();
				
				int charSet = startTransmitInfo[i].getCharacterSet();
				int font = startTransmitInfo[i].getFont();
				boolean qualityFlg = startTransmitInfo[i].getLetterQuality();
				int iEffectNum = startTransmitInfo[i].getLineSpace();
				int iCharHight = startTransmitInfo[i].getCharHeight();

				if (startTransmitInfo[i].getMustFeed()) {
					
					if (m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[i]].getMustFeed() == false) {
						
						if (feedFlg == 0) {
							
							feedFlg = 1;
							
							data.append(0x0A);
							if (m_owner.m_iStationType[stationIndex[i]] == 1) {
								data.append(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.getAlignmentCommand(0));
							}
						}
					}
				}
				
				setCommand = new ByteArray();

				if (rotate != m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[i]].getRotate180() || m_bMustSendRotate180) {
					if (m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[i]].getMustFeed() == false) {
						if (feedFlg == 0) {
							data.append(0x0A);
							if (m_owner.m_iStationType[stationIndex[i]] == 1) {
								data.append(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.getAlignmentCommand(0));
							}
						}
					}
					
					if (rotate == true) {
						setCommand.append("");
					}
					else {
						setCommand.append("");
					}
				}
				
				if (charSet != m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[i]].getCharacterSet()) {
					setCommand.append(m_owner.m_PrinterSetting.getCharacterSetCommand());
				}
				
				if (font != m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[i]].getFont()) {
					setCommand.append(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.getFontCommand(font));
				}
					
				if (i == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality()) {
					if (qualityFlg != startTransmitInfo[0].getLetterQuality()) {
						setCommand.append(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.getLetterQualityCommand(qualityFlg));
					}
				}
				else {
					if (qualityFlg != m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[i]].getLetterQuality()) {
					    setCommand.append(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.getLetterQualityCommand(qualityFlg));
					}
				}

				if (iEffectNum != m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[i]].getLineSpace()) {
					setCommand.append(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.getLineSpaceCommand(iEffectNum * m_owner.m_StationSetting[stationIndex[i]].getVPich()));
				}
				
				if (i == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality()) {
					if (iCharHight != startTransmitInfo[0].getCharHeight()) {
						setCommand.append(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.getCharHeightCommand(iCharHight));
					}
				}
				else {
					if (iCharHight != m_owner.m_PrinterTransInfo.m_TransmitInfo[stationIndex[i]].getCharHeight()) {
					setCommand.append(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.getCharHeightCommand(iCharHight));
					}
				}
				
				if (setCommand.getBytes().length != 0) {
					if (i == 1) {
						if(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.m_strChangeSettigSheet != null) {
							setCommand.insert(0, m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.m_strChangeSettigSheet);
						}
						ByteArray sendDataArray = new ByteArray(sendData);
						int iPosRS = sendDataArray.indexOf(new ByteArray(""));
						if (iPosRS != -1) {
							sendDataArray.insert(iPosRS, setCommand);
						}
						sendData = sendDataArray.getBytes();
					}
					else {
						if(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.m_strChangeSettigSheet != null) {
							data.append(m_owner.m_StationSetting[stationIndex[i]].m_SetCmd.m_strChangeSettigSheet);
						}
						data.append(setCommand.getBytes());
					}
				}
			}
		}
		else {
			if (info.getStartTransmitInfo() != null) {
				if (m_owner.m_PrinterTransInfo.getMustFeed() == false) {
					data.append(0x0A);
				}
			}
		}
		
		data.append(sendData);
		
		if (info.getTransmitType() == 2) {
			data.append("");
			data.append(convOutIDtoProID(m_iLocalOutputID));
		}
		else if (info.getTransmitType() == 1) {
			data.append("");
		}
		
		long iTimeLimit = (long) m_iTransmitBaseTime * data.getBytes().length + (1000 + 4000 );
		
		if (m_iTransmitBaseTime < 20 && data.getBytes().length > 256) {
			iTimeLimit = 20L * data.getBytes().length + (1000 + 4000 );
		}
		
		m_lPrinttingTime = (long) m_iPrinttingBaseTime * data.getBytes().length + (1000 + 19000 );
		
		try {
			m_owner.m_TransmitResponse.resetGSRFlag();
			m_owner.m_BaseCommPort.writeData(m_owner, data.getBytes(), m_iLocalOutputID, info.getFlowControl(), info.getImmediate(), true);
			if( iStation == 4 ){
				m_owner.m_bPrintingSlip = true;
			}
		}
		catch (Exception e) {

			int[] lError = new int[1];
			
			String[] sMessage = new String[1];
			sMessage[0] = new String();
			
			int iCheckStatus = m_owner.m_ErrorCheck.checkError(iStation, lError, sMessage, 1);
			if (iCheckStatus != 0) {
				throw JposExceptionEx.getObject(iCheckStatus, lError[0], sMessage[0]);
			}
			else {
				throw new JposException(JposConst.JPOS_E_OFFLINE, "The printer is offline.");
			}
		}
		
		m_iLocalOutputID ++;
		
		try {
			
			if ( !waitFinishTransmit(m_iLocalOutputID - 1, iTimeLimit, !(info.getFlowControl() == 0))) {
				if (info.getTransmitType() == 1 &&
					(m_owner.m_iErrorOption & 1) == 1) {
					checkErrorForGSR(iStation);
				} else {
					checkError(iStation);
				}
			}
			
			if (info.getTransmitType() == 1) {
				
				if ( !waitGSRResponse(m_iLocalOutputID - 1, m_lPrinttingTime)) {
					
					if ((m_owner.m_iErrorOption & 1) == 1) {
						checkErrorForGSR(iStation);
					} else {
						checkError(iStation);
					}
				}
			}
			else if (info.getTransmitType() == 2) {
				if (iTimeout && !waitResponseID(m_iLocalOutputID - 1, m_lPrinttingTime)) {
					checkError(iStation);
				}
			}
			
		}
		catch (JposException e) {
			if (info.getTransmitType() != 2) {
				m_bMustSendRotate180 = true;
				m_bInit = true;
			}
			throw e;
		}
		
		if (info.getFlowControl() != 0) {
			
			m_bInit = false;
			
			if (iStation != 0 && startTransmitInfo != null) {
				m_bMustSendRotate180 = false;
			}
			
			m_bPowerOff = false;
		}
		
		if (iStation != 0 && info.getEndTransmitInfo() != null) {
			for (i = 0; i < iAryLength; i++) {
				
				info.getEndTransmitInfo()[i].setMustFeed(info.getHome());
				m_owner.setTransmitInfo(stationIndex[i], info.getEndTransmitInfo()[i]);
			}
		}
		else {
			if (info.getHome()) {
				m_owner.m_PrinterTransInfo.resetCursorPosition();
			}
		}
		
		if (iStation != 0) {
			
			if (iAryLength == 1) {
				m_owner.m_iCurrentStation = iStation;
			}
			else {
				m_owner.m_iCurrentStation = 1;
				
			}
			if (iSwitchFlg == 1) {
				m_owner.m_PrinterTransInfo.resetCursorPosition(tmpStation);
			}
		}
		
		if( iStation == 4 ){
			m_owner.m_bPrintingSlip = false;
		}
		return m_iLocalOutputID - 1;
	}

	/**
	 * It sets the instance attribute to true when power off.
	 */
	public void setPowerOff() {
		
		m_bPowerOff = true;
	}

	/**
	 * It waits until the printer completes printer of OutputID until the timeout time.
	 * @param iOutputID output ID
	 * @param lTimeout timeout value
	 * @return flag to judge if a printer is printed or not
	 */
	public boolean waitFinishTransmit(int iOutputID, long lTimeout, boolean seq) {
		
		m_iTransmitStatus = 0;
		
		int[] aiArgID = new int[1];
		
		aiArgID[0] = iOutputID;
		
		do {
			m_iTransmitStatus = m_owner.m_TransmitResponse.waitFinishTransmit(aiArgID, lTimeout);
		}
		while (m_iTransmitStatus != TransmitResponse.COMPLETE && m_iTransmitStatus != TransmitResponse.POWER_OFF_ON &&
			(m_iTransmitStatus != TransmitResponse.OUTPUT_ERROR || m_owner.getPortType() != 2) &&
			!seq);
		
		if (m_iTransmitStatus == TransmitResponse.COMPLETE) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * It waits until a printer sends GS r (= PTR_TRANSMIT_RESPONSEGSR) or timeout after sending a character string.
	 * @param iOutput2ID output ID
	 * @param lTimeout timeout value
	 * @return flag to judge if a printer has status or not
	 */
	public boolean waitGSRResponse(int iOutput2ID, long lTimeout) {
		
		int iResult2 = 0;
		
		int[] aiArgID2 = new int[1];
		
		aiArgID2[0] = iOutput2ID;
		
		iResult2 = m_owner.m_TransmitResponse.waitGSRResponse(aiArgID2, lTimeout);
		
		if (iResult2 == TransmitResponse.FINISH) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * It waits until a printer sends printer response = response by time-out after a character string is sent.
	 * @param iOutput2ID output ID
	 * @param lTimeout timeout value
	 * @return flag to judge if a printer has status or not
	 */
	public boolean waitResponseID(int iOutput2ID, long lTimeout) {
		
		int iResult2 = 0;
		
		int[] aiArgID2 = new int[1];
		
		aiArgID2[0] = iOutput2ID;
		
		iResult2 = m_owner.m_TransmitResponse.waitResponseID(aiArgID2, lTimeout);
		
		if (iResult2 == TransmitResponse.FINISH) {
			return true;
		}
		else {
			return false;
		}
	}
}
