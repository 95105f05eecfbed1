/*
 * Loads the forum user stored for the forum id passed in, shows its two push-notification flags as
 * switches, and saves each change through ForumUserService when a connection is reported. Offline,
 * a NoInternetDialog is given a Handler whose message reruns the same handler with the same value,
 * and onStop and onStart suspend and resume that dialog. The remove row asks for confirmation with
 * a YesNoDialog, then goes through doFavoriteRemove. With no stored user, the screen shows a
 * no-user text, disables the first switch and hides the new-post row and its divider.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.renvirix.RenvirixV2App.Helpers.Messages;
import com.renvirix.RenvirixV2App.Models.ForumUser;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.Services.DashboardService;
import com.renvirix.RenvirixV2App.Services.ForumUserService;
import com.renvirix.RenvirixV2App.Services.UtilsService;
import com.renvirix.RenvirixV2App.UI.Helpers.ToastHelper;
import com.renvirix.RenvirixV2App.UI.Widgets.NoInternetDialog;
import com.renvirix.RenvirixV2App.UI.Widgets.YesNoDialog;

/**
 * Lets the user toggle push notifications for one forum's user and remove the forum from
 * favorites. Needs the "com.renvirix.forumId" int extra.
 */
public class FavoriteSettingsActivity extends FragmentActivity {
    @InjectView(R.id.favSettingsPushNotificationText)
    TextView pushNotificationText;
    @InjectView(R.id.favSettingsPushNotificationSwitch)
    SwitchCompat pushNotificationSwitch;
    @InjectView(R.id.favSettingsNewPostPushNotificationText)
    TextView newPostPushNotificationText;
    @InjectView(R.id.favSettingsNewPostPushNotificationSwitch)
    SwitchCompat newPostPushNotificationSwitch;
    @InjectView(R.id.newPostNotificationsContainer)
    RelativeLayout newPostNotificationsContainer;
    @InjectView(R.id.horizontalDivider)
    View horizontalDivider;

    private ForumUserService mForumUserService;
    /**
     * Stays null when getForumUser finds nothing for mForumId. setPushNotificationItem and both
     * preference handlers branch on that.
     */
    private ForumUser mForumUser = null;
    private YesNoDialog mRemoveFavoriteDialog;
    /**
     * Holds only the most recently shown dialog. Each offline action replaces it, so onStop and
     * onStart act on that last one alone.
     */
    private NoInternetDialog mNoInternetDialog;

