/*
 * Holds one widget's configuration, nine short values and three strings keyed by a widget id, and
 * moves it between memory, SharedPreferences and Parcels. getSettings checks a static in-process
 * cache first. It then reads the "AppWidgetSettings" preferences file, where each widget is stored
 * as JSON under its id, and otherwise falls back to DefaultWidgetSettings. save puts the object in
 * the cache and writes its JSON synchronously, while removeSettings drops both. The fluent setters
 * return this and the with* methods expose them through WidgetInfo, so a chain changes one object
 * and builds no new ones.
 */
package com.garronex.aiowidgets.preference.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import com.garronex.aiowidgets.utils.json.JsonHelper;
import com.garronex.aiowidgets.utils.reporting.CrashReporter;

public final class AppWidgetSettings implements Parcelable, WidgetInfo
{
    /**
     * Android requires this public static CREATOR field to rebuild instances from a Parcel.
     */
    public final static Parcelable.Creator<AppWidgetSettings>   CREATOR           = new SettingsCreator();
    /**
     * Shared by every caller in the process and keyed by widget id. getSettings returns the stored
     * instance itself, so setters called on a returned object change what later lookups see,
     * unless copy is used first.
     */
    private final static SparseArray<AppWidgetSettings>         settingsCache     = new SparseArray<AppWidgetSettings>();
    
    private int                                                 widgetId;
    /**
     * -1 is the unset value for every setting: a new object starts with it, and parseJson uses it
     * when a key is absent.
     */
    private short                                               setting1          = -1;
    private short                                               setting2          = -1;
    private short                                               setting3          = -1;
    private short                                               setting4          = -1;
    private short                                               setting5          = -1;
    private short                                               setting6          = -1;
    private short                                               setting7          = -1;
    private short                                               setting8          = -1;
    private short                                               setting9          = -1;
    private String                                              textA             = null;
    private String                                              textB             = null;
    private String                                              textC             = null;
    
    public AppWidgetSettings()
    {
        
    }
    
    /**
     * Reads in exactly the order writeToParcel writes: ten ints, then three strings.
     */
    public AppWidgetSettings( final Parcel in )
    {
        
        // readIntArray needs the written array length to equal 10, so adding a field means
        // changing this size and writeToParcel together.
        final int[] data_ints = new int[10];
        in.readIntArray( data_ints );
        this.widgetId = data_ints[0];
        // Values were widened from short when written, so the cast returns them unchanged, e.g. -1
        // goes out as int -1 and comes back as short -1.
        this.setting1 = (short)data_ints[1];
        this.setting2 = (short)data_ints[2];
        this.setting3 = (short)data_ints[3];
        this.setting4 = (short)data_ints[4];
        this.setting5 = (short)data_ints[5];
        this.setting6 = (short)data_ints[6];
        this.setting7 = (short)data_ints[7];
        this.setting8 = (short)data_ints[8];
        this.setting9 = (short)data_ints[9];
        
        final String[] data_strings = new String[3];
        in.readStringArray( data_strings );
        this.textA = data_strings[0];
        this.textB = data_strings[1];
        this.textC = data_strings[2];
        
    }
    
    public final static void removeSettings( final Context context, final int widgetId )
    {
        
        try
        {
            
            // The entry leaves memory first. The preference removal uses apply, which returns
            // before the write reaches disk, and any exception is logged, not thrown.
            AppWidgetSettings.settingsCache.remove( widgetId );
            context.getSharedPreferences( "AppWidgetSettings", Context.MODE_PRIVATE ).edit().remove( Integer.toString( widgetId ) ).apply();
            
        }
        catch( final Exception e )
        {
            
            e.printStackTrace();
            CrashReporter.logException( context, e );
            
        }
        
    }
    
    public final static AppWidgetSettings getSettings( final Context context, final int widgetId )
    {
        
        AppWidgetSettings settings;
        
        try
        {
            
            // A hit returns the cached object without touching storage.
            settings = AppWidgetSettings.settingsCache.get( widgetId );
            
            if( settings == null )
            {
                
                // The key is the widget id in decimal, e.g. id 57 is read from key "57"; null
                // means nothing was saved for this widget.
                final String json = context.getSharedPreferences( "AppWidgetSettings", Context.MODE_PRIVATE ).getString( Integer.toString( widgetId ), null );
                
                
                if( json == null )
                {
                    
                    settings = DefaultWidgetSettings.getDefaultSettings( context, widgetId );
                    
                }
                else
                {
                    
                    // The id is not part of the JSON, so it is set before parsing; stored text
                    // that is not a JSON object makes parseJson throw into the catch below.
                    settings = new AppWidgetSettings().setWidgetId( widgetId ).parseJson( json );
                    
                }
                
            }
            
        }
        catch( final Exception e )
        {
            
            // Any failure is logged and gives null, so callers must handle a null result.
            settings = null;
            e.printStackTrace();
            CrashReporter.logException( context, e );
            
        }
        
        return settings;
        
    }
    
