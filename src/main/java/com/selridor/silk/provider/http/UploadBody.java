/*
 * RequestBody base class that keeps a text label for each upload, which ResultCallAdapterFactory
 * reads back when it logs a request. createFromFile streams a file and labels it with the file's
 * absolute path. createFromString sends UTF-8 text and uses the text itself as the label. The
 * anonymous subclasses supply the content type, length and writing.
 */
package com.selridor.silk.provider.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import okio.Source;

/**
 * Request body that remembers its source (file path or content) for logging.
 */
public abstract class UploadBody extends RequestBody
{

	private String source;

	public UploadBody(String source)
	{
		this.source = source;
	}

	public static UploadBody createFromFile(final MediaType contentType, final File file)
	{
		// Rejects a null file with an explicit message before getAbsolutePath is reached.
		if (file == null)
		{
			throw new NullPointerException("request file == null");
		}

		return new UploadBody(file.getAbsolutePath())
		{
			@Override
			public MediaType contentType()
			{
				return contentType;
			}

			@Override
			public long contentLength()
			{
				// The length is read each time it is requested; File.length returns 0 for a
				// missing file.
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException
			{
				Source source = null;
				try
				{
					// A fresh source is opened on every write, so the body can be written more
					// than once; the finally block closes it even when writing fails.
					source = Okio.source(file);
					sink.writeAll(source);
				} finally
				{
					Util.closeQuietly(source);
				}
			}
		};
	}

	public static UploadBody createFromString(final MediaType contentType, final String content)
	{
		// The text is encoded once, so contentLength is the UTF-8 byte count rather than the char
		// count; for example, "é" counts as 2.
		final ByteString bytes = ByteString.encodeUtf8(content);

		return new UploadBody(content)
		{
			@Override
			public MediaType contentType()
			{
				return contentType;
			}

			@Override
			public long contentLength()
			{
				return bytes.size();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException
			{
				sink.write(bytes);
			}
		};
	}

	public String getSource()
	{
		return source;
	}
}
