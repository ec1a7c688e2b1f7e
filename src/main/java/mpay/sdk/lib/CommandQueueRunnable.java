/*
 * Takes the next command off the shared queue under the lock and runs it on the handler thread. It
 * does nothing once the queue has been emptied or the run has been cancelled.
 */
package mpay.sdk.lib;

final class CommandQueueRunnable implements Runnable {

	private CommonLib lib;

	CommandQueueRunnable(CommonLib lib) {
		this.lib = lib;
	}

	@Override
	public final void run() {
		try {
			QueuedCommand cmd;
			synchronized (lib.lock) {
				if (!lib.commandRunning || lib.commandQueue.isEmpty()) {
					lib.commandRunning = false;
					return;
				}
				lib.commandRunning = true;
				cmd = (QueuedCommand) lib.commandQueue.remove(0);
			}
			cmd.execute();
		} catch (Exception e) {
			e.printStackTrace();
			// It's impossible to run into the next command if exception occurs
			lib.commandRunning = false;
		}
	}
}
