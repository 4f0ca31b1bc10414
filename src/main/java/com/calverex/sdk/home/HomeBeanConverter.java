/*
 * Turns the server's response beans for homes, rooms and members into the SDK's HomeBean, RoomBean
 * and MemberBean. Each single-bean method first writes the source to JSON and parses it as the
 * target class, which copies fields with matching names. It then sets by hand the fields whose
 * names differ. The list methods loop over the single-bean methods, and a home's rooms go through
 * toRoomBeans so that each room also gets its roomId.
 */
package com.calverex.sdk.home;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.sdk.home.bean.MemberResponseBean;
import com.calverex.sdk.home.bean.RoomResponseBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.MemberBean;
import com.calverex.smart.home.sdk.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeBeanConverter {
    public static HomeBean toHomeBean(HomeResponseBean homeResponseBean) {
        HomeBean homeBean = JSON.parseObject(JSON.toJSONString(homeResponseBean), HomeBean.class);
        // The rooms are replaced with the output of toRoomBeans, so each one has roomId set from
        // its id.
        homeBean.setRooms(HomeBeanConverter.toRoomBeans(homeResponseBean.getRooms()));
        // Renamed fields: gid becomes homeId, nickName becomes inviteName and dealStatus becomes
        // homeStatus.
        homeBean.setHomeId(homeResponseBean.getGid());
        homeBean.setInviteName(homeResponseBean.getNickName());
        homeBean.setHomeStatus(homeResponseBean.getDealStatus());
        homeBean.setRole(homeResponseBean.getRole());
        homeBean.setManagmentStatus(homeResponseBean.isManagmentStatus());
        homeBean.setCustomRole(homeResponseBean.getCustomRole());
        homeBean.setHomeMode(homeResponseBean.getHomeMode());
        return homeBean;
    }

    public static List<MemberBean> toMemberBeans(List<MemberResponseBean> memberResponseBeans) {
        List<MemberBean> beanList = new ArrayList<>();
        // A null input gives an empty list, never null. toRoomBeans and toHomeBeans do the same.
        if (memberResponseBeans != null) {
            for (MemberResponseBean memberResponseBean : memberResponseBeans) {
                beanList.add(toMemberBean(memberResponseBean));
            }
        }
        return beanList;
    }

    public static List<RoomBean> toRoomBeans(List<RoomResponseBean> roomResponseBeans) {
        // Unlike members and homes, rooms go into a CopyOnWriteArrayList, which can be iterated
        // while another thread changes it without a ConcurrentModificationException.
        List<RoomBean> beanList = new CopyOnWriteArrayList<>();
        if (roomResponseBeans != null) {
            for (RoomResponseBean roomResponseBean : roomResponseBeans) {
                beanList.add(toRoomBean(roomResponseBean));
            }
        }
        return beanList;
    }

    public static RoomBean toRoomBean(RoomResponseBean roomResponseBean) {
        RoomBean roomBean = JSON.parseObject(JSON.toJSONString(roomResponseBean), RoomBean.class);
        roomBean.setRoomId(roomResponseBean.getId());
        return roomBean;
    }

    public static MemberBean toMemberBean(MemberResponseBean memberResponseBean) {
        MemberBean memberBean = JSON.parseObject(JSON.toJSONString(memberResponseBean), MemberBean.class);
        // Renamed fields: gid becomes homeId, id becomes memberId, name becomes nickName, username
        // becomes account and dealStatus becomes memberStatus.
        memberBean.setHomeId(memberResponseBean.getGid());
        memberBean.setMemberId(memberResponseBean.getId());
        memberBean.setNickName(memberResponseBean.getName());
        memberBean.setAccount(memberResponseBean.getUsername());
        memberBean.setMemberStatus(memberResponseBean.getDealStatus());
        memberBean.setRole(memberResponseBean.getRole());
        memberBean.setCustomRole(memberResponseBean.getCustomRole());
        return memberBean;
    }

    public static List<HomeBean> toHomeBeans(List<HomeResponseBean> homeResponseBeans) {
        List<HomeBean> beanList = new ArrayList<>();
        if (homeResponseBeans != null) {
            for (HomeResponseBean homeResponseBean : homeResponseBeans) {
                beanList.add(toHomeBean(homeResponseBean));
            }
        }
        return beanList;
    }
}
