package com.bririlix.huetka.views;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * Clears the color filter the support library puts on the EditText underline.
 */
public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // gets rid of colored underline on EditText in support design library
        try {
            getEditText().getBackground().clearColorFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setError(final CharSequence error) {
        // Setting an error re-tints the underline, so the filter is cleared again here.
        super.setError(error);
        // gets rid of colored underline on EditText in support design library
        try {
            getEditText().getBackground().clearColorFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