    /**
     * -1 is also the default passed to getIntExtra, so it marks a missing forum id extra.
     */
    private int mForumId = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_settings);
        ButterKnife.inject(this);

        mForumId = getIntent().getIntExtra(Messages.FORUM_ID, -1);
        if (mForumId == -1) {
            ToastHelper.showToast(this, "Unable to load settings. Please try again.", Toast.LENGTH_LONG);
            finish();
        }

        mForumUserService = ForumUserService.getInstance(this);
        mForumUser = mForumUserService.getForumUser(mForumId);

        mRemoveFavoriteDialog = new YesNoDialog.Builder("Remove from Favorites?")
                .yesButtonText("Remove")
                .noButtonText("Cancel")
                .build();

        // Runs after ButterKnife.inject so the injected views exist. setChecked here fires the
        // checked-change listeners, whose handlers skip a value that is already stored.
        setPushNotificationItem();
    }

    protected void onStop() {
        super.onStop();
        if (mNoInternetDialog != null) {
            mNoInternetDialog.suspend();
        }
    }

    protected void onStart() {
        super.onStart();
        if (mNoInternetDialog != null) {
            mNoInternetDialog.resume();
        }
    }

    private void setPushNotificationItem() {
        if (mForumUser != null) {
            // The label from resources gets a space and the username appended, e.g. "<label>
            // <username>". The new-post text below is built the same way.
            pushNotificationText.setText(getString(R.string.favSettingsPushNotificationsText) + " " + mForumUser.getUsername());
            pushNotificationSwitch.setChecked(mForumUser.isPushNotificationsEnabled());

            newPostPushNotificationText.setText(getString(R.string.favSettingsNewPostPushNotificationsText) + " " + mForumUser.getUsername());
            newPostPushNotificationSwitch.setChecked(mForumUser.isNewPostPushNotificationsEnabled());
        } else {
            pushNotificationText.setText(getString(R.string.favSettingsPushNotificationsNoUserText));
            pushNotificationSwitch.setEnabled(false);
            newPostNotificationsContainer.setVisibility(View.GONE);
            horizontalDivider.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.favSettingsPushNotificationSwitch)
    public void notificationPreferenceChanged(boolean checked) {
        // Returns early when the switch already matches the stored flag. That is what keeps the
        // initial setChecked call from saving anything. With mForumUser null the check is skipped,
        // and the online branch then saves nothing.
        if (mForumUser != null && checked == mForumUser.isPushNotificationsEnabled())
            return;
        UtilsService utilsService = UtilsService.getInstance(this);
        if (utilsService.hasInternetConnection()) {
            if (mForumUser != null) {
                mForumUser.setPushNotificationsEnabled(checked);
                mForumUserService.saveForumUser(mForumUser);
            }
        } else {
            // The anonymous Handler captures checked. When the dialog sends it a message, the same
            // value goes through the early return and the connection check again. It is created on
            // the UI thread, so the no-argument Handler delivers on the main looper.
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    notificationPreferenceChanged(checked);
                }
            };
            mNoInternetDialog = new NoInternetDialog(this, handler);
            mNoInternetDialog.show();
        }
    }

    @OnCheckedChanged(R.id.favSettingsNewPostPushNotificationSwitch)
    public void newPostNotificationPreferenceChanged(boolean checked) {
        if (mForumUser != null && checked == mForumUser.isNewPostPushNotificationsEnabled())
            return;
        UtilsService utilsService = UtilsService.getInstance(this);
        if (utilsService.hasInternetConnection()) {
            if (mForumUser != null) {
                mForumUser.setNewPostPushNotificationsEnabled(checked);
                mForumUserService.saveForumUser(mForumUser);
            }
        } else {
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    newPostNotificationPreferenceChanged(checked);
                }
            };
            mNoInternetDialog = new NoInternetDialog(this, handler);
            mNoInternetDialog.show();
        }
    }

    @OnClick(R.id.favSettingsItemRemoveFavorite)
    public void removeFavoriteForum() {
        // Only the yes answer is handled. The connection check happens after confirmation, so the
        // offline dialog appears only once the user has agreed to remove the forum.
        mRemoveFavoriteDialog.show(getSupportFragmentManager(), "removeFavoriteDialog", new YesNoDialog.Callback() {
            public void onYesClick() {
                UtilsService utilsService = UtilsService.getInstance(FavoriteSettingsActivity.this);
                if (utilsService.hasInternetConnection()) {
                    doFavoriteRemove();
                } else {
                    // Offline, the removal runs only when the dialog sends a message to this
                    // Handler.
                    Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            doFavoriteRemove();
                        }
                    };
                    mNoInternetDialog = new NoInternetDialog(FavoriteSettingsActivity.this, handler);
                    mNoInternetDialog.show();
                }
            }
        });
    }

    /**
     * toggleIsFavorite flips the state rather than clearing it, so this relies on the forum being
     * a favorite right now. The "com.renvirix.refreshList" result tells the caller to reload its
     * list.
     */
    private void doFavoriteRemove() {
        DashboardService dashboardService = DashboardService.getInstance(FavoriteSettingsActivity.this);
        dashboardService.toggleIsFavorite(mForumId);
        ToastHelper.showToast(FavoriteSettingsActivity.this, "Removed from Favorites", Toast.LENGTH_SHORT);
        Intent intent = new Intent();
        intent.putExtra(Messages.REFRESH_LIST, true);
        // FavoritesFragment.onActivityResult looks for this extra set to true, together with its
        // request code, before it reloads the favorites.
        setResult(RESULT_OK, intent);
        finish();
    }
}
