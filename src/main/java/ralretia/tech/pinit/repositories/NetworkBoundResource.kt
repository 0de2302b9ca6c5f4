/*
 * Combines a cache source and a network call into one LiveData of DataState, with subclasses
 * supplying the call, the cache query, the save step and both decisions. Each asLiveData call
 * starts at most one fetch, and the save after a successful fetch runs under the instance's Job.
 */
package ralretia.tech.pinit.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralretia.tech.pinit.SessionManager
import ralretia.tech.pinit.util.ApiEmptyResponse
import ralretia.tech.pinit.util.ApiErrorResponse
import ralretia.tech.pinit.util.ApiResponse
import ralretia.tech.pinit.util.ApiSuccessResponse
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.DataState

/**
 * Emits Loading first. With shouldLoadFromDb, every cached view state is emitted as Success until
 * shouldFetch asks for the network; the fetched response is then saved and its view state emitted
 * as Success.
 */
abstract class NetworkBoundResource<ResponseObject, CacheObject, ViewStateType>(
    private val sessionManager: SessionManager
) {
    private val result = MediatorLiveData<DataState<ViewStateType>>()
    private val job = Job()

    abstract fun createCall(): LiveData<ApiResponse<ResponseObject>>

    abstract fun setJob(job: Job)

    abstract fun createViewStateFromApiResponse(response: ResponseObject): ViewStateType

    abstract fun shouldFetch(data: ViewStateType?): Boolean

    abstract fun shouldLoadFromDb(): Boolean

    abstract fun loadFromDb(): LiveData<ViewStateType>

    abstract fun saveCallResult(response: ResponseObject)

    fun asLiveData(): LiveData<DataState<ViewStateType>> {
        // The subclass receives the Job first, so it can cancel the save coroutine before any work
        // starts.
        setJob(job)
        result.value = DataState.Loading()
        if (shouldLoadFromDb()) {
            val dbSource = loadFromDb()
            // Observing stops once shouldFetch says yes, so the cache cannot emit Success after
            // the fetch has begun.
            result.addSource(dbSource) { viewState ->
                if (shouldFetch(viewState)) {
                    result.removeSource(dbSource)
                    fetchFromNetwork()
                } else {
                    result.value = DataState.Success(viewState)
                }
            }
        } else if (shouldFetch(null)) {
            fetchFromNetwork()
        }
        // If neither branch ran, the only value is Loading.
        return result
    }

    private fun fetchFromNetwork() {
        // Without a connection no call is made; the error replaces Loading.
        if (!sessionManager.isConnectedToTheInternet()) {
            result.value = DataState.Error(Constants.ERROR_NO_INTERNET)
            return
        }
        val apiResponse = createCall()
        // The source is removed on its first value, so only one response is handled.
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            when (response) {
                is ApiSuccessResponse -> {
                    // Saving and mapping run on IO under the instance's Job; cancelling that Job
                    // drops the Success below.
                    CoroutineScope(IO + job).launch {
                        saveCallResult(response.body)
                        val viewState = createViewStateFromApiResponse(response.body)
                        // LiveData values may only be set on the main thread, hence the switch
                        // back.
                        withContext(Main) {
                            result.value = DataState.Success(viewState)
                        }
                    }
                }
                is ApiEmptyResponse -> {
                    result.value = DataState.Error(Constants.ERROR_UNKNOWN)
                }
                is ApiErrorResponse -> {
                    result.value = DataState.Error(response.errorMessage)
                }
            }
        }
    }
}
