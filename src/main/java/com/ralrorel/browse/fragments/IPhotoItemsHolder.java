/*
 * Exposes the photo items being shown and the one currently displayed.
 */
package com.ralrorel.browse.fragments;

import com.ralrorel.browse.items.PhotoItem;

import java.util.List;

public interface IPhotoItemsHolder {

    List getItems();

    PhotoItem getCurrentPhotoItem();

}
