/*
 * Declares a class with no members and no behaviour of its own.
 */
package com.dortafen.childay.activities;

public class ItemListViewActivity {

}
