/*
 * Home screen. onCreate wires many view model outputs to views, subscribes to bus events, then
 * starts the first fetches of sections, user info, activation and voice duration. Sections become
 * one MainFragment page per tab in a ViewPager, rebuilt only when the fetched list changes. The
 * floating button runs a chain: pen connected, activation check, then either the record type
 * choice or a pen membership offer. A created record starts on the connected pen or on an
 * MQTT-online device. State shared between these steps lives in fields: sections, verifyRes,
 * verifiedPen, onlineDeviceId and the loading dialog.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.rxbus.ActiveSuccessEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixDeviceBindEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixDeviceUnbindEvent;
import com.mivenix.farosh.libs.rx.rxbus.OperateBatchEvent;
import com.mivenix.farosh.libs.rx.rxbus.RecordFilterTypeChangeEvent;
import com.mivenix.farosh.libs.rx.rxbus.RecordOrderTypeChangeEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.rx.rxbus.StopRecordEvent;
import com.mivenix.farosh.libs.rx.rxbus.UpdateRecordCategoryEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.models.BindVerifyParams;
import com.mivenix.farosh.models.BindVerifyResult;
import com.mivenix.farosh.models.CreateRecordRes;
import com.mivenix.farosh.models.DevBindBody;
import com.mivenix.farosh.models.DeviceStatus;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.models.StartRecordParams;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserConfig;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.models.VerifyRes;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.services.mqtt.modles.RecordStatus;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.adapters.MainPagerAdapter;
import com.mivenix.farosh.ui.fragments.MainFragment;
import com.mivenix.farosh.ui.fragments.MoreFragment;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.ui.views.SortTabLayout;
import com.mivenix.farosh.viewmodels.MainViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home screen: one tab and one {@link MainFragment} page per record section, the drawer with the
 * user's name and entries, the activation state and the record creation from the floating button.
 */
@RequiresActivityViewModel(MainViewModel.ViewModel.class)
public final class MainActivity extends BaseActivity<MainViewModel.ViewModel> {

    /** Sort and filter of the record lists; the pages read them when they are created. */
    public int orderType = UserConfig.SORT_TYPE_UPDATETIME;
    public int filterType = UserConfig.FILTER_TYPE_ALL;

    @BindView(R.id.main_layout)
    protected DrawerLayout drawerLayout;
    @BindView(R.id.main_tab_layout)
    protected SortTabLayout sortTabLayout;
    @BindView(R.id.main_view_pager)
    protected ViewPager sortViewPager;
    @BindView(R.id.category)
    protected ImageView category;
    @BindView(R.id.user_name)
    protected TextView userName;
    @BindView(R.id.fab)
    protected FloatingActionButton recordFab;
    @BindView(R.id.avatar)
    protected ImageView avatar;
    @BindView(R.id.creator_todo_button)
    protected ImageButton todoButton;
    @BindView(R.id.device_indicator)
    protected ImageButton deviceIndicator;
    @BindView(R.id.version_name)
    protected TextView versionName;
    @BindView(R.id.no_network_layout)
    protected RelativeLayout noNetworkLayout;
    @BindView(R.id.device_offline_red)
    protected TextView deviceOfflineRed;
    @BindView(R.id.device_electric)
    protected TextView deviceElectric;
    @BindView(R.id.search_layout)
    protected LinearLayout searchLayout;
    @BindView(R.id.device_recording_snackbar)
    protected LinearLayout deviceRecordingSnackbar;
    @BindView(R.id.storageText)
    protected TextView storageText;
    @BindView(R.id.layout_toolbar_batch)
    protected RelativeLayout layoutToolbarBatch;
    @BindView(R.id.activeText)
    protected TextView activeText;
    @BindView(R.id.activeLayout)
    protected LinearLayout activeLayout;
    @BindView(R.id.newText)
    protected TextView newText;
    @BindView(R.id.otgLayout)
    protected RelativeLayout otgLayout;
    @BindView(R.id.layout_filter_manage)
    protected RelativeLayout layoutFilterManage;
    @BindView(R.id.tv_filter_selected)
    protected TextView tvFilterSelected;
    @BindView(R.id.iv_filter_delete)
    protected ImageView ivFilterDelete;

