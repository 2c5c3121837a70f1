/*
 * Serializable record of one training item: a long id, name, description, code, a double score,
 * separate trainee and trainer evaluations, and five status flags. Values are only stored and
 * returned; no accessor derives or cross-checks them.
 */
package training;

import java.io.Serializable;

public class TrainingRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String description;
	private double score;
	/**
	 * The two evaluations are held by reference and can be set independently or left null.
	 */
	private Evaluation traineeEvaluation;
	private Evaluation trainerEvaluation;
	private String code;
	
	/**
	 * Visible, locked, active, completed and enabled are separate booleans, all false by default;
	 * no method links one to another, so any combination can be stored.
	 */
	private boolean visible;
	private boolean locked;
	private boolean active;
	private boolean completed;
	private boolean enabled;
	
	public void setId(long id) {
		this.id = id;
	}
	public Evaluation getTrainerEvaluation() {
		return trainerEvaluation;
	}
	public Evaluation getTraineeEvaluation() {
		return traineeEvaluation;
	}
	/**
	 * The score is returned exactly as set, with no range applied.
	 */
	public double getScore() {
		return score;
	}
	public String getDescription() {
		return description;
	}
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
	public long getId() {
		return id;
	}
	public boolean isCompleted() {
		return completed;
	}
	public boolean isVisible() {
		return visible;
	}
	public boolean isLocked() {
		return locked;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isActive() {
		return active;
	}
	
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public void setTrainerEvaluation(Evaluation trainerEvaluation) {
		this.trainerEvaluation = trainerEvaluation;
	}
	public void setTraineeEvaluation(Evaluation traineeEvaluation) {
		this.traineeEvaluation = traineeEvaluation;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
}
