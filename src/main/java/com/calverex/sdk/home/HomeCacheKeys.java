/*
 * String keys for cached home data: detail and list payloads use the s_ prefix, while the relation
 * maps between homes, rooms, meshes, groups, devices and personal entries do not.
 */
package com.calverex.sdk.home;

public class HomeCacheKeys {
  /**
   * HOME_DETAIL and HOME_LIST_DATA are distinct strings, so one home's detail and the home list
   * occupy separate cache entries.
   */
  public static final String HOME_DETAIL = "s_home_detail";
  
  public static final String HOME_LIST_DATA = "s_home_list_data";
  
  public static final String HOME_RELATION_ROOM = "home_relation_room";
  
  public static final String HOME_HIDE_DEV = "s_home_hide_dev";
  
  public static final String HOME_DEV_LIST = "s_home_data_devlist";
  
  public static final String HOME_GROUP_LIST = "s_home_data_grouplist";
  
  public static final String HOME_PRODUCT_LIST = "s_home_data_product_list";
  
  public static final String HOME_SIGMESH_LIST = "s_home_data_sigmesh_list";
  
  public static final String HOME_BLEMESH_LIST = "s_home_data_blemesh_list";
  
  public static final String HOME_BEACON_LIST = "s_home_data_beacon_list";
  
  public static final String HOME_BLE_MESH_V2_LIST = "s_home_data_ble_mesh_v2_list";
  
  public static final String HOME_RELATION_MESH = "home_relation_mesh";
  
  public static final String HOME_RELATION_DEV = "home_relation_dev";
  
  public static final String HOME_RELATION_GROUP = "home_relation_group";
  
  public static final String PERSONAL_RELATION_GROUP = "personal_relation_group";
  
  public static final String PERSONAL_RELATION_DEV = "personal_relation_dev";
  
  public static final String ROOM_RELATION_DEV = "room_relation_dev";
  
  public static final String ROOM_RELATION_GROUP = "room_relation_group";
  
  public static final String MESH_RELATION_GROUP = "mesh_relation_group";
  
  public static final String GROUP_RELATION_DEV = "group_relation_dev";
  
  /**
   * Holds the same string as MESH_RELATION_GROUP, so either constant reads and writes one and the
   * same cache entry.
   */
  public static final String MESH_RELATION_GROUP_ALT = "mesh_relation_group";
}
