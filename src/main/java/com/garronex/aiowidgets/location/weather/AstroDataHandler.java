/*
 * Reads an astronomical XML document through SAX callbacks and writes its sun and moon data into a
 * WeatherForecast. parse builds the handler and a namespace-aware reader. startElement and
 * endElement then walk a small state machine (0 root, 1 time, 2 location, 3 sun, 4 moon), and a
 * skip counter absorbs elements the handler does not read. Rise and set times fill a ten-slot
 * daily array, where each slot is a day offset from the forecast's observed time. Moon phase
 * changes collect in a sparse map, which endDocument turns into the forecast's phase array.
 */
package com.garronex.aiowidgets.location.weather;

import android.util.SparseArray;

import com.garronex.aiowidgets.util.xml.DateParser;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.DateMath;
import com.garronex.aiowidgets.time.DateStamp;
import com.garronex.aiowidgets.time.TimeZones;

import java.io.InputStream;
import java.io.StringReader;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

final class AstroDataHandler implements ContentHandler {
	private final WeatherForecast        forecast;
	private final TimeZone               timeZone;
	/**
	 * Keyed by day offset from baseTime, holding a MoonPhase for each day on which the reported
	 * phase changed; endDocument copies it out and then clears it.
	 */
	private final SparseArray            moonPhases;
	/**
	 * The forecast's observed time; every day offset is counted from it, so offset 0 is the
	 * observed day.
	 */
	private final long                   baseTime;

	/**
	 * Current nesting level: 0 document root, 1 inside time, 2 inside location, 3 inside sun, 4
	 * inside moon; endElement steps it back one level.
	 */
	private byte  parseState  = 0;
	/**
	 * Number of open elements being ignored; while it is above zero, end tags only decrement it
	 * and leave parseState alone.
	 */
	private int   skipDepth   = 0;
	/**
	 * Phase code stored most recently, so a run of days reporting the same phase adds only its
	 * first day; it starts at 0, the code for unrecognised text.
	 */
	private short lastPhase   = 0;
	/**
	 * Day stamp of the enclosing time element, or Long.MIN_VALUE when that element had no date
	 * attribute.
	 */
	private long  currentDate = Long.MIN_VALUE;

	//region Constructor
	private AstroDataHandler(final WeatherForecast forecast, final TimeZone timeZone) {
		this.timeZone = timeZone;
		this.forecast = forecast;
		baseTime      = forecast.getObservedAt();

		// Replaces the forecast's daily array with ten empty slots; the element handlers create
		// each DailyWeather only when a time falls in its slot.
		forecast.setDailyForecasts(new DailyWeather[10]);
		moonPhases = new SparseArray();
	}
	//endregion

	//region ContentHandler Methods
	@Override
	public void setDocumentLocator(final Locator locator) {
	}

	@Override
	public void startPrefixMapping(final String uri, final String prefix) {
	}

	@Override
	public void endPrefixMapping(final String uri) {
	}

	@Override
	public void characters(char[] buffer, int start, int length) {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
	}

	@Override
	public void processingInstruction(final String target, final String data) {
	}

	@Override
	public void skippedEntity(final String name) {
	}

	// Whether the index falls within the daily forecast array
	private static boolean isValidDayIndex(final int index) {
		// Ten matches the array size set in the constructor, so times before the observed day, or
		// ten or more days after it, are dropped.
		return index >= 0 && index < 10;
	}

	// Parse moon phase string into a number
	private static short parseMoonPhase(final String value) {
		// Null or unrecognised text leaves 0, which handleMoon treats as no phase.
		int result = 0;

		if (value != null) {
			if (value.equalsIgnoreCase("first quarter")) {
				result = 3;
			}
			else if (value.equalsIgnoreCase("full moon")) {
				result = 1;
			}
			else if (value.equalsIgnoreCase("new moon")) {
				result = 5;
			}
			else if (value.equalsIgnoreCase("third quarter")) {
				result = 7;
			}
			else if (value.equalsIgnoreCase("waning crescent")) {
				result = 6;
			}
			else if (value.equalsIgnoreCase("waning gibbous")) {
				result = 8;
			}
			else if (value.equalsIgnoreCase("waxing crescent")) {
				result = 4;
			}
			else if (value.equalsIgnoreCase("waxing gibbous")) {
				result = 2;
			}
		}

		return (short)result;
	}

	@Override
	public void startDocument() {
		parseState = 0;
	}

	@Override
	public void endDocument() {
		// Convert moon phases to a permanent array
		final int length = moonPhases.size();
		// SparseArray keeps its keys sorted, so valueAt walks ascending day offsets and the array
		// comes out in date order; entries at offsets 5 and 2 give [day 2, day 5].
		MoonPhase[] phases = new MoonPhase[length];

		if (length > 0) {
			for (int i = 0; i < length; i++) {
				phases[i] = (MoonPhase)moonPhases.valueAt(i);
			}
		}

		forecast.setMoonPhases(phases);
		moonPhases.clear();
	}
	// endregion

