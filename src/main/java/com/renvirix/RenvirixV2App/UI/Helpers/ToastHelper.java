/*
 * Shows toasts through static methods that first cancel the previously shown toast, so a new
 * message replaces the old one instead of queueing behind it.
 */
package com.renvirix.RenvirixV2App.UI.Helpers;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
  public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
  public static final int LENGTH_LONG = Toast.LENGTH_LONG;

  /**
   * Shared by both overloads, so each call cancels whichever toast either one last showed.
   */
  private static Toast mLastToast;

  protected ToastHelper()
  {
  }

  public static void showToast(Context context, CharSequence text, int duration)
  {
    if (mLastToast != null) {
      mLastToast.cancel();
    }

    mLastToast = Toast.makeText(context, text,  duration);
    mLastToast.show();
  }

  public static void showToast(Context context, int resId, int duration)
  {
    if (mLastToast != null) {
      mLastToast.cancel();
    }

    mLastToast = Toast.makeText(context, resId, duration);
    mLastToast.show();
  }
}
