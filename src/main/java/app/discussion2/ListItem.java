/*
 * Abstract base for list entries, holding an id, texts, flags and ordering values that its
 * subclasses share. Several accessors read the same field under two names, so setting one changes
 * what the other returns.
 */
package app.discussion2;

import java.io.Serializable;

public abstract class ListItem implements Serializable {

	private int id;
	private String title, label, summary;
	private boolean checked, hidden, pinned, required, expanded;
	private int rank, count;

	/**
	 * position and incrementedIndex are separate values; getIndex reads only the second.
	 */
	private int position, incrementedIndex;
	// "mobileCompatible" of a course step (lecture, exam, poll): whether it opens in the app.
	private boolean mobileCompatible;

	/**
	 * Reads mobileCompatible, the value setMobileCompatible writes.
	 */
	public boolean isMobileSupported() {
		return mobileCompatible;
	}

	public void setMobileCompatible(boolean mobileCompatible) {
		this.mobileCompatible = mobileCompatible;
	}

	public String getLabel() {
		return label;
	}

	public int getId() {
		return id;
	}

	public int getIncrementedIndex() {
		return incrementedIndex;
	}

	public int getPosition() {
		return position;
	}

	public int getCount() {
		return count;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIncrementedIndex(int incrementedIndex) {
		this.incrementedIndex = incrementedIndex;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		String output = new String();
		// getClass() puts the runtime subclass into the text, which tells entries of different
		// kinds apart.
		output += "id:" + id + ", title:" + title + ", incrementedIndex:" + incrementedIndex + " type:" + getClass();
		return output;
	}

	/** "disabledReason": why the step can't be opened yet, empty when it can. */
	public String getBlockMessage() {
		// Reads the label field, the same value getLabel returns and setLabel writes.
		return label;
	}

	/** "completed". */
	public boolean isCompleted() {
		// One field backs this: setRequired, setFinished, isRequired and isCompleted all act on
		// required.
		return isRequired();
	}

	public void setFinished(boolean finished) {
		setRequired(finished);
	}

	/** The step kind: "lecture", "exam", "otj", "event", "poll" or "vignette". */
	public String getType() {
		// Returns the summary field, the same value getSummary returns and setSummary writes.
		return summary;
	}

	/** "orderNumber". */
	public int getIndex() {
		// Same value as getIncrementedIndex.
		return incrementedIndex;
	}
}
