/*
 * Bottom sheet with a confirm button and a cancel button. The constructor inflates the layout,
 * binds the click handlers to that view through ButterKnife, then sets it as the content. Confirm
 * reports true to the listener and cancel reports false; each then dismisses the sheet.
 */
package com.mivenix.farosh.ui.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivenix.farosh.R;

public class TransferChangeLanguageBottomSheetDialog extends BottomSheetDialog {
    private Activity activity;
    private OperationListener listener;
    private View rootView;

    public TransferChangeLanguageBottomSheetDialog(@NonNull Activity activity, @NonNull OperationListener listener) {
        super(activity);
        this.activity=activity;
        this.listener=listener;
        rootView = LayoutInflater.from(activity).inflate(R.layout.popwindow_transfer_change_color, null);;
        // Binding targets the inflated view because the window has no content yet at this point.
        ButterKnife.bind(this, rootView);
        setContentView(rootView);
    }

    @OnClick(R.id.confirmText)
    public void confirm(){
        if(listener!=null){
            listener.operation(true);
        }
        dismiss();
    }

    @OnClick(R.id.cancelText)
    public void cancelDialog(){
        if(listener!=null){
            listener.operation(false);
        }
        dismiss();
    }

    public interface OperationListener{
        void operation(boolean isCurrent);
    }
}
