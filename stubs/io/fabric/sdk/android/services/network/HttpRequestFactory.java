// Stand-in for the crash-reporting request factory: there is no network, so it makes no requests.
package io.fabric.sdk.android.services.network;

public class HttpRequestFactory {
    public HttpRequestFactory() {
    }
}
