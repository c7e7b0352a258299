package com.welmerel.bizcal.backend;

import com.google.api.client.util.Key;

/**
 * Service definition for Backend (v1).
 */
@SuppressWarnings("javadoc")
public class Backend extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  static {
    // Runs once when the class loads and throws IllegalStateException unless google-api-client is
    // major version 1 with minor version 15 or higher, so a mismatched library fails at first use.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION.intValue() == 1 &&
        com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION.intValue() >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.19.1 of the BizCal API library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://app-backend-debug.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "backend/v1/";

  /**
   * @param builder builder
   */
  Backend(Builder builder) {
    super(builder);
  }

  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    // Only delegates. Setup added here would apply to every request, because each accessor calls
    // initialize.
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for creating requests from the Entity collection.
   *
   * <p>The typical use is:</p>
   * <pre>
   *   {@code Backend backend = new Backend.Builder(...).build();}
   *   {@code Backend.Entity.List request = backend.entity().list(parameters ...)}
   * </pre>
   *
   * @return the resource collection
   */
  public Entity entity() {
    // Entity holds no state of its own, so a new instance per call is cheap.
    return new Entity();
  }

  /**
   * The "entity" collection of methods.
   */
  public class Entity {

    /**
     * Create a request for the method "entity.list".
     *
     * This request holds the parameters needed by the backend server.  After setting any optional
     * parameters, call the {@link Backend.Entity.List#execute()} method to invoke the remote
     * operation. The returned request is already initialized.
     *
     * @return the request
     */
    public List list(java.lang.Long updatedMin) throws java.io.IOException {
      List result = new List(updatedMin);
      // Must run before the request is returned so the client's request initializer, such as the
      // credential, is applied. The constructor alone leaves the request uninitialized.
      initialize(result);
      return result;
    }

    public class List extends BackendRequest<com.welmerel.bizcal.backend.model.ItemCollection> {

      private static final String REST_PATH = "entity/list";

      /**
       * Create a request for the method "entity.list".
       *
       * This request holds the parameters needed by the backend server.  After setting any
       * optional parameters, call the {@link Backend.Entity.List#execute()} method to invoke the
       * remote operation. <p> {@link
       * Backend.Entity.List#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       */
      protected List(java.lang.Long updatedMin) {
        // GET with no body. updatedMin goes out as a query parameter through its @Key field.
        super(Backend.this, "GET", REST_PATH, null, com.welmerel.bizcal.backend.model.ItemCollection.class);
        // A null updatedMin throws NullPointerException here, so a list request can never be built
        // without it.
        this.updatedMin = com.google.api.client.util.Preconditions.checkNotNull(updatedMin, "Required parameter updatedMin must be specified.");
      }

      @Override
      public List set(String parameterName, Object value) {
        // The cast keeps set() chainable as a List request.
        return (List) super.set(parameterName, value);
      }

      /**
       * The field name is the query parameter name, so renaming it changes what the server
       * receives.
       */
      @Key
      private java.lang.Long updatedMin;

    }

    /**
     * Create a request for the method "entity.put".
     *
     * This request holds the parameters needed by the backend server.  After setting any optional
     * parameters, call the {@link Backend.Entity.Put#execute()} method to invoke the remote
     * operation. The returned request is already initialized.
     *
     * @param content the {@link com.welmerel.bizcal.backend.model.Item}
     * @return the request
     */
    public Put put(com.welmerel.bizcal.backend.model.Item content) throws java.io.IOException {
      Put result = new Put(content);
      initialize(result);
      return result;
    }

    public class Put extends BackendRequest<Void> {

      private static final String REST_PATH = "entity/put";

      /**
       * Create a request for the method "entity.put".
       *
       * This request holds the parameters needed by the backend server.  After setting any
       * optional parameters, call the {@link Backend.Entity.Put#execute()} method to invoke the
       * remote operation. <p> {@link
       * Backend.Entity.Put#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.welmerel.bizcal.backend.model.Item}
       */
      protected Put(com.welmerel.bizcal.backend.model.Item content) {
        // POST with the Item serialized as the JSON body. Void.class means no response model is
        // parsed.
        super(Backend.this, "POST", REST_PATH, content, Void.class);
      }

      @Override
      public Put set(String parameterName, Object value) {
        return (Put) super.set(parameterName, value);
      }

      /**
       * Optional query parameter. It stays unset unless setGcmId is called before execute().
       */
      @Key
      private String gcmId;

      /**
       * Returns this so it can be chained between put() and execute().
       */
      public Put setGcmId(String gcmId) {
        this.gcmId = gcmId;
        return this;
      }

    }

  }
  /**
   * An accessor for creating requests from the User collection.
   *
   * <p>The typical use is:</p>
   * <pre>
   *   {@code Backend backend = new Backend.Builder(...).build();}
   *   {@code Backend.User.Insert request = backend.user().insert(parameters ...)}
   * </pre>
   *
   * @return the resource collection
   */
  public User user() {
    return new User();
  }

  /**
   * The "user" collection of methods.
   */
  public class User {

    /**
     * Create a request for the method "user.insert".
     *
     * This request holds the parameters needed by the backend server.  After setting any optional
     * parameters, call the {@link Backend.User.Insert#execute()} method to invoke the remote
     * operation. The returned request is already initialized.
     *
     * @return the request
     */
    public Insert insert(String gcmId) throws java.io.IOException {
      Insert result = new Insert(gcmId);
      initialize(result);
      return result;
    }

    public class Insert extends BackendRequest<com.welmerel.bizcal.backend.model.AppUser> {

      private static final String REST_PATH = "user/insert";

      /**
       * Create a request for the method "user.insert".
       *
       * This request holds the parameters needed by the backend server.  After setting any
       * optional parameters, call the {@link Backend.User.Insert#execute()} method to invoke the
       * remote operation. <p> {@link
       * Backend.User.Insert#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       */
      protected Insert(String gcmId) {
        // POST without a body. gcmId is sent only as a query parameter.
        super(Backend.this, "POST", REST_PATH, null, com.welmerel.bizcal.backend.model.AppUser.class);
        // A null gcmId throws NullPointerException, so insert always carries an id.
        this.gcmId = com.google.api.client.util.Preconditions.checkNotNull(gcmId, "Required parameter gcmId must be specified.");
      }

      @Override
      public Insert set(String parameterName, Object value) {
        return (Insert) super.set(parameterName, value);
      }

      @Key
      private String gcmId;

    }

  }

  /**
   * Builder for {@link Backend}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The final false turns off the legacy data wrapper, so request and response JSON is plain
      // and not wrapped in a "data" envelope.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link Backend}. */
    @Override
    public Backend build() {
      // Uses whatever root URL and service path were set on this builder before build().
      return new Backend(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // The cast keeps setter chains typed as this Builder.
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }
  }
}
