package jp.co.calvanor.jpos152.util;

import java.io.UnsupportedEncodingException;

/**
 * バイト配列クラス（単一のバイト配列でデータを保持する）。
 */
public class ByteArrayForDisplay {

	// 内部データ管理用。
	byte[] byteArray = new byte[0];

	/**
	 * Default 6 is CODE932; text is encoded through ByteArray2's shared code page table, which
	 * triggers its one-time platform detection.
	 */
	public int m_CodePage = 6;	// コードページ格納領域。

	private int length = 0;	// 現在の格納時のバイト配列サイズ格納領域。
	/**
	 * maxLength is never used in this class.
	 */
	private int maxLength;

	/**
	 * コンストラクタ。
	 */
	public ByteArrayForDisplay() {
	}
	/**
	 * コンストラクタ。初期化を行うバイトを指定する。
	 * @param value 初期値
	 */
	public ByteArrayForDisplay(byte value) {
		this();
		append(value);
	}
	/**
	 * コンストラクタ。初期化を行う文字を指定する。
	 * @param value 初期値
	 */
	public ByteArrayForDisplay(char value) {
		this();
		append(value);
	}
	/**
	 * コンストラクタ。初期化を行う値を指定する。
	 * @param value 初期値
	 */
	public ByteArrayForDisplay(int value) {
		this();
		append(value);
	}
	/**
	 * コンストラクタ。初期化を行う文字列を指定する。
	 * @param str 初期値
	 */
	public ByteArrayForDisplay(String str) {
		this();
		append(str);
	}
	/**
	 * コンストラクタ。初期化を行うByteArrayを指定する。
	 * @param array 初期値
	 */
	public ByteArrayForDisplay(ByteArray array) {
		this();
		append(array);
	}
	/**
	 * コンストラクタ。初期化を行うバイト配列を指定する。
	 * @param data 初期値
	 */
	public ByteArrayForDisplay(byte[] data) {
		this();
		append(data);
	}


	/**
	 * １バイトを配列の末尾に追加する。
	 * @param value 追加するバイト
	 */
	public void append(byte value) {
		// Every append copies the whole array, so building byte by byte costs time quadratic in
		// the final size.
		byte[] temp = new byte[byteArray.length + 1];

		for(int i=0; i<byteArray.length; i++){
			temp[i] = byteArray[i];
		}
		temp[byteArray.length] = value;
		byteArray = temp;		

		length++;	// カウンタを１つ加算。

		return;
	}
	public void append(char value){

		char[] temp = new char[1];
		temp[0] = value;
		String tempString = new String(temp);
		byte[] tempByte = {};
		try {
			tempByte = tempString.getBytes(ByteArray2.getCodePageString(m_CodePage));
			append(tempByte);
		}
		catch (UnsupportedEncodingException err) {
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

		// Values above 255 are dropped without notice; 128-255 map to the matching negative byte.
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
			tempByte = str.getBytes(ByteArray2.getCodePageString(m_CodePage));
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
	 * @param temp 追加するバイト配列
	 */
	public void append(byte[] temp) {
		byte[] newByteArray = new byte[byteArray.length + temp.length];

		for(int i=0; i<byteArray.length; i++){
			newByteArray[i] = byteArray[i];
		}
		for(int j=0; j<temp.length; j++){
			newByteArray[byteArray.length + j] = temp[j];
		}
		byteArray = newByteArray;		

		length += temp.length;	// カウンタ追加。

		return;
	}
	/**
	 * 指定位置のバイトを取得する。
	 * @param index 位置
	 * @return 該当バイト
	 */
	public byte byteAt(int index) {
		// Unlike ByteArray2, an out-of-range index throws ArrayIndexOutOfBoundsException.
		return byteArray[index];
	}
	/**
	 * 配列内の実バイトデータの配列を返す。
	 * @return 実バイトデータの配列
	 */
	public byte[] getBytes() {
		// Returns the internal array itself, so the caller's writes change this content.
		return byteArray;
	}

	/**
	 * 指定位置に１バイトを挿入する。
	 * @param index 位置
	 * @param value 挿入するバイト。
	 */
	public void insert(int index, byte value) {
		// 末尾以降の位置なら追加する。
		if(index > byteArray.length - 1){			
			append(value);
			return;
		}
		byte[] temp = new byte[byteArray.length + 1];	
		// A negative index makes temp[index] throw ArrayIndexOutOfBoundsException.
		for(int i=0; i<index; i++){
			temp[i] = byteArray[i];			
		}
		temp[index] = value;
		for(int i=index; i<byteArray.length; i++){
			temp[i+1] = byteArray[i];			
		}
		byteArray = temp;		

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
			tempByte = tempString.getBytes(ByteArray2.getCodePageString(m_CodePage));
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
			tempByte = str.getBytes(ByteArray2.getCodePageString(m_CodePage));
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
	 * @param temp 挿入するバイト配列
	 */
	public void insert(int index, byte[] temp) {
		// 末尾以降の位置なら追加する。
		if(index > byteArray.length - 1){			
			append(temp);
			return;
		}
		byte[] newByteArray = new byte[byteArray.length + temp.length];
	
		for(int i=0; i<index; i++){
			newByteArray[i] = byteArray[i];			
		}
		for(int i=0; i<temp.length; i++){
			newByteArray[index + i] = temp[i];
		}
		for(int i=index; i<byteArray.length; i++){
			newByteArray[i + temp.length] = byteArray[i];			
		}
		byteArray = newByteArray;		

		length += temp.length;	// カウンタを増加。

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
		// Indexes past the end are ignored, but a negative index still throws.
		if(index > byteArray.length - 1){
			return;
		}
		byteArray[index] = value;
		return;
	}

	/**
	 * 配列の任意の位置のバイトをbyte値で上書きする。
	 * @param index 入れ替える位置。
	 * @param value 上書きするint値。
	 */
	public void setAt(int index, int value) {
		byte writeByte;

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
