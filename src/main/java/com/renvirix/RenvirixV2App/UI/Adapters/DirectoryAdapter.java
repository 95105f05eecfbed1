/*
 * Feeds a ListView of forum cards, either the main directory or a favorites list, and implements
 * SectionIndexer for fast scrolling. updateData takes the forum list and ad data and inserts null
 * placeholder rows: a bottom square ad, an in-content ad and, on the main list, a version-text
 * row. It then rebuilds the first-letter section index and notifies the list. getItemViewType
 * tells the placeholders apart by comparing the position with the stored ad positions. getView
 * binds each row through a ButterKnife view holder of the matching type and hands ad rows to
 * AdManager. Favorite toggles go through DashboardService, then call updateData with the service's
 * fresh forums and ads.
 */
package com.renvirix.RenvirixV2App.UI.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.renvirix.RenvirixV2App.BuildConfig;
import com.renvirix.RenvirixV2App.Helpers.Messages;
import com.renvirix.RenvirixV2App.Models.DfpAdType;
import com.renvirix.RenvirixV2App.Models.DfpAdsData;
import com.renvirix.RenvirixV2App.Models.DirectoryForum;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.Services.DashboardService;
import com.renvirix.RenvirixV2App.Services.UtilsService;
import com.renvirix.RenvirixV2App.UI.Activities.FavoriteSettingsActivity;
import com.renvirix.RenvirixV2App.UI.Helpers.AdManager;
import com.renvirix.RenvirixV2App.UI.Helpers.ToastHelper;
import com.renvirix.RenvirixV2App.UI.Widgets.NoInternetDialog;
import com.renvirix.RenvirixV2App.UI.Widgets.YesNoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class DirectoryAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * These values must stay in the range 0 to getViewTypeCount()-1, because ListView uses them to
     * pick its recycled-view pool.
     */
    private static final int VIEWTYPE_FORUM_CARD = 0;
    private static final int VIEWTYPE_BOTTOM_SQUARE_AD = 1;
    private static final int VIEWTYPE_IN_CONTENT_AD = 2;
    private static final int VIEWTYPE_VERSION_TEXT = 3;

    /**
     * updateData builds the section index only when the row count, placeholders included, exceeds
     * this value, so at 26 rows or more.
     */
    public static final int MIN_ITEMS_FOR_FASTSCROLL = 25;

    private Context mContext;
    private AdManager mAdManager;
    private Fragment mFragment;
    private FragmentManager mFragmentManager;
    private LayoutInflater mInflater;
    private List<DirectoryForum> mDirectoryForums;

    private DfpAdsData mAdsData;

    /**
     * When image loading is disabled, a thumbnail is still shown only for forums already recorded
     * in mForumImageLoadComplete. Every other forum gets a blank image.
     */
    private boolean mImageLoadEnabled;
    private HashMap<Integer, Boolean> mForumImageLoadComplete;

    /**
     * Fixed at construction. It decides which card button is visible, whether ad and version rows
     * are added, and whether the first in-content ad load is suppressed.
     */
    private boolean mIsFavoritesList;
    private YesNoDialog mRemoveFavoriteDialog;

    /**
     * Row indexes of the placeholder rows. updateData resets the two ad positions to -1 (meaning
     * none), and getItemViewType matches null rows against them.
     */
    int inContentAdPosition;
    int bottomSquareAdPosition;
    int versionTextPosition;

    // when true, the next in-content ad load is skipped
    private boolean suppressInContentAdLoad = false;

    /**
     * Fast-scroll data rebuilt by updateData. mapIndex maps an uppercase first letter to the first
     * row with that letter. sectionHeaders lists the letters in order of first appearance.
     * sectionPositions maps each row to the index of the latest header at or before it.
     */
    HashMap<String, Integer> mapIndex;
    List<String> sectionHeaders;
    HashMap<Integer, Integer> sectionPositions;

    public DirectoryAdapter(Fragment fragment, AdManager adManager, FragmentManager fragmentManager, LayoutInflater inflater, boolean isFavoritesList) {
        mFragment = fragment;
        mContext = mFragment.getActivity();
        mAdManager = adManager;
        mFragmentManager = fragmentManager;
        mInflater = inflater;
        mDirectoryForums = new ArrayList<DirectoryForum>();

        mIsFavoritesList = isFavoritesList;
        // One dialog is built here and shared by every row's remove action.
        mRemoveFavoriteDialog = new YesNoDialog.Builder("Remove from Favorites?").yesButtonText("Remove").noButtonText("Cancel").build();
        // The main list starts suppressed. updateData clears the flag unless some forum is a
        // favorite, and the first in-content ad bind clears it as well.
        suppressInContentAdLoad = !isFavoritesList; // suppress first ad load for main directory list

        mapIndex = new LinkedHashMap<String, Integer>();
        sectionHeaders = new ArrayList<String>();
        sectionPositions = new HashMap<Integer, Integer>();

        mImageLoadEnabled = true;
        mForumImageLoadComplete = new HashMap<Integer, Boolean>();
    }

    /**
     * The passed list becomes the adapter's backing list and is changed in place, so after the
     * call it also holds the null placeholders. Example: a main list of 3 forums gets no
     * in-content slot (3 < 9999), a bottom ad null at 3 and a version null at 4, for a count of 5.
     * A favorites list of 3 forums gets no placeholders and a count of 3.
     */
    public void updateData(List<DirectoryForum> directoryForums, DfpAdsData adsData) {
        mDirectoryForums = directoryForums;
        mAdsData = adsData;
        // positions of an earlier, longer list no longer hold
        inContentAdPosition = -1;
        bottomSquareAdPosition = -1;

        // With 9999 as the threshold, the in-content slot is inserted only when the list holds at
        // least 9999 forums. A main list needs just one forum for the bottom ad.
        int minForumsForInContentAd = 9999;
        int minForumsForSquareAd = 1;
        if (mIsFavoritesList) {
            minForumsForInContentAd = 9999; // never show in-content ad for favorites list
            minForumsForSquareAd = 9999; // never show bottom-square ad for favorites list
        }

        // show in-content ad after first item only if there are enough forums
        if (mDirectoryForums.size() >= minForumsForInContentAd) {
            // Inserting at 1 shifts every later forum down one row. This is why it runs before the
            // bottom and version rows are appended and their positions are read from size().
            inContentAdPosition = 1;
            mDirectoryForums.add(inContentAdPosition, null); // null object to trigger in-content ad
        }

        // show bottom-square ad at bottom of list only if there is at least 1 forum
        if (mDirectoryForums.size() >= minForumsForSquareAd) {
            mDirectoryForums.add(null); // null object to trigger bottom-square-content ad
            // This is read after the add, so it is the index of the null just appended.
            bottomSquareAdPosition = mDirectoryForums.size() - 1;
        }

        // add blank row at bottom of directory to show app version number
        // only show for main directory list
        if (!mIsFavoritesList) {
            // An empty main list still gets this row, so getCount returns 1 and isEmpty returns
            // false.
            mDirectoryForums.add(null);
            versionTextPosition = mDirectoryForums.size() - 1;
        }

        // keep suppressInContentAdLoad true only if at least one forum is a favorite,
        // otherwise set it back to false
        if (suppressInContentAdLoad) {
            boolean hasFavorites = false;
            // The null check skips the placeholder rows.
            for (DirectoryForum f : mDirectoryForums) {
                if (f != null && f.isFavorite()) {
                    hasFavorites = true;
                    break;
                }
            }
            if (!hasFavorites) {
                suppressInContentAdLoad = false;
            }
        }

        // build data for fast scroll if needed
        mapIndex = new LinkedHashMap<String, Integer>();
        sectionHeaders = new ArrayList<String>();
        sectionPositions = new HashMap<Integer, Integer>();
        // Placeholder rows count here too. For example, 24 forums plus the two main-list rows make
        // 26 rows, which qualifies.
        if (mDirectoryForums.size() > MIN_ITEMS_FOR_FASTSCROLL) {
            DirectoryForum currentForum;
            String forumName;
            String ch;
            // Example: rows "apple", "Avocado", "banana" at 0 to 2 give headers [A, B], mapIndex
            // A→0 and B→2, and sectionPositions 0→0, 1→0, 2→1. Trailing null rows take the last
            // header.
            for (int x = 0; x < mDirectoryForums.size(); x++) {
                currentForum = mDirectoryForums.get(x);
                if (currentForum != null) {
                    // ensure uppercase index characters
                    forumName = currentForum.getForumName();
                    ch = forumName.substring(0, 1);
                    ch = ch.toUpperCase(Locale.US);

                    // add ch (section header) as map key, with x position (of forum) as value
                    if (!mapIndex.containsKey(ch)) {
                        mapIndex.put(ch, x);
                        // set section headers
                        sectionHeaders.add(ch);
                    }
                }
                // set section positions
                if (!sectionHeaders.isEmpty()) {
                    // Null rows after the first forum take the current header. Rows before any
                    // header get no entry.
                    sectionPositions.put(x, sectionHeaders.size() - 1);
                }
            }
        }
        // This makes the ListView rebind its rows, so getView reads the new positions and ad data.
        notifyDataSetChanged();
    }

    /**
     * The change takes effect on the next getView. Rows already bound keep their current image.
     */
    public void setImageLoadEnabled(boolean enabled) {
        mImageLoadEnabled = enabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return mDirectoryForums.isEmpty();
    }

    @Override
    public int getCount() {
        return mDirectoryForums.size();
    }

    @Override
    public Object getItem(int i) {
        return mDirectoryForums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Placeholder rows report -1; forum rows report the forum id.
        return mDirectoryForums.get(i) != null ? mDirectoryForums.get(i).getForumId() : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 4; // ForumCard type, BottomContentSquare ad type, InContentBanner type, VersionText type
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null item is always a forum card. For null rows, the bottom-ad position is checked
        // before the in-content one, and any other null row is treated as the version row.
        // Example: in a main list of 3 forums, row 3 is the bottom ad, and row 4 matches neither
        // position, so it is version text.
        return mDirectoryForums.get(position) != null ? VIEWTYPE_FORUM_CARD : (position == bottomSquareAdPosition ? VIEWTYPE_BOTTOM_SQUARE_AD : (position == inContentAdPosition ? VIEWTYPE_IN_CONTENT_AD : VIEWTYPE_VERSION_TEXT));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ListView only passes a convertView taken from a row of the same view type, so each tag
        // cast below matches the holder created in that branch.
        int viewType = getItemViewType(position);
        if (viewType == VIEWTYPE_FORUM_CARD) {
            ForumCardViewHolder forumCardViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_directory_forum, null);
                forumCardViewHolder = new ForumCardViewHolder(convertView);
                convertView.setTag(forumCardViewHolder);
            } else {
                forumCardViewHolder = (ForumCardViewHolder) convertView.getTag();
            }

            // This is non-null here, because getItemViewType returns the card type only for
            // non-null items.
            final DirectoryForum forum = (DirectoryForum) getItem(position);

            // set title, URL, members number, topics number, and posts number
            forumCardViewHolder.forumHeaderText.setText(forum.getForumName());
            forumCardViewHolder.forumSecondaryText.setText(forum.getForumTitle());
            forumCardViewHolder.topicsNumber.setText(forum.getFormattedTopicsCount());
            forumCardViewHolder.postsNumber.setText(forum.getFormattedPostsCount());
            forumCardViewHolder.membersNumber.setText(forum.getFormattedMembersCount());

            // setup thumbnail image, after dropping a recycled row's pending load of its last
            // forum's image
            Glide.clear(forumCardViewHolder.forumThumbnail);
            // A forum is recorded as soon as its Glide load is started, not when it finishes. So a
            // forum whose image was requested once keeps loading even while loading is disabled.
            // Forums without a photo URL are never recorded and stay blank while loading is
            // disabled.
            if (!mImageLoadEnabled && mForumImageLoadComplete.get(forum.getForumId()) == null) {
                forumCardViewHolder.forumThumbnail.setImageDrawable(null);
            } else {
                if (forum.getDirectoryPhotoUrl() != null && !forum.getDirectoryPhotoUrl().isEmpty()) {
                    Glide.with(mContext).load(forum.getDirectoryPhotoUrl()).dontAnimate().into(forumCardViewHolder.forumThumbnail);
                    mForumImageLoadComplete.put(forum.getForumId(), true);
                } else {
                    // use default logo if no ImageUrl provided
                    forumCardViewHolder.forumThumbnail.setImageResource(R.drawable.icon);
                }
            }

            // show/hide toggle favorites or settings button
            if (!mIsFavoritesList) {
                // Listeners are reassigned on every bind so that a recycled row acts on its
                // current forum. Visibility never needs resetting, because mIsFavoritesList is the
                // same for every row.
                forumCardViewHolder.settingsButton.setVisibility(View.INVISIBLE);
                forumCardViewHolder.toggleFavoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a favorite asks for confirmation through the shared dialog;
                        // adding one happens at once.
                        if (forum.isFavorite()) {
                            mRemoveFavoriteDialog.show(mFragmentManager, "removeFavoriteDialog", new YesNoDialog.Callback() {
                                @Override
                                public void onYesClick() {
                                    toggleFavorite(forum);
                                }
                            });
                        } else {
                            toggleFavorite(forum);
                        }
                    }
                });
            } else {
                forumCardViewHolder.toggleFavoriteButton.setVisibility(View.INVISIBLE);
                forumCardViewHolder.settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFavoriteSettings(forum);
                    }
                });
            }
            // set favorite button image
            forumCardViewHolder.setFavoriteButtonImage(forum.isFavorite());
        } else if (viewType == VIEWTYPE_BOTTOM_SQUARE_AD) {
            BottomSquareAdViewHolder bottomSquareAdViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_directory_bottom_square_ad, null);
                bottomSquareAdViewHolder = new BottomSquareAdViewHolder(convertView);
                convertView.setTag(bottomSquareAdViewHolder);
            } else {
                bottomSquareAdViewHolder = (BottomSquareAdViewHolder) convertView.getTag();
            }

            // setup DfpAdView from AdsData map
            DfpAdType bottomSquareContentDfpAd = DfpAdType.BottomContentSquare;
            // An ad view is created only once per container. On later binds, and whenever mAdsData
            // is null, reloadDfpAd is called instead with the same ad type.
            if (mAdsData != null && !mAdManager.hasDfpAdView(bottomSquareContentDfpAd, bottomSquareAdViewHolder.bottomSquareAdContainer)) {
                mAdManager.createDfpAd(mAdsData, bottomSquareContentDfpAd, bottomSquareAdViewHolder.bottomSquareAdContainer);
            } else {
                mAdManager.reloadDfpAd(mAdsData, bottomSquareContentDfpAd);
            }

        } else if (viewType == VIEWTYPE_IN_CONTENT_AD) {
            InContentAdViewHolder inContentAdViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_directory_in_content_ad, null);
                inContentAdViewHolder = new InContentAdViewHolder(convertView);
                convertView.setTag(inContentAdViewHolder);
            } else {
                inContentAdViewHolder = (InContentAdViewHolder) convertView.getTag();
            }

            // setup DfpAdView from AdsData map
            // only load ad if suppressInContentAdLoad is false
            if (!suppressInContentAdLoad) {
                DfpAdType inContentDfpAd = DfpAdType.InContentBanner;
                if (mAdsData != null && !mAdManager.hasDfpAdView(inContentDfpAd, inContentAdViewHolder.inContentAdContainer)) {
                    mAdManager.createDfpAd(mAdsData, inContentDfpAd, inContentAdViewHolder.inContentAdContainer);
                } else {
                    mAdManager.reloadDfpAd(mAdsData, inContentDfpAd);
                }
            } else {
                // The suppressed bind clears the flag, so only this one load is skipped and the
                // next bind of this row loads the ad.
                suppressInContentAdLoad = false;
            }
        } else if (viewType == VIEWTYPE_VERSION_TEXT) {
            VersionTextViewHolder versionTextViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_version_text, null);
                versionTextViewHolder = new VersionTextViewHolder(convertView);
                convertView.setTag(versionTextViewHolder);
            } else {
                versionTextViewHolder = (VersionTextViewHolder) convertView.getTag();
            }

            // Version text is the build's version name appended to the resource prefix, not read
            // from the package.
            String versionText = mContext.getString(R.string.appVersion) + BuildConfig.VERSION_NAME;
            versionTextViewHolder.appVersionText.setText(versionText);
        }
        return convertView;
    }

    /**
     * Toggle favorite status, and update the list
     * @param forum selected forum to toggle
     */
    private void toggleFavorite(final DirectoryForum forum) {
        // check for internet connection before toggling
        UtilsService utilsService = UtilsService.getInstance(mContext);
        // Each retry from the dialog's handler checks the connection again, so a retry that is
        // still offline shows the dialog again.
        if (utilsService.hasInternetConnection()) {
            // Toast about the favorite change
            boolean wasFavorite = forum.isFavorite();

            // toggle forum favorite state
            DashboardService dashboardService = DashboardService.getInstance(mContext);
            // The service toggles the forum by id. wasFavorite was read first, so the toast below
            // describes the change rather than the new state.
            dashboardService.toggleIsFavorite(forum.getForumId());

            // update the list data
            updateData(dashboardService.getForums(), dashboardService.getDfpAds());

            if (wasFavorite) {
                ToastHelper.showToast(mContext, "Removed from Favorites", Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(mContext, "Added to Favorites", Toast.LENGTH_SHORT);
            }
        } else {
            // show a no-internet dialog; the handler retries the toggle
            Handler retryHandler = new Handler() {
                @Override
                public void handleMessage(Message inputMessage) {
                    toggleFavorite(forum);
                }
            };
            // The no-argument Handler binds to the Looper of the thread that created it, so the
            // retry runs back on that thread, here the one that handled the click.
            NoInternetDialog noInternetDialog = new NoInternetDialog(mContext, retryHandler);
            noInternetDialog.show();
        }
    }

    private void showFavoriteSettings(final DirectoryForum forum) {
        // go to Favorites Settings screen
        Intent settingsIntent = new Intent(mContext, FavoriteSettingsActivity.class);
        settingsIntent.putExtra(Messages.FORUM_ID, forum.getForumId());
        // Starting through the fragment sends the result to the fragment's onActivityResult with
        // FavoriteSettingsRequestCode.
        mFragment.startActivityForResult(settingsIntent, Messages.FavoriteSettingsRequestCode);
    }

    @Override
    public int getPositionForSection(int i) {
        // send to correct section header
        i = i >= sectionHeaders.size() ? sectionHeaders.size() - 1 : i;
        // A section index past the end is clamped to the last header, and that header's first row
        // is then read from mapIndex.
        return mapIndex.get(sectionHeaders.get(i));
    }

    @Override
    public int getSectionForPosition(int i) {
        // Returns the header index updateData recorded for this row. The map is filled only when
        // the list exceeds MIN_ITEMS_FOR_FASTSCROLL rows.
        return sectionPositions.get(i);
    }

    @Override
    public Object[] getSections() {
        // Headers come in order of first appearance, e.g. [A, B]. The array is empty for lists at
        // or below the fast-scroll threshold.
        return sectionHeaders.toArray();
    }

    /**
     * The fields are package-private so the matching ViewInjector in this package can assign them
     * during ButterKnife.inject.
     */
    static class ForumCardViewHolder {
        @InjectView(R.id.directoryRowForumTitle) TextView forumHeaderText;
        @InjectView(R.id.directoryRowForumUrl) TextView forumSecondaryText;
        @InjectView(R.id.directoryRowForumThumbnail) ImageView forumThumbnail;
        @InjectView(R.id.directoryRowForumToggleFavoriteButton) ImageButton toggleFavoriteButton;
        @InjectView(R.id.directoryRowForumSettingsButton) ImageButton settingsButton;
        @InjectView(R.id.directoryRowStatsTopicsNumber) TextView topicsNumber;
        @InjectView(R.id.directoryRowStatsPostsNumber) TextView postsNumber;
        @InjectView(R.id.directoryRowStatsMembersNumber) TextView membersNumber;

        public ForumCardViewHolder(View view) {
            // ButterKnife.inject looks up each annotated view in the row, fails on any missing id,
            // and stores the view in its field.
            ButterKnife.inject(this, view);
        }

        /**
         * Picks the filled or empty star drawable from the forum's favorite state.
         */
        public void setFavoriteButtonImage(boolean isFavorite) {
            if (isFavorite) {
                toggleFavoriteButton.setImageResource(R.drawable.favorites_star);
            } else {
                toggleFavoriteButton.setImageResource(R.drawable.favorites_star_empty);
            }
        }
    }

    /**
     * Holds the container that AdManager fills with the bottom square ad view.
     */
    static class BottomSquareAdViewHolder {
        @InjectView(R.id.bottomSquareAdContainer) RelativeLayout bottomSquareAdContainer;

        public BottomSquareAdViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the container that AdManager fills with the in-content banner ad view.
     */
    static class InContentAdViewHolder {
        @InjectView(R.id.inContentAdContainer) RelativeLayout inContentAdContainer;

        public InContentAdViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the TextView that getView fills with the version string.
     */
    static class VersionTextViewHolder {
        @InjectView(R.id.appVersionText) TextView appVersionText;

        public VersionTextViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
