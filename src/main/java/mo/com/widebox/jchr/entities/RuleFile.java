/*
 * Maps a file attached to a Rule to t_RuleFile: its name, its bytes and an index. The Rule is
 * fetched eagerly, and getRuleId and setRuleId convert between it and a bare id.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

/** A file attached to a payroll rule, under one of its items (index). */
@Entity(name = "t_RuleFile")
public class RuleFile implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Rule rule;
	private Long index;
	private String fileName;
	private byte[] data;

	/**
	 * Ids come one at a time from rule_file_sequence.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "rule_file_generator")
	@SequenceGenerator(name = "rule_file_generator", sequenceName = "rule_file_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	/**
	 * Derived from the association, so it is null when no rule is set.
	 */
	@Transient
	public Long getRuleId() {
		return rule == null ? null : rule.getId();
	}

	/**
	 * Builds the reference with Rule(Long), which leaves that Rule's Boolean switches null; the
	 * instance only carries the id for the foreign key.
	 */
	public void setRuleId(Long id) {
		setRule(id == null ? null : new Rule(id));
	}

	public Long getIndex() {
		return index;
	}

	public void setIndex(Long index) {
		this.index = index;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The whole file is held in this array, and basic properties load eagerly by default, so
	 * loading a RuleFile reads all of its bytes into memory.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
