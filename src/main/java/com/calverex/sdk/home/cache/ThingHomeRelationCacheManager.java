/*
 * Keeps one process-wide set of id links between homes, rooms, devices, groups and meshes, plus
 * the home and room beans, in concurrent maps of insertion-ordered sets. The add, remove and link
 * methods only record ids. getHomeBean and getDevList turn ids back into beans by asking the
 * device and group plug-ins at read time, skipping any id those caches don't hold. A room appears
 * in getHomeBean only once addRoomToHome links it; putHomeBean stores room beans but no links.
 * clearRelation empties everything.
 */
package com.calverex.sdk.home.cache;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.RoomCache;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInRoomBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Which devices, groups, meshes and rooms belong to which home, room, mesh or group. The devices
 * and groups themselves stay in the device and group plug-ins; a home read from here gets its
 * rooms, devices and groups filled from them.
 */
public final class ThingHomeRelationCacheManager {

    /** The kind of an item in a room, with the type code the cloud uses for it. */
    public enum HomeDataType {
        /**
         * These codes are compared with DeviceAndGroupInRoomBean.getType: 5 means the item's id is
         * read as a group id, 6 as a device id.
         */
        GROUP(5), DEVICE(6);

        private final int type;

        HomeDataType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private static final ThingHomeRelationCacheManager INSTANCE = new ThingHomeRelationCacheManager();

    /**
     * Home beans by id. getHomeBean overwrites their rooms, device and group lists on every read,
     * so the stored bean itself changes.
     */
    private final Map<Long, HomeBean> homes = new ConcurrentHashMap<>();
    private final Map<Long, RoomBean> rooms = new ConcurrentHashMap<>();
    /**
     * Maps an owner id to its members' ids. Each set is a synchronized LinkedHashSet made by link,
     * so members keep first-added order and a duplicate add is ignored.
     */
    private final Map<Long, Set<Long>> homeRooms = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> homeDevs = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> homeGroups = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> homeMeshes = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> roomDevs = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> roomGroups = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> meshDevs = new ConcurrentHashMap<>();
    private final Map<String, Set<Long>> meshGroups = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> groupDevs = new ConcurrentHashMap<>();
    /**
     * Shared items belong to no home; getHomeBean puts the same shared lists on every home it
     * returns.
     */
    private final Set<String> shareDevs = ConcurrentHashMap.newKeySet();
    private final Set<Long> shareGroups = ConcurrentHashMap.newKeySet();

    private ThingHomeRelationCacheManager() {
    }

    public static ThingHomeRelationCacheManager getInstance() {
        return INSTANCE;
    }

    private static <K, V> void link(Map<K, Set<V>> map, K key, V value) {
        // computeIfAbsent creates the set atomically on the concurrent map, so two threads linking
        // to the same new key share one set.
        map.computeIfAbsent(key, k -> Collections.synchronizedSet(new LinkedHashSet<>())).add(value);
    }

    /**
     * Removing under a key that has no set does nothing; a set emptied here stays in the map.
     */
    private static <K, V> void unlink(Map<K, Set<V>> map, K key, V value) {
        Set<V> set = map.get(key);
        if (set != null) {
            set.remove(value);
        }
    }

    /**
     * Returns a snapshot copy made while holding the set's lock, because copying iterates the set
     * and another thread may add to it meanwhile. A missing key gives an empty list, never null.
     */
    private static <K, V> List<V> linked(Map<K, Set<V>> map, K key) {
        Set<V> set = map.get(key);
        if (set == null) {
            return new ArrayList<>();
        }
        synchronized (set) {
            return new ArrayList<>(set);
        }
    }

    /** Keeps the home and its rooms; the home's links stay as they are. */
    public void putHomeBean(HomeBean homeBean) {
        // Replaces any bean already kept for this home id; the link maps are not touched.
        homes.put(homeBean.getHomeId(), homeBean);
        if (homeBean.getRooms() != null) {
            for (RoomBean room : homeBean.getRooms()) {
                rooms.put(room.getRoomId(), room);
            }
        }
    }

