/*
 * Runs when a command's timeout elapses. It notifies the timeout listener, then cancels the
 * current command so the queue moves on.
 */
package mpay.sdk.lib;

final class TimeoutRunnable implements Runnable {

	private CommonLib lib;

	TimeoutRunnable(CommonLib lib) {
		this.lib = lib;
	}

	@Override
	public final void run() {
		try {
			if (lib.timeoutCall != null) {
				lib.timeoutCall.onCommandTimeout(lib.currentAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		lib.cancelCurrentCommand();
	}
}
