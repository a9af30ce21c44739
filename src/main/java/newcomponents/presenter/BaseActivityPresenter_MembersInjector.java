/*
 * Dagger member injector for BaseActivityPresenter: create wraps a RestAPICalls provider, and each
 * injectMembers call asks that provider for an instance and stores it in the presenter's
 * restAPICalls field.
 */
package newcomponents.presenter;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivityPresenter_MembersInjector implements MembersInjector<BaseActivityPresenter> {
    private final Provider<RestAPICalls> restAPICallsProvider;

    public BaseActivityPresenter_MembersInjector(Provider<RestAPICalls> restAPICallsProvider) {
        this.restAPICallsProvider = restAPICallsProvider;
    }

    public static MembersInjector<BaseActivityPresenter> create(Provider<RestAPICalls> restAPICallsProvider) {
        return new BaseActivityPresenter_MembersInjector(restAPICallsProvider);
    }

    @Override
    public void injectMembers(BaseActivityPresenter instance) {
        injectRestAPICalls(instance, restAPICallsProvider.get());
    }

    /**
     * Assigns straight to the field with no checks, so a null RestAPICalls is stored as is; it can
     * also be called on its own with an instance already built.
     */
    public static void injectRestAPICalls(BaseActivityPresenter instance, RestAPICalls restAPICalls) {
        instance.restAPICalls = restAPICalls;
    }
}
