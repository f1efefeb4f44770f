// Stand-in for droidninja Android-FilePicker (not on Maven Central): only the members this app calls.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.utils.Orientation;

/**
 * Opens the file picker for a result. The picker answers RESULT_OK with the chosen paths as
 * string-list extras SELECTED_PHOTOS (pickPhoto) or SELECTED_DOCS (pickFile).
 */
public class FilePickerBuilder {

    /**
     * Sends an implicit intent with this action, unlike the library, which opens its own
     * FilePickerActivity, so no picker appears unless some installed activity answers this action.
     */
    public static final String ACTION_PICK = "droidninja.filepicker.PICK";
    private final Intent intent = new Intent(ACTION_PICK);

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        intent.putExtra("MAX_COUNT", maxCount);
        return this;
    }

    public FilePickerBuilder setCameraPlaceholder(int drawable) {
        intent.putExtra("CAMERA_PLACEHOLDER", drawable);
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        intent.putExtra("THEME", theme);
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        intent.putExtra("TITLE", title);
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean status) {
        intent.putExtra("VIDEO_PICKER", status);
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean status) {
        intent.putExtra("IMAGE_PICKER", status);
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean status) {
        intent.putExtra("CAMERA_SUPPORT", status);
        return this;
    }

    public FilePickerBuilder showGifs(boolean status) {
        intent.putExtra("SHOW_GIFS", status);
        return this;
    }

    public FilePickerBuilder showFolderView(boolean status) {
        intent.putExtra("FOLDER_VIEW", status);
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean status) {
        intent.putExtra("SELECT_ALL", status);
        return this;
    }

    public FilePickerBuilder enableDocSupport(boolean status) {
        intent.putExtra("DOC_SUPPORT", status);
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation orientation) {
        intent.putExtra("ORIENTATION", orientation.name());
        return this;
    }

    public void pickPhoto(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(intent).putExtra("TYPE", "MEDIA"), requestCode);
    }

    public void pickFile(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(intent).putExtra("TYPE", "DOC"), requestCode);
    }
}
