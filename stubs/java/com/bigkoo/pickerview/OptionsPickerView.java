// Stand-in for Android-PickerView's OptionsPickerView: three linked wheels in a dialog, OK returns the chosen indexes.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

import com.bigkoo.pickerview.model.IPickerViewData;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private final int[] selected = new int[3];

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            selected[0] = option1;
            selected[1] = option2;
            selected[2] = option3;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    protected OptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            builder.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
        });
        root.addView(row);
        root.addView(ok);
        dialog.setContentView(root);
        wheels[0].setOnValueChangedListener((p, old, value) -> fill(1, 0));
        wheels[1].setOnValueChangedListener((p, old, value) -> fill(2, 0));
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(0, builder.selected[0]);
        fill(1, builder.selected[1]);
        fill(2, builder.selected[2]);
    }

    public void show() {
        dialog.show();
    }

    /** Refills wheel i from the choice of the wheels before it, then the wheels after it. */
    private void fill(int i, int value) {
        int o1 = wheels[0].getValue();
        List<?> items = i == 0 ? options1
                : i == 1 ? (options2 == null ? null : options2.get(o1))
                : (options3 == null ? null : options3.get(o1).get(wheels[1].getValue()));
        // A missing or empty level leaves its wheel showing one blank item, whereas the real
        // picker hides the wheel of a level with no items.
        String[] texts = new String[items == null || items.isEmpty() ? 1 : items.size()];
        for (int k = 0; k < texts.length; k++) {
            Object item = items == null || items.isEmpty() ? "" : items.get(k);
            texts[k] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        NumberPicker wheel = wheels[i];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.min(Math.max(value, 0), texts.length - 1));
        if (i == 1 && options3 != null) fill(2, 0);
    }
}
