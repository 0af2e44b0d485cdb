/*
 * Binds one device cache entry in a list. The constructor subscribes to each output stream of a
 * per-holder DeviceCacheHolderViewModel and writes what arrives into the bound views, while clicks
 * and checkbox changes go back in as view model inputs. bindData passes the DeviceCache to
 * configureWith, which drives those outputs. The item click and check events that the view model
 * emits are forwarded to the delegate given at construction. The settingCheck flag is shared
 * between the cacheCheck subscriber and the checkbox listener, so a state pushed into the checkbox
 * is not reported back as a user action.
 */
package com.mivenix.farosh.ui.viewholders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.viewmodels.DeviceCacheHolderViewModel;

import timber.log.Timber;

public class FaroshDeviceCacheViewHolder extends FaroshViewHolder {

  /**
   * Created once per holder in the constructor; every bindData call feeds it the next DeviceCache
   * through configureWith.
   */
  private final DeviceCacheHolderViewModel.ViewModel viewModel;

  @BindView(R.id.title)
  TextView title;
  @BindView(R.id.lengthText)
  TextView lengthText;
  @BindView(R.id.durationText)
  TextView durationText;
  @BindView(R.id.sync_status_text)
  TextView syncStatusText;
  @BindView(R.id.checkbox)
  AppCompatCheckBox checkbox;
  /**
   * True only while the cacheCheck subscriber's setChecked call runs; the checkbox listener reads
   * it to tell model updates from user taps.
   */
  private boolean settingCheck;
  @BindView(R.id.category_text)
  TextView categoryText;

