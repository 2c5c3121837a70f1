/*
 * Serializable bean for one training task: identifiers, name, title and description, trainer and
 * trainee dates, a performance entry with a list of performance items, the assigned user, and
 * status and workflow flags. The setters and getters only store and return values. toString prints
 * the identity, date, trainer, comment and user fields.
 */
package training;

import java.io.Serializable;
import java.util.ArrayList;

import session.UserProfile;

public class TrainingTask implements Serializable {
	
	private int id;
	private int trainingId;
	private String name;
	private int orderId;
	/**
	 * The creation and review dates default to zero; the trainer and trainee dates are doubles,
	 * unlike the long creation date.
	 */
	private long creationDate=0;
	private double trainerDate=0.0;
	private double traineeDate=0.0;
	private TaskPerformance performance;
	private int trainerId;
	private String trainerName;
	private String comment;
	private UserProfile user;
	private boolean editable;
	/**
	 * A raw list; the getter hands it out typed as a list of TaskPerformance without checking its
	 * contents.
	 */
	private ArrayList items;
	/**
	 * Title and name are separate fields, each set and read on its own.
	 */
	private String title;
	private String description;
	private boolean reviewed;
	private float weight;
	private int position;
	/**
	 * Status is a plain int with no range check here.
	 */
	private int status;
	private boolean published;
	private boolean archived;
	private boolean trainerFinished;
    private boolean done;
    private boolean approved;
	
	public void setWeightDouble(double weight){
	}
	
	public void setReviewed(boolean reviewed){
		this.reviewed = reviewed;
	}
	
	public void setTrainerFinished(boolean trainerFinished){
		this.trainerFinished = trainerFinished;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setEditable(boolean editable){
		this.editable = editable;
	}
	
	public void setPerformance(TaskPerformance performance) {
		this.performance = performance;
	}
	
	/**
	 * Stores the caller's list reference as given, without copying it.
	 */
	public void setItems(ArrayList items){
		this.items = items;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTraineeDate(double traineeDate) {
		this.traineeDate = traineeDate;
	}
	
	public void setPublished(boolean published){
		this.published = published;
	}

	public void setTrainerDate(double trainerDate) {
		this.trainerDate = trainerDate;
	}

	public void setTrainerId(int trainerId) {
		this.trainerId = trainerId;
	}

	public void setTrainerName(String trainerName) {
		this.trainerName = trainerName;
	}

	public void setTrainingId(int trainingId) {
		this.trainingId = trainingId;
	}
	
	public void setStatus(int status){
		this.status = status;
	}

	public void setUser(UserProfile user) {
		this.user = user;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getTitle(){
		return title;
	}

	public String getComment() {
		return comment;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public TaskPerformance getPerformance() {
		return performance;
	}
	
	/**
	 * Returns the same list passed to setItems, or null if none was set.
	 */
	public ArrayList<TaskPerformance> getItems(){
		return items;
	}

	public int getPosition() {
		return position;
	}
	
	/**
	 * Returns 0.0 until setTraineeDate is called.
	 */
	public double getTraineeDate() {
		return traineeDate;
	}

	public double getTrainerDate() {
		return trainerDate;
	}

	public String getTrainerName() {
		return trainerName;
	}

	public int getTrainingId() {
		return trainingId;
	}
	
	public int getStatus(){
		return status;
	}
	
	
	/**
	 * The trainer-finished, done and approved flags are independent; setting one does not change
	 * the others.
	 */
	public boolean isTrainerFinished(){
		return trainerFinished;
	}
	
	public boolean isDone(){
		return done;
	}
	
	public boolean isApproved(){
		return approved;
	}
	
	
	public void setArchived(boolean archived){
		this.archived = archived;
	}
	public void setDescription(String description){
		this.description = description;
	}
	
	/**
	 * Prints only part of the state; the flags, items, title, description, weight and status are
	 * left out.
	 */
	@Override
	public String toString() {
		return "STask [id=" + id + ", trainingId=" + trainingId + ", name="
				+ name + ", orderId=" + orderId + ", creationDate="
				+ creationDate + ", trainerDate=" + trainerDate
				+ ", traineeDate=" + traineeDate + ", performance="
				+ performance + ", trainerId=" + trainerId + ", trainerName="
				+ trainerName + ", comment=" + comment + ", user="
				+ user + "]";
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setWeight(float weight) {
		this.weight = weight;
	}


	public void setDone(boolean done) {
		this.done = done;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	public void setApproved(boolean approved) {
		this.approved = approved;
	}
	
}
