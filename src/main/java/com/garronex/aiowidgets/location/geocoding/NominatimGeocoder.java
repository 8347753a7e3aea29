/*
 * Looks up addresses through the Nominatim HTTP API, by place name (search) or by coordinates
 * (reverse), and appends the accepted results to the caller's list. Both query methods build a URL
 * from resource settings and pass it to fetchAddresses, which opens the connection, unzips gzip
 * bodies and hands the JSON to readResultArray (search arrays) or readSingleResult (reverse
 * objects). Each JSON object becomes an Address through readAddress and readAddressDetails. The
 * display_name is held in the Address URL field only until chooseSubAdminArea has used it, and is
 * cleared before the address is accepted.
 */
package com.garronex.aiowidgets.location.geocoding;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.locale.AddressFormatter;
import com.garronex.aiowidgets.locale.LocaleUtils;
import com.garronex.aiowidgets.network.HttpFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * This is a wrapper that queries the Nominatim API over HTTP.
 */
final class NominatimGeocoder {
	
	/**
	 * Queries for address results using a name.
	 * 
	 * @param context - The current context.
	 * @param addresses - Array list for the search results.
	 * @param name - The name to search for.
	 * @return Returns 0 - Nothing found, 1 - Success, 4 - Bad HTTP status.
	 * @throws IOException
	 */
	public static int queryByName(Context context, ArrayList<Address> addresses, String name) throws IOException {
		
		final Resources res = context.getResources();
		
	    // The Uri builder percent-encodes each query value, so a name with spaces or commas
	    // reaches the server intact; the result limit reuses the address-limit resource.
	    URL url = new URL(Uri
	    		.parse("http://open.mapquestapi.com/nominatim/v1/")
	    		.buildUpon()
	    		.appendPath("search.php")
	    		.appendQueryParameter("format", "json")
	    		.appendQueryParameter("accept-language", res.getString(R.string.sets_weaz_geocoding_locale))
	    		.appendQueryParameter("addressdetails", "1")
	    		.appendQueryParameter("limit", Integer.toString(res.getInteger(R.integer.sets_geocoding_address_limit)))
	    		.appendQueryParameter("email", res.getString(R.string.admin_email))
	    		.appendQueryParameter("q", name)
	    		.build()
	    		.toString()
        );
	    
	    return fetchAddresses(addresses, url, res.getString(R.string.user_agent), true);
	}
	
	/**
	 * Queries for a single address result using map coordinates.
	 * 
	 * @param context - The current context.
	 * @param addresses - Array list for the search results.
	 * @param latitude - Latitude of the location.
	 * @param longitude - Longitude of the location.
	 * @return Returns 0 - Nothing found, 1 - Success, 4 - Bad HTTP status.
	 * @throws IOException
	 */
	public static int queryByLocation(Context context, ArrayList<Address> addresses, double latitude, double longitude) throws IOException {
		
		final Resources res = context.getResources();
		
	    URL url = new URL(Uri
	    		.parse("http://open.mapquestapi.com/nominatim/v1/")
	    		.buildUpon()
	    		.appendPath("reverse.php")
	    		.appendQueryParameter("format", "json")
	    		.appendQueryParameter("accept-language", res.getString(R.string.sets_weaz_geocoding_locale))
	    		.appendQueryParameter("addressdetails", "1")
	    		.appendQueryParameter("email", res.getString(R.string.admin_email))
	    		.appendQueryParameter("lat", String.format(Locale.US, "%." + Integer.toString(3) + "f", latitude))
	    		.appendQueryParameter("lon", String.format(Locale.US, "%." + Integer.toString(3) + "f", longitude))
	    		.build()
	    		.toString()
        );
	    
	    // A reverse lookup answers with a single JSON object rather than an array, so false
	    // selects single-object parsing.
	    return fetchAddresses(addresses, url, res.getString(R.string.user_agent), false);
	}
	
