/*
 * Concrete public class over the abstract weather store; it adds no members.
 */
package com.garronex.aiowidgets.data.database;

public final class WeatherStoreImpl extends WeatherStore {
}
