/*
 * Shows the display settings screen loaded from the aio_preferences_display XML and keeps two
 * things current: the theme list's summary text and whether the theme preference can be edited.
 * onCreate sets both once. After that, onResume registers this fragment as a change listener and
 * onPause removes it, so onSharedPreferenceChanged reacts only while the screen is in front and
 * picks its work from the changed key.
 */
package com.garronex.aiowidgets.preference.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.preference.AppSettings;

public final class AioPreferencesDisplayFragment extends AioPreferencesFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private final static String     NAME = "Prefs Display";
    
    /**
     * Enables the theme preference only while AppSettings reports the background as unlocked, so a
     * locked background greys it out.
     */
    private final void initWindowsBackground()
    {
        
        final Preference   theme_path = findPreference( AppSettings.getThemeKey( this ) );
        
        theme_path.setEnabled( !AppSettings.isBackgroundLocked( this ) );
        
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
        this.addPreferencesFromResource( R.xml.aio_preferences_display );
        this.updateListSummary( AppSettings.getThemeKey( this ) );
        this.initWindowsBackground();
        
    }
    
    @Override
    public final void onPause()
    {
        
        super.onPause();
        this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( this );
        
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
        
        // Android can report a null key when preferences are cleared, so null is ignored instead
        // of being compared.
        if( key != null )
        {
            
            if( key.equals( AppSettings.getThemeKey( this ) ) )
            {
                
                this.updateListSummary( key );
                
            }
            else if( key.equals( AppSettings.getInnerKey( this ) ) )
            {
                
                this.updateInnerSummary( key );
                
            }
            else if( key.equals( AppSettings.getBackgroundKey( this ) ) )
            {
                
                // A change to the background setting can change the lock, so the theme
                // preference's enabled state is worked out again.
                this.initWindowsBackground();
                
            }
            
        }
        
    }
    
}
