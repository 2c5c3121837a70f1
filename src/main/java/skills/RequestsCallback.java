/*
 * Hooks for the start, the cancellation and the loaded page of a request search.
 */
package skills;

public interface RequestsCallback {
    public void onCancel();
    public void onLoadStarted();
    public void onRequestsLoaded(SkillRequestPage page);
}
