/*
 * Adapts the home-member API onto the request object held in business: each method forwards its
 * arguments to one business call and turns that call's failure or success into the caller's
 * callback. The failure path passes the error code and message from the BusinessResponse. The
 * success path passes nothing, the raw result, or a bean built locally. Two methods do more:
 * processInvitation updates HomeDataLocalCache before reporting success, and uploadMemberAvatar
 * chains a sign request with an OkHttp PUT of the file. The constructor creates the business
 * object, and onDestroy passes teardown to that same object.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.sdk.home.bean.InviteFamilyInfoBean;
import com.calverex.sdk.home.bean.InviteListResponseBean;
import com.calverex.sdk.home.bean.InviteMessageBean;
import com.calverex.sdk.home.bean.MemberResponseBean;
import com.calverex.sdk.home.bean.StorageSignResponseBean;
import com.calverex.smart.android.mvp.model.BaseModel;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.android.user.api.IBooleanCallback;
import com.calverex.smart.home.sdk.bean.MemberBean;
import com.calverex.smart.home.sdk.bean.MemberWrapperBean;
import com.calverex.smart.home.sdk.bean.RoomAuthBean;
import com.calverex.smart.home.sdk.bean.scene.SceneAuthBean;
import com.calverex.smart.home.sdk.callback.IThingGetMemberListCallback;
import com.calverex.smart.home.sdk.callback.IThingMemberResultCallback;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements HomeMemberApi on BaseModel. The base is built with the application object from
 * ThingBaseSdk, so the SDK application must be available when this model is constructed.
 */
public class HomeMemberModel extends BaseModel implements HomeMemberApi {

    /**
     * The request object behind every API method except the raw storage upload. It is public and
     * non-final, so code outside this class can replace it, and later calls then go to the new
     * instance.
     */
    public GroupMemberBusiness business;

    /**
     * Creates one GroupMemberBusiness per model. Requests made through this model share it until
     * onDestroy releases it.
     */
    public HomeMemberModel() {
        super(ThingBaseSdk.getApplication());
        business = new GroupMemberBusiness();
    }

