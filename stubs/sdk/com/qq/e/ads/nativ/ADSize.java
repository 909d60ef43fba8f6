/* Stand-in for the Tencent ad SDK's com.qq.e.ads.nativ.ADSize: the size asked for is only kept. */
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width, height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
