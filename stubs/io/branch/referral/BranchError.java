// Stand-in for Branch's BranchError: why a link could not be made (the stand-in server's answer or
// the failure of the request to it).
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
