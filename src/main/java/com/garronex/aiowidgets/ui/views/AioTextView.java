/*
 * TextView that picks its typeface from an integer font attribute in the app's own XML namespace,
 * using 0 when the view is built in code. Values 1 to 9 select typefaces from AppFonts or
 * FontLoader, some in bold; any other value keeps the inherited typeface. Horizontal scrolling is
 * turned off whenever a context is available.
 */
package com.garronex.aiowidgets.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garronex.aiowidgets.text.AppFonts;
import com.garronex.aiowidgets.text.FontLoader;
import com.garronex.aiowidgets.common.util.AttributeReader;

public class AioTextView extends TextView {

   public AioTextView(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);

      // Layouts set the font through the font attribute in this namespace; 0 is the fallback value
      // passed to the reader.
      final int fontFamily = AttributeReader.readInt(context, attrs,
            "http://schemas.android.com/apk/res/com.garronex.aiowidgets", "font", 0);
      applyFontStyle(fontFamily);
   }

   public AioTextView(final Context context, final AttributeSet attrs) {
      super(context, attrs);

      final int fontFamily = AttributeReader.readInt(context, attrs,
            "http://schemas.android.com/apk/res/com.garronex.aiowidgets", "font", 0);
      applyFontStyle(fontFamily);
   }

   public AioTextView(final Context context) {
      super(context);
      applyFontStyle(0);
   }

   private void applyFontStyle(final int font) {
      final Context context = getContext();
      if (context == null) {
         return;
      }

      // Fonts 2 and 3 share one typeface, as do 4 and 5, and differ only in NORMAL versus BOLD
      // style; for example font 3 gives the font2 typeface in bold.
      switch (font) {
      case 1:
         this.setTypeface(AppFonts.getRobotoLightTypeface(context), Typeface.NORMAL);
         break;
      case 2:
         this.setTypeface(FontLoader.getFont2Typeface(context), Typeface.NORMAL);
         break;
      case 3:
         this.setTypeface(FontLoader.getFont2Typeface(context), Typeface.BOLD);
         break;
      case 4:
         this.setTypeface(FontLoader.getFont4Typeface(context), Typeface.NORMAL);
         break;
      case 5:
         this.setTypeface(FontLoader.getFont4Typeface(context), Typeface.BOLD);
         break;
      case 6:
         this.setTypeface(AppFonts.getAkashiTypeface(context), Typeface.NORMAL);
         break;
      case 7:
         this.setTypeface(FontLoader.getFont7Typeface(context), Typeface.NORMAL);
         break;
      case 8:
         this.setTypeface(FontLoader.getFont8Typeface(context), Typeface.NORMAL);
         break;
      case 9:
         this.setTypeface(AppFonts.getDancingTypeface(context), Typeface.NORMAL);
         break;
      }
      // Applied for every font value including 0, so text wraps instead of scrolling sideways.
      setHorizontallyScrolling(false);
   }

}