    /** The home with its rooms, devices, groups and shared items filled in; null if not cached. */
    public HomeBean getHomeBean(long homeId) {
        HomeBean home = homes.get(homeId);
        if (home == null) {
            return null;
        }
        // Rebuilt on every call from homeRooms in link order; a linked room id with no RoomBean is
        // dropped.
        List<RoomBean> roomList = new CopyOnWriteArrayList<>();
        for (Long roomId : linked(homeRooms, homeId)) {
            RoomBean room = rooms.get(roomId);
            if (room != null) {
                // Fills each room bean in place with its current devices and groups from the
                // plug-in caches.
                room.setDeviceList(devices(linked(roomDevs, roomId)));
                room.setGroupList(groups(linked(roomGroups, roomId)));
                roomList.add(room);
            }
        }
        home.setRooms(roomList);
        home.setDeviceList(devices(linked(homeDevs, homeId)));
        home.setGroupList(groups(linked(homeGroups, homeId)));
        // The shared sets are copied before lookup, so they can change while beans are being
        // looked up.
        home.setSharedDeviceList(devices(new ArrayList<>(shareDevs)));
        home.setSharedGroupList(groups(new ArrayList<>(shareGroups)));
        return home;
    }

    /**
     * Looks each id up in the device plug-in's cache, keeping order and dropping unknown ids; with
     * no plug-in registered the result is empty. Ids [a, b, c] with b uncached give [beanA,
     * beanC].
     */
    private static List<DeviceBean> devices(Collection<String> ids) {
        List<DeviceBean> list = new ArrayList<>();
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        if (plugin != null) {
            for (String id : ids) {
                DeviceBean bean = plugin.getDevListCacheManager().getDev(id);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    private static List<GroupBean> groups(Collection<Long> ids) {
        List<GroupBean> list = new ArrayList<>();
        IThingGroupPlugin plugin = PluginManager.service(IThingGroupPlugin.class);
        if (plugin != null) {
            for (Long id : ids) {
                GroupBean bean = plugin.getGroupCacheInstance().getGroupBean(id);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    public List<DeviceBean> getDevList(long homeId) {
        return devices(linked(homeDevs, homeId));
    }

    /** The home the device is linked to, 0 for none. */
    public long getHomeIdByDevId(String devId) {
        // Linear scan over all homes; a device linked to more than one home yields whichever entry
        // the map iterates first.
        for (Map.Entry<Long, Set<String>> entry : homeDevs.entrySet()) {
            if (entry.getValue().contains(devId)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    public void addRoomToHome(long homeId, long roomId) {
        // A room bean already kept is left alone. Otherwise the bean comes from RoomCache or,
        // failing that, is a bare RoomBean holding only the id, so getHomeBean can still list it.
        if (!rooms.containsKey(roomId)) {
            RoomBean room = RoomCache.getInstance().getRoom(roomId);
            if (room == null) {
                room = new RoomBean();
                room.setRoomId(roomId);
            }
            rooms.put(roomId, room);
        }
        link(homeRooms, homeId, roomId);
    }

    public void addRoomToHome(long homeId, RoomBean roomBean) {
        // Unlike the id-only overload, this one always replaces the bean in both RoomCache and
        // this cache.
        RoomCache.getInstance().putRoom(roomBean.getRoomId(), roomBean);
        rooms.put(roomBean.getRoomId(), roomBean);
        link(homeRooms, homeId, roomBean.getRoomId());
    }

    /**
     * Drops the room bean, its device and group links, and its link from every home; the devices
     * and groups stay linked to their homes.
     */
    public void removeRoom(long roomId) {
        rooms.remove(roomId);
        roomDevs.remove(roomId);
        roomGroups.remove(roomId);
        for (Set<Long> set : homeRooms.values()) {
            set.remove(roomId);
        }
    }

    public void addDevToHome(long homeId, String devId) {
        link(homeDevs, homeId, devId);
    }

    public void addGroupToHome(long homeId, long groupId) {
        link(homeGroups, homeId, groupId);
    }

    public void addMeshToHome(long homeId, String meshId) {
        link(homeMeshes, homeId, meshId);
    }

    public void addDevToMesh(String meshId, String devId) {
        link(meshDevs, meshId, devId);
    }

    public void addGroupToMesh(String meshId, long groupId) {
        link(meshGroups, meshId, groupId);
    }

    public void addDevToGroup(long groupId, String devId) {
        link(groupDevs, groupId, devId);
    }

    public void addDevToRoom(long roomId, String devId) {
        link(roomDevs, roomId, devId);
    }

    public void addDevListToRoom(long roomId, List<String> devIds) {
        for (String devId : devIds) {
            addDevToRoom(roomId, devId);
        }
    }

    public void removeDevFromRoom(long roomId, String devId) {
        unlink(roomDevs, roomId, devId);
    }

    public void addGroupToRoom(long roomId, long groupId) {
        link(roomGroups, roomId, groupId);
    }

    public void addGroupListToRoom(long roomId, List<Long> groupIds) {
        for (Long groupId : groupIds) {
            addGroupToRoom(roomId, groupId);
        }
    }

    public void removeGroupFromRoom(long roomId, long groupId) {
        unlink(roomGroups, roomId, groupId);
    }

    /**
     * Items with other type codes are skipped. A group id that does not parse as a long throws
     * NumberFormatException partway through, leaving the earlier items added.
     */
    public void addDevGroupToRoom(List<DeviceAndGroupInRoomBean> items, long roomId) {
        for (DeviceAndGroupInRoomBean item : items) {
            if (item.getType() == HomeDataType.GROUP.getType()) {
                addGroupToRoom(roomId, Long.parseLong(item.getId()));
            } else if (item.getType() == HomeDataType.DEVICE.getType()) {
                addDevToRoom(roomId, item.getId());
            }
        }
    }

    /** The room's devices and groups become these items, each taken out of any other room. */
    public void replaceDevGroupToRoom(List<DeviceAndGroupInRoomBean> items, long roomId) {
        // Empties this room first, then takes each item out of every other room, so a moved item
        // ends up in one room only. Any type other than 5 is treated as a device here, but
        // addDevGroupToRoom adds only type 6.
        roomDevs.remove(roomId);
        roomGroups.remove(roomId);
        for (DeviceAndGroupInRoomBean item : items) {
            if (item.getType() == HomeDataType.GROUP.getType()) {
                for (Set<Long> set : roomGroups.values()) {
                    // A non-numeric group id throws NumberFormatException here, after this room's
                    // links have already been removed.
                    set.remove(Long.parseLong(item.getId()));
                }
            } else {
                for (Set<String> set : roomDevs.values()) {
                    set.remove(item.getId());
                }
            }
        }
        addDevGroupToRoom(items, roomId);
    }

    /** The room of the home that holds the device, null for none. */
    public RoomBean getRoomBeanBydevice(long homeId, String devId) {
        // Only this home's rooms are searched, in link order, and the first room holding the
        // device is returned.
        for (Long roomId : linked(homeRooms, homeId)) {
            Set<String> devs = roomDevs.get(roomId);
            if (devs != null && devs.contains(devId)) {
                return rooms.get(roomId);
            }
        }
        return null;
    }

    /** The room (of any home) that holds the device, null for none. */
    public RoomBean getRoomBeanBydevice(String devId) {
        // Searches rooms of every home and returns the first match in map order; the result is
        // also null when the matching room id has no bean.
        for (Map.Entry<Long, Set<String>> entry : roomDevs.entrySet()) {
            if (entry.getValue().contains(devId)) {
                return rooms.get(entry.getKey());
            }
        }
        return null;
    }

    public RoomBean getRoomBeanByGroup(long homeId, long groupId) {
        for (Long roomId : linked(homeRooms, homeId)) {
            Set<Long> set = roomGroups.get(roomId);
            if (set != null && set.contains(groupId)) {
                return rooms.get(roomId);
            }
        }
        return null;
    }

    public RoomBean getRoomBeanByGroup(long groupId) {
        for (Map.Entry<Long, Set<Long>> entry : roomGroups.entrySet()) {
            if (entry.getValue().contains(groupId)) {
                return rooms.get(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Empties only the shared sets; home links stay.
     */
    public void resetShareNode() {
        shareDevs.clear();
        shareGroups.clear();
    }

    public void addShareDevToPersonal(String devId) {
        shareDevs.add(devId);
    }

    public void addShareGroupToPersonal(long groupId) {
        shareGroups.add(groupId);
    }

    public void clearRelation() {
        homes.clear();
        rooms.clear();
        // Every link map is emptied. Homes, rooms and shared sets are cleared around it, so
        // afterwards getHomeBean returns null for any id.
        for (Map<?, ?> map : List.<Map<?, ?>>of(homeRooms, homeDevs, homeGroups, homeMeshes, roomDevs, roomGroups,
                meshDevs, meshGroups, groupDevs)) {
            map.clear();
        }
        resetShareNode();
    }
}
