package unnamed

import android.content.Context
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.qualatix.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client. The base URL is the string resource base_url, read once by init();
 * the service is built on first use after that. The seven accessors are names callers use.
 */
object ApiClient {
    private var baseUrl: String? = null

    @JvmStatic
    fun init(context: Context) {
        // Only the first call reads the resource, and later calls keep that URL.
        if (baseUrl == null) baseUrl = context.getString(R.string.base_url)
    }

    /**
     * The service is built on first use. baseUrl!! throws if init() has not run, and a later init
     * cannot change an already built service.
     */
    private val instance: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl!!)
            .addCallAdapterFactory(ApiResponseCallAdapterFactory())
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                )
            )
            .build()
            .create(ApiService::class.java)
    }

    // The default getter name getApiService() would clash with the function below.
    @get:JvmName("apiServiceProperty")
    val apiService: ApiService get() = instance

    /**
     * All these accessors return the same single instance.
     */
    fun apiService(): ApiService = instance
    fun service(): ApiService = instance
    fun api(): ApiService = instance
    fun getService(): ApiService = instance
    fun getApiService(): ApiService = instance
    /**
     * This returns the object itself, for callers that expect a getInstance() singleton.
     */
    fun getInstance(): ApiClient = this
}
