/*
 * Builds a RestAPICalls object on demand. get() forwards to provideInstance, which takes a
 * RestAPIService from the injected provider and hands both it and the module to
 * proxyProvidesRESTCalls. There, the module's providesRESTCalls creates the result, and nothing is
 * cached.
 */
package newcomponents.modules;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RestAPIModule_ProvidesRESTCallsFactory implements Factory<RestAPICalls> {
  private final RestAPIModule module;

  private final Provider<RestAPIService> serviceProvider;

  public RestAPIModule_ProvidesRESTCallsFactory(
      RestAPIModule module, Provider<RestAPIService> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public RestAPICalls get() {
    return provideInstance(module, serviceProvider);
  }

  public static RestAPICalls provideInstance(
      RestAPIModule module, Provider<RestAPIService> serviceProvider) {
    // The service is fetched from the provider on each call rather than stored at construction, so
    // that provider decides whether an instance is reused.
    return proxyProvidesRESTCalls(module, serviceProvider.get());
  }

  public static RestAPIModule_ProvidesRESTCallsFactory create(
      RestAPIModule module, Provider<RestAPIService> serviceProvider) {
    return new RestAPIModule_ProvidesRESTCallsFactory(module, serviceProvider);
  }

  public static RestAPICalls proxyProvidesRESTCalls(RestAPIModule instance, RestAPIService service) {
    // If providesRESTCalls returns null, checkNotNull throws a NullPointerException carrying this
    // message instead of passing null on.
    return Preconditions.checkNotNull(
        instance.providesRESTCalls(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
