/*
 * Concrete service with no members of its own; all behaviour comes from WidgetUpdateService.
 */
package com.garronex.aiowidgets.services;

public final class AioService extends WidgetUpdateService {
}
