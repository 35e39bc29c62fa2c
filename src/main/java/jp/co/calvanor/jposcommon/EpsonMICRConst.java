package jp.co.calvanor.jposcommon;

/**
 * Constants of the MICR services: the bit masks of the automatic status (ASB) and the vendor's
 * error locus.
 */
public interface EpsonMICRConst {
	/**
	 * Single-bit masks where BITn equals 1 << n; for example, BIT10 is 1024. The list ends at
	 * BIT29, so no mask reaches the sign bit.
	 */
	int BIT0  = 1 << 0;
	int BIT1  = 1 << 1;
	int BIT2  = 1 << 2;
	int BIT3  = 1 << 3;
	int BIT4  = 1 << 4;
	int BIT5  = 1 << 5;
	int BIT6  = 1 << 6;
	int BIT7  = 1 << 7;
	int BIT8  = 1 << 8;
	int BIT9  = 1 << 9;
	int BIT10 = 1 << 10;
	int BIT11 = 1 << 11;
	int BIT12 = 1 << 12;
	int BIT13 = 1 << 13;
	int BIT14 = 1 << 14;
	int BIT15 = 1 << 15;
	int BIT16 = 1 << 16;
	int BIT17 = 1 << 17;
	int BIT18 = 1 << 18;
	int BIT19 = 1 << 19;
	int BIT20 = 1 << 20;
	int BIT21 = 1 << 21;
	int BIT22 = 1 << 22;
	int BIT23 = 1 << 23;
	int BIT24 = 1 << 24;
	int BIT25 = 1 << 25;
	int BIT26 = 1 << 26;
	int BIT27 = 1 << 27;
	int BIT28 = 1 << 28;
	int BIT29 = 1 << 29;

	/** Error locus of an error that concerns both input and output; differs from JPOS_EL_*. */
	int JPOS_EL_ALL = 4;
}
