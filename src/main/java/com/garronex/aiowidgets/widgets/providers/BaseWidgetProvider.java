/*
 * Routes broadcasts for one widget provider subclass into WidgetUpdater calls. onReceive sorts
 * each action into the provider's own actions, a location update (type 1), a weather update (type
 * 2), or default AppWidgetProvider handling. dispatchUpdate looks up every placed widget of the
 * subclass's class. When the screen is off and the update is not forced, it updates only the ids
 * that pass the wide-category check, or falls back to updateWidgetType. Subclasses supply the
 * size, class and name, and may override the prepare and disabled hooks. Deleting widgets removes
 * their stored settings.
 */
package com.garronex.aiowidgets.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

import com.garronex.aiowidgets.device.DeviceInfo;
import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.widgetupdate.WidgetSizes;
import com.garronex.aiowidgets.widgetupdate.WidgetUpdater;
import com.garronex.aiowidgets.widgets.prefs.AppWidgetSettings;

import java.util.ArrayList;

abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * override to do something right before an immediate update of all widgets of this provider.
     * @param aCtx the application context
     */
    void onPrepareUpdate(Context aCtx) {}

    /**
     * override to do something after the last widget of this provider has been disabled.
     * @param aCtx the context
     */
    void onWidgetsDisabled(Context aCtx) {}
	
	// screen state 2 means the screen is off; then only a forced update runs right away
	private static boolean needsUpdate(Context aCtx, final boolean force) {
        return force || DeviceInfo.getScreenState(aCtx) != 2;
    }
	
	/**
	 * Type code that enables extra broadcasts: 1 accepts location-updated, 2 accepts
	 * weather-updated, and this default of 0 accepts neither.
	 */
	int getWidgetType() {
		return 0;
	}
	
	protected abstract byte getWidgetSize();
	
	/**
	 * Further actions treated as this provider's own, besides its provider name; null means only
	 * the name matches.
	 */
	String[] getActions() {
		return null;
	}
	
	protected abstract Class getProviderClass();
	
	protected abstract String getProviderName();
	
	/**
	 * These only matter for actions that isOwnAction also accepts, since onReceive checks
	 * ownership first; a match sets both forceRefresh and refresh. For example,
	 * ACTION_DATE_CHANGED is not listed, so an own date change is dispatched with both flags
	 * false.
	 */
	private static boolean isRefreshAction(final String action) {
		if(Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| Intent.ACTION_LOCALE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) return true;
       return false;
    }
	
	private boolean isWeatherAction(final String action) {
		return (getWidgetType() == 2 && "com.garronex.aiowidgets.WEATHER_UPDATED".equals(action));
	}
	
	private boolean isLocationAction(final String action) {
        return (getWidgetType() == 1 && "com.garronex.aiowidgets.LOCATION_UPDATED".equals(action));
	}
      
    /**
     * Null entries in the list are skipped, and a null action never matches.
     */
    private boolean isOwnAction(final String action) {
    	if(action==null) return false;
    	final String pname = getProviderName();
    	if(pname!=null && pname.equals(action)) return true;
    	final String[] actions = getActions();
    	if(actions!=null && actions.length>0) {
    		for(String actionName: actions)
    			if(actionName!=null && actionName.equals(action)) return true;
    	}
        return false;
    }
	
	@Override
	public final void onDisabled(final Context aCtx) {		    
		super.onDisabled(aCtx);
		// The scheduled pending intent is keyed by provider name; it is cancelled before the
		// subclass hook runs.
		WidgetUpdater.cancelPendingIntent(aCtx, getProviderName());
		onWidgetsDisabled(aCtx);
	}
   
	@Override
	public final void onDeleted(final Context aCtx, final int[] appWidgetIds) {
		super.onDeleted(aCtx, appWidgetIds);
		
		// Nothing to delete, so stored settings stay untouched.
		if(appWidgetIds==null || appWidgetIds.length==0) return;
		
		for(int appWidgetId: appWidgetIds) AppWidgetSettings.delete(aCtx, appWidgetId);
	}
      
    @Override
	public final void onReceive(final Context aCtx, final Intent intent) {
        // Actions without a name are ignored before any context work is done.
        final String action = intent.getAction();
        if(action == null) return;
        // Any exception below is reported to AnalyticsTracker and swallowed, so a failed update
        // does not crash the receiver.
        try {            
        	final Context context = aCtx.getApplicationContext();
            // Own actions are tested before the location and weather checks, so an action that is
            // both is handled as own.
            if(isOwnAction(action)) {
            	final boolean refresh = isRefreshAction(action);
                dispatchUpdate(context, null, refresh, refresh);
            } else if(isLocationAction(action))
                dispatchUpdate(context, intent.getParcelableExtra("OUT_DATA"), true, false);
        	 else if(isWeatherAction(action))
                 dispatchUpdate(context, intent.getParcelableExtra("OUT_DATA"), true, false);
        	 else
        		super.onReceive(context, intent);
        } catch(Exception e) {AnalyticsTracker.sendException(aCtx.getApplicationContext(), e);    }
    }
   
    private void dispatchUpdate(final Context aCtx, final Parcelable forecast, final boolean forceRefresh, final boolean refresh) {

        final Class provider = getProviderClass();
        if(provider==null) return;

        final ComponentName cname = new ComponentName(aCtx, provider);
        final AppWidgetManager mgr = AppWidgetManager.getInstance(aCtx);
        final int[] appWidgetIds = mgr.getAppWidgetIds(cname);

        // No placed widgets of this class means there is nothing to update.
        if(appWidgetIds==null || appWidgetIds.length==0) return;

        // A forced call skips the screen-state check entirely.
        final boolean update = needsUpdate(aCtx, forceRefresh);
        if(!update) { // screen is off: update only the widgets that pass the host check, else hand the whole type over
        	int[] filtered = filterValidWidgetIds(mgr, appWidgetIds);
        	// Null comes back both below API 17 and when no id passes, and both cases take the
        	// updateWidgetType fallback.
        	if(filtered!=null && filtered.length>0) {
        		WidgetUpdater.sendUpdate(aCtx, getWidgetSize(), forecast, refresh, true, filtered);
        	} else WidgetUpdater.updateWidgetType(aCtx, getWidgetSize());
            return; 
        }
        // The hook runs only on the immediate path, just before the send.
        onPrepareUpdate(aCtx);
        WidgetUpdater.sendUpdate(aCtx, getWidgetSize(), forecast, refresh, false, appWidgetIds);
    }
    
private static int[] filterValidWidgetIds(final AppWidgetManager mgr, final int[] appWidgetIds) {
	
	// The category check runs only on API 17 and above; older devices always get null.
	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {

		final ArrayList usuable = new ArrayList();
		
		try {
			for(int appWidgetId: appWidgetIds) {
				if(WidgetSizes.isWideCategory(mgr, appWidgetId)) usuable.add(Integer.valueOf(appWidgetId));
			}
			int size = usuable.size();
			if(size>0) {
				int[] updateIds = new int[size];
				for(int i=0; i<size;i++)
					updateIds[i] = (Integer) usuable.get(i);
				return updateIds;
			}
		} finally {
			usuable.clear();
		}
    
	}
	
	return null;
}

}
