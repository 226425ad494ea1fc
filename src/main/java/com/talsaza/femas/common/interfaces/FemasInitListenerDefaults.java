/*
 * Static default bodies that IFemasInitListener implementations can delegate to, passing
 * themselves as the first argument.
 */
package com.talsaza.femas.common.interfaces;

import androidx.annotation.NonNull;

import java.util.List;

import femas.base.common.support.LogUtil;

/**
 * Default bodies of {@link IFemasInitListener}.
 */
public final class FemasInitListenerDefaults {

    private FemasInitListenerDefaults() {
    }

    /**
     * The listener argument is unused; only the list size is logged, so the list must not be null.
     */
    public static void onTradeInstrumentsCallBack(IFemasInitListener listener, @NonNull List tradeInstruments) {
        LogUtil.log("FemasInitListener", "trade instruments: " + tradeInstruments.size());
    }
}
