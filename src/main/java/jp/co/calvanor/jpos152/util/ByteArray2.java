/*
 * Holds a growing byte sequence as a Vector of byte[] chunks, one per append, with length kept as
 * the running total so appends never copy existing data. Every read, write and insert walks the
 * chunks from the front, summing chunk sizes until it reaches the chunk that holds the wanted
 * position. Characters and strings become bytes through a static table of charset names indexed by
 * m_CodePage. changeCodePageString adjusts that table once per JVM from the OS name and Java
 * version, and both the constructors and getCodePageString run it before use.
 */
package jp.co.calvanor.jpos152.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * バイト配列クラス（サイズが定まった配列用、アクセス時の負荷に比べ、動的に拡張していくためのコストが低い）。
 */
public class ByteArray2 {
	// コードページ。
	// シングルバイト系文字コードページ。
	public static final int CODE437 = 0;
	public static final int CODE850 = 1;
	public static final int CODE858 = 2;
	public static final int CODE860 = 3;
	public static final int CODE863 = 4;
	public static final int CODE865 = 5;
	public static final int CODE852 = 9;
	public static final int CODE866 = 10;
	public static final int CODE1252 = 11;
	// マルチバイト系文字コードページ。
	public static final int CODE932 = 6;
	public static final int CODE936 = 7;
	public static final int CODE950 = 8;
	// 内部データ管理用。
	Vector byteArray = new Vector();	// バイトデータ管理領域。
	// コードページテーブル。
	private static String[] codePageString;
	static {
		// Sized 12 so that indexes 0 through 11 each have a slot; the code constants are not in
		// numeric order but fill every slot exactly once.
		codePageString = new String[12];
		codePageString[CODE437] = "Cp437";
		codePageString[CODE850] = "Cp850";
		codePageString[CODE858] = "Cp858";
		codePageString[CODE860] = "Cp860";
		codePageString[CODE863] = "Cp863";
		codePageString[CODE865] = "Cp865";
		codePageString[CODE852] = "Cp852";
		codePageString[CODE866] = "Cp866";
		codePageString[CODE1252] = "Cp1252";
		// These three multi-byte entries are the only ones changeCodePageString may replace, and
		// that change is shared by every instance and by ByteArrayForDisplay through
		// getCodePageString.
		codePageString[CODE932] = "MS932";
		codePageString[CODE936] = "GBK";
		codePageString[CODE950] = "MS950";
	}
	// コードページ操作用。
	private static String jdkVersion = "";	// Jvm Version。
	private static String osName = "";		// ＯＳ。

	/**
	 * Index into codePageString used by the char and String overloads; the default 6 selects
	 * CODE932, and values outside 0 to 11 make those overloads throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public int m_CodePage = 6;	// コードページ格納領域。

	/**
	 * Sum of all chunk lengths; every append and insert must add to it, because getBytes sizes its
	 * result from this value.
	 */
	private int length = 0;	// 現在の格納時のバイト配列サイズ格納領域。
	private int maxLength;

	/**
	 * コンストラクタ。
	 */
	public ByteArray2() {
		// ＯＳ、ＪＶＭのバージョンを取得。
		changeCodePageString();
	}
	/**
	 * コンストラクタ。初期化を行うバイトを指定する。
	 * @param value 初期値
	 */
	public ByteArray2(byte value) {
		this();
		append(value);
	}
	/**
	 * コンストラクタ。初期化を行う文字を指定する。
	 * @param value 初期値
	 */
	public ByteArray2(char value) {
		this();
		append(value);
	}
	/**
	 * コンストラクタ。初期化を行う値を指定する。
	 * @param value 初期値
	 */
	public ByteArray2(int value) {
		this();
		append(value);
	}
	/**
	 * コンストラクタ。初期化を行う文字列を指定する。
	 * @param str 初期値
	 */
	public ByteArray2(String str) {
		// Calling this() first makes sure the code-page table is adjusted before the string is
		// encoded.
		this();
		append(str);
	}
	/**
	 * コンストラクタ。初期化を行うByteArrayを指定する。
	 * @param array 初期値
	 */
	public ByteArray2(ByteArray array) {
		this();
		append(array);
	}
	/**
	 * コンストラクタ。初期化を行うバイト配列を指定する。
	 * @param data 初期値
	 */
	public ByteArray2(byte[] data) {
		this();
		append(data);
	}

