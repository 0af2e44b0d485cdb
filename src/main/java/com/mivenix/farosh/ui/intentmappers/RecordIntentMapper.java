/*
 * Reads record parameters stored in an Intent as a parcelable extra under a fixed key and returns
 * them wrapped in a one-item Observable.
 */
package com.mivenix.farosh.ui.intentmappers;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.services.apirequests.RecordParams;

import io.reactivex.Observable;

public final class RecordIntentMapper {

    /*package*/ static final String INTENT_RECORD_PARAMS = "com.mivenix.farosh.intent_record_params";

    private RecordIntentMapper() {
    }

    @Nullable
    public static Observable<RecordParams> paramsFromIntent(@NonNull Intent intent) {
        return Observable.just((RecordParams) intent.getParcelableExtra(INTENT_RECORD_PARAMS));
    }

}
