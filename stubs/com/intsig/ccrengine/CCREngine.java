// Stand-in for the Intsig bank-card engine (the SDK is not served): only its result type.
package com.intsig.ccrengine;

import java.io.Serializable;

public class CCREngine {
    /** One scanned card; code > 0 means recognised. */
    public static class ResultData implements Serializable {
        private final int code;
        private final String cardInsName, cardInsId, cardNumber, cardHolderName, bankCardType, cardValidThru,
                trimImagePath, oriImagePath;

        public ResultData(int code, String cardInsName, String cardInsId, String cardNumber, String cardHolderName,
                          String bankCardType, String cardValidThru, String trimImagePath, String oriImagePath) {
            this.code = code;
            this.cardInsName = cardInsName;
            this.cardInsId = cardInsId;
            this.cardNumber = cardNumber;
            this.cardHolderName = cardHolderName;
            this.bankCardType = bankCardType;
            this.cardValidThru = cardValidThru;
            this.trimImagePath = trimImagePath;
            this.oriImagePath = oriImagePath;
        }

        public int getCode() { return code; }
        public String getCardInsName() { return cardInsName; }
        public String getCardInsId() { return cardInsId; }
        public String getCardNumber() { return cardNumber; }
        public String getCardHolderName() { return cardHolderName; }
        public String getBankCardType() { return bankCardType; }
        public String getCardValidThru() { return cardValidThru; }
        public String getTrimImagePath() { return trimImagePath; }
        public String getOriImagePath() { return oriImagePath; }
    }
}
