/*
 * Parses a forecast XML stream into 240 hourly slots on a WeatherForecast; parse builds one
 * handler per stream and runs it on a namespace-aware SAX reader. The state byte tracks nesting
 * from the top element through meta/model or product/time/location to one data element; skipDepth
 * counts ignored elements so their closing tags leave the state alone. Each time element becomes a
 * run of hour indices counted from a base hour set by the first usable time element, and its data
 * elements write values into those hours. The filled array settles hour ownership, last* fields
 * drive gap interpolation, and endDocument trims incomplete edge hours.
 */
package com.garronex.aiowidgets.location.weather;

import android.text.format.DateUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;

import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.DateMath;
import com.garronex.aiowidgets.time.DateStamp;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.util.xml.AttributeParser;
import com.garronex.aiowidgets.util.xml.DateParser;

/**
 * SAX handler filling the hourly forecasts of a WeatherForecast from a forecast XML document.<br />
 * A new handler is created for every parsed stream.
 */
final class ForecastXmlHandler implements ContentHandler {
    /**
     * Parser states: startElement dispatches on the current one and endElement steps back to the
     * parent state. MODEL and the data-element states have no case in startElement, so any child
     * under them only raises skipDepth.
     */
    private static final byte DOCUMENT = 0;
    private static final byte META = 1;
    private static final byte MODEL = 2;
    private static final byte PRODUCT = 3;
    private static final byte TIME = 4;
    private static final byte LOCATION = 5;
    /**
     * Capacity of the hourly array: 240 one-hour slots, ten days from the base hour. Every data
     * handler ignores indices outside 0..239.
     */
    private static final int MAX_ENTRIES = 24 * 10;
    private static final byte TEMPERATURE = 6;
    private static final byte WINDSPEED = 7;
    private static final byte HUMIDITY = 8;
    private static final byte CLOUDINESS = 10;
    private static final byte PRECIPITATION = 11;
    private static final byte SYMBOL = 12;

    /**
     * Output object; the constructor replaces its hourly array and startsAt, so their earlier
     * contents are lost.
     */
    private final WeatherForecast forecast;
    private final byte[] filled;
    private final TimeZone timeZone;

    /**
     * Number of hours the current time element covers, 0 when it covers none; it is also the
     * ownership mark written into filled.
     */
    private byte stamp;
    /**
     * Depth inside ignored elements; while it is positive, endElement only decrements it.
     */
    private int skipDepth = 0;
    /**
     * Hour indices of the current time element, or null when the element was skipped, had no
     * usable times or started outside the array.
     */
    private int[] hourIndices;
    private byte state = DOCUMENT;
    /**
     * Base hour from which every hour index is counted; it stays 0 until the first usable time
     * element sets it.
     */
    private long baseTime;


    /**
     * Last hour index each value series covered; Integer.MIN_VALUE means none yet, and together
     * with the matching value sentinel it disables interpolation.
     */
    private int lastTemperatureIndex = Integer.MIN_VALUE;
    private int lastWindIndex = Integer.MIN_VALUE;
    private int lastHumidityIndex = Integer.MIN_VALUE;
    private int lastCloudinessIndex = Integer.MIN_VALUE;

    /**
     * Last value, in tenths, written for each series; Short.MIN_VALUE means none yet.
     */
    private short lastTemperature = Short.MIN_VALUE;
    private short lastWindSpeed = Short.MIN_VALUE;
    private short lastHumidity = Short.MIN_VALUE;
    private short lastCloudiness = Short.MIN_VALUE;

    /**
     * True when an hour may be overwritten: it is still empty (0) or was written by a series
     * spanning at least as many hours as the current one. A 1-hour value therefore replaces a
     * 6-hour value, while a 6-hour value leaves a 1-hour value in place unless the handler finds
     * its own field still unset.
     */
    private static boolean isStale(byte position, byte newValue) {
        return (position == 0 || position >= newValue);
    }

    private static boolean hasNoIndices(int[] indices) {
        return (indices == null || indices.length <= 0);
    }

    private static boolean isValidIndex(int index) {
        return (index >= 0 && index < MAX_ENTRIES);
    }

