/*
 * Static helpers that turn the text of an HtmlCell into typed values. On bad input they mark the
 * cell with the "error" style and a tooltip, then return null, so one pass can collect every
 * problem instead of stopping at the first. Optional variants return null silently for blank text,
 * while the required ones and parseYear and parseMonth also flag blanks. Two methods differ from
 * this pattern: parseRosterType and parseMonth flag the cell but still return the value.
 */
package mo.com.widebox.jchr.internal;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.enums.SalaryMainType;

import one.widebox.foggyland.tapestry5.services.jxl.HtmlCell;

import org.apache.commons.lang.StringUtils;

public class GaesHtmlCellParser {
	/**
	 * Upper-cases the trimmed text before the lookup, so rosterTypeCodes must hold upper-case
	 * codes. An unknown code is flagged yet still returned, so callers must check the cell style
	 * to know whether it passed.
	 */
	public static String parseRosterType(HtmlCell cell, List<String> rosterTypeCodes){
		String typeCode = parseString(cell);
		if(StringUtils.isBlank(typeCode))
			return null;
		typeCode = StringHelper.toUpperCase(typeCode);
		if(!rosterTypeCodes.contains(typeCode)){
			cell.setStyle("error");
			cell.setTooltip(new StringBuilder("Format error:'").append(typeCode).append("' is not exist").toString());
		}
		return typeCode;
	}
	
	public static String parseString(HtmlCell cell) {
		return StringHelper.trim(cell.getText());
	}
	public static String parseRequiredString(HtmlCell cell){
		String text = cell.getText();
		// The blank check treats whitespace-only text as empty. The returned value is trimmed with
		// String.trim, so " ab " becomes "ab".
		if(StringUtils.isBlank(cell.getText())){
			cell.setStyle("error");
			cell.setTooltip("Can not be empty.");
			return null;
		}
			
		return text.trim();
	}
	
	public static Integer parseInt(HtmlCell cell) {
		if(StringUtils.isBlank(cell.getText()))
			return null;
		try{
			// The text is not trimmed, so " 5" is not blank but makes Integer.parseInt throw, and
			// the cell is flagged. Catching Throwable also turns a null text or any other failure
			// into a flag rather than an exception.
			return Integer.parseInt(cell.getText());
		}catch(Throwable e){
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an integer value");
			return null;
		}
	}
	
	public static Integer parseRequiredInt(HtmlCell cell) {
		String text = cell.getText();
		if(StringUtils.isBlank(text)) {
			cell.setStyle("error");
			cell.setTooltip("Can not be empty");
			return null;
		}

		try{
			return Integer.parseInt(text);
		}catch(Throwable e){
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an integer value");
			return null;
		}
	}
	
	public static Long parseLong(HtmlCell cell) {
		if(StringUtils.isBlank(cell.getText()))
			return null;
		try{
			// Long.parseLong does not trim either, so surrounding spaces are flagged just as in
			// parseInt.
			return Long.parseLong(cell.getText());
		}catch(Throwable e){
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an integer value");
			return null;
		}
	}
	
	public static Long parseRequiredLong(HtmlCell cell) {
		String text = cell.getText();
		if(StringUtils.isBlank(text)) {
			cell.setStyle("error");
			cell.setTooltip("Can not be empty.");
			return null;
		}


		try{
			return Long.parseLong(text);
		}catch(Throwable e){
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an integer value");
			return null;
		}
	}
	
	public static Double parseDouble(HtmlCell cell) {
		if(StringUtils.isBlank(cell.getText()))
			return null;
		try{
			// Double.parseDouble ignores leading and trailing whitespace, so " 2.5" parses here
			// although the integer parsers reject it.
			return Double.parseDouble(cell.getText());
		}catch(Throwable e){
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an numeral value");
			return null;
		}
	}
	
	public static BigDecimal parseBigDecimal(HtmlCell cell) {
		if(StringUtils.isBlank(cell.getText()))
			return null;
		try{
			// The BigDecimal constructor rejects surrounding whitespace, and the scale follows the
			// text: "1.50" keeps scale 2.
			return new BigDecimal(cell.getText());
		}catch(Throwable e){
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an numeral value");
			return null;
		}
	}
	
	public static Date parseDate(HtmlCell cell, String pattern) {
		if(StringUtils.isBlank(cell.getText()))
			return null;
		try{
			// A new SimpleDateFormat is built on every call, so no instance is shared between
			// threads. It is lenient by default and parses only a leading match: with
			// "dd/MM/yyyy", "32/01/2020" rolls over to 1 Feb 2020, and trailing text is ignored.
			return new SimpleDateFormat(pattern).parse(cell.getText());
		}catch(Throwable e){
			cell.setStyle("error");
			cell.setTooltip(new StringBuilder("Format error:Date must be in ").append("DD/MM/YY").append(" format.").toString());
			return null;
		}
	}
	
	public static Integer parseYear(HtmlCell cell) {
		String text = cell.getText();
		if(StringUtils.isBlank(text)) {
			cell.setStyle("error");
			cell.setTooltip("Can not be empty.");
			return null;
		}
		try{
			// Only the first four characters are read, so "2024-05" gives 2024. Text shorter than
			// four characters throws StringIndexOutOfBoundsException, which is caught and flagged.
			return Integer.parseInt(text.substring(0, 4));
		}catch(Throwable e){
			cell.setStyle("error");
			cell.setTooltip("Format error:Year must be in YYYY format.");
			return null;
		}
	}
	
	public static Integer parseMonth(HtmlCell cell) {
		String text = cell.getText();
		if(StringUtils.isBlank(text)) {
			cell.setStyle("error");
			cell.setTooltip("Can not be empty.");
			return null;
		}
		try{
			int parseInt = Integer.parseInt(text);
			// An out-of-range number such as "13" is flagged but still returned as 13. Only
			// unparsable text returns null.
			if(parseInt < 1 || parseInt > 12) {
				cell.setStyle("error");
				cell.setTooltip("Format error:Month must be in 1~12.");
			}
				
			return parseInt;
		}catch(Throwable e){
			cell.setStyle("error");
			cell.setTooltip("Format error:Month must be in 1~12.");
			return null;
		}
	}
	public static SalaryMainType parseSalaryMainType(HtmlCell cell) {
		String type = parseRequiredString(cell);
		if(StringUtils.isBlank(type)){
			return null;
		}
		// The match is exact and case-sensitive after trimming, so "regular payroll" is flagged as
		// not existing.
		if("Regular Payroll".equals(type))
			return SalaryMainType.REGULAR_PAYROLL;
		if("Other Payroll".equals(type))
			return SalaryMainType.OTHER_PAYROLL;
		cell.setStyle("error");
		cell.setTooltip(new StringBuilder("Format error:'").append(type).append("' is not exist").toString());
		return null;
	}
}
