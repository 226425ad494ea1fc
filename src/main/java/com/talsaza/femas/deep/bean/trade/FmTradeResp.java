package com.talsaza.femas.deep.bean.trade;

/** A trade response delivered to {@code trade.TradeRespListener}. */
public class FmTradeResp {
}
