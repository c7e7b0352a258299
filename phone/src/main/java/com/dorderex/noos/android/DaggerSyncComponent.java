/*
 * Wires the Google, Microsoft and CalDav sync object graphs. A builder collects a Context, a Pair
 * of content provider clients, a User and a Kotlin Lazy of an HTTP client. It then constructs a
 * component that links a Provider for every database wrapper, HTTP API and sync step. Construction
 * only connects providers; no object is built until some provider's get() runs. Providers wrapped
 * in DoubleCheck yield one shared instance per component, and the rest build a new object on every
 * get(). The only entry point is orchestrator(), which passes each top-level sync graph to the
 * Orchestrator as a lazy value, so a backend's objects are created only when it is read.
 */
package com.dorderex.noos.android;

import android.content.Context;

import com.dorderex.noos.android.caldav.api.CalDavApiModule_ProvideCalendarsApiFactory;
import com.dorderex.noos.android.caldav.api.CalDavApiModule_ProvideEventApiFactory;
import com.dorderex.noos.android.caldav.api.CalDavApiModule_ProvideJacksonConverterFactoryFactory;
import com.dorderex.noos.android.caldav.api.CalDavApiModule_ProvideRetrofitWithJacksonFactory;
import com.dorderex.noos.android.caldav.api.CalDavApiModule_ProvideTaskApiFactory;
import com.dorderex.noos.android.caldav.api.CalDavApiModule_ProvideTaskListsApiFactory;
import com.dorderex.noos.android.caldav.api.CalDavApiModule_ProvideWstxInputFactoryFactory;
import com.dorderex.noos.android.caldav.api.CalDavApiModule_ProvideWstxOutputFactoryFactory;
import com.dorderex.noos.android.caldav.api.CalDavApiModule_ProvideXmlFactoryFactory;
import com.dorderex.noos.android.db.LocalIdCache_Factory;
import com.dorderex.noos.android.db.RealAndroidAttachmentDb_Factory;
import com.dorderex.noos.android.db.RealAndroidAttendeeDb_Factory;
import com.dorderex.noos.android.db.RealAndroidCalendarDb_Factory;
import com.dorderex.noos.android.db.RealAndroidColorDb_Factory;
import com.dorderex.noos.android.db.RealAndroidEventCategoryDb_Factory;
import com.dorderex.noos.android.db.RealAndroidEventDb_Factory;
import com.dorderex.noos.android.db.RealAndroidReminderDb_Factory;
import com.dorderex.noos.android.db.RealAndroidSyncStateDb_Factory;
import com.dorderex.noos.android.db.other.RealAndroidCategoryDb_Factory;
import com.dorderex.noos.android.db.other.RealAndroidSharedUsersDb_Factory;
import com.dorderex.noos.android.db.tasks.RealAndroidTaskCategoryDb_Factory;
import com.dorderex.noos.android.db.tasks.RealAndroidTaskDb_Factory;
import com.dorderex.noos.android.db.tasks.RealAndroidTaskListDb_Factory;
import com.dorderex.noos.android.google.api.GoogleApiModule_ProvideCalendarListApiFactory;
import com.dorderex.noos.android.google.api.GoogleApiModule_ProvideCalendarsApiFactory;
import com.dorderex.noos.android.google.api.GoogleApiModule_ProvideColorsApiFactory;
import com.dorderex.noos.android.google.api.GoogleApiModule_ProvideEventsApiFactory;
import com.dorderex.noos.android.google.api.GoogleApiModule_ProvideRetrofitWithMoshiFactory;
import com.dorderex.noos.android.google.api.GoogleApiModule_ProvideTaskListsApiFactory;
import com.dorderex.noos.android.google.api.GoogleApiModule_ProvideTaskRetrofitFactory;
import com.dorderex.noos.android.google.api.GoogleApiModule_ProvideTasksApiFactory;
import com.dorderex.noos.android.google.db.CalendarDbForAndroid_Factory;
import com.dorderex.noos.android.google.db.ColorDbForAndroid_Factory;
import com.dorderex.noos.android.google.db.EventDbForAndroid_Factory;
import com.dorderex.noos.android.google.db.SyncStateDbForAndroid_Factory;
import com.dorderex.noos.android.google.db.TaskDbForAndroid_Factory;
import com.dorderex.noos.android.google.db.TaskListDbForAndroid_Factory;
import com.dorderex.noos.android.google.db.TaskPositionDbForAndroid_Factory;
import com.dorderex.noos.android.google.model.GoogleModelModule_ProvideModelJsonAdapterFactory;
import com.dorderex.noos.android.microsoft.api.MicrosoftApiModule_ProvideCalendarsApiFactory;
import com.dorderex.noos.android.microsoft.api.MicrosoftApiModule_ProvideCategoriesApiFactory;
import com.dorderex.noos.android.microsoft.api.MicrosoftApiModule_ProvideEventsApiFactory;
import com.dorderex.noos.android.microsoft.api.MicrosoftApiModule_ProvideRetrofitWithMoshiFactory;
import com.dorderex.noos.android.microsoft.api.MicrosoftApiModule_ProvideToDoTaskListsApiFactory;
import com.dorderex.noos.android.microsoft.api.MicrosoftApiModule_ProvideToDoTasksApiFactory;
import com.dorderex.noos.android.microsoft.db.CategoryDbForAndroid_Factory;
import com.dorderex.noos.android.microsoft.db.EventAttachmentDbForAndroid_Factory;
import com.dorderex.noos.android.microsoft.db.SharedUserDbForAndroid_Factory;
import com.dorderex.noos.android.microsoft.db.ToDoTaskAttachmentDbForAndroid_Factory;
import com.dorderex.noos.android.microsoft.db.ToDoTaskDbForAndroid_Factory;
import com.dorderex.noos.android.microsoft.db.ToDoTaskListDbForAndroid_Factory;
import com.dorderex.noos.android.microsoft.model.MicrosoftModelModule_ProvideModelJsonAdapterFactory;
import com.dorderex.noos.auth.TokenManager;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.caldav.logic.CalDavCalendarSync_Factory;
import com.dorderex.noos.caldav.logic.CalDavTaskSync_Factory;
import com.dorderex.noos.google.logic.CalendarDownloader_Factory;
import com.dorderex.noos.google.logic.CalendarUploader_Factory;
import com.dorderex.noos.google.logic.ColorDownloader_Factory;
import com.dorderex.noos.google.logic.EventDownloader_Factory;
import com.dorderex.noos.google.logic.EventSync_Factory;
import com.dorderex.noos.google.logic.EventUploader_Factory;
import com.dorderex.noos.google.logic.GoogleCalendarSync_Factory;
import com.dorderex.noos.google.logic.GoogleTaskListSync_Factory;
import com.dorderex.noos.google.logic.TaskDownloader_Factory;
import com.dorderex.noos.google.logic.TaskListDownloader_Factory;
import com.dorderex.noos.google.logic.TaskListUploader_Factory;
import com.dorderex.noos.google.logic.TaskPositionUploader_Factory;
import com.dorderex.noos.google.logic.TaskSync_Factory;
import com.dorderex.noos.google.logic.TaskUploader_Factory;
import com.dorderex.noos.microsoft.api.ColorsApiDefaults_Factory;
import com.dorderex.noos.microsoft.logic.CategoryDownloader_Factory;
import com.dorderex.noos.microsoft.logic.CategoryUploader_Factory;
import com.dorderex.noos.microsoft.logic.MicrosoftCalendarSync_Factory;
import com.dorderex.noos.microsoft.logic.MicrosoftToDoSync_Factory;
import com.dorderex.noos.microsoft.logic.SharedUserSync_Factory;
import com.dorderex.noos.microsoft.logic.ToDoTaskDownloader_Factory;
import com.dorderex.noos.microsoft.logic.ToDoTaskListDownloader_Factory;
import com.dorderex.noos.microsoft.logic.ToDoTaskListUploader_Factory;
import com.dorderex.noos.microsoft.logic.ToDoTaskSync_Factory;
import com.dorderex.noos.microsoft.logic.ToDoTaskUploader_Factory;
import com.dorderex.noos.orchestrator.Orchestrator;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.SetFactory;

