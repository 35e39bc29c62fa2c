package jp.co.calvanor.jpos152.ptr.util;

/**
 * ステーション情報管理クラス
 * <br>
 * Station Info Management Class
 * <br>
 */
public class StationSetting {
    private int m_iVerticalDPI;
    private int m_iHorizonDPI;
    private int m_iVerticalPICH;
    private int m_iHorizonPICH;
    private int m_iCurrentCharWidth;    //  Current Character Width
    private int m_iCurrentCharHeight;   //【NOTICE】:JavaPOS UPOS:JPOS_PTR_CC_TWENTY_FOUR_DOT
    private int m_iLineWidth;           //  Line Width
    private int m_iLineSpace;
    private int m_iDefaultLineSpace;
    private int m_iPageModeWidth;
    private int m_iBaseLine;
    private int m_iDoubleCurrentCharWidth;      //  Current Character Width
    private int m_iDoubleCurrentCharHeight;     //  Current Character Height
    private int m_iDoubleBaseLine;
    private int m_iLineChars = 0;       //Current Settings
    private boolean m_bLetterQuality = false;

    private int m_iPaperSize = 0;
    private boolean m_bSupport2Color = false;       //Availbility of 2-Color
    //ROTATE 90 capability
    private boolean m_bCapSidewayCharPrint = false;
    private boolean m_bCapSidewayBarCodePrint = false;
    private boolean m_bCapSidewayImagePrint = false;
    //ROTATE 180 capability
    private boolean m_bCapRotate180CharPrint = false;
    private boolean m_bCapRotate180BarCodePrint = false;
    private boolean m_bCapRotate180ImagePrint = false;

    private boolean m_bCanCR = false;

    private int m_iStation = 0;

    /**
     * This field is public and may be null. getCurrentSettingCommand, reset and resetAll guard
     * against null, but setLineChars does not.
     */
    public SettingCommand m_SetCmd = null;

    /**
     * コンストラクタ<br>
     * Constructor<br>
     *
     * @param Station PTR_S_*<br> 定数を指定する<br>
     * Station ID "Specify PTR_S_* constant."<br>
     */
    public StationSetting(int Station) {
        //ステーション毎にコマンドを保持する。
        //Holds the command per station.
        m_SetCmd = new SettingCommand(Station);
        m_iStation = Station;
    }

    /**
     * 2色印字の有無を取得<br>
     * Acquire with or without Bicolor Printing<br>
     *
     * @return boolean  2色印字の有無/with or without Bicolor Printing
     */
    public boolean get2Color() {
        return this.m_bSupport2Color;
    }

    /**
     * ベースラインドット値を取得<br>
     * Acquires Base Line Dot Value.<br>
     *
     * @return int ベースラインドット値/Base Line Dot Value<br>
     */
    public int getBaseLineDot() {
        return m_iBaseLine;
    }

    /**
     * 改行の可否を取得<br>
     * Acquires Line Break Availability<br>
     *
     * @return boolean 改行の可否/Line Break Availability<br>
     */
    public boolean getCanCR() {
        return this.m_bCanCR;
    }

    /**
     * 文字の180°回転対応を取得<br>
     * Acquires support for 180 degrees turn for characters<br>
     *
     * @return boolean  文字の180°回転対応/Support for 180 degrees turn for characters<br>
     */
    public boolean getCapRotate180CharPrint() {
        return this.m_bCapRotate180CharPrint;
    }

    /**
     * バーコードの横方向(90°回転)印字対応を取得<br>
     * Get horizontal (90-degree rotation) printing support for bar codes<br>
     *
     * @return boolean  バーコードの横方向(90°回転)印字対応/Horizontal (90-degree rotation) printing support for bar codes<br>
     */
    public boolean getCapSidewayBarCodePrint() {
        return (this.m_bCapSidewayBarCodePrint);
    }

    /**
     * 文字の横方向(90°回転)印字対応を取得<br>
     * Get horizontal (90-degree rotation) printing support for characters<br>
     *
     * @return boolean  文字の横方向(90°回転)印字対応/Horizontal (90-degree rotation) printing support for characters<br>
     */
    public boolean getCapSidewayCharPrint() {
        return (this.m_bCapSidewayCharPrint);
    }

