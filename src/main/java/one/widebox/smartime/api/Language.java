package one.widebox.smartime.api;

/**
 * ordinal() follows this order, so inserting a constant shifts every later ordinal.
 */
public enum Language {
	ZH ,//Chinese
	EN,  //English
	PT ,//Portuguese
	CN	;//Chinese Simplified
}