    /**
     * Created empty in onCreate and filled by showSections; per-page parameters from the view
     * model reach it through takeParams.
     */
    private MainPagerAdapter pagerAdapter;
    /**
     * The tabs currently shown, including the leading all tab. It stays empty until the first
     * successful fetch, which decides whether genericError shows the retry bar.
     */
    private final List<RecordSection> sections = new ArrayList<>();
    private RedPlum plum;
    /**
     * Shown by createRecordClick and dismissed by chooseRecordType, the bind-verify-from-fab
     * result, genericError or checkDialogStatus, whichever comes first.
     */
    private LoadingDialog loadingDialog;
    /**
     * Last activation result; null until the first one arrives. Readers fall back to new
     * VerifyRes(0, 0L).
     */
    private VerifyRes verifyRes;
    /**
     * Set by penParams each time a bind verify is sent. The offer dialog's confirm reads it, so it
     * must be set before that dialog can appear.
     */
    private BindVerifyParams verifiedPen;
    /** Id of the speech device MQTT reports online; null when none is. */
    private String onlineDeviceId;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Created before any subscription because genericError and other handlers dismiss it.
        loadingDialog = new LoadingDialog(this);
        versionName.setText(environment().build().versionName());
        recordFab.setOnClickListener(v -> createRecordClick());

        final User user = environment().currentUser().getUser();
        if (user != null) {
            // Shows the locally cached user at once. fetchUserInfoSuccess later replaces the name
            // and reapplies the config.
            showUser(user);
        }
        // A pen saved by an earlier run: its SDK is started here, as the bind screen does for a new one.
        if (hasBoundDevice()) {
            // hasBoundDevice returning true guarantees user and extension are non-null here. When
            // both device kinds are set, the SPS device's name is used.
            final UserExtension extension = user.getExtension();
            BleAgentManager.getInstance().initBle(getApplicationContext(), BleAgentManager.appKey, environment(),
                    extension.getSpsBleDevice() != null ? extension.getSpsBleDevice().getName() : extension.getFaroshBleDevice().getName());
        }

