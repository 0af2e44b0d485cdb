/*
 * Dialog for picking a person count from 2 to 6 with minus and plus buttons, behind a switch. The
 * count lives only as the text of personNumText, and doaSettingNum parses it back, giving 0 when
 * the text is empty. Turning the switch on sets 4 and turning it off clears the text; personNum
 * then sets which buttons are clickable and which images they show. Confirm passes the current
 * count, 0 when the switch is off, to the listener and dismisses.
 */
package com.mivenix.farosh.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivenix.farosh.R;

public class TransferSettingDialog extends Dialog {
    private View rootView;

    @BindView(R.id.doaSwitch)
    protected SwitchCompat doaSwitch;
    @BindView(R.id.cutImage)
    protected ImageView cutImage;
    @BindView(R.id.addImage)
    protected ImageView addImage;
    @BindView(R.id.personNumText)
    protected TextView personNumText;
    @BindView(R.id.cancelText)
    protected TextView cancelText;
    @BindView(R.id.confirmText)
    protected TextView confirmText;


    private TransferSettingListener settingListener;

    public TransferSettingDialog(@NonNull Context context, @NonNull TransferSettingListener settingListener) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_transfer_setting, null);
        ButterKnife.bind(this, rootView);
        setContentView(rootView);
        this.settingListener = settingListener;
        // Runs once after binding so the buttons match the text the layout starts with.
        personNum();
    }

    @Override
    @OnClick(R.id.cancelText)
    public void cancel(){
        dismiss();
    }

    @OnClick(R.id.confirmText)
    public void confirm(){
        if(settingListener!=null){
            settingListener.confirm(doaSettingNum());
        }
        dismiss();
    }

    @OnClick(R.id.cutImage)
    public void cut(){
        int personNum = doaSettingNum();
        // Lower bound: from 3 the text becomes 2, and from 2 it stays at 2. An empty field reads
        // as 0 and is also left unchanged.
        if (personNum <= 2) return;
        personNumText.setText(String.valueOf(--personNum));
    }

    @OnClick(R.id.addImage)
    public void add(){
        int personNum = doaSettingNum();
        // Upper bound: from 5 the text becomes 6, and from 6 it stays at 6. When the field is
        // empty, personNum has already made this button non-clickable.
        if (personNum >= 6) return;
        personNumText.setText(String.valueOf(++personNum));
    }

    /**
     * Runs on every text change, so each setText in cut, add and doaSwitch refreshes the button
     * states.
     */
    @OnTextChanged(R.id.personNumText)
    public void personNum() {
        int personNum = doaSettingNum();
        // An empty field (switch off) disables both buttons.
        if(personNum==0){
            cutImage.setClickable(false);
            cutImage.setBackgroundResource(R.drawable.ico_doa_minus_d);
            addImage.setClickable(false);
            addImage.setBackgroundResource(R.drawable.ico_doa_plus_d);
            return;
        }
        // At 2 only plus is enabled, at 6 only minus, and from 3 to 5 both are enabled. For
        // example, the starting value of 4 enables both.
        if(personNum<=2){
            cutImage.setClickable(false);
            cutImage.setBackgroundResource(R.drawable.ico_doa_minus_d);
        }else{
            cutImage.setClickable(true);
            cutImage.setBackgroundResource(R.drawable.ico_doa_minus);
        }
        if(personNum>=6){
            addImage.setClickable(false);
            addImage.setBackgroundResource(R.drawable.ico_doa_plus_d);
        }else{
            addImage.setClickable(true);
            addImage.setBackgroundResource(R.drawable.ico_doa_plus);
        }
    }

    @OnCheckedChanged(R.id.doaSwitch)
    public void doaSwitch() {
        if (doaSwitch.isChecked()) {
            personNumText.setText("4");
        } else {
            personNumText.setText("");
        }
        // Refreshes the buttons explicitly after the text change.
        personNum();
    }

    public int doaSettingNum(){
        String personNum = personNumText.getText().toString();
        if (personNumText == null || TextUtils.isEmpty(personNum)) {
            return 0;
        } else {
            // Text set by this class is always a digit string or empty, so parseInt receives
            // digits here.
            return Integer.parseInt(personNum);
        }
    }

    public interface TransferSettingListener{
        void confirm(int doaNum);
    }
}
