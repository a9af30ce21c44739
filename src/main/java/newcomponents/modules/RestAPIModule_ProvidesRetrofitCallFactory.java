/*
 * Supplies the Retrofit instance that the REST service factory consumes. The module's
 * providesRetrofitCall takes no inputs, so this factory holds only the module, and each get() asks
 * the module for a Retrofit again.
 */
package newcomponents.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class RestAPIModule_ProvidesRetrofitCallFactory implements Factory<Retrofit> {
  private final RestAPIModule module;

  public RestAPIModule_ProvidesRetrofitCallFactory(RestAPIModule module) {
    this.module = module;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module);
  }

  public static Retrofit provideInstance(RestAPIModule module) {
    return proxyProvidesRetrofitCall(module);
  }

  public static RestAPIModule_ProvidesRetrofitCallFactory create(RestAPIModule module) {
    return new RestAPIModule_ProvidesRetrofitCallFactory(module);
  }

  public static Retrofit proxyProvidesRetrofitCall(RestAPIModule instance) {
    // A null from providesRetrofitCall is turned into a NullPointerException carrying this message
    // rather than being returned.
    return Preconditions.checkNotNull(
        instance.providesRetrofitCall(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
