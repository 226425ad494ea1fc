package com.talsaza.femas.common.bean;

import java.io.Serializable;

/**
 * A trade instrument passed to the page in the version info.
 */
public class FmTradeInstrument implements Serializable {
}
