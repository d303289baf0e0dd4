/*
 * Three settlement method values: ATUOPAY, CHEQUE and CASH, in that order.
 */
package mo.com.widebox.jchr.entities.enums;

public enum SettlementMethod
{
	ATUOPAY,CHEQUE,CASH
}
