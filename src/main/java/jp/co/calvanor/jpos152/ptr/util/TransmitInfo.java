package jp.co.calvanor.jpos152.ptr.util;

/**
 * 送信情報管理<br>
 * Transmission Information Management<br>
 */

public class TransmitInfo {


    /**
     * These field initializers repeat the constructor's assignments. Any default changed in one
     * place must be changed in the other too.
     */
    private boolean m_bMustFeed = false;            //フラッシュ時ラインフィードが必要か
    private boolean m_bRotate180 = false;           //180°回転の有無
    private int m_iCharacterSet = 0;            //文字セット
    private int m_iFont = 0;                    //フォント
    private boolean m_bLetterQuality = false;       //プリントクオリティー
    /**
     * The default line spacing is 30 dots, and the default character height below is 24 dots.
     */
    private int m_iLineSpace = 30;              //行間ドット数
    private int m_iCharHeight = 24;             //文字の高さ(ドット単位)【NOTICE】:JavaPOS UPOS:JPOS_PTR_CC_TWENTY_FOUR_DOT

    /**
     * コンストラクタ<br>
     * Constructor<br>
     */
    public TransmitInfo() {
        this.m_bMustFeed = false;
        this.m_bRotate180 = false;
        this.m_iCharacterSet = 0;
        this.m_iFont = 0;
        this.m_bLetterQuality = false;
        this.m_iLineSpace = 30;
        this.m_iCharHeight = 24;
    }

    /**
     * 文字の高さ(ドット単位)を返す。<br>
     * Returns the height of the character (in dots).<br>
     *
     * @return 文字の高さ(ドット単位)/ Character height (dot units)
     */
    public int getCharHeight() {
        return this.m_iCharHeight;
    }

    /**
     * 文字セットを返す。<br>
     * Returns the character set.<br>
     *
     * @return 文字セット/ Character set
     */
    public int getCharacterSet() {
        return this.m_iCharacterSet;
    }

    /**
     * フォント種類を返す。<br>
     * Returns the font type.<br>
     *
     * @return フォント種類/ Font type
     */
    public int getFont() {
        return this.m_iFont;
    }

    /**
     * プリントクオリティーを返す。<br>
     * Return the print quality.<br>
     *
     * @return プリントクオリティー/ Print Quality
     */
    public boolean getLetterQuality() {
        return this.m_bLetterQuality;
    }

    /**
     * 行間ドット数を返す。<br>
     * Returns the number of dots between lines.<br>
     *
     * @return 行間ドット数/ Number of dots between lines
     */
    public int getLineSpace() {
        return this.m_iLineSpace;
    }

    /**
     * フラッシュ時ラインフィードが必要か返す。<br>
     * Returns whether this machine requires a line feed when flashing.<br>
     *
     * @return フラッシュ時ラインフィードが必要か/ Required line feed when flashing
     */
    public boolean getMustFeed() {
        return this.m_bMustFeed;
    }

    /**
     * 180度回転の有無を返す。<br>
     * Returns whether 180-degree rotation is performed.<br>
     *
     * @return 180度回転の有無/ 180 degree rotation
     */
    public boolean getRotate180() {
        return this.m_bRotate180;
    }

    /**
     * 文字の高さ(ドット単位)を設定する。<br>
     * Sets the height of the character (in dots).<br>
     *
     * @param Value （private iCharHeight）/ (private iCharHeight)
     */
    public void setCharHeight(int Value) {
        this.m_iCharHeight = Value;
    }

    /**
     * 文字セットを設定する。<br>
     * Sets the character set.<br>
     *
     * @param Value （enum m_iCharacterSet）/ (enum m_iCharacterSet)
     */
    public void setCharacterSet(int Value) {
        // The value is stored as given. No range check is made against any character set list.
        this.m_iCharacterSet = Value;
    }

    /**
     * フォント種類を設定する。<br>
     * Sets the font type.<br>
     *
     * @param Value （enum m_iFont）/ (enum m_iFont)
     */
    public void setFont(int Value) {
        // The font number is stored as given, with no validation.
        this.m_iFont = Value;
    }

    /**
     * プリントクオリティーを設定する。<br>
     * Set print quality.<br>
     *
     * @param Value （private boolean m_bLetterQuality）/ (private boolean m_bLetterQuality)
     */
    public void setLetterQuality(boolean Value) {
        this.m_bLetterQuality = Value;
    }

    /**
     * 行間ドット数を設定する。<br>
     * Set the number of dots between lines.<br>
     *
     * @param Value （private iLineSpace）/ (private iLineSpace)
     */
    public void setLineSpace(int Value) {
        this.m_iLineSpace = Value;
    }

    /**
     * フラッシュ時ラインフィードが必要か設定する。<br>
     * Set whether a line feed is required when flashing.<br>
     *
     * @param Value （private bMustFeed）/ (private bMustFeed)
     */
    public void setMustFeed(boolean Value) {
        this.m_bMustFeed = Value;
    }

    /**
     * 180度回転の有無を設定する。<br>
     * Set the presence or absence of 180-degree rotation.<br>
     *
     * @param Value （private bRotate180）/ (private bRotate180)
     */
    public void setRotate180(boolean Value) {
        this.m_bRotate180 = Value;
    }
}
