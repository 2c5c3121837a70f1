package app.resources2;

/**
 * Data-binding field ids (what a generated BR class holds): _all (and its other spelling all)
 * means every property of the bound object changed; each named property has its own id.
 */
public abstract class BindingIds {
    public static final int _all = 0;
    public static final int all = _all;
    public static final int creditRequest = 1;
    public static final int dataField = 2;
    public static final int goalCard = 3;
    public static final int goalViewModel = 4;
    public static final int item = 5;
    public static final int receiver = 6;
    public static final int savingState = 7;
    public static final int settings = 8;
    public static final int viewModel = 9;
    public static final int vignette = 10;
}
