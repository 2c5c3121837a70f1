/*
 * Carries one parsed page of notifications: a raw items list that starts empty, and a hasMore flag
 * that has a setter but no getter.
 */
package notifications;

import java.util.ArrayList;

public class NotificationsResponse {

	private ArrayList items = new ArrayList();
	private boolean hasMore;

	public ArrayList getItems() {
		return items;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

}