    /**
     * Keys "a" to "i" hold setting1 to setting9, "j" holds textA, "k" holds textC and "l" holds
     * textB. They must stay in step with toJson, or stored widgets read back into the wrong
     * fields. Throws JSONException when the text is not a JSON object.
     */
    private final AppWidgetSettings parseJson( final String json ) throws JSONException
    {
        
        final JSONObject   object = new JSONObject( json );
        
        this.setting1 = JsonHelper.getShort( object, "a", (short)-1 );
        this.setting2 = JsonHelper.getShort( object, "b", (short)-1 );
        this.setting3 = JsonHelper.getShort( object, "c", (short)-1 );
        this.setting4 = JsonHelper.getShort( object, "d", (short)-1 );
        this.setting5 = JsonHelper.getShort( object, "e", (short)-1 );
        this.setting6 = JsonHelper.getShort( object, "f", (short)-1 );
        this.setting7 = JsonHelper.getShort( object, "g", (short)-1 );
        this.setting8 = JsonHelper.getShort( object, "h", (short)-1 );
        this.setting9 = JsonHelper.getShort( object, "i", (short)-1 );
        this.textA = JsonHelper.getString( object, "j" );
        this.textC = JsonHelper.getString( object, "k" );
        this.textB = JsonHelper.getString( object, "l" );
        
        return this;
        
    }
    
    /**
     * Builds the JSON that parseJson reads back. Each setting is passed with -1, the value
     * parseJson falls back to, and each key letter must stay paired with the same field as there.
     */
    private final String toJson() throws JSONException
    {
        
        final JSONObject   object = new JSONObject();
        
        JsonHelper.putShort( object, "a", this.setting1, -1 );
        JsonHelper.putShort( object, "b", this.setting2, -1 );
        JsonHelper.putShort( object, "c", this.setting3, -1 );
        JsonHelper.putShort( object, "d", this.setting4, -1 );
        JsonHelper.putShort( object, "e", this.setting5, -1 );
        JsonHelper.putShort( object, "f", this.setting6, -1 );
        JsonHelper.putShort( object, "g", this.setting7, -1 );
        JsonHelper.putShort( object, "h", this.setting8, -1 );
        JsonHelper.putShort( object, "i", this.setting9, -1 );
        JsonHelper.putString( object, "j", this.textA );
        JsonHelper.putString( object, "k", this.textC );
        JsonHelper.putString( object, "l", this.textB );
        
        return object.toString();
        
    }
    
    public final int getWidgetId()
    {
        
        return this.widgetId;
        
    }
    
    /**
     * Returns this so calls can chain, as getSettings does before parseJson.
     */
    public final AppWidgetSettings setWidgetId( final int widgetId )
    {
        
        this.widgetId = widgetId;
        return this;
        
    }
    
    public final AppWidgetSettings setTextC( final String textC )
    {
        
        this.textC = textC;
        return this;
        
    }
    
    public final AppWidgetSettings setSetting1( final short setting1 )
    {
        
        this.setting1 = setting1;
        return this;
        
    }
    
    public final boolean save( final Context context )
    {
        
        boolean commit;
        
        try
        {
            
            // The cache is updated before the write, so the object stays cached even if toJson
            // throws or commit returns false.
            AppWidgetSettings.settingsCache.put( this.widgetId, this );
            final String key = Integer.toString( this.widgetId );
            
            // commit writes synchronously and reports success, and this method returns that
            // result; saving the same id again overwrites the earlier JSON.
            commit = context.getSharedPreferences( "AppWidgetSettings", Context.MODE_PRIVATE ).edit().putString( key, this.toJson() ).commit();
            
        }
        catch( final Exception e )
        {
            
            commit = false;
            e.printStackTrace();
            CrashReporter.logException( context, e );
            
        }
        
        return commit;
        
    }
    
    public final AppWidgetSettings setTextB( final String textB )
    {
        
        this.textB = textB;
        return this;
        
    }
    
    public final AppWidgetSettings setSetting2( final short setting2 )
    {
        
        this.setting2 = setting2;
        return this;
        
    }
    
    @Override
    public final String getTextC()
    {
        
        return this.textC;
        
    }
    
    public final AppWidgetSettings setTextA( final String textA )
    {
        
        this.textA = textA;
        return this;
        
    }
    
    public final AppWidgetSettings setSetting3( final short setting3 )
    {
        
        this.setting3 = setting3;
        return this;
        
    }
    
    @Override
    public final short getSetting1()
    {
        
        return this.setting1;
        
    }
    
    public final AppWidgetSettings setSetting4( final short setting4 )
    {
        
        this.setting4 = setting4;
        return this;
        
    }
    
