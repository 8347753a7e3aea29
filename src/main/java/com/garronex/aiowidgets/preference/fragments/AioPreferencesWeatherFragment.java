/*
 * Shows the weather units screen and, once the user leaves it, tells the rest of the app whether
 * any unit changed. A change to the temperature, speed or pressure key refreshes that list's
 * summary and raises mSettingsChanged. onPause then sends one UNITS_CHANGED broadcast and clears
 * the flag. The listener is registered in onResume and removed in onPause, so only edits made
 * while the screen is shown set the flag.
 */
package com.garronex.aiowidgets.preference.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.preference.WeatherPreferenceKeys;

public final class AioPreferencesWeatherFragment extends AioPreferencesFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private final static String     NAME = "Prefs Weather";
    
    /**
     * True once any of the three unit lists has changed since the last onPause; it folds several
     * edits into one broadcast.
     */
    private boolean                 mSettingsChanged;
    
    public AioPreferencesWeatherFragment()
    {
        
        super();
        this.mSettingsChanged = false;
        
    }
    
    @Override
    protected final String getFragmentName()
    {
        
        return NAME;
        
    }
    
    @Override
    public final void onCreate( final Bundle savedInstanceState )
    {
        
        super.onCreate( savedInstanceState );
        this.addPreferencesFromResource( R.xml.aio_preferences_weather );
        // Summaries are filled here because the listener only sees later changes.
        this.updateListSummary( WeatherPreferenceKeys.getTemperatureKey( this ) );
        this.updateListSummary( WeatherPreferenceKeys.getSpeedKey( this ) );
        this.updateListSummary( WeatherPreferenceKeys.getPressureKey( this ) );
        
    }
    
    @Override
    public final void onPause()
    {
        
        super.onPause();
        this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( this );
        
        // Several changes during one visit still produce one broadcast, e.g. switching temperature
        // and then speed sends UNITS_CHANGED once, when the screen pauses. Clearing the flag
        // afterwards keeps the next visit from sending it again without a new change.
        if( this.mSettingsChanged )
        {
            
            this.getActivity().getApplicationContext().sendBroadcast( new Intent( "com.garronex.aiowidgets.UNITS_CHANGED" ) );
            this.mSettingsChanged = false;
            
        }
        
    }
    
    @Override
    public final void onResume()
    {
        
        super.onResume();
        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener( this );
        
    }
    
    @Override
    public final void onSharedPreferenceChanged( final SharedPreferences sharedPreferences, final String key )
    {
        
        if( key != null )
        {
            
            if( key.equals( WeatherPreferenceKeys.getTemperatureKey( this ) ) )
            {
                
                this.mSettingsChanged = true;
                this.updateListSummary( key );
                
            }
            else if( key.equals( WeatherPreferenceKeys.getSpeedKey( this ) ) )
            {
                
                this.mSettingsChanged = true;
                this.updateListSummary( key );
                
            }
            else if( key.equals( WeatherPreferenceKeys.getPressureKey( this ) ) )
            {
                
                this.mSettingsChanged = true;
                this.updateListSummary( key );
                
            }
            
        }
        
    }
    
}
