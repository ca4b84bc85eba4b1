package pickerview;

/** An item of the region picker: the text its wheel shows. */
public interface PickerViewData {
    String getPickerViewText();
}
