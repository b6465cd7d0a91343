/*
 * Static helpers for a null-or-empty check and for joining array elements.
 */
package app.file;

public abstract class StringUtils
{

	public static boolean isNullOrEmpty(String str)
	{
		return (str == null || str.isEmpty());
	}

	public static String join(Object[] array, String separator)
	{
		if (array.length == 0)
		{
			return "";
		}
		if (array.length == 1)
		{
			return String.valueOf(array[0]);
		}
		// Capacity is the joined length plus one: for [1, "a", null] with ", " it is 1 + 2*2 + 1 +
		// 1 + 4 = 11, giving "1, a, null", since a null element prints as "null".
		int stringsLength = 1 + ((array.length - 1) * separator.length());
		String[] arrayStrings = new String[array.length];
		for (int i = 0; i < array.length; ++i)
		{
			arrayStrings[i] = String.valueOf(array[i]);
			stringsLength += arrayStrings[i].length();
		}
		StringBuilder builder = new StringBuilder(stringsLength);
		builder.append(arrayStrings[0]);
		for (int i = 1; i < arrayStrings.length; i++)
		{
			builder.append(separator);
			builder.append(arrayStrings[i]);
		}
		return builder.toString();
	}
}
