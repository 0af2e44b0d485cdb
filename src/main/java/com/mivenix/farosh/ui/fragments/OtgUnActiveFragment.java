/*
 * Screen inside the OTG import activity for entering an activation code, confirming it and then
 * counting down to import. The host must be MivenixOtgImportActivity, which performs the binding
 * and the import; the fragment validates the code, asks for confirmation in a dialog showing a
 * masked account, and disables the check button while binding runs. Bus events of type
 * OtgActiveStatusEvent drive the result: status 4 shows the success layout and starts a
 * five-second countdown that calls goImport at zero, while status 3 re-enables the check button.
 * The countdown subscription is disposed in onDestroyView, and the bus subscription is bound to
 * this fragment through withBound.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.rxbus.OtgActiveStatusEvent;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.ui.activities.GetActiveCodeNoticeActivity;
import com.mivenix.farosh.ui.activities.MivenixOtgImportActivity;
import com.mivenix.farosh.ui.views.ConfirmDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class OtgUnActiveFragment extends Fragment {
    private MivenixOtgImportActivity activity;

    public final static int UNACTIVE_TAG = 1;

    @BindView(R.id.checkButton)
    Button checkButton;
    @BindView(R.id.activeButton)
    Button activeButton;
    @BindView(R.id.activeLayout)
    LinearLayout activeLayout;
    @BindView(R.id.activeSuccessLayout)
    LinearLayout activeSuccessLayout;
    @BindView(R.id.hintText)
    TextView hintText;

    @BindView(R.id.activeEditText)
    AppCompatEditText activeEditText;

    public static OtgUnActiveFragment newInstance() {
        return new OtgUnActiveFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_mivenix_otg_unactive, container, false);
        ButterKnife.bind(this, view);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (MivenixOtgImportActivity) getActivity();
        setUpView();
        // switchMap restarts the countdown on each emission: interval ticks 0, 1, 2 … every second
        // starting at once, map turns them into 5, 4 … 0, and takeWhile ends the stream when -1
        // appears, giving six updates over five seconds; observeOn moves the text updates to the
        // main thread.
        countDownDisposable = startCountDown.switchMap(__ -> Observable.interval(0, 1000, TimeUnit.MILLISECONDS))
                .map(i -> 5 - i)
                .takeWhile(i -> i >= 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    setCountDownText(i);
                });
        RxBusBuilder.create(OtgActiveStatusEvent.class).withBound(this).subscribe(event -> {
            if (event.activeStatus == 4) {
                activeLayout.setVisibility(View.GONE);
                activeSuccessLayout.setVisibility(View.VISIBLE);
                // The emitted value is ignored; the emission only starts the countdown.
                startCountDown.onNext(Optional.empty());
            } else if (event.activeStatus == 3) {
                resetCheckButton();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        super.onDestroyView();
    }

    private void setUpView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Casting the result of bundle.get to int throws NullPointerException if the key is
            // absent, so any arguments bundle must carry this key.
            int tag = (int) bundle.get("argument_otg_active_tag");
            // Only UNACTIVE_TAG switches the layouts; any other value keeps the visibility defined
            // in the layout.
            if (tag == UNACTIVE_TAG) {
                activeLayout.setVisibility(View.VISIBLE);
                activeSuccessLayout.setVisibility(View.GONE);
            }
            String hint = bundle.getString("argument_otg_active_hint");
            if (!TextUtils.isEmpty(hint)) {
                hintText.setText(hint);
            }
        }
    }

    @OnClick(R.id.checkButton)
    public void check() {
        // The input is trimmed, so input made only of whitespace is rejected as empty.
        String activeCode = activeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(activeCode)) {
            Toast.makeText(getActivity(), "激活码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isActiveCode(activeCode)) {
            Toast.makeText(getActivity(), "激活码不合法", Toast.LENGTH_SHORT).show();
            return;
        }
        showCheckActiveDialog(activeCode);
    }

    @OnClick(R.id.activeButton)
    public void goImport() {
        activity.goImport();
    }


    @OnClick(R.id.getActiveCodeText)
    public void getActiveCode() {
        GetActiveCodeNoticeActivity.jumpActivity(getActivity());
    }

    private void showCheckActiveDialog(String activeCode) {
        String account;
        String phone = activity.environment().currentUser().getUser().getExtension().getMobile();
        Timber.i("showCheckActiveDialog::mobile=" + phone);
        // A phone number of exactly 11 characters is masked as its first three characters, ****,
        // then the last four: 13812345678 becomes 138****5678; any other value falls back to the
        // nickname.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            account = phone.substring(0, 3) + "****" + phone.substring(7);
        } else {
            account = activity.environment().currentUser().getUser().getNickName();
        }
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "确认现在激活？"
                , "激活后只有当前账号(" + account + ")可以使用此录音笔的OTG导入转写功能", v -> {
            checkButton.setText("激活中...");
            // The button stays disabled until resetCheckButton runs, either through a status 3
            // event or a direct call.
            checkButton.setEnabled(false);
            activity.activeBind(activeCode);
        });
        dialog.show();
    }

    /**
     * Field initializers run at construction, so this subject already exists when onCreateView
     * subscribes to it.
     */
    private final PublishSubject<Optional> startCountDown = PublishSubject.create();
    private Disposable countDownDisposable;

    private void setCountDownText(long i) {
        // The string resource is appended to a literal and used as the format, so it must hold one
        // placeholder that accepts the long countdown value.
        activeButton.setText(String.format("立即导入" + getString(R.string.bind_success_count_down), i));
        // Reaching zero triggers the import only while the host activity is not finishing.
        if (i == 0 && !activity.isFinishing()) {
            activity.goImport();
        }
    }

    public void resetCheckButton() {
        checkButton.setText("立即激活");
        checkButton.setEnabled(true);
    }

    public void setHintText(String hintText) {
        // hintText is bound in onCreateView, so this only works after the view has been created.
        this.hintText.setText(hintText);
    }
}
