/*
 * Dagger member injector for LoginActivityPresenter: injectMembers pulls one RestAPICalls from the
 * stored provider on each call and assigns it to the presenter's restAPICalls field.
 */
package newcomponents.presenter;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivityPresenter_MembersInjector implements MembersInjector<LoginActivityPresenter> {
    private final Provider<RestAPICalls> restAPICallsProvider;

    public LoginActivityPresenter_MembersInjector(Provider<RestAPICalls> restAPICallsProvider) {
        this.restAPICallsProvider = restAPICallsProvider;
    }

    public static MembersInjector<LoginActivityPresenter> create(Provider<RestAPICalls> restAPICallsProvider) {
        return new LoginActivityPresenter_MembersInjector(restAPICallsProvider);
    }

    @Override
    public void injectMembers(LoginActivityPresenter instance) {
        injectRestAPICalls(instance, restAPICallsProvider.get());
    }

    /**
     * Direct assignment with no null check; the presenter's constructor depends on this having run
     * before doLogin uses the field.
     */
    public static void injectRestAPICalls(LoginActivityPresenter instance, RestAPICalls restAPICalls) {
        instance.restAPICalls = restAPICalls;
    }
}
