/*
 * Runs shell commands through su by writing them to its standard input, and reports su's exit
 * status.
 */
package cn.jalmevex.apps.removeapp.utils;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ROOT权限工具类
 */
public class RootUtil {

	/**
	 * 以root身份执行命令
	 * @param cmd
	 * @return su的退出码，无法运行su时返回-1
	 */
	public static int execRootCmd(String cmd) {
		Process process;
		try {
			process = Runtime.getRuntime().exec("su");
		} catch (IOException e) {
			return -1;
		}
		try {
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// The command and a final exit are sent as stdin lines. Closing the stream gives su
			// end of input, so waitFor can return once the shell finishes.
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
		} catch (IOException e) {
			// A refusing su may close its input before reading; its exit status still tells.
		}
		try {
			return process.waitFor();
		} catch (InterruptedException e) {
			return -1;
		}
	}

	/**
	 * 是否已获取ROOT权限，每次调用都重新询问su
	 * @return
	 */
	public static boolean haveRoot() {
		// Only a zero exit from the echo counts as root, so a refused su and a su that could not
		// start (-1) both give false.
		return execRootCmd("echo root") == 0;
	}

	/**
	 * 以读写方式重新挂载
	 * @param path
	 */
	public static void mountRW(String path) {
		// The exit status is dropped, so callers learn nothing of a failed remount.
		execRootCmd("mount -o remount,rw " + path);
	}

	/**
	 * 以只读方式重新挂载
	 * @param path
	 */
	public static void mountRO(String path) {
		execRootCmd("mount -o remount,ro " + path);
	}

}
