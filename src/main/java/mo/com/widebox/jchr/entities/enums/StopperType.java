package mo.com.widebox.jchr.entities.enums;

/**
 * There is one constant per kind of record, and HOUR_LEAVE is kept apart from whole LEAVE.
 */
public enum StopperType
{
	/**
	 * <pre>排班规划</pre>
	 */
	ROSTER,
	/**
	 * <pre>排班</pre>
	 */
	PAIRED_SHIFT,
	/**
	 * <pre>考勤记录</pre>
	 */
	ATTENDANCE_RECORD,
	/**
	 * <pre>加班</pre>
	 */
	OT,
	/**
	 * <pre>申请假日工作</pre>
	 */
	WORK_HOLIDAY,
	/**
	 * <pre>请假</pre>
	 */
	LEAVE,
	/**
	 * <pre>按小时计算假</pre>
	 */
	HOUR_LEAVE;
}
