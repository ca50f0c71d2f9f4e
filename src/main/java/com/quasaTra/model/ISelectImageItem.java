/*
 * Contract for a selectable image entry: its path and its checked state.
 */
package com.quasaTra.model;

public interface ISelectImageItem {
    String getImgPath();

    boolean isChecked();

    void setChecked(boolean checked);
}
