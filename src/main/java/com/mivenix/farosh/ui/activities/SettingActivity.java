/*
 * Settings screen with switches for background playback and automatic upload, plus a row that
 * clears downloaded audio. On create it asks the view model for the user and shows the download
 * directory's size; each success or error output triggers another user fetch, and each fetched
 * user reloads the switches from its stored config. Toggling a switch writes the new value into
 * the cached user's config object and hands it to the view model; toggles do nothing until a user
 * has arrived.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.models.DeviceConfig;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserConfig;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.viewmodels.SettingViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

@RequiresActivityViewModel(SettingViewModel.ViewModel.class)
public final class SettingActivity extends BaseActivity<SettingViewModel.ViewModel> {
    private RedPlum plum;

    @BindView(R.id.toolbar)
    protected FaroshToolbar toolbar;

    @BindView(R.id.switch_play_background)
    protected SwitchCompat playBackground;

    @BindView(R.id.switch_auto_update)
    protected SwitchCompat autoUpdateBackup;

    @BindView(R.id.clear_cache)
    protected LinearLayout clearCache;

    @BindView(R.id.cache_size)
    protected TextView cacheSize;

    /**
     * Last fetched user, null until the first fetch succeeds; the switch handlers change its
     * config objects in place.
     */
    private User user;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        this.toolbar.setTitle(R.string.general_settings);
        this.viewModel.inputs.fetchUserInfo();
        viewModel.outputs.fetchUserInfoSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::onFetchUserInfoSuccess);

        viewModel.outputs.success()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(s -> viewModel.inputs.fetchUserInfo());

        // A failed settings change also triggers a refetch, so the switches reflect the stored
        // user config.
        viewModel.outputs.error()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(error -> viewModel.inputs.fetchUserInfo());

        // The folder size is measured once, when the screen opens.
        long size = FaroshUtils.getFolderSize(((FaroshApplication)this.getApplication()).getDownloadDirectory());
        String showSize = FaroshUtils.getFormatSize(size, 2);
        this.cacheSize.setText(showSize);
    }

    private void onFetchUserInfoSuccess(User user) {
        // A null user leaves both the switches and the cached user as they were.
        if (user == null) {
            return;
        }
        this.user = user;
        // Only the value 1 shows a switch as on; any other value shows it off.
        playBackground.setChecked(user.getConfig().getBack_play() == 1);
        autoUpdateBackup.setChecked(user.getDeviceConfig().getAuto_upload() == 1);
    }

    @OnClick(R.id.clear_cache)
    public void clearCache() {
        // Nothing is deleted unless the dialog's confirm callback runs.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "所有音频文件都会被清除，确定吗？", v -> {
            getPlum().trackSidebarNicknameCacheClear();
            FaroshUtils.deleteFile(((FaroshApplication)this.getApplication()).getDownloadDirectory());
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.show();

            // The 600 ms timer only keeps the loading dialog up; it does not wait on the deletion,
            // which has already been called.
            Observable.timer(600, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(n -> {
                        ToastUtils.makeText(this, "清除成功！", Toast.LENGTH_LONG);
                        // The label is set to a fixed zero value, not re-measured.
                        this.cacheSize.setText("0.0B");
                        dialog.dismiss();
                    });

        });
        confirmDialog.show();

    }

    @OnClick(R.id.switch_play_background)
    protected void playBackgroundClick() {
        // Tracked before the null check, so the toggle is tracked even when no user has been
        // fetched.
        getPlum().trackSidebarNicknamePlayBackgrd(playBackground.isChecked() ? 1 : 0);
        if (user == null) {
            return;
        }
        UserConfig config = user.getConfig();
        // A switch toggles its state before its click listener runs, so isChecked already holds
        // the new state; on maps to 1, off to 0.
        config.setBack_play(playBackground.isChecked() ? 1 : 0);
        this.viewModel.inputs.playBackgroundClick(playBackground.isChecked(), config);
    }

    @OnClick(R.id.switch_auto_update)
    protected void autoUploadCacheClick() {
        if (user == null) {
            return;
        }
        // The upload flag lives on the device config, not on the user config used for background
        // playback.
        DeviceConfig config = user.getDeviceConfig();
        config.setAuto_upload(autoUpdateBackup.isChecked() ? 1 : 0);
        this.viewModel.inputs.autoUploadCacheClick(autoUpdateBackup.isChecked(), config);
    }

    /**
     * Fetched from the environment on first use and reused afterwards.
     */
    public RedPlum getPlum() {
        if (this.plum == null) {
            this.plum = environment().redPlum();
        }
        return this.plum;
    }

}
