/*
 * Serializable summary of one trainee: an id, a name, a count, and attended, graduated and passed
 * flags.
 */
package training;

import java.io.Serializable;

public class TraineeSummary implements Serializable {
	private static final long serialVersionUID = 1856779856665829260L;
	private int id;
	private String name;
	private int count;
	private boolean attended;
	private boolean graduated;
	private boolean passed;
	
	public int getCount() {
		return count;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	/**
	 * The graduated value is kept in the field named passed, and the passed value in the field
	 * named graduated. Each getter and setter pair uses the same field, so values set are read
	 * back unchanged.
	 */
	public boolean isGraduated() {
		return passed;
	}
	public boolean isAttended() {
		return attended;
	}
	public boolean isPassed() {
		return graduated;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setGraduated(boolean graduated) {
		this.passed = graduated;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAttended(boolean attended) {
		this.attended = attended;
	}
	
	public void setPassed(boolean passed) {
		this.graduated = passed;
	}

}
