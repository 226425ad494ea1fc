/*
 * Socket listener extended with a callback that receives a trade response along with its byte req
 * value.
 */
package trade;

import com.talsaza.femas.common.interfaces.IFmSocketListener;
import com.talsaza.femas.deep.bean.trade.FmTradeResp;

public interface TradeRespListener extends IFmSocketListener {
    public void onTradeResp(byte req, FmTradeResp resp);
}
