/*
 * Dagger member injector for EditStationFragmentPresenter: each injectMembers call takes a fresh
 * value from the stored RestAPICalls provider and writes it into the presenter's public
 * restAPICalls field.
 */
package newcomponents.presenter;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditStationFragmentPresenter_MembersInjector implements MembersInjector<EditStationFragmentPresenter> {
    private final Provider<RestAPICalls> restAPICallsProvider;

    public EditStationFragmentPresenter_MembersInjector(Provider<RestAPICalls> restAPICallsProvider) {
        this.restAPICallsProvider = restAPICallsProvider;
    }

    public static MembersInjector<EditStationFragmentPresenter> create(Provider<RestAPICalls> restAPICallsProvider) {
        return new EditStationFragmentPresenter_MembersInjector(restAPICallsProvider);
    }

    @Override
    public void injectMembers(EditStationFragmentPresenter instance) {
        injectRestAPICalls(instance, restAPICallsProvider.get());
    }

    /**
     * Plain field assignment with no checks; the constructor's inject call reaches the presenter
     * through this kind of injector, and restAPICalls stays null until it runs.
     */
    public static void injectRestAPICalls(EditStationFragmentPresenter instance, RestAPICalls restAPICalls) {
        instance.restAPICalls = restAPICalls;
    }
}
