/*
 * Request body for creating an announcement: a file reference, with type fixed at 2 by the
 * constructor.
 */
package com.selridor.silk.provider.http.model;

import java.io.Serializable;

public class AnnounceReq implements Serializable
{

	private final int type;
	private final String file;

	public AnnounceReq(String file)
	{
		this.file = file;
		this.type = 2;
	}
}
