/*
 * Serializable outcome of a poll call: a success flag, a numeric code, a total and a message, all
 * filled through setters with no parsing of its own.
 */
package core.schoox.polls2;

import java.io.Serializable;

public class PollResult implements Serializable
{
	private boolean success;
	private int code, total;
	private String message;


	public String getMessage()
	{
		return this.message;
	}
	public int getTotal()
	{
		return this.total;
	}
	public int getCode()
	{
		return this.code;
	}
	public boolean isSuccess()
	{
		return this.success;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public void setCode(int code)
	{
		this.code = code;
	}
}
