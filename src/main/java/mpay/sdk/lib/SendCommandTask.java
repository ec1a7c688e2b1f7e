/*
 * A queued send that, when run, resets the library's response state, records its action and
 * parameter as current, writes the command and arms the timeout.
 */
package mpay.sdk.lib;

import android.util.Log;

import mpay.sdk.lib.util.FileUtil;

final class SendCommandTask extends QueuedCommand {

	private CommonLib commonLib;
	private String command;
	private boolean waitResponse;

	SendCommandTask(CommonLib commonLib, String action, String command,
			boolean waitResponse, Object param, long timeout) {
		super(commonLib, action, param, timeout);
		this.commonLib = commonLib;
		this.command = command;
		this.waitResponse = waitResponse;
	}

	@Override
	public final void execute() {
		
		if(CommonLib.logEnabled)
			Log.d(CommonLib.CommonLib_TAG, "----------doCmd Action="+action);	
		
		if(CommonLib.fileLogEnabled)
			FileUtil.appendLog("do Cmd Action="+action);
		
		// 在發送下一個Command之前，需先把Timeout timer停掉。
		commonLib.removeTimeoutCallbacks();
		// 確保物件的資料被清除掉
		commonLib.clearAll();

		
		// Set before sending so that a reply arriving at once is handled under this action.
		commonLib.currentAction = action;

		commonLib.responseParam = param;
		
		commonLib.sendCommand(command, waitResponse);
		// timeout 為0時不設定逾時
		if (timeout > 0) {
			// This is the shared timeoutRunnable instance, so scheduleNext and the cancel methods
			// can withdraw it.
			commonLib.handler.postDelayed(commonLib.timeoutRunnable, timeout);
		}
	}

}