	//region Initialization
	// Bootstrap XML parsing
	static void parse(final InputStream responseStream, final WeatherForecast forecast)
	throws WeatherParseException {
		try {
			// Build Handler
			final AstroDataHandler parser = new AstroDataHandler(
				forecast, TimeZones.parseZone(forecast.getTimeZone())
			);

			// Create Reader
			final javax.xml.parsers.SAXParserFactory factory =
				javax.xml.parsers.SAXParserFactory.newInstance();
			// Namespace awareness makes the reader fill localName, which startElement dispatches
			// on.
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			final org.xml.sax.XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			xmlReader.setContentHandler(parser);
			// Never resolve external entities
			xmlReader.setEntityResolver(new org.xml.sax.EntityResolver() {
				@Override
				public org.xml.sax.InputSource resolveEntity(final String publicId, final String systemId) {
					// Every external entity resolves to empty input, so the parser never opens
					// anything named in a DOCTYPE.
					return new org.xml.sax.InputSource(new StringReader(""));
				}
			});
			xmlReader.parse(new org.xml.sax.InputSource(responseStream));
		}
		catch (final Exception ex) {
			// A failure in zone parsing, reader setup or parsing reaches the caller as a
			// WeatherParseException with the original cause attached.
			throw new WeatherParseException(ex.getMessage(), ex);
		}
	}
	//endregion

	//region Record Getters
	// Get daily weather (creates DailyWeather if missing)
	private static DailyWeather getOrCreateDailyWeather(
		final DailyWeather[] weather, final int index, final long baseTime
	) {
		DailyWeather result = weather[index];

		if (result == null) {
			result = new DailyWeather();
			// A new record's date is the observed time plus the slot's day count; the rise and set
			// handlers then overwrite it with the truncated event date.
			result.setDate(DateMath.addDays(baseTime, index));
			weather[index] = result;
		}

		return result;
	}

	// Get moon phase data (creates MoonPhase if missing)
	private static MoonPhase getOrCreateMoonPhase(
		final SparseArray moonPhases, final int index, final long baseTime
	) {
		MoonPhase result = (MoonPhase)moonPhases.get(index);

		if (result == null) {
			result = new MoonPhase();
			result.setTime(DateMath.addDays(baseTime, index));
			moonPhases.put(index, result);
		}

		return result;
	}
	//endregion

	//region Document Content Methods
	/** Handle document root element */
	private void handleRootElement(final String tagName, final Attributes attributes) {
		// The astrodata root is passed through without raising skipDepth, so its children are read
		// at root level.
		if (!tagName.equalsIgnoreCase("astrodata")) {
			if (tagName.equalsIgnoreCase("time")) {
				this.handleTime(attributes);
			}
			else {
				skipDepth++;
			}
		}
	}

	/** Parsing children of a time element */
	private void handleTimeChildElement(final String tagName) {
		if (!tagName.equalsIgnoreCase("time")) {
			if (tagName.equalsIgnoreCase("location")) {
				// Location opens level 2; any other child of time is skipped along with everything
				// inside it.
				this.parseState = 2;
			}
			else {
				skipDepth++;
			}
		}
	}

	/** Parsing children of a location element */
	private void handleLocationChild(final String tagName, final Attributes attributes) {
		if (!tagName.equalsIgnoreCase("location")) {
			if (tagName.equalsIgnoreCase("moon")) {
				this.handleMoon(attributes);
			}
			else if (tagName.equalsIgnoreCase("sun")) {
				this.handleSun(attributes);
			}
			else {
				skipDepth++;
			}
		}
	}
	//endregion

	//region Element Handlers
	/** Parsing Time element */
	private void handleTime(final Attributes attributes) {
		this.parseState = 1;

		if (attributes != null) {
			final String date = attributes.getValue("date");

			if (date == null) {
				// Moon elements later in this time element compute their day index from this
				// value.
				currentDate = Long.MIN_VALUE;
			}
			else {
				currentDate = DateStamp.toDateStamp(DateParser.parse(date, timeZone));
				// A date one day after the observed day gives offset 1 and makes sure slot 1
				// exists.
				final int dayOffset = DateMath.daysBetween(baseTime, currentDate);

				if (isValidDayIndex(dayOffset)) {
					final DailyWeather[] weather = forecast.getDailyForecasts();
					getOrCreateDailyWeather(weather, dayOffset, baseTime);
				}
			}
		}
	}

