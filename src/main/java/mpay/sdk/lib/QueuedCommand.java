/*
 * Base for queued work: holds the action name, the caller's parameter and the timeout that execute
 * uses.
 */
package mpay.sdk.lib;

abstract class QueuedCommand {

	public String action;
	public Object param;
	long timeout;

	public QueuedCommand(CommonLib lib, String action, Object param, long timeout) {

		this.action = action;
		this.param = param;
		this.timeout = timeout;
	}

	public abstract void execute();
}