    @Override
    public void cancelMemberInvitationCode(long groupId, final IResultCallback resultCallback) {
        business.cancelInvitation(groupId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // Callbacks are optional throughout this class. With a null callback the request
                // still runs, but its outcome is dropped.
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void addMember(long groupId, String memberAccountCountryCode, String memberAccountPhoneOrEmail, String memberName, boolean isAdmin, final IThingMemberResultCallback listener) {
        // Declared final so the anonymous listener can capture it and fill in the id once the
        // response arrives.
        final MemberBean memberBean = new MemberBean();
        memberBean.setHomeId(groupId);
        memberBean.setNickName(memberName);
        memberBean.setAccount(memberAccountPhoneOrEmail);
        memberBean.setAdmin(isAdmin);
        business.addGroupMember(groupId, memberAccountCountryCode, memberAccountPhoneOrEmail, memberName, isAdmin, new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Long bizResult, String apiName) {
                if (listener != null) {
                    listener.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Long bizResult, String apiName) {
                if (listener != null) {
                    // The id is set only inside the listener null check, so the bean is completed
                    // only when someone will receive it.
                    memberBean.setMemberId(bizResult);
                    listener.onSuccess(memberBean);
                }
            }
        });
    }

    @Override
    public void reInviteMember(long groupId, final IThingDataCallback resultCallback) {
        business.renewInvitation(groupId, new Business.ResultListener<InviteMessageBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, InviteMessageBean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, InviteMessageBean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(bizResult);
                }
            }
        });
    }

    @Override
    public void saveAuthRoomList(long homeId, long memberId, List<Long> roomIdList, final IResultCallback resultCallback) {
        business.saveRoomAuths(homeId, memberId, roomIdList, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void updateMemberRole(long uid, boolean isAdmin, final IResultCallback resultCallback) {
        business.updateMemberRole(uid, isAdmin, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void updateMember(long memberId, String memberName, boolean isAdmin, final IResultCallback resultCallback) {
        business.updateMemberInfo(memberId, memberName, isAdmin, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void addMemberAccount(long groupId, String memberAccountCountryCode, String memberAccountPhoneOrEmail, boolean isAdmin, final IResultCallback resultCallback) {
        business.addMemberAccountAdmin(groupId, memberAccountCountryCode, memberAccountPhoneOrEmail, isAdmin, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void getInvitationMessage(long groupId, final IThingDataCallback resultCallback) {
        business.createInvitationCode(groupId, new Business.ResultListener<InviteMessageBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, InviteMessageBean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, InviteMessageBean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(bizResult);
                }
            }
        });
    }

    @Override
    public void getInvitationFamilyInfo(String invitationCode, final IThingDataCallback resultCallback) {
        business.getInvitationInfo(invitationCode, new Business.ResultListener<InviteFamilyInfoBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, InviteFamilyInfoBean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, InviteFamilyInfoBean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(bizResult);
                }
            }
        });
    }

    @Override
    public void getInvitationList(long groupId, final IThingDataCallback resultCallback) {
        business.getInvitationList(groupId, new Business.ResultListener<ArrayList<InviteListResponseBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<InviteListResponseBean> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<InviteListResponseBean> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(bizResult);
                }
            }
        });
    }

    @Override
    public void getMemberDeviceList(long groupId, final IThingDataCallback<Map<String, Object>> resultCallback) {
        business.getMemberDeviceList(groupId, new Business.ResultListener<Map<String, Object>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Map<String, Object> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Map<String, Object> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(bizResult);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        business.onDestroy();
    }

    @Override
    public void processInvitation(final long groupId, final boolean isAgree, final IResultCallback resultCallback) {
        business.processMemberAction(groupId, isAgree, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // Keep the cached home in sync: accepted invitations update the deal status, declined ones drop the home
                HomeResponseBean homeResponseBean = HomeDataLocalCache.getInstance().getHome(groupId);
                // If the cache holds no entry for this home, the cache is left untouched, but
                // success is still reported.
                if (homeResponseBean != null) {
                    if (isAgree) {
                        // The deal status moves only from 1 to 2. A cached status of 1 becomes 2,
                        // while a status of 2 or any other value is kept, and the home is written
                        // back through addOrReplaceHome in both cases.
                        if (homeResponseBean.getDealStatus() == 1) {
                            homeResponseBean.setDealStatus(2);
                        }
                        HomeDataLocalCache.getInstance().addOrReplaceHome(homeResponseBean);
                    } else {
                        // Removal happens only for a home that was already cached, because it sits
                        // inside the null check.
                        HomeDataLocalCache.getInstance().removeHome(groupId);
                    }
                }
                // The caller is notified only after the cache update, so code in onSuccess that
                // reads HomeDataLocalCache sees the new deal status or the removal.
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void queryMemberList(long groupId, final IThingGetMemberListCallback listener) {
        business.getGroupMembers(groupId, new Business.ResultListener<ArrayList<MemberResponseBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<MemberResponseBean> bizResult, String apiName) {
                if (listener != null) {
                    listener.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<MemberResponseBean> bizResult, String apiName) {
                if (listener != null) {
                    listener.onSuccess(HomeBeanConverter.toMemberBeans(bizResult));
                }
            }
        });
    }

    @Override
    public void removeMember(long uid, final IResultCallback resultCallback) {
        business.removeGroupMember(uid, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void updateMemberName(long memberId, String newName, final IResultCallback resultCallback) {
        business.updateMemberName(memberId, newName, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void updateInvitedMember(long groupId, String confirmCode, int limit, final IResultCallback resultCallback) {
        business.updateInvitationMember(groupId, confirmCode, limit, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void transferOwner(long groupId, long uid, final IResultCallback resultCallback) {
        business.transferOwner(groupId, uid, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void getAuthRoomList(long groupId, long uid, final IThingDataCallback<List<RoomAuthBean>> resultCallback) {
        business.getRoomAuths(groupId, uid, new Business.ResultListener<ArrayList<RoomAuthBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<RoomAuthBean> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<RoomAuthBean> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(bizResult);
                }
            }
        });
    }

    @Override
    public void saveAuthSceneList(long groupId, long uid, List<String> roomIdList, final IResultCallback resultCallback) {
        business.saveRuleAuths(groupId, uid, roomIdList, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void getAuthSceneList(final long groupId, long uid, final IThingDataCallback<List<SceneAuthBean>> resultCallback) {
        business.getRuleAuths(groupId, uid, new Business.ResultListener<ArrayList<SceneAuthBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<SceneAuthBean> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<SceneAuthBean> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(bizResult);
                }
            }
        });
    }

    @Override
    public void uploadMemberAvatar(String fileName, File file, final IBooleanCallback resultCallback) {
        business.getAvatarUploadSign(fileName, new Business.ResultListener<StorageSignResponseBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, StorageSignResponseBean bizResult, String apiName) {
                resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, StorageSignResponseBean bizResult, String apiName) {
                // The second step starts from inside the sign listener, so the PUT cannot begin
                // until a signature response exists.
                putFileToStorage(bizResult, file, resultCallback);
            }
        });
    }

    // Uploads the file with a signed PUT request using the headers returned by the sign call
    public final void putFileToStorage(StorageSignResponseBean bizResult, File data, final IBooleanCallback resultCallback) {
        // The Content-Type value from the sign response's header map sets the body's media type
        // and is also sent as an explicit header. Map values are cast to String, so they must be
        // strings.
        MediaType mediaType = MediaType.parse((String) bizResult.getHeaders().get("Content-Type"));

        // The URL comes from getUri. The body is the file's contents, and the Content-Type,
        // Authorization and Date headers are copied verbatim from the sign response rather than
        // computed here.
        Request request = new Request.Builder()
                .url(bizResult.getUri())
                .put(RequestBody.create(mediaType, data))
                .addHeader("Content-Type", (String) bizResult.getHeaders().get("Content-Type"))
                .addHeader("Authorization", (String) bizResult.getHeaders().get("Authorization"))
                .addHeader("Date", (String) bizResult.getHeaders().get("Date"))
                .build();

        // Uses the network layer's shared OkHttpClient, so this upload runs with that client's
        // configuration and shares its connection pool.
        OkHttpClient client = ThingSmartNetWork.getOkHttpClient();
        // enqueue runs the request asynchronously. OkHttp calls onFailure and onResponse on its
        // own dispatcher threads, so resultCallback is invoked off the calling thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With no HTTP status to report, the exception message is used as both error code
                // and message, and it can be null.
                resultCallback.onError(e.getMessage(), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the Response and its body once the status is read,
                // which releases the connection back to the client.
                try (response) {
                    // isSuccessful covers status codes 200 to 299. Any other status is reported
                    // with the code as a string, for example 403 becomes "403", plus the HTTP
                    // reason message.
                    if (response.isSuccessful()) {
                        resultCallback.onSuccess();
                    } else {
                        resultCallback.onError(String.valueOf(response.code()), response.message());
                    }
                }
            }
        });
    }

    @Override
    public void addMemberAccount(long groupId, String memberAccountCountryCode, String memberAccountPhoneOrEmail, int role, final IResultCallback resultCallback) {
        business.addMemberAccountWithRole(groupId, memberAccountCountryCode, memberAccountPhoneOrEmail, role, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void getInvitationMessage(long groupId, int role, Long expiredTime, final IThingDataCallback resultCallback) {
        business.createInvitationCodeWithRole(groupId, role, expiredTime, new Business.ResultListener<InviteMessageBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, InviteMessageBean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, InviteMessageBean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(bizResult);
                }
            }
        });
    }

    @Override
    public void updateInvitedMember(long groupId, String confirmCode, int targetRole, Long validityTime, final IResultCallback resultCallback) {
        business.updateInvitationMemberV2(groupId, confirmCode, targetRole, validityTime, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void updateMember(MemberWrapperBean member, final IResultCallback resultCallback) {
        business.updateMember(member, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void addMemberAccount(long groupId, String memberAccountCountryCode, String memberAccountPhoneOrEmail, int targetRole, Long validityTime, final IResultCallback resultCallback) {
        business.addMemberAccountV2(groupId, memberAccountCountryCode, memberAccountPhoneOrEmail, targetRole, validityTime, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void addMember(MemberWrapperBean member, final IThingDataCallback<MemberBean> resultCallback) {
        final MemberBean memberBean = new MemberBean();
        memberBean.setHomeId(member.getHomeId());
        memberBean.setNickName(member.getNickName());
        memberBean.setHeadPic(member.getHeadPic());
        memberBean.setAccount(member.getAccount());
        memberBean.setAdmin(member.isAdmin());
        business.addMember(member, new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Long result, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Long result, String apiName) {
                if (resultCallback != null) {
                    // As in the other addMember, the id is filled in only when a callback is
                    // present. A result of 1001 gives the returned bean memberId 1001.
                    memberBean.setMemberId(result);
                    resultCallback.onSuccess(memberBean);
                }
            }
        });
    }
}
