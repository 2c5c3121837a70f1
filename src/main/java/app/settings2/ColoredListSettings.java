/*
 * Immutable list settings with a fixed background color, built through a fluent Builder. build
 * passes the builder to the private constructor, which copies visibility, items and expansion
 * through the static readers. Builder defaults are visible, no items (null) and collapsed.
 */
package app.settings2;

import java.util.List;

public class ColoredListSettings implements ListSettings {
	private final boolean visible;
	private final int backgroundColor;
	private final List items;
	private final boolean expanded;

	private ColoredListSettings(Builder builder) {
		visible = Builder.readVisible(builder);
		// The color is a constant here; the builder offers no way to change it.
		backgroundColor = 0xFFFF0000;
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
		// Returns the same list object passed to setItems, so changes to it show through.
		return items;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public static class Builder {
		private final int backgroundColor = 0xFFFF0000;
		private boolean visible = true;
		private List items = null;
		private boolean expanded = false;

		public static boolean readVisible(Builder builder) {
			return builder.visible;
		}

		public static List readItems(Builder builder) {
			return builder.items;
		}

		public static boolean readExpanded(Builder builder) {
			return builder.expanded;
		}

		public ColoredListSettings build() {
			return new ColoredListSettings(this);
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
