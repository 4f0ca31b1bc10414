/*
 * Stand-in for the CHIP (Matter) platform layer, which no registry serves: only the members this SDK
 * calls. See README.
 */
package chip.platform;

import android.bluetooth.BluetoothGatt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the GATT connections handed to CHIP, by connection id (from 1). */
public class AndroidBleManager implements BleManager {
    private final Map<Integer, BluetoothGatt> connections = new ConcurrentHashMap<>();
    private int nextId = 1;

    @Override
    public synchronized int addConnection(BluetoothGatt bluetoothGatt) {
        int id = nextId++;
        connections.put(id, bluetoothGatt);
        return id;
    }

    @Override
    public void onCloseConnection(int connId) {
        connections.remove(connId);
    }

    public BluetoothGatt getConnection(int connId) {
        return connections.get(connId);
    }
}
