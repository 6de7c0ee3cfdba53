/*
 * Announcement as returned by the server, carrying its sender's name, sex, sign and avatar
 * alongside the post itself. SerializedName maps the JSON keys c_time and from_id onto the
 * camel-case fields, and ApiWrapper copies the sender fields into local user records.
 */
package com.selridor.silk.provider.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnnounceResp implements Serializable
{
	public final long id;
	public final int type;

	public final String file;

	@SerializedName("c_time")
	public final long createTime;

	@SerializedName("from_id")
	public final long fromId;

	public final String name;
	public final int sex;
	public final String sign;
	public final String avatar;

	public AnnounceResp(long id, long fromId, String file, int type, long createTime, String name, int sex, String avatar, String sign)
	{
		this.id = id;
		this.fromId = fromId;
		this.file = file;
		this.type = type;
		this.createTime = createTime;
		this.name = name;
		this.sex = sex;
		this.avatar = avatar;
		this.sign = sign;
	}
}
