/*
 * A Dagger module that gives each presenter a Retrofit built on its base URL, and derives the REST
 * service and RestAPICalls from it. Caches are shared per folder through a static, synchronized
 * map. An interceptor reads the saved credentials from preferences on each request, so a later
 * login takes effect without rebuilding the client.
 */
package newcomponents.modules;

import android.content.SharedPreferences;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST client of a presenter: Retrofit on the given base URL, with a response cache
 * and the stored credentials on requests that carry none of their own.
 */
@Module
public class RestAPIModule {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    /** Each presenter builds its own module: one Cache per folder, as OkHttp needs. */
    private static final Map<File, Cache> CACHES = new HashMap<>();
    private final SharedPreferences preferences;
    private final File cacheDir;
    private final String baseUrl;

    public RestAPIModule(SharedPreferences preferences, File cacheDir, String baseUrl) {
        this.preferences = preferences;
        this.cacheDir = cacheDir;
        this.baseUrl = baseUrl;
    }

    /**
     * Synchronized because modules can be built on different threads. The key is the File, so two
     * modules given the same path get the same Cache.
     */
    private static synchronized Cache cache(File folder) {
        Cache cache = CACHES.get(folder);
        if (cache == null) {
            cache = new Cache(folder, CACHE_SIZE);
            CACHES.put(folder, cache);
        }
        return cache;
    }

    @Provides
    @Singleton
    public Retrofit providesRetrofitCall() {
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(cache(cacheDir))
                .addInterceptor(chain -> {
                    // The credentials are read per request, not once at build time.
                    Request request = chain.request();
                    String credentials = preferences.getString("ENCODED_CREDENTIALS", null);
                    // A request that already carries an Authorization header keeps its own. When
                    // nothing is saved, no header is added.
                    if (credentials != null && request.header("Authorization") == null) {
                        request = request.newBuilder().header("Authorization", credentials).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        // Gson turns JSON into the service's types, and the RxJava adapter lets service methods
        // return observables.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    @Provides
    @Singleton
    public RestAPIService providesRESTService(Retrofit retrofit) {
        return retrofit.create(RestAPIService.class);
    }

    @Provides
    @Singleton
    public RestAPICalls providesRESTCalls(RestAPIService service) {
        return new RestAPICalls(service);
    }
}
