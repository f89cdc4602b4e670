/*
 * Reads a whole text file into one trimmed string, joining its lines with or without newlines, and
 * returns the literal "readError" when opening or reading fails.
 */
package com.ro.dualscreen.assistant.utils

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object FileUtil {

    @Synchronized fun readFile(path: String, appendNewline: Boolean): String {
        var result = ""
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader(File(path)))
            var line: String? = reader.readLine()
            while ( line != null) {
                line += if (appendNewline) "\n" else ""
                result += line
                line = reader.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = "readError"
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Trimming drops the final appended newline: lines "a" and "b" give "a\nb" with
        // appendNewline and "ab" without.
        result = result.trim()
        return result
    }
}
