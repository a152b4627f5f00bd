package com.nd.android.pandareaderlib.util;

/** The name part of the callers use for {@link Logger}: the same log under a second name. */
public class DebugLog extends Logger {
}
