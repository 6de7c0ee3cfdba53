/*
 * Request body for updateUserProfile carrying sex, sign, name and avatar, each stored exactly as
 * passed to the constructor.
 */
package com.selridor.silk.provider.http.model;

import java.io.Serializable;

public class UpdateUserProfileReq implements Serializable
{
	public final int sex;

	public final String sign;

	public final String name;

	public final String avatar;


	public UpdateUserProfileReq(int sex, String sign, String name, String avatar)
	{
		this.sex = sex;
		this.sign = sign;
		this.name = name;
		this.avatar = avatar;
	}
}
