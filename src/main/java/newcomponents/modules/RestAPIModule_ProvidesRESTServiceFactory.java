/*
 * Builds a RestAPIService on demand. get() passes through provideInstance, which takes a Retrofit
 * from the injected provider, to proxyProvidesRESTService. There, the module's providesRESTService
 * builds the service from that Retrofit, and each call repeats this without caching.
 */
package newcomponents.modules;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RestAPIModule_ProvidesRESTServiceFactory implements Factory<RestAPIService> {
  private final RestAPIModule module;

  private final Provider<Retrofit> retrofitProvider;

  public RestAPIModule_ProvidesRESTServiceFactory(
      RestAPIModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RestAPIService get() {
    return provideInstance(module, retrofitProvider);
  }

  public static RestAPIService provideInstance(
      RestAPIModule module, Provider<Retrofit> retrofitProvider) {
    // The Retrofit is obtained at call time, not at construction, so its reuse across services
    // depends on how its provider is scoped.
    return proxyProvidesRESTService(module, retrofitProvider.get());
  }

  public static RestAPIModule_ProvidesRESTServiceFactory create(
      RestAPIModule module, Provider<Retrofit> retrofitProvider) {
    return new RestAPIModule_ProvidesRESTServiceFactory(module, retrofitProvider);
  }

  public static RestAPIService proxyProvidesRESTService(RestAPIModule instance, Retrofit retrofit) {
    // A null from providesRESTService makes checkNotNull throw a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        instance.providesRESTService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
