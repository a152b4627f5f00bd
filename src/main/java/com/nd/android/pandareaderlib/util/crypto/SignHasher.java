package com.nd.android.pandareaderlib.util.crypto;

import com.nd.android.pandareaderlib.util.hash.HashUtil;

/** The name part of the callers use for {@link HashUtil}. */
public class SignHasher extends HashUtil {
}
