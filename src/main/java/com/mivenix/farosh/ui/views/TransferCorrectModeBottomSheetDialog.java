/*
 * Bottom sheet offering two correction modes plus cancel. The constructor inflates and binds the
 * layout, then styles the manual option as active or greyed according to isManual. Picking a mode
 * calls the matching listener method and then dismisses, while cancel only dismisses.
 * setAiCorrectTimeText writes a caller-supplied string into one bound text view.
 */
package com.mivenix.farosh.ui.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivenix.farosh.R;

public class TransferCorrectModeBottomSheetDialog extends BottomSheetDialog {
    private Activity activity;
    private OperationListener listener;
    private View rootView;

    @BindView(R.id.manualCorrectLayout)
    protected LinearLayout manualCorrectLayout;
    @BindView(R.id.manualText)
    protected TextView manualText;
    @BindView(R.id.betaText)
    protected TextView betaText;
    @BindView(R.id.manualImage)
    protected ImageView manualImage;
    @BindView(R.id.freeImage)
    protected ImageView freeImage;
    @BindView(R.id.manualCorrectHintText)
    protected TextView manualCorrectHintText;
    @BindView(R.id.aiCorrectTimeText)
    protected TextView aiCorrectTimeText;

    /**
     * isManual decides whether the manual option can be picked and which colors and icons it
     * shows.
     */
    public TransferCorrectModeBottomSheetDialog(@NonNull Activity activity, @NonNull OperationListener listener, boolean isManual) {
        super(activity);
        this.activity=activity;
        this.listener=listener;
        rootView = LayoutInflater.from(activity).inflate(R.layout.popwindow_offline_correct, null);
        // The bound fields are null until this line, so everything below depends on it running
        // first.
        ButterKnife.bind(this, rootView);
        setContentView(rootView);
        // Must come after binding: setting the click listener during bind makes the view clickable
        // again, and this line then switches it off when isManual is false.
        manualCorrectLayout.setClickable(isManual);
        if(isManual){
            manualText.setTextColor(getContext().getColor(R.color.black_282C37));
            betaText.setTextColor(getContext().getColor(R.color.orange));
            manualCorrectHintText.setTextColor(getContext().getColor(R.color.gray_909BA8));
            freeImage.setImageResource(R.drawable.ico_free);
            manualImage.setImageResource(R.drawable.ico_correct_mode2);
        }else{
            manualText.setTextColor(getContext().getColor(R.color.farosh_dark_grey_400));
            betaText.setTextColor(getContext().getColor(R.color.farosh_dark_grey_400));
            manualCorrectHintText.setTextColor(getContext().getColor(R.color.farosh_dark_grey_400));
            freeImage.setImageResource(R.drawable.ico_free_d);
            manualImage.setImageResource(R.drawable.ico_correct_mode2_d);
        }
    }

    @OnClick(R.id.AICorrectLayout)
    public void aiCorrect(){
        if(listener!=null){
            listener.AICorrect();
        }
        dismiss();
    }

    @OnClick(R.id.manualCorrectLayout)
    public void manualCorrect(){
        if(listener!=null){
            listener.manualCorrect();
        }
        dismiss();
    }

    /**
     * Overrides Dialog.cancel without calling super, so every cancel of this dialog, not only the
     * button, ends in a plain dismiss.
     */
    @Override
    @OnClick(R.id.cancelText)
    public void cancel(){
        dismiss();
    }

    public void setAiCorrectTimeText(String aiCorrectTime){
        // The field is set by bind in the constructor; the check guards calls made after the
        // bindings have been cleared.
        if(aiCorrectTimeText!=null){
            aiCorrectTimeText.setText(aiCorrectTime);
        }
    }

    public interface OperationListener{
        void AICorrect();
        void manualCorrect();
    }
}
