/*
 * A TextView whose typeface is loaded from an asset font file named by a custom_font_name
 * attribute, falling back to Roboto-Condensed.ttf, with the layout's textStyle applied on top.
 */
package com.galrobex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	
    private int textStyle = Typeface.NORMAL;

    public MyTextView(Context context, AttributeSet atts) {
        super(context, atts);
        String customFont = atts.getAttributeValue("http://schemas.android.com/apk/res/com.iapplab.bonvoyage", "custom_font_name");
        String textStyleAttribute =atts.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");

        if(textStyleAttribute != null)
        {
                // Style values arrive as hex strings; only 0x0, 0x1 and 0x2 are recognised, so
                // anything else, e.g. 0x3, keeps NORMAL.
                if(textStyleAttribute.equals("0x0"))
                        textStyle = Typeface.NORMAL;
                else if(textStyleAttribute.equals("0x1"))
                        textStyle = Typeface.BOLD;
                else if(textStyleAttribute.equals("0x2"))
                        textStyle = Typeface.ITALIC;
        }

        String customFontName = "Roboto-Condensed.ttf";
        try {
                // The attribute is read as one leading character followed by a numeric string
                // resource id; any failure, such as a missing attribute or a non-numeric value,
                // keeps the default font name.
                customFontName = context.getString(Integer.parseInt(customFont.substring(1).trim()));
        } 
        catch (Exception e) {
                // keep the default font when no valid font resource is given
        }
        setFont(context, customFontName);
    }

    private void setFont(Context context, String customFontName) {
    	Typeface customFont = Typeface.createFromAsset(context.getAssets(), customFontName);
    	setTypeface(customFont, textStyle);
    }
}
