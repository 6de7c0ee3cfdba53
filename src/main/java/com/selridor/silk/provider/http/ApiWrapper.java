/*
 * Decorates another ApiService by forwarding every call to the wrapped delegate and adding steps
 * that run when a call succeeds. Calls returning Data, except getUserInfo, sendSms, enterUser and
 * getPublicAnnounces, run notFoundHandler, which broadcasts a local action when the reply carries
 * code 2001. getPublicAnnounces instead maps its result: it copies each sender's profile into the
 * local database, then passes the same Data on. Nothing here subscribes, so these side effects
 * happen only when the caller subscribes and the delegate's Single succeeds.
 */
package com.selridor.silk.provider.http;

import com.selridor.silk.App;
import com.selridor.silk.provider.ApiService;
import com.selridor.silk.provider.Data;
import com.selridor.silk.provider.database.LocalDatabase;
import com.selridor.silk.provider.database.entity.UserEntity;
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
import com.selridor.silk.util.LoginGuard;
import com.selridor.silk.util.Logger;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

class ApiWrapper implements ApiService
{
	/**
	 * Service that performs the real requests; it is set once in the constructor and shared by
	 * every method.
	 */
	private final ApiService delegate;

	public ApiWrapper(ApiService delegate)
	{
		this.delegate = delegate;
	}

	// Notifies the app when the server reports that the user no longer exists
	private final Consumer<Data> notFoundHandler = data -> {
		// Runs only on successful emissions, so 2001 is seen only when it arrives inside a parsed
		// Data; a Single that ends in an error never reaches this check.
		if (data.code == 2001)
		{
			App.sendLocalAction("action_user_not_found");
		}
	};

	@Override
	public Single<Data<List<MsgRecordResp>>> getMsgRecords()
	{
		return delegate.getMsgRecords().doOnSuccess(notFoundHandler);
	}

	@Override
	public Single<Data<UserInfoResp>> getUserInfo(long uid)
	{
		// Passes through without notFoundHandler, so a 2001 reply here does not broadcast the
		// action.
		return delegate.getUserInfo(uid);
	}

	@Override
	public Single<Data<Object>> createAnnounce(AnnounceReq req)
	{
		return delegate.createAnnounce(req).doOnSuccess(notFoundHandler);
	}

	@Override
	public Single<Data<MsgRecordResp>> createMsgRecord(MsgRecordReq req)
	{
		return delegate.createMsgRecord(req).doOnSuccess(notFoundHandler);
	}

	@Override
	public Single<Data<Object>> sendSms(SendSMSReq req)
	{
		// sendSms and enterUser also pass through with no extra handling.
		return delegate.sendSms(req);
	}

	@Override
	public Single<Data<Object>> updateUserProfile(UpdateUserProfileReq req)
	{
		return delegate.updateUserProfile(req).doOnSuccess(notFoundHandler);
	}

	@Override
	public Single<Data<UserEnterResp>> enterUser(UserEnterReq req)
	{
		return delegate.enterUser(req);
	}

	@Override
	public Single<Data<Object>> blockUser(UserOperatorReq req)
	{
		return delegate.blockUser(req).doOnSuccess(notFoundHandler);
	}

	@Override
	public Single<Data<List<AnnounceResp>>> getPublicAnnounces(Long createTime)
	{
		// The map runs before the subscriber receives the result, so the database writes finish
		// first and delay delivery. An exception thrown inside it turns the Single into an error.
		return delegate.getPublicAnnounces(createTime).map(data -> {

			// When isListEmpty holds, the database work is skipped and the data is returned
			// untouched.
			if (!LoginGuard.isListEmpty(data.data))
			{
				long startInsertAt = System.currentTimeMillis();

				// Keyed by fromId, so several announcements from one sender collapse into a single
				// entity and the last one in the list wins. For example, two posts by user 7 with
				// names "a" and then "b" store "b".
				Map<Long, UserEntity> userEntities = new HashMap<>();
				for (AnnounceResp resp : data.data)
				{
					// Loads the stored entity so that any fields not set below keep their stored
					// values; a new entity is created only when none exists.
					UserEntity user = LocalDatabase.getInstance().getUserEntity(resp.fromId);
					if (user == null)
					{
						user = new UserEntity();
					}
					user.setId(resp.fromId);
					user.setName(resp.name);
					user.setSex(resp.sex);
					user.setSign(resp.sign);
					user.setAvatar(resp.avatar);

					userEntities.put(resp.fromId, user);
				}

				// All senders are written in a single batch insert rather than one insert per
				// announcement.
				LocalDatabase.getInstance().insertUsers(userEntities.values());

				// Logs the milliseconds spent on both the loop and the insert.
				Logger.logInfo("parse user entity spent time = %s", (System.currentTimeMillis() - startInsertAt));
			}
			return data;
		});
	}

	@Override
	public Single<String> fetchUrl(String url)
	{
		return delegate.fetchUrl(url);
	}

	@Override
	public Call<ResponseBody> downloadUrl(String url)
	{
		return delegate.downloadUrl(url);
	}


	@Override
	public Single<Data<List<UserInfoResp>>> getCollectionList() {
		return delegate.getCollectionList().doOnSuccess(notFoundHandler);
	}

	@Override
	public Single<Data<List<UserInfoResp>>> getBlackList() {
		return delegate.getBlackList().doOnSuccess(notFoundHandler);
	}

	@Override
	public Single<Data<Object>> collectUser(UserOperatorReq req) {
		return delegate.collectUser(req).doOnSuccess(notFoundHandler);
	}
}
