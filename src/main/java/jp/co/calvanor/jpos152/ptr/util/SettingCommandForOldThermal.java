/*
 * Adjusts the full-state rebuild for one printer family by appending bold and underline after the
 * base sequence. This happens only in the font-string case where the base sends just the font and
 * the size.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;

public class SettingCommandForOldThermal extends SettingCommand{

	/* ======================================================================
	* Constructors
	* ======================================================================
	*/
	public SettingCommandForOldThermal(int iStation){
		super(iStation);
	}
	
	/* ======================================================================
	* Method definition
	* ======================================================================
	*/
	public byte [] getCurrentSettingCommand(int iLineSpace, int iCharHeight, boolean bLetterQuality, int iFont ){
		ByteArray ba = new ByteArray();
		ba.append(super.getCurrentSettingCommand(iLineSpace, iCharHeight, bLetterQuality, iFont ) );
		// Bold and underline are rebuilt from the tracked values after everything else. m_strBold
		// is dereferenced here, so it must be non-null whenever this font condition holds.
		if( (m_strFont!=null)&&(m_strFont.equals(""))&&(!(m_strBold.equals("")))){
			ba.append(this.getBoldCommand(m_bBold));
			ba.append(this.getUnderLineCommand(m_iUnderLine));
		}
		return(ba.getBytes());
	}
}
