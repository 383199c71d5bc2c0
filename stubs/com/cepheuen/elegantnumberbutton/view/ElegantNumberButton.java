// Stand-in for com.cepheuen.elegantnumberbutton.view.ElegantNumberButton (the library is not served by a registry):
// a "-  value  +" stepper with only the members the splash dialog calls.
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ElegantNumberButton extends LinearLayout {
    public interface OnValueChangeListener {
        void onValueChange(ElegantNumberButton view, int oldValue, int newValue);
    }

    private int min = 0, max = Integer.MAX_VALUE, value;
    private OnValueChangeListener listener;
    private final TextView valueText;

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        // The library's XML attributes, such as initialNumber and finalNumber, are ignored here,
        // so the stepper starts at 0 with no upper bound until setRange is called.
        super(context, attrs);
        setGravity(Gravity.CENTER);
        addView(button("-", -1));
        valueText = new TextView(context);
        valueText.setPadding(24, 0, 24, 0);
        addView(valueText);
        addView(button("+", 1));
        valueText.setText(String.valueOf(value));
    }

    private TextView button(String label, int step) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setPadding(24, 8, 24, 8);
        button.setOnClickListener(v -> setNumber(value + step));
        return button;
    }

    public void setRange(Integer min, Integer max) {
        this.min = min;
        this.max = max;
        setNumber(value);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void setNumber(int number) {
        int old = value;
        value = Math.max(min, Math.min(max, number));
        valueText.setText(String.valueOf(value));
        if (old != value && listener != null) listener.onValueChange(this, old, value);
    }
}
