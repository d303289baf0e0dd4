/*
 * Each constant carries a fixed, non-null day count, which getDay returns unchanged.
 */
package mo.com.widebox.jchr.entities.enums;

public enum ProbationDayType
{
	//1个月或30天, 3个月或90天, 6个月或180天
	TYPE_1(30),
	TYPE_2(90),
	TYPE_3(180);
	
	private final Integer day;

	private ProbationDayType(Integer day)
	{
		this.day = day;
	}

	public Integer getDay()
	{
		return day;
	}
	
}
