package com.garronex.aiowidgets.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garronex.aiowidgets.fonts.FontStyles;
import com.garronex.aiowidgets.utils.attrs.AttributeReader;

/**
 * TextView that applies the font style given by its "font" XML attribute.
 * */

public class AioTextView extends TextView
{
    /**
     * Values 1 to 12 each select one FontStyles method; 0, negatives and anything above 12 leave
     * the TextView's own font.
     */
    private void applyFontStyle(int style)
    {
            switch(style)
            {
                // 0 is also the value used when the attribute is absent.
                case 0:
                default:
                    break;
                case(1):
                    FontStyles.applyStyle1(this);

                    break;
                case(2):
                    FontStyles.applyStyle2(this);

                    break;
                case(3):
                    FontStyles.applyStyle3(this);

                    break;
                case(4):
                    FontStyles.applyStyle4(this);

                    break;
                case(5):
                    FontStyles.applyStyle5(this);

                    break;
                case(6):
                    FontStyles.applyStyle6(this);

                    break;
                case(7):
                    FontStyles.applyStyle7(this);

                    break;
                case(8):
                    FontStyles.applyStyle8(this);

                    break;
                case(9):
                    FontStyles.applyStyle9(this);

                    break;
                case(10):
                    FontStyles.applyStyle10(this);

                    break;
                case(11):
                    FontStyles.applyStyle11(this);

                    break;
                case(12):
                    FontStyles.applyStyle12(this);

                    break;
            }
    }


    /**
     * Creates the view and applies the font style read from the "font" attribute, none by default.
     * */

    public AioTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The attribute is read from the app's own resource namespace, so layouts must declare
        // "font" in that namespace for it to take effect.
        applyFontStyle(AttributeReader.readInt(context, attrs, "http://schemas.android.com/apk/res/com.garronex.aiowidgets", "font", 0));
    }


    /**
     * Creates the view and applies the font style read from the "font" attribute, none by default.
     * */

    public AioTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyFontStyle(AttributeReader.readInt(context, attrs, "http://schemas.android.com/apk/res/com.garronex.aiowidgets", "font", 0));
    }


    /**
     * Creates the view without any font style.
     * */

    public AioTextView(Context context)
    {
        super(context);

        // Views created in code have no attributes, so no style is applied.
        applyFontStyle(0);
    }
}
