package stub.r30;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the R30 reader's Bluetooth side (stubs/): a Robolectric shadow of BluetoothDevice
 * whose insecure RFCOMM socket is served by the R30Reader in place, if one is.
 */
@Implements(BluetoothDevice.class)
public class ShadowR30Device extends ShadowBluetoothDevice {

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // Android builds the socket without reaching the device, so absence shows at connect; here
        // it throws at once.
        R30Reader reader = R30Reader.current;
        if (reader == null) {
            throw new IOException("no reader in range");
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        reader.serve((ShadowBluetoothSocket) Shadow.extract(socket));
        return socket;
    }
}
