package com.garronex.aiowidgets.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that notifies a given listener when the back key is released while the input method is shown.
 * */

public final class AioEditText extends EditText
{
    /**
     * Null means back key releases are not reported.
     */
    private BackKeyListener listener;


    public AioEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    public AioEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public AioEditText(Context context)
    {
        super(context);
    }


    /**
     * Sets this view's BackKeyListener.
     * */

    public final AioEditText setListener(BackKeyListener listener)
    {
        this.listener = listener;

        return this;
    }


    /**
     * Removes the listener, back key events are no longer reported.
     * */

    public final void clearListener()
    {
        listener = null;
    }


    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent evt)
    {
        // notify back key events
        if(listener != null && keyCode == KeyEvent.KEYCODE_BACK && evt.getAction() == KeyEvent.ACTION_UP)
        {
            listener.onBackKeyUp();
        }

        // The event is not consumed, so default back handling such as hiding the keyboard still
        // runs.
        return super.onKeyPreIme(keyCode, evt);
    }
}
