/*
 * Binds a list of dialogue entries to rows. Each row shows an entry's original text and either its
 * translation or a retry label, aligned to the start or the end according to the entry's type.
 * Tapping the retry label calls the `Delegate` with that entry, and tapping anywhere on the row
 * reports its current adapter position to an optional click listener.
 */
package com.mivenix.farosh.ui.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.BilingualDialogueItem;

import java.util.List;

/**
 * The bilingual dialogue's entries: the original text with its translation, Chinese speakers on
 * one side and English speakers on the other; an untranslated entry offers a retry.
 */
public class BilingualDialogueAdapter extends RecyclerView.Adapter<BilingualDialogueAdapter.Holder> {
    /**
     * Receives the entry whose translation should be requested again.
     */
    public interface Delegate {
        void retryTranslate(BilingualDialogueItem bilingualDialogueItem);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    /**
     * The list is kept by reference, so the caller changes it and must notify the adapter itself.
     */
    private final List<BilingualDialogueItem> data;
    private final Delegate delegate;
    private OnItemClickListener onItemClickListener;

    public BilingualDialogueAdapter(final Context context, final List<BilingualDialogueItem> data, final Delegate delegate) {
        this.context = context;
        this.data = data;
        this.delegate = delegate;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_bilingual_dialogue, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        final BilingualDialogueItem item = data.get(position);
        ((LinearLayout) holder.itemView).setGravity(item.getType() == 0 ? Gravity.START : Gravity.END);
        holder.original.setText(item.getOriginalText());
        holder.translation.setText(item.isTranslate() ? item.getTranslationText() : context.getString(R.string.bilingual_retry));
        // The translation view's selected state mirrors `isPlaying`, so the layout can mark the
        // entry being played.
        holder.translation.setSelected(item.isPlaying());
        // A translated entry clears the listener, so a recycled row that once showed a retry does
        // not keep it.
        holder.translation.setOnClickListener(item.isTranslate() ? null : v -> delegate.retryTranslate(item));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time instead of using the bound `position`, so it
                // stays correct after rows move.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView original;
        final TextView translation;

        Holder(@NonNull final View view) {
            super(view);
            original = view.findViewById(R.id.original_text);
            translation = view.findViewById(R.id.translate_text);
        }
    }
}
