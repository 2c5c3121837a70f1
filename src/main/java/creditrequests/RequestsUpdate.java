package creditrequests;

import java.util.List;

/**
 * One page of a member's credit requests. reset says the server has more after this page, so
 * the screen asks for the next one before it shows the lists.
 */
public class RequestsUpdate {
    private final List<CreditRequest> requests;
    private final boolean reset;

    public RequestsUpdate(List<CreditRequest> requests, boolean reset) {
        this.requests = requests;
        this.reset = reset;
    }

    public List<CreditRequest> getRequests() {
        return requests;
    }

    public boolean isReset() {
        return reset;
    }
}
