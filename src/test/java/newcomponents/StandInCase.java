package newcomponents;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;
import standin.Tvs;

/**
 * A fresh install against a fresh backend stand-in; a test may start a studio's TVs and open the
 * main screen, and both are closed after it.
 */
public abstract class StandInCase {
    protected Backend backend;
    protected Tvs tvs;
    protected ActivityController<BaseActivity> main;

    @Before
    public void startStandIns() throws Exception {
        backend = Backend.start();
        Hosting.freshInstall();
    }

    @After
    public void stopStandIns() {
        // close copes with a null main; tvs and backend stay null when a test or the setup never
        // started them.
        Hosting.close(main);
        if (tvs != null) {
            tvs.stop();
        }
        if (backend != null) {
            backend.stop();
        }
    }
}
