/*
 * Holds one family pairing: the parent's id, name, sex, picture reference and relation, a card
 * number and phone, and the child's id, names, picture reference, sex, grade, class and school.
 * equals and hashCode both cover all sixteen fields, in the same order. Two records match only
 * when every value matches, so fresh instances with nothing set are equal to each other. clone
 * gives an independent copy, which SignRecord.clone uses to detach its own family details.
 */
package com.quatevex.model;

/**
 * 
 * 家庭详情实体对象
 * 
 */
public class FamilyDetails implements Cloneable {

    /**
     * No field is required: every String may stay null, and equals, hashCode and toString handle
     * null throughout.
     */
    private String familyid;
    private String parentid;
    private String childid;
    private String parentname;
    private int parentsex;
    private String parentlogo;
    private String relation;

    /**
     * cardno and phone are plain Strings, and no format is checked.
     */
    private String cardno;
    private String phone;

    private String childname;
    private String childnick;
    private String childlogo;
    private int childsex;
    private String gradename;
    private String classname;
    private String schoolid;

    public String getFamilyid() {
	return familyid;
    }

    public void setParentsex(int parentsex) {
	this.parentsex = parentsex;
    }

    public void setFamilyid(String familyid) {
	this.familyid = familyid;
    }

    public String getParentid() {
	return parentid;
    }

    public void setChildsex(int childsex) {
	this.childsex = childsex;
    }

    public void setParentid(String parentid) {
	this.parentid = parentid;
    }

    public String getChildid() {
	return childid;
    }

    public void setChildid(String childid) {
	this.childid = childid;
    }

    public String getParentname() {
	return parentname;
    }

    public void setParentname(String parentname) {
	this.parentname = parentname;
    }

