/*
 * Request body for sending a message from one user to another. The constructor fixes type at 2,
 * and the JSON uses the keys from_id and to_id.
 */
package com.selridor.silk.provider.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MsgRecordReq implements Serializable
{
	public final int type;
	public final String content;
	@SerializedName("to_id")
	public final long toId;
	@SerializedName("from_id")
	public final long fromId;

	public MsgRecordReq(long fromId, long toId, String content)
	{
		this.fromId = fromId;
		this.toId = toId;
		this.content = content;
		this.type = 2;
	}

}
