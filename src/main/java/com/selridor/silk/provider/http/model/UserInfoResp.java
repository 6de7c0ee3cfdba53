/*
 * Profile of one user (id, name, sex, avatar, sign), returned by getUserInfo and inside the
 * collection and black lists.
 */
package com.selridor.silk.provider.http.model;

import java.io.Serializable;

public class UserInfoResp implements Serializable
{
	public final long id;
	
	public final String name;
	
	public final int sex;

	public final String avatar;

	public final String sign;

	public UserInfoResp(long id, String name, int sex, String avatar, String sign)
	{
		this.id = id;
		this.name = name;
		this.sex = sex;
		this.avatar = avatar;
		this.sign = sign;
	}
}
