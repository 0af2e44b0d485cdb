/*
 * Shows a VIP activation-code screen and picks one of two layouts from the verify response's
 * cause. It fills in the account and expiry details for causes 1 and 2. jumpActivity packs the
 * verify response, the OTG flag and the device event into the intent, and onCreate reads them back
 * before building the view. The typed code is grouped into dash-separated blocks of four,
 * validated, confirmed in a dialog, and then sent to the view model's activeBind input. A bind
 * result runs goImport, which broadcasts success and asks for a re-check, and the re-check result
 * restarts this screen with the fresh response.
 */
package com.mivenix.farosh.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.ActiveSuccessEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgMessageEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.VerifyRes;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.widgets.MyScrollView;
import com.mivenix.farosh.viewmodels.MivenixOtgActiveViewModel;

import timber.log.Timber;

@RequiresActivityViewModel(MivenixOtgActiveViewModel.ViewModel.class)
public class MivenixOtgActiveActivity  extends BaseActivity<MivenixOtgActiveViewModel.ViewModel> {

    @BindView(R.id.activeScrollView)
    MyScrollView activeScrollView;
    @BindView(R.id.activeEditText)
    EditText activeEditText;
    @BindView(R.id.checkButton)
    Button checkButton;
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.accountText)
    TextView accountText;
    @BindView(R.id.expiredTimeText)
    TextView expiredTimeText;
    @BindView(R.id.expiredLayout)
    LinearLayout expiredLayout;
    @BindView(R.id.userLayout)
    LinearLayout userLayout;
    @BindView(R.id.backLayout)
    LinearLayout backLayout;

    /**
     * Carried over unchanged when the screen restarts itself after a re-check result.
     */
    private boolean isFromOtg;
    /**
     * Captured before each edit and only written to the log.
     */
    private String lastEditText;
    private CurrentUserType currentUser;
    /**
     * While null, setUpView returns early and showCheckActiveDialog ignores clicks.
     */
    private VerifyRes verifyRes;
    private OtgMessageEvent otgMessageEvent;
    private RedPlum plum;
    private RequestOptions glideOptions;

    /**
     * The three extra keys must match the ones onCreate reads; the response and the event travel
     * as Parcelable extras.
     */
    public static void jumpActivity(Activity activity, boolean isFromOtg, VerifyRes verifyRes, OtgMessageEvent messageEvent){
        Intent intent = new Intent(activity, MivenixOtgActiveActivity.class);
        intent.putExtra("com.mivenix.farosh.device_otg_verify_response", verifyRes);
        intent.putExtra("com.mivenix.farosh.is_from_otg", isFromOtg);
        intent.putExtra("com.mivenix.farosh.device_otg_message_event", messageEvent);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras leave verifyRes and otgMessageEvent null and isFromOtg false.
        if (intent != null) {
            verifyRes = intent.getParcelableExtra("com.mivenix.farosh.device_otg_verify_response");
            otgMessageEvent = intent.getParcelableExtra("com.mivenix.farosh.device_otg_message_event");
            isFromOtg = intent.getBooleanExtra("com.mivenix.farosh.is_from_otg", false);
        }
        // Must be set before setUpView, which reads the user's avatar, mobile and nickname.
        currentUser = this.environment().currentUser();
        setUpView();

        //view model stuff
        this.viewModel.outputs.activeBindResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> goImport());

        this.viewModel.outputs.activeApiError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    // The button was disabled when the request started, so a failed bind
                    // re-enables it before showing the error.
                    getPlum().trackVipVipActivate("fail");
                    resetCheckButton();
                    Toast.makeText(this,__.getMessage(), Toast.LENGTH_SHORT).show();
                });

        this.viewModel.outputs.checkActiveApiError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    // Only shows the error; the button state is left as it is.
                    Toast.makeText(this,__.getMessage(), Toast.LENGTH_SHORT).show();
                });

        this.viewModel.outputs.checkActiveResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    // This instance finishes and a new one starts with the returned response, so
                    // the layout is rebuilt for the new cause while the OTG flag and event carry
                    // over.
                    finish();
                    verifyRes = __;
                    jumpActivity(this, isFromOtg, verifyRes, otgMessageEvent);
                });

        // Bound to this activity and queued; any event with isDeviceAttached false closes the
        // screen. The lambda parameter shadows the otgMessageEvent field, so the field is not
        // updated here.
        RxBusBuilder.create(OtgMessageEvent.class).withBound(this).withQueuing(this)
            .subscribe(otgMessageEvent -> {
                if (!otgMessageEvent.isDeviceAttached) {
                    Toast.makeText(MivenixOtgActiveActivity.this, "录音笔断开", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
    }

    private void setUpView(){
        if(verifyRes == null){
            return;
        }
        glideOptions = new RequestOptions().centerCrop().circleCrop().error(R.drawable.avatar);

        // Cause 1 or 2 selects the expired layout and any other value the unactivated one; the
        // layout must be set before ButterKnife.bind, which looks up the views inside it.
        int contentView = R.layout.activity_mivenix_vip_unactived; //default
        if(verifyRes.cause == 1 || verifyRes.cause == 2){
            contentView = R.layout.activity_mivenix_vip_expired;
        }
        setContentView(contentView);
        ButterKnife.bind(this);

        if(verifyRes.cause == 1 || verifyRes.cause == 2){
            Glide.with(this).load(currentUser.getUser().getAvatar()).apply(glideOptions).into(avatar);
            accountText.setText(formatMobile(currentUser.getUser().getExtension().getMobile()));
            userLayout.setVisibility(View.VISIBLE);

            String expiredTime = null;
            // An expireTime of zero or below leaves expiredTime null, so the expiry text keeps its
            // layout default.
            if(verifyRes.expireTime > 0){
                expiredTime = TimeUtils.timeStampToTimeString(verifyRes.expireTime);
            }

            // Cause 1 uses the gray icon and keeps expiredLayout visible; cause 2 uses the colored
            // icon, hides that layout and writes a different expiry sentence.
            if(verifyRes.cause == 1){
                setViewDrawable(accountText, R.drawable.ico_vip_gray);

                if (!TextUtils.isEmpty(expiredTime)) {
                    expiredTimeText.setText("转写VIP已于" + expiredTime + "到期");
                }

                expiredLayout.setVisibility(View.VISIBLE);
            }else{
                setViewDrawable(accountText, R.drawable.ico_vip);
                expiredLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(expiredTime)) {
                    expiredTimeText.setText("转写VIP将于" + expiredTime + "到期");
                }
            }
        }else{
            userLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.VISIBLE);
        }

        // The header turns white once the scroll offset passes backLayout's height and goes
        // transparent again at or above it.
        activeScrollView.setOnMyScrollListener((y, oldy, isUp) -> {
            if(y > backLayout.getHeight()){
                backLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }else{
                backLayout.setBackgroundColor(Color.parseColor("#00000000"));
            }
        });

        activeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastEditText = activeEditText.getText().toString();
                Timber.i("lastEditText="+lastEditText+"--"+s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips the dashes and then appends a dash after every block of four, e.g.
                // "12345" becomes "1234-5".
                String regex = "(.{4})";
                String tempString = s.toString();
                tempString = tempString.replaceAll("-", "");
                String replace  = tempString.replaceAll(regex, "$1-");

                // Up to four characters are left exactly as typed, so "1234" gets no trailing
                // dash.
                if (tempString.length() <= 4) {
                    return;
                }
                // A length that is a multiple of four leaves a trailing dash, so "12345678" goes
                // from "1234-5678-" to "1234-5678".
                if (tempString.length() % 4 == 0){
                    replace = replace.substring(0, replace.length() - 1);
                }
                // Nineteen characters fit four blocks of four plus three dashes, so input past
                // sixteen code characters is dropped.
                if (replace.length() > 19) {
                    replace = replace.substring(0, 19);
                }
                // setText fires this listener again; the equality check ends that second pass
                // because it yields the same string.
                if (!TextUtils.equals(activeEditText.getText().toString(), replace)){
                    activeEditText.setText(replace);
                }
                // Moves the cursor to the end after every reformat, including edits made in the
                // middle.
                activeEditText.setSelection(activeEditText.getText().toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Broadcasts ActiveSuccessEvent on the bus, records a success, and starts the re-check whose
     * result restarts this screen.
     */
    public void goImport() {
        RxBus.get().send(new ActiveSuccessEvent());
        getPlum().trackVipVipActivate("success");
        this.viewModel.inputs.checkActive();
        Toast.makeText(getApplicationContext(),"激活成功", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.topImage)
    public void topClick(){
        activeScrollView.smoothScrollTo(0, 0);
    }
    @OnClick(R.id.checkButton)
    public void checkClick(){
        // Removes the dashes and surrounding whitespace, so the check sees only the raw code.
        showCheckActiveDialog(activeEditText.getText().toString().replaceAll("-","").trim());
    }

    private void showCheckActiveDialog(String activeCode){
        // Clicks are ignored silently until both the response and the user are available.
        if(verifyRes == null || currentUser == null){
            return;
        }
        if(TextUtils.isEmpty(activeCode)){
            Toast.makeText(getApplicationContext(),"激活码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rejects codes that fail StringUtils.isActiveCode without contacting the view model.
        if(!StringUtils.isActiveCode(activeCode)){
            Toast.makeText(getApplicationContext(),"激活码不合法", Toast.LENGTH_SHORT).show();
            return;
        }
        String account = formatMobile(currentUser.getUser().getExtension().getMobile());
        ConfirmDialog dialog = new ConfirmDialog(this, "确认现在激活？",
                "激活码只可被使用一次，激活后VIP自动绑定至当前账号(" + account + ")",
                (v) -> {
            // The button is relabeled and disabled only after the user confirms; the
            // activeApiError handler restores it through resetCheckButton.
            checkButton.setText("激活中...");
            checkButton.setEnabled(false);
            activeBind(activeCode);
        });
        dialog.show();
    }

    private String formatMobile(String mobile){
        Timber.i("showCheckActiveDialog::mobile="+mobile);
        String account;
        // An 11-character number keeps its first three and last four characters, e.g.
        // "13812345678" becomes "138****5678".
        if(!TextUtils.isEmpty(mobile) && mobile.length() == 11){
            account = mobile.substring(0,3)+"****"+mobile.substring(7);
        }else{
            // An empty number or any other length falls back to the user's nickname.
            account = currentUser.getUser().getNickName();
        }
        return account;
    }

    public void activeBind(String activationCode) {
        this.viewModel.inputs.activeBind(activationCode);
    }

    private void resetCheckButton(){
        checkButton.setText("立即激活");
        checkButton.setEnabled(true);
    }

    private void setViewDrawable(TextView view, int id){
        Drawable drawable = getResources().getDrawable(id, null);
        // setCompoundDrawables needs explicit bounds, so they are set from the drawable's minimum
        // size; the icon goes on the right of the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }

    @OnClick(R.id.back_button)
    public void backActivity() {
        back();
    }

    public RedPlum getPlum() {
        // Fetched from the environment on first use and cached afterwards.
        if (this.plum == null) {
            this.plum = environment().redPlum();
        }
        return this.plum;
    }
}
