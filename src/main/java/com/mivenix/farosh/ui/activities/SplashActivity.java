/*
 * Splash screen that waits 500 ms and then sends the user to the guide, login or main screen and
 * closes itself. The config and user values are cached as the view-model streams emit them. If
 * they have not arrived when the timer fires, a missing config leads to the guide and a missing
 * user leads to login.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.viewmodels.SplashViewModel;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

@RequiresActivityViewModel(SplashViewModel.ViewModel.class)
public final class SplashActivity extends BaseActivity<SplashViewModel.ViewModel> {
    private Config config;
    private User user;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound to the lifecycle, so the routing never runs after the activity is gone; the delay
        // also gives config and user time to arrive.
        Observable.timer(500 , TimeUnit.MILLISECONDS)
            .compose(bindToLifecycle())
            .compose(Transformers.observeForUI())
            .subscribe(tick -> {
                checkUserInfo();
            });

        viewModel.outputs.config()
            .compose(bindToLifecycle())
            .compose(Transformers.observeForUI())
            .subscribe(value -> this.config = value);

        viewModel.outputs.user()
            .compose(bindToLifecycle())
            .compose(Transformers.observeForUI())
            .subscribe(value -> this.user = value);

    }

    private void checkUserInfo() {
        // A null config is treated like a config that asks for guide pages.
        if (null == config || true == config.ifShowGuidePages()) {
            final Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Only reached when the guide is skipped; a null user goes to login and any user goes
            // to the main screen.
            if (user == null) {
                final Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                final Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }
}
