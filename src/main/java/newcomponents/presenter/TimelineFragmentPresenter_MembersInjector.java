/*
 * Sets the presenter's restAPICalls field from a Provider. injectMembers asks the provider for an
 * instance on each call and passes it to the static injectRestAPICalls, which writes the public
 * field directly. create is a static factory that does the same as the constructor.
 */
package newcomponents.presenter;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TimelineFragmentPresenter_MembersInjector implements MembersInjector<TimelineFragmentPresenter> {
  private final Provider<RestAPICalls> restAPICallsProvider;

  public TimelineFragmentPresenter_MembersInjector(Provider<RestAPICalls> restAPICallsProvider) {
    this.restAPICallsProvider = restAPICallsProvider;
  }

  public static MembersInjector<TimelineFragmentPresenter> create(
      Provider<RestAPICalls> restAPICallsProvider) {
    return new TimelineFragmentPresenter_MembersInjector(restAPICallsProvider);
  }

  @Override
  public void injectMembers(TimelineFragmentPresenter instance) {
    injectRestAPICalls(instance, restAPICallsProvider.get());
  }

  /**
   * Writes the field with no null check, so whatever the provider returns becomes the presenter's
   * REST client.
   */
  public static void injectRestAPICalls(
      TimelineFragmentPresenter instance, RestAPICalls restAPICalls) {
    instance.restAPICalls = restAPICalls;
  }
}
