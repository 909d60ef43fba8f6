/*
 * Stand-in for the Tencent ad SDK's com.qq.e.comm.pi.AdData: what an express ad view is bound to;
 * only its pattern type (2 is a video ad) is asked.
 */
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();
}
