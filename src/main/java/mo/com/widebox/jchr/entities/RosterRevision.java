/*
 * Revision record that adds a roster type relation to what it inherits from RevisionBase, and
 * starts each new instance with a zero amount. The type is loaded eagerly, and its id and label
 * are exposed through transient accessors.
 */
package mo.com.widebox.jchr.entities;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.RevisionBase;

@Entity(name = "t_RosterRevision")
public class RosterRevision extends RevisionBase {
    private static final long serialVersionUID = 1L;

    private RosterType rosterType;

    /**
     * Sets the inherited amount to BigDecimal.ZERO, so a new revision starts with zero rather than
     * null.
     */
    public RosterRevision() {
        super.setAmount(BigDecimal.ZERO);
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getRosterType() {
        return rosterType;
    }

    public void setRosterType(RosterType rosterType) {
        this.rosterType = rosterType;
    }

    @Transient
    public Long getRosterTypeId() {
        return rosterType == null ? null : rosterType.getId();
    }

    /**
     * Puts in a new RosterType holding only the id, or clears the type on null.
     */
    public void setRosterTypeId(Long id) {
        this.setRosterType((id == null) ? null : new RosterType(id));
    }

    /**
     * Returns null, not an empty string, when no type is set, and uses the type's no-argument
     * label.
     */
    @Transient
    public String getRosterTypeText() {
        return rosterType == null ? null : rosterType.getLabel();
    }

}
