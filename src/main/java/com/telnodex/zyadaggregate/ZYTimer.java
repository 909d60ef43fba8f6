package com.telnodex.zyadaggregate;

import java.util.Timer;

/**
 * A timer whose thread does not keep the process alive.
 */
public class ZYTimer extends Timer
{
    public ZYTimer()
    {
        super(true);
    }
}
