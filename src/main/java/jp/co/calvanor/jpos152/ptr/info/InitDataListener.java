package jp.co.calvanor.jpos152.ptr.info;

import java.util.EventListener;

/**
 * プリンタ情報初期化を監視するリスナインターフェース
 */
public interface InitDataListener extends EventListener {

	/**
	 * プリンタ情報初期化終了を通知するためのリスナインターフェース<br>
	 * @param iCommand 初期化したときのコマンド
	 */
	public void initializeFinished(int iCommand);

	/**
	 * プリンタ情報リアルタイム取得中を通知するためのリスナインターフェース<br>
	 * @param bRealtime true : 開始  false :終了
	 */
	public void duringRealtimeStatus(boolean bRealtime);
}
