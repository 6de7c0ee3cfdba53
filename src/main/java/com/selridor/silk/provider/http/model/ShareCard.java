/*
 * Gson-mapped card holding a type, title, from, url and list of image strings.
 */
package com.selridor.silk.provider.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ShareCard
{
	@SerializedName("type")
	public String type;

	@SerializedName("title")
	public String title;

	@SerializedName("from")
	public String from;

	@SerializedName("url")
	public String url;

	@SerializedName("images")
	public List<String> images;

	public boolean isDocument()
	{
		// Matches "doc" case-insensitively; a null type gives false rather than throwing.
		return "doc".equalsIgnoreCase(type);
	}
}