    /**
     * 画像の横方向(90°回転)印字対応を取得<br>
     * Get support for horizontal (90-degree rotation) printing of images<br>
     *
     * @return boolean  画像の横方向(90°回転)印字対応/Supportance for horizontal (90-degree rotation) printing of images<br>
     */
    public boolean getCapSidewayImagePrint() {
        return (this.m_bCapSidewayImagePrint);
    }

    /**
     * 印字文字の高さ(ドット単位)を取得<br>
     * Return the height (dot unit) of print characters<br>
     *
     * @return int 文字の高さ/Character height<br>
     */
    public int getCharHeight() {
        return m_iCurrentCharHeight;
    }

    /**
     * 印字文字の幅(ドット単位)を取得<br>
     * Get the character width for printing (in dot units)<br>
     *
     * @return int 文字の幅/Character width<br>
     */
    public int getCharWidth() {
        return m_iCurrentCharWidth;
    }

    /**
     * 現在印字文字設定コマンドを取得<br>
     * Get the current print character setting command<br>
     *
     * @return byte[] 印字文字設定コマンド/Print Character Setting Command<br>
     */
    public byte[] getCurrentSettingCommand() {
        // An empty array, not null, is returned when there is no SettingCommand, so callers can
        // append the result without checking for null.
        byte[] Arr = new byte[0];
        if (m_SetCmd != null) {
            // The line spacing is passed to SettingCommand multiplied by the vertical pitch, so
            // the value sent is in the pitch's units; for example, a spacing of 30 with a pitch of
            // 2 becomes 60. If setDPIInfomation has not been called, the pitch is still 0 and the
            // product is always 0.
            Arr = m_SetCmd.getCurrentSettingCommand(m_iLineSpace * m_iVerticalPICH, m_iCurrentCharHeight, m_bLetterQuality, m_iLineChars);
        }
        return Arr;
    }

    /**
     * ベースラインドット値(倍角時)を取得<br>
     * Obtain base line dot value (double width)<br>
     *
     * @return int ベースラインドット値(倍角時)/Base Line Dot Value (Twice the angle)<br>
     */
    public int getDoubleBaseLineDot() {
        return m_iDoubleBaseLine;
    }

    /**
     * 印字文字の倍角時の文字の高さ(ドット単位)を取得<br>
     * Gets the character's height (dot unit) when printing characters are doubled<br>
     *
     * @return 文字の高さ/Character height<br>
     */
    public int getDoubleCharHeight() {
        return m_iDoubleCurrentCharHeight;
    }

    /**
     * 印字文字の倍角時の文字の幅(ドット単位)を取得<br>
     * Get the character width (in dot units) when the characters to be printed are doubled<br>
     *
     * @return 文字の幅/Character width<br>
     */
    public int getDoubleCharWidth() {
        return m_iDoubleCurrentCharWidth;
    }

    /**
     * H方向のDPI値を取得<br>
     * Get H-direction DPI value<br>
     *
     * @return int H方向のDPI値/H-Direction DPI Value<br>
     */
    public int getHDPI() {
        return m_iHorizonDPI;
    }

    /**
     * H方向のピッチを取得<br>
     * Get H-direction pitch<br>
     *
     * @return int H方向のピッチ/H-Direction pitch<br>
     */
    public int getHPich() {
        return m_iHorizonPICH;
    }

    /**
     * 行間の高さを取得<br>
     * Gets the height between rows<br>
     *
     * @return 行間の高さ/Line height<br>
     */
    public int getLineSpace() {
        return m_iLineSpace;
    }

    /**
     * 行の幅を取得<br>
     * Gets the width of the line<br>
     *
     * @return 行の幅/Line width<br>
     */
    public int getLineWidth() {
        return m_iLineWidth;
    }

    /**
     * ページモードの幅を取得<br>
     * Gets the page mode width<br>
     *
     * @return ページモードの幅/Page mode width<br>
     */
    public int getPageModeWidth() {
        return m_iPageModeWidth;
    }

    public int getPaperSize() {
        return m_iPaperSize;
    }

    /**
     * バーコードの180°回転対応を取得<br>
     * Supports for 180 degrees turn for bar codes<br>
     *
     * @return boolean  バーコードの180°回転対応/Supports for 180 degrees turn for bar codes<br>
     */
    public boolean getRotate180BarCodePrint() {
        return (this.m_bCapRotate180BarCodePrint);
    }