import javax.inject.Provider;

import kotlin.Lazy;
import kotlin.Pair;

/**
 * Every provider field and the Pair and Lazy inputs use raw types, so these suppressions silence
 * the raw and unchecked warnings that this causes throughout the class.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerSyncComponent {
  // Each call returns a new, empty Builder, so separate callers never share partly set inputs.
  public static SyncComponent.Builder builder() {
    return new Builder();
  }

  // The setters may be called in any order and more than once, and the last value wins. build()
  // may also run more than once; each resulting component has its own set of DoubleCheck
  // singletons, so nothing is shared between components.
  private static final class Builder implements SyncComponent.Builder {
    private Context context;

    /**
     * This Pair is never used directly; two module methods each derive one content provider client
     * from it, one for calendar data and one for tasks data.
     */
    private Pair contentProviderClients;

    private User user;

    /**
     * The Lazy object itself is passed into the graph through InstanceFactory, not its value.
     * Whether and when the wrapped client is read is decided by the module methods that receive
     * it.
     */
    private Lazy okHttpClient;

    @Override
    public Builder context(Context context) {
      // checkNotNull throws a NullPointerException at once, so a null is reported at the setter
      // call rather than later at build() time.
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public Builder contentProviderClients(Pair contentProviderClients) {
      this.contentProviderClients = Preconditions.checkNotNull(contentProviderClients);
      return this;
    }

    @Override
    public Builder user(User user) {
      this.user = Preconditions.checkNotNull(user);
      return this;
    }

    @Override
    public Builder okHttpClient(Lazy okHttpClient) {
      this.okHttpClient = Preconditions.checkNotNull(okHttpClient);
      return this;
    }

    @Override
    public SyncComponent build() {
      // Each check throws an IllegalStateException naming the given class when the matching setter
      // was never called. All four inputs are therefore required before any component exists.
      Preconditions.checkBuilderRequirement(context, Context.class);
      Preconditions.checkBuilderRequirement(contentProviderClients, Pair.class);
      Preconditions.checkBuilderRequirement(user, User.class);
      Preconditions.checkBuilderRequirement(okHttpClient, Lazy.class);
      return new SyncComponentImpl(context, contentProviderClients, user, okHttpClient);
    }
  }

  // The component holds one Provider field per binding. Each field is assigned exactly once, in
  // the constructor, and is only read afterwards.
  private static final class SyncComponentImpl implements SyncComponent {
    /**
     * The stored Context is used only by tokenManager(); the graph itself reaches the Context
     * through contextProvider.
     */
    private final Context context;

    private final SyncComponentImpl syncComponentImpl = this;

    /**
     * A single cache built from both content provider clients. Nearly every RealAndroid*Db that
     * maps local ids receives this same instance, so their id lookups share one cache.
     */
    private Provider localIdCacheProvider;

    private Provider provideTasksContentProviderClientProvider;

    private Provider contextProvider;

    private Provider contentProviderClientsProvider;

    private Provider provideCalendarContentProviderClientProvider;

    private Provider realAndroidCalendarDbProvider;

    private Provider realAndroidSyncStateDbProvider;

    private Provider realAndroidTaskListDbProvider;

    private Provider dbManagerForAndroidProvider;

    private Provider setOfObjectProvider;

    private Provider provideMoshiProvider;

    private Provider syncStateDbForAndroidProvider;

    private Provider realAndroidColorDbProvider;

    private Provider colorDbForAndroidProvider;

    private Provider okHttpClientProvider;

    private Provider provideTokenManagerProvider;

    private Provider userProvider;

    private Provider authenticationInterceptorProvider;

    private Provider setOfInterceptorProvider;

    private Provider provideOkHttpClientProvider;

    private Provider provideMoshiConverterFactoryProvider;

    private Provider provideRetrofitWithMoshiProvider;

    private Provider provideColorsApiProvider;

    private Provider colorDownloaderProvider;

    private Provider calendarDbForAndroidProvider;

    private Provider provideCalendarListApiProvider;

    private Provider calendarDownloaderProvider;

    private Provider realAndroidEventCategoryDbProvider;

    private Provider realAndroidEventDbProvider;

    private Provider realAndroidAttendeeDbProvider;

    private Provider realAndroidReminderDbProvider;

    private Provider eventDbForAndroidProvider;

    private Provider provideEventsApiProvider;

    private Provider eventDownloaderProvider;

    private Provider eventSyncProvider;

    private Provider provideCalendarsApiProvider;

    private Provider calendarUploaderProvider;

    private Provider eventUploaderProvider;

    /**
     * The numeric suffixes separate same-named bindings. eventSyncProvider and eventSyncProvider2
     * both build the Google EventSync, the first around the downloader and the second around the
     * uploader. eventSyncProvider3 and 4 are the Microsoft pair, and 5 and 6 are the CalDav pair.
     */
    private Provider eventSyncProvider2;

    private Provider googleCalendarSyncProvider;

    private Provider taskListDbForAndroidProvider;

    private Provider provideTaskRetrofitProvider;

    private Provider provideTaskListsApiProvider;

    private Provider taskListDownloaderProvider;

    private Provider realAndroidTaskCategoryDbProvider;

    private Provider realAndroidTaskDbProvider;

    private Provider taskDbForAndroidProvider;

    private Provider provideTasksApiProvider;

    private Provider taskPositionDbForAndroidProvider;

    private Provider taskDownloaderProvider;

    private Provider taskSyncProvider;

    private Provider taskListUploaderProvider;

    private Provider taskUploaderProvider;

    private Provider taskSyncProvider2;

    private Provider taskPositionUploaderProvider;

    private Provider googleTaskListSyncProvider;

    private Provider realAndroidCategoryDbProvider;

    private Provider categoryDbForAndroidProvider;

    private Provider provideRetrofitWithMoshiProvider2;

    private Provider provideCategoriesApiProvider;

    private Provider categoryUploaderProvider;

    private Provider calendarDbForAndroidProvider2;

    private Provider provideCalendarsApiProvider2;

    private Provider calendarUploaderProvider2;

    private Provider eventDbForAndroidProvider2;

    private Provider realAndroidAttachmentDbProvider;

    private Provider eventAttachmentDbForAndroidProvider;

    private Provider provideEventsApiProvider2;

    private Provider eventUploaderProvider2;

    private Provider eventSyncProvider3;

    private Provider syncStateDbForAndroidProvider2;

    private Provider colorDbForAndroidProvider2;

    /**
     * Unlike the Google colors API, this binding is built with no Retrofit or HTTP dependency at
     * all.
     */
    private Provider bindColorsApiProvider;

    private Provider colorDownloaderProvider2;

    private Provider categoryDownloaderProvider;

    private Provider calendarDownloaderProvider2;

    private Provider eventDownloaderProvider2;

    private Provider eventSyncProvider4;

    private Provider realAndroidSharedUsersDbProvider;

    private Provider sharedUserDbForAndroidProvider;

    private Provider sharedUserSyncProvider;

    /**
     * Holds a DelegateFactory, not a plain factory, because of the cycle with SharedUserSync set
     * up in initialize().
     */
    private Provider microsoftCalendarSyncProvider;

    private Provider realAndroidReminderDbProvider2;

    private Provider toDoTaskDbForAndroidProvider;

    private Provider realAndroidAttachmentDbProvider2;

    private Provider toDoTaskAttachmentDbForAndroidProvider;

    private Provider provideToDoTasksApiProvider;

    private Provider toDoTaskUploaderProvider;

    private Provider toDoTaskListDbForAndroidProvider;

    private Provider provideToDoTaskListsApiProvider;

    private Provider toDoTaskSyncProvider;

    private Provider toDoTaskListDownloaderProvider;

    private Provider toDoTaskDownloaderProvider;

    private Provider toDoTaskSyncProvider2;

    private Provider toDoTaskListUploaderProvider;

    private Provider microsoftToDoSyncProvider;

    private Provider calendarDbForAndroidProvider3;

    private Provider authenticationInterceptorCalDavProvider;

    private Provider forCalDavSetOfInterceptorProvider;

    private Provider provideOkHttpClientForCalDavProvider;

    private Provider provideWstxInputFactoryProvider;

    private Provider provideWstxOutputFactoryProvider;

    private Provider provideXmlFactoryProvider;

    private Provider provideJacksonConverterFactoryProvider;

    private Provider provideRetrofitWithJacksonProvider;

    private Provider provideCalendarsApiProvider3;

    private Provider calendarUploaderProvider3;

    private Provider eventDbForAndroidProvider3;

    private Provider provideEventApiProvider;

    private Provider eventUploaderProvider3;

    private Provider eventSyncProvider5;

    private Provider colorDbForAndroidProvider3;

    private Provider colorDownloaderProvider3;

    private Provider syncStateDbForAndroidProvider3;

    private Provider calendarDownloaderProvider3;

    private Provider eventDownloaderProvider3;

    private Provider eventSyncProvider6;

    private Provider calDavCalendarSyncProvider;

    private Provider taskListDbForAndroidProvider2;

    private Provider provideTaskListsApiProvider2;

    private Provider taskListUploaderProvider2;

    private Provider taskListDownloaderProvider2;

    private Provider taskDbForAndroidProvider2;

    private Provider provideTaskApiProvider;

    private Provider taskUploaderProvider2;

    private Provider taskSyncProvider3;

    private Provider taskDownloaderProvider2;

    private Provider taskSyncProvider4;

    private Provider calDavTaskSyncProvider;

    /**
     * initialize must run before initialize2. The second method reads providers the first one
     * assigns, such as okHttpClientProvider, forCalDavSetOfInterceptorProvider and
     * realAndroidEventDbProvider.
     */
    private SyncComponentImpl(Context contextParam, Pair contentProviderClientsParam,
        User userParam, Lazy okHttpClientParam) {
      this.context = contextParam;
      initialize(contextParam, contentProviderClientsParam, userParam, okHttpClientParam);
      initialize2(contextParam, contentProviderClientsParam, userParam, okHttpClientParam);

    }

    /**
     * The module method is called directly on every orchestrator() call, and nothing here caches
     * its result. This instance is separate from the ones provideTokenManagerProvider hands to the
     * authentication interceptors.
     */
    private TokenManager tokenManager() {
      return SyncModule_ProvideTokenManagerFactory.provideTokenManager(context);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Context contextParam, final Pair contentProviderClientsParam,
        final User userParam, final Lazy okHttpClientParam) {
      // Each create call below stores the provider objects passed to it. A field must therefore be
      // assigned before any line that passes it, or that factory would hold null; the statement
      // order here follows the dependency order for that reason.
      this.contextProvider = InstanceFactory.create(contextParam);
      this.contentProviderClientsProvider = InstanceFactory.create(contentProviderClientsParam);
      // This binding is not wrapped in DoubleCheck, so every consumer's get() re-runs the module
      // method on the Pair to obtain the calendar client.
      this.provideCalendarContentProviderClientProvider = SyncModule_ProvideCalendarContentProviderClientFactory.create(contentProviderClientsProvider);
      this.realAndroidCalendarDbProvider = DoubleCheck.provider(RealAndroidCalendarDb_Factory.create(provideCalendarContentProviderClientProvider));
      // Not cached: every consumer of this binding gets a fresh RealAndroidSyncStateDb over the
      // calendar client.
      this.realAndroidSyncStateDbProvider = RealAndroidSyncStateDb_Factory.create(provideCalendarContentProviderClientProvider);
      this.provideTasksContentProviderClientProvider = SyncModule_ProvideTasksContentProviderClientFactory.create(contentProviderClientsProvider);
      // Assigned before the first database that takes it, which is realAndroidTaskListDbProvider
      // on the next line. It needs both clients, so both client providers must already be set.
      this.localIdCacheProvider = DoubleCheck.provider(LocalIdCache_Factory.create(provideCalendarContentProviderClientProvider, provideTasksContentProviderClientProvider));
      this.realAndroidTaskListDbProvider = DoubleCheck.provider(RealAndroidTaskListDb_Factory.create(provideTasksContentProviderClientProvider, localIdCacheProvider));
      // Cached for the whole component. The Orchestrator receives this provider through
      // DoubleCheck.lazy, which reuses an existing DoubleCheck, so every Orchestrator sees this
      // one instance.
      this.dbManagerForAndroidProvider = DoubleCheck.provider(DbManagerForAndroid_Factory.create(contextProvider, realAndroidCalendarDbProvider, realAndroidSyncStateDbProvider, realAndroidTaskListDbProvider));
      // builder(2, 0) declares two single-element contributions and no collection contributions.
      // The Google and Microsoft model JSON adapters are merged into one Set. Each get() assembles
      // a new Set, but the cached Moshi below asks for it only once.
      this.setOfObjectProvider = SetFactory.<Object>builder(2, 0).addProvider(GoogleModelModule_ProvideModelJsonAdapterFactory.create()).addProvider(MicrosoftModelModule_ProvideModelJsonAdapterFactory.create()).build();
      // One Moshi per component, shared by all three backends' sync state databases and by every
      // converter factory built from provideMoshiConverterFactoryProvider.
      this.provideMoshiProvider = DoubleCheck.provider(SyncModule_ProvideMoshiFactory.create(setOfObjectProvider));
      // The Google sync state wrapper is not cached, unlike its Microsoft and CalDav counterparts.
      // The color, calendar, event and task downloaders each get their own wrapper, each over its
      // own RealAndroidSyncStateDb.
      this.syncStateDbForAndroidProvider = SyncStateDbForAndroid_Factory.create(realAndroidSyncStateDbProvider, provideMoshiProvider);
      this.realAndroidColorDbProvider = DoubleCheck.provider(RealAndroidColorDb_Factory.create(provideCalendarContentProviderClientProvider));
      this.colorDbForAndroidProvider = DoubleCheck.provider(ColorDbForAndroid_Factory.create(realAndroidColorDbProvider));
      this.okHttpClientProvider = InstanceFactory.create(okHttpClientParam);
      // Not cached, so each interceptor built from this provider gets its own get() result from
      // the module.
      this.provideTokenManagerProvider = SyncModule_ProvideTokenManagerFactory.create(contextProvider);
      this.userProvider = InstanceFactory.create(userParam);
      // Cached, so the same interceptor object appears both inside setOfInterceptorProvider and as
      // the separate argument to the OkHttp client factory. It is also the third argument of the
      // CalDav client.
      this.authenticationInterceptorProvider = DoubleCheck.provider(AuthenticationInterceptor_Factory.create(provideTokenManagerProvider, userProvider));
      // The general client's interceptors are the logging interceptor plus the shared
      // authentication interceptor.
      this.setOfInterceptorProvider = SetFactory.builder(2, 0).addProvider(SyncModule_ProvideLoggingInterceptorFactory.create()).addProvider(authenticationInterceptorProvider).build();
      // A single cached client feeds all three Moshi-based Retrofit instances, for Google
      // calendars, Google tasks and Microsoft.
      this.provideOkHttpClientProvider = DoubleCheck.provider(SyncModule_ProvideOkHttpClientFactory.create(okHttpClientProvider, setOfInterceptorProvider, authenticationInterceptorProvider));
      // Not cached: each Retrofit instance gets its own converter factory, but all of them wrap
      // the single cached Moshi.
      this.provideMoshiConverterFactoryProvider = SyncModule_ProvideMoshiConverterFactoryFactory.create(provideMoshiProvider);
      // This Retrofit serves the Google colors, calendar list, calendars and events APIs. Google
      // tasks use a separate Retrofit built at provideTaskRetrofitProvider.
      this.provideRetrofitWithMoshiProvider = DoubleCheck.provider(GoogleApiModule_ProvideRetrofitWithMoshiFactory.create(provideOkHttpClientProvider, provideMoshiConverterFactoryProvider));
      this.provideColorsApiProvider = DoubleCheck.provider(GoogleApiModule_ProvideColorsApiFactory.create(provideRetrofitWithMoshiProvider));
      // Downloaders and sync steps are not cached, so each get() builds a new object. The database
      // and API objects they receive are still the shared cached ones, apart from the sync state
      // wrapper.
      this.colorDownloaderProvider = ColorDownloader_Factory.create(syncStateDbForAndroidProvider, colorDbForAndroidProvider, provideColorsApiProvider);
      this.calendarDbForAndroidProvider = DoubleCheck.provider(CalendarDbForAndroid_Factory.create(realAndroidCalendarDbProvider, realAndroidColorDbProvider));
      this.provideCalendarListApiProvider = DoubleCheck.provider(GoogleApiModule_ProvideCalendarListApiFactory.create(provideRetrofitWithMoshiProvider));
      this.calendarDownloaderProvider = CalendarDownloader_Factory.create(syncStateDbForAndroidProvider, calendarDbForAndroidProvider, provideCalendarListApiProvider);
      // The event category database is backed by the tasks content provider client, not the
      // calendar one. The same holds for the category, attachment and shared users databases
      // below.
      this.realAndroidEventCategoryDbProvider = DoubleCheck.provider(RealAndroidEventCategoryDb_Factory.create(provideTasksContentProviderClientProvider, localIdCacheProvider));
      this.realAndroidEventDbProvider = DoubleCheck.provider(RealAndroidEventDb_Factory.create(provideCalendarContentProviderClientProvider, localIdCacheProvider, realAndroidEventCategoryDbProvider));
      this.realAndroidAttendeeDbProvider = DoubleCheck.provider(RealAndroidAttendeeDb_Factory.create(provideCalendarContentProviderClientProvider, localIdCacheProvider));
      this.realAndroidReminderDbProvider = DoubleCheck.provider(RealAndroidReminderDb_Factory.create(provideCalendarContentProviderClientProvider, localIdCacheProvider));
      // The Google event database composes the event, attendee, reminder and color tables. Each of
      // these is cached, so they are shared with the Microsoft and CalDav event databases.
      this.eventDbForAndroidProvider = DoubleCheck.provider(EventDbForAndroid_Factory.create(realAndroidEventDbProvider, realAndroidAttendeeDbProvider, realAndroidReminderDbProvider, realAndroidColorDbProvider));
      this.provideEventsApiProvider = DoubleCheck.provider(GoogleApiModule_ProvideEventsApiFactory.create(provideRetrofitWithMoshiProvider));
      this.eventDownloaderProvider = EventDownloader_Factory.create(syncStateDbForAndroidProvider, calendarDbForAndroidProvider, eventDbForAndroidProvider, provideEventsApiProvider);
      // EventSync is built twice with the same calendar database: here around the downloader, and
      // at eventSyncProvider2 around the uploader.
      this.eventSyncProvider = EventSync_Factory.create(calendarDbForAndroidProvider, eventDownloaderProvider);
      this.provideCalendarsApiProvider = DoubleCheck.provider(GoogleApiModule_ProvideCalendarsApiFactory.create(provideRetrofitWithMoshiProvider));
      this.calendarUploaderProvider = CalendarUploader_Factory.create(calendarDbForAndroidProvider, provideCalendarsApiProvider, provideCalendarListApiProvider);
      this.eventUploaderProvider = EventUploader_Factory.create(eventDbForAndroidProvider, provideEventsApiProvider);
      this.eventSyncProvider2 = EventSync_Factory.create(calendarDbForAndroidProvider, eventUploaderProvider);
      // The Google calendar sync receives its five steps in this order: colors download, calendar
      // download, event download sync, calendar upload, event upload sync.
      this.googleCalendarSyncProvider = GoogleCalendarSync_Factory.create(colorDownloaderProvider, calendarDownloaderProvider, eventSyncProvider, calendarUploaderProvider, eventSyncProvider2);
      this.taskListDbForAndroidProvider = TaskListDbForAndroid_Factory.create(realAndroidTaskListDbProvider);
      // A second Retrofit for the Google task list and task APIs. It uses the same OkHttp client
      // as the calendar Retrofit, with its own converter factory.
      this.provideTaskRetrofitProvider = DoubleCheck.provider(GoogleApiModule_ProvideTaskRetrofitFactory.create(provideOkHttpClientProvider, provideMoshiConverterFactoryProvider));
      this.provideTaskListsApiProvider = DoubleCheck.provider(GoogleApiModule_ProvideTaskListsApiFactory.create(provideTaskRetrofitProvider));
      this.taskListDownloaderProvider = TaskListDownloader_Factory.create(taskListDbForAndroidProvider, provideTaskListsApiProvider);
      this.realAndroidTaskCategoryDbProvider = DoubleCheck.provider(RealAndroidTaskCategoryDb_Factory.create(provideTasksContentProviderClientProvider, localIdCacheProvider));
      this.realAndroidTaskDbProvider = DoubleCheck.provider(RealAndroidTaskDb_Factory.create(provideTasksContentProviderClientProvider, localIdCacheProvider, realAndroidTaskCategoryDbProvider));
      this.taskDbForAndroidProvider = TaskDbForAndroid_Factory.create(realAndroidTaskDbProvider);
      this.provideTasksApiProvider = DoubleCheck.provider(GoogleApiModule_ProvideTasksApiFactory.create(provideTaskRetrofitProvider));
      // Not cached: the task downloader, the task uploader, the position uploader and
      // GoogleTaskListSync each receive a separate instance built from the Context and the tasks
      // client.
      this.taskPositionDbForAndroidProvider = TaskPositionDbForAndroid_Factory.create(contextProvider, provideTasksContentProviderClientProvider);
      this.taskDownloaderProvider = TaskDownloader_Factory.create(syncStateDbForAndroidProvider, taskDbForAndroidProvider, provideTasksApiProvider, taskPositionDbForAndroidProvider);
      this.taskSyncProvider = TaskSync_Factory.create(taskListDbForAndroidProvider, taskDownloaderProvider);
      this.taskListUploaderProvider = TaskListUploader_Factory.create(taskListDbForAndroidProvider, provideTaskListsApiProvider);
      this.taskUploaderProvider = TaskUploader_Factory.create(taskDbForAndroidProvider, provideTasksApiProvider, taskPositionDbForAndroidProvider);
      this.taskSyncProvider2 = TaskSync_Factory.create(taskListDbForAndroidProvider, taskUploaderProvider);
      this.taskPositionUploaderProvider = TaskPositionUploader_Factory.create(taskPositionDbForAndroidProvider, provideTasksApiProvider);
      // Besides its download and upload steps, the task list sync also receives the position
      // database and the task list database directly.
      this.googleTaskListSyncProvider = GoogleTaskListSync_Factory.create(taskListDownloaderProvider, taskSyncProvider, taskListUploaderProvider, taskSyncProvider2, taskPositionUploaderProvider, taskPositionDbForAndroidProvider, taskListDbForAndroidProvider);
      // A single cached category database backs the Microsoft event, to-do and category logic and
      // the CalDav event and task databases.
      this.realAndroidCategoryDbProvider = DoubleCheck.provider(RealAndroidCategoryDb_Factory.create(provideTasksContentProviderClientProvider, localIdCacheProvider));
      this.categoryDbForAndroidProvider = DoubleCheck.provider(CategoryDbForAndroid_Factory.create(realAndroidCategoryDbProvider));
      // The Microsoft Retrofit shares the general OkHttp client and is distinct from both Google
      // Retrofit instances.
      this.provideRetrofitWithMoshiProvider2 = DoubleCheck.provider(MicrosoftApiModule_ProvideRetrofitWithMoshiFactory.create(provideOkHttpClientProvider, provideMoshiConverterFactoryProvider));
      this.provideCategoriesApiProvider = DoubleCheck.provider(MicrosoftApiModule_ProvideCategoriesApiFactory.create(provideRetrofitWithMoshiProvider2));
      // The category uploader is not cached. MicrosoftCalendarSync and MicrosoftToDoSync each get
      // their own uploader, over the same cached category database and categories API.
      this.categoryUploaderProvider = CategoryUploader_Factory.create(categoryDbForAndroidProvider, provideCategoriesApiProvider);
      // The fully qualified names select the Microsoft or CalDav classes that share a simple name
      // with the imported Google ones.
      this.calendarDbForAndroidProvider2 = DoubleCheck.provider(com.dorderex.noos.android.microsoft.db.CalendarDbForAndroid_Factory.create(realAndroidCalendarDbProvider));
      this.provideCalendarsApiProvider2 = DoubleCheck.provider(MicrosoftApiModule_ProvideCalendarsApiFactory.create(provideRetrofitWithMoshiProvider2));
      this.calendarUploaderProvider2 = com.dorderex.noos.microsoft.logic.CalendarUploader_Factory.create(calendarDbForAndroidProvider2, provideCalendarsApiProvider2);
      // Unlike the Google event database, this one also takes the category and event category
      // tables, and it does not take the color table.
      this.eventDbForAndroidProvider2 = DoubleCheck.provider(com.dorderex.noos.android.microsoft.db.EventDbForAndroid_Factory.create(realAndroidEventDbProvider, realAndroidAttendeeDbProvider, realAndroidCategoryDbProvider, realAndroidEventCategoryDbProvider, realAndroidReminderDbProvider));
      this.realAndroidAttachmentDbProvider = DoubleCheck.provider(RealAndroidAttachmentDb_Factory.create(provideTasksContentProviderClientProvider, localIdCacheProvider));
      // The event attachment database combines the attachment table with both content provider
      // clients and the shared local id cache.
      this.eventAttachmentDbForAndroidProvider = DoubleCheck.provider(EventAttachmentDbForAndroid_Factory.create(realAndroidAttachmentDbProvider, provideTasksContentProviderClientProvider, provideCalendarContentProviderClientProvider, localIdCacheProvider));
      this.provideEventsApiProvider2 = DoubleCheck.provider(MicrosoftApiModule_ProvideEventsApiFactory.create(provideRetrofitWithMoshiProvider2));
      this.eventUploaderProvider2 = com.dorderex.noos.microsoft.logic.EventUploader_Factory.create(eventDbForAndroidProvider2, eventAttachmentDbForAndroidProvider, provideEventsApiProvider2);
      this.eventSyncProvider3 = com.dorderex.noos.microsoft.logic.EventSync_Factory.create(calendarDbForAndroidProvider2, eventUploaderProvider2);
      // Cached, so every Microsoft downloader that takes sync state shares one wrapper.
      this.syncStateDbForAndroidProvider2 = DoubleCheck.provider(com.dorderex.noos.android.microsoft.db.SyncStateDbForAndroid_Factory.create(realAndroidSyncStateDbProvider, provideMoshiProvider));
      this.colorDbForAndroidProvider2 = DoubleCheck.provider(com.dorderex.noos.android.microsoft.db.ColorDbForAndroid_Factory.create(realAndroidColorDbProvider));
      // The Microsoft color downloader reads colors from this no-argument implementation, not from
      // a Retrofit API.
      this.bindColorsApiProvider = DoubleCheck.provider(ColorsApiDefaults_Factory.create());
      this.colorDownloaderProvider2 = com.dorderex.noos.microsoft.logic.ColorDownloader_Factory.create(syncStateDbForAndroidProvider2, colorDbForAndroidProvider2, bindColorsApiProvider);
      // The category downloader also writes into the Microsoft color database, so the category
      // sync and the color sync share colorDbForAndroidProvider2.
      this.categoryDownloaderProvider = CategoryDownloader_Factory.create(categoryDbForAndroidProvider, provideCategoriesApiProvider, colorDbForAndroidProvider2);
      this.calendarDownloaderProvider2 = com.dorderex.noos.microsoft.logic.CalendarDownloader_Factory.create(calendarDbForAndroidProvider2, provideCalendarsApiProvider2);
      this.eventDownloaderProvider2 = com.dorderex.noos.microsoft.logic.EventDownloader_Factory.create(syncStateDbForAndroidProvider2, eventDbForAndroidProvider2, eventAttachmentDbForAndroidProvider, provideEventsApiProvider2);
      this.eventSyncProvider4 = com.dorderex.noos.microsoft.logic.EventSync_Factory.create(calendarDbForAndroidProvider2, eventDownloaderProvider2);
      // Uses only the tasks client, with no local id cache.
      this.realAndroidSharedUsersDbProvider = DoubleCheck.provider(RealAndroidSharedUsersDb_Factory.create(provideTasksContentProviderClientProvider));
      this.sharedUserDbForAndroidProvider = DoubleCheck.provider(SharedUserDbForAndroid_Factory.create(realAndroidSharedUsersDbProvider));
      // SharedUserSync and MicrosoftCalendarSync depend on each other, so the calendar sync is bound through a delegate
      DelegateFactory microsoftCalendarSyncProvider = new DelegateFactory();
      // SharedUserSync stores the delegate before the delegate has a target. Calling get() on it
      // before setDelegate on the next line has run would throw.
      this.sharedUserSyncProvider = SharedUserSync_Factory.create(sharedUserDbForAndroidProvider, microsoftCalendarSyncProvider);
      // setDelegate may be called only once per DelegateFactory. From here on, get() on the
      // delegate forwards to this MicrosoftCalendarSync factory, which itself takes
      // sharedUserSyncProvider and so closes the cycle.
      DelegateFactory.setDelegate(microsoftCalendarSyncProvider, MicrosoftCalendarSync_Factory.create(categoryUploaderProvider, calendarUploaderProvider2, eventSyncProvider3, colorDownloaderProvider2, categoryDownloaderProvider, calendarDownloaderProvider2, eventSyncProvider4, sharedUserSyncProvider, calendarDbForAndroidProvider2));
      // The field stores the delegate, not the inner factory, so the Orchestrator and
      // SharedUserSync resolve through the same object.
      this.microsoftCalendarSyncProvider = microsoftCalendarSyncProvider;
      // This reminder database is the tasks version, built on the tasks client. It is shared by
      // the Microsoft to-do database and the CalDav task database, while event databases use the
      // calendar version.
      this.realAndroidReminderDbProvider2 = DoubleCheck.provider(com.dorderex.noos.android.db.tasks.RealAndroidReminderDb_Factory.create(provideTasksContentProviderClientProvider, localIdCacheProvider));
      // The to-do database composes the cached task, task reminder, category and task category
      // tables. The CalDav task database takes the same four.
      this.toDoTaskDbForAndroidProvider = DoubleCheck.provider(ToDoTaskDbForAndroid_Factory.create(realAndroidTaskDbProvider, realAndroidReminderDbProvider2, realAndroidCategoryDbProvider, realAndroidTaskCategoryDbProvider));
      this.realAndroidAttachmentDbProvider2 = DoubleCheck.provider(com.dorderex.noos.android.db.tasks.RealAndroidAttachmentDb_Factory.create(provideTasksContentProviderClientProvider, localIdCacheProvider));
      // Not cached, unlike the event attachment database, so the to-do uploader and downloader
      // each get their own wrapper over the shared attachment table.
      this.toDoTaskAttachmentDbForAndroidProvider = ToDoTaskAttachmentDbForAndroid_Factory.create(realAndroidAttachmentDbProvider2);
      this.provideToDoTasksApiProvider = DoubleCheck.provider(MicrosoftApiModule_ProvideToDoTasksApiFactory.create(provideRetrofitWithMoshiProvider2));
      this.toDoTaskUploaderProvider = ToDoTaskUploader_Factory.create(toDoTaskDbForAndroidProvider, toDoTaskAttachmentDbForAndroidProvider, provideToDoTasksApiProvider);
      this.toDoTaskListDbForAndroidProvider = DoubleCheck.provider(ToDoTaskListDbForAndroid_Factory.create(realAndroidTaskListDbProvider));
      this.toDoTaskSyncProvider = ToDoTaskSync_Factory.create(toDoTaskListDbForAndroidProvider, toDoTaskUploaderProvider);
      this.provideToDoTaskListsApiProvider = DoubleCheck.provider(MicrosoftApiModule_ProvideToDoTaskListsApiFactory.create(provideRetrofitWithMoshiProvider2));
      this.toDoTaskListDownloaderProvider = ToDoTaskListDownloader_Factory.create(toDoTaskListDbForAndroidProvider, provideToDoTaskListsApiProvider);
      this.toDoTaskDownloaderProvider = ToDoTaskDownloader_Factory.create(syncStateDbForAndroidProvider2, toDoTaskDbForAndroidProvider, toDoTaskAttachmentDbForAndroidProvider, provideToDoTasksApiProvider);
      this.toDoTaskSyncProvider2 = ToDoTaskSync_Factory.create(toDoTaskListDbForAndroidProvider, toDoTaskDownloaderProvider);
      this.toDoTaskListUploaderProvider = ToDoTaskListUploader_Factory.create(toDoTaskListDbForAndroidProvider, provideToDoTaskListsApiProvider);
      // The same category uploader and downloader providers feed both Microsoft syncs. Because
      // neither is cached, each sync builds separate instances.
      this.microsoftToDoSyncProvider = MicrosoftToDoSync_Factory.create(categoryUploaderProvider, toDoTaskListUploaderProvider, toDoTaskSyncProvider, categoryDownloaderProvider, toDoTaskListDownloaderProvider, toDoTaskSyncProvider2);
      this.calendarDbForAndroidProvider3 = DoubleCheck.provider(com.dorderex.noos.android.caldav.db.CalendarDbForAndroid_Factory.create(realAndroidCalendarDbProvider));
      // Not cached, unlike the general authentication interceptor. Each get() on the CalDav
      // interceptor set builds a new one, but the cached CalDav client below asks only once.
      this.authenticationInterceptorCalDavProvider = AuthenticationInterceptorCalDav_Factory.create(provideTokenManagerProvider, userProvider);
      // The CalDav interceptor set holds just the CalDav authentication interceptor and no logging
      // interceptor.
      this.forCalDavSetOfInterceptorProvider = SetFactory.builder(1, 0).addProvider(authenticationInterceptorCalDavProvider).build();
    }

    /**
     * Continues the assignments of initialize and relies on all of its fields already being set.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final Context contextParam,
        final Pair contentProviderClientsParam, final User userParam, final Lazy okHttpClientParam) {
      // The CalDav client receives the CalDav-only interceptor set and, as a separate argument,
      // the cached general authentication interceptor.
      this.provideOkHttpClientForCalDavProvider = DoubleCheck.provider(SyncModule_ProvideOkHttpClientForCalDavFactory.create(okHttpClientProvider, forCalDavSetOfInterceptorProvider, authenticationInterceptorProvider));
      // The Wstx input and output factories feed the XML factory, which feeds the Jackson
      // converter. Each link is cached, so the CalDav APIs share one parser setup.
      this.provideWstxInputFactoryProvider = DoubleCheck.provider(CalDavApiModule_ProvideWstxInputFactoryFactory.create());
      this.provideWstxOutputFactoryProvider = DoubleCheck.provider(CalDavApiModule_ProvideWstxOutputFactoryFactory.create());
      this.provideXmlFactoryProvider = DoubleCheck.provider(CalDavApiModule_ProvideXmlFactoryFactory.create(provideWstxInputFactoryProvider, provideWstxOutputFactoryProvider));
      this.provideJacksonConverterFactoryProvider = DoubleCheck.provider(CalDavApiModule_ProvideJacksonConverterFactoryFactory.create(provideXmlFactoryProvider));
      // The single Jackson-based Retrofit for every CalDav API, running on the CalDav-specific
      // HTTP client.
      this.provideRetrofitWithJacksonProvider = DoubleCheck.provider(CalDavApiModule_ProvideRetrofitWithJacksonFactory.create(provideOkHttpClientForCalDavProvider, provideJacksonConverterFactoryProvider));
      this.provideCalendarsApiProvider3 = DoubleCheck.provider(CalDavApiModule_ProvideCalendarsApiFactory.create(provideRetrofitWithJacksonProvider));
      this.calendarUploaderProvider3 = com.dorderex.noos.caldav.logic.CalendarUploader_Factory.create(calendarDbForAndroidProvider3, provideCalendarsApiProvider3);
      // The CalDav event database takes the same tables as the Microsoft one, passed in a
      // different argument order, and shares their cached instances.
      this.eventDbForAndroidProvider3 = DoubleCheck.provider(com.dorderex.noos.android.caldav.db.EventDbForAndroid_Factory.create(realAndroidEventDbProvider, realAndroidReminderDbProvider, realAndroidAttendeeDbProvider, realAndroidCategoryDbProvider, realAndroidEventCategoryDbProvider));
      this.provideEventApiProvider = DoubleCheck.provider(CalDavApiModule_ProvideEventApiFactory.create(provideRetrofitWithJacksonProvider));
      this.eventUploaderProvider3 = com.dorderex.noos.caldav.logic.EventUploader_Factory.create(eventDbForAndroidProvider3, provideEventApiProvider);
      this.eventSyncProvider5 = com.dorderex.noos.caldav.logic.EventSync_Factory.create(calendarDbForAndroidProvider3, eventUploaderProvider3);
      this.colorDbForAndroidProvider3 = DoubleCheck.provider(com.dorderex.noos.android.caldav.db.ColorDbForAndroid_Factory.create(realAndroidColorDbProvider));
      // The CalDav color downloader takes only the color database, with no API and no sync state.
      this.colorDownloaderProvider3 = com.dorderex.noos.caldav.logic.ColorDownloader_Factory.create(colorDbForAndroidProvider3);
      // Cached CalDav sync state, shared by the calendar, event, task list and task downloaders.
      this.syncStateDbForAndroidProvider3 = DoubleCheck.provider(com.dorderex.noos.android.caldav.db.SyncStateDbForAndroid_Factory.create(realAndroidSyncStateDbProvider, provideMoshiProvider));
      this.calendarDownloaderProvider3 = com.dorderex.noos.caldav.logic.CalendarDownloader_Factory.create(syncStateDbForAndroidProvider3, calendarDbForAndroidProvider3, provideCalendarsApiProvider3);
      this.eventDownloaderProvider3 = com.dorderex.noos.caldav.logic.EventDownloader_Factory.create(eventDbForAndroidProvider3, provideEventApiProvider, syncStateDbForAndroidProvider3);
      this.eventSyncProvider6 = com.dorderex.noos.caldav.logic.EventSync_Factory.create(calendarDbForAndroidProvider3, eventDownloaderProvider3);
      // The CalDav calendar sync is assembled from the upload and download halves, with the color
      // download in between in the argument order.
      this.calDavCalendarSyncProvider = CalDavCalendarSync_Factory.create(calendarUploaderProvider3, eventSyncProvider5, colorDownloaderProvider3, calendarDownloaderProvider3, eventSyncProvider6);
      // The CalDav task list database is built over the same cached task list table as the Google
      // and Microsoft ones.
      this.taskListDbForAndroidProvider2 = DoubleCheck.provider(com.dorderex.noos.android.caldav.db.TaskListDbForAndroid_Factory.create(realAndroidTaskListDbProvider));
      this.provideTaskListsApiProvider2 = DoubleCheck.provider(CalDavApiModule_ProvideTaskListsApiFactory.create(provideRetrofitWithJacksonProvider));
      this.taskListUploaderProvider2 = com.dorderex.noos.caldav.logic.TaskListUploader_Factory.create(taskListDbForAndroidProvider2, provideTaskListsApiProvider2);
      this.taskListDownloaderProvider2 = com.dorderex.noos.caldav.logic.TaskListDownloader_Factory.create(syncStateDbForAndroidProvider3, taskListDbForAndroidProvider2, provideTaskListsApiProvider2);
      this.taskDbForAndroidProvider2 = DoubleCheck.provider(com.dorderex.noos.android.caldav.db.TaskDbForAndroid_Factory.create(realAndroidTaskDbProvider, realAndroidReminderDbProvider2, realAndroidCategoryDbProvider, realAndroidTaskCategoryDbProvider));
      this.provideTaskApiProvider = DoubleCheck.provider(CalDavApiModule_ProvideTaskApiFactory.create(provideRetrofitWithJacksonProvider));
      this.taskUploaderProvider2 = com.dorderex.noos.caldav.logic.TaskUploader_Factory.create(taskDbForAndroidProvider2, provideTaskApiProvider);
      this.taskSyncProvider3 = com.dorderex.noos.caldav.logic.TaskSync_Factory.create(taskListDbForAndroidProvider2, taskUploaderProvider2);
      this.taskDownloaderProvider2 = com.dorderex.noos.caldav.logic.TaskDownloader_Factory.create(taskDbForAndroidProvider2, provideTaskApiProvider, syncStateDbForAndroidProvider3);
      this.taskSyncProvider4 = com.dorderex.noos.caldav.logic.TaskSync_Factory.create(taskListDbForAndroidProvider2, taskDownloaderProvider2);
      // The CalDav task sync receives list upload, list download, task upload sync and task
      // download sync. It gets no category or position steps.
      this.calDavTaskSyncProvider = CalDavTaskSync_Factory.create(taskListUploaderProvider2, taskListDownloaderProvider2, taskSyncProvider3, taskSyncProvider4);
    }

    @Override
    public Orchestrator orchestrator() {
      // DoubleCheck.lazy reuses dbManagerForAndroidProvider because it is already a DoubleCheck,
      // so all Orchestrators share one database manager. The six sync providers are not cached, so
      // each call wraps them anew. Every Orchestrator therefore builds its own sync objects, each
      // at most once, on first access.
      return new Orchestrator(tokenManager(), DoubleCheck.lazy(dbManagerForAndroidProvider), DoubleCheck.lazy(googleCalendarSyncProvider), DoubleCheck.lazy(googleTaskListSyncProvider), DoubleCheck.lazy(microsoftCalendarSyncProvider), DoubleCheck.lazy(microsoftToDoSyncProvider), DoubleCheck.lazy(calDavCalendarSyncProvider), DoubleCheck.lazy(calDavTaskSyncProvider));
    }
  }
}
