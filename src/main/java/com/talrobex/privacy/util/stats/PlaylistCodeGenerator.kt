/*
 * Reads suffixes one per line from a fixed playlist file and gives each a unique random
 * three-letter code, recording it in the shared suffixCodes and usedCodes. It then writes every
 * pair out as text of the form ".ext" to "CODE",. loadCodesFromFile must run before the output
 * loop, because the loop only reads whatever suffixCodes already holds. Each code letter is an
 * ASCII letter, and a code is redrawn until it is absent from usedCodes.
 */
package com.talrobex.privacy.util.stats

import com.talrobex.framework.utils.FileExtensionUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object PlaylistCodeGenerator {
    @JvmStatic
    fun main(args: Array<String>) {
        val playlistFile = File("/Users/dev/Desktop/mama/playlist.txt")
        loadCodesFromFile(playlistFile)

        println(97)
        println(65)
        println(122)
        println(90)
        val sb = StringBuilder()
        // Each entry is appended with a trailing comma and no separator, e.g. mp3 -> aBc gives
        // ".mp3" to "aBc", and HashMap iteration order decides the sequence.
        for ((key, value) in suffixCodes) {
            sb.append("\"" ).append(".").append(key).append("\"" ).append(" ").append("to")
                .append(" ").append("\"" ).append(value).append("\"" ).append(",")
        }
        println(suffixCodes)
        FileExtensionUtils.writeStringToFile("/Users/dev/Desktop/mama/playlistresult.txt", sb.toString())
    }

    private fun assignCodesToFiles(directory: File) {
        val files = directory.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                assignCodesToFiles(file)
                continue
            }
            val extension = FileExtensionUtils.getFileSuffix(file.name)
            var randomCode = generateRandomCode()
            while (usedCodes.contains(randomCode)) {
                randomCode = generateRandomCode()
            }
            usedCodes.add(randomCode)
            println(file)
            println(extension)
            println(randomCode)

            suffixCodes[extension] = randomCode
        }
    }

    fun generateRandomCode(): String {
        val next1 = kotlin.random.Random.nextInt()
        return (nextRandomLetter().toChar()).toString() + nextRandomLetter().toChar()
            .toString() + nextRandomLetter().toChar()
    }

    private fun loadCodesFromFile(playList: File) {
        //[ac,axx,bs,aaa,bxcx] to [aaa,aan,aao]
        // 从 playList里面读取

        val suffixReads = ArrayList<String>()
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader(playList))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                suffixReads.add(line!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The failure is printed and rethrown, so main stops before any output; the finally
            // block still closes the reader.
            throw e
        } finally {
            FileExtensionUtils.closeQuietly(reader)
        }
        println(suffixReads)
        for (suffix in suffixReads) {
            var nextCode = generateRandomCode()
            while (usedCodes.contains(nextCode)) {
                nextCode = generateRandomCode()
            }
            suffixCodes[suffix] = nextCode
            usedCodes.add(nextCode)
        }
    }

    fun nextRandomLetter(): Int {
        // nextInt(58) yields 0..57, so number spans 65..122 ('A'..'z'); 91..96 are the ASCII
        // punctuation between 'Z' and 'a' and are redrawn by recursion, about a 6 in 58 chance per
        // draw.
        val number = kotlin.random.Random.nextInt(58) + 65
        return if (number in 91..96) {
            return nextRandomLetter()
        } else (number)
    }
}
