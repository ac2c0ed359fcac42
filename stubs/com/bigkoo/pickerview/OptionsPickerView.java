// Stand-in for the pickerview library's OptionsPickerView (not served by any registry), written
// for this app: a dialog with one or two linked NumberPickers and an OK button.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private List<T> options1;
    private List<? extends List<?>> options2;
    private String title;
    private boolean cyclic1, cyclic2;
    private int select1, select2;
    private OnOptionsSelectListener listener;
    private Dialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(List<T> options) {
        options1 = options;
        options2 = null;
    }

    /** Two levels: options2.get(i) holds the second-level items of options1.get(i). */
    public void setPicker(List<T> options1, List<? extends List<?>> options2, boolean linkage) {
        // linkage is ignored here: show() always refills the second wheel when the first changes,
        // while the library links the wheels only when linkage is true.
        this.options1 = options1;
        this.options2 = options2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCyclic(boolean cyclic) {
        cyclic1 = cyclic2 = cyclic;
    }

    /**
     * This stub has only two wheels, so cyclic3 is ignored; in the library it sets the third
     * wheel.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
    }

    public void setSelectOptions(int option1) {
        select1 = option1;
    }

    /**
     * option3 is ignored because this stub has no third wheel, and the listener always receives 0
     * as its third value.
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        select1 = option1;
        select2 = option2;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.setTitle(title);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(context);
        root.addView(wheels);
        final NumberPicker first = new NumberPicker(context);
        wheels.addView(first, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fill(first, options1, select1, cyclic1);
        final NumberPicker second = options2 == null ? null : new NumberPicker(context);
        if (second != null) {
            wheels.addView(second, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            fill(second, options2.get(first.getValue()), select2, cyclic2);
            first.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(second, options2.get(newVal), 0, cyclic2);
                }
            });
        }
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onOptionsSelect(first.getValue(), second == null ? 0 : second.getValue(), 0);
            }
        });
        root.addView(ok);
        dialog.setContentView(root);
        dialog.show();
    }

    private static void fill(NumberPicker picker, List<?> items, int selected, boolean cyclic) {
        String[] labels = new String[Math.max(1, items.size())];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++)
            labels[i] = label(items.get(i));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.min(Math.max(selected, 0), labels.length - 1));
        picker.setWrapSelectorWheel(cyclic);
    }

    /** A String shows as itself; other items by their getName(), else toString(). */
    private static String label(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getName").invoke(item));
        } catch (Exception e) {
            return String.valueOf(item);
        }
    }
}
