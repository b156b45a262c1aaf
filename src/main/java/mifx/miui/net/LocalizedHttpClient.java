/*
 * Wraps an HttpClient so that every request gets an Accept-Language header, taken from the JVM
 * default locale, before it goes to the wrapped client. All eight execute overloads follow the
 * same steps: add the header, then delegate with the same arguments. getParams and
 * getConnectionManager return the delegate's objects, so changes made through them affect the
 * wrapped client directly.
 */
package mifx.miui.net;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class LocalizedHttpClient implements HttpClient {
	private HttpClient delegate;

	/**
	 * The constructor is private, so create is the only way to build an instance in this code.
	 */
	private LocalizedHttpClient(HttpClient httpClient) {
		this.delegate = httpClient;
	}

	public static LocalizedHttpClient create() {
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		// The user agent is set once on the delegate's parameters, when the client is created.
		HttpProtocolParams.setUserAgent(defaultHttpClient.getParams(), CloudClient.getUserAgent());
		return new LocalizedHttpClient(defaultHttpClient);
	}

	@Override
	public HttpParams getParams() {
		return this.delegate.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return this.delegate.getConnectionManager();
	}

	@Override
	public HttpResponse execute(HttpUriRequest httpUriRequest) throws IOException {
		// The header is added to the caller's request object itself, so the caller sees the change
		// after execute returns.
		addLocaleHeader(httpUriRequest);
		return this.delegate.execute(httpUriRequest);
	}

	@Override
	public HttpResponse execute(HttpUriRequest httpUriRequest, HttpContext httpContext) throws IOException {
		addLocaleHeader(httpUriRequest);
		return this.delegate.execute(httpUriRequest, httpContext);
	}

	@Override
	public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest) throws IOException {
		addLocaleHeader(httpRequest);
		return this.delegate.execute(httpHost, httpRequest);
	}

	@Override
	public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest, HttpContext context) throws IOException {
		addLocaleHeader(httpRequest);
		return this.delegate.execute(httpHost, httpRequest, context);
	}

	@Override
	public <T> T execute(HttpUriRequest httpUriRequest, ResponseHandler<? extends T> responseHandler) throws IOException {
		addLocaleHeader(httpUriRequest);
		return this.delegate.execute(httpUriRequest, responseHandler);
	}

	@Override
	public <T> T execute(HttpUriRequest httpUriRequest, ResponseHandler<? extends T> responseHandler, HttpContext httpContext) throws IOException {
		addLocaleHeader(httpUriRequest);
		return this.delegate.execute(httpUriRequest, responseHandler, httpContext);
	}

	@Override
	public <T> T execute(HttpHost httpHost, HttpRequest httpRequest, ResponseHandler<? extends T> responseHandler) throws IOException {
		addLocaleHeader(httpRequest);
		return this.delegate.execute(httpHost, httpRequest, responseHandler);
	}

	@Override
	public <T> T execute(HttpHost httpHost, HttpRequest httpRequest, ResponseHandler<? extends T> responseHandler, HttpContext httpContext) throws IOException {
		addLocaleHeader(httpRequest);
		return this.delegate.execute(httpHost, httpRequest, responseHandler, httpContext);
	}

	private void addLocaleHeader(HttpRequest httpRequest) {
		// addHeader appends rather than replaces, so running the same request object twice leaves
		// two Accept-Language headers. Locale.toString uses an underscore form such as "en_US".
		httpRequest.addHeader("Accept-Language", Locale.getDefault().toString());
	}
}
