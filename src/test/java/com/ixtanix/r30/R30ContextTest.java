/*
 * Robolectric tests of R30Context used directly, with a stub reader holding a CPU card. The
 * @Before starts the context and waits for onStartupSuccess. Requests are then queued with adpu or
 * command, and their results arrive later: through the listener's onAdpu for APDU requests, and
 * through each command's own data for commands. Every wait therefore idles the main looper until
 * the result shows up.
 */
package com.ixtanix.r30;

import static com.dranetro.sharecharge.JsSide.idleUntil;
import static com.dranetro.sharecharge.JsSide.pairReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixtanix.r30.command.Find005Request;
import com.ixtanix.r30.command.Find8050Request;
import com.ixtanix.r30.command.R30Command;
import com.ixtanix.r30.command.FindRandomRequest;
import com.ixtanix.r30.command.FindRechargeInfoRequest;
import com.ixtanix.r30.command.R30Adpu;
import com.ixtanix.r30.command.ReadCardInfo;
import com.ixtanix.r30.command.RechargeRequest;
import com.ixtanix.r30.command.YearValidateRequest;
import com.ixtanix.r30.command.impl.GetDevIdCommand;
import com.ixtanix.nfc.NfcResponse;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30ClientListener;
import com.ixtanix.r30.communication.result.R30Card;
import com.ixtanix.r30.communication.result.R30Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.r30.CpuCard;
import stub.r30.R30Reader;

/** The R30 library as a caller of R30Context uses it. */
@RunWith(RobolectricTestRunner.class)
public class R30ContextTest {
    static final String FILE05 = "0000000000000000000000000000000000000000310000001234567800000000";
    static final String FILE15 = "0102030405060708091011121314151617181920";
    /**
     * Requests handed back through onAdpu, in order; the list is copy-on-write because the
     * listener may run off the test thread.
     */
    private final List<R30Adpu> answered = new CopyOnWriteArrayList<>();
    /**
     * These fields are volatile because the listener writes them from another thread while
     * idleUntil reads them.
     */
    private volatile Object removed;
    private volatile String devId;
    private R30Context context;

    @Before
    public void startup() {
        new R30Reader("R30SN0001", true).place(new CpuCard("A1B2C3D4", FILE05, FILE15, 2000));
        pairReader(true);
        context = new R30Context(RuntimeEnvironment.getApplication());
        context.setListener(new R30ClientListener() {
            public void onFindCardError(Exception e) {
            }

            public void onFindCard(R30Card card) {
            }

            // No test here finds a card, so createCard needs no result.
            public R30Card createCard(R30Result cardInfo, R30Client communication) {
                return null;
            }

            public void onRemoveCard(Object data) {
                removed = data;
            }

            public void onAdpu(R30Adpu action) {
                answered.add(action);
            }

            public void onStartupSuccess(String id) {
                devId = id;
            }

            public void onStartupFail() {
            }

            public void onBeginFindCard() {
            }

            public void onDisconnected() {
            }
        });
        context.startup();
        // Tests run only after the reader's serial has arrived, allowing five seconds of idling
        // for it.
        assertTrue(idleUntil(() -> devId != null, 5000));
    }

    @After
    public void shutdown() {
        context.shutdown();
    }

    private Object run(R30Adpu adpu) throws IOException {
        context.adpu(adpu);
        // Waits until onAdpu has received this very request, and only then reads its getData.
        assertTrue(idleUntil(() -> answered.contains(adpu), 5000));
        return adpu.getData();
    }

    @Test
    public void adpuRequestsReachOnAdpuWithTheirData() throws IOException {
        ReadCardInfo info = new ReadCardInfo();
        run(info);
        // ReadCardInfo's id is the same FILE05 characters 40 to 55 that BleModule reports for a
        // plain card.
        assertEquals("3100000012345678", info.getCardId());
        assertEquals(2000, info.getBalance());

        FindRechargeInfoRequest.RechargeInfo recharge = (FindRechargeInfoRequest.RechargeInfo) run(new FindRechargeInfoRequest());
        assertEquals(FILE05, recharge.getFile0005());
        assertEquals(FILE15, recharge.getFile0015());
        // The random is checked only for length, 8 hex characters, since its value varies.
        assertEquals(8, recharge.getRandom().length());
        assertEquals(2000, recharge.getBeforeLeft());

        Find8050Request.Struct8050 load = (Find8050Request.Struct8050) run(new Find8050Request("805000020B01000001F411223344556610"));
        // The first 8 hex digits of file8050 are 000007D0, which is 2000, the card's balance.
        assertEquals("000007D0", load.getFile8050().substring(0, 8));
        assertEquals("0001", load.getNextTransIndex());
        // The recharge answers 2500, which is 500 above the balance of 2000 shown before.
        assertEquals(2500, run(new RechargeRequest("805200000B2026121512000011223344" + "04")));

        // YearValidateRequest returns no data. Its effect is seen by reading file 15 again: the
        // first 4 bytes are now AABBCCDD and the rest of FILE15 is unchanged.
        assertNull(run(new YearValidateRequest("00D6950004AABBCCDD")));
        assertEquals("AABBCCDD" + FILE15.substring(8), ((FindRechargeInfoRequest.RechargeInfo) run(new FindRechargeInfoRequest())).getFile0015());
        assertEquals(FILE05, ((NfcResponse) run(new Find005Request())).getStr());
        assertEquals(8, ((String) run(new FindRandomRequest())).length());
        // A context that was never started throws IOException from adpu immediately instead of
        // queueing the request.
        assertThrows(IOException.class, () -> new R30Context(RuntimeEnvironment.getApplication()).adpu(new FindRandomRequest()));
    }

    @Test
    public void commandsHandBackTheSerial() throws Exception {
        GetDevIdCommand command = new GetDevIdCommand();
        context.command(command);
        // getData stays null until the reader answers, so the wait ends when it changes.
        assertTrue(idleUntil(() -> command.getData() != null, 5000));
        assertEquals("R30SN0001", command.getData());
        List<Object> serials = new CopyOnWriteArrayList<>();
        // The React-side GetDevIdCommand reports through its callback instead, with the serial as
        // the first argument.
        R30Command reactCommand = new com.fenrerel.ebusiness.r30.impl.GetDevIdCommand(args -> serials.add(args[0]));
        System.gc(); // only the queued command holds JavaScript's callback
        context.command(reactCommand);
        assertTrue(idleUntil(() -> !serials.isEmpty(), 5000));
        assertEquals("R30SN0001", serials.get(0));
    }

    @Test
    public void removeCardOnceTellsWhetherTheCardIsGone() throws Exception {
        context.removeCardOnce();
        // removed starts as null, so any answer ends the wait; false means the card is still in
        // the field.
        assertTrue(idleUntil(() -> removed != null, 5000));
        assertEquals(false, removed);
        R30Reader.current.take();
        // Reset so that the second wait cannot be satisfied by the first answer.
        removed = null;
        context.removeCardOnce();
        assertTrue(idleUntil(() -> removed != null, 5000));
        assertEquals(true, removed);
    }
}
