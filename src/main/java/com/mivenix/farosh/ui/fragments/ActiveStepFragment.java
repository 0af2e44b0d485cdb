/*
 * Shows one page of a three-step activation guide, chosen by an integer argument. After the layout
 * is inflated and its views bound, setUpView reads the step number. It then fills the image, the
 * step label and two hard-coded description texts for that step.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.R;

public class ActiveStepFragment extends Fragment {

    /**
     * Step numbers expected in the argument_otg_active_step argument.
     */
    public static final int ACTIVE_STEP1 = 1;
    public static final int ACTIVE_STEP2 = 2;
    public static final int ACTIVE_STEP3 = 3;

    @BindView(R.id.stepText)
    protected TextView stepText;
    @BindView(R.id.stepContentText)
    protected TextView stepContentText;
    @BindView(R.id.stepDetailText)
    protected TextView stepDetailText;
    @BindView(R.id.activeStepImage)
    protected ImageView activeStepImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_mivenix_otg_active_step, container, false);
        ButterKnife.bind(this, view);
        // Must follow the bind call, because setUpView writes to the bound views.
        setUpView();
        return view;
    }

    private void setUpView() {
        Bundle bundle = getArguments();
        // Without arguments the layout's own default contents stay.
        if (bundle == null) {
            return;
        }
        // The argument must be present and hold an Integer; a missing key gives null, and unboxing
        // it throws.
        int otg_active_step = (int) bundle.get("argument_otg_active_step");

        // Values other than 1, 2 or 3 match no case and leave the views as inflated.
        switch (otg_active_step) {
            case ACTIVE_STEP1:
                activeStepImage.setImageResource(R.drawable.bg_active_step1);
                stepText.setText("Step1");
                stepContentText.setText("OTG连接");
                stepDetailText.setText("用数据线和转接头将录音笔和手机连接");
                break;
            case ACTIVE_STEP2:
                activeStepImage.setImageResource(R.drawable.bg_active_step2);
                stepText.setText("Step2");
                stepContentText.setText("激活服务");
                stepDetailText.setText("首次连接会提示激活服务，请输入随机转写礼包上的激活码完成激活");
                break;
            case ACTIVE_STEP3:
                activeStepImage.setImageResource(R.drawable.bg_active_step3);
                stepText.setText("Step3");
                stepContentText.setText("激活成功");
                stepDetailText.setText("注：录音笔OTG转写服务一旦激活，自动与激活的账号绑定，不可转交。其他账号无法OTG导入。");
                break;
        }
    }

}
