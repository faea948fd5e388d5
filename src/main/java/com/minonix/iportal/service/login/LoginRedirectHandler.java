/*
 * Hooks into the HTTP client's redirect handling. isRedirectRequested follows redirects only when
 * the constructor enabled them. getLocationURI passes ordinary locations through. For a sign-on
 * location it probes the sign-on page with the stored cookies, signs in again once if that fails,
 * probes again, and falls back to the sign-on location itself if neither probe succeeds.
 */
package com.minonix.iportal.service.login;

import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.params.HttpClientParams;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultRedirectHandler;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URI;

/**
 * Redirect handler of the shared HTTP client. A request the server sends to the single sign-on
 * page (a url of Urls.URL_IDS_LOGIN) is led past it: with a valid session the sign-on server's
 * own answer is followed; without one, the stored user signs in again (LoginService) first.
 */
public class LoginRedirectHandler extends DefaultRedirectHandler {

    private final boolean enableRedirects;

    public LoginRedirectHandler(boolean enableRedirects) {
        this.enableRedirects = enableRedirects;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        // With false, no redirect is followed and the 3xx response goes back to the caller as is.
        return enableRedirects && super.isRedirectRequested(response, context);
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        URI location = super.getLocationURI(response, context);
        if (!LoginService.getInstance().isLoginUrl(location.toString())) {
            return location;
        }
        URI target = checkCookie(location);
        // At most one sign-in attempt per redirect; only the success code leads to the second
        // probe.
        if (target == null && LoginService.ACCOUNT_SUCCESS_CODE.equals(
                LoginService.getInstance().tryLoginWithSerial(true))) {
            target = checkCookie(location);
        }
        // When both probes fail, the sign-on location is returned unchanged.
        return target != null ? target : location;
    }

    /**
     * Asks the sign-on page with the client's cookies whether the session is valid. It is when the
     * page redirects away from sign-on; that location is returned. Null means the user has to
     * sign in. Blocks, so it must not run on the main thread.
     */
    public static URI checkCookie(URI loginUri) {
        // A fresh client with redirects turned off sends the shared client's cookies. The probe
        // therefore neither passes through this handler nor follows the redirect itself.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            client.setCookieStore(SeuHttpClient.getClient().cookieStore());
            HttpGet get = new HttpGet(loginUri);
            HttpClientParams.setRedirecting(get.getParams(), false);
            get.addHeader("User-Agent", SeuHttpClient.USER_AGENT);
            HttpResponse response = client.execute(get);
            int status = response.getStatusLine().getStatusCode();
            Header location = response.getFirstHeader("Location");
            if (response.getEntity() != null) {
                // The body is read and discarded, since only the status and the Location header
                // matter.
                EntityUtils.consume(response.getEntity());
            }
            if (status >= 300 && status < 400 && location != null) {
                // A relative Location is resolved against the sign-on url, so a bare path stays on
                // the same host.
                URI target = loginUri.resolve(location.getValue());
                // A redirect that stays on sign-on means there is no valid session, and the method
                // goes on to return null.
                if (!LoginService.getInstance().isLoginUrl(target.toString())) {
                    return target;
                }
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        } finally {
            // Runs in every case, because each probe builds its own client.
            client.getConnectionManager().shutdown();
        }
        return null;
    }
}
