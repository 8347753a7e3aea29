/*
 * Names each thread it creates, used by LocationRequestService's single-thread geocoding executor.
 */
package com.garronex.aiowidgets.services;

import java.util.concurrent.ThreadFactory;

final class GeoThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "AioServiceLocationLayerGEO");
    }
}
