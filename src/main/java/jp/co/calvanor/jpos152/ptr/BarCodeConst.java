package jp.co.calvanor.jpos152.ptr;

public interface BarCodeConst {
	/**
	 * Definition of property values
	 */
	public static final int MAX_BARCODE_TYPE = 4;
}
