package com.garronex.aiowidgets.widget.adapters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable list entry holding an id, a position, a label, a description, a key, an image url and column and row spans.
 * */

public final class AdapterEntry implements Parcelable
{
    /**
     * The entry's id, returned by {@link #getId()}.
     * */

    private long m_Id;

    /**
     * The entry's position, set by {@link #setPosition(int position)}.
     * */

    private int m_Position;


    private String m_Label;

    private String m_Description;

    private String m_Key;

    private String m_ImageUrl;

    /**
     * Spans are shorts in memory but travel as ints in the parcel and are narrowed back when read.
     */
    private short m_ColumnSpan, m_RowSpan;


    /**
     * Creates an empty entry, to be filled with the setters.
     * */

    public AdapterEntry()
    {
    }


    /**
     * Returns the entry's id.
     * */

    public final long getId()
    {
        return m_Id;
    }


    /**
     * Sets the entry's position.
     * */

    public final AdapterEntry setPosition(int position)
    {
        m_Position = position;

        return this;
    }


    /**
     * Sets the entry's id.
     * */

    public final AdapterEntry setId(long id)
    {
        m_Id = id;

        return this;
    }


    /**
     * Copies the key, image url, label and description of the given source, if any.
     * */

    public final AdapterEntry copyFrom(EntrySource entry)
    {
        // A null source changes nothing, and id, position and spans are never touched by this
        // copy.
        if(entry != null)
        {
            m_Key = entry.getKey();
            m_ImageUrl = entry.getImageUrl();
            m_Label = entry.getLabel();
            m_Description = entry.getDescription();
        }

        return this;
    }


    /**
     * Sets the entry's key.
     * */

    public final AdapterEntry setKey(String key)
    {
        m_Key = key;

        return this;
    }


    /**
     * Sets the entry's column span.
     * */

    public final AdapterEntry setColumnSpan(short columnSpan)
    {
        m_ColumnSpan = columnSpan;

        return this;
    }


    /**
     * Sets the entry's display label.
     * */

    public final AdapterEntry setLabel(String label)
    {
        m_Label = label;

        return this;
    }


    /**
     * Sets the entry's row span.
     * */

    public final AdapterEntry setRowSpan(short rowSpan)
    {
        m_RowSpan = rowSpan;

        return this;
    }


    /**
     * Returns the entry's key.
     * */

    public final String getKey()
    {
        return m_Key;
    }


    /**
     * Sets the entry's display description.
     * */

    public final AdapterEntry setDescription(String description)
    {
        m_Description = description;

        return this;
    }


    /**
     * Returns this entry's display label.
     * */

    public final String getLabel()
    {
        return m_Label;
    }


    /**
     * Returns the entry's image url.
     * */

    public final String getImageUrl()
    {
        return m_ImageUrl;
    }


    @Override
    public final int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }


    /**
     * Returns the entry's description.
     * */

    public final String getDescription()
    {
        return m_Description;
    }


    /**
     * Returns the entry's position.
     * */

    public final int getPosition()
    {
        return m_Position;
    }
    

    /**
     * Returns this entry's column span.
     * */

    public final short getColumnSpan()
    {
        return m_ColumnSpan;
    }


    /**
     * Returns this entry's row span.
     * */

    public final short getRowSpan()
    {
        return m_RowSpan;
    }

    
    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(m_Id);

        // The order label, description, key, image url must match the indexes read in the Parcel
        // constructor.
        dest.writeStringArray(new String[]
        {
            m_Label, m_Description, m_Key, m_ImageUrl
        });

        // The order is position, column span, row span, and the shorts widen to int here without
        // loss.
        dest.writeIntArray(new int[]
        {
            m_Position, m_ColumnSpan, m_RowSpan
        });
    }


    /**
     * The platform looks this field up by the exact name CREATOR, so it must stay public, static
     * and so named.
     */
    public static final Parcelable.Creator CREATOR = new AdapterEntryCreator();


    /**
     * Creates an instance of this class from a Parcel written by {@link #writeToParcel(Parcel, int)}.
     * */

    public AdapterEntry(final Parcel source)
    {
        m_Id = source.readLong();

        // Parcel.readStringArray into an existing array needs the length that was written, 4 here,
        // or it throws.
        String[] strings = new String[4];

        source.readStringArray(strings);

        m_Label = strings[0];
        m_Description = strings[1];
        m_Key = strings[2];
        m_ImageUrl = strings[3];

        // The same length rule applies as for the strings: exactly 3 ints were written.
        int[] integers = new int[3];

        source.readIntArray(integers);

        m_Position = integers[0];
        // The casts drop no bits because these ints came from shorts in writeToParcel.
        m_ColumnSpan = (short) integers[1];
        m_RowSpan = (short) integers[2];
    }
}
