package imagepicker;

import com.app.mobichikitsa.R;

/**
 * String resource ids of the image picker. Each field is the string resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class PickerStrings {
    public static int picker_title = R.string.picker_title;
}
