/*
 * Static helpers that turn loosely formatted text into numbers, returning 0 instead of throwing on
 * a bad number. It also holds a reversible hex encoding for strings and a toString that passes
 * null through.
 */
package pscs;

/**
 * 工具箱
 */
public class func {

    /**
     * 将字符串转换为float，去掉OK、V、A后，解析失败时返回0.0
     * 
     * @param strVal
     *            String对象
     * @return 转换后的float值
     */
    public static float getFloat(String strVal) {
	// Example: "12,5V" becomes "12.5" and parses to 12.5, while "OK" alone leaves an empty string,
	// which fails to parse and yields 0.
	float f = 0;
	try {
	    f = Float.parseFloat(strVal.replace("OK", "").replace("V", "").replace("A", "").trim().replace(",", "."));
	} catch (NumberFormatException e) {
	}

	return f;
    }

    /**
     * 将Object转换为float对象，为null时返回值为0.0
     * 
     * @param obj
     *            Object对象
     * @return 对象float值，为null时返回值为0.0
     */
    public static float getFloat(Object obj) {
	float f = 0;
	if (obj != null) {
	    f = getFloat(obj.toString());
	}
	return f;
    }

    /**
     * 获取整数
     * 
     * @param strVal
     *            String的值
     * @return 转换后的整数
     */
    public static int getInt(String strVal) {
	if (strVal != null) {
	    try {
		// Commas become dots, so "1,5" fails to parse and returns 0. The text is not trimmed, so
		// surrounding spaces also give 0.
		return Integer.parseInt(strVal.replace("OK", "").replace(",", "."));
	    } catch (NumberFormatException e) {
		return 0;
	    }
	} else {
	    return 0;
	}
    }

    /**
     * 获取整数
     * 
     * @param obj
     *            Object对象
     * @return 转换后的整数
     */
    public static int getInt(Object obj) {
	if (obj != null) {
	    try {
		// This overload, unlike the String one, does not remove "OK".
		return Integer.parseInt(obj.toString().replace(",", "."));
	    } catch (NumberFormatException e) {
		return 0;
	    }
	} else {
	    return 0;
	}
    }

    /**
     * @Title: getAddpassAsc16ByString
     * @Description: 将字符串转换为16进制编码，并把编码的首个字符移到末尾
     * @param anyStr
     *            任意字符
     * @return 字符串anyStr的16进制编码，首字符移至末尾
     */
    public static String getAddpassAsc16ByString(String anyStr) {

	char[] chars = anyStr.toCharArray(); // 逐个取字符
	String result = "";

	// Each char becomes its hex code, padded to at least two digits; "AB" gives "4142", which the
	// rotation turns into "1424". The decoder reads fixed pairs, so only codes up to 0xFF
	// round-trip.
	for (int i = 0; i < chars.length; i++) {
	    int v = (int) chars[i];
	    String s = Integer.toHexString(v);
	    if (s.length() == 1) {
		s = "0" + s;
	    }
	    result = result + s;
	}

	if (result.length() > 1) {
	    result = result.substring(1) + result.substring(0, 1);// 首字符移至末尾
	}

	return result;
    }

    /**
     * @Title: getAddpassStringByAsc16
     * @Description: 将末字符移回开头后，把16进制编码转换为字符串
     * @param asc16
     *            由getAddpassAsc16ByString生成的编码
     * @return 还原后的字符串
     */
    public static String getAddpassStringByAsc16(String asc16) {
	String para = asc16;
	// Undoes the rotation, turning "1424" back into "4142", then reads two hex digits per char to
	// give "AB". The input length must be even.
	if (para.length() > 1) {
	    para = para.substring(para.length() - 1) + para.substring(0, para.length() - 1);
	}
	String result = "";

	// 遍历字符串
	for (int i = 0; i < para.length(); i += 2) {
	    String s = para.substring(i, i + 2);
	    int v = Integer.valueOf(s, 16);// 按16进制解析
	    result += ((char) v);
	}
	return result;
    }

    /**
     * 将对象转换为字符串，为null时返回null
     * 
     * @param object
     *            对象
     * 
     * @return
     */
    public static String getString(Object object) {
	if (object == null) {
	    return null;

	} else {
	    return object.toString();
	}

    }

}
