/*
 * Request body naming a target user_id and an operation type, passed to blockUser and collectUser.
 * The constructor is private, so instances come only from add, which sets type 1, or remove, which
 * sets type 0.
 */
package com.selridor.silk.provider.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserOperatorReq implements Serializable
{
	@SerializedName("user_id")
	final long userId;
	final int type;

	private UserOperatorReq(int type, long userId)
	{
		this.type = type;
		this.userId = userId;
	}

	public static UserOperatorReq add(long user) {
		return new UserOperatorReq(1, user);
	}

	public static UserOperatorReq remove(long user) {
		return new UserOperatorReq(0, user);
	}
}
