/*
 * Wraps the note calls of the shared ExternalSqlLiteManager's session manager behind callback
 * methods. Each write or query switches to a background thread, calls the session manager, then
 * hands a plain value to the caller's listener. When the session manager is null, writes report
 * false, counts report 0 and the list query passes null.
 */
package com.talrobex.privacy.util

import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.privacy.hidefile.MemoItem
import com.talrobex.privacy.database.ExternalSqlLiteManager

// Database work runs in the background; results are delivered on the main thread.
class NoteDataManager {

    companion object {
        @JvmStatic
        val instance: NoteDataManager = SingletonHolder.manager
    }

    /**
     * The companion reads manager once when it loads, so every caller of instance gets this same
     * object.
     */
    private object SingletonHolder {
        val manager = NoteDataManager()
    }

    fun insert(note: MemoItem, result: ICommonResult) {
        ThreadUtils.runOnBackground {
            val success: Boolean? =
                ExternalSqlLiteManager.getInstance().sessionManager?.insertNote(note)
            ThreadUtils.runOnUiThread {
                // A null from a missing session manager is reported as failure, so listeners only
                // ever see true or false.
                result.onResult(success ?: false)
            }
        }
    }

    /**
     * Batch form: deleteNotes is called once for the whole list, and one combined result is
     * returned.
     */
    fun delete(notes: List<MemoItem>, result: ICommonResult) {
        ThreadUtils.runOnBackground {
            val success: Boolean? =
                ExternalSqlLiteManager.getInstance().sessionManager?.deleteNotes(notes)
            ThreadUtils.runOnUiThread {
                result.onResult(success ?: false)
            }
        }
    }

    fun delete(note: MemoItem, result: ICommonResult) {
        ThreadUtils.runOnBackground {
            val success: Boolean? =
                ExternalSqlLiteManager.getInstance().sessionManager?.deleteNote(note)
            ThreadUtils.runOnUiThread {
                result.onResult(success ?: false)
            }
        }
    }

    fun update(note: MemoItem, result: ICommonResult) {
        ThreadUtils.runOnBackground {
            val success: Boolean? =
                ExternalSqlLiteManager.getInstance().sessionManager?.updateNote(note)
            ThreadUtils.runOnUiThread {
                result.onResult(success ?: false)
            }
        }
    }


    fun queryAll(result: IQueryAllResult) {
        ThreadUtils.runOnBackground {
            val notes: List<MemoItem>? =
                ExternalSqlLiteManager.getInstance().sessionManager?.allNotes
            ThreadUtils.runOnUiThread {
                // Null is passed through unchanged, so listeners must tell a missing session
                // manager apart from an empty list.
                result.onResult(notes)
            }
        }
    }

    /**
     * Unlike the callback overload, this runs on the calling thread, so the count query blocks
     * that thread; it returns 0 when no session manager exists.
     */
    fun queryAllCount(): Int {
        return ExternalSqlLiteManager.getInstance().sessionManager?.count() ?: 0
    }

    fun queryAllCount(result: IQueryAllCountResult) {
        ThreadUtils.runOnBackground {
            val count: Int? = ExternalSqlLiteManager.getInstance().sessionManager?.count()
            ThreadUtils.runOnUiThread {
                result.onCount(count ?: 0)
            }
        }
    }

    interface ICommonResult {
        fun onResult(result: Boolean)
    }

    interface IQueryAllResult {
        fun onResult(list: List<MemoItem>?)
    }

    interface IQueryAllCountResult {
        fun onCount(count: Int)
    }

}