	/**
	 * １バイトを配列の末尾に追加する。
	 * @param value 追加するバイト
	 */
	public void append(byte value) {
		// Stored as its own one-byte chunk, so n single-byte appends make n chunks, and later
		// lookups walk all of them.
		byte[] element = new byte[1];
		element[0] = value;
		byteArray.addElement(element);
		length++;	// カウンタを１つ加算。

		return;
	}
	public void append(char value){

		char[] temp = new char[1];
		temp[0] = value;
		String tempString = new String(temp);
		byte[] tempByte = {};
		try {
			// Encodes with the charset name for m_CodePage, so one char may give several bytes on
			// the multi-byte pages; if the JVM lacks that charset, the platform default encoding
			// is used instead.
			tempByte = tempString.getBytes(codePageString[m_CodePage]);
			append(tempByte);
		} catch (UnsupportedEncodingException err) {
			tempByte = tempString.getBytes();
			append(tempByte);
		}

		return;
	}
	/**
	 * １バイトをＩＮＴ型で指定して、配列の末尾に追加する。
	 * @param value 追加するバイト
	 */
	public void append(int value) {
		byte writeByte;

		// Values above 255 are dropped without notice; 128 to 255 become the same bit pattern as a
		// signed byte, e.g. 200 - 256 = -56, which is 0xC8.
		if (value > 255) {
			return;
		}else if (value > 127) {	// -128 ～ -1を１バイト符号で表現。
			value = value - 256;
		}
		writeByte = (byte)value;
				
		append(writeByte);	// バイトデータとして追加。

		return;
	}
	/**
	 * 文字列を配列の末尾に追加する。
	 * @param str 追加する文字列
	 */
	public void append(String str) {
		byte[] tempByte = {};

		try {
			tempByte = str.getBytes(codePageString[m_CodePage]);
			append(tempByte);
		} catch (UnsupportedEncodingException err){
			tempByte = str.getBytes();
			append(tempByte);
		}

		return;
	}
	/**
	 * バイト配列を配列の末尾に追加する。
	 * @param array 追加するバイト配列
	 */
	public void append(ByteArray array) {
		append(array.getBytes());
		return;
	}
	/**
	 * バイト配列を配列の末尾に追加する。
	 * @param data 追加するバイト配列
	 */
	public void append(byte[] data) {
		// The caller's array is stored as the chunk itself, so later writes to it, or setAt on
		// this object, are seen on both sides.
		byteArray.addElement(data);	// バイトデータとして追加。
		length += data.length;	// カウンタ追加。

		return;
	}
	/**
	 * 指定位置のバイトを取得する。
	 * @param index 位置
	 * @return 該当バイト
	 */
	public byte byteAt(int index) {
		int currentIndex = 0;
		byte[] contained = new byte[0];
		byte ret = 0x00;	// 戻り値。範囲外の場合は0x00。

		// Walks the chunks keeping currentIndex as the position of the current chunk's first byte.
		// For example, with chunks of 3 and 2 bytes, index 4 fails 4 < 3, moves currentIndex to 3,
		// and returns offset 1 of the second chunk. An index at or past length() finds no chunk
		// and returns 0.
		for (int i = 0; i < byteArray.size(); i++) {
			contained = (byte[])byteArray.elementAt(i);	// 配列を参照。

			if (index < currentIndex + contained.length) {	// 指定のindexが、現在のバイト数よりも小さければ
				// 取得された配列サイズよりも小さいので、目的のバイトが存在する配列があるはず。
				ret = contained[index - currentIndex];	// indexから現在のバイト数を除いた位置が目的のバイトの位置。
				break;
			}
			currentIndex += contained.length;	// 現在のカウンタに足しこみ。
		}
		return ret;
	}
	/**
	 * JVM、OSのバージョンによってエンコーダを切り替える。
	 */
	private static void changeCodePageString(){
		// Does its work once per JVM: after both properties are stored, the guard below returns at
		// once, and the changes it makes to the static table affect every instance.
		int majorVersion;
		// すでに初期化済みならば処理をスキップする。
		if (!osName.equals("") && !jdkVersion.equals("")) {
			return;
		}
		// 初期化。
		if (osName.equals("")) {
			osName = System.getProperty("os.name");
		}
		if (jdkVersion.equals("")) {
			jdkVersion = System.getProperty("java.version");
		}
		osName = osName.toLowerCase();
		// Outside Windows (lower-cased os.name not starting with "win"), the three multi-byte
		// entries switch to SJIS, EUC_CN and Big5 whatever the Java version.
		if(!osName.startsWith("win") ){
			// ＷＩＮ以外の時はJVM標準の文字コード名を使用する。
			codePageString[CODE932] = "SJIS";
			codePageString[CODE936] = "EUC_CN";
			codePageString[CODE950] = "Big5";
			return;
		}

		// 先頭３文字でバージョンを判定する。
		if(jdkVersion.length() < 3){
			return;
		}
		// The first three characters are read as a number, e.g. "1.4.2" gives 1.4, which keeps the
		// default names; only versions below 1.2 go on.
		if(new Double(jdkVersion.substring(0,3)).doubleValue() >= 1.2){
			// 1.2以上の場合、既定の文字コード名のままとする。
			return;
		}
		majorVersion = 0;
		try{
			// Takes the fifth character's code, e.g. "1.1.8" gives '8' (56) and "1.1.7" gives '7'
			// (55); a string of four or fewer characters throws here and lands in the catch.
			majorVersion = (jdkVersion.charAt(4));
		}catch(Throwable err){	// バージョン文字列が短い場合。
			majorVersion = 0;

			codePageString[CODE932] = "SJIS";
			codePageString[CODE950] = "Big5";
			return;
		}

		// Below '8', MS932 and MS950 are replaced by SJIS and Big5; from '8' upward, MS932 is kept
		// only if the class below can be loaded.
		if(majorVersion < 56){	// ５文字目が'8'未満の場合。
			codePageString[CODE932] = "SJIS";
			codePageString[CODE950] = "Big5";
		}else{
			// CharToByteMS932が存在しているかを確かめる。
			try{
				Class.forName("sun.io.CharToByteMS932");
			}catch(Throwable err){
				codePageString[CODE932] = "SJIS";
			}
		}
		return;
	}
	/**
	 * 配列内の実バイトデータの配列を返す。
	 * @return 実バイトデータの配列
	 */
	public byte[] getBytes() {
		// Copies every chunk in order into one new array sized by length, so the result does not
		// share storage with the chunks and each call costs a full copy.
		byte[] data = new byte[length];	// バイト配列の作成。
		byte[] contained;	// 現在格納されているデータ取得領域。
		int dataCount = 0;

		for (int i = 0; i < byteArray.size(); i++) {
			contained = (byte[])byteArray.elementAt(i);	// 配列を参照。
			for (int j = 0; j < contained.length; j++) {
				data[dataCount++] = contained[j];
			}
		}
		return data;
	}

