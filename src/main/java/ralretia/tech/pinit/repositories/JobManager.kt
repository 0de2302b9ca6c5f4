package ralretia.tech.pinit.repositories

import android.util.Log
import kotlinx.coroutines.Job

/**
 * Keeps the latest job of each method, so a new request cancels the previous one of the same name.
 */
open class JobManager(private val className: String) {
    private val TAG: String = "AppDebug"
    private val jobs: HashMap<String, Job> = HashMap()

    fun addJob(methodName: String, job: Job) {
        jobs[methodName]?.cancel()
        jobs[methodName] = job
    }

    fun cancelActiveJobs() {
        for ((methodName, job) in jobs) {
            if (job.isActive) {
                Log.d(TAG, "$className: cancelling job in method: '$methodName'")
                job.cancel()
            }
        }
    }
}
