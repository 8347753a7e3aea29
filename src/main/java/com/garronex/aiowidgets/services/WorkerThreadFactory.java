/*
 * Gives every thread of the forecast executor the same fixed name, which sets it apart from the
 * looper threads.
 */
package com.garronex.aiowidgets.services;

import java.util.concurrent.ThreadFactory;

final class WorkerThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AioServiceWeatherServiceLayerWS");
    }
}
