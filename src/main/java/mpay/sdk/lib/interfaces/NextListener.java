package mpay.sdk.lib.interfaces;

/**
 * Called when the reader answers "next package" (status 0A) and waits to be asked for the rest.
 */
public interface NextListener {

	/**
	 * BTdevice responds by sending the please-send-next command to the reader.
	 */
	public void		onBoardReadyReceiveNext();

}
