package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Replacement for the factory that older ExoPlayer releases had and 2.19.1 (the served version)
 * no longer has: it hands on to the 2.19.1 builder.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(final Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
