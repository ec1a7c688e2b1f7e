package mpay.sdk.lib.interfaces;

/**
 * Called when a command got no reply within its timeout.
 * @param action name of the command that timed out
 */
public interface TimeoutListener {

	/**
	 * A timeout delivers only the command's name, never any reply data.
	 */
	public void		onCommandTimeout(String action);

}
