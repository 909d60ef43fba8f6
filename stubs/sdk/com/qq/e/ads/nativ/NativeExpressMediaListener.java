/*
 * Stand-in for the Tencent ad SDK's com.qq.e.ads.nativ.NativeExpressMediaListener: the stand-in's
 * express ads are never videos, so it has no callbacks to send.
 */
package com.qq.e.ads.nativ;

public interface NativeExpressMediaListener {
}
