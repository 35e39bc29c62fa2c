package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.ColumnBitmapFor2Color;
import jp.co.calvanor.jpos152.ptr.util.CreateBarCode;
import jp.co.calvanor.jpos152.ptr.util.CreateBarCodeMAXI;
import jp.co.calvanor.jpos152.ptr.util.CreateBarCodePDF;
import jp.co.calvanor.jpos152.ptr.util.CreateBarCodeQR;
import jp.co.calvanor.jpos152.ptr.util.ICreate2DimensionalBarCode;
import jp.co.calvanor.jpos152.ptr.util.ICreateBarCode;
import jp.co.calvanor.jpos152.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos152.ptr.util.ImageData;
import jp.co.calvanor.jpos152.ptr.util.NormalBitmap;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.ptr.util.RasterBitmap;
import jp.co.calvanor.jpos152.ptr.util.RasterBitmapFor2Color;
import jp.co.calvanor.jpos152.ptr.util.RasterBitmapForVariable;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService15;

public abstract class BasePrinterService 
	extends CommonService
	implements POSPrinterService15, JposConst, POSPrinterConst, EpsonExtendedConst,
	PrinterInputListener, OutputEmptyListener, OutputErrorListener,
	LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst, CommConst
{

//--- Member variables

    /**
     * Letter quality is taken from the image data
     */
    protected boolean m_bLQ = true;

    /**
     * Raster length limit for two color raster bitmaps
     */
    protected int m_iRasterLength = 0;

    /**
     * The current station
     */
    protected int m_iCurrentStation;

    /**
     * The char font type of each station
     */
    protected int[] m_iCharFontType = new int[3];

    /**
     * The station setting of job and condition.
     */
    protected StationSetting[] m_StationSetting =  { null,  null,  null };

    /**
     * The printer setting
     */
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();

    /**
     * The error check object
     */
    protected BasePrinterCondition m_ErrorCheck = null;

    /**
     * Transmission type
     */
    protected int m_iTransmitType = 0;

    /**
     * AynscMode flag
     */
    protected boolean m_bAsyncMode = false;

    /**
     * CharMapMode
     */
	protected int m_iMapMode = 0;

    /**
     * Special mode flags
     */
	protected int m_iRotateSpecial = 0;

    /**
     * Letter Quality Mode : flag
     */
    protected boolean[] m_bLetterQuality = new boolean[3];

    /**
     * Sideways print size
     */
    protected int m_iRecSidewaysMaxChars;

    /**
     * Receipt lines to paper cut
     */
	protected int m_iRecLinesToPaperCut = 0;

    /**
     * Slip print side
     */
    protected int m_iSlpPrintSide = 0;

    /**
     * Slip selected flag
     */
    protected boolean m_bOnSelectSlp = false;

    /**
     * Slip printing now flag
     */
    protected boolean m_bOnSlpPrint = false;

    /**
     * Power off flg
     */
    protected boolean m_bPowerOff = false;

    /**
     * user's code page id
     */
	protected int m_iCodePage = 0;

    /**
     * Station type
     */
    protected int[] m_iStationType = new int[3];

    /**
     * Transaction data[property & conditions] 
     */
	protected ICreateTransData[] m_TransData = {null,null,null};

    /**
     * Transaction mode flg.
     */
	protected boolean[] m_bTransactionMode = new boolean[3];

    /**
     * Stack flg
     */
	protected boolean[] m_bSetTransactionData = new boolean[3];

    /**
     * Code128 Type
     */
    protected int m_iCode128Type = 0;

    /**
     * Bar Code Data
     */
    protected byte[] m_baBarCodeData = new byte[0];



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

}
