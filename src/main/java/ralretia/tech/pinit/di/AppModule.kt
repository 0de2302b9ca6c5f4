/*
 * Supplies app-wide Hilt bindings for preferences, JSON parsing, the network API, the Room
 * database with its DAOs, and Glide image loading. Providers chain: Gson feeds the Retrofit
 * builder, which builds ApiService, and the single AppDatabase yields NoteDao and LabelDao. Only
 * the database is scoped, so every other provider runs again for each injection.
 */
package ralretia.tech.pinit.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.components.ApplicationComponent
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ralretia.tech.pinit.R
import ralretia.tech.pinit.api.ApiService
import ralretia.tech.pinit.persistence.AppDatabase
import ralretia.tech.pinit.persistence.LabelDao
import ralretia.tech.pinit.persistence.NoteDao
import ralretia.tech.pinit.util.LiveDataCallAdapterFactory
import javax.inject.Singleton

@InstallIn(ApplicationComponent::class)
@Module
object AppModule {
    /**
     * Private mode keeps this preferences file readable only by this app.
     */
    @Provides
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "m.tech.basemvi.util.APP_PREFERENCES",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Every injection gets the editor from its own edit() call, so changes made through it take
     * effect only after apply or commit on that editor.
     */
    @Provides
    fun provideSharedPrefsEditor(sharedPreferences: SharedPreferences): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    /**
     * Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names, instead of
     * failing the call.
     */
    @Provides
    fun provideGson(): Gson {
        return GsonBuilder()
            .setLenient()
            .create()
    }

    @Provides
    fun provideRetrofitBuilder(gson: Gson): Retrofit.Builder {
        // Retrofit rejects a base URL that does not end in "/", so any value set through the
        // property needs a trailing slash, like the default.
        return Retrofit.Builder()
            // The system property "pinit.api.url" can point the API at a local stand-in server
            .baseUrl(System.getProperty("pinit.api.url", "https://app.example/note/"))
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
    }

    /**
     * The builder is unscoped, so each injection builds a fresh Retrofit instance and service
     * proxy.
     */
    @Provides
    fun provideApiService(retrofitBuilder: Retrofit.Builder): ApiService {
        return retrofitBuilder
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Singleton scope keeps one Room database for the whole app, so all DAOs share one connection
     * pool.
     */
    @Singleton
    @Provides
    fun provideAppDatabase(
        @ApplicationContext app: Context
    ): AppDatabase {
        return Room
            .databaseBuilder(app, AppDatabase::class.java, AppDatabase.DATABASE_NAME)
            .build()
    }

    @Provides
    fun provideNoteDao(db: AppDatabase): NoteDao {
        return db.getNoteDao()
    }

    @Provides
    fun provideLabelDao(db: AppDatabase): LabelDao {
        return db.getLabelDao()
    }

    /**
     * Glide shows the round launcher icon when an image fails to load.
     */
    @Provides
    fun provideRequestOptions(): RequestOptions {
        return RequestOptions
            .errorOf(R.mipmap.ic_launcher_round)
    }

    /**
     * Binding Glide to the application context ties requests to the app's lifetime, not to any
     * activity.
     */
    @Provides
    fun provideRequestManager(
        @ApplicationContext context: Context,
        requestOptions: RequestOptions
    ): RequestManager {
        return Glide.with(context)
            .setDefaultRequestOptions(requestOptions)
    }


}