        // Starts with empty fragment and title lists. showSections fills them once sections
        // arrive.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), new ArrayList<>(), new ArrayList<>(), viewModel.inputs);
        sortViewPager.setAdapter(pagerAdapter);
        sortTabLayout.setupWithViewPager(sortViewPager);
        // A page loads its first list page as soon as its view exists.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                // Only MainFragment pages are refreshed, so the more panel and others are ignored.
                // The false flag keeps nested child fragments out.
                if (f instanceof MainFragment) {
                    ((MainFragment) f).triggerRefresh();
                }
            }
        }, false);

        viewModel.outputs.recordSections()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showSections);

        viewModel.outputs.updateParamsForPage()
                .compose(bindToLifecycle())
                .compose(Transformers.neverError())
                .compose(Transformers.observeForUI())
                .subscribe(params -> pagerAdapter.takeParams(params));

        viewModel.outputs.fetchUserInfoSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showUser);

        viewModel.outputs.genericError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(message -> {
                    // Any wait started by the floating button ends on an error.
                    loadingDialog.dismiss();
                    // Until the sections have been loaded once, a failure leaves the retry bar.
                    if (sections.isEmpty()) {
                        noNetworkLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                });

        viewModel.outputs.checkActiveResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showActiveState);

        viewModel.outputs.checkActiveFromFabResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(result -> {
                    showActiveState(result);
                    // cause 2 means active, so recording can be chosen at once. Otherwise the
                    // connected pen is checked for a membership it can grant.
                    if (result.cause == 2) {
                        chooseRecordType();
                    } else {
                        // penParams also stores the pen in verifiedPen for a later devBind.
                        viewModel.inputs.bindVerifyFromFab(penParams());
                    }
                });

        // Result of the bind verify sent when a device bind event arrives. There is no loading
        // dialog on this path.
        viewModel.outputs.bindVerifyResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(result -> {
                    // bindStatus 1: the pen's membership has been claimed already.
                    if (result.bindStatus != 1) {
                        showVipDialog(result);
                    }
                });

        viewModel.outputs.bindVerifyFromFabResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(result -> {
                    loadingDialog.dismiss();
                    if (result.bindStatus == 1) {
                        // A membership that is already claimed leads to the activation screen,
                        // with the last known state or a zero VerifyRes when none has arrived yet.
                        MivenixOtgActiveActivity.jumpActivity(this, false, verifyRes != null ? verifyRes : new VerifyRes(0, 0L), null);
                        return;
                    }
                    showVipDialog(result);
                });

        viewModel.outputs.devBindResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.home_vip_received), Toast.LENGTH_SHORT).show();
                    // Rechecks activation so the bar shows the state after the membership was
                    // claimed.
                    viewModel.inputs.checkActive();
                });

        viewModel.outputs.createOnlineRecordResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(res -> startNewRecord(res, false));

        viewModel.outputs.createTranslateRecordResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(res -> startNewRecord(res, true));

        viewModel.outputs.voiceDurationSumResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(sum -> ((TextView) findViewById(R.id.voice_duration_text))
                        .setText(getString(R.string.home_voice_duration, TimeUtils.getDurationFromMillisecond(sum.durationSum))));

        viewModel.outputs.successFilterSet()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> viewModel.inputs.fetchUserInfo());

        viewModel.outputs.deviceRecordingStatus()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showDeviceRecordingStatus);

        viewModel.outputs.deviceRecordDurations()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showDeviceRecordDurations);

        viewModel.outputs.onlineDevices()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(device -> {
                    // An empty Optional clears onlineDeviceId, which the indicator, the duration
                    // text, startNewRecord and the device entries all read. The red mark is set
                    // here directly, whether or not a pen is bound.
                    onlineDeviceId = device.isPresent() ? device.get() : null;
                    deviceOfflineRed.setVisibility(device.isPresent() ? View.GONE : View.VISIBLE);
                });

        viewModel.outputs.notifyDeviceBatteryLevel()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showDeviceStatus);

        viewModel.outputs.refreshRecordList()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> RxBus.get().send(new RefreshMainListEvent()));

        viewModel.outputs.recordErrorResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> Toast.makeText(this, getString(R.string.home_record_error), Toast.LENGTH_SHORT).show());

        // Bus subscriptions are made before the fetches below start, so no result or event from
        // them is missed by these handlers.
        subscribeEvents();

        // The four initial loads are independent; each result arrives through its own output
        // above.
        viewModel.inputs.fetchSections();
        viewModel.inputs.fetchUserInfo();
        viewModel.inputs.checkActive();
        viewModel.inputs.voiceDurationSum();
        // At this point onlineDeviceId is still null, so only a connected pen can count as online.
        refreshDeviceIndicator();
        getPlum().trackHomeHomeShow();
    }

    @SuppressLint("CheckResult")
    private void subscribeEvents() {
        // MQTT, batch and sort or filter events are bound without withQueuing, unlike the device,
        // activation, list and stop events below.
        RxBusBuilder.create(MqttEvent.class).withBound(this).withMode(RxBusMode.Main)
                .subscribe(event -> viewModel.inputs.deliverRecordEvent(event));
        RxBusBuilder.create(MivenixDeviceBindEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main)
                .subscribe(__ -> {
                    refreshDeviceIndicator();
                    // Bind verification only when a pen is connected, since penParams reads the
                    // serial number and model from it.
                    if (BleAgentManager.getInstance().isAnyDeviceOnline()) {
                        viewModel.inputs.bindVerify(penParams());
                    }
                });
        RxBusBuilder.create(MivenixDeviceUnbindEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main)
                .subscribe(__ -> refreshDeviceIndicator());
        RxBusBuilder.create(ActiveSuccessEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main)
                .subscribe(__ -> viewModel.inputs.checkActive());
        // Records moved or changed: the pages are rebuilt, so each one reloads.
        RxBusBuilder.create(UpdateRecordCategoryEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main)
                .subscribe(__ -> {
                    // Clearing makes sameSections fail, so showSections rebuilds every page even
                    // when the titles are unchanged.
                    sections.clear();
                    viewModel.inputs.fetchSections();
                });
        // The pages reload themselves on this event; home only follows section changes.
        RxBusBuilder.create(RefreshMainListEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main)
                .subscribe(__ -> viewModel.inputs.fetchSections());
        RxBusBuilder.create(StopRecordEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main)
                .subscribe(__ -> stopRecording());
        RxBusBuilder.create(OperateBatchEvent.class).withBound(this).withMode(RxBusMode.Main)
                .subscribe(event -> {
                    // Batch mode shows the batch toolbar and hides the floating button; closing it
                    // reverses both.
                    layoutToolbarBatch.setVisibility(event.isOpen ? View.VISIBLE : View.GONE);
                    hideFloatingActionButton(event.isOpen);
                });
        RxBusBuilder.create(RecordOrderTypeChangeEvent.class).withBound(this).withMode(RxBusMode.Main)
                .subscribe(event -> orderType = event.getOrderType());
        RxBusBuilder.create(RecordFilterTypeChangeEvent.class).withBound(this).withMode(RxBusMode.Main)
                .subscribe(event -> {
                    // Stores the filter and updates the filter bar at once.
                    filterType = event.getFilterType();
                    showFilter();
                });
    }

    /**
     * Shows one tab per section after a leading "all records" tab. The pages are rebuilt only when
     * the sections differ from the ones shown.
     */
    private void showSections(@NonNull List<RecordSection> fetched) {
        // Any successful fetch hides the retry bar, even when the tabs turn out unchanged.
        noNetworkLayout.setVisibility(View.GONE);
        final List<RecordSection> titles = new ArrayList<>();
        final RecordSection all = new RecordSection();
        all.setSectionId(MainFragment.SECTION_ALL);
        all.setSectionName(getString(R.string.home_section_all));
        titles.add(all);
        titles.addAll(fetched);
        // Example: shown [all, A, B] and fetched [A, B] gives the same list and returns. Renaming
        // B, or reordering, rebuilds every page.
        if (sameSections(titles, sections)) {
            return;
        }
        sections.clear();
        sections.addAll(titles);
        final List<MainFragment> fragments = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            // Each page gets its index, section id, and the current sort and filter, which are
            // fixed at creation.
            fragments.add(MainFragment.newInstance(i, titles.get(i).getSectionId(), orderType, filterType));
        }
        pagerAdapter.setData(fragments, titles);
        // Keeps every page alive: with 4 tabs the limit is 3. With only the all tab this gives 0,
        // which ViewPager raises to 1.
        sortViewPager.setOffscreenPageLimit(fragments.size() - 1);
    }

    /**
     * Compares ids and names position by position, so a changed order counts as a difference.
     */
    private static boolean sameSections(@NonNull List<RecordSection> a, @NonNull List<RecordSection> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getSectionId() != b.get(i).getSectionId()
                    || !TextUtils.equals(a.get(i).getSectionName(), b.get(i).getSectionName())) {
                return false;
            }
        }
        return true;
    }

    private void showUser(@NonNull User user) {
        // The nickname falls back to the mobile number from the extension when it is null or
        // empty. If both are missing, the text is set to null and shows empty.
        String name = user.getNickName();
        if (TextUtils.isEmpty(name) && user.getExtension() != null) {
            name = user.getExtension().getMobile();
        }
        userName.setText(name);
        final UserConfig config = user.getConfig();
        if (config != null) {
            // Server-side config overrides the local sort and filter, including values set through
            // bus events.
            orderType = config.getSort_type();
            filterType = config.getFilter_type();
        }
        showFilter();
    }

    private void showFilter() {
        // FILTER_TYPE_ALL leaves the label as it is and hides the whole bar below.
        if (filterType == UserConfig.FILTER_TYPE_MINE) {
            tvFilterSelected.setText(R.string.home_filter_mine);
        } else if (filterType == UserConfig.FILTER_TYPE_SHARE) {
            tvFilterSelected.setText(R.string.home_filter_share);
        }
        layoutFilterManage.setVisibility(filterType == UserConfig.FILTER_TYPE_ALL ? View.GONE : View.VISIBLE);
    }

    /**
     * Activation state: cause 2 is active until expireTime, cause 1 has expired, any other cause
     * has never been activated.
     */
    private void showActiveState(@NonNull VerifyRes result) {
        // Stored for activeClick and the bind-verify-from-fab path. The bar becomes visible on the
        // first result of any cause.
        this.verifyRes = result;
        activeLayout.setVisibility(View.VISIBLE);
        if (result.cause == 2) {
            activeText.setText(getString(R.string.home_active_until, TimeUtils.getDateFromMillisecond(result.expireTime)));
        } else if (result.cause == 1) {
            activeText.setText(getString(R.string.home_active_expired, TimeUtils.getDateFromMillisecond(result.expireTime)));
        } else {
            activeText.setText(R.string.home_active_none);
        }
    }

    private void showVipDialog(@NonNull BindVerifyResult result) {
        // Confirming claims the offered period for verifiedPen, the pen last passed to a bind
        // verify.
        final ConfirmDialog dialog = new ConfirmDialog(this,
                getString(R.string.home_vip_offer, TimeUtils.getDateFromMillisecond(result.startTime), TimeUtils.getDateFromMillisecond(result.endTime)),
                v -> viewModel.inputs.devBind(DevBindBody.create(verifiedPen.deviceId, verifiedPen.deviceModel)));
        dialog.setConfirmText(getString(R.string.home_vip_receive));
        dialog.show();
    }

    /** The connected pen, kept as the one whose membership a following dev bind claims. */
    private BindVerifyParams penParams() {
        // Read fresh from BleAgentManager on every call, so it reflects the pen connected at this
        // moment.
        verifiedPen = BindVerifyParams.create(BleAgentManager.getInstance().getSerialNumber(), BleAgentManager.getInstance().getDeviceModel());
        return verifiedPen;
    }

    private void showDeviceRecordingStatus(@NonNull Pair<Optional<List<RecordStatus>>, Long> status) {
        boolean recording = false;
        // One RECORDING entry is enough. An absent list counts as not recording, and the second
        // value is then unused.
        if (status.first.isPresent()) {
            for (RecordStatus recordStatus : status.first.get()) {
                if (RecordStatus.Status.RECORDING.equals(recordStatus.getStatus())) {
                    recording = true;
                }
            }
        }
        if (recording) {
            deviceRecordingSnackbar.setVisibility(View.VISIBLE);
            // The list is passed together with status.second, so the view model can start one
            // timer per device.
            viewModel.inputs.startDeviceRecordTimers(status.first.get(), status.second);
        } else {
            deviceRecordingSnackbar.setVisibility(View.GONE);
            viewModel.inputs.stopDeviceRecordTimers();
        }
    }

    private void showDeviceRecordDurations(@NonNull Map<String, String> durations) {
        final TextView text = findViewById(R.id.recording_time_text);
        // Prefers the online device's duration. Otherwise it uses the first value the map's
        // iterator returns, or empty text for an empty map. Example: onlineDeviceId d1 with only
        // d2 in the map shows d2's value.
        final String duration = onlineDeviceId != null ? durations.get(onlineDeviceId) : null;
        text.setText(duration != null ? duration : durations.isEmpty() ? "" : durations.values().iterator().next());
    }

    private void showDeviceStatus(@NonNull DeviceStatus status) {
        // Each part is shown only when its values are present. Nothing hides it again when a later
        // status lacks them.
        if (status.getBattery() != null) {
            deviceElectric.setVisibility(View.VISIBLE);
            deviceElectric.setText(getString(R.string.home_battery, status.getBattery()));
        }
        if (status.getFreeStorage() != null && status.getTotalStorage() != null) {
            storageText.setVisibility(View.VISIBLE);
            storageText.setText(getString(R.string.home_storage, status.getFreeStorage(), status.getTotalStorage()));
        }
    }

    private void refreshDeviceIndicator() {
        // A connected pen or an MQTT-online device counts as online. The red mark shows only when
        // a pen is bound and neither is online.
        final boolean online = BleAgentManager.getInstance().isAnyDeviceOnline() || onlineDeviceId != null;
        deviceOfflineRed.setVisibility(hasBoundDevice() && !online ? View.VISIBLE : View.GONE);
    }

    /**
     * True when the user's extension holds either kind of pen. No user or no extension gives
     * false.
     */
    private boolean hasBoundDevice() {
        final User user = environment().currentUser().getUser();
        final UserExtension extension = user != null ? user.getExtension() : null;
        return extension != null && (extension.getFaroshBleDevice() != null || extension.getSpsBleDevice() != null);
    }

    /**
     * The floating button first checks the activation of this account; an active account chooses
     * what to record next.
     */
    private void createRecordClick() {
        getPlum().trackHomeListAdd("click");
        // Without a connected pen, the button stops with a toast before any server call.
        if (!BleAgentManager.getInstance().isAnyDeviceOnline()) {
            Toast.makeText(this, getString(R.string.home_pen_not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog stays up until the activation result leads to the record choice or the bind
        // verify result.
        loadingDialog.show();
        viewModel.inputs.checkActiveFromFab();
    }

    private void chooseRecordType() {
        loadingDialog.dismiss();
        final String[] items = {getString(R.string.home_online_record), getString(R.string.home_online_translate),
                getString(R.string.home_bilingual_dialogue)};
        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    // Both record kinds are named with the current date and time, an underscore,
                    // then the chosen item's label.
                    final String date = TimeUtils.getDateAndTimeFromMillisecond(System.currentTimeMillis());
                    if (which == 0) {
                        getPlum().trackHomeOnlineRecord();
                        viewModel.inputs.createOnlineRecord(1, date + "_" + items[0]);
                    } else if (which == 1) {
                        getPlum().trackHomeOnlineTranslate();
                        viewModel.inputs.createTranslateRecord(1, date + "_" + items[1]);
                    } else {
                        getPlum().trackHomeForeignDialog();
                        // The third choice opens BilingualDialogueActivity directly, without
                        // creating a record here.
                        BilingualDialogueActivity.jumpActivity(this);
                    }
                })
                .create()
                .show();
    }

    /**
     * Starts the record the server created on the connected pen, or on the speech device MQTT
     * reports online, and opens its screen.
     */
    private void startNewRecord(@NonNull CreateRecordRes res, boolean translate) {
        final Record record = new Record();
        record.setId(res.recordId);
        record.setObjectId(res.objectId);
        // The two flags are opposite: an online record is simultaneous, a translation is not.
        record.setSimultaneous(!translate);
        record.setTranslate(translate);
        record.setRecording(true);
        if (BleAgentManager.getInstance().isAnyDeviceOnline()) {
            // Translate becomes mode 1, otherwise 0. The screen opens from the last callback
            // argument, moved onto the UI thread, and this path returns before the MQTT branch.
            BleAgentManager.getInstance().startMivenixRecord(res.recordId, res.objectId, translate ? 1 : 0, this,
                    System.currentTimeMillis(), null, () -> runOnUiThread(() -> continueMivenixRecord(record)));
            return;
        }
        // Without a pen, an MQTT-online device is asked to start with this client's id. The screen
        // below opens even when neither device is online.
        if (onlineDeviceId != null) {
            viewModel.inputs.startRecord(StartRecordParams.create(onlineDeviceId, MqttManager.getInstance().getClientId()));
        }
        continueMivenixRecord(record);
    }

    /** Opens the live screen of a record the pen is recording. */
    public void goMivenixRecord(@NonNull Record record) {
        // The Record is turned into a RecordDetail by a Gson round trip, so fields whose JSON
        // names match carry over and the rest keep their defaults.
        final RecordDetail detail = environment().gson().fromJson(environment().gson().toJson(record), RecordDetail.class);
        startActivity(new Intent(this, RecordActivity.class)
                .putExtra(IntentKey.RECORD_DETAIL, detail)
                .putExtra(IntentKey.RECORDING, true));
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
    }

    /** Opens the live screen of a translation the pen is recording. */
    public void goMivenixTranslate(@NonNull Record record) {
        getPlum().trackHomeOnlineTranslate();
        // Passes the Record itself under a literal key; unlike goMivenixRecord, no transition is
        // applied.
        startActivity(new Intent(this, MivenixTranslateActivity.class).putExtra("com.mivenix.farosh.intent_record", record));
    }

    /** Reopens a recording the pen is still running, by its kind. */
    public void continueMivenixRecord(@NonNull Record record) {
        if (record.isTranslate()) {
            goMivenixTranslate(record);
        } else {
            goMivenixRecord(record);
        }
    }

    public void moveRecordToFolder(@NonNull Record record) {
        // Tracks the single move and then reuses the list path.
        getPlum().trackHomeListMovcateg(record.getId());
        final ArrayList<Record> records = new ArrayList<>();
        records.add(record);
        moveRecordsToFolder(records);
    }

    /** Opens the categories in move mode for the given records. */
    public void moveRecordsToFolder(@NonNull List<Record> records) {
        // An empty selection opens nothing. Otherwise the list is copied into an ArrayList for the
        // intent.
        if (records.isEmpty()) {
            return;
        }
        RecordCategoryActivity.startMove(this, new ArrayList<>(records));
    }

    public void hideFloatingActionButton(boolean hide) {
        if (hide) {
            // hide and show animate the button rather than toggling its visibility at once.
            recordFab.hide();
        } else {
            recordFab.show();
        }
    }

    /** A recording has started: the waiting dialog of the floating button is no longer needed. */
    public void checkDialogStatus() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** The recording has ended: its bar, timers and recognition stop. */
    public void stopRecording() {
        deviceRecordingSnackbar.setVisibility(View.GONE);
        viewModel.inputs.stopDeviceRecordTimers();
        checkDialogStatus();
        // Speech recognition on the pen is stopped last, after the bar, timers and dialog are
        // cleared.
        BleAgentManager.getInstance().stopAsr();
    }

    public RedPlum getPlum() {
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }

    public DrawerLayout discoveryLayout() {
        return drawerLayout;
    }

    @Override
    public void onBackPressed() {
        // Back closes, in order, the more panel, then an open drawer, and only then leaves the
        // activity.
        final Fragment more = getSupportFragmentManager().findFragmentById(R.id.more_container);
        if (more != null) {
            getSupportFragmentManager().beginTransaction().remove(more).commit();
        } else if (drawerLayout.isDrawerOpen(android.view.Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.category)
    protected void startRecordCategoryActivity() {
        // The count excludes the leading all tab; max keeps it at 0 before sections have loaded.
        getPlum().trackHomeListCategoryManage(Math.max(sections.size() - 1, 0));
        RecordCategoryActivity.startSort(this);
    }

    @OnClick(R.id.creator_todo_button)
    protected void todoClick() {
        getPlum().trackHomeTodoOpen();
        startActivity(new Intent(this, TodoActivity.class));
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
    }

    @OnClick(R.id.device_indicator)
    protected void startBluetoothParingActivity() {
        getPlum().trackHomeDeviceManage(BleAgentManager.getInstance().isAnyDeviceOnline() ? "online" : "offline");
        // A bound pen opens its device screen, else an MQTT-online device opens the speech device
        // screen, else the list of supported devices.
        if (hasBoundDevice()) {
            startActivity(new Intent(this, MivenixDeviceActivity.class));
        } else if (onlineDeviceId != null) {
            startActivity(new Intent(this, SpeechDeviceActivity.class));
        } else {
            startActivity(new Intent(this, DevicesSupportActivity.class));
        }
    }

    @OnClick(R.id.activeLayout)
    protected void activeClick() {
        // Opens activation with the last known state, or a zero VerifyRes before any check has
        // answered.
        MivenixOtgActiveActivity.jumpActivity(this, false, verifyRes != null ? verifyRes : new VerifyRes(0, 0L), null);
    }

    @OnClick(R.id.otgLayout)
    protected void otgImport() {
        getPlum().trackHomeAudioImport();
        MivenixOtgImportActivity.jumpActivity(this, null);
    }

    @OnClick(R.id.iv_filter_delete)
    protected void filterDelete() {
        // This activity's own RecordFilterTypeChangeEvent handler also receives the broadcast. The
        // cached user is updated and the view model saves the filter only when a config exists.
        filterType = UserConfig.FILTER_TYPE_ALL;
        RxBus.get().send(new RecordFilterTypeChangeEvent(filterType));
        final User user = environment().currentUser().getUser();
        if (user != null && user.getConfig() != null) {
            final UserConfig config = user.getConfig();
            config.setFilter_type(filterType);
            user.setConfig(config);
            environment().currentUser().refresh(user);
            viewModel.inputs.setFilterType(filterType, config);
        }
        showFilter();
    }

    @OnClick(R.id.retry)
    protected void retryClick() {
        // Hides the retry bar before refetching. genericError shows it again while sections are
        // still empty.
        noNetworkLayout.setVisibility(View.GONE);
        viewModel.inputs.fetchSections();
        viewModel.inputs.fetchUserInfo();
    }

    @OnClick({R.id.top_search_button, R.id.search})
    protected void startSearchRecordActivity() {
        getPlum().trackHomeListSearch();
        startActivity(new Intent(this, SearchRecordActivity.class));
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
    }

    @OnClick(R.id.top_more_button)
    protected void startMoreActivity() {
        getPlum().trackHomeMore();
        // Adds the more panel only when it is not already there; onBackPressed removes it.
        if (getSupportFragmentManager().findFragmentById(R.id.more_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.more_container, MoreFragment.newInstance()).commit();
        }
    }

    @OnClick(R.id.deviceSupportText)
    protected void startDeviceActivity() {
        getPlum().trackSidebarDeviceManage(hasBoundDevice() ? 1 : 0);
        // Same routing as the device indicator: bound pen, then online speech device, then the
        // supported devices list.
        if (hasBoundDevice()) {
            startActivity(new Intent(this, MivenixDeviceActivity.class));
        } else if (onlineDeviceId != null) {
            startActivity(new Intent(this, SpeechDeviceActivity.class));
        } else {
            startActivity(new Intent(this, DevicesSupportActivity.class));
        }
    }

    @OnClick(R.id.general_settings)
    protected void startSettingsActivity() {
        startActivity(new Intent(this, SettingActivity.class));
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
    }

    @OnClick(R.id.qrScanText)
    protected void qrScanText() {
        getPlum().trackSidebarScan();
        startActivity(new Intent(this, QRScanActivity.class));
    }

    @OnClick(R.id.top_scan_button)
    protected void qrScanButton() {
        getPlum().trackHomeScan();
        startActivity(new Intent(this, QRScanActivity.class));
    }

    @OnClick(R.id.feedback)
    protected void startFeedbackActivity() {
        getPlum().trackSidebarNicknameFeedback();
        startActivity(new Intent(this, FeedbackActivity.class));
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
    }

    @OnClick(R.id.update)
    protected void checkUpdate() {
        Toast.makeText(this, getString(R.string.home_version, environment().build().versionName()), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.instruction)
    protected void startInstructionActivity() {
        drawerLayout.closeDrawers();
        startActivity(new Intent(this, DeviceHelpActivity.class));
    }

    @OnClick(R.id.account)
    protected void startAccountActivity() {
        getPlum().trackSidebarNicknamePwdChange();
        startActivity(new Intent(this, ChangePasswordActivity.class));
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
    }

    @OnClick(R.id.logout)
    protected void logout() {
        getPlum().trackSidebarLogout();
        // Logout runs before the login screen starts. NEW_TASK with CLEAR_TASK drops every
        // activity in the task, so Back cannot return home.
        environment().logout().execute();
        startActivity(new Intent(this, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @OnClick(R.id.about)
    protected void aboutClick() {
        Toast.makeText(this, getString(R.string.home_version, environment().build().versionName()), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.top_close_btn)
    protected void closeOperateMode() {
        // Only broadcasts. This activity's OperateBatchEvent handler then hides the batch toolbar
        // and shows the floating button again.
        RxBus.get().send(new OperateBatchEvent(false));
    }
}
