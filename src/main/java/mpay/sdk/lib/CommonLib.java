/*
 * Base for a card reader client that queues outgoing commands, runs them one at a time on a
 * background HandlerThread, and passes each reply to the CommandListener according to the action
 * that was sent. enqueueCommand adds a SendCommandTask and posts CommandQueueRunnable, which takes
 * the head of the queue and executes it; the task records currentAction and arms TimeoutRunnable.
 * When data arrives, onDataReceived checks the length and CRC, picks the branch whose COMMANDS
 * entry matches currentAction and reports through cmdCall. clearAll and scheduleNext then let the
 * next command run after commandDelayTime. commandQueue, commandRunning and lastCommandTime are
 * shared with those runnables under lock, and Start must be called before any command is enqueued,
 * because the queue methods post to handler.
 */
package mpay.sdk.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mpay.sdk.lib.interfaces.CommandListener;
import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.interfaces.NextListener;
import mpay.sdk.lib.interfaces.TimeoutListener;
import mpay.sdk.lib.util.Commands;
import mpay.sdk.lib.util.Util;

	/**
	 * 對共用功能模組之抽象類別。
	 */
	public abstract class CommonLib implements DataListener{
		
	
		/**
		 * Log tag shared with SendCommandTask and with the Log.d calls in onDataReceived.
		 */
		public static final String CommonLib_TAG = "CommonLib";

		// Android File save path
		public static File fpath = null;
		
		//當為true時mPOS詳細運作資訊會寫在Android Studio的Monitor顯示出來
		static boolean logEnabled = false;	
		
		/**
		 * When true, SendCommandTask appends each executed action to the file log through
		 * FileUtil.
		 */
		static boolean fileLogEnabled = false;

		/**
		 * Copied into each SendCommandTask when it is enqueued, so a change only affects commands
		 * enqueued afterwards. Zero means no timeout is armed.
		 */
		private long commandTimeout = 0;
		/**
		 * Read each time a run is scheduled. enqueueCommand compares it with the time since
		 * lastCommandTime, while scheduleNext and cancelCurrentCommand wait the whole amount.
		 */
		private long commandDelayTime = 0;	// during execution, every command is delayed by this time

		public Context context = null;
		/**
		 * Set by SendCommandTask.execute just before sending. onDataReceived compares it with the
		 * COMMANDS entries to choose the callback for a reply, and TimeoutRunnable reports it when
		 * a command times out.
		 */
		String currentAction = "";
		/**
		 * Captured by each task when it is enqueued, like commandTimeout, and exposed later
		 * through responseParam while that task is current.
		 */
		private Object cmdParam = null;
		Object responseParam = null;
		
		/**
		 * Holds the response data for the current command. clearAll empties it before each command
		 * is sent and after each handled reply.
		 */
		public StringBuilder sb = new StringBuilder();

		public CommandListener cmdCall = null;
		public NextListener nextCall = null;
		public TimeoutListener timeoutCall = null;

		/**
		 * Pending SendCommandTask objects in FIFO order. A task is removed before it executes, so
		 * the running command is never in the list. Guarded by lock.
		 */
		List commandQueue = new ArrayList();
		/**
		 * Monitor that guards commandQueue, commandRunning and lastCommandTime between caller
		 * threads and the handler thread.
		 */
		Object lock = new Object();
		private HandlerThread handlerThread = null;
		/**
		 * Handler on the "AsyncCmd" thread. It is null before Start and after Stop, and
		 * enqueueCommand and SendCommandTask post to it without a null check.
		 */
		Handler handler = null;
		/**
		 * True from the moment a run is posted until the reply is handled or the command is
		 * cancelled. While it is true, enqueueCommand only adds to the queue and does not post
		 * another run.
		 */
		boolean commandRunning = false;
		/**
		 * elapsedRealtime of the last completion or cancellation. It starts at 0, so the first
		 * command is measured against the time since boot.
		 */
		private long lastCommandTime = 0;
		
		public CommonLib(Context context) {
			
			this.context = context;
			
		}

		
		/**
		 * 取得設備目前的指令。
		 * @return 目前發送到石頭機具的Action指令
		 */
		
		public String GetCurrentAction() {
			// Only SendCommandTask.execute changes this value, so it still names the last command
			// after that command's reply has been handled.
			return currentAction;
		}

		
		/**
		 * 取得設備目前的回應參考值。
		 * @return responseParam 存取Handler定義的參考值
		 */
		public Object GetResponseParam(){
			// Set from the running task's param, which was the value of cmdParam when that command
			// was enqueued.
			return responseParam;
		}


		public String GetSdkVersion() {
			return "mPay_Lib_V1.6";
		}

		

				
		/**
		 * 設定自訂的command Param參考值。
		 * @param Cmd,存放自訂的command Param參考值,做為後續更新使用。
		 */
		public void SetCmdParam(Object Cmd) {
			// Applies only to commands enqueued after this call, because each task copies the
			// value when it is created.
			cmdParam = Cmd;
		}
		
		/**
		 * 發出command重複前需等待delay時間(毫秒)。
		 * @param delay,設定發出command後需等待delay時間(毫秒)才可以重複再發送下一個command。
		 */
		public void SetCommandDelayTime(long delay) {
			// Takes effect the next time a run is scheduled. A run that is already posted keeps
			// its original delay.
			commandDelayTime = delay;
		}
					
		/**
		 * 設定命令執行的等待時間(timeout)，若等待時間內沒有回應，則結束此次命令的執行。
		 * <p>如果timeout 設為0，則等待指令不會有時間限制
		 * 
		 * @param timeout
		 *            timeout period in milliseconds.
		 */
		public void SetCommandTimeout(long timeout) {
			// Copied into tasks when they are enqueued, so commands already in the queue keep
			// their earlier timeout.
			commandTimeout = timeout;
		}

		/**
		 * Calls this method before using this object.
		 */
		protected void Start() {
			// A repeated Start keeps the existing thread and only discards pending work. The first
			// call creates the thread whose looper backs handler.
			if (handler != null)
				cancelAllCommands(); // cancel incomplete commands of last start
			else {
				handlerThread = new HandlerThread("AsyncCmd");
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper());
			}
		}

		/**
		 * Calls this method if you finished using this object.
		 */
		protected void Stop() {
			try {
				if(handler!=null){
					cancelAllCommands(); // cancel all incomplete commands
					// Clearing handler makes the next Start create a new thread instead of reusing
					// the one that is about to quit.
					handler = null;
				}
				if (handlerThread != null) {
					handlerThread.quit();
					handlerThread = null;
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}


		final void removeTimeoutCallbacks() {
			try {
				// Any exception, including the NullPointerException thrown while handler is still
				// null, is caught and printed, so this can be called in any state.
				handler.removeCallbacks(timeoutRunnable);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		//將command加到commandQueue裡面，
		//若目前沒有command在執行，則安排執行佇列中的command。
		final void enqueueCommand(String action, String sendMessage,
								  boolean waitResponse, boolean callFirstTime) {
			// The new task captures cmdParam and commandTimeout as they are at this moment.
			synchronized (lock) {   
				SendCommandTask cmd = new SendCommandTask(this, action, sendMessage,
						true, cmdParam, commandTimeout);
				commandQueue.add(cmd);
				// Only an enqueue that finds the queue idle posts a run. Later commands are picked
				// up by scheduleNext once the current command finishes.
				if (!commandRunning) {
					commandRunning = true;

					// 當與上一個command之間的時間差大於等於 commandDelayTime 則立即執行，否則延遲至滿足 commandDelayTime 後再執行
					long now = SystemClock.elapsedRealtime(); 
					if (now - lastCommandTime >= commandDelayTime) { // no delay needed, post it right away
						handler.post(commandRunnable);
					} else {
						// Example: commandDelayTime 300 ms, lastCommandTime 1000 and now 1100.
						// Only 100 ms have passed, so the run is posted 300 - 100 = 200 ms later.
						long timeDiff = commandDelayTime - (now- lastCommandTime);
						handler.postDelayed(commandRunnable, timeDiff);
					}
				}
			}

		}

		/**
		 * These are single shared instances, so removeCallbacks can find and withdraw exactly the
		 * runnables that were posted.
		 */
		private Runnable commandRunnable = new CommandQueueRunnable(this);
		Runnable timeoutRunnable = new TimeoutRunnable(this);

		
		/**
		 * 取消所有正在傳送中的命令。
		 */
		public void cancelAllCommands() {
			// Disarms the timeout first, then empties the queue and withdraws any posted run.
			// lastCommandTime is left unchanged, so the next enqueue is still timed from the
			// previous completion.
			removeTimeoutCallbacks();
			synchronized (lock) {
				commandRunning = false;
				if (!commandQueue.isEmpty())
					commandQueue.clear();
				
				if(handler!=null)
					handler.removeCallbacks(commandRunnable);
			}
		}

		
		/**
		 * 取消目前傳送中命令。
		 */
		public void cancelCurrentCommand() {
			removeTimeoutCallbacks();
			synchronized (lock) {
				if(handler!=null)
					handler.removeCallbacks(commandRunnable);
				// When nothing is running, the head of the queue, if any, has not started yet and
				// is dropped. When something is running, its task is already off the queue, so
				// only the flag is cleared.
				if (!commandRunning && !commandQueue.isEmpty())
					commandQueue.remove(0);
				else {
					commandRunning = false;
				}
				// Restarts the queue after the full delay when tasks remain, in the same way as
				// scheduleNext.
				lastCommandTime = SystemClock.elapsedRealtime(); // record time for next command delay
				if (!commandQueue.isEmpty()) {
					commandRunning = true;
					handler.postDelayed(commandRunnable,
							commandDelayTime);
				}
			}
		}

		// 目前command已完成，延遲 commandDelayTime 後執行佇列中的下一個command
		private void scheduleNext() {
			// Called once a reply is fully handled. Disarming the timeout first stops
			// TimeoutRunnable from firing later and cancelling whatever command runs next.
			removeTimeoutCallbacks();
			synchronized (lock) {
				commandRunning = false;
				lastCommandTime = SystemClock.elapsedRealtime();
				if (!commandQueue.isEmpty()) {
					commandRunning = true;
					// The whole commandDelayTime is waited here, because the previous command has
					// only just finished.
					handler.postDelayed(commandRunnable, commandDelayTime);
				}
			}
		}

		public void clearAll() {
			// Empties the response text and lets the subclass clear its own state through
			// clearCommand.
			sb.delete(0, sb.length());
			clearCommand();
		}

		protected abstract void clearCommand();

		/**
		 * Called by SendCommandTask with the task's waitResponse flag.
		 */
		protected abstract void sendCommand(String sendMessage,
				boolean isReceiveData);

		protected abstract void sendCommand(String[] sendMessage);
		
		/**
		 * Returns the data received so far as a hex string. onDataReceived reads it on every
		 * notification.
		 */
		protected abstract String getCommand();
		
		/**
		 * When true, a reply shorter than its declared length is treated as incomplete rather than
		 * as an error.
		 */
		protected abstract boolean isStreamMode();
		
		
		@Override
		public void onDataReceived() {
			// Without a CommandListener every notification is ignored, so nothing is cleared and
			// the queue does not move on.
			if (cmdCall != null) {
				// 取得接收到的資料
				String response = getCommand();

				// At least six characters are needed, because characters 2 to 5 hold the length
				// field.
				if (response == null || (response.length()< 6)) {
					return;
				}

				// Step 1 -- 檢查資料長度
				if(response.length() < 6)
					return;

				// The declared length in bytes is doubled to get hex characters, and 8 fixed
				// characters are added. For example, a length field of "0005" gives 5*2 + 8 = 18
				// characters.
				int dataLen = (Util.hexToInt(response.substring(2, 6)) << 1) + 8;

				if (response.length() < dataLen) {
					// 串流模式下資料尚未收齊時不回報錯誤，等待後續資料。
					if (!isStreamMode()) {
						// hexToInt("23") is 35, the code reported for a short reply. The queue
						// then moves on as it does after any handled reply.
						cmdCall.onSDKResponse(Util.hexToInt("23"),
								Commands.getReceiveLengthErrorMessage(),currentAction);					
						clearAll();
						scheduleNext();
					}
					return;
				}

				// Step 2 -- 驗證 CRC 是否正確
				String responseCode = Commands.getResponseIndex(response);

				// A CRC failure is reported with code 3 and ends the command in the same way as a
				// reply.
				if (!Util.isCRCCorrect(response)) {
					// CRC錯誤提醒方式：針對SDK收到的封包進行CRC正確性驗證，如果CRC驗證錯誤，
					// 透過{@link CommandListener#onSDKResponse(int, String, String)}
					// 方式提醒。
					cmdCall.onSDKResponse(Util.hexToInt("03"),
							Commands.getCRCErrorMessage(),currentAction);
					clearAll();
					scheduleNext();
					return;
				}

				// Step 3 -- 檢查回應命令是否為使用者所呼叫的
				
				if (Commands.COMMANDS[0].split(";")[2].equals(currentAction)) {
					// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
					
					if (responseCode.equals("00")) {
						// The success payload is appended first, so tData holds all the data
						// collected for this command.
						sb.append(Commands.getDataParameters(response));
						String  tData = sb.toString();
						String[] data = null;

						Log.d(CommonLib_TAG, "tData length "+ tData.length());
						// The payload holds three length-prefixed fields. One hex byte gives the
						// field's byte count, and that many bytes follow as two hex characters
						// each.
						data = new String[3];
						for (int i=0; i<3; i++){
							// Example: for "03AABBCC02DDEE", the count is 3, data[i] becomes
							// "AABBCC" and the remaining text starts at "02DDEE".
							int dataCount= Util.hexToInt(tData.substring(0, 2));
							Log.d(CommonLib_TAG, "dataCount: " + dataCount);
							
						
							// If a field is cut short, the method returns without a callback,
							// clearing or scheduling. The command stays current until more data or
							// its timeout arrives.
							if(tData.length() < 2+(dataCount<<1)){
								return;
							}
							
							data[i] = tData.substring(2, 2+(dataCount<<1));
							Log.d(CommonLib_TAG, "data[i] length: "+ data[i].length());
							
							tData = tData.substring(2+(dataCount<<1));
							Log.d(CommonLib_TAG, "tData length "+ tData.length());
							
						}

						cmdCall.onMagCardData(true, data[0], data[1], data[2]);					
					} else
						// 若回應代碼不為00，進入這邊處理
						cmdCall.onReaderResponse(Util.hexToInt(responseCode),
								Commands.getResponseMessage(response), currentAction);
										
					// clearAll and scheduleNext end this command. Every branch of the chain ends
					// the same way, except a streamed reply that is still waiting for more
					// packages. Routing compares currentAction with the third ';'-separated field
					// of each COMMANDS entry; when none matches, the reply is dropped without
					// either call.
					clearAll();
					scheduleNext();
				} else if (Commands.COMMANDS[1].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							sb.append(Commands.getDataParameters(response));
							// The payload is converted from hex to ASCII text before it is passed
							// to onGetVersion.
							String h = Util.hexToASCII(sb.toString());
							cmdCall.onGetVersion(true, h);
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[2].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							cmdCall.onSetBluetoothDeviceName(true);
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[3].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							sb.append(Commands.getDataParameters(response));
							cmdCall.onGetReaderSN(true, sb.toString());
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[4].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							cmdCall.onSetReaderSN(true);
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[5].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							cmdCall.onGiveUpAction(true);
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[6].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							cmdCall.onUpdateMasterKey(true);
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[7].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							// Battery replies use their own payload extraction instead of
							// getDataParameters.
							sb.append(Commands.getBatteryStatusResponseMessage(response));
							cmdCall.onDetectBattery(true, sb.toString());
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[8].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							cmdCall.onSetSleepTimer(true);
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[9].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							// ICC status replies also use a dedicated extraction instead of
							// getDataParameters.
							sb.append(Commands.getICCStatusResponseMessage(response));
							cmdCall.onICCStatus(true, sb.toString());							
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[10].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							sb.append(Commands.getDataParameters(response));
							cmdCall.onICCPowerOn(true, sb.toString());												
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[11].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							cmdCall.onICCPowerOff(true);	
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[12].split(";")[2].equals(currentAction)) {
						// Step 4 -- 確認是否需要進行下一包串流資料請求
						if (Util.haveNextPackageToSend(response)) {
							// 需要進行下一包串流資料請求，延遲500毫秒後
							// 透過onBoardReadyReceiveNext() 函數指定下一包串流資料請求封包
							SystemClock.sleep(500);

							// While more packages follow, the thread that delivered the data
							// sleeps for 500 ms, nextCall asks for the next package and only the
							// buffers are cleared. scheduleNext is not called, so the command
							// stays current and the queue stays paused.
							nextCall.onBoardReadyReceiveNext();
							clearAll();
						} else {
							// Step 5 -- 處理回應指令的主要流程
							// 不需要進行下一包串流資料請求，
							// 若回應代碼為00之success，進入該回應指令所需處理之流程。
							if (responseCode.equals("00")) {
								// Reached on the last package, or when no further package is
								// announced. The final payload is appended and reported.
								sb.append(Commands.getDataParameters(response));
								cmdCall.onICCAccess(true, sb.toString());
							} else
								cmdCall.onReaderResponse(Util.hexToInt(responseCode),
										Commands.getResponseMessage(response), currentAction);
							clearAll();
							scheduleNext();
						}
				} else if (Commands.COMMANDS[13].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							cmdCall.onUpdateTerminalParameters(true);	
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[14].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							cmdCall.onSignIn(true);
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[15].split(";")[2].equals(currentAction)) {
						// Step 4 -- 確認是否需要進行下一包串流資料請求
						if (Util.haveNextPackageToSend(response)) {
							// 需要進行下一包串流資料請求，延遲500毫秒後
							// 透過onBoardReadyReceiveNext() 函數指定下一包串流資料請求封包
							SystemClock.sleep(500);

							// Same package loop as the ICC access branch above.
							nextCall.onBoardReadyReceiveNext();
							clearAll();
						} else {
							// Step 5 -- 處理回應指令的主要流程
							// 不需要進行下一包串流資料請求，
							// 若回應代碼為00之success，進入該回應指令所需處理之流程。
							if (responseCode.equals("00")) {
								sb.append(Commands.getDataParameters(response));
			
								String tData = sb.toString();
								String[] data = null;

								// Seven length-prefixed fields are parsed the same way as the
								// three in the magnetic card branch. A short field again returns
								// without any callback.
								data = new String[7];
								for (int i=0; i<7; i++){
									int dataCount= Util.hexToInt(tData.substring(0, 2));
									
									if(tData.length() < 2+(dataCount<<1)){
										return;
									}
									
									data[i] = tData.substring(2, 2+(dataCount<<1));
									tData = tData.substring(2+(dataCount<<1));
								}
								cmdCall.onTransactionStart(true, data[0], data[1], data[2], data[3], data[4], data[5], data[6]);
							} else
								
								cmdCall.onReaderResponse(Util.hexToInt(responseCode),
										Commands.getResponseMessage(response), currentAction);
							clearAll();
							scheduleNext();
						}
				} else if (Commands.COMMANDS[16].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							cmdCall.onIssuerAuthStatus(true);
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
				
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[17].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							sb.append(Commands.getDataParameters(response));
							cmdCall.onPINPadTest(true, sb.toString());
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[18].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							sb.append(Commands.getDataParameters(response));
							cmdCall.onTransactionStart2(true, sb.toString());
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[19].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							sb.append(Commands.getDataParameters(response));
							cmdCall.onTransactionEncryptData(true, sb.toString());
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[20].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							sb.append(Commands.getDataParameters(response));
							cmdCall.onCalculateX99MAC(true, sb.toString());
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				} else if (Commands.COMMANDS[21].split(";")[2].equals(currentAction)) {
						// 檢查回應命令代碼是否為success 00，若為success 則進行該命令所需的handler 處理
						if (responseCode.equals("00")) {
							sb.append(Commands.getDataParameters(response));	
							// On success with an empty payload, the result is reported through
							// onReaderResponse with the 00 code instead of onIssuerAuthStatus2.
							if(!sb.toString().equals("")){
								
								cmdCall.onIssuerAuthStatus2(true, sb.toString());
							}
							else{          
								cmdCall.onReaderResponse(Util.hexToInt(responseCode),
										Commands.getResponseMessage(response), currentAction);
							}
						} else
							// 若回應代碼不為00，進入這邊處理
							cmdCall.onReaderResponse(Util.hexToInt(responseCode),
									Commands.getResponseMessage(response), currentAction);
						clearAll();
						scheduleNext();
				}
											
			}
		
		}
		

		public void setCommandListener(CommandListener cmdCall) {
			this.cmdCall = cmdCall;
		}

		/**
		 * Without a timeout listener, a timeout still cancels the current command but sends no
		 * notification.
		 */
		public void setCommandTimeoutListener(TimeoutListener timeoutCall) {
			this.timeoutCall = timeoutCall;
		}

		/**
		 * Needed by the two package-streaming branches of onDataReceived, which call it whenever
		 * more data follows.
		 */
		protected void setNextListener(NextListener nextCall) {
			this.nextCall = nextCall;
		}

		/**
		 * The reply to each of these requests is handled in onDataReceived, in the branch whose
		 * COMMANDS entry matches the action recorded when it was sent.
		 */
		public abstract void cmdGetVersion(long timeout);
		public abstract void cmdSetBluetoothDeviceName(String name, long timeout);
		public abstract void cmdGetReaderSN(long timeout);
		public abstract void cmdSetReaderSN(String data, long timeout);		
		public abstract void cmdMagneticCardRead(long timeout);
		public abstract void cmdGiveUpAction(long timeout);		
		public abstract void cmdUpdateMasterKey(String tData, String kData, long timeout);
		public abstract void cmdDetectBattery(long timeout);
		public abstract void cmdSetSleepTimer(int timerVal, long timeout);	
		public abstract void cmdICCStatus(long timeout);
		public abstract void cmdICCPowerOn(long timeout);
		public abstract void cmdICCPowerOff(long timeout);
		public abstract void cmdICCAccess(String sData, long timeout);
		public abstract void cmdUpdateTerminalParameters(int typeParameter, int numberOfParameter, String terminalParameters, long timeout);
		public abstract void cmdSignIn(String tDate, String tTime, String Currency, String AcqBank, String POS_code, String Carrier, long timeout);
		public abstract void cmdTransactionStart(int typeKey, int dukptType, String mainKey, long timeout);
		public abstract void cmdIssuerAuthStatus(boolean result, long timeout);
		public abstract void cmdPINPadTest(long timeout);
		public abstract void cmdTransactionStart2(String tDate, int typeKey, int dukptType, String transactionData, String OfflineCount, long timeout);
		public abstract void cmdTransactionEncryptData(int typeKey, String mainKey, int encryptType, long timeout);
		public abstract void cmdCalculateX99MAC(int encryptType, String dataIn, int macType, long timeout);
		public abstract void cmdIssuerAuthStatus2(String IssuerAuth,String TVR, long timeout);
}
