/*
 * Holds a file name and a checked flag that starts false; both can be changed through setters, and
 * nothing here validates the name.
 */
package com.app.mobichikitsa.model;

public class FileItem {
    private String fileName;
    private boolean isChecked;

    public FileItem(String fileName) {
        this.fileName = fileName;
        this.isChecked = false;
      
    }

    public String getFileName() {
        return fileName;
    }

  

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
