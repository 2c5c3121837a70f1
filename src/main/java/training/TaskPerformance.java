/*
 * Serializable record of one task performance entry: an id, an order id, a creation timestamp held
 * as a long, and a name. Order id and creation date have setters but no getters here, so they are
 * visible only through toString.
 */
package training;

import java.io.Serializable;

public class TaskPerformance implements Serializable {
	@Override
	public String toString() {
		return "STaskPerformance [id=" + id + ", orderId=" + orderId
				+ ", creationDate=" + creationDate + ", name=" + name + "]";
	}
	private int id;
	private int orderId;
	private long creationDate;
	private String name;
	
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	
	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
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
	
	
}
