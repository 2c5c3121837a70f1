/*
 * List settings holding only items and expanded state, built through a Builder or by passing one
 * to the public constructor.
 */
package app.settings2;

import java.util.List;

public class SimpleListSettings implements ListSettings {
	private final List items;
	private final boolean expanded;

	public SimpleListSettings(Builder builder) {
		items = Builder.readItems(builder);
		expanded = Builder.readExpanded(builder);
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public boolean isVisible() {
		// Always reports hidden; there is no visibility setting to change this.
		return false;
	}

	@Override
	public List getItems() {
		return items;
	}

	public static class Builder {
		private List items = null;
		/**
		 * Defaults: no items (null) and collapsed.
		 */
		private boolean expanded = false;

		public static List readItems(Builder builder) {
			return builder.items;
		}

		public static boolean readExpanded(Builder builder) {
			return builder.expanded;
		}

		public SimpleListSettings build() {
			return new SimpleListSettings(this);
		}

		/**
		 * Returns the builder so calls can be chained before build.
		 */
		public Builder setExpanded(boolean expanded) {
			this.expanded = expanded;


			return this;
		}

		public Builder setItems(List items) {
			this.items = items;


			return this;
		}
	}
}
