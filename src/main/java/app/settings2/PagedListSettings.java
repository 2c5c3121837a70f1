/*
 * Immutable list settings with a page limit, built through a fluent Builder whose build call hands
 * itself to the private constructor. Defaults are a limit of 10, visible, null items and
 * collapsed, and later builder calls do not affect an object already built.
 */
package app.settings2;

import java.util.List;

public class PagedListSettings implements ListSettings {
	private final int limit;
	private final boolean visible;
	private final List items;
	private final boolean expanded;

	private PagedListSettings(Builder builder) {
		limit = Builder.readLimit(builder);
		visible = Builder.readVisible(builder);
		items = Builder.readItems(builder);
		expanded = Builder.readExpanded(builder);
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public List getItems() {
		// The list passed to setItems, returned as the same object.
		return items;
	}

	public int getLimit() {
		return limit;
	}

	public static class Builder {
		private int limit = 10;
		private boolean visible = true;
		private List items = null;
		private boolean expanded = false;

		public static int readLimit(Builder builder) {
			return builder.limit;
		}

		public static boolean readVisible(Builder builder) {
			return builder.visible;
		}

		public static List readItems(Builder builder) {
			return builder.items;
		}

		public static boolean readExpanded(Builder builder) {
			return builder.expanded;
		}

		/**
		 * Any int is accepted, including zero or negatives; no range is checked here.
		 */
		public Builder setLimit(int limit) {
			this.limit = limit;


			return this;
		}

		public PagedListSettings build() {
			return new PagedListSettings(this);
		}

		public Builder setExpanded(boolean expanded) {
			this.expanded = expanded;


			return this;
		}

		public Builder setItems(List items) {
			this.items = items;


			return this;
		}

		public Builder setVisible(boolean visible) {
			this.visible = visible;


			return this;
		}
	}
}
