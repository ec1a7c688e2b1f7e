package mpay.sdk.lib.interfaces;

/**
 * Called when new data from the reader has been put into the receive buffer.
 */
public interface DataListener {

	/**
	 * No data is passed here; read it from the receive buffer after this call.
	 */
	public void		onDataReceived();

}
