/*
 * Message record returned by the server, holding the sender, receiver, content, type and creation
 * time. SerializedName maps the JSON keys from_id, to_id and c_time onto the camel-case fields.
 */
package com.selridor.silk.provider.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MsgRecordResp implements Serializable
{
	public final long id;
	public final int type;
	@SerializedName("from_id")
	public final long fromId;

	@SerializedName("to_id")
	public final long toId;

	@SerializedName("c_time")
	public final long createTime;

	public final String content;

	public MsgRecordResp(long id, long fromId, long toId, String content, int type, long createTime){
		this.id = id;
		this.fromId = fromId;
		this.toId = toId;
		this.content = content;
		this.type = type;
		this.createTime = createTime;
	}
}
