/*
 * Keeps one ImageItem slot per column of a list row, all null at first.
 */
package com.dortafen.childay.androidext;

public class ItemViewHolder {

    public ImageItem[] imageItems = null;

    public ItemViewHolder(int columns) {
        imageItems = new ImageItem[columns];
    }
}
