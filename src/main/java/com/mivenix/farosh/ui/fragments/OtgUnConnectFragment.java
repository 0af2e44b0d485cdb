/*
 * Shows the screen for an OTG device that is not connected: it bolds part of the step-3 hint and
 * opens an ActiveStepDialog when activeWayText is tapped. ButterKnife fills hint3Text and wires
 * the click to activeWay.
 */
package com.mivenix.farosh.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.ActiveStepDialog;

public class OtgUnConnectFragment extends Fragment {

    @BindView(R.id.hint3Text)
    TextView hint3Text;
    private ActiveStepDialog dialog;

    public static OtgUnConnectFragment newInstance() {
        return new OtgUnConnectFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_mivenix_otg_unconnect, container, false);
        // Binding must happen before hint3Text is used below, or the field is still null.
        ButterKnife.bind(this, view);

        final SpannableString spannableString = new SpannableString("3.请在APP打开后,用OTG数据线连接Acme录音笔和手机");
        String target = "请在APP打开后,";
        // The bold span starts right after the "3." prefix and covers target's length: 2 to 2 + 9,
        // so characters 2 to 10. The offsets only fit while target sits directly after "3." in the
        // string.
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD)
                , "3.".length(), "3.".length() + target.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint3Text.setText(spannableString);

        return view;
    }

    @OnClick(R.id.activeWayText)
    public void activeWay() {
        // The dialog is created on the first tap and reused on later taps.
        if (dialog == null) {
            dialog = new ActiveStepDialog(getContext());
        }
        dialog.show();
    }
}