  /**
   * Each stream below is composed with bindToLifecycle and observeForUI before subscribing, and
   * the handle that subscribe returns is not kept.
   */
  @SuppressLint("CheckResult")
  public FaroshDeviceCacheViewHolder(@NonNull Context context,
                                     @NonNull View view,
                                     @NonNull DeviceCacheViewHolder.Delegate delegate) {
    super(view);
    // Must run before the subscriptions below, since every subscriber writes to fields that this
    // call fills.
    ButterKnife.bind(this, view);

    viewModel = new DeviceCacheHolderViewModel.ViewModel(environment());

    // The category line is hidden for every cache entry, and nothing in this holder shows it
    // again.
    categoryText.setVisibility(View.GONE);

    viewModel.outputs.cacheTitle()
                     .compose(bindToLifecycle())
                     .compose(Transformers.observeForUI())
                     .subscribe(cache -> {
                       String name = cache.getDirName();
                       Timber.i("cacheTitle::name=" + name);
                       // Names of 12 or more characters are split as year(4) month(2) day(2)
                       // hour(2) minute(2), with the 年, 月 and 日 markers between the date parts.
                       // Characters past the twelfth are ignored, and this branch does not check
                       // that the first twelve are digits.
                       if (name.length() >= 12) {
                         title.setText(name.substring(0, 4) + "年" + name.substring(4, 6) + "月" + name.substring(6, 8) + "日 " + name.substring(8, 10) + ":" + name.substring(10, 12));
                       } else if (StringUtils.isNumeric(name)) {
                         long timezone = 0;
                         // The BLE agent's time zone value is scaled by 3600 * 1000, which treats
                         // it as hours, and is applied only to entries that are not OTG.
                         if (!cache.isOtg()) {
                           timezone = BleAgentManager.getInstance().getTimeZone() * 3600 * 1000;
                         }

                         // When isDeviceXinOnline is true, the offset is dropped for every entry,
                         // OTG or not, so this check has to stay after the OTG one.
                         if (BleAgentManager.getInstance().isDeviceXinOnline()) {
                           timezone = 0;
                         }

                         title.setText(TimeUtils.getDateAndTimeFromMillisecond(Long.valueOf(name) * 1000 - timezone));
                       }
                     });

    viewModel.outputs.cacheCheck()
                     .compose(bindToLifecycle())
                     .compose(Transformers.observeForUI())
                     .subscribe(checked -> {
                       // The flag is reset right after setChecked, because the listener runs
                       // synchronously inside that call.
                       settingCheck = true;
                       checkbox.setChecked(checked);
                       settingCheck = false;
                     });

    viewModel.outputs.cacheDesc()
                     .compose(bindToLifecycle())
                     .compose(Transformers.observeForUI())
                     .subscribe(status -> {
                       // The color depends only on status. The six failure states share one color,
                       // the two upload success states share another, and every other state,
                       // including DELETE_SUCCESS, gets a third.
                       if (status.getStatus() == CacheInfo.Action.NO_SYNC_LIMIT.getValue()
                           || status.getStatus() == CacheInfo.Action.UPLOAD_FAIL.getValue()
                           || status.getStatus() == CacheInfo.Action.DELETE_FAIL.getValue()
                           || status.getStatus() == CacheInfo.Action.DELETE_RECORDING_FAIL.getValue()
                           || status.getStatus() == CacheInfo.Action.DELETE_PLAYING_FAIL.getValue()
                           || status.getStatus() == CacheInfo.Action.DELETE_COLLECTED_FAIL.getValue()) {
                         syncStatusText.setTextColor(Color.parseColor("#ff3a30"));
                       } else if (status.getStatus() == CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue()
                               || status.getStatus() == CacheInfo.Action.UPLOAD_SUCCESS_DELETED.getValue()) {
                         syncStatusText.setTextColor(Color.parseColor("#00C088"));
                       } else {
                         syncStatusText.setTextColor(Color.parseColor("#909ba8"));
                       }

                       // The four in-progress states always show the status text and hide the
                       // checkbox, whatever the manage flag says.
                       if (status.getStatus() == CacheInfo.Action.WAITING_UPLOAD.getValue()) {
                         syncStatusText.setText("等待导入");
                         checkbox.setVisibility(View.GONE);
                         syncStatusText.setVisibility(View.VISIBLE);
                       } else if (status.getStatus() == CacheInfo.Action.UPLOADING.getValue()) {
                         // Progress is shown as the raw number with a percent sign; for example,
                         // 45 gives 已导入45%.
                         syncStatusText.setText("已导入" + status.getProgress() + "%");
                         checkbox.setVisibility(View.GONE);
                         syncStatusText.setVisibility(View.VISIBLE);
                       } else if (status.getStatus() == CacheInfo.Action.WAITING_DELETE.getValue()) {
                         syncStatusText.setText("等待删除");
                         checkbox.setVisibility(View.GONE);
                         syncStatusText.setVisibility(View.VISIBLE);
                       } else if (status.getStatus() == CacheInfo.Action.DELETING.getValue()) {
                         syncStatusText.setText("正在删除");
                         checkbox.setVisibility(View.GONE);
                         syncStatusText.setVisibility(View.VISIBLE);
                       } else if (status.getStatus() == CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue()) {
                         if (status.getIsManage()) {
                           checkbox.setVisibility(View.VISIBLE);
                           syncStatusText.setVisibility(View.GONE);
                         } else {
                           checkbox.setVisibility(View.GONE);
                           syncStatusText.setVisibility(View.VISIBLE);
                           syncStatusText.setText("导入成功");
                         }
                       } else if (status.getStatus() == CacheInfo.Action.UPLOAD_FAIL.getValue()) {
                         if (status.getIsManage()) {
                           checkbox.setVisibility(View.VISIBLE);
                           syncStatusText.setVisibility(View.GONE);
                         } else {
                           checkbox.setVisibility(View.GONE);
                           syncStatusText.setVisibility(View.VISIBLE);
                           syncStatusText.setText("导入失败");
                         }
                       } else if (status.getStatus() == CacheInfo.Action.DELETE_SUCCESS.getValue()) {
                         if (status.getIsManage()) {
                           checkbox.setVisibility(View.VISIBLE);
                           syncStatusText.setVisibility(View.GONE);
                         } else {
                           checkbox.setVisibility(View.GONE);
                           syncStatusText.setVisibility(View.VISIBLE);
                           syncStatusText.setText("删除成功");
                         }
                       } else if (status.getStatus() == CacheInfo.Action.DELETE_COLLECTED_FAIL.getValue()) {
                         if (status.getIsManage()) {
                           checkbox.setVisibility(View.VISIBLE);
                           syncStatusText.setVisibility(View.GONE);
                         } else {
                           checkbox.setVisibility(View.GONE);
                           syncStatusText.setVisibility(View.VISIBLE);
                           syncStatusText.setText("收藏音频无法删除");
                         }
                       } else if (status.getStatus() == CacheInfo.Action.DELETE_PLAYING_FAIL.getValue()) {
                         if (status.getIsManage()) {
                           checkbox.setVisibility(View.VISIBLE);
                           syncStatusText.setVisibility(View.GONE);
                         } else {
                           checkbox.setVisibility(View.GONE);
                           syncStatusText.setVisibility(View.VISIBLE);
                           syncStatusText.setText("播放中音频无法删除");
                         }
                       } else if (status.getStatus() == CacheInfo.Action.DELETE_RECORDING_FAIL.getValue()) {
                         if (status.getIsManage()) {
                           checkbox.setVisibility(View.VISIBLE);
                           syncStatusText.setVisibility(View.GONE);
                         } else {
                           checkbox.setVisibility(View.GONE);
                           syncStatusText.setVisibility(View.VISIBLE);
                           syncStatusText.setText("录音中音频无法删除");
                         }
                       } else if (status.getStatus() == CacheInfo.Action.DELETE_FAIL.getValue()) {
                         if (status.getIsManage()) {
                           checkbox.setVisibility(View.VISIBLE);
                           syncStatusText.setVisibility(View.GONE);
                         } else {
                           checkbox.setVisibility(View.GONE);
                           syncStatusText.setVisibility(View.VISIBLE);
                           syncStatusText.setText("删除失败");
                         }
                       } else {
                         // States with no branch of their own, such as UPLOAD_SUCCESS_DELETED,
                         // show no status text, and the checkbox appears only in manage mode.
                         if (status.getIsManage()) {
                           checkbox.setVisibility(View.VISIBLE);
                           syncStatusText.setVisibility(View.GONE);
                         } else {
                           checkbox.setVisibility(View.GONE);
                           syncStatusText.setVisibility(View.GONE);
                         }
                       }
                     });

    viewModel.outputs.cacheTotalLength()
                     .compose(bindToLifecycle())
                     .compose(Transformers.observeForUI())
                     .subscribe(length -> {
                       // FaroshUtils formats the byte count as MB.
                       lengthText.setText(FaroshUtils.getFormatSizeFromByteToMB(length));
                     });

    viewModel.outputs.cacheDuration()
                     .compose(bindToLifecycle())
                     .compose(Transformers.observeForUI())
                     .subscribe(duration -> {
                       // A duration of 0 hides the line. Any other value is formatted and makes
                       // the line visible again, which matters when a reused holder shows a new
                       // entry.
                       if (duration == 0) {
                         durationText.setVisibility(View.GONE);
                       } else {
                         durationText.setText(FaroshUtils.getTimeFromMillisecond(duration));
                         durationText.setVisibility(View.VISIBLE);
                       }
                     });

    // Click and check events pass through the view model before reaching the delegate, so onClick
    // and the checkbox listener only feed view model inputs.
    viewModel.outputs.notifyDelegateOfItemClick()
                     .compose(bindToLifecycle())
                     .compose(Transformers.observeForUI())
                     .subscribe(delegate::viewHolderClicked);

    viewModel.outputs.notifyDelegateOfItemChecked()
                     .compose(bindToLifecycle())
                     .compose(Transformers.observeForUI())
                     .subscribe(delegate::viewHolderChecked);

    // The checkbox also fires when setChecked is called from cacheCheck; settingCheck keeps those
    // model-driven updates from echoing back as user checks, and the isShown test passes only
    // changes on a visible box.
    checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (checkbox.isShown() && !settingCheck) {
        viewModel.inputs.onItemCheck(isChecked);
      }
    });
  }

  @Override
  public void bindData(@Nullable Object data) {
    // The cast throws ClassCastException for anything that is not a DeviceCache. The checked value
    // then goes to configureWith, which makes the view model emit the outputs subscribed in the
    // constructor.
    DeviceCache cache = ObjectUtils.requireNonNull((DeviceCache) data);
    this.viewModel.inputs.configureWith(cache);
  }

  @Override
  public void onClick(@NonNull View v) {
    viewModel.inputs.onItemClick();
  }

  /**
   * Returning true marks the long press as handled, so it triggers nothing further.
   */
  @Override
  public boolean onLongClick(@NonNull View v) {
    return true;
  }
}
