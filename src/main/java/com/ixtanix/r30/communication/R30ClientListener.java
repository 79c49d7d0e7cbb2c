/*
 * Callbacks for the card-reading cycle: startup success or failure, finding a card or failing to,
 * card removal and each card request. It also has createCard, which builds an R30Card from a poll
 * result using the client.
 */
package com.ixtanix.r30.communication;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.r30.command.R30Adpu;
import com.ixtanix.r30.communication.result.R30Card;
import com.ixtanix.r30.communication.result.R30Result;

import java.io.IOException;

public interface R30ClientListener extends R30ClientConn {

    void onFindCardError(Exception e);
    void onFindCard(R30Card card);
    R30Card createCard(R30Result cardInfo, R30Client communication) throws IOException, NfcException;

    void onRemoveCard(Object data);

    void onAdpu(R30Adpu action);

    void onStartupSuccess(String devId);

    void onStartupFail();

    void onBeginFindCard();
}
