/*
 * Loads the native library "app" when the class initializes and exposes its validFold call, which
 * takes a path and a value.
 */
package com.baidu.shucheng.ui.bookshelf;

import com.nd.android.pandareaderlib.util.NativeLoader;

public class JNIInterface {
	static {
		NativeLoader.load("app");
	}

	public static native int validFold(String path, String value);
}
