/*
 * Dependency graph that gives every listed presenter the same RestAPICalls object for the life of
 * one component. The Builder must receive a RestAPIModule, and build() passes it to the
 * constructor, which wires three providers in a chain: Retrofit feeds RestAPIService, which feeds
 * RestAPICalls. Each inject overload forwards to a private helper that sets the presenter's
 * RestAPICalls through its members injector. DoubleCheck makes every provider lazy and cached, so
 * the first get() builds the object and later calls return that same one.
 */
package newcomponents.component;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import newcomponents.modules.RestAPIModule;
import newcomponents.modules.RestAPIModule_ProvidesRESTCallsFactory;
import newcomponents.modules.RestAPIModule_ProvidesRESTServiceFactory;
import newcomponents.modules.RestAPIModule_ProvidesRetrofitCallFactory;
import newcomponents.presenter.BaseActivityPresenter;
import newcomponents.presenter.BaseActivityPresenter_MembersInjector;
import newcomponents.presenter.EditStationFragmentPresenter;
import newcomponents.presenter.EditStationFragmentPresenter_MembersInjector;
import newcomponents.presenter.LoginActivityPresenter;
import newcomponents.presenter.LoginActivityPresenter_MembersInjector;
import newcomponents.presenter.StationPagerFragmentPresenter;
import newcomponents.presenter.StationPagerFragmentPresenter_MembersInjector;
import newcomponents.presenter.TimelineFragmentPresenter;
import newcomponents.presenter.TimelineFragmentPresenter_MembersInjector;
import newcomponents.presenter.WorkoutFragmentPresenter;
import newcomponents.presenter.WorkoutFragmentPresenter_MembersInjector;

import retrofit2.Retrofit;

public final class DaggerDependencyComponent implements DependencyComponent {
  /**
   * Cached once built; only the service provider reads it.
   */
  private Provider<Retrofit> providesRetrofitCallProvider;

  private Provider<RestAPIService> providesRESTServiceProvider;

  /**
   * The one provider the inject helpers read; it drags the two providers above into existence on
   * first use.
   */
  private Provider<RestAPICalls> providesRESTCallsProvider;

  /**
   * Private so that instances come only from Builder.build(), which has already checked the
   * module.
   */
  private DaggerDependencyComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Built first because the service factory below takes this provider; moving these three lines
    // would hand the next factory a field that is still null.
    this.providesRetrofitCallProvider = DoubleCheck.provider(RestAPIModule_ProvidesRetrofitCallFactory.create(builder.restAPIModule));

    // Nothing is created here, only wired; Retrofit is built when a RestAPIService is first
    // requested.
    this.providesRESTServiceProvider = DoubleCheck.provider(RestAPIModule_ProvidesRESTServiceFactory.create(builder.restAPIModule, providesRetrofitCallProvider));

    this.providesRESTCallsProvider = DoubleCheck.provider(RestAPIModule_ProvidesRESTCallsFactory.create(builder.restAPIModule, providesRESTServiceProvider));
  }

  /**
   * Each public overload only delegates, so the presenter type chosen at compile time decides
   * which helper runs.
   */
  @Override
  public void inject(BaseActivityPresenter baseActivityPresenter) {
    injectBaseActivityPresenter(baseActivityPresenter);
  }

  @Override
  public void inject(LoginActivityPresenter loginActivityPresenter) {
    injectLoginActivityPresenter(loginActivityPresenter);
  }

  @Override
  public void inject(WorkoutFragmentPresenter workoutFragmentPresenter) {
    injectWorkoutFragmentPresenter(workoutFragmentPresenter);
  }

  @Override
  public void inject(EditStationFragmentPresenter editStationFragmentPresenter) {
    injectEditStationFragmentPresenter(editStationFragmentPresenter);
  }

  @Override
  public void inject(StationPagerFragmentPresenter stationPagerFragmentPresenter) {
    injectStationPagerFragmentPresenter(stationPagerFragmentPresenter);
  }

  @Override
  public void inject(TimelineFragmentPresenter timelineFragmentPresenter) {
    injectTimelineFragmentPresenter(timelineFragmentPresenter);
  }

  /**
   * The first get() across any helper builds Retrofit, then the service, then the calls object;
   * every later injection on this component receives that cached instance.
   */
  private BaseActivityPresenter injectBaseActivityPresenter(BaseActivityPresenter instance) {
    BaseActivityPresenter_MembersInjector.injectRestAPICalls(instance, providesRESTCallsProvider.get());
    return instance;
  }

  private LoginActivityPresenter injectLoginActivityPresenter(LoginActivityPresenter instance) {
    LoginActivityPresenter_MembersInjector.injectRestAPICalls(instance, providesRESTCallsProvider.get());
    return instance;
  }

  private WorkoutFragmentPresenter injectWorkoutFragmentPresenter(WorkoutFragmentPresenter instance) {
    WorkoutFragmentPresenter_MembersInjector.injectRestAPICalls(instance, providesRESTCallsProvider.get());
    return instance;
  }

  private EditStationFragmentPresenter injectEditStationFragmentPresenter(EditStationFragmentPresenter instance) {
    EditStationFragmentPresenter_MembersInjector.injectRestAPICalls(instance, providesRESTCallsProvider.get());
    return instance;
  }

  private StationPagerFragmentPresenter injectStationPagerFragmentPresenter(StationPagerFragmentPresenter instance) {
    StationPagerFragmentPresenter_MembersInjector.injectRestAPICalls(instance, providesRESTCallsProvider.get());
    return instance;
  }

  private TimelineFragmentPresenter injectTimelineFragmentPresenter(TimelineFragmentPresenter instance) {
    TimelineFragmentPresenter_MembersInjector.injectRestAPICalls(instance, providesRESTCallsProvider.get());
    return instance;
  }

  /**
   * Holds the one module the graph needs; it can be set many times, and the last value wins.
   */
  public static final class Builder {
    private RestAPIModule restAPIModule;

    private Builder() {}

    public DependencyComponent build() {
      // A missing module fails here with the module's class name, not later as a null inside a
      // factory.
      if (restAPIModule == null) {
        throw new IllegalStateException(RestAPIModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerDependencyComponent(this);
    }

    public Builder restAPIModule(RestAPIModule restAPIModule) {
      // A null argument throws at once, so build() sees null only when this setter was never
      // called.
      this.restAPIModule = Preconditions.checkNotNull(restAPIModule);
      return this;
    }
  }
}
