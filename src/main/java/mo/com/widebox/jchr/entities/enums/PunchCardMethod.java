package mo.com.widebox.jchr.entities.enums;

/**
 * <h1>打卡方法</h1>
 * <pre>
 * IC
 * FP
 * </pre>
 */
public enum PunchCardMethod
{
	/**
	 * There are seven punch methods, in declaration order from IC at ordinal 0 to CAMERA at
	 * ordinal 6.
	 */
	IC,
	FP,
	WIFI,
	GEO,
	CODE,
	SCAN,
	CAMERA //数字随机图片,颜色随机图片,图片识别
}
