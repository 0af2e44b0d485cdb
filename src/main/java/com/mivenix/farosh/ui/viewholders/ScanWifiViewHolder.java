/*
 * Renders one scanned Wi-Fi network as a list row. bindData passes the network to a per-holder
 * view model. The view model's outputs set the name, the connected check mark, the signal icon and
 * the description. A row click goes to the view model as an input and comes back as a delegate
 * notification carrying the network. Each subscription is tied to the holder's lifecycle through
 * bindToLifecycle.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Wifi;
import com.mivenix.farosh.viewmodels.ScanWifiHolderViewModel;

public class ScanWifiViewHolder extends FaroshViewHolder {

    private final ScanWifiHolderViewModel.ViewModel viewModel;

    /**
     * Implemented by the list owner to react to a chosen network.
     */
    public interface Delegate {
        void viewHolderClicked(Wifi wifi);
    }

    @BindView(R.id.wifi_name)
    TextView wifiName;

    @BindView(R.id.desc)
    TextView desc;

    @BindView(R.id.ic_check)
    ImageView check;

    @BindView(R.id.wifi_signal)
    ImageView signal;


    public ScanWifiViewHolder(final @NonNull View view,
                              final @NonNull Delegate delegate) {
        super(view);
        ButterKnife.bind(this, view);
        this.viewModel = new ScanWifiHolderViewModel.ViewModel(environment());

        this.viewModel.outputs.wifiNameText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(wifiName::setText);

        // setInvisible keeps the check mark's layout space when the network is not connected, so
        // row alignment does not shift.
        this.viewModel.outputs.isWifiConnected()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(b -> ViewUtils.setInvisible(check, !b));


        // A single level value drives both the icon and the description; the description is a
        // fixed prefix followed by the level number.
        this.viewModel.outputs.wifiDescText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(lvl -> {
                    setSignalImage(lvl);
                    desc.setText("强度 "+lvl);
                });


        this.viewModel.outputs.notifyDelegateOfItemClick()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(delegate::viewHolderClicked);


    }

    /**
     * Levels 1 to 3 have their own icons. Level 0 and any other value, such as -1 or 5, fall
     * through to the level-0 icon.
     */
    private void setSignalImage(int level) {
        switch (level) {
            case 1:
                signal.setImageResource(R.drawable.ic_wifi_signal_1);
                break;
            case 2:
                signal.setImageResource(R.drawable.ic_wifi_signal_2);
                break;
            case 3:
                signal.setImageResource(R.drawable.ic_wifi_signal_3);
                break;

            case 0:
            default:
                signal.setImageResource(R.drawable.ic_wifi_signal_0);
        }
    }


    @Override
    public void bindData(@Nullable Object data) {
        // The cast fails for anything that is not a Wifi.
        final Wifi info = ObjectUtils.requireNonNull((Wifi) data);
        this.viewModel.inputs.configureWith(info);
    }

    @Override
    public void onClick(@NonNull final View view) {
        this.viewModel.inputs.onItemClick();
    }

    @Override
    public boolean onLongClick(@NonNull View view) {
        // The long press is consumed without any action, so it does not also trigger a click.
        return true;
    }
}
