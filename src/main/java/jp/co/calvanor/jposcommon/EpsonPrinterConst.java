package jp.co.calvanor.jposcommon;

/**
 * Constants shared by the services that implement this interface; the names the services read are
 * declared here, and none that a jpos constant interface already holds.
 */
public interface EpsonPrinterConst {
	/**
	 * Index of the receipt station in the per-station arrays (journal 1, slip 2).
	 */
	int PTR_S_RECEIPT_INDEX = 0;
}
