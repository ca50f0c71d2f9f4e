/*
 * Plain selectable image entry holding a path and a checked flag. It starts unchecked with a null
 * path, and setPath returns the entry so it can be chained after construction.
 */
package com.quasaTra.model;

public class Img implements ISelectImageItem {
    private boolean isChecked;
    private String path;


    public Img(){

    }

    public Img setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String getImgPath() {
        return path;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }
}
