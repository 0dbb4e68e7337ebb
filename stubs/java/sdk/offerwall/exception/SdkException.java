// Stand-in for the offerwall SDK (SdkException): the offerwall could not start.
package sdk.offerwall.exception;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
