/*
 * Dagger component contract, singleton-scoped, built from RestAPIModule; DaggerDependencyComponent
 * implements it. Each inject overload fills one presenter type's injectable members, so a new
 * presenter needs its own overload here before the generated component can supply its
 * RestAPICalls.
 */
package newcomponents.component;

import dagger.Component;

import javax.inject.Singleton;

import newcomponents.modules.RestAPIModule;
import newcomponents.presenter.BaseActivityPresenter;
import newcomponents.presenter.EditStationFragmentPresenter;
import newcomponents.presenter.LoginActivityPresenter;
import newcomponents.presenter.StationPagerFragmentPresenter;
import newcomponents.presenter.TimelineFragmentPresenter;
import newcomponents.presenter.WorkoutFragmentPresenter;

@Singleton
@Component(modules = RestAPIModule.class)
public interface DependencyComponent {

    void inject(BaseActivityPresenter baseActivityPresenter);
    void inject(LoginActivityPresenter loginActivityPresenter);
    void inject(WorkoutFragmentPresenter workoutFragmentPresenter);
    void inject(EditStationFragmentPresenter editStationFragmentPresenter);
    void inject(StationPagerFragmentPresenter stationPagerFragmentPresenter);
    void inject(TimelineFragmentPresenter timelineFragmentPresenter);
}
