/*
 * Shows the dashboard's favorite forums in a list filled from DashboardService, together with its
 * ad data, and swaps in a no-favorites message when the list is empty. The host must be a
 * DashboardActivity, because the ad manager is read from it, and must also implement
 * DirectoryFragmentListener, which receives item clicks and the notice that favorites were found.
 * refresh is gated by initCompleted, so it only reloads while the views exist: at the end of
 * onCreateView, and when a favorite settings result carries the refresh extra.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.renvirix.RenvirixV2App.Helpers.Messages;
import com.renvirix.RenvirixV2App.Models.DirectoryForum;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.Services.DashboardService;
import com.renvirix.RenvirixV2App.UI.Adapters.DirectoryAdapter;

import java.util.List;

public class FavoritesFragment extends Fragment implements RefreshableFragment{
    /**
     * Static, so every instance shares it. onCreateView reassigns it before the first refresh
     * call.
     */
    private static DashboardService dashboardService;
    private DirectoryFragmentListener mListener;
    @InjectView(R.id.directoryList)
    ListView directoryList;
    @InjectView(R.id.noFavoritesMessage)
    TextView noFavoritesMessage;
    /**
     * Set true only after the adapter is attached, and set false again in onDestroyView. refresh
     * reads it to decide whether the views can be touched.
     */
    private boolean initCompleted = false;
    DirectoryAdapter directoryAdapter;

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every condition must hold: the favorite settings request code, a non-null data intent,
        // and the refresh extra set to true. A cancelled settings screen returns no such extra, so
        // the list is left as it is.
        if (requestCode == Messages.FavoriteSettingsRequestCode
                && data != null
                && data.getBooleanExtra(Messages.REFRESH_LIST, false))
        {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_favorites, container, false);
        ButterKnife.inject(this, rootView);

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        DashboardActivity activity = (DashboardActivity) getActivity();
        dashboardService = DashboardService.getInstance(activity);

        directoryAdapter =
                new DirectoryAdapter(this, activity.getAdManager(), this.getFragmentManager(), inflater, true);
        directoryList.setAdapter(directoryAdapter);
        initCompleted = true;
        // Runs only after initCompleted is set, since refresh does nothing while that flag is
        // false.
        refresh();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // the views are gone: refresh waits for the next onCreateView
        initCompleted = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast on attach, with a message naming the activity, instead of failing later
            // at the first click or refresh.
            mListener = (DirectoryFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DirectoryFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @OnItemClick(R.id.directoryList)
    public void onForumClicked(int position) {
        // Relies on the adapter returning a DirectoryForum at the clicked position.
        DirectoryForum forum = (DirectoryForum) directoryAdapter.getItem(position);
        mListener.onForumClicked(forum);
    }

    private void toggleListDisplay(List list) {
        // An empty list hides the ListView and shows the message. Any other size shows the list
        // and hides the message.
        if (list.isEmpty()) {
            directoryList.setVisibility(View.GONE);
            noFavoritesMessage.setVisibility(View.VISIBLE);
        } else {
            directoryList.setVisibility(View.VISIBLE);
            noFavoritesMessage.setVisibility(View.GONE);
        }
    }

    /**
     * A call made before onCreateView, or after onDestroyView, is ignored. onInitialRefreshComplete
     * fires on every refresh that finds at least one favorite, not just the first.
     */
    public void refresh() {
        if (initCompleted) {
            List favs = dashboardService.getFavoriteForums();
            if (favs.size() > 0) {
                mListener.onInitialRefreshComplete();
            }
            // The adapter gets the same list and the current ads before the visibility is
            // switched, so a non-empty list is already filled when it becomes visible.
            directoryAdapter.updateData(favs, dashboardService.getDfpAds());
            toggleListDisplay(favs);
        }
    }
}
