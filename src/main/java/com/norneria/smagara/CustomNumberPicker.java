/*
 * NumberPicker subclass that restyles its text field. Both addView overloads pass every newly
 * added child to updateView, which gives any EditText child 12sp black text.
 */
package com.norneria.smagara;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // Styling runs after super.addView, so the child is already attached when its text size
        // and colour are set.
        updateView(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    //Update values here.
    private void updateView(View view) {
        // Only EditText children are changed; the picker's other children keep their default look.
        if(view instanceof EditText){
            EditText selectionWheelText = (EditText)view;

            // SP units make the 12 follow the user's font-size setting.
            selectionWheelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            selectionWheelText.setTextColor(Color.BLACK);
        }

    }

}
