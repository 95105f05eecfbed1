/*
 * Shows the forum directory from DashboardService in a list with swipe-to-refresh, passing taps
 * and refresh requests up through DirectoryFragmentListener. The host must be a DashboardActivity,
 * since onCreateView casts to it for the shared AdManager, and must implement the listener, which
 * onAttach checks. refresh copies the service's current forums and ads into the adapter; it runs
 * when the view is created and again whenever the host refreshes the page.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.renvirix.RenvirixV2App.Models.DirectoryForum;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.Services.DashboardService;
import com.renvirix.RenvirixV2App.UI.Adapters.DirectoryAdapter;
import com.renvirix.RenvirixV2App.UI.Widgets.SwipeToRefresh;

import java.util.List;

public class DirectoryFragment extends Fragment implements RefreshableFragment  {
    /**
     * Static, so all instances share it; reassigned on each onCreateView.
     */
    private static DashboardService dashboardService;

    @InjectView(R.id.directoryList)
    ListView directoryList;
    @InjectView(R.id.refreshDirectory)
    SwipeToRefresh swipeRefreshLayout;
    DirectoryAdapter directoryAdapter;
    private DirectoryFragmentListener mListener;
    private boolean initCompleted = false;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment DirectoryFragment.
     */
    public static DirectoryFragment newInstance() {
        return new DirectoryFragment();
    }

    public DirectoryFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_directory, container, false);

        ButterKnife.inject(this, rootView);

        DashboardActivity activity = (DashboardActivity)getActivity();

        // Intialize singletons
        dashboardService = DashboardService.getInstance(activity);

        // Initialize list view adapter
        directoryAdapter = new DirectoryAdapter(this, activity.getAdManager(), getFragmentManager(),
                inflater, false);
        directoryList.setAdapter(directoryAdapter);
        // Set before any refresh so refresh can use the views and adapter; refresh calls made
        // before this, or after onDestroyView, only stop the spinner.
        initCompleted = true;

        directoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading is off during a fling and on otherwise; reaching idle redraws the
                // rows so those skipped during the fling get their images.
                if (scrollState == SCROLL_STATE_FLING) {
                    directoryAdapter.setImageLoadEnabled(false);
                } else {
                    directoryAdapter.setImageLoadEnabled(true);
                    if (scrollState == SCROLL_STATE_IDLE)
                        directoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Set up swipe to refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only asks the host to refresh; the spinner stops when the host's callback calls
                // refresh, which ends with setRefreshing(false).
                mListener.onSwipeToRefresh();
            }
        });

        // Fills the list at once from data the service already has, without waiting for the
        // network.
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
            mListener = (DirectoryFragmentListener)activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the interface the host lacks.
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
        // The item at the row position is treated as a forum and handed to the host, which ignores
        // a null.
        DirectoryForum forum = (DirectoryForum)directoryAdapter.getItem(position);
        mListener.onForumClicked(forum);
    }

    @Override
    public void refresh() {
        if (initCompleted) {
            List<DirectoryForum> forums = dashboardService.getForums();

            // Example: fast scroll turns on only when the count is strictly above
            // MIN_ITEMS_FOR_FASTSCROLL; a count equal to it leaves it off. The SwipeToRefresh view
            // is switched to match.
            if (forums.size() > DirectoryAdapter.MIN_ITEMS_FOR_FASTSCROLL) {
                directoryList.setFastScrollEnabled(true);
                directoryList.setFastScrollAlwaysVisible(true);
                swipeRefreshLayout.setFastScrollEnabled(true);
            } else {
                directoryList.setFastScrollEnabled(false);
                directoryList.setFastScrollAlwaysVisible(false);
                swipeRefreshLayout.setFastScrollEnabled(false);
            }

            // An empty list does not report completion, so the host's progress bar stays up.
            if (forums.size() > 0)
                mListener.onInitialRefreshComplete();
            directoryAdapter.updateData(forums, dashboardService.getDfpAds());
        }

        // Checked because ButterKnife.reset nulls this field after onDestroyView.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }
}
