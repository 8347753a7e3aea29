package com.garronex.aiowidgets.location.geocoding;

import android.content.Context;
import android.location.Address;

import com.garronex.aiowidgets.network.ConnectivityState;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Looks up addresses by name or by map coordinates, trying the platform geocoder first
 * and falling back to Nominatim.
 */
public final class GeocoderLookup {
	
	/**
	 * Fills addresses and returns 0 (nothing found), 1 (success), 2 (no network) or the fallback's
	 * failure code (4, bad HTTP status). When mobileNetwork is true, the platform geocoder is
	 * skipped.
	 */
	public static int searchByName(Context context, 
			ArrayList<Address> addresses,
			String name,
			boolean mobileNetwork) throws IOException {
		
		addresses.clear();
		
		if (!ConnectivityState.isNetworkConnected(context)) {
			return 2; /* No network. */
		}
		
		final int result;

        /* 
         * Try using the platform geocoder.
         */
        if (!mobileNetwork) {
				
	        // Only 0 or 1 end the search here, so an empty platform answer is final; 3
	        // (unsupported) falls through to Nominatim.
	        result = AndroidGeocoder.geocodeName(context, addresses, name);
	        
        	/* Stop if the geocoder gave a usable answer. */
    		if ((result == 1) || (result == 0))
    			return result;
        }
        
        /* 
         * Try to use Nominatim.
         */
		addresses.clear();
		final int result2 = NominatimGeocoder.queryByName(context, addresses, name);

		if ((result2 == 1) || (result2 == 0))
			return result2;

		// On a failure code the list is left empty, never partly filled.
		addresses.clear();

        /* Both attempts failed */
        return result2;
	}
	
	/**
	 * Same return codes and fallback order as searchByName, for coordinates.
	 */
	public static int searchByLocation(Context context, 
			ArrayList<Address> addresses,
			double latitude,
			double longitude,
			boolean mobileNetwork) throws IOException {
		
		addresses.clear();
		
		if (!ConnectivityState.isNetworkConnected(context)) {
			return 2; /* No network. */
		}
		
		if (!mobileNetwork) {
			final int result = AndroidGeocoder.geocodeLocation(context, addresses, latitude, longitude);
			
			if ((result == 1) || (result == 0))
				return result;
			
		}
		
		addresses.clear();
		final int result2 = NominatimGeocoder.queryByLocation(context, addresses, latitude, longitude);

		if ((result2 == 1) || (result2 == 0))
			return result2;

		addresses.clear();

		/* Both attempts failed */
		return result2;
	}
}
