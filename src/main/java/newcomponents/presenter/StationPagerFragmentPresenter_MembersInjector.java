/*
 * Dagger member injector for StationPagerFragmentPresenter: create keeps a RestAPICalls provider,
 * and each injectMembers call gets an instance from it and writes it into the presenter's
 * restAPICalls field.
 */
package newcomponents.presenter;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StationPagerFragmentPresenter_MembersInjector implements MembersInjector<StationPagerFragmentPresenter> {
    private final Provider<RestAPICalls> restAPICallsProvider;

    public StationPagerFragmentPresenter_MembersInjector(Provider<RestAPICalls> restAPICallsProvider) {
        this.restAPICallsProvider = restAPICallsProvider;
    }

    public static MembersInjector<StationPagerFragmentPresenter> create(Provider<RestAPICalls> restAPICallsProvider) {
        return new StationPagerFragmentPresenter_MembersInjector(restAPICallsProvider);
    }

    @Override
    public void injectMembers(StationPagerFragmentPresenter instance) {
        injectRestAPICalls(instance, restAPICallsProvider.get());
    }

    /**
     * Assigns the given RestAPICalls to the public field with no checks; it is usable on its own
     * when an instance is already at hand.
     */
    public static void injectRestAPICalls(StationPagerFragmentPresenter instance, RestAPICalls restAPICalls) {
        instance.restAPICalls = restAPICalls;
    }
}