    /**
     * 画像の180°回転対応を取得<br>
     * Supports for 180 degrees turn for images<br>
     *
     * @return boolean  画像の180°回転対応/Supports for 180 degrees turn for images<br>
     */
    public boolean getRotate180ImagePrint() {
        return (this.m_bCapRotate180ImagePrint);
    }

    /**
     * ステーションを取得<br>
     * Acquire Stations<br>
     *
     * @return int ステーションID/Station ID<br>
     */
    public int getStation() {
        return m_iStation;
    }

    /**
     * V方向のDPI値を取得<br>
     * Get V-direction DPI value<br>
     *
     * @return int V方向のDPI値/V-Direction DPI Value<br>
     */
    public int getVDPI() {
        return m_iVerticalDPI;
    }

    /**
     * V方向のピッチを取得<br>
     * Get V-direction pitch<br>
     *
     * @return int V方向のピッチ/V-Direction pitch<br>
     */
    public int getVPich() {
        return m_iVerticalPICH;
    }

    /**
     * 設定情報にリセットコマンド送信<br>
     * Reset Command Transmission to Setting Information<br>
     */
    public void reset() {
        if (m_SetCmd != null)
            m_SetCmd.reset();
    }

    /**
     * 全ての設定情報を、デフォルト値に戻す<br>
     * Return All Settings to Default Values<br>
     */
    public void resetAll() {
        // A line-chars value of 0 is the unset state, the same as the initial field value, and it
        // is passed to SettingCommand in that form.
        m_iLineChars = 0;
        // Line spacing goes back to the height last given to setLineInfomation, not to a fixed
        // value. Until that call, the height is 0.
        m_iLineSpace = m_iDefaultLineSpace;
        m_bLetterQuality = false;
        if (m_SetCmd != null)
            m_SetCmd.resetAll();
    }

    /**
     * 2色印字有無を設定<br>
     * Set up the presence or absence of two-color printing<br>
     *
     * @param Value boolean  2色印字の有無/With or without Bicolor Printing<br>
     */
    public void set2Color(boolean Value) {
        this.m_bSupport2Color = Value;
    }

    /**
     * 改行の可否を設定<br>
     * Allows Line Breaking<br>
     *
     * @param Value boolean  可否/availability<br>
     */
    public void setCanCR(boolean Value) {
        this.m_bCanCR = Value;
    }

    /**
     * 印字文字の高さ(ドット単位)を設定<br>
     * Set the height of the print characters (in dot units)<br>
     *
     * @param Value int 印字文字の高さ/Print Character Height<br>
     */
    public void setCharHeight(int Value) {
        m_iCurrentCharHeight = Value;
    }

    /**
     * 印字文字の情報を設定<br>
     * Set the print character information<br>
     *
     * @param Width    印字文字の幅/Print Character Width<br>
     * @param Height   印字文字の高さ/Print Character Height<br>
     * @param BaseLine ベースラインドットの値/Baseline Dot Value<br>
     */
    public void setCharcterInfomation(int Width, int Height, int BaseLine) {
        // The width, height and baseline are replaced together, so the three always describe the
        // same font. setCharHeight can later change only the height.
        m_iCurrentCharWidth = Width;
        m_iCurrentCharHeight = Height;
        m_iBaseLine = BaseLine;
    }

    /**
     * ドットのインチあたりのDPI情報を設定<br>
     * Set DPI information per inch of dot<br>
     *
     * @param VDPI   ドットのインチあたりのDPI情報/DPI information per inch of dot<br>
     * @param HDPI   ドットのインチあたりのDPI情報/DPI information per inch of dot<br>
     * @param VPitch Vpich<br>
     * @param HPitch Hpich<br>
     */
    public void setDPIInfomation(int VDPI, int HDPI, int VPitch, int HPitch) {
        // These values are stored without checking. The vertical pitch is used as a multiplier in
        // getCurrentSettingCommand.
        m_iVerticalDPI = VDPI;
        m_iHorizonDPI = HDPI;
        m_iVerticalPICH = VPitch;
        m_iHorizonPICH = HPitch;
    }