	/**
	 * コードページの文字列を取得する。
	 * @param cp コードページ番号
	 * @return コードページ文字列
	 */
	public static String getCodePageString(int cp) {
		// Makes sure the table is adjusted even when no ByteArray2 has been constructed yet, as
		// when ByteArrayForDisplay calls this.
		changeCodePageString(); //コードページ解析
		return codePageString[cp];
	}

	/**
	 * 指定位置に１バイトを挿入する。
	 * @param index 位置
	 * @param value 挿入するバイト。
	 */
	public void insert(int index, byte value) {

		int currentIndex = 0;
		byte[] contained = new byte[0];
		int i = 0;

		// Finds the chunk holding index and its start position currentIndex, as byteAt does; if
		// the loop runs off the end (index at or past length()), nothing is inserted.
		for (i = 0; i < byteArray.size(); i++) {
			contained = (byte[])byteArray.elementAt(i);	// 配列を参照。

			if (index < currentIndex + contained.length) {	// 指定のindexが、現在のバイト数よりも小さければ
				break;
			}
			currentIndex += contained.length;	// 現在のカウンタに足しこみ。
		}

		// 範囲外だった場合。
		if (i == byteArray.size()) {
			return;
		}

		contained = (byte[])byteArray.elementAt(i);	// 配列を参照。
		// Only the found chunk is rebuilt, one byte longer, with the new byte placed before the
		// byte that was at index; e.g. chunk [D,E] starting at 3 with index 3 becomes [X,D,E].
		byte[] newData = new byte[contained.length + 1];
		
		for (int j = 0; j < (index - currentIndex); j++) {
			newData[j] = contained[j];	// もとのバイト配列から、押し出し開始位置まで移動。
		}
		newData[index - currentIndex] = value;	// 該当位置に挿入。
		for (int j = index - currentIndex + 1; j < newData.length; j++) {
			newData[j] = contained[j - 1];	// もとのバイト配列から押し出し終了位置から配列の最後まで移動。
		}
		byteArray.setElementAt(newData, i);	// 配列を挿入。

		length += 1;	// カウンタ操作。

		return ;
	}
	/**
	 * 指定位置に文字を挿入する。
	 * @param index 位置
	 * @param value 挿入する文字。
	 */
	public void insert(int index, char value) {
		char[] temp = new char[1];
		temp[0] = value;
		String tempString = new String(temp);
		tempString.hashCode();
		byte[] tempByte = {};
		try {
			// Same encoding and fallback as append(char), but goes through insert(int, byte[]), so
			// the encoded bytes become their own chunk.
			tempByte = tempString.getBytes(codePageString[m_CodePage]);
			insert(index ,tempByte);
		} catch (UnsupportedEncodingException err){
			tempByte = tempString.getBytes();
			insert(index ,tempByte);
		}
		return;
	}
	/**
	 * 指定位置にIntをbyte変換したものを挿入する。
	 * @param index 位置
	 * @param value 挿入するint値の一文字。
	 */
	public void insert(int index, int value) {
		byte writeByte;

		if (value > 255) {
			return;
		}
		if (value > 127) {	// -128 ～ -1を１バイト符号で表現。
			value = value - 256;
		}
		writeByte = (byte)value;
				
		insert(index, writeByte);	// バイトデータとして指定箇所に挿入。

		return;
	}
	/**
	 * 指定位置に文字列を挿入する。
	 * @param index 位置
	 * @param str 挿入する文字列
	 */
	public void insert(int index, String str) {
		byte[] tempByte = {};

		try {
			tempByte = str.getBytes(codePageString[m_CodePage]);
			insert(index ,tempByte);
		} catch (UnsupportedEncodingException err){
			tempByte = str.getBytes();
			insert(index ,tempByte);
		}
		return;
	}
	/**
	 * 指定位置にバイト配列を挿入する。
	 * @param index 位置
	 * @param array 挿入するバイト配列
	 */
	public void insert(int index, ByteArray array) {

		insert(index, array.getBytes());

		return;
	}
	/**
	 * 指定位置にバイト配列を挿入する。
	 * @param index 位置
	 * @param data 挿入するバイト配列
	 */
	public void insert(int index, byte[] data) {
		int currentIndex = 0;	// 現在のバイト数格納領域。
		byte[] biggerBlock = new byte[0];
		byte[] smallerBlock = new byte[0];	// 挿入後の配列を２つの配列に分割する場合に使う。
		byte[] tempBytes;	// 該当位置にずれた配列部分。
		int i = 0;
		// Locates the chunk as the single-byte insert does; an index at or past length() leaves
		// the contents unchanged rather than appending.
		for (i = 0; i < byteArray.size(); i++) {
			tempBytes = (byte[])byteArray.elementAt(i);	// 配列を参照。
			if (index < currentIndex + tempBytes.length) {	// 指定のindexが、現在のバイト数よりも小さければ
				break;
			}
			currentIndex += tempBytes.length;	// 現在のカウンタに足しこみ。
		}
		if (i == byteArray.size()) {
			return;
		}

		tempBytes = (byte[])byteArray.elementAt(i);	// 配列を参照。
		// Splits the found chunk in two around the insert point and puts data between them as its
		// own chunk; e.g. chunk [D,E] starting at 3 with index 4 becomes [D], data, [E]. At offset
		// 0 the first part is an empty chunk, which the lookup loops step over because it adds
		// zero to currentIndex.
		smallerBlock = new byte[index - currentIndex];

		for (int j = 0; j < index - currentIndex; j++) {
			smallerBlock[j] = tempBytes[j];	// もとのバイト配列から、押し出し開始位置まで移動。
		}
		
		byteArray.setElementAt(smallerBlock, i);
	
		// As in append(byte[]), the caller's array is kept by reference.
		byteArray.insertElementAt(data, i + 1);	// 挿入すべき配列をここに追加。	

		
		biggerBlock = new byte[tempBytes.length - (index - currentIndex)];

		for (int j = 0; j < biggerBlock.length; j++) {
			biggerBlock[j] = tempBytes[j + (index - currentIndex)];	// もとのバイト配列から、押し出し開始位置以降を移動。
		}
		byteArray.insertElementAt(biggerBlock, i + 2);	// 残りの配列をここに追加。	

		length += data.length;	// カウンタを増加。

		return;
	}

	
	/**
	 * 配列のサイズを返す。
	 * @return 配列のサイズ。
	 */

