/*
 * Abstract card record holding the UID, the card type as an ordinal, the card ID, the balance and
 * an error text. Subclasses fill it in readCardInfo through an R30Client and implement charge
 * using the command type given as CHARGE_CMD. setRawBalance keeps the hex text and its parsed
 * balance in step.
 */
package com.ixtanix.r30.communication.result;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.utils.CardTypeEnum;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30Exception;

import java.io.IOException;

public abstract class R30Card<CHARGE_CMD> {
    private byte uid[];
    private int cardType;
    private String cardId;
    private int balance;
    private String rawBalance;
    private String error;
    private String logicCard;

    public String getLogicCard() {
        return logicCard;
    }

    public void setLogicCard(String logicCard) {
        this.logicCard = logicCard;
    }

    public String getFormatBalance(){
        // Balance is stored in hundredths, so 1234 formats as "12.34".
        return String.format("%.02f",balance/100.0f);
    }
    public R30Card(byte[] uid, CardTypeEnum cardType) {
        this.uid = uid;
        // Only the enum ordinal is kept, so getCardType returns that int, not the enum.
        this.cardType = cardType.ordinal();
    }

    public byte[] getUid() {
        return uid;
    }

    public int getCardType() {
        return cardType;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public Object toMap() {
        return null;
    }

    public String getRawBalance() {
        return rawBalance;
    }

    public void setRawBalance(String rawBalance) {
        this.rawBalance = rawBalance;
        // The raw text is parsed as hex: "04D2" sets balance to 1234. Null or non-hex text throws
        // NumberFormatException after rawBalance has already been replaced.
        setBalance(Integer.parseInt(rawBalance,16));
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public abstract void readCardInfo(R30Client client) throws IOException, R30Exception, NfcException;


    public abstract void charge(CHARGE_CMD chargeCmd) throws IOException;

}
