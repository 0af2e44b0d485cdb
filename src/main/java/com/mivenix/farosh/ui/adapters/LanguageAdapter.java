/*
 * Lists translation languages with the load-more footer: data rows use item_translate_language and
 * are bound by a TranslateLanguagesViewHolder that gets the delegate and the isFrom flag given at
 * construction, while the footer row gets a FootViewHolder.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.FootViewHolder;
import com.mivenix.farosh.ui.viewholders.TranslateLanguagesViewHolder;

public class LanguageAdapter extends FaroshLoadMoreAdapter {
    private final TranslateLanguagesViewHolder.Delegate delegate;
    /**
     * Set once in the constructor and passed unchanged to every holder as it is created.
     */
    private boolean isFrom;

    public LanguageAdapter(TranslateLanguagesViewHolder.Delegate delegate,boolean isFrom) {
        this.delegate = delegate;
        this.isFrom = isFrom;
    }

    @Override
    protected int layout() {
        return R.layout.item_translate_language;
    }

    @NonNull
    @Override
    protected FaroshViewHolder viewHolder(int layout, @NonNull View view) {
        switch (layout) {
            case R.layout.item_translate_language:
                return new TranslateLanguagesViewHolder(view, delegate, isFrom);
        }
        return new FootViewHolder(view);
    }

}