	private static int fetchAddresses(ArrayList<Address> addresses, URL url, String userAgent, boolean addressArray) throws IOException {
		
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		GZIPInputStream zipInputStream = null;
		BufferedReader bufferReader = null;
		JsonReader reader = null;
		
		try {
			
	        // The connection accepts compressed bodies and waits at most 5 seconds to connect and
	        // 15 seconds between reads.
	        connection = (HttpURLConnection) url.openConnection();
	        
	        connection.setInstanceFollowRedirects(true);
	        connection.setConnectTimeout(5 * 1000);
	        connection.setReadTimeout(15 * 1000);
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
	        connection.setRequestProperty("User-Agent", userAgent);
	        connection.setUseCaches(true);
	        connection.setDoOutput(false);
	        connection.setDoInput(true);
	        
	        connection.connect();

	        /* Only continue with a valid HTTP status. */
	        int response = connection.getResponseCode();
	        // Only 200 and 203 are parsed; any other status skips the body, runs the finally block
	        // and returns 4.
	        if ((response == HttpURLConnection.HTTP_OK) || 
	        		(response == 203)) {
	        	
	        	inputStream = connection.getInputStream();

	        	// Only a gzip Content-Encoding gets an unzipping stream; any other body is read
	        	// as-is, in both cases decoded with the charset that HttpFetcher.parseCharset
	        	// takes from the Content-Type.
	        	final String encoding = connection.getContentEncoding();
	        	if ((encoding != null) && encoding.equalsIgnoreCase("gzip")) {
	        		zipInputStream = new GZIPInputStream(inputStream);
	        		bufferReader = new BufferedReader(new InputStreamReader(zipInputStream, HttpFetcher.parseCharset(connection.getContentType())));
	        	} else {
	        		bufferReader = new BufferedReader(new InputStreamReader(inputStream, HttpFetcher.parseCharset(connection.getContentType())));
	        	}

            	reader = new JsonReader(bufferReader);
            	// The boolean chosen by the caller decides whether the body is read as an array of
            	// places or as one object.
            	if (addressArray)
            		readResultArray(connection, reader, addresses);
            	else
            		readSingleResult(connection, reader, addresses);
            	
            	/* Fail if there are no results. */
            	if (addresses.isEmpty())
            		return 0;
            	
            	// Because addresses is appended to, not cleared, a list that already held entries
            	// also yields 1 here.
            	return 1; /* Success */
	        }
	        
		} finally {
			// Closes the reader chain from the outermost wrapper inwards, then disconnects; this
			// runs for the early returns inside the try as well.
			if (reader != null)
				reader.close();
			
			if (bufferReader != null)
				bufferReader.close();
			
			if (zipInputStream != null)
				zipInputStream.close();
			
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return 4; /* Bad HTTP status */
	}
	
	private static void readSingleResult(HttpURLConnection connection, JsonReader reader, ArrayList<Address> addresses) throws IOException {
		
		final Address address = readAddress(reader);
    	// The body is fully read at this point, so the connection is released before the address
    	// is processed; the later disconnect in fetchAddresses repeats it.
    	connection.disconnect();
    	
    	if (address != null) {
    		// The display name parked in the URL field refines the county, then is removed so it
    		// never leaves this class as a URL.
    		final String subAdminArea = chooseSubAdminArea(address.getSubAdminArea(), address.getAdminArea(), address.getUrl());
    		address.setSubAdminArea(subAdminArea);
    		address.setUrl(null);
    		if (AddressFormatter.hasName(address))
    			addresses.add(address);
    	}
	}
	
    private static void readResultArray(HttpURLConnection connection, JsonReader reader, ArrayList<Address> addresses) throws IOException {
    	
    	final ArrayList<Address> results = new ArrayList<Address>();
    	try {
    		// Each array element is parsed in turn; readAddress returns null for elements without
    		// coordinates, and those are dropped.
    		reader.beginArray();
    		while (reader.hasNext()) {
    			Address address = readAddress(reader);
    			if (address != null)
    				results.add(address);
    		}
    		reader.endArray();
    		
    		connection.disconnect();
    		
    		// The connection is already released here, since filtering needs no further input.
    		filterPlaces(results, addresses);
    		
    	} finally {
    		// The temporary list is emptied even when parsing throws; accepted Address objects
    		// live on in the caller's list.
    		results.clear();
    	}
    }
	
	private static void filterPlaces(ArrayList<Address> raw, ArrayList<Address> places) {
		
		if ((raw == null) || raw.isEmpty())
			return;
		
		for (Address address : raw) {
			
			// The premises field holds the lowercased JSON "type" from readAddress; only city,
			// administrative and theme_park results pass, and a missing type is skipped.
			final String placeType = address.getPremises();
			
			if ((placeType == null) || 
					(!placeType.equals("city") && 
							!placeType.equals("administrative") && 
							!placeType.equals("theme_park")))
				continue;
			
			// Same county refinement and URL clearing as for a reverse result, applied to each
			// accepted place.
			final String subAdminArea = chooseSubAdminArea(address.getSubAdminArea(), address.getAdminArea(), address.getUrl());
    		address.setSubAdminArea(subAdminArea);
    		address.setUrl(null);
    		if (AddressFormatter.hasName(address))
    			places.add(address);
		}		
	}
	
    private static Address readAddress(JsonReader reader) throws IOException {
    	
    	final Address address = new Address(LocaleUtils.getDefaultLocale());
    	
    	reader.beginObject();
    	while (reader.hasNext()) {
    		// Keys are lowercased with Locale.US so matching does not depend on the device locale,
    		// whose case rules can differ for some letters.
    		String tag = reader.nextName().toLowerCase(Locale.US);

    		// JSON nulls are skipped first, because nextString or nextDouble would throw on a null
    		// token.
    		if (reader.peek() == JsonToken.NULL) {
    			reader.skipValue();
    		} else if (tag.equals("lat")) {
    			// Android's JsonReader.nextDouble also parses a quoted number, so "lat": "51.5" is
    			// accepted as well as a bare number.
    			address.setLatitude(reader.nextDouble());
    		} else if (tag.equals("lon")) {
    			address.setLongitude(reader.nextDouble());
    		} else if (tag.equals("type")) {
    			address.setPremises(reader.nextString().toLowerCase(LocaleUtils.getDefaultLocale()));
    		} else if (tag.equals("display_name")) { /* Temp use only. */
    			// Kept only for chooseSubAdminArea; callers clear it before accepting the address.
    			address.setUrl(reader.nextString());
    		} else if (tag.equals("address")) {
    			readAddressDetails(reader, address);
    		} else {
    			reader.skipValue();
    		}
    	}
    	reader.endObject();
    	
    	// Without both coordinates the object is discarded by returning null, even if address
    	// details were read.
    	if (!address.hasLatitude() || !address.hasLongitude())
    		return null;
    	
    	return address;
    }
    
    private static void readAddressDetails(JsonReader reader, Address address) throws IOException {
    	// A non-blank city always wins: once one is set, later "town" keys fall to skipValue, and
    	// a town read earlier is overwritten when a city arrives.
    	boolean cityFound = false;
    	reader.beginObject();
    	while (reader.hasNext()) {
    		String tag = reader.nextName().toLowerCase(Locale.US);

    		if (reader.peek() == JsonToken.NULL) {
    			reader.skipValue();
    		} else if (tag.equals("city")) {
    			final String value = reader.nextString();
    			// Blank or whitespace-only values are ignored, so a name such as "  Riverton " is
    			// stored trimmed as "Riverton".
    			if (value != null) {
    	    		final String cleanValue = value.trim();
    	    		if (!cleanValue.isEmpty()) {
    	    			address.setLocality(cleanValue);
    	    			cityFound = true;
    	    		}
    			}
    		} else if (!cityFound && tag.equals("town")) {
    			final String value = reader.nextString();
    			if (value != null) {
    	    		final String cleanValue = value.trim();
    	    		if (!cleanValue.isEmpty())
    	    			address.setLocality(cleanValue);
    			}
    		} else if (tag.equals("country")) {
    			address.setCountryName(reader.nextString());
    		} else if (tag.equals("country_code")) {
    			// Country codes are uppercased, so "de" becomes "DE".
    			address.setCountryCode(reader.nextString().toUpperCase(LocaleUtils.getDefaultLocale()));
    		} else if (tag.equals("county")) {
    			address.setSubAdminArea(reader.nextString());
    		} else if (tag.equals("state")) {
    			address.setAdminArea(reader.nextString());
    		} else if (tag.equals("theme_park")) {
    			address.setFeatureName(reader.nextString());
    		} else {
    			reader.skipValue();
    		}
    	}
    	reader.endObject();
    }
    
    /* Picks the comma-separated part of the display name that comes right before the admin area. */
    private static String chooseSubAdminArea(String currentSubAdminArea, String adminArea, String subAdminAreaList) {
    	
    	// Without a display name or a state there is nothing to match, so the county from the
    	// address details stays.
    	if ((subAdminAreaList == null) || (adminArea == null))
    		return currentSubAdminArea;
    	
    	String previousArea = null;
    	boolean found = false;
    	
    	// Worked example: "Riverton, Lake County, Ohio, United States" with admin area "Ohio"
    	// reads Riverton, then Lake County, then stops at Ohio, giving "Lake County".
    	StringTokenizer tokens = new StringTokenizer(subAdminAreaList, ",");
    	while (tokens.hasMoreTokens()) {
    		String area = tokens.nextToken().trim();
    		if (area.equalsIgnoreCase(adminArea)) {
    			found = true;
    			break;
    		}
    		previousArea = area;
    	}
    	
    	// If the admin area never appears, or is the very first part so that nothing precedes it,
    	// the current value is kept.
    	if (found && !TextUtils.isEmpty(previousArea))
    		currentSubAdminArea = previousArea;
    	
    	return currentSubAdminArea;
    }
}
