package com.garronex.aiowidgets.location.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.locale.AddressFormatter;
import com.garronex.aiowidgets.locale.LocaleUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a wrapper around the platform Geocoder.
 */
final class AndroidGeocoder {
	
	/**
	 * Searches for an address using a name.
	 * 
	 * @param context - The current context.
	 * @param addresses - The array that receives the accepted Address objects.
	 * @param name - The name to search for.
	 * @return Returns 0 - Nothing found, 1 - Success, 3 - Unsupported.
	 * @throws IOException
	 */
	public static int geocodeName(Context context, ArrayList<Address> addresses, String name) throws IOException {
		
		// Returning 3 rather than 0 makes GeocoderLookup try Nominatim; a 0 would end the search.
		if (!Geocoder.isPresent())        	
			return 3; /* Unsupported */
		
        // Results are appended without clearing addresses first, so callers must pass an empty
        // list; GeocoderLookup clears it before each call.
        List<Address> list = null; /* Used to store raw data from the geocoder. */

		try {
        	
			/* Request data using the platform geocoder. */
	        Geocoder geocoder = new Geocoder(context, LocaleUtils.getDefaultLocale());
	        // The result cap is a resource integer shared with the Nominatim name search. Lookup
	        // I/O failures surface as IOException to the caller.
	        list = geocoder.getFromLocationName(name, context.getResources().getInteger(R.integer.sets_geocoding_address_limit));
	        
	        /* Don't continue if empty. */
	        if ((list == null) || (list.isEmpty()))
	        	return 0;
			
			/* 
			 * Select the most appropriate address for the result.
			 */
	        for (Address result : list) {
	        	
	        	// A result is kept only if it passes both AddressFormatter checks. If every result
	        	// fails them, 0 is returned and no fallback follows.
	        	if (AddressFormatter.hasNoStreet(result) && AddressFormatter.hasName(result))
	        		addresses.add(result); /* Add the approved address. */
			}
			
	        /* Return failure if nothing was found. */
	        if (addresses.isEmpty())
	        	return 0;

        	// 1 only when at least one result passed the filter.
        	return 1; /* Success */

		} finally {
			/* Free any data. */
			if (list != null)
				list.clear();
		}
	}
	
	/**
	 * Searches for an address using map coordinates.
	 * 
	 * @param context - The current context.
	 * @param addresses - The array that receives the accepted Address objects.
	 * @param latitude - Latitude of the location.
	 * @param longitude - Longitude of the location.
	 * @return Returns 0 - Nothing found, 1 - Success, 3 - Unsupported.
	 * @throws IOException
	 */
	public static int geocodeLocation(Context context, ArrayList<Address> addresses, double latitude, double longitude) throws IOException {
		
		// Same codes and filtering as geocodeName.
		if (!Geocoder.isPresent())        	
			return 3; /* Unsupported */
		
        List<Address> list = null; /* Used to store raw data from the geocoder. */

		try {
        	
			/* Request data using the platform geocoder. */
	        Geocoder geocoder = new Geocoder(context, LocaleUtils.getDefaultLocale());
	        // Uses its own limit resource, separate from the name search.
	        list = geocoder.getFromLocation(latitude, longitude, context.getResources().getInteger(R.integer.sets_geocoding_location_limit));
	        
	        /* Don't continue if empty. */
	        if ((list == null) || (list.isEmpty()))
	        	return 0;
			
			/* 
			 * Select the most appropriate address for the result.
			 */
	        for (Address result : list) {
	        	
	        	if (AddressFormatter.hasNoStreet(result) && AddressFormatter.hasName(result))
	        		addresses.add(result); /* Add the approved address. */
			}
			
	        /* Return failure if nothing was found. */
	        if (addresses.isEmpty())
	        	return 0;

        	return 1; /* Success */

		} finally {
			/* Free any data. */
			if (list != null)
				list.clear();
		}
	}
}