	public int length() {
		return length;
	}
	/**
	 * 配列の任意の位置のバイトをbyte値で上書きする。
	 * @param index 入れ替える位置。
	 * @param value 上書きするbyte値。
	 */
	public void setAt(int index, byte value) {
		int currentIndex = 0;
		byte[] contained;
		int i = 0;

		// Writes straight into the chunk found for index, which may be an array a caller passed to
		// append or insert; an index at or past length() changes nothing.
		for (i = 0; i < byteArray.size(); i++) {
			contained = (byte[])byteArray.elementAt(i);	// 配列を参照。

			if (index < currentIndex + contained.length) {	// 指定のindexが、現在のバイト数よりも小さければ
				// 目的の値があるテーブルを更新する。
				contained[index - currentIndex] = value;
				byteArray.setElementAt(contained, i);

				// 値を変更したら終了する。
				break;
			}
			currentIndex += contained.length;	// 現在のカウンタに足しこみ。
		}

		return ;
	}

	/**
	 * 配列の任意の位置のバイトをbyte値で上書きする。
	 * @param index 入れ替える位置。
	 * @param value 上書きするint値。
	 */
	public void setAt(int index, int value) {
		byte writeByte;

		// Same range rule as append(int): values above 255 are ignored, and 128 to 255 map to -128
		// to -1.
		if (value > 255) {
			return;
		}
		if (value > 127) {	// -128 ～ -1を１バイト符号で表現。
			value = value - 256;
		}
		writeByte = (byte)value;
				
		setAt(index, writeByte);	// バイトデータとして上書き。


		return;
	}
	
}
