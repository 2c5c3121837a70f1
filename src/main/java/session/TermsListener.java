package session;

/**
 * Interface that enables a class to receive terms accept events.
 */
public interface TermsListener {
    /**
     * TermsAcceptTask always passes zero for both arguments.
     */
    void onTermsAccepted(int returnCode, int redirectionPath);

    /**
     * Called when the accept request returns a null response.
     */
    void onTermsError();
}