	/** Parsing Moon element */
	private void handleMoon(final Attributes attributes) {
		this.parseState = 4;

		if (attributes != null) {
			// Parse moon phase
			final short phase    = parseMoonPhase(attributes.getValue("phase"));
			// The phase is filed under the enclosing time element's day, not under the rise and
			// set times below it.
			final int   dayIndex = DateMath.daysBetween(baseTime, currentDate);

			// Days reporting waxing crescent, waxing crescent, first quarter store code 4 at the
			// first day and code 3 at the third; the repeated middle day adds nothing.
			if (phase != (short)0 && phase != lastPhase) {
				final MoonPhase moonPhase = getOrCreateMoonPhase(moonPhases, dayIndex, baseTime);

				// If a day is reached again, the first phase stored for it is kept.
				if (moonPhase.getPhase() == (short)0) {
					moonPhase.setPhase(phase);
				}

				lastPhase = phase;
			}

			// Parse moonrise
			final DailyWeather[] weather    = forecast.getDailyForecasts();
			String               moonrise   = attributes.getValue("rise");

			if (moonrise != null) {
				long moonriseTime = DateStamp.toMinuteStamp(DateParser.parse(moonrise, timeZone));
				// A moonrise is filed under the day it actually happens, which may differ from the
				// enclosing time element's day, and setDate stamps that record with this truncated
				// date.
				long date         = DateLongConverter.truncateToDate(moonriseTime);
				int  index        = DateMath.daysBetween(baseTime, date);

				if (isValidDayIndex(index)) {
					DailyWeather day = getOrCreateDailyWeather(weather, index, baseTime).setDate(date);

					// Long.MIN_VALUE marks an unset time, so the first moonrise found for a day is
					// kept and later ones are ignored.
					if (day.getMoonrise() == Long.MIN_VALUE) {
						day.setMoonrise(moonriseTime);
					}
				}
			}

			// Parse Moonset
			String moonset = attributes.getValue("set");

			if (moonset != null) {
				long moonsetTime = DateStamp.toMinuteStamp(DateParser.parse(moonset, timeZone));
				long date        = DateLongConverter.truncateToDate(moonsetTime);
				int  index       = DateMath.daysBetween(baseTime, date);

				if (isValidDayIndex(index)) {
					DailyWeather day = getOrCreateDailyWeather(weather, index, baseTime).setDate(date);

					if (day.getMoonset() == Long.MIN_VALUE) {
						day.setMoonset(moonsetTime);
					}
				}
			}
		}
	}

	/** Parsing Sun element */
	private void handleSun(final Attributes attributes) {
		this.parseState = 3;

		if (attributes != null) {
			// Parse Sunrise
			final DailyWeather[] weather  = forecast.getDailyForecasts();
			String sunrise = attributes.getValue("rise");

			if (sunrise != null) {
				// Sun times follow the same rule as moon times: each goes under the day of the
				// event, and the first value per day is kept.
				long sunriseTime = DateStamp.toMinuteStamp(DateParser.parse(sunrise, timeZone));
				long date        = DateLongConverter.truncateToDate(sunriseTime);
				int  index       = DateMath.daysBetween(baseTime, date);

				if (isValidDayIndex(index)) {
					DailyWeather day = getOrCreateDailyWeather(weather, index, baseTime).setDate(date);

					if (day.getSunrise() == Long.MIN_VALUE) {
						day.setSunrise(sunriseTime);
					}
				}
			}

			// Parse Sunset
			String sunset = attributes.getValue("set");

			if (sunset != null) {
				long sunsetTime = DateStamp.toMinuteStamp(DateParser.parse(sunset, timeZone));
				long date       = DateLongConverter.truncateToDate(sunsetTime);
				int  index      = DateMath.daysBetween(baseTime, date);

				if (isValidDayIndex(index)) {
					DailyWeather day = getOrCreateDailyWeather(weather, index, baseTime).setDate(date);

					if (day.getSunset() == Long.MIN_VALUE) {
						day.setSunset(sunsetTime);
					}
				}
			}
		}
	}
	//endregion

	//region Element Skipper
	/** Parsing Element */
	@Override
	public void startElement(
		final String uri, final String localName, final String qName, final Attributes attributes
	) {
		// Levels 3 and 4 have no handled children, so anything inside sun or moon is counted in
		// skipDepth.
		switch (parseState) {
			case 0:
				this.handleRootElement(localName, attributes);
				break;
			case 1:
				this.handleTimeChildElement(localName);
				break;
			case 2:
				this.handleLocationChild(localName, attributes);
				break;
			case 3:
			case 4:
			default:
				skipDepth++;
		}
	}

	/** Reset parse mode */
	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		// Closing an ignored element only unwinds the skip count; otherwise the level steps back
		// toward the root, and state 0 has no case, so the root's own end tag changes nothing.
		if (skipDepth > 0) {
			skipDepth--;
		}
		else {
			switch (parseState) {
				case 1:
					parseState = 0;
					break;
				case 2:
					parseState = 1;
					break;
				case 3:
				case 4:
					parseState = 2;
					break;
			}
		}
	}
	//endregion
}
