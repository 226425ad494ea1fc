package com.talsaza.femas.common.interfaces;

import androidx.annotation.NonNull;

import com.talsaza.femas.common.bean.LinkConfig;

import java.util.List;

public interface IFemasInitListener {

    /**
     * @param linkConfig the picked traffic-split config, or null when none could be fetched
     */
    void onMarketUrlCallBack(LinkConfig linkConfig);

    void onTradeInstrumentsCallBack(@NonNull List tradeInstruments);
}
