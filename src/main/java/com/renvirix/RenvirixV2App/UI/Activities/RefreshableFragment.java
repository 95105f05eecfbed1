/*
 * Contract for fragments whose content can be reloaded on demand, such as FavoritesFragment.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

public interface RefreshableFragment {
    void refresh();

}
