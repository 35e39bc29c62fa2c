package jp.co.calvanor.jpos152.ptr.util;

/**
 *  <p>Interface to check printing state and asb state.</p>
 */

public interface PrinterCondition
{
	/**
	 * <p>When the error was judged, a specified error code and the judging priority err_flags are returned.</p>
	 * @param 	asb 	The error was judged.
	 * @param	mapparam 		MapParam
	 * @param	errorinfo 		Error information
	 * @return err_flags Flag that corresponded to the error is returned.
	 */
	public int	checkError	(int asb, int[] mapparam, String[] errorinfo);


	/**
	 * <p>The error message is returned.</p>
	 * @param	error_flag	The error occurred.
	 * @param	type	Type
	 * @return err_msg Error message
	 */
	public String	getErrorString (int error_flag, int type);

	/**
	 * <p>The state is set to the initial value.</p>
	 */
	public void	resetState ();

	/**
	 * <p>ASB status is set.</p>
	 * @param	asb		ASB information
	 */
	public void	setASB (int asb);

	/**
	 * <p>Extension ASB status is set extension ASB data.</p>
	 * @param	asb_ex	Extension ASB status
	 */
	public void	setASBEx(int asb_ex);

	/**
	 * <p>Ink ASB status is set as Ink ASB data.</p>
	 * @param	asb_ink		Ink ASB status
	 */
	public void	setASBInk(int asb_ink);

	/**
	 * <p>A power condition is reflected.<br>
	 * 		(Power condition is 0:ON 1:OFF 2:Error 3:Offline)</p>
	 * @param	power		Power condition
	 */
	public void	setPower	(byte[] power);

	/**
	 * <p>Printing is stopped and reset.</p>
	 */
	public void stopReset();
}