    /**
     * Like every with* method, this calls its setter and returns the same object, so WidgetInfo
     * callers change this instance.
     */
    @Override
    public WidgetInfo withTextA( final String textA )
    {
        
        return this.setTextA( textA );
        
    }
    
    @Override
    public final int describeContents()
    {
        
        // 0 states that the parcelled data holds no file descriptors.
        return 0;
        
    }
    
    public final AppWidgetSettings setSetting5( final short setting5 )
    {
        
        this.setting5 = setting5;
        return this;
        
    }
    
    @Override
    public WidgetInfo withTextC( final String textC )
    {
        
        return this.setTextC( textC );
        
    }
    
    @Override
    public final short getSetting2()
    {
        
        return this.setting2;
        
    }
    
    public final AppWidgetSettings setSetting6( final short setting6 )
    {
        
        this.setting6 = setting6;
        return this;
        
    }
    
    @Override
    public final short getSetting3()
    {
        
        return this.setting3;
        
    }
    
    public final AppWidgetSettings setSetting7( final short setting7 )
    {
        
        this.setting7 = setting7;
        return this;
        
    }
    
    @Override
    public final short getSetting4()
    {
        
        return this.setting4;
        
    }
    
    public final AppWidgetSettings setSetting8( final short setting8 )
    {
        
        this.setting8 = setting8;
        return this;
        
    }
    
    @Override
    public final short getSetting5()
    {
        
        return this.setting5;
        
    }
    
    public final AppWidgetSettings setSetting9( final short setting9 )
    {
        
        this.setting9 = setting9;
        return this;
        
    }
    
    @Override
    public final short getSetting6()
    {
        
        return this.setting6;
        
    }
    
    @Override
    public final short getSetting7()
    {
        
        return this.setting7;
        
    }
    
    @Override
    public WidgetInfo withSetting1( final short setting1 )
    {
        
        return this.setSetting1( setting1 );
        
    }
    
    @Override
    public final short getSetting8()
    {
        
        return this.setting8;
        
    }
    
    @Override
    public WidgetInfo withSetting8( final short setting8 )
    {
        
        return this.setSetting8( setting8 );
        
    }
    
    @Override
    public final short getSetting9()
    {
        
        return this.setting9;
        
    }
    
    @Override
    public WidgetInfo withSetting2( final short setting2 )
    {
        
        return this.setSetting2( setting2 );
        
    }
    
    @Override
    public final String getTextB()
    {
        
        return this.textB;
        
    }
    
    @Override
    public WidgetInfo withSetting9( final short setting9 )
    {
        
        return this.setSetting9( setting9 );
        
    }
    
    @Override
    public final String getTextA()
    {
        
        return this.textA;
        
    }
    
    /**
     * Builds a new object with every field copied, the widget id included, so it can be changed
     * without touching a cached instance. String references are shared, and Java strings cannot be
     * changed.
     */
    public final AppWidgetSettings copy()
    {
        
        return new AppWidgetSettings().setSetting6( this.setting6 ).setSetting4( this.setting4 ).setSetting5( this.setting5 ).setSetting3( this.setting3 ).
        setSetting7( this.setting7 ).setSetting2( this.setting2 ).setSetting1( this.setting1 ).setSetting8( this.setting8 ).
        setSetting9( this.setting9 ).setTextA( this.textA ).setTextB( this.textB ).setTextC( this.textC ).setWidgetId( this.widgetId );
        
    }
    
    @Override
    public WidgetInfo withSetting3( final short setting3 )
    {
        
        return this.setSetting3( setting3 );
        
    }
    
    @Override
    public WidgetInfo withSetting7( final short setting7 )
    {
        
        return this.setSetting7( setting7 );
        
    }
    
    @Override
    public WidgetInfo withSetting6( final short setting6 )
    {
        
        return this.setSetting6( setting6 );
        
    }
    
    @Override
    public WidgetInfo withSetting4( final short setting4 )
    {
        
        return this.setSetting4( setting4 );
        
    }
    
    @Override
    public WidgetInfo withSetting5( final short setting5 )
    {
        
        return this.setSetting5( setting5 );
        
    }
    
    @Override
    public final void writeToParcel( final Parcel dest, final int flags )
    {
        
        // Shorts are widened to int and packed after widgetId in setting order; the Parcel
        // constructor depends on this exact order and count.
        dest.writeIntArray( new int[] { this.widgetId, this.setting1, this.setting2, this.setting3, this.setting4, this.setting5, this.setting6, this.setting7,
            this.setting8, this.setting9 } );
        // Written in textA, textB, textC order, matching indexes 0, 1 and 2 in the Parcel
        // constructor.
        dest.writeStringArray( new String[] { this.textA, this.textB, this.textC } );
        
    }
    
}