    /**
     * super.clone copies every field. All fields are Strings or ints, and Strings cannot change,
     * so the copy shares no changeable state with the source. Implementing Cloneable is what keeps
     * super.clone from throwing, and this override makes clone public.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

    public int getParentsex() {
	return parentsex;
    }

    public void setParentlogo(String parentlogo) {
	this.parentlogo = parentlogo;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// Using getClass rather than instanceof means a subclass instance never equals a plain
	// FamilyDetails, which keeps the comparison symmetric.
	if (getClass() != obj.getClass())
	    return false;
	FamilyDetails other = (FamilyDetails) obj;
	// Each String field follows the same pattern: null equals only null, otherwise String.equals
	// decides, and the first difference returns false at once.
	if (cardno == null) {
	    if (other.cardno != null)
		return false;
	} else if (!cardno.equals(other.cardno))
	    return false;
	if (childid == null) {
	    if (other.childid != null)
		return false;
	} else if (!childid.equals(other.childid))
	    return false;
	if (childlogo == null) {
	    if (other.childlogo != null)
		return false;
	} else if (!childlogo.equals(other.childlogo))
	    return false;
	if (childname == null) {
	    if (other.childname != null)
		return false;
	} else if (!childname.equals(other.childname))
	    return false;
	if (childnick == null) {
	    if (other.childnick != null)
		return false;
	} else if (!childnick.equals(other.childnick))
	    return false;
	// Sex values are plain ints compared by value; for example, childsex 1 against 2 ends the
	// comparison with false.
	if (childsex != other.childsex)
	    return false;
	if (classname == null) {
	    if (other.classname != null) {
		return false;
	    }
	} else if (!classname.equals(other.classname)) {
	    return false;
	}
	if (familyid == null) {
	    if (other.familyid != null) {
		return false;
	    }
	} else if (!familyid.equals(other.familyid)) {
	    return false;
	}
	if (gradename == null) {
	    if (other.gradename != null) {
		return false;
	    }
	} else if (!gradename.equals(other.gradename)) {
	    return false;
	}
	if (parentid == null) {
	    if (other.parentid != null) {
		return false;
	    }
	} else if (!parentid.equals(other.parentid)) {
	    return false;
	}
	if (parentlogo == null) {
	    if (other.parentlogo != null) {
		return false;
	    }
	} else if (!parentlogo.equals(other.parentlogo)) {
	    return false;
	}
	if (parentname == null) {
	    if (other.parentname != null) {
		return false;
	    }
	} else if (!parentname.equals(other.parentname)) {
	    return false;
	}
	// parentsex is compared the same way as childsex.
	if (parentsex != other.parentsex) {
	    return false;
	}
	if (phone == null) {
	    if (other.phone != null) {
		return false;
	    }
	} else if (!phone.equals(other.phone)) {
	    return false;
	}
	if (relation == null) {
	    if (other.relation != null) {
		return false;
	    }
	} else if (!relation.equals(other.relation)) {
	    return false;
	}
	if (schoolid == null) {
	    if (other.schoolid != null) {
		return false;
	    }
	} else if (!schoolid.equals(other.schoolid)) {
	    return false;
	}
	// Reached only when all sixteen fields matched.
	return true;
    }

    public String getParentlogo() {
	return parentlogo;
    }

    public void setRelation(String relation) {
	this.relation = relation;
    }

    public String getRelation() {
	return relation;
    }

    public void setCardno(String cardno) {
	this.cardno = cardno;
    }

    public String getCardno() {
	return cardno;
    }

    public void setPhone(String phone) {
	this.phone = phone;
    }

    public String getPhone() {
	return phone;
    }

    public void setChildname(String childname) {
	this.childname = childname;
    }

    public String getChildname() {
	return childname;
    }

    public void setChildnick(String childnick) {
	this.childnick = childnick;
    }

    public String getChildnick() {
	return childnick;
    }

    public void setChildlogo(String childlogo) {
	this.childlogo = childlogo;
    }

    public String getChildlogo() {
	return childlogo;
    }

    public void setGradename(String gradename) {
	this.gradename = gradename;
    }

    public int getChildsex() {
	return childsex;
    }

    public void setClassname(String classname) {
	this.classname = classname;
    }

    public String getGradename() {
	return gradename;
    }

    public void setSchoolid(String schoolid) {
	this.schoolid = schoolid;
    }

    public String getClassname() {
	return classname;
    }

    public String getSchoolid() {
	return schoolid;
    }

    /**
     * Folds the same sixteen fields as equals, each step multiplying by 31 and adding the field's
     * hash, with null counted as 0; int overflow wraps silently. Every field has a setter, so
     * changing one after the object is stored in a HashSet or used as a HashMap key leaves it
     * under a stale hash.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((cardno == null) ? 0 : cardno.hashCode());
	result = prime * result + ((childid == null) ? 0 : childid.hashCode());
	result = prime * result
		+ ((childlogo == null) ? 0 : childlogo.hashCode());
	result = prime * result
		+ ((childname == null) ? 0 : childname.hashCode());
	result = prime * result
		+ ((childnick == null) ? 0 : childnick.hashCode());
	// The int fields are added directly as their own hash, so childsex 2 adds 2 at this step.
	result = prime * result + childsex;
	result = prime * result
		+ ((classname == null) ? 0 : classname.hashCode());
	result = prime * result
		+ ((familyid == null) ? 0 : familyid.hashCode());
	result = prime * result
		+ ((gradename == null) ? 0 : gradename.hashCode());
	result = prime * result
		+ ((parentid == null) ? 0 : parentid.hashCode());
	result = prime * result
		+ ((parentlogo == null) ? 0 : parentlogo.hashCode());
	result = prime * result
		+ ((parentname == null) ? 0 : parentname.hashCode());
	result = prime * result + parentsex;
	result = prime * result + ((phone == null) ? 0 : phone.hashCode());
	result = prime * result
		+ ((relation == null) ? 0 : relation.hashCode());
	result = prime * result
		+ ((schoolid == null) ? 0 : schoolid.hashCode());
	return result;
    }

    /**
     * Lists every field by name, including cardno and phone.
     */
    @Override
    public String toString() {
	return "FamilyDetails [familyid=" + familyid + ", parentid=" + parentid
		+ ", childid=" + childid + ", parentname=" + parentname
		+ ", parentsex=" + parentsex + ", parentlogo=" + parentlogo
		+ ", relation=" + relation + ", cardno=" + cardno + ", phone="
		+ phone + ", childname=" + childname + ", childnick="
		+ childnick + ", childlogo=" + childlogo + ", childsex="
		+ childsex + ", gradename=" + gradename + ", classname="
		+ classname + ", schoolid=" + schoolid + "]";
    }

}
