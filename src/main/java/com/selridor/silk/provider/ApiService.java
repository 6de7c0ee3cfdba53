package com.selridor.silk.provider;

import com.selridor.silk.provider.http.model.AnnounceReq;
import com.selridor.silk.provider.http.model.AnnounceResp;
import com.selridor.silk.provider.http.model.MsgRecordReq;
import com.selridor.silk.provider.http.model.MsgRecordResp;
import com.selridor.silk.provider.http.model.SendSMSReq;
import com.selridor.silk.provider.http.model.UpdateUserProfileReq;
import com.selridor.silk.provider.http.model.UserEnterReq;
import com.selridor.silk.provider.http.model.UserEnterResp;
import com.selridor.silk.provider.http.model.UserInfoResp;
import com.selridor.silk.provider.http.model.UserOperatorReq;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit endpoint definitions. Each Single<Data> endpoint wraps its payload in Data, so callers
 * check isSuccess before using data.
 */
public interface ApiService {

    /**
     * user enter
     *
     * @param userEnter user enter
     * @return session,userId
     */
    @POST("/v1/silk/user/enter")
    Single<Data<UserEnterResp>> enterUser(@Body UserEnterReq userEnter);

    /**
     * block user
     *
     * @param userOperate operate
     * @return result
     */
    @POST("/v1/silk/user/black")
    Single<Data<Object>> blockUser(@Body UserOperatorReq userOperate);


    /**
     * collect user
     *
     * @param userOperate operate
     * @return result
     */
    @POST("/v1/silk/user/collection")
    Single<Data<Object>> collectUser(@Body UserOperatorReq userOperate);

    /**
     * get user info
     *
     * @param userId userId
     * @return user info
     */
    @GET("/v1/silk/user/profile")
    Single<Data<UserInfoResp>> getUserInfo(@Query("id") long userId);

    /**
     * update user info
     *
     * @param userProfile userProfile
     * @return result
     */
    @POST("/v1/silk/user/profile")
    Single<Data<Object>> updateUserProfile(@Body UpdateUserProfileReq userProfile);

    /**
     * create announce
     *
     * @param announce announce content
     * @return result
     */
    @POST("/v1/silk/announce/create")
    Single<Data<Object>> createAnnounce(@Body AnnounceReq announce);


    /**
     * create msg result
     *
     * @param msg msg body
     * @return created msg record
     */
    @POST("/v1/silk/msg/create")
    Single<Data<MsgRecordResp>> createMsgRecord(@Body MsgRecordReq msg);

    /**
     * sms req
     *
     * @param sms sms body
     * @return success or fail
     */
    @POST("/v1/silk/sms/send")
    Single<Data<Object>> sendSms(@Body SendSMSReq sms);

    /**
     * These GET requests return the lists for the same paths that the POST block and collect calls
     * use. The two differ only by HTTP method.
     */
    @GET("/v1/silk/user/black")
    Single<Data<List<UserInfoResp>>> getBlackList();

    @GET("/v1/silk/user/collection")
    Single<Data<List<UserInfoResp>>> getCollectionList();

    /**
     * A null createTime leaves c_time out of the query, because Retrofit skips null query values.
     */
    @GET("/v1/silk/announce/public")
    Single<Data<List<AnnounceResp>>> getPublicAnnounces(@Query("c_time") Long createTime);

    /* download url */

    @GET
    @Streaming
    Call<ResponseBody> downloadUrl(@Url String fileUri);


    @GET("/v1/silk/msg/record")
    Single<Data<List<MsgRecordResp>>> getMsgRecords();

    @GET
    Single<String> fetchUrl(@Url String url);
}
