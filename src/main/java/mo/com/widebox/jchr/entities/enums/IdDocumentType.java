package mo.com.widebox.jchr.entities.enums;

/**
 * <pre>
 * 澳门身份证：Macau identity card
 * 身份证明文件：work ID
 * 护照：passport 
 * </pre>
 */
public enum IdDocumentType
{
	/**
	 * The constant names use mixed case, so name() returns "Macau", "Work" or "Passport" exactly.
	 */
	Macau,
	Work,
	Passport
}
