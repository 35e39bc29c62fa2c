package jp.co.calvanor.jpos152.ptr;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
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
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService15;

public abstract class BasePrinterService
    extends CommonService
    implements POSPrinterService15, JposConst, POSPrinterConst, EpsonExtendedConst,
                            PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener,
                            PowerStatusListener, InitDataListener, CommPtrConst, CommConst {

    // 入力データの制御を行うオブジェクト
    protected InputControl m_InputControl;
    // 送信データの制御を行うオブジェクト
    protected OutputToPrinter m_OutputData;

    protected ClearBufferThread m_ClearBufferThread = null;

    protected IComm m_BaseCommPort;

    // PortName プロパティ
    protected String m_strPortName = null;
    // BaudRate プロパティ(シリアル用)
    protected int m_iBaudRate = -1;

    // U375互換プロパティ(true = U375互換)
    protected boolean m_bU375Compatible = false;

    // ErrorOption プロパティ
    protected int m_iErrorOption = 1;

    // ReverseEject プロパティ
    protected boolean m_bReverseEject = false;

    // TwoByteCharacter プロパティ
    protected int m_iKanjiType = 0;

    // TwoColor プロパティ
    protected boolean m_b2Color = false;

    // PaperSize プロパティ
    protected int m_iPaperSize = 0;

    // InputWait プロパティ
    protected boolean m_bInputWait = true;

    // InterCharacter プロパティ(true = International)
    protected boolean m_bInterCharacter = false;

    // BufferSize プロパティ
    protected int m_iPendingSize = 2;

    // Smooth プロパティ(true = Smooth)
    protected boolean m_bSmooth = false;

    // UsedNewImage プロパティ
    protected boolean m_bUsedNewImageCommand = true;

    // ChangeLQ プロパティ
    protected boolean m_bLQ = true;

    // RasterLength  プロパティ
    protected int m_iRasterLength = 0;

    // ProxyServer プロパティ
    protected String m_strProxyServer = "";
    // ProxyPort プロパティ
    protected String m_strProxyPort = "";
    // UserName プロパティ
    protected String m_strUserName = "";
    // Password プロパティ
    protected String m_strPassword = "";

    protected int m_iCurrentStation;
    protected int[] m_iCharFontType = new int[3];
    protected int m_iPtrStations;
    protected StationSetting[] m_StationSetting = {null, null, null};
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();
    protected PrinterInfo m_PrinterInfo;

    protected BasePrinterCondition m_ErrorCheck = null;

    // プリンタステーション
    protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();

    // プリンタ転送方式情報
    protected int m_iTransmitType = 0;

    // デバイス占有の確認
    protected static Vector[] ms_vClaimed = { new Vector(0),
                                              new Vector(0),
                                              new Vector(0),
                                              new Vector(0) };

    protected boolean    m_bOnMechanical = false;
    protected boolean    m_bOnCutter = false;

    protected boolean    m_bCapConcurrentJrnRec = false;
    protected boolean    m_bCapConcurrentJrnSlp = false;
    protected boolean    m_bCapConcurrentRecSlp = false;
    protected boolean    m_bCapRecLeft90 = false;
    protected boolean    m_bCapRecRight90 = false;
    protected boolean    m_bCapRecRotate180 = false;
    protected boolean    m_bCapSlpLeft90 = false;
    protected boolean    m_bCapSlpRight90 = false;
    protected boolean    m_bCapSlpRotate180 = false;
    protected boolean    m_bAsyncMode = false;

    protected int        m_iCharacterSet = 0;
    protected int        m_iMapMode = 0;

    // ステーション毎のフォントやサイズまたは送りピッチなどを設定するもの
    protected int[] m_iLineHeight = new int[3];
    protected int[] m_iLineSpacing = new int[3];
    protected boolean[] m_bLetterQuality = new boolean[3];

    protected int m_iRecLinesToPaperCut = 0;
    protected int m_iSlpPrintSide = 0;
    protected int m_iCodePage = 0;

    protected int[] m_iStationType = new int[3];
    protected ICreateTransData[] m_TransData = new ICreateTransData[3];
    protected CreateRotateData[] m_RotateData = new CreateRotateData[3];
    protected int[] m_iRotateMode = { PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL };
    protected boolean[] m_bSetRotateData = new boolean[3];

    // RotatePrint で保持しておく transmitinfo
    protected TransmitInfo[] m_StartRotateTransmitInfo = {null, null, null};

    // USB用 SendBufferData強制クリア
    protected boolean m_bSendBufferClearForUSB = false;

    protected boolean m_bRxTxBug = false;

    protected volatile boolean m_bPrintingSlip = false;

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
        else{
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

}
