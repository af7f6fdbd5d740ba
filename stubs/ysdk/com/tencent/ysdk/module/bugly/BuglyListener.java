// Stand-in for Tencent's YSDK sign-in and billing SDK (no registry serves it).
package com.tencent.ysdk.module.bugly;

/** Crash report listener; nothing in the stand-in reports crashes. */
public interface BuglyListener {
}
