/*
 * Stand-in for the CHIP (Matter) platform layer, which no registry serves: only the members this SDK
 * calls. See README.
 */
package chip.platform;

public interface BleManager {
    int addConnection(android.bluetooth.BluetoothGatt bluetoothGatt);

    void onCloseConnection(int connId);
}
