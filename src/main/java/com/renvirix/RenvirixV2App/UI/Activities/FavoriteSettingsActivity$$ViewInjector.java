/*
 * Binds the settings screen's views into FavoriteSettingsActivity's fields and routes both
 * switches' checked changes and the remove row's clicks to its handler methods, while reset clears
 * those fields again. inject has to run after the activity's layout is set, because each
 * findRequiredView call looks its id up in source.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvirix.RenvirixV2App.R;

public class FavoriteSettingsActivity$$ViewInjector implements ButterKnife.Injector<FavoriteSettingsActivity> {
  /**
   * Each quoted string names the field or method bound to that id, and ButterKnife uses it in the
   * error it raises when the id is not found in source.
   */
  public void inject(ButterKnife.Finder finder, final FavoriteSettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.favSettingsPushNotificationText, "field \'pushNotificationText\'");
    target.pushNotificationText = (TextView) view;
    view = finder.findRequiredView(source, R.id.favSettingsPushNotificationSwitch, "field \'pushNotificationSwitch\' and method \'notificationPreferenceChanged\'");
    target.pushNotificationSwitch = (android.support.v7.widget.SwitchCompat) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        android.widget.CompoundButton p0,
        boolean p1
      ) {
        target.notificationPreferenceChanged(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.favSettingsNewPostPushNotificationText, "field \'newPostPushNotificationText\'");
    target.newPostPushNotificationText = (TextView) view;
    view = finder.findRequiredView(source, R.id.favSettingsNewPostPushNotificationSwitch, "field \'newPostPushNotificationSwitch\' and method \'newPostNotificationPreferenceChanged\'");
    target.newPostPushNotificationSwitch = (android.support.v7.widget.SwitchCompat) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        android.widget.CompoundButton p0,
        boolean p1
      ) {
        target.newPostNotificationPreferenceChanged(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.newPostNotificationsContainer, "field \'newPostNotificationsContainer\'");
    target.newPostNotificationsContainer = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.horizontalDivider, "field \'horizontalDivider\'");
    target.horizontalDivider = view;
    view = finder.findRequiredView(source, R.id.favSettingsItemRemoveFavorite, "method \'removeFavoriteForum\'");
    // The debouncing listener filters a click that arrives right after another one, so a quick
    // double tap does not run removeFavoriteForum twice in a row.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.removeFavoriteForum();
        }
      });
  }

  /**
   * Only fields are cleared. The listeners stay attached to the views, and the remove row has no
   * field to null because only its click method is bound.
   */
  public void reset(FavoriteSettingsActivity target) {
    target.pushNotificationText = null;
    target.pushNotificationSwitch = null;
    target.newPostPushNotificationText = null;
    target.newPostPushNotificationSwitch = null;
    target.newPostNotificationsContainer = null;
    target.horizontalDivider = null;
  }
}
