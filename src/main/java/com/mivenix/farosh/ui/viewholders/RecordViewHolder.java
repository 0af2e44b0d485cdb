/*
 * Renders one record as a list row: its texts, sync and upload progress, a recording indicator, a
 * new-record badge and a selection checkbox. The constructor subscribes to view model outputs and
 * to a bus event carrying the order type. bindData stores the record and configures the view
 * model. The progress and badge handlers read the stored record directly, so they rely on bindData
 * having run before their streams emit. Clicks go through the view model, which notifies the
 * delegate; clicks and long clicks are suppressed while select mode is on.
 */
package com.mivenix.farosh.ui.viewholders;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.rx.rxbus.CheckWaitingBleConnectEvent;
import com.mivenix.farosh.libs.rx.rxbus.RecordOrderTypeChangeEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.views.RoundProgressBar;
import com.mivenix.farosh.viewmodels.RecordHolderViewModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class RecordViewHolder extends FaroshViewHolder {

    /**
     * Shown only in select mode; it is disabled while the record is also recording.
     */
    @BindView(R.id.check)
    protected CheckBox checkBox;

    @BindView(R.id.record_new)
    protected ImageView record_new;

    @BindView(R.id.duration)
    protected TextView duration;

    @BindView(R.id.text)
    protected TextView text;

    @BindView(R.id.name)
    protected TextView name;

    @BindView(R.id.location)
    protected TextView location;

    @BindView(R.id.time)
    protected TextView time;

    @BindView(R.id.progressBar)
    protected RoundProgressBar progressBar;

    @BindView(R.id.progressImage)
    protected ImageView progressImage;

    @BindView(R.id.progressBarLayout)
    protected RelativeLayout progressBarLayout;

    @BindView(R.id.recordingImage)
    protected ImageView recordingImage;

    /**
     * Set by bindData and read by the progress and badge handlers and by isSyncing and isUpdating.
     */
    private Record record;
    private final String TAG = "RecordViewHolder";
    private CompositeDisposable disposable = new CompositeDisposable();
    private final RecordHolderViewModel.ViewModel viewModel;
    /**
     * Starts with the constructor argument and is replaced each time an order-type event arrives
     * on the bus.
     */
    private int orderType = 1;

    /**
     * Implemented by the list owner; the select callback carries the record together with its new
     * selected state.
     */
    public interface Delegate {
        void recordViewHolderClicked(Record record);

        void recordViewHolderSelected(Record record, Boolean selected);

        void recordViewHolderLongClicked(Record record);
    }

    @SuppressLint("CheckResult")
    public RecordViewHolder(@NonNull final View view,
                            @NonNull final Delegate delegate,
                            int order_type) {
        super(view);
        orderType = order_type;
        Log.e(TAG,"RecordViewHolder init orderType "+order_type);


        ButterKnife.bind(this, view);


        // This bus subscription is added to the disposable and bound to the lifecycle.
        this.disposable.add(RxBusBuilder.create(RecordOrderTypeChangeEvent.class)
                .withMode(RxBusMode.Main)
                .build()
                .toObservable()
                .compose(bindToLifecycle())
                .subscribe((RecordOrderTypeChangeEvent event) -> {

                    // RxBusMode.Main delivers the event on the main thread.
                    orderType = event.getOrderType();
                    Log.e(TAG,"RecordViewHolder init busevent orderType " +orderType);

                }));


        this.viewModel = new RecordHolderViewModel.ViewModel(environment());
        this.disposable.add(this.viewModel.outputs.descTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(text::setText));

        this.disposable.add(this.viewModel.outputs.nameTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(nameText -> name.setText(nameText)));

        // An empty location string hides the view entirely rather than leaving a blank line.
        this.disposable.add(this.viewModel.outputs.locationTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(s -> {
                    if (s.length() > 0) {
                        location.setText(s);
                        location.setVisibility(View.VISIBLE);
                    } else
                        location.setVisibility(View.GONE);
                }));

        this.disposable.add(this.viewModel.outputs.durationTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(duration::setText));

        this.disposable.add(this.viewModel.outputs.timeTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(time::setText));


        // throttleFirst passes the first click and drops any others for the next 1000 ms. For
        // example, taps at 0 ms and 600 ms produce one delegate call, and a tap at 1200 ms
        // produces a second. withLatestFrom drops clicks that arrive before isSelectMode has
        // emitted at least once.
        this.disposable.add(this.viewModel.outputs.notifyDelegateOfRecordClick()
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .withLatestFrom(this.viewModel.outputs.isSelectMode(), Pair::new)
                .subscribe(pair -> {
                    // While in select mode, a tap is not reported as a click.
                    if (!pair.second) {
                        delegate.recordViewHolderClicked(pair.first);
                    }
                }));

        this.disposable.add(this.viewModel.outputs.notifyDelegateOfRecordSelect()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(pair -> delegate.recordViewHolderSelected(pair.first, pair.second)));

        this.disposable.add(this.viewModel.outputs.notifyDelegateOfRecordLongClick()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .withLatestFrom(this.viewModel.outputs.isSelectMode(), Pair::new)
                .subscribe(pair -> {
                    if (!pair.second) {
                        delegate.recordViewHolderLongClicked(pair.first);
                    }
                }));

        this.disposable.add(this.viewModel.outputs.notifyProgress()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(progress -> {
                    // The progress bar stays visible while either a sync or an upload is running
                    if (isSyncing(progress) || isUpdating(record.getUpdateProgress())) {

                        Timber.i("notifyProgress::isSyncing=" + isSyncing(progress));
                        // Only the sync case updates the views here; when just an upload is
                        // running, the upload subscription below draws the bar.
                        if (isSyncing(progress)) {
                            progressBar.setRoundColor(Color.parseColor("#F0F0F0"));

                            progressBarLayout.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);
                            // Active colors require progress > 0 plus one of three things: the
                            // record's serial number matches the connected device, the record is
                            // OTG, or the device online flag is set. For example, progress 0 with
                            // a matching serial still shows the grey sync icon.
                            if( (TextUtils.equals(record.getMivenixSerialNumber(),BleAgentManager.getInstance().getSerialNumber())  || isOtg(record) || BleAgentManager.getInstance().isDeviceXinOnline() )
                                    && progress>0)  {
                                progressImage.setBackground(view.getContext().getDrawable(R.drawable.ico_syncing));
                                progressBar.setRoundProgressColor(view.getContext().getResources().getColor(R.color.primary));
                            } else {
                                progressImage.setBackground(view.getContext().getDrawable(R.drawable.ico_sync_d));
                                progressBar.setRoundProgressColor(Color.parseColor("#C8CED9"));
                            }



                        }

                    } else {
                        // Hidden only when neither a sync nor an upload is in progress for the
                        // stored record.
                        progressBarLayout.setVisibility(View.GONE);
                    }
                }));

        this.disposable.add(this.viewModel.outputs.notifyUpdateProgress()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(progress -> {
                    // The progress bar stays visible while either an upload or a sync is running
                    if (!isUpdating(progress) && !isSyncing(record.getProgress())) {
                        progressBarLayout.setVisibility(View.GONE);
                    } else {

                        if (isUpdating(progress)) {
                            progressBar.setRoundColor(Color.parseColor("#F0F0F0"));

                            progressBarLayout.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);

                            // Active upload colors require the record to belong to the online
                            // device (isBle) or to be OTG; otherwise the greyed icon and color are
                            // used.
                            if ( isBle(record) || isOtg(record)  ) {
                                    progressImage.setBackground(view.getContext().getDrawable(R.drawable.ico_upload));
                                    progressBar.setRoundProgressColor(view.getContext().getResources().getColor(R.color.primary));

                            } else {
                                progressImage.setBackground(view.getContext().getDrawable(R.drawable.ico_upload_d));
                                progressBar.setRoundProgressColor(Color.parseColor("#C8CED9"));

                            }

                        }
                    }
                }));

        // The indicator and its animation run only if the record is recording and some device is
        // online. Each such emission also posts a CheckWaitingBleConnectEvent on the bus.
        this.disposable.add(this.viewModel.outputs.isRecording()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(recording -> {
                    Drawable background = recordingImage.getBackground();
                    if (recording && BleAgentManager.getInstance().isAnyDeviceOnline()) {
                        recordingImage.setVisibility(View.VISIBLE);
                        if (background instanceof AnimationDrawable) {
                            ((AnimationDrawable) background).start();
                        }

                        RxBus.get().send(new CheckWaitingBleConnectEvent());
                    } else {
                        recordingImage.setVisibility(View.GONE);
                        if (background instanceof AnimationDrawable) {
                            ((AnimationDrawable) background).stop();
                        }
                    }

                }));

        // combineLatest waits until both streams have emitted. The row is disabled only when
        // select mode and recording are both true: true and true gives !true || !true, which is
        // false.
        this.disposable.add(Observable.combineLatest(this.viewModel.outputs.isSelectMode(),this.viewModel.outputs.isRecording(),(isSelectMode,isRecording)->{
            return !isSelectMode || !isRecording;
        })
        .compose(bindToLifecycle())
        .compose(Transformers.observeForUI())
        .subscribe(aBoolean -> {
            checkBox.setEnabled(aBoolean);
            name.setEnabled(aBoolean);
            text.setEnabled(aBoolean);
            duration.setEnabled(aBoolean);
            time.setEnabled(aBoolean);
            location.setEnabled(aBoolean);
        }));

        // The badge is hidden when the record has been read, or when it is recording while the
        // device is online.
        this.disposable.add(Observable.combineLatest(this.viewModel.outputs.isReaded(),this.viewModel.outputs.isRecording(),(isReaded,isRecording)->{
            return isReaded || (isRecording && BleAgentManager.getInstance().isDeviceOnline());
        })
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(hidden -> {
                    // Simultaneous and translate records never show the badge, whatever the
                    // combined value is.
                    if (record.isSimultaneous() || record.isTranslate()){
                        ViewUtils.setGone(record_new, true);
                    }else {
                        ViewUtils.setGone(record_new, hidden);
                    }
                }));

        this.disposable.add(this.viewModel.outputs.isSelectMode()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .map(mode -> mode ? View.VISIBLE : View.GONE)
                .subscribe(visible -> checkBox.setVisibility(visible)));

    }

    /**
     * True only when the device is online and its serial number equals the record's; a null record
     * gives false.
     */
    private boolean isBle(Record record) {
        if (record == null) {
            return false;
        }
        return BleAgentManager.getInstance().isDeviceOnline() && TextUtils.equals(record.getMivenixSerialNumber(), BleAgentManager.getInstance().getSerialNumber());
    }

    /**
     * Null-tolerant wrapper around Record.isOtg.
     */
    private boolean isOtg(Record record) {
        if (record == null) {
            return false;
        }
        return record.isOtg();
    }

    @Override
    public void bindData(@Nullable Object data) throws Exception {
        // Stores the record before configuring the view model, so the output handlers that read
        // this field see the new record.
        this.record = ObjectUtils.requireNonNull((Record) data);
        Log.e(TAG,"bindData orderType "+orderType);
        this.viewModel.inputs.configureWith(this.record);
    }

    @Override
    public void setSelectMode(final boolean mode) {
        // Drives isSelectMode, which controls checkbox visibility, row enabling and whether clicks
        // reach the delegate.
        this.viewModel.inputs.configureSelectModeWith(mode);
    }

    @Override
    public void setSelected(final boolean select){
        this.viewModel.inputs.recordSelected(select);
    }

    @Override
    public void onBind() {
        this.context();
    }

    @Override
    public void onClick(@NonNull final View view) {
        this.viewModel.inputs.recordClicked();
    }

    @Override
    public boolean onLongClick(@NonNull final View view) {
        // Returning true consumes the long press, so no click follows it.
        this.viewModel.inputs.recordLongClicked();
        return true;
    }

    /**
     * Progress below 100 counts as syncing, including 0, but only for offline records that are
     * neither simultaneous nor translate. For example, 0 is syncing and 100 is not.
     */
    private boolean isSyncing(int progress) {
        return progress < 100 && record.isMivenixOffline()&&!record.isSimultaneous()&&!record.isTranslate();
    }

    /**
     * Requires progress strictly between 0 and 100, so 0 and 100 both count as not updating; it
     * applies the same record conditions as isSyncing.
     */
    private boolean isUpdating(int progress) {
        return progress > 0 && progress < 100 && record.isMivenixOffline() && !record.isSimultaneous()&&!record.isTranslate();
    }
}
