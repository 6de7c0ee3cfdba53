/*
 * Request body for enterUser carrying sex, sign, name, code and phone, each stored exactly as
 * passed to the constructor.
 */
package com.selridor.silk.provider.http.model;

import java.io.Serializable;

public class UserEnterReq implements Serializable
{
	public final int sex;

	public final String sign;

	public final String name;

	public final String code;

	public final String phone;


	public UserEnterReq(int sex, String sign, String name, String code, String phone)
	{
		this.sex = sex;
		this.sign = sign;
		this.name = name;
		this.code = code;
		this.phone = phone;
	}
}
