/*
 * Runs short jobs on one shared cached pool, reusing idle threads or adding new ones.
 */
package com.zendera.module_base.utils

import java.util.concurrent.Executors

object AppExecutors {
    private val shortWork = Executors.newCachedThreadPool()

    fun getInstance() = this

    /** 短任务，在后台线程执行 */
    fun executeShortWork(runnable: Runnable) = shortWork.execute(runnable)
}
