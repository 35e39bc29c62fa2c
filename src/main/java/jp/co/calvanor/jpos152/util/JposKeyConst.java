package jp.co.calvanor.jpos152.util;

/**
 * ＪＰＯＳ設定キー定数。
 */
public interface JposKeyConst {

/* Category Class Name */

	String KEY_CASH = "CashDrawer";						// キャッシュドロア：キー
	/**
	 * These names must match the JposEntry category and key strings exactly, as comparisons are
	 * case-sensitive.
	 */
	String KEY_CHAN = "CashChanger";					// キャッシュチェンジャ：キー
	String KEY_COIN = "CoinDispenser";					// コイン・ディスペンサ：キー
	String KEY_TOT  = "HardTotals";						// ハードウェア合計器：キー
	String KEY_LOCK = "Keylock";						// キーロック：キー
	String KEY_DISP = "LineDisplay";					// ライン・ディスプレイ：キー
	String KEY_MICR = "MICR";							// MICR：キー
	String KEY_MSR  = "MSR";							// 磁気ストライプ・リーダ：キー
	String KEY_KBD  = "POSKeyboard";					// ＰＯＳキーボード：キー
	String KEY_PTR  = "POSPrinter";						// ＰＯＳプリンタ：キー
	String KEY_SCAL = "Scale";							// 計量器：キー
	String KEY_SCAN = "Scanner";						// バーコード・スキャナ：キー
	String KEY_SIG  = "SignatureCapture";				// サイン・キャプチャデバイス：キー
	String KEY_TONE = "ToneIndicator";					// トーン・インジケータ：キー
	String KEY_BB   = "BumpBar";						// Bump Bar：キー
	String KEY_FPTR = "FiscalPrinter";					// Fiscal Printer Service：キー
	String KEY_PPAD = "PINPad";							// ＰＩＮパッド
	String KEY_ROD  = "RemoteOrderDisplay";				// リモート・オーダ・ディスプレイ
	String KEY_CAT  = "CAT";							// CAT
	String KEY_PORT = "port";							// ポート
	
	/**
	 * Separator used to join key parts into one name.
	 */
	String KEY_SEPARATOR  = ".";						// 文字列の区切り文字
	
/* Service Class Property */

	String VAL_SERVICE    = "Service";
	String VAL_LOGDEVNAME = "LogicalDevice";
	String VAL_PHYDEVNAME = "PhysicalDevice";
	String VAL_LOGPORTNAME = "LogicalPortName";

/* Port Class Property */

	String VAL_PORTTYPE = "PortType";

/* Common Property(EPSONDriverEntry) */

	String VAL_USES = "Uses";
}
