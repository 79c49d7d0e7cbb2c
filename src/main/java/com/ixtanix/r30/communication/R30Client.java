/*
 * Ties the reader together: R30Packet turns each request into bytes, an R30SocketAdapter sends
 * them, and the reply is parsed back into an R30Result. The R30Nfc, R30System and R30Sam helpers
 * are built with this client and use it as their R30Communication. Each send also records the time
 * that isOverTime checks.
 */
package com.ixtanix.r30.communication;

import android.content.Context;
import android.util.Log;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.r30.communication.result.R30Result;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class R30Client implements R30Communication, R30NetAdapter.R30NetAdapterListener {

    private R30SocketAdapter adapter;
    private R30Nfc nfc;
    private R30System system;

    /**
     * Held weakly so the client does not keep its owner alive; cleanup clears the reference and
     * then drops it.
     */
    private WeakReference<R30ClientConn> listener;

    private R30Sam sam;


    public final static String TAG = "R30Client";

    public String getDeviceName() {
        return adapter == null ? null : adapter.getDeviceName();
    }

    public R30Sam getSam() {
        return sam;
    }

    public R30Client(Context context, R30ClientConn listener) {
        adapter = new R30SocketAdapter();
        this.nfc = new R30Nfc(this);
        this.system = new R30System(this);

        this.listener = new WeakReference<>(listener);
        this.sam = new R30Sam(this);
    }

    public void startup() throws Exception {
        adapter.startup();

    }

    public void cleanup() {
        adapter.cleanup();
        if (null != listener) {
            listener.clear();
            listener = null;
        }
    }

    /**
     * 只查询，不能active
     */
    public R30Result findCard() throws IOException, R30Exception {
        try {
            nfc.openNfc();
            return nfc.iso14443Poll(2);
        } catch (R30Exception e) {
            // A timeout or a non-positive code is rethrown unchanged; any other code first
            // deactivates the card and is then rethrown.
            if (e.getExceptionCode() == R30Exception.NFC_ERR_TIMEOUT || e.getExceptionCode() <= 0) {

            } else {
                // active状态，需要让他halt掉
                nfc.iso14443Deactivate();
            }
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            // Any throwable other than an R30Exception or IOException is wrapped in an
            // IOException, so callers see only those two types.
            throw new IOException(e);
        }
    }

    /**
     * 尝试查卡，检查卡是否存在
     */
    public boolean removeCard() throws IOException {
        // Returns true only when polling times out, meaning no card answered. If a card answers,
        // it is halted and false is returned, as it is for any other R30Exception code.
        try {
            nfc.iso14443Poll(2);
            nfc.iso14443Halta();
        } catch (R30Exception e) {
            if (e.getExceptionCode() == R30Exception.NFC_ERR_TIMEOUT) {
                return true;
            }
        }
        return false;
    }

    public void shutdown() {
        cleanup();
    }


    @Override
    public R30Result send(R30Packet packet) throws IOException, R30Exception {
        byte[] data = packet.toByteArray();

        Log.d("R30", HexUtil.formatHex(HexUtil.encodeHexStr(data)));
        System.err.println(HexUtil.formatHex(HexUtil.encodeHexStr(data)));
        byte[] result = adapter.send(data);

        String hexResult = HexUtil.encodeHexStr(result);
        hexResult = HexUtil.formatHex(hexResult);
        Log.d("R30", hexResult);
        System.err.println(hexResult);
        // Set only after the adapter returns, so a failed send leaves the time of the last send
        // that succeeded.
        lastSendTime = System.currentTimeMillis();
        return R30Packet.parse(result);
    }

    public R30Nfc getNfc() {
        return nfc;
    }

    public R30System getSystem() {
        return system;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    public void active() throws IOException {
        nfc.iso14443Activate((byte) 0x00, (byte) 0x08, null);

    }

    private boolean hasSam;


    public void setHasSam(boolean pHasSam) {
        hasSam = pHasSam;

    }

    public boolean getHasSam() {
        return hasSam;
    }


    private long lastSendTime;//毫秒

    /**
     * Example: a last send 12000 ms ago gives true, one 8000 ms ago gives false. Before any send,
     * lastSendTime is 0, so the result is true.
     */
    public boolean isOverTime() {
        return System.currentTimeMillis() - lastSendTime > 10000;
    }


}
