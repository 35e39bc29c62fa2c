/*
 * Collects the print bytes of one transaction in its own buffer through the setData overloads and
 * hands them back with getData. Alongside this it keeps a snapshot of printer settings, stored by
 * setTransactionProperties and read by the getters. It also records which slip side was started,
 * so checkSlipSide can reject a station that does not match, and it exposes the rotation flag that
 * the inherited setProperties stores.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;

import jpos.POSPrinterConst;

public class CreateTransData extends CreateData
                                   implements ICreateTransData,
							                  POSPrinterConst
{
	protected int m_iNowCharHigh = 0;
	protected int m_iNowCharacterSet;
	protected boolean m_bNowLetterQuality;
	protected int m_iNowLineChars;
	protected int m_iNowLineSpace;
	protected ByteArray m_TransData;
	protected int m_iSlipSide = 0;

	public CreateTransData(StationSetting a_ss){
     	super(a_ss);
		// The one-argument setData overloads append here; they are separate from the inherited
		// three-argument setData, which only extracts a substring and touches no buffer.
		m_TransData = new ByteArray();
    }


	/**
	*	開始しているサイドのチェック
	*/
	public boolean checkSlipSide(int a_iStation){
		// With side 2 only station 2 passes; with side 1 every station except 2 passes; with side
		// 0, the initial value, or any other side value, every station passes.
		if( (m_iSlipSide == 2)
			&& (a_iStation != 2) ){
			return false;
		}
        else if( (m_iSlipSide == 1)
        	&& (a_iStation == 2) ){
        	return false;
        }
        return true;
	}

	/**
	*	印刷するデータをバイト配列として渡す。
	*	@return		印刷する情報
	*/
	public byte[] getData(){
		return m_TransData.getBytes();
	}

	/**
	*	メンバー文字サイズ取得
	*	
	*	@return		文字サイズ
	*/
	public int getNowCharHigh(){
		return m_iNowCharHigh;
	}

	/**
	*	メンバー文字コードページ取得
	*	
	*	@return		文字コードページ
	*/
	public int getNowCharacterSet(){
		return m_iNowCharacterSet;
	}


	/**
	*	メンバー印刷品質取得
	*	
	*	@return		印刷品質
	*/
	public boolean getNowLetterQuality(){
		return m_bNowLetterQuality;
	}


	/**
	*	メンバートランザクション開始時のプリンターの１行の文字数の取得
	*	
	*	@return		１行の文字数
	*/
	public int getNowLineChars(){
		return m_iNowLineChars;
	}

	/**
	*	メンバートランザクション開始時のプリンターの行間隔をピッチ換算した値で取得
	*	
	*	@return		行間隔をピッチ換算した値
	*/
	public int getNowLineSpace(){
		return m_iNowLineSpace;
	}

	/**
	*	メンバープロパティで指定された180度回転のフラグ
	*	
	*	@return		180度回転のフラグ
	*/
	public boolean getNowRotate180(){
		return super.m_bNowRotate180;
	}

	/**
	*	メンバーの開始位置サイドの取得
	*	
	*	@return		開始サイド
	*/
	public int getSlipSide(){
		return m_iSlipSide;
	}


	/**
	*	印刷データの追加
	*/
	public void setData(byte a_b){
		m_TransData.append(a_b);
	}

	/**
	*	印刷データの追加
	*/
	public void setData(int a_i){
		m_TransData.append(a_i);
	}
	/**
	*	印刷データの追加
	*/
	public void setData(String a_str){
		m_TransData.append(a_str);
	}

	/**
	*	印刷データの追加
	*/
	public void setData(ByteArray a_baBA){
		m_TransData.append(a_baBA);
	}
	/**
	*	印刷データの追加
	*/
	public void setData(byte[] a_baBA){
		m_TransData.append(a_baBA);
	}


	/**
	*	メンバーの開始位置サイドの設定
	*	
	*	@param		開始サイド
	*/
	public void setSlipSide(int a_iSlipSide){
		// Zero is stored as 1, so passing 0 restricts checkSlipSide exactly as passing 1 does.
		if( a_iSlipSide == 0 ){
			a_iSlipSide = 1;
		}
		m_iSlipSide = a_iSlipSide;
	}

	/**
	*	プロパティで指定された情報で設定されているメンバーの設定
	*/
	public void setTransactionProperties(int a_iNowCharacterSet,
										   int a_iNowLineChars,
										   int a_iNowLineSpace,
										   int a_iNowCharHigh,
										   boolean a_bNowLetterQuality
										   ){
		m_iNowCharacterSet = a_iNowCharacterSet;
		m_iNowLineChars = a_iNowLineChars;
		m_iNowLineSpace = a_iNowLineSpace;
		m_iNowCharHigh = a_iNowCharHigh;
		m_bNowLetterQuality = a_bNowLetterQuality;
	}
}
