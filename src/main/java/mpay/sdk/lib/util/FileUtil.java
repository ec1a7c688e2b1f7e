package mpay.sdk.lib.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import mpay.sdk.lib.CommonLib;

/**
 *	   File   		:  FileUtil.java
 *   Description 	:  Writes the SDK's log lines to a file under CommonLib.fpath.
 */
public class FileUtil {

	/**
	 * A fixed name, so every call appends to the same file under fpath.
	 */
	public static final String LOG_FILE = "mPayLog.txt";

	/**
	 * 在 CommonLib.fpath 目錄下的記錄檔後面加上一行；未設定路徑時不寫。
	 */
	public static void appendLog(String text) {
		if (CommonLib.fpath == null) return;
		try {
			// The true flag opens the file in append mode, and it is reopened and closed on every
			// call.
			FileWriter writer = new FileWriter(new File(CommonLib.fpath, LOG_FILE), true);
			writer.write(text + "\n");
			writer.close();
		} catch (IOException e) {
			// A failed write is only printed, so the caller never learns of it.
			e.printStackTrace();
		}
	}
}
