package com.talrobex.privacy.ui.activity.browser

import android.text.TextUtils
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.SearchHistoryDao
import com.talrobex.privacy.hidefile.TimeStampRecord
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object GoogleSearcher {
    private const val FILE = "file://"
    const val HTTP = "http://"
    const val HTTPS = "https://"
    const val URL_SEARCH = "http://www.google.com/search?q="

    fun convertKeywordToUrl(keyword: String?): String? {
        if (null == keyword || keyword.isEmpty()) {
            return null
        }

        // 去掉空格
        var end = keyword.length - 1
        var start = 0
        var left = false
        while (start <= end) {
            val index = if (left) end else start
            val endLoop = keyword[index] <= ' '
            if (left) {
                if (!endLoop) {
                    break
                }
                end--
            }else{
                if (endLoop) {
                    start++
                }else{
                    left = true
                }
            }
        }
        var newKeyword = keyword.subSequence(start, end+1).toString()
        var urlType = false
        var isIp = false

        // 判断是否是www类型
        if (newKeyword.startsWith("www.")) {
            newKeyword = HTTP + newKeyword
        } else if (newKeyword.startsWith("ftp.")) {
            newKeyword = "ftp://$newKeyword"
        }

        // 判断是否是ip地址，先去掉所有点，如果全是数字并且有点的话就是ip
        val pureNumber = newKeyword.replace(".", "")
        if (TextUtils.isDigitsOnly(pureNumber) && pureNumber.length >= 4 && newKeyword.contains(".")) {
            isIp = true
        }

        // 如果是ftp，http，file，https等类型或ip的话，
        if (newKeyword.startsWith("ftp://") || newKeyword.startsWith("http://") || newKeyword.startsWith(
                FILE
            ) || newKeyword.startsWith(
                HTTPS
            ) || isIp
        ) {
            urlType = true
        }
        val searchKeyword = isSearchKey(newKeyword)
        // 加上http
        if (isIp) {
            if (!newKeyword.startsWith(HTTP) || !newKeyword.startsWith(HTTPS)) {
                newKeyword = HTTP + newKeyword
            }
        }
        if (searchKeyword) {
            try {
                // Spaces and symbols become query-safe, so "a b" becomes "a+b"; if encoding
                // throws, the raw text is used.
                newKeyword = URLEncoder.encode(newKeyword, "UTF-8")
            }catch (e:UnsupportedEncodingException){
                e.printStackTrace()
            }
            newKeyword = "$URL_SEARCH$newKeyword&ie=UTF-8"

        }else if (!urlType){
            newKeyword = "$HTTP$newKeyword"
        }
        return newKeyword
    }

    /**
     * Text is a search when it has a space or no dot and does not contain "about:". So "hello
     * world.com" is a search, while "a.com" and null are not.
     */
    fun isSearchKey(keyword: String?): Boolean {
        if (keyword != null) {
            val hasDot = keyword.contains(".")
            val hasAbout = keyword.contains("about:")
            if ((keyword.contains(" ") || !hasDot) && !hasAbout) {
                return true
            }
        }
        return false
    }

    /**
     * 仅记录关键字，不加过滤
     * @param input
     */
    fun saveSearchKeyAsync(input: String?) {
        if (!TextUtils.isEmpty(input)) {
            val record = TimeStampRecord()
            record.name = input
            record.timeStamp = System.currentTimeMillis()
            ThreadUtils.executeAsync(object : Runnable {
                override fun run() {
                    val searchHistoryDao: SearchHistoryDao =
                        DaoManager.getInstance().daoSession.searchHistoryDao
                    val existing = searchHistoryDao.queryBuilder()
                        .where(SearchHistoryDao.Properties.SearchKey.eq(record.name))
                        .build().unique()
                    // Reusing the id of a row with the same key makes insertOrReplace overwrite
                    // that row, so a keyword keeps one row and its timestamp moves to the latest
                    // use.
                    if (existing != null) {
                        record.id = existing.id
                    }
                    searchHistoryDao.insertOrReplace(record)
                }
            })
        }
    }

}
