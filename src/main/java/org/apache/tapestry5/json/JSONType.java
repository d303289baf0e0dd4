package org.apache.tapestry5.json;

/**
 * Categorization of JSON values.
 * 
 */
public enum JSONType {
    /**
     * Reordering these constants changes their ordinal() values and compareTo results.
     */
    BOOLEAN, STRING, NUMBER, OBJECT, ARRAY, ANY;
}
