/*
 * Maps a model name to the fully qualified name of its information class in this package. The two
 * static arrays are parallel: the index of the first g_strDeviceName entry equal to the given name
 * selects the simple class name at the same index, and no match returns null.
 */
package jp.co.calvanor.jpos152.ptr.info;

/**
 * 機種を確認しクラス名を返す
 */
class CheckInformationClass {

	// DeviceName
	private static final String g_strDeviceName[] = {
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		""
	};
	// DeviceClassName
	private static final String g_strDeviceClassName[] = {
		"H3000RInfo",
		"",
		"H6000Info",
		"",
		"J2000Info",
		"J2100Info",
		"J8000Info",
		"L90Info",
		"T285Info",
		"",
		"",
		"",
		"T90Info",
		"U210AInfo",
		"U210AInfo",
		"U210BInfo",
		"U210DInfo",
		"U230Info",
		"U675Info",
		"U950Info",
		"H5200Info"
	};
	/**
	 * 機種を確認しクラス名を返す
	 * @param strInfoName 機種名
	 * @return クラス名
	 */
	public static String getInformationClass(String strInfoName) {
		int i;

		for(i = 0; i < g_strDeviceName.length; i++) {
			if(g_strDeviceName[i].equals(strInfoName)) {
				break;
			}
		}
		if(i == g_strDeviceName.length) {
			// 不明なモデル
			return null;
		}
		return new String("jp.co.calvanor.jpos152.ptr.info." + g_strDeviceClassName[i]);
	}
}
