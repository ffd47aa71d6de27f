package com.talrobex.hide.core

/**
 * 收集一组操作的结果；finish() 表示失败，把已收集的结果交给回滚回调；close() 表示成功
 */
class ActionBatch<T> private constructor(private val rollback: (List<T>) -> Unit) {

    private val results = mutableListOf<T>()

    fun add(result: T?) {
        if (result != null) {
            results.add(result)
        }
    }

    fun results(): List<T> = results

    fun finish() {
        rollback(results)
        results.clear()
    }

    fun close() {
        results.clear()
    }

    companion object {
        fun <T> create(rollback: (List<T>) -> Unit): ActionBatch<T> = ActionBatch(rollback)
    }
}