    /**
     * Every parse starts with a fresh 240-slot hourly array and startsAt at Long.MIN_VALUE, so
     * handleModel always accepts the first nextrun it reads.
     */
    private ForecastXmlHandler(WeatherForecast forecast, TimeZone timeZone) {
        super();

        // times in the document are read in this time zone
        this.timeZone = timeZone;
        this.forecast = forecast;
        this.forecast.setHourlyForecasts(new HourlyWeather[MAX_ENTRIES]);
        this.forecast.setStartsAt(Long.MIN_VALUE);

        // span of the time series that last wrote each hour
        this.filled = new byte[MAX_ENTRIES];
    }

    @Override
    public final void characters(char[] chars, int start, int length) {
        // ignore values between the tags
    }

    @Override
    public final void ignorableWhitespace(char[] chars, int start, int length) {
        // whitespace is ignored
    }

    @Override
    public final void processingInstruction(String target, String data) {
        // no additional data will be processed
    }

    @Override
    public final void skippedEntity(String name) {
        // no additional data will be processed
    }

    @Override
    public final void setDocumentLocator(Locator locator) {
        //no locator
    }


    @Override
    public final void startDocument() {
        state = DOCUMENT;
    }

    /**
     * This runs after all elements, so the trim sees the finished array.
     */
    @Override
    public final void endDocument() {
        trimEdges(forecast.getHourlyForecasts());
    }

    @Override
    public final void startPrefixMapping(String prefix, String uri) {
        // namespaces are ignored
    }

    @Override
    public final void endPrefixMapping(String prefix) {
        // namespaces are ignored
    }

    /**
     * Routes each opening tag by the state of its parent; a recognised tag moves the state one
     * level down, and anything else raises skipDepth.
     */
    @Override
    public final void startElement(String uri, String localName,
            String qName, Attributes attributes) {
        switch (state) {
            case DOCUMENT: {
                handleTopElement(localName);
                break;
            }
            case META: {
                handleModel(localName, attributes);
                break;
            }
            case PRODUCT: {
                handleTime(localName, attributes);
                break;
            }
            case TIME:
                handleLocation(localName);
                break;
            case LOCATION:
                handleDataElement(localName, attributes);
                break;
            default: {
                skipDepth++;
                break;
            }
        }
    }

    /**
     * Closing tags step the state back one level: data element to location, location to time, time
     * to product, model to meta, and meta or product back to the document level.
     */
    @Override
    public final void endElement(String uri, String localName, String qName) {
        // close skipped nodes first
        if (skipDepth > 0) {
            // Returning here keeps the closing tags of ignored elements from popping a real state.
            skipDepth--;
            return;
        }
        switch (state) {
            case LOCATION:
                state = TIME;
                break;
            case TIME:
                state = PRODUCT;
                break;
            case PRODUCT:
                state = DOCUMENT;
                break;
            case MODEL:
                state = META;
                break;
            case META:
                state = DOCUMENT;
                break;
            case TEMPERATURE:
            case WINDSPEED:
            case HUMIDITY:
            case CLOUDINESS:
            case PRECIPITATION:
            case SYMBOL:
                state = LOCATION;
                break;
            case DOCUMENT:
            default:
                // document level is done
                break;
        }
    }

