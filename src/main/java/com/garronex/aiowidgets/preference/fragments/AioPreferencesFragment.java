/*
 * Base for the app's preference screens. Each subclass names itself through getFragmentName, and
 * onStart, which subclasses cannot override, reports that name to CrashReporter. The helpers look
 * a preference up by key and rewrite its summary, doing nothing when the key is not on the screen.
 * Other wrappers queue Runnables on the hosting window's decor view.
 */
package com.garronex.aiowidgets.preference.fragments;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.utils.reporting.CrashReporter;

public abstract class AioPreferencesFragment extends PreferenceFragment
{
    
    protected abstract String getFragmentName();
    
    @Override
    public final void onStart()
    {
        
        super.onStart();
        CrashReporter.logFragment( this.getActivity().getApplicationContext(), this.getFragmentName() );
        
    }
    
    /**
     * Runs the action later on the UI thread through the decor view. These helpers need
     * getActivity() to be non-null, so they work only while the fragment is attached.
     */
    protected final void post( final Runnable action )
    {
        
        this.getActivity().getWindow().getDecorView().post( action );
        
    }
    
    protected final void postDelayed( final Runnable action, final long delayMillis )
    {
        
        this.getActivity().getWindow().getDecorView().postDelayed( action, delayMillis );
        
    }
    
    protected final void removeCallback( final Runnable action )
    {
        
        this.getActivity().getWindow().getDecorView().removeCallbacks( action );
        
    }
    
    protected final void setSummary( final String key, final int string_id )
    {
        
        final Preference pref = this.findPreference( key );
        
        
        if( pref != null )
        {
            
            pref.setSummary( string_id );
            
        }
        
    }
    
    protected final void setSummary( final String key, final String value )
    {
        
        final Preference   pref = this.findPreference( key );
        
        
        if( pref != null )
        {
            
            pref.setSummary( value );
            
        }
        
    }
    
    protected final void updateInnerSummary( final String key )
    {
        
        final Preference   pref = this.findPreference( key );
        
        
        if( pref != null )
        {
            
            // Gives the preference its own current summary again, so the shown text is set anew
            // from whatever getSummary returns now.
            pref.setSummary( pref.getSummary() );
            
        }
        
    }
    
    protected final void updateListSummary( final String key )
    {
        
        final Preference   pref = this.findPreference( key );
        
        
        if( pref != null && pref instanceof ListPreference )
        {
            
            final ListPreference   list_pref = (ListPreference)pref;
            
            
            // Fills the curr_string format with the selected entry's label, e.g. an entry labelled
            // "Metric" puts "Metric" into the placeholder; getEntry returns null when the stored
            // value matches no entry.
            pref.setSummary( String.format( this.getString( R.string.curr_string ), list_pref.getEntry() ) );
            
        }
        
    }
    
}
