/*
 * Outcome passed to the completion callback of a token send.
 */
package com.cytavex.webview.client

data class FcmSendResult(
    val success: Boolean,
    val responseCode: Int? = null,
    val detail: String? = null
)
