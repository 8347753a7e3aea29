/*
 * Declares a concrete, final service with no members of its own, so all its behavior comes from
 * BaseService.
 */
package com.garronex.aiowidgets.app.services;

public final class AioService extends BaseService {}
