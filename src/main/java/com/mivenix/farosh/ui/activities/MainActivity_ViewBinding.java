/*
 * Binds MainActivity's views and click handlers to its inflated layout through ButterKnife's
 * Unbinder contract. A constructor looks up every listed id under a root view, stores the typed
 * views in the activity's fields, and attaches debouncing click listeners that forward to the
 * activity's handler methods. Each view that gets a listener is also kept in a private field of
 * this class, so unbind can detach the listener later. unbind is meant to run once, after binding:
 * it clears both the activity's fields and the listeners, and a second call throws.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.SortTabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and whose handlers are called; unbind sets it to null, and
   * that null is how a repeated unbind is detected.
   */
  private MainActivity target;

  /**
   * Each of these fields holds a view that has a click listener, kept only so that unbind can
   * remove that listener. Views bound to a field but given no listener need no entry here.
   */
  private View categoryView;
  private View todoButtonView;
  private View deviceIndicatorView;
  private View activeLayoutView;
  private View otgLayoutView;
  private View ivFilterDeleteView;
  private View retryView;
  private View topSearchButtonView;
  private View searchView;
  private View topMoreButtonView;
  private View deviceSupportTextView;
  private View generalSettingsView;
  private View qrScanTextView;
  private View topScanButtonView;
  private View feedbackView;
  private View updateView;
  private View instructionView;
  private View accountView;
  private View logoutView;
  private View aboutView;
  private View topCloseBtnView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's window
    // can be found, including inside the drawer. The activity's content must already be set, or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    // The target is stored before any lookup. If a lookup throws partway through, fields assigned
    // up to that point stay set on the activity.
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is not found under source,
    // and also when the view is not of the given class. The quoted description only goes into that
    // error message, to name the field that could not be bound.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.sortTabLayout = Utils.findRequiredViewAsType(source, R.id.main_tab_layout, "field 'sortTabLayout'", SortTabLayout.class);
    target.sortViewPager = Utils.findRequiredViewAsType(source, R.id.main_view_pager, "field 'sortViewPager'", ViewPager.class);
    // A view that is both a field and a click target is found once as a plain View. The
    // description names the field and the method, so a missing id names both in the error.
    View view = Utils.findRequiredView(source, R.id.category, "field 'category' and method 'startRecordCategoryActivity'");
    // castView only narrows the view already found. A layout that puts a different widget type
    // under this id fails here with a message naming the field.
    target.category = Utils.castView(view, R.id.category, "field 'category'", ImageView.class);
    // Stored apart from target.category because unbind clears the activity's field first. It needs
    // this reference to remove the listener afterwards.
    categoryView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // calls startRecordCategoryActivity once. The anonymous listener captures target, which is why
    // unbind must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startRecordCategoryActivity();
      }
    });
    // Plain bindings with no handler take one lookup each. Their relative order does not matter,
    // because each one reads only source.
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.recordFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'recordFab'", FloatingActionButton.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.creator_todo_button, "field 'todoButton' and method 'todoClick'");
    target.todoButton = Utils.castView(view, R.id.creator_todo_button, "field 'todoButton'", ImageButton.class);
    todoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.todoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_indicator, "field 'deviceIndicator' and method 'startBluetoothParingActivity'");
    target.deviceIndicator = Utils.castView(view, R.id.device_indicator, "field 'deviceIndicator'", ImageButton.class);
    deviceIndicatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startBluetoothParingActivity();
      }
    });
    target.versionName = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'versionName'", TextView.class);
    target.noNetworkLayout = Utils.findRequiredViewAsType(source, R.id.no_network_layout, "field 'noNetworkLayout'", RelativeLayout.class);
    target.deviceOfflineRed = Utils.findRequiredViewAsType(source, R.id.device_offline_red, "field 'deviceOfflineRed'", TextView.class);
    target.deviceElectric = Utils.findRequiredViewAsType(source, R.id.device_electric, "field 'deviceElectric'", TextView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", LinearLayout.class);
    target.deviceRecordingSnackbar = Utils.findRequiredViewAsType(source, R.id.device_recording_snackbar, "field 'deviceRecordingSnackbar'", LinearLayout.class);
    target.storageText = Utils.findRequiredViewAsType(source, R.id.storageText, "field 'storageText'", TextView.class);
    target.layoutToolbarBatch = Utils.findRequiredViewAsType(source, R.id.layout_toolbar_batch, "field 'layoutToolbarBatch'", RelativeLayout.class);
    target.activeText = Utils.findRequiredViewAsType(source, R.id.activeText, "field 'activeText'", TextView.class);
    // activeLayout is both stored on the activity and clickable. A tap anywhere in the layout
    // calls activeClick, not only a tap on its activeText child.
    view = Utils.findRequiredView(source, R.id.activeLayout, "field 'activeLayout' and method 'activeClick'");
    target.activeLayout = Utils.castView(view, R.id.activeLayout, "field 'activeLayout'", LinearLayout.class);
    activeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activeClick();
      }
    });
    target.newText = Utils.findRequiredViewAsType(source, R.id.newText, "field 'newText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.otgLayout, "field 'otgLayout' and method 'otgImport'");
    target.otgLayout = Utils.castView(view, R.id.otgLayout, "field 'otgLayout'", RelativeLayout.class);
    otgLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otgImport();
      }
    });
    target.layoutFilterManage = Utils.findRequiredViewAsType(source, R.id.layout_filter_manage, "field 'layoutFilterManage'", RelativeLayout.class);
    target.tvFilterSelected = Utils.findRequiredViewAsType(source, R.id.tv_filter_selected, "field 'tvFilterSelected'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_filter_delete, "field 'ivFilterDelete' and method 'filterDelete'");
    target.ivFilterDelete = Utils.castView(view, R.id.iv_filter_delete, "field 'ivFilterDelete'", ImageView.class);
    ivFilterDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterDelete();
      }
    });
    // Views from here on have handlers but no activity field. Only the listener reference is kept,
    // and the description names just the method, for the error message.
    view = Utils.findRequiredView(source, R.id.retry, "method 'retryClick'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryClick();
      }
    });
    // top_search_button and search both lead to startSearchRecordActivity. Each keeps its own
    // listener and its own reference, so each can be detached separately.
    view = Utils.findRequiredView(source, R.id.top_search_button, "method 'startSearchRecordActivity'");
    topSearchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startSearchRecordActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.search, "method 'startSearchRecordActivity'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startSearchRecordActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_more_button, "method 'startMoreActivity'");
    topMoreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startMoreActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.deviceSupportText, "method 'startDeviceActivity'");
    deviceSupportTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startDeviceActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.general_settings, "method 'startSettingsActivity'");
    generalSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startSettingsActivity();
      }
    });
    // qrScanText and top_scan_button have separate handlers, qrScanText and qrScanButton, so the
    // two entry points can act differently even though their names are alike.
    view = Utils.findRequiredView(source, R.id.qrScanText, "method 'qrScanText'");
    qrScanTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qrScanText();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_scan_button, "method 'qrScanButton'");
    topScanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qrScanButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'startFeedbackActivity'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startFeedbackActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.update, "method 'checkUpdate'");
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.instruction, "method 'startInstructionActivity'");
    instructionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startInstructionActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.account, "method 'startAccountActivity'");
    accountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startAccountActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'logout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'aboutClick'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutClick();
      }
    });
    // This is the last binding. Any id added to the layout later also needs a matching field and
    // an unbind step here, or its listener is never removed.
    view = Utils.findRequiredView(source, R.id.top_close_btn, "method 'closeOperateMode'");
    topCloseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeOperateMode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The target field serves as the bound flag. A second unbind, or an unbind after a clear,
    // fails loudly here instead of calling null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The flag is cleared before the rest of the work. If a later step throws, a retry still
    // reports that the bindings are cleared rather than running again.
    this.target = null;

    // Nulling the activity's view fields stops it from holding views past unbind. Code in the
    // activity that reads these fields afterwards will see null.
    target.drawerLayout = null;
    target.sortTabLayout = null;
    target.sortViewPager = null;
    target.category = null;
    target.userName = null;
    target.recordFab = null;
    target.avatar = null;
    target.todoButton = null;
    target.deviceIndicator = null;
    target.versionName = null;
    target.noNetworkLayout = null;
    target.deviceOfflineRed = null;
    target.deviceElectric = null;
    target.searchLayout = null;
    target.deviceRecordingSnackbar = null;
    target.storageText = null;
    target.layoutToolbarBatch = null;
    target.activeText = null;
    target.activeLayout = null;
    target.newText = null;
    target.otgLayout = null;
    target.layoutFilterManage = null;
    target.tvFilterSelected = null;
    target.ivFilterDelete = null;

    // Each listener is removed before its reference is dropped. The listener captures the
    // activity, so a view that lives on would otherwise keep the activity reachable and could
    // still call its handlers.
    categoryView.setOnClickListener(null);
    categoryView = null;
    todoButtonView.setOnClickListener(null);
    todoButtonView = null;
    deviceIndicatorView.setOnClickListener(null);
    deviceIndicatorView = null;
    activeLayoutView.setOnClickListener(null);
    activeLayoutView = null;
    otgLayoutView.setOnClickListener(null);
    otgLayoutView = null;
    ivFilterDeleteView.setOnClickListener(null);
    ivFilterDeleteView = null;
    retryView.setOnClickListener(null);
    retryView = null;
    topSearchButtonView.setOnClickListener(null);
    topSearchButtonView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    topMoreButtonView.setOnClickListener(null);
    topMoreButtonView = null;
    deviceSupportTextView.setOnClickListener(null);
    deviceSupportTextView = null;
    generalSettingsView.setOnClickListener(null);
    generalSettingsView = null;
    qrScanTextView.setOnClickListener(null);
    qrScanTextView = null;
    topScanButtonView.setOnClickListener(null);
    topScanButtonView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    updateView.setOnClickListener(null);
    updateView = null;
    instructionView.setOnClickListener(null);
    instructionView = null;
    accountView.setOnClickListener(null);
    accountView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    // The views themselves are not touched beyond their listeners. Whatever else holds them, such
    // as the window, keeps them alive on its own terms.
    topCloseBtnView.setOnClickListener(null);
    topCloseBtnView = null;
  }
}
