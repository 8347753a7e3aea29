/*
 * Final service subclass that adds nothing to BaseService's own behavior.
 */
package com.garronex.aiowidgets.services.core;

public final class AioService extends BaseService {
}
