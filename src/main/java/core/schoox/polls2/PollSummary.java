/*
 * Serializable summary of one poll, with permissions, completion state and counts. fromJson fills
 * only eight fields: id, title, description, completed, numOfQuestions, canViewStats, openEnded
 * and canTakePoll. The creator, questions, settings, the two participant counts and canViewAnswers
 * stay at their Java defaults until callers set them.
 */
package core.schoox.polls2;

import core.schoox.polls.PollAnswerList;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.discussion2.SyncResponse;

public class PollSummary implements Serializable
{
	private long id;
	private String title;
	private PollAnswerList creator;
	/**
	 * Declared as a list of PollListResult pages, but setQuestions takes a raw list, so the
	 * element type is not checked when the list is stored.
	 */
	private ArrayList<PollListResult> questions;
	/**
	 * participantCount has both a getter and a setter; totalParticipants is filled only through
	 * setTotalParticipants.
	 */
	private int participantCount;
	private int numOfQuestions;
	private boolean completed;
	private boolean canTakePoll;
	private boolean canViewStats;
	private boolean canViewAnswers;
	private SyncResponse settings;
	private String description;
	private boolean openEnded;
	private int totalParticipants;

	public static PollSummary fromJson(JSONObject jplus)
	{
		// A null input gives null rather than an empty summary, so callers must check the result.
		if (jplus == null)
			return null;
		PollSummary pollSummary = new PollSummary();
		// A missing id becomes -1, and so does a missing question count below; missing text fields
		// become empty strings and missing flags become false.
		pollSummary.setId(jplus.optLong("id", -1));
		pollSummary.setTitle(jplus.optString("title", ""));
		pollSummary.setDescription(jplus.optString("description", ""));
		pollSummary.setCompleted(jplus.optBoolean("completed", false));
		pollSummary.setNumOfQuestions(jplus.optInt("numOfQuestions", -1));
		pollSummary.setCanViewStats(jplus.optBoolean("canViewStats", false));
		// The flag is read from the key "isOpenEnded" but stored as openEnded.
		pollSummary.setOpenEnded(jplus.optBoolean("isOpenEnded", false));
		pollSummary.setCanTakePoll(jplus.optBoolean("canTakePoll", false));

		return pollSummary;

	}

	public void setNumOfQuestions(int numOfQuestions)
	{
		this.numOfQuestions = numOfQuestions;
	}

	public void setCanViewStats(boolean canViewStats)
	{
		this.canViewStats = canViewStats;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setTotalParticipants(int parts)
	{
		this.totalParticipants = parts;
	}

	public SyncResponse getSettings()
	{
		return this.settings;
	}
	public String getDescription()
	{
		return this.description;
	}
	public int getParticipantCount()
	{
		return this.participantCount;
	}
	public PollAnswerList getCreator()
	{
		return this.creator;
	}
	public long getId()
	{
		return this.id;
	}
	public ArrayList<PollListResult> getQuestions()
	{
		return this.questions;
	}

	public int getNumOfQuestions()
	{
		return this.numOfQuestions;
	}

	public String getTitle()
	{
		return this.title;
	}

	public boolean isCanTakePoll()
	{
		return this.canTakePoll;
	}

	public boolean isCompleted()
	{
		return this.completed;
	}

	public boolean isCanViewAnswers()
	{
		return this.canViewAnswers;
	}

	public boolean isCanViewStats()
	{
		return canViewStats;
	}


	public void setCanTakePoll(boolean canTakePoll) {
		this.canTakePoll = canTakePoll;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	public void setSettings(SyncResponse settings)
	{
		this.settings = settings;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setCanViewAnswers(boolean canViewAnswers)
	{
		this.canViewAnswers = canViewAnswers;
	}

	public void setParticipantCount(int participantCount)
	{
		this.participantCount = participantCount;
	}

	public void setCreator(PollAnswerList creator) {
		this.creator = creator;
	}

	public void setOpenEnded(boolean openended) {
		this.openEnded = openended;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setQuestions(ArrayList questions) {
		this.questions = questions;
	}
}