    /**
     * 印字文字の倍角時の情報を設定する<br>
     * Set the information for double-angle printing characters<br>
     *
     * @param Width    文字の幅/Character width<br>
     * @param Height   文字の高さ/Character height<br>
     * @param BaseLine ベースラインドットの値/Baseline Dot Value<br>
     */
    public void setDoubleCharcterInfomation(int Width, int Height, int BaseLine) {
        m_iDoubleCurrentCharWidth = Width;
        m_iDoubleCurrentCharHeight = Height;
        m_iDoubleBaseLine = BaseLine;
    }

    /**
     * 印字品質を設定<br>
     * Setting Print Quality<br>
     *
     * @param Value boolean 印字品質/Print quality<br>
     */
    public void setLetterQuality(boolean Value) {
        m_bLetterQuality = Value;
    }

    /**
     * 行の文字数を設定する<br>
     * Set the number of characters in a line<br>
     *
     * @param Value int 文字数/Number of characters<br>
     */
    public void setLineChars(int Value) {
        m_iLineChars = Value;
        // Unlike reset and resetAll, this line does not check m_SetCmd for null, so it throws if
        // the field was cleared from outside. The array returned by getFontCommand is discarded
        // here; only the call itself is made.
        m_SetCmd.getFontCommand(m_iLineChars);

    }

    /**
     * 行の情報を設定<br>
     * Setting Line Information<br>
     *
     * @param LineWidth     行の幅（ドット単位）/Line width (in dot units)<br>
     * @param LineHeight    1行の高さ(ドット単位)/Height of one line (dot unit)<br>
     * @param PageModeWidth ページモードの幅(ドット単位)/Page mode width (dot unit)<br>
     */
    public void setLineInfomation(int LineWidth, int LineHeight, int PageModeWidth) {
        m_iLineWidth = LineWidth;
        m_iLineSpace = LineHeight;
        // The line height is kept twice: the working copy can be changed by setLineSpace, while
        // the default copy is what resetAll restores.
        m_iDefaultLineSpace = LineHeight;
        m_iPageModeWidth = PageModeWidth;
    }

    /**
     * 行間の高さを設定<br>
     * Adjust line spacing<br>
     *
     * @param Value int 行間の高さ/Spacing between rows<br>
     */
    public void setLineSpace(int Value) {
        m_iLineSpace = Value;
    }

    /**
     * 用紙幅を設定<br>
     * Paper width setting<br>
     *
     * @param Value PAPERSIZE_*<br> 定数を指定する<br>
     *              PAPERSIZE_* constant is specified<br>
     */
    public void setPaperSize(int Value) {
        m_iPaperSize = Value;
    }

    /**
     * 文字可・バーコード可・画像可の180°回転対応を設定<br>
     * Supports 180 degrees rotation for letters, barcodes, and images.<br>
     *
     * @param Char      文字の180°回転対応/180 degrees rotation of characters<br>
     * @param BarCode   バーコードの180°回転対応/Supports for 180 degrees turn for bar codes<br>
     * @param UnderLine 画像の180°回転対応/Supports for 180 degrees turn for images<br>
     */
    public void setRotate180Infomation(boolean Char, boolean BarCode, boolean UnderLine) {
        // The third argument is stored as the image capability, even though the parameter is named
        // UnderLine.
        m_bCapRotate180CharPrint = Char;
        m_bCapRotate180BarCodePrint = BarCode;
        m_bCapRotate180ImagePrint = UnderLine;
    }

    /**
     * 文字可・バーコード可・画像可の90°回転対応を設定<br>
     * Supports 90 degrees rotation for letters, barcodes, and images.<br>
     *
     * @param Char      文字の90°回転対応/Supports for 90 degrees turn for characters<br>
     * @param BarCode   バーコードの90°回転対応/Supports for 90 degrees turn for bar codes<br>
     * @param UnderLine 画像の90°回転対応/Supports for 90 degrees turn for images<br>
     */
    public void setSidewayInfomation(boolean Char, boolean BarCode, boolean UnderLine) {
        // As in setRotate180Infomation, the third argument becomes the image capability.
        m_bCapSidewayCharPrint = Char;
        m_bCapSidewayBarCodePrint = BarCode;
        m_bCapSidewayImagePrint = UnderLine;
    }

}
