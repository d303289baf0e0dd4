/*
 * Value holder for a non-taxable type: id and code fixed at construction, index changeable later;
 * instances order by id alone.
 */
package mo.com.widebox.jchr.dtos;

import org.apache.commons.lang.builder.CompareToBuilder;

public class NonTaxableTypeData implements Comparable<NonTaxableTypeData> {

	private Long id;
	private String code;
	private Integer index;

	public NonTaxableTypeData(Long id, String code, Integer index) {
		this.id = id;
		this.code = code;
		this.index = index;
	}

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	@Override
	public int compareTo(NonTaxableTypeData obj) {
		// CompareToBuilder sorts a null id before any non-null one; two objects with the same id
		// compare as 0.
		return new CompareToBuilder().append(id, obj.getId()).toComparison();
	}

}
