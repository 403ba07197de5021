/*
 * Holds one key and value pair of a tree, renders it as pretty or minified JSON text, and moves it
 * through an Android Parcel. formatValue recurses: strings are quoted and escaped, arrays and
 * collections become bracketed lists of their formatted items, Tree values render themselves, and
 * anything else uses toString. toJSON and toMinifiedJSON put the quoted key in front of the
 * formatted value.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class JsonEntry extends  TreeItem
{
	Object value = null;

	public JsonEntry(String key, Object value)
	{
		super(key);
		this.value = value;
	}

	public JsonEntry(Parcel in)
	{
		readFromParcel(in);
	}

	private String formatValue(Object value, boolean minify)
	{
		String res = "null";

		if (value == null)
		{
		}
		else if (value instanceof String)
		{
			// Backslashes are doubled first so that the backslashes added for quotes and line
			// breaks are not doubled again; for example the text a"b becomes "a\"b" with its
			// quotes.
			res = '"' +
					value.toString()
							.replace("\\", "\\\\")
							.replace("\"", "\\\"")
							.replace("\n", "\\n")
							.replace("\r", "\\r") +

					'"';
		}
		else if (value.getClass().isArray() || value instanceof Collection)
		{
			Collection list = null;
			if (value.getClass().isArray())
			{
				list = new ArrayList();
				for (Object item : ((Object[]) value))
				{
					list.add(item);
				}
			}
			else
			{
				list = (Collection) value;
			}

			StringBuilder builder = new StringBuilder();
			builder.append("[");
			if (!minify)
			{
				builder.append("\n");
			}

			Iterator iterator = list.iterator();
			// The iterator and the index advance together, and the index only decides whether a
			// comma follows, so pretty output puts each item on its own line, as in "[\n1,\n2\n]",
			// while minified gives "[1,2]".
			for (int i = 0; i < list.size(); i++)
			{
				builder.append(formatValue(iterator.next(), minify));

				if (i + 1 < list.size())
				{
					builder.append(",");
				}

				if (!minify)
				{
					builder.append("\n");
				}
			}

			builder.append("]");

			res = builder.toString();
		}
		else if (value instanceof Tree)
		{
			if (!minify)
			{
				res = ((Tree) value).toJSON();
			}
			else
			{
				res = ((Tree) value).toMinifiedJSON();
			}
		}
		else
		{
			res = value.toString();

			// Minified output drops leading and trailing whitespace from the toString text.
			if (minify)
			{
				res = res.trim();
			}
		}

		return res;
	}

	public Object getValue()
	{
		return value;
	}

	public void readFromParcel(Parcel in)
	{
		key = in.readString();
		value = in.readValue(null);
	}

	@Override
	public String toJSON()
	{
		String res = "\""+key+"\": ";

		res += formatValue(value, false);

		return res;
	}

	@Override
	public String toMinifiedJSON()
	{
		String res = "\""+key+"\":";

		res += formatValue(value, true);

		return res;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean equal = false;

		if (super.equals(o) && o instanceof JsonEntry)
		{
			JsonEntry that = (JsonEntry) o;

			// The same reference, including both values being null, counts as equal; a null value
			// against a non-null one falls to that.value.equals(null).
			if (value == that.value)
			{
				equal = true;
			}
			else if (value == null)
			{
				equal = that.value.equals(value);
			}
			else
			{
				equal = value.equals(that.value);
			}
		}

		return equal;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(key);
		dest.writeValue(value);
	}

	public static final Parcelable.Creator CREATOR = new JsonEntryCreator();
}
