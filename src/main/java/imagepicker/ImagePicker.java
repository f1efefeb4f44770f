package imagepicker;

import android.app.Activity;

import droidninja.filepicker.FilePickerBuilder;
import imageutil.Orientation;

/**
 * Opens the photo picker for a result, from options set on a builder. The picker answers
 * RESULT_OK with the chosen file paths in the string-list extra SELECTED_PHOTOS. It shows the
 * picked photos before returning and hands back the files as they are (no crop step), so the
 * preview and crop options only state what the caller expects.
 */
public class ImagePicker {

    private int maxCount = 1;
    private int theme;
    private String title;
    private boolean cameraEnabled;
    private boolean gifEnabled;
    private boolean videoEnabled;
    private boolean multiSelectEnabled;
    private Orientation orientation = Orientation.UNSPECIFIED;

    private ImagePicker() {
    }

    public static ImagePicker builder() {
        return new ImagePicker();
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
        return this;
    }

    public ImagePicker setPreviewEnabled(boolean enabled) {
        return this;
    }

    public ImagePicker setGifEnabled(boolean enabled) {
        gifEnabled = enabled;
        return this;
    }

    public ImagePicker setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
        return this;
    }

    public ImagePicker setCropEnabled(boolean enabled) {
        return this;
    }

    /** Without multi-select only one photo can be picked, whatever the max count. */
    public ImagePicker setMultiSelectEnabled(boolean enabled) {
        multiSelectEnabled = enabled;
        return this;
    }

    public ImagePicker setOrientation(Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    /** Starts the picker; the result comes back to activity.onActivityResult under requestCode. */
    public void start(Activity activity, int requestCode) {
        FilePickerBuilder picker = FilePickerBuilder.getInstance()
                .setMaxCount(multiSelectEnabled ? maxCount : 1)
                .setActivityTheme(theme)
                .enableImagePicker(true)
                .enableCameraSupport(cameraEnabled)
                .showGifs(gifEnabled)
                .enableVideoPicker(videoEnabled)
                .withOrientation(pickerOrientation(orientation));
        if (title != null) {
            picker.setActivityTitle(title);
        }
        picker.pickPhoto(activity, requestCode);
    }

    private static droidninja.filepicker.utils.Orientation pickerOrientation(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return droidninja.filepicker.utils.Orientation.PORTRAIT_ONLY;
            case LANDSCAPE:
                return droidninja.filepicker.utils.Orientation.LANDSCAPE_ONLY;
            default:
                return droidninja.filepicker.utils.Orientation.UNSPECIFIED;
        }
    }
}
