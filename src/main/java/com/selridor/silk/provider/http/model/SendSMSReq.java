/*
 * Request body asking the server to send an SMS to one phone number, with type fixed at 100.
 */
package com.selridor.silk.provider.http.model;

import java.io.Serializable;

public class SendSMSReq implements Serializable
{
	public final String phone;
	public final int type;

	public SendSMSReq(String phone)
	{
		// The number is stored with 86 prepended, so "123" becomes "86123".
		this.phone = "86" + phone;
		this.type = 100;
	}

	@Override
	public String toString()
	{
		return "SendSMSReq{" +
				"phone='" + phone + '\'' +
				", type=" + type +
				'}';
	}
}
