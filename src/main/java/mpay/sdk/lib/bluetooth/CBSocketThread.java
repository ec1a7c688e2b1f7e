/*
 * Owns one Bluetooth socket for a CBdevice. run() connects it and reports the result through the
 * owner's handler, then reads until a failure and posts each read as MESSAGE_READ. write() sends
 * data in timed pieces from whatever thread calls it, and close() stops further writes and shuts
 * the socket. The owner's mConnected is set here on connect and cleared on read failure or close.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class CBSocketThread extends Thread {

	private CBdevice	mOwner;
	
    private final 	BluetoothSocket	mSocket;		//宣告藍芽連線一個socket
    private 		InputStream		mInput = null;
    private 		OutputStream	mOutput = null;
    private			boolean			mClosed = false;
    
    /**
     * The streams are taken up front, so a socket that cannot provide them makes construction fail
     * with the IOException instead of starting a thread.
     */
    public CBSocketThread(CBdevice device, BluetoothSocket socket) throws IOException {
    	mOwner = device;
        mSocket = socket;

		try {
			mInput = socket.getInputStream();
			mOutput = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
    }
	
    @Override
	public final void run() {
		//連線一個socket,在連成功後會通知
		if (mSocket != null) {
			try {
				if(CBdevice.sDebug){
					Log.d("CBdevice", "try to connection");
				}
				// connect() blocks this thread. On failure the socket is closed and run() returns
				// without entering the read loop.
				mSocket.connect();
					mOwner.mConnected = true;
					
					//呼叫主執行緒，通知連線成功
		            Message msg = mOwner.mHandler.obtainMessage();
		            msg.arg1 = device.MESSAGE_CONNECTED;
		            mOwner.mHandler.sendMessage(msg);
			} catch (IOException e) {
				//呼叫主執行緒，通知連線失敗
	            Message msg = mOwner.mHandler.obtainMessage();
	            msg.arg1 = device.MESSAGE_CONNECT_FAIL;
	            mOwner.mHandler.sendMessage(msg);
				try {
					mSocket.close(); //建立連線失敗,關閉socket
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				return;
			}
		}
		
		// mClosed is checked only between reads. A blocked read ends through an exception, for
		// example when close() shuts the socket, and that path also clears mConnected and posts
		// MESSAGE_DISCONNECTED.
		while(!mClosed){
			try {	
				// Each read gets a fresh buffer, handed to the handler with the byte count in
				// arg2, so the next read cannot overwrite data still queued for the looper.
				byte[] buffer = new byte[2048];
				if(mInput != null){
					int bytes = mInput.read(buffer);
					Message msg = mOwner.mHandler.obtainMessage();
					msg.arg1 = device.MESSAGE_READ;
					msg.obj = buffer;
					msg.arg2 = bytes;
					mOwner.mHandler.sendMessage(msg);
				} else {
					break;
				}
			} catch (Exception e) {
				mOwner.mConnected = false;
				e.printStackTrace();
				Message msg = mOwner.mHandler.obtainMessage();
				msg.arg1 = device.MESSAGE_DISCONNECTED;
				mOwner.mHandler.sendMessage(msg);
				
				//和裝置斷線了，所以跳出迴圈~
				try {
					mSocket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				break;
			}
		}
	}
    
	/**
	 * 傳輸資料
	 */
	public final boolean write(byte[] data) {
		if (data != null) {
			int len = data.length;
			
			if(CBdevice.sDebug){
				Log.e("CBdevice", "data.length" + data.length);
			}
			
			int count = 0;
			while (len - count > 0) {
				int length = 0;
				// Pieces are at most 200 bytes, with a 40 ms sleep after each one, the last
				// included. For example, 450 bytes go out as 200, 200 and 50 and take at least 120
				// ms.
				if (len - count < 200) {
					length = len - count;
				} else {
					length = 200;
				}
				byte[] sendData = new byte[length];
				System.arraycopy(data, count, sendData, 0, length);
				
				try {
					// After close(), or without a stream, the piece is skipped but still counted,
					// so the call still returns true. A failed write stops the loop and returns
					// false.
					if (!mClosed && mOutput != null) {
						mOutput.write(sendData);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				count += length;
				try {
			         Thread.sleep(40);
			     } catch (InterruptedException e) {
			         e.printStackTrace();
			     }
			}
		} else {
			if(CBdevice.sDebug){
				Log.e("CBdevice", "data is empty");
			}
			return false;
		}
		return true;
	}
	
    /**
     * 關閉連線
     */
    public final void close() {
    	if(CBdevice.sDebug){
    		Log.e("CBdevice", "try to close bt socket.....");
    	}
    	// Setting mClosed also makes later write() calls skip all their pieces.
    	mClosed = true;
    	mOwner.mConnected = false;
    	
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
