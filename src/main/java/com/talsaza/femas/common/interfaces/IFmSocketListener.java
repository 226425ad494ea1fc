package com.talsaza.femas.common.interfaces;

/** Base type of socket listeners such as {@code trade.TradeRespListener}. */
public interface IFmSocketListener {
}
