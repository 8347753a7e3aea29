/*
 * Configures a BaseDialog as a one-button warning whose message embeds the numeric error code
 * given to setErrorCode.
 */
package com.garronex.aiowidgets.ui.dialogs.common;

import com.garronex.aiowidgets.R;

/**
 * Presents a Google Play services error code. Title and message come from the code, not from the
 * setters.
 */
public final class ErrorCodeDialog
        extends BaseDialog
{
    /**
     * Stays -1 if setErrorCode is never called, and the message then shows that number.
     */
    private int errorCode = -1;

    public final ErrorCodeDialog setErrorCode(final int errorCode)
    {
        this.errorCode = errorCode;
        return this;
    }

    @Override
    protected final void configure()
    {
        this.setIconRes(R.drawable.ic_warning_rotation);
        this.setTitleRes(R.string.info_tit_google_play);
        this.setMessageText(getString(R.string.info_sum_google_play_error, errorCode));
        this.setNegativeRes(R.string.ok);
    }
}
