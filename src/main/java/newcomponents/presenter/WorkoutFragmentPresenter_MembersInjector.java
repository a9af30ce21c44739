/*
 * Dagger member injector that fills WorkoutFragmentPresenter's public restAPICalls field. Each
 * injectMembers call takes a fresh value from the Provider it holds.
 */
package newcomponents.presenter;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WorkoutFragmentPresenter_MembersInjector implements MembersInjector<WorkoutFragmentPresenter> {
  private final Provider<RestAPICalls> restAPICallsProvider;

  public WorkoutFragmentPresenter_MembersInjector(Provider<RestAPICalls> restAPICallsProvider) {
    this.restAPICallsProvider = restAPICallsProvider;
  }

  public static MembersInjector<WorkoutFragmentPresenter> create(
      Provider<RestAPICalls> restAPICallsProvider) {
    return new WorkoutFragmentPresenter_MembersInjector(restAPICallsProvider);
  }

  @Override
  public void injectMembers(WorkoutFragmentPresenter instance) {
    injectRestAPICalls(instance, restAPICallsProvider.get());
  }

  /**
   * Assigns the field directly, which is possible because restAPICalls is public in the same
   * package.
   */
  public static void injectRestAPICalls(
      WorkoutFragmentPresenter instance, RestAPICalls restAPICalls) {
    instance.restAPICalls = restAPICalls;
  }
}