    /**
     * Resolves the forecast's time zone, parses the whole stream into forecast and wraps any
     * exception, including configuration, I/O and XML errors, in a WeatherParseException with the
     * same message. The forecast may already be partly filled when this throws.
     */
    static void parse(InputStream stream, WeatherForecast forecast) throws WeatherParseException {
        try {
            ForecastXmlHandler handler = new ForecastXmlHandler(forecast,
                TimeZones.parseZone(forecast.getTimeZone()));

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // SAX reports localName only with namespace awareness, and every handler method
            // matches on localName.
            factory.setNamespaceAware(true); // never forget this!
            factory.setValidating(false);

            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            // external entities are never resolved
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // An empty reader means any external entity yields no content and no outside
                    // source is read.
                    return new InputSource(new StringReader(""));
                }
            });
            xmlReader.setContentHandler(handler);
            // Parsing runs synchronously; all handler callbacks finish before this returns.
            xmlReader.parse(new InputSource(stream));
        } catch (Exception ex) {
            throw new WeatherParseException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the slot at index, creating it on first use with its time set to baseTime plus index
     * hours; callers must check the index range first.
     */
    private static HourlyWeather getOrCreateHour(HourlyWeather[] target, int index, long baseTime) {
        HourlyWeather instance = target[index];
        if (instance == null) {
            instance = new HourlyWeather();
            long startsAt = DateMath.addHours(baseTime, index);
            instance.setTime(startsAt);
            target[index] = instance;
        }
        return instance;
    }

    /**
     * Drops incomplete hours at the ends, in place: leading hours without a temperature up to the
     * first one that has one, then trailing hours missing a temperature or a condition code back
     * to the first complete one. Null slots are passed over and never stop either pass. Example:
     * temperatures missing at 0 and 1 and condition codes missing at 238 and 239 leave slots
     * 2..237.
     */
    private static void trimEdges(HourlyWeather[] forecast) {
        if (forecast == null) {
            return;
        }
        int len = forecast.length;
        if (len <= 0) {
            return;
        }
        // first a forward pass
        for (int i = 0; i < len; i++) {
            HourlyWeather item = forecast[i];
            if (item == null) {
                continue;
            }
            if (item.getTemp() != Short.MIN_VALUE) {
                break;
            }
            forecast[i] = null;
        }
        // second backward pass
        for (int i = len - 1; i >= 0; i--) {
            HourlyWeather item = forecast[i];
            if (item == null) {
                continue;
            }
            if (item.getTemp() == Short.MIN_VALUE
                    || item.getConditionCode() == 0) {
                forecast[i] = null;
                continue;
            }
            break;
        }
    }

    /**
     * Returns the per-hour increment for the hours strictly between two written points, or
     * Short.MIN_VALUE when either end is unknown or the points are adjacent. Integer division
     * truncates: from 100 at index 2 to 160 at index 5 the step is 60 / 3 = 20, so hours 3 and 4
     * get 120 and 140.
     */
    private static short computeStep(short origin, short target, int originIndex, int targetIndex) {
        return (origin != Short.MIN_VALUE && target != Short.MIN_VALUE
            && targetIndex > originIndex + 1)
            ? (short) ((target - origin) / (targetIndex - originIndex))
            : Short.MIN_VALUE;
    }

    /**
     * The root element passes through without a state change, meta and product open their
     * subtrees, and any other element is skipped together with its children.
     */
    private void handleTopElement(String localName) {
        if (localName.equalsIgnoreCase("weatherdata")) {
            return;
        }
        if (localName.equalsIgnoreCase("meta")) {
            // get generation time from model node
            state = META;
            return;
        }
        if (localName.equalsIgnoreCase("product")) {
            // get forecast values from time nodes
            state = PRODUCT;
            return;
        }
        // other elements are not relevant
        skipDepth++;
    }

    /**
     * Matches data element names case-insensitively; each handler sets its own state so that the
     * closing tag returns to LOCATION.
     */
    private void handleDataElement(String localName, Attributes attributes) {
        if (localName.equalsIgnoreCase("precipitation")) {
            handlePrecipitation(attributes);
            return;
        }
        if (localName.equalsIgnoreCase("symbol")) {
            handleSymbol(attributes);
            return;
        }
        if (localName.equalsIgnoreCase("temperature")) {
            handleTemperature(attributes);
            return;
        }
        if (localName.equalsIgnoreCase("windSpeed")) {
            handleWindSpeed(attributes);
            return;
        }
        if (localName.equalsIgnoreCase("humidity")) {
            handleHumidity(attributes);
            return;
        }
        if (localName.equalsIgnoreCase("cloudiness")) {
            handleCloudiness(attributes);
            return;
        }
        // other elements are not relevant
        skipDepth++;
    }

    /**
     * Writes the percent attribute in tenths (45.5 becomes 455) to each hour of the current series
     * that is free or owned by a longer series. It then interpolates the hours between the
     * previous series' last index and this series' first written index. lastCloudiness and
     * lastCloudinessIndex persist across time elements, so the gap can span hours no series
     * covered. A missing or negative percent changes nothing.
     */
    private void handleCloudiness(Attributes attributes) {
        state = CLOUDINESS;
        if (hasNoIndices(hourIndices)) {
            return;
        }
        float value = AttributeParser.getFloat("percent", attributes, -1f);
        if (value < 0) {
            return;
        }
        short lastTemp = lastCloudiness; // value before this series
        short nextTemp = Short.MIN_VALUE; // first value written by this series
        int lastH = lastCloudinessIndex; // hour index before this series
        int nextH = -1; // first hour index written by this series

        HourlyWeather[] target = this.forecast.getHourlyForecasts();
        // The index advances for every covered hour, written or not, so the next interpolation
        // starts after this series' last hour.
        for (int index : hourIndices) {
            if (!isValidIndex(index)) {
                continue;
            }
            HourlyWeather entry = getOrCreateHour(target, index, baseTime);
            // The second test also fills an hour whose cloudiness is still below zero, even if a
            // shorter series owns that hour.
            if (isStale(filled[index], stamp) || entry.getCloudiness() < 0) {
                lastCloudiness = (short)(value * 10f);
                if (nextTemp == Short.MIN_VALUE) {
                    nextTemp = lastCloudiness;
                    nextH = index;
                }
                entry.setCloudiness(lastCloudiness);
                filled[index] = stamp;
            }
            // keep index of last series on same point
            lastCloudinessIndex = index;
        }
        // interpolate the hours between the previous and this series
        short steps = computeStep(lastTemp, nextTemp, lastH, nextH);
        // This runs only when computeStep found a gap of two or more hours with known ends;
        // missing slots in the gap are created.
        if (steps != Short.MIN_VALUE) {
            for (int j = lastH + 1; j < nextH; j++) {
                HourlyWeather entry = getOrCreateHour(target, j, baseTime);
                lastTemp += steps;
                entry.setCloudiness(lastTemp);
            }
        }
    }

    /**
     * Humidity, in tenths of the value attribute, follows the cloudiness rules: missing or
     * negative input is ignored, free or longer-owned hours are written, and the gap before the
     * series is interpolated.
     */
    private void handleHumidity(Attributes attributes) {
        state = HUMIDITY;
        if (hasNoIndices(hourIndices)) {
            return;
        }
        float value = AttributeParser.getFloat("value", attributes, -1f);
        if (value < 0) {
            return;
        }
        short lastTemp = lastHumidity; // value before this series
        short nextTemp = Short.MIN_VALUE; // first value written by this series
        int lastH = lastHumidityIndex; // hour index before this series
        int nextH = -1; // first hour index written by this series

        HourlyWeather[] target = this.forecast.getHourlyForecasts();
        for (int index : hourIndices) {
            if (!isValidIndex(index)) {
                continue;
            }
            HourlyWeather entry = getOrCreateHour(target, index, baseTime);
            if (isStale(filled[index], stamp) || entry.getHumidity() < 0) {
                lastHumidity = (short)(value * 10f);
                if (nextTemp == Short.MIN_VALUE) {
                    nextTemp = lastHumidity;
                    nextH = index;
                }
                entry.setHumidity(lastHumidity);
                filled[index] = stamp;
            }
            // keep index of last series on same point
            lastHumidityIndex = index;
        }
        // interpolate the hours between the previous and this series
        short steps = computeStep(lastTemp, nextTemp, lastH, nextH);
        if (steps != Short.MIN_VALUE) {
            for (int j = lastH + 1; j < nextH; j++) {
                HourlyWeather entry = getOrCreateHour(target, j, baseTime);
                lastTemp += steps;
                entry.setHumidity(lastTemp);
            }
        }
    }

    /**
     * Wind speed from the mps attribute is stored in tenths (3.4 becomes 34), with the same
     * ownership and interpolation rules as cloudiness.
     */
    private void handleWindSpeed(Attributes attributes) {
        state = WINDSPEED;
        if (hasNoIndices(hourIndices)) {
            return;
        }
        float value = AttributeParser.getFloat("mps", attributes, -1f);
        if (value < 0) {
            return;
        }
        short lastTemp = lastWindSpeed; // value before this series
        short nextTemp = Short.MIN_VALUE; // first value written by this series
        int lastH = lastWindIndex; // hour index before this series
        int nextH = -1; // first hour index written by this series

        HourlyWeather[] target = this.forecast.getHourlyForecasts();
        for (int index : hourIndices) {
            if (!isValidIndex(index)) {
                continue;
            }
            HourlyWeather entry = getOrCreateHour(target, index, baseTime);
            if (isStale(filled[index], stamp) || entry.getWindSpeed() < 0) {
                lastWindSpeed = (short)(value * 10f);
                if (nextTemp == Short.MIN_VALUE) {
                    nextTemp = lastWindSpeed;
                    nextH = index;
                }
                entry.setWindSpeed(lastWindSpeed);
                filled[index] = stamp;
            }
            // keep index of last series on same point
            lastWindIndex = index;
        }
        // interpolate the hours between the previous and this series
        short steps = computeStep(lastTemp, nextTemp, lastH, nextH);
        if (steps != Short.MIN_VALUE) {
            for (int j = lastH + 1; j < nextH; j++) {
                HourlyWeather entry = getOrCreateHour(target, j, baseTime);
                lastTemp += steps;
                entry.setWindSpeed(lastTemp);
            }
        }
    }

    /**
     * Temperature uses Short.MIN_VALUE rather than a negative default as its missing marker,
     * because negative temperatures are valid (-2.5 becomes -25). Otherwise it follows the
     * cloudiness scheme.
     */
    private void handleTemperature(Attributes attributes) {
        state = TEMPERATURE;
        if (hasNoIndices(hourIndices)) {
            return;
        }
        float value = AttributeParser.getFloat("value", attributes, (float) Short.MIN_VALUE);
        if (value == Short.MIN_VALUE) {
            return;
        }
        short lastTemp = lastTemperature; // value before this series
        short nextTemp = Short.MIN_VALUE; // first value written by this series
        int lastH = lastTemperatureIndex; // hour index before this series
        int nextH = -1; // first hour index written by this series

        HourlyWeather[] target = this.forecast.getHourlyForecasts();
        for (int index : hourIndices) {
            if (!isValidIndex(index)) {
                continue;
            }
            HourlyWeather entry = getOrCreateHour(target, index, baseTime);
            // A slot still holding Short.MIN_VALUE counts as free; trimEdges uses the same marker.
            if (isStale(filled[index], stamp) || entry.getTemp() == Short.MIN_VALUE) {
                lastTemperature = (short)(value * 10f);
                if (nextTemp == Short.MIN_VALUE) {
                    nextTemp = lastTemperature;
                    nextH = index;
                }
                entry.setTemp(lastTemperature);
                filled[index] = stamp;
            }
            // keep index of last series on same point
            lastTemperatureIndex = index;
        }
        // interpolate the hours between the previous and this series
        short steps = computeStep(lastTemp, nextTemp, lastH, nextH);
        if (steps != Short.MIN_VALUE) {
            for (int j = lastH + 1; j < nextH; j++) {
                HourlyWeather entry = getOrCreateHour(target, j, baseTime);
                lastTemp += steps;
                entry.setTemp(lastTemp);
            }
        }
    }

    /**
     * Reads the condition code from the number attribute; 0 marks it missing and is never written.
     * Codes are not interpolated, so only hours covered by a series receive one.
     */
    private void handleSymbol(Attributes attributes) {
        state = SYMBOL;
        if (hasNoIndices(hourIndices)) {
            return;
        }
        short value = AttributeParser.getShort("number", attributes, (short)0);
        if (value == 0) {
            return;
        }
        HourlyWeather[] target = this.forecast.getHourlyForecasts();
        for (int index : hourIndices) {
            if (!isValidIndex(index)) {
                continue;
            }
            HourlyWeather entry = getOrCreateHour(target, index, baseTime);
            if (isStale(filled[index], stamp) || entry.getConditionCode() == 0) {
                entry.setConditionCode(value);
                filled[index] = stamp;
            }
        }
    }

    /**
     * Stores precipitation per hour in tenths, dividing the amount by stamp so that each hour
     * carries its share: 3.0 over a 6-hour series gives 30 / 6 = 5. Input is ignored only when
     * both readings are negative, and no interpolation is done.
     */
    private void handlePrecipitation(Attributes attributes) {
        state = PRECIPITATION;
        if (hasNoIndices(hourIndices)) {
            return;
        }
        float minPrecp = AttributeParser.getFloat("value", attributes, -1f);
        float maxPrecp = AttributeParser.getFloat("value", attributes, -1f);
        if (minPrecp < 0 && maxPrecp < 0) {
            return;
        }
        HourlyWeather[] target = this.forecast.getHourlyForecasts();

        for (int index : hourIndices) {
            if (!isValidIndex(index)) {
                continue;
            }
            HourlyWeather item = getOrCreateHour(target, index, baseTime);
            if (isStale(filled[index], stamp) || item.getPrecipitation() < 0) {
                // spread the amount over the hours of the series
                int value = (int)((Math.max(minPrecp, maxPrecp) * 10f) / stamp);
                // Integer division truncates, so a small amount over a long span becomes 0; for
                // example, 0.4 over 6 hours gives 4 / 6 = 0.
                item.setPrecipitation((short)value);
                filled[index] = stamp;
            }
        }
    }

    /**
     * Turns a time element's from/to pair into hourIndices and stamp, copying a missing bound from
     * the other. Both fields are reset first, so a skipped, malformed or out-of-range element
     * leaves its data elements nothing to write.
     */
    private void handleTime(String localName, Attributes attributes) {
        hourIndices = null;
        stamp = 0;
        if (!localName.equalsIgnoreCase("time")) {
            skipDepth++;
            return;
        }
        state = TIME;
        if (attributes == null) {
            return;
        }
        String fromTime = attributes.getValue("from");
        String toTime = attributes.getValue("to");

        if (fromTime == null && toTime == null) {
            // an entry with no timings is useless to us
            return;
        }
        // as we just want to have hours anyways, we will coerce the timings
        if (fromTime == null) {
            fromTime = toTime;
        } else
        if (toTime == null) {
            toTime = fromTime;
        }

        long startWrong = DateParser.parse(fromTime, timeZone).getTimeInMillis();
        long endWrong = DateParser.parse(toTime, timeZone).getTimeInMillis();

        // the series starts one hour after 'from', but never after 'to'
        startWrong += DateUtils.HOUR_IN_MILLIS;
        // When from equals to, the shifted start passes the end and is pulled back, so the element
        // covers exactly one hour.
        if (startWrong > endWrong) {
            startWrong = endWrong;
        }
        long start = DateStamp.hourStampOf(startWrong, timeZone);

        // Only the first usable time element sets the base: observedAt is truncated to the hour
        // and baseTime is derived from it.
        if (baseTime <= 0) {
            // we assume 'from_time' is our base
            forecast.setObservedAt(DateLongConverter.truncateToHour(start));
            baseTime = DateLongConverter.scaleToMinutes(forecast.getObservedAt());
        }
        int startIndex = DateMath.hoursBetween(baseTime, start);
        // A single-hour element reuses startIndex instead of computing the end index again.
        int endIndex = startWrong == endWrong
            ? startIndex
            : DateMath.hoursBetween(baseTime, DateStamp.hourStampOf(endWrong, timeZone));

        // Hours before the base hour are dropped.
        if (endIndex < 0 || startIndex < 0) {
            return;
        }
        // if a given time serie has entries for longer periods (like 24 hrs)
        // the given value is written to every hour it covers
        stamp = (byte)(endIndex - startIndex);
        // The byte cast wraps for spans above 127 hours, and a result below zero is dropped here.
        if (stamp < 0) {
            return;
        }
        // stamp becomes the inclusive hour count. Example: from 10:00 to 16:00 with base 08:00
        // gives a start of 11:00, so startIndex 3, endIndex 8, stamp 6 and hourIndices 3, 4, 5, 6,
        // 7, 8.
        stamp++;
        // Only the start is range-checked; the data handlers filter later indices past 239 with
        // isValidIndex.
        if (isValidIndex(startIndex)) {
            int[] indices = new int[stamp];
            for (int i = 0; i < stamp; i++) {
                indices[i] = startIndex;
                startIndex++;
            }
            hourIndices = indices;
        }
    }

    /**
     * Only a location element opens the data level; any other child of time is skipped.
     */
    private void handleLocation(String localName) {
        if (localName.equalsIgnoreCase("location")) {
            state = LOCATION;
        } else {
            skipDepth++;
        }
    }

    /**
     * Reads nextrun from each model element inside meta and keeps the earliest value as the
     * forecast's startsAt; any other child of meta is skipped.
     */
    private void handleModel(String localName, Attributes attributes) {
        if (!localName.equalsIgnoreCase("model")) {
            skipDepth++;
            return;
        }
        state = MODEL;
        String nextRun = attributes.getValue("nextrun");
        if (nextRun != null) {
            // Parsed without the forecast's time zone, unlike the from and to times.
            long generationTime = DateParser.parse(nextRun).getTimeInMillis();
            // the earliest next run of all models wins
            if (forecast.getStartsAt() <= 0 || generationTime < forecast.getStartsAt()) {
                forecast.setStartsAt(generationTime);
            }
        }
    }
}
