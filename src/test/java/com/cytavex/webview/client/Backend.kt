package com.cytavex.webview.client

import java.io.File
import java.nio.file.Files

/** Runs stubs/BackendStub.java as the README does, with its folders in a new temporary folder. */
class Backend(vararg settings: String) : AutoCloseable {
    private val folder = Files.createTempDirectory("backend").toFile()
    val files = File(folder, "files").apply { mkdir() }
    private val process = ProcessBuilder(
        listOf("${System.getProperty("java.home")}/bin/java", "-Ddata=$folder", "-Dfiles=$files") +
            settings.map { "-D$it" } + "stubs/BackendStub.java"
    ).redirectErrorStream(true).start()

    init {
        // Blocks until the stub's first line; stderr is merged, so a startup error arrives here
        // and fails the check.
        val line = process.inputStream.bufferedReader().readLine()
        check(line.orEmpty().startsWith("listening")) { "backend did not start: $line" }
    }

    /** Waits until the backend holds [count] records, or ten seconds, and gives them. */
    fun records(count: Int = 0): List<String> {
        fun read() = File(folder, "fcm-tokens.txt").takeIf { it.exists() }?.readLines().orEmpty()
        val deadline = System.currentTimeMillis() + 10_000
        // The stub writes records from its own process, so this polls every 20 ms.
        while (read().size < count && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return read()
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}
