/*
 * View contract for the favorites list, adding a callback for the list after a deletion.
 */
package com.minonix.iportal.news;

import com.minonix.iportal.db.news.MyFavorite;

import java.util.List;

public interface FavoriteViewInterface extends RefreshInterface<List<MyFavorite>> {
    public void deletedData(List<MyFavorite> favorites);


}
