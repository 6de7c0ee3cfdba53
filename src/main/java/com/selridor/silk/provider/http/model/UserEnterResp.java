/*
 * Reply to enterUser with profile fields, a status, a device, a session string and a phone.
 * SerializedName maps c_time and u_time onto the timestamp fields. The constructor takes device
 * before session, which differs from the field order, so positional callers must follow the
 * constructor.
 */
package com.selridor.silk.provider.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserEnterResp implements Serializable
{

	public final long id;
	public final String name;
	public final int sex;
	public final String avatar;
	public final String sign;
	
	@SerializedName("c_time")
	public final long createTime;
	
	@SerializedName("u_time")
	public final long updateTime;
	
	public final int status;
	
	public final String session;
	
	public final String phone;

	public final int device;

	public UserEnterResp(long id, String name, int sex, String avatar, String sign, long createTime, long updateTime, int status, int device, String session, String phone)
	{
		this.id = id;
		this.name = name;
		this.sex = sex;
		this.avatar = avatar;
		this.sign = sign;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.status = status;
		this.device = device;
		this.session = session;
		this.phone = phone;
	}
}
