/*
 * A process-wide singleton cache that maps room ids to RoomBean objects and is backed by a
 * ConcurrentHashMap, so callers can read and write it from several threads without their own
 * locking. getRoomList returns a snapshot copy in the map's iteration order, without sorting by
 * display order. updateDisplayOrders changes the cached beans in place from a server sort response
 * and skips any rooms that are not cached.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.RoomResponseBean;
import com.calverex.smart.home.sdk.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomCache {
    public static volatile RoomCache instance;

    /**
     * A ConcurrentHashMap rejects null keys and null values with a NullPointerException.
     */
    public ConcurrentHashMap<Long, RoomBean> roomBeanMap = new ConcurrentHashMap<>();

    public static RoomCache getInstance() {
        if (instance == null) {
            synchronized (RoomCache.class) {
                if (instance == null) {
                    instance = new RoomCache();
                }
            }
        }
        return instance;
    }

    public void putRoom(Long roomId, RoomBean roomBean) {
        roomBeanMap.put(roomId,roomBean);
    }

    public List<RoomBean> getRoomList() {
        // The copy decouples the returned list from later map changes, but the RoomBean objects in
        // it are the same cached instances.
        return new CopyOnWriteArrayList<>(roomBeanMap.values());
    }

    public RoomBean getRoom(Long roomId) {
        return roomBeanMap.get(roomId);
    }

    public void removeRoom(long roomId) {
        roomBeanMap.remove(roomId);
    }

    public void clearRooms() {
        roomBeanMap.clear();
    }

    public void putRooms(List<RoomBean> roomBeanList) {
        // A null list is ignored. A null bean or a null room id inside the list throws partway
        // through, leaving the earlier rooms already stored.
        if (roomBeanList == null) {
            return;
        }
        for (RoomBean roomBean : roomBeanList) {
            roomBeanMap.put(roomBean.getRoomId(),roomBean);
        }
    }

    public void updateDisplayOrders(ArrayList<RoomResponseBean> sortedRooms) {
        for (RoomResponseBean roomSortResponseBean : sortedRooms) {
            RoomBean cacheRoom = RoomCache.getInstance().getRoom(roomSortResponseBean.getId());
            if (cacheRoom == null) {
                continue;
            }
            // Changes the cached bean itself, so anyone already holding that RoomBean sees the new
            // order.
            cacheRoom.setDisplayOrder(roomSortResponseBean.getDisplayOrder());
        }

    }
}
