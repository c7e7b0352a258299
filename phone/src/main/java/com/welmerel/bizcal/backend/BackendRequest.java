package com.welmerel.bizcal.backend;

/**
 * Base of the requests of the Backend client: an AbstractGoogleJsonClientRequest on the Backend
 * whose set() stays chainable in the concrete request classes.
 *
 * @param <T> type of the response
 */
@SuppressWarnings("javadoc")
public abstract class BackendRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Backend client
   * @param method HTTP method
   * @param uriTemplate URI template of the path relative to the service path
   * @param content JSON body or null for none
   * @param responseClass class of the response
   */
  public BackendRequest(Backend client, String method, String uriTemplate, Object content, Class<T> responseClass) {
    super(client, method, uriTemplate, content, responseClass);
  }

  @Override
  public final Backend getAbstractGoogleClient() {
    return (Backend) super.getAbstractGoogleClient();
  }

  @Override
  public BackendRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (BackendRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public BackendRequest<T> setRequestHeaders(com.google.api.client.http.HttpHeaders headers) {
    return (BackendRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public BackendRequest<T> set(String parameterName, Object value) {
    return (BackendRequest<T>) super.set(parameterName, value);
  }
}
