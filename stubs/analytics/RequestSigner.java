// Stand-in for the signer of the app's analytics requests (the UMA-H header): its key belongs to the
// app's server and can't be had, so there is no instance and requests go unsigned.
package analytics;

public final class RequestSigner
{
    private RequestSigner()
    {
    }

    public static RequestSigner getInstance()
    {
        return null;
    }

    public String sign(String urlPath)
    {
        throw new IllegalStateException("No signing key.");
    }
}
