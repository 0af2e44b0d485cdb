/*
 * Shows a consent dialog that cannot be dismissed by back press or an outside tap. Its body text
 * carries two red, non-underlined links, and each link opens a web page in WebViewActivity. Agree
 * stores a true flag in default shared preferences, tells the listener, then dismisses. Close
 * either hands the decision to the listener or just dismisses. onCreate must set the layout and
 * bind views before init runs, because init writes into tvContent.
 */
package com.mivenix.farosh.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.activities.WebViewActivity;

public class SecretAgreeDialog extends AppCompatDialog {


    /**
     * Used to launch the web pages, read colors and open shared preferences.
     */
    private Context mContext;

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before then.
     */
    @BindView(R.id.tv_content)
    TextView tvContent;

    /**
     * May be null; close and agree both check it before calling.
     */
    private AgreeListener mAgreeListener;

    public SecretAgreeDialog(Context context, AgreeListener agreeListener) {
        super(context);
        mContext = context;
        mAgreeListener = agreeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_secret_agree);
        ButterKnife.bind(this);
        // The user has to press close or agree; back press and outside taps are ignored.
        setCancelable(false);
        init();
    }

    private void init() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("感谢您信任并使用“示例AI速记”！\n\n" +
                "我们非常注重您的个人信息和隐私保护，并依据最新法律要求更新了");
        ClickableSpan clickableSpanUser = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
//              使用WebView显示用户协议
                WebViewActivity.startActivity(mContext, "https://docs.example/assets/pages/agreement/index.html", mContext.getString(R.string.user_agreement));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The base ClickableSpan draw state underlines the link, so the underline is
                // turned off here and the shadow is cleared.
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.startActivity(mContext, "https://docs.example/assets/pages/privacy/index.html", mContext.getString(R.string.agreement));
//                            隐私政策
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // The first six characters (the first bracketed title) get one link, the joining character
        // at index 6 stays plain, and indices 7 up to the length of 13 get the other link. Each
        // link also gets a red color span over the same range.
        SpannableString user = new SpannableString("《用户协议》和《隐私政策》");
        user.setSpan(clickableSpanUser, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        user.setSpan(clickableSpan, 7, user.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        user.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        user.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), 7, user.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(user);
        ssb.append("，特向您推送本提示。请您仔细阅读并充分理解相关条款，其中的重点条款已为您标注，方便您了解自己的权利。我们将严格按照经您同意的条款使用您的个人信息，以便为您提供更好的服务。\n" +
                "\n" +
                "如果您同意此政策，请点击“同意”并开始使用我们的产品和服务。我们将尽全力保护您的个人信息及合法权益，再次感谢您的信任！");

        tvContent.setText(ssb);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans, so neither page
        // would open.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick(R.id.tv_close)
    public void close(){
        // With a listener, the listener decides what refusing does and the dialog stays open
        // unless it dismisses it. Without one, close just dismisses.
        if (mAgreeListener != null) {
            mAgreeListener.refuse();
        }else {
            dismiss();
        }
    }

    @OnClick(R.id.tv_agree)
    @SuppressLint("ApplySharedPref")
    public void agree(){
        // commit writes synchronously, hence the lint suppression. The flag is stored before the
        // listener's agree runs, so the listener can already read it.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean("SECTET_AGREE",true)
                .commit();
        if (mAgreeListener != null) {
            mAgreeListener.agree();
        }

        dismiss();
    }

    public interface AgreeListener {
        void refuse();
        void agree();
    }

}
