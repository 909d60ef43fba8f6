/* Stand-in for the Tencent ad SDK's com.qq.e.ads.nativ.ADSize: the size the loaded views take. */
package com.qq.e.ads.nativ;

public class ADSize {
    final int width, height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
