// Stand-in for Android-PickerView's IPickerViewData: an item of a picker wheel, shown by its text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
